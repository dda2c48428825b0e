/*
 * Shows a read-only HTML label from a LabelHtml spec as one TextView inside a LinearLayout, with
 * margins applied through DpConvertible.
 */
package rhen.taxiandroid.ngui.register.widget

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import rhen.taxiandroid.register.spec.LabelHtml

class LabelHtmlWidget(context: Context, private val html: LabelHtml, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs), DpConvertible {

    init {
        val tv = TextView(context)
        val spanned = Html.fromHtml(html.text)
        Linkify.addLinks(SpannableString(spanned), Linkify.WEB_URLS)
        tv.text = spanned
        // LinkMovementMethod makes link spans in the displayed text respond to taps instead of
        // staying inert.
        tv.movementMethod = LinkMovementMethod.getInstance()
        DpConvertible.DpConvertibleDefaults.setMargin(this, tv, context, 0, 0, 0, 8)
        addView(tv)
    }

    /**
     * Exposes the spec this widget was built from.
     */
    val descrView: LabelHtml
        get() = html
}
