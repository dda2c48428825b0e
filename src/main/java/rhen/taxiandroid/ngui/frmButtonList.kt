/*
 * Shows a single-column grid of tariff buttons built from the application's saved tariffs, or a
 * warning text when there are none. setupGrid sizes the grid to the display and copies each saved
 * tariff into a TariffItem. It then hands the list to TariffAdapter and sets the grid's item-click
 * listener. The adapter makes one button per tariff, tagging it with its position and giving it a
 * TariffButtonClickListener.
 */
package rhen.taxiandroid.ngui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.TextView

import lime.taxi.driver.id175.R

class frmButtonList : BaseActivity() {
    /**
     * buttonList is lateinit and must be assigned before the grid queries getCount; setupGrid
     * assigns it before attaching the adapter.
     */
    inner class TariffAdapter(private val mContext: Context) : BaseAdapter() {
        lateinit var buttonList: List<TariffItem>
        override fun getCount(): Int {
            return buttonList.size
        }

        override fun getItem(i: Int): TariffItem {
            return buttonList[i]
        }

        /**
         * Every item reports id 0; callers must use the position or the button tag instead.
         */
        override fun getItemId(i: Int): Long { return 0 }

        /**
         * A recycled view is reused as a Button, so its text, tag, size and listener are reset on
         * every call to match position i. The tag i lets the click listener find the tariff.
         */
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            val button: Button
            if (view == null) {
                button = Button(mContext)
                button.layoutParams =
                    AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT
                    )
            } else
                button = view as Button
            button.setText(buttonList[i].displayName)
            button.setTag(i)
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f)
            button.setMinLines(2)
            button.setOnClickListener(TariffButtonClickListener(this))
            return button
        }
    }

    fun onClickBtnCansel (view: View) {
        finish()
    }

    @SuppressLint("WrongConstant")
    private fun setupGrid() {
        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        val layoutParams = (findViewById<View>(ViewIds.gridViewList) as GridView?)!!.layoutParams
        // 85% of the screen height, e.g. 1920 px gives (1920 * 0.85).toInt() = 1632 px.
        layoutParams.height = (displaymetrics.heightPixels * 0.85).toInt()
        layoutParams.width = displaymetrics.widthPixels
        (findViewById<View>(ViewIds.gridViewList) as GridView?)!!.layoutParams = layoutParams
        (findViewById<View>(ViewIds.gridViewList) as GridView?)!!.numColumns = 1
        val adapter = TariffAdapter(this)
        val tariffItems : MutableList<TariffItem> = ArrayList()
        for (item in (applicationContext as TaxiApplication).prefs.tariffs) {
            // Each saved tariff destructures as id first, then name.
            val tId :Int = item.component1()
            val tName :String = item.component2()
            val tariffItem = TariffItem()
            tariffItem.name = tName
            tariffItem.id = tId
            tariffItems.add(tariffItem)
        }
        adapter.buttonList = tariffItems
        if (tariffItems.size > 0)
            (findViewById<View>(ViewIds.tvWarn) as TextView?)!!.visibility = View.GONE
        else {
            (findViewById<View>(ViewIds.tvWarn) as TextView?)!!.visibility = View.VISIBLE
            (findViewById<View>(ViewIds.tvWarn) as TextView?)!!.text = "НЕТ ДОСТУПНЫХ ТАРИФОВ"
        }
        (findViewById<View>(ViewIds.gridViewList) as GridView?)!!.adapter = adapter
        (findViewById<View>(ViewIds.gridViewList) as GridView?)!!.onItemClickListener = ButtonListItemClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmmessagelist)
        setupGrid()
    }

    /**
     * category has a private setter and no member of TariffItem assigns it, so it stays "" and
     * displayName returns just name. With category "A" and name "B", displayName would return "A -
     * B".
     */
    inner class TariffItem {
        var category: String = ""
            private set
        var code: String = ""
            private set
        public var id : Int = 0
        var name: String = ""
            get() {
                return field
            }
        val displayName: String
            get() = if ("" == category) name else "$category - $name"
    }
}
