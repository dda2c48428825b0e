/*
 * Renders a plain Label spec as one styled TextView in a LinearLayout and keeps the spec available
 * through getDescrView.
 */
package rhen.taxiandroid.ngui.register.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import rhen.taxiandroid.register.spec.Label

class LabelWidget(context: Context, private val label: Label, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs), DpConvertible {

    val textView = TextView(context).also {
        it.text = label.text
        if (label.bold) it.typeface = Typeface.DEFAULT_BOLD
        // Color.parseColor throws IllegalArgumentException when textColor is not a recognised
        // color string, which aborts construction.
        it.setTextColor(Color.parseColor(label.textColor))
        // The size is read in sp, so it scales with the user's font setting.
        it.setTextSize(TypedValue.COMPLEX_UNIT_SP, label.textSize.toFloat())
        DpConvertible.DpConvertibleDefaults.setMargin(this, it, context, 0, 0, 0, 8)
        addView(it)
    }

    fun getDescrView(): Label = label
}
