/*
 * A labeled single-line text field built from an Input spec. The constructor inflates
 * input_widget, sets the label to the spec name plus a colon and sets the hint. validationMessage
 * checks required fields and turns the label red, and clearError turns it black again. Every child
 * lookup goes through findViewCached.
 */
package rhen.taxiandroid.ngui.register.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import java.util.HashMap

import lime.taxi.driver.id175.R

import rhen.taxiandroid.ngui.ViewIds
import rhen.taxiandroid.register.result.ElementData
import rhen.taxiandroid.register.spec.Input

/**
 * Виджет поля ввода
  */
@SuppressLint("ViewConstructor")
class InputWidget ( context : Context, val descrView : Input,  attrs : AttributeSet? = null) :
    LinearLayout (context,attrs), ElementWidget {

    /**
     * Maps view ids to children and is created on the first lookup.
     */
    private var viewCache : HashMap<Int,View?>? = null
    init{
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.input_widget,this)
        val tv : TextView = findViewCached(ViewIds.tvName)!!  as TextView
        tv.text = "${descrView.name}:"
        (findViewCached(ViewIds.edInput) as EditText).hint = descrView.hint
        (findViewCached(ViewIds.edInput) as EditText).inputType = InputType.TYPE_CLASS_TEXT

    }



    override     fun toPx(context: Context, dp: Int): Int = super.toPx(context, dp)

    /**
     * Returns an empty string when the field is valid. Otherwise it returns the name followed by
     * ", " so results from several widgets can be joined; for example, a required "Phone" holding
     * "  " gives "Phone, ".
     */
    override fun validationMessage(): String {
        val b = StringBuilder()
        if ( descrView.required ) {
            val et: EditText = findViewCached(ViewIds.edInput) as EditText
            val s: String = et.text.toString()
            // Input made only of whitespace counts as empty.
            if (s.trim() == "") {
                b.append("${descrView.name}, ")
                (findViewCached(ViewIds.tvName) as TextView).setTextColor(Color.RED)
            }
        }
        return b.toString()
    }

    /**
     * Returns the raw text with no trimming, keyed by the spec id.
     */
    override fun getData(): ElementData {
        return  ElementData(descrView.id, (findViewCached(ViewIds.edInput) as EditText).text.toString())
    }

    /**
     * Data that is null or not text clears the field.
     */
    fun setData ( obj: ElementData ) {
        (findViewCached(ViewIds.edInput) as EditText).setText(  (obj.data as? CharSequence) ?: "")
    }

    fun setRemark(remark: String) {
        val tv : TextView = findViewCached(ViewIds.tvRemark)as TextView
        tv.text = remark
        tv.visibility = View.VISIBLE
    }

    override fun clearError() {
        (findViewCached(ViewIds.tvName) as TextView).setTextColor( Color.BLACK)
    }

    /**
     * A null result is stored too, but get also returns null for it, so such ids are searched
     * again on each call.
     */
    fun findViewCached(id : Int ) : View? {
        if (viewCache == null ) viewCache = HashMap()
        var v  : View? = viewCache?.get(id)
        if (v == null ) {
            v =  findViewById(id)
            viewCache?.set(id,v)
        }
        return v
    }

}
