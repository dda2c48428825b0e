/*
 * Converts dp to pixels by scaling with the screen density against the default density. It also
 * offers a helper that applies converted margins to views laid out in a LinearLayout. The helper
 * calls back through the given converter, so a widget that overrides toPx also changes its
 * margins.
 */
package rhen.taxiandroid.ngui.register.widget

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

interface DpConvertible {
    fun toPx (context : Context, dp : Int) : Int = DpConvertibleDefaults.toPx(this, context, dp)

    object DpConvertibleDefaults {
        fun toPx (converter : DpConvertible, context : Context, dp : Int) : Int {
            // Integer division truncates the result. For example, 15 dp at densityDpi 240 is 3600
            // / 160 = 22 px, not 22.5.
            return dp * context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
        }

        // Replaces the view's linear layout params with full-width ones carrying the given margins in dp
        fun setMargin (
                converter : DpConvertible,
                view : View,
                context : Context,
                left : Int,
                top : Int,
                right : Int,
                bottom : Int
        ) {
            // Views whose params are of any other type are left unchanged.
            if (view.layoutParams is LinearLayout.LayoutParams) {
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = converter.toPx(context, left)
                    topMargin = converter.toPx(context, top)
                    rightMargin = converter.toPx(context, right)
                    bottomMargin = converter.toPx(context, bottom)
                }
                view.setLayoutParams(lp)
            }
        }
    }

}
