/*
 * Shows one checkbox, labelled with the spec's text, that must be ticked for the form to validate.
 * A failed validation paints the label red and returns a fragment naming that text, and clearError
 * sets the label back to black. Views are found through a lazily built id cache. getData and
 * setData move the checked state to and from an ElementData keyed by the spec id.
 */
package rhen.taxiandroid.ngui.register.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.driver.id175.R
import rhen.taxiandroid.ngui.ViewIds
import rhen.taxiandroid.register.result.ElementData
import rhen.taxiandroid.register.spec.CheckAgree

class CheckAgreeWidget (
        context: Context,
        val descrView: CheckAgree,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ElementWidget {
    private var viewCache: HashMap<Int, View?>? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.checkbox_widget, this)
        (findCachedView(ViewIds.checkBox) as CheckBox).text = descrView.text
    }

    override fun toPx(context: Context, dp: Int): Int {
        return ElementWidget.ElementWidgetDefaults.toPx(this, context, dp)
    }

    override fun validationMessage() : String {
        // A ticked box gives "". An unticked one gives a fragment ending in ", " so the caller can
        // join fragments from several widgets.
        if (!(findCachedView(ViewIds.checkBox) as CheckBox).isChecked) {
            (findCachedView(ViewIds.checkBox) as CheckBox).setTextColor(Color.RED)
            return "отметить \"" + descrView.text + "\", "
        }
        return ""
    }

    override fun getData() : ElementData {
        return ElementData(descrView.id, (findCachedView(ViewIds.checkBox) as CheckBox).isChecked)
    }

    override fun clearError() {
        (findCachedView(ViewIds.checkBox) as CheckBox).setTextColor(Color.BLACK)
    }

    /**
     * A lookup that returns null is stored as null, which reads as a miss, so that id is searched
     * in the layout again on the next call.
     */
    fun findCachedView (id : Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Data that is not a Boolean, including null, leaves the box unticked.
     */
    fun setData (elementData : ElementData) {
        (findCachedView(ViewIds.checkBox) as CheckBox).isChecked = elementData.data as? Boolean ?: false
    }

    fun setRemark (remark: String) {
        val remarkSlot = (findCachedView(ViewIds.tvRemark) as TextView)
        remarkSlot.text = remark
        remarkSlot.visibility = View.VISIBLE

    }
}
