/*
 * Sets what each register form widget must supply: its data for submission, a validation fragment
 * that is empty when the input is valid, and a way to clear its error colouring.
 */
package rhen.taxiandroid.ngui.register.widget

import android.content.Context
import rhen.taxiandroid.register.result.ElementData

interface ElementWidget : DpConvertible {
    fun getData () : ElementData
    fun validationMessage() : String
    fun clearError ()

    object ElementWidgetDefaults {
        fun toPx (converter : ElementWidget, context: Context, dp: Int) : Int {
            return DpConvertible.DpConvertibleDefaults.toPx(converter, context, dp)
        }
    }
}
