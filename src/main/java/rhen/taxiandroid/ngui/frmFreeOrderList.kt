/*
 * Lists orders in a one-column grid: the free orders for one stoyanIndex, all free orders, or the
 * session's order list, depending on intent extras. The progress base class drives loading through
 * hooks: loadInBackground fills orders via loadOrders, and showLoaded binds that list with
 * bindOrders. Because orders starts empty, binding before any load shows the no-orders message.
 * The inner OrderAdapter renders each order's category, rating, distance, route and cost. While
 * the screen is in the foreground, the sound player holds stoyanIndex as its pending id and is
 * disabled; pausing resets the id to -1.
 */
package rhen.taxiandroid.ngui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.money.Currency
import app.money.SpellerFacade
import lime.taxi.driver.id175.R
import rhen.taxiandroid.protocol.OrderCostType
import rhen.taxiandroid.protocol.OrderRecord
import rhen.taxiandroid.system.SoundPlayer
import java.math.BigDecimal
import java.text.DecimalFormat

class frmFreeOrderList : ProgressBaseActivity() {

    /**
     * Read from the freelist extra. It switches loadOrders between free orders and the session
     * order list, and it also gates the rating icons in the adapter.
     */
    private var freeList: Boolean = false
    private var orders: List<OrderRecord> = ArrayList()
    private lateinit var soundPlayer: SoundPlayer
    /**
     * With freeList set, -1 means all free orders. getInt yields 0 when the stoyanidx extra is
     * absent, so index 0 is queried in that case.
     */
    private var stoyanIndex: Int = 0
    private var stoyanName: String = ""

    override fun showLoaded() {
        this.bindOrders(this.orders)
    }

    override fun loadInBackground() {
        // Only stores the result; views are touched later, in showLoaded.
        this.orders = this.loadOrders()
    }

    override fun beforeLoad() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmfreeorderlist)
        val bundle: Bundle = intent.extras!!
        this.stoyanIndex = bundle.getInt("stoyanidx")
        this.stoyanName = bundle.getString("stoyanname") ?: ""
        this.freeList = bundle.getBoolean("freelist")
        findViewById<TextView>(ViewIds.tvStoyanName).text = this.stoyanName
        this.soundPlayer = TaxiApplication.getInstance().soundPlayer
        session.tracker.trackFreeOrderShowList()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume: the pending id holds stoyanIndex only while this screen is in the
        // foreground and is -1 otherwise.
        this.soundPlayer.setPendingId(-1)
    }

    override fun onResume() {
        super.onResume()
        this.soundPlayer.setPendingId(this.stoyanIndex)
        this.soundPlayer.setEnabled(false)
    }

    fun onClickBtnCansel(view: View) {
        finish()
    }

    fun onClickBtnRefresh(view: View) {
        this.startLoading()
    }

    fun loadOrders(): List<OrderRecord> {
        return if (this.freeList) {
            // Example: freelist true with stoyanidx -1 asks the session for all free orders, while
            // stoyanidx 3 asks for the free orders at index 3. freelist false ignores the index.
            if (this.stoyanIndex == -1) {
                session.getAllFreeOrders()
            } else {
                session.getFreeOrders(this.stoyanIndex).orders
            }
        } else {
            session.getOrderList()
        }
    }

    private fun bindOrders(list: List<OrderRecord>) {
        // A single column makes the grid behave as a plain list.
        findViewById<GridView>(ViewIds.gridViewList).numColumns = 1
        // Each bind builds a new adapter and listener rather than updating the previous ones.
        val orderAdapter = OrderAdapter(this)
        orderAdapter.setOrders(list)
        findViewById<GridView>(ViewIds.gridViewList)
            .adapter = orderAdapter
        // An empty list swaps in the no-orders text. The grid becomes INVISIBLE rather than GONE,
        // so it keeps its layout space.
        if (list.isEmpty()) {
            findViewById<TextView>(ViewIds.tvNoOrder).visibility = View.VISIBLE
            findViewById<GridView>(ViewIds.gridViewList).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(ViewIds.tvNoOrder).visibility = View.GONE
            findViewById<GridView>(ViewIds.gridViewList).visibility = View.VISIBLE
        }
        findViewById<GridView>(ViewIds.gridViewList)
            .onItemClickListener = FreeOrderItemClickListener(this, orderAdapter)
    }

    inner class OrderAdapter(private val context: Context) : BaseAdapter() {

        /**
         * lateinit: getCount throws if the grid asks for items before setOrders, and bindOrders
         * sets the list before attaching the adapter.
         */
        private lateinit var orderList: List<OrderRecord>

        public override fun getItemId(i: Int): Long {
            return 0
        }

        fun setOrders(orders: List<OrderRecord>) {
            this.orderList = orders
        }

        override fun getCount(): Int {
            return this.orderList.size
        }

        public override fun getItem(i: Int): OrderRecord {
            return this.orderList[i]
        }

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            val orderRecord: OrderRecord
            val view2: View
            // Reuses the row view when the grid offers one, so every field and visibility below
            // must be set again on each call.
            if (view == null) {
                view2 = layoutInflater.inflate(R.layout.ordergrid, null)
            } else {
                view2 = view
            }
            orderRecord = this.getItem(i)
            view2.findViewById<TextView>(ViewIds.tvCategory).text = orderRecord.phoneCat
            val str = "#.#"
            // Rating icons appear only on free lists with a positive rating, and each of the
            // values 1 to 5 has its own drawable.
            if (freeList && orderRecord.rating > 0) {
                view2.findViewById<ImageView>(ViewIds.imgRating).visibility = View.VISIBLE
                if (orderRecord.rating == 1) {
                    view2.findViewById<ImageView>(ViewIds.imgRating).setImageResource(R.drawable.ratingww1)
                }
                if (orderRecord.rating == 2) {
                    view2.findViewById<ImageView>(ViewIds.imgRating).setImageResource(R.drawable.ratingww2)
                }
                if (orderRecord.rating == 3) {
                    view2.findViewById<ImageView>(ViewIds.imgRating).setImageResource(R.drawable.ratingww3)
                }
                if (orderRecord.rating == 4) {
                    view2.findViewById<ImageView>(ViewIds.imgRating).setImageResource(R.drawable.ratingww4)
                }
                if (orderRecord.rating == 5) {
                    view2.findViewById<ImageView>(ViewIds.imgRating).setImageResource(R.drawable.ratingww5)
                }
            } else {
                view2.findViewById<ImageView>(ViewIds.imgRating).visibility = View.INVISIBLE
            }
            // Distance is shown only when it is positive and enabled in settings. It is divided by
            // 1000 and formatted with #.#, so 2345 gives 2.3 and 2000 gives 2, followed by the
            // suffix and the from text.
            if (orderRecord.distance <= 0 || !session.settings.isShowDistance()) {
                view2.findViewById<TextView>(ViewIds.tvFrom).text = orderRecord.from
            } else {
                val textView = view2.findViewById<TextView>(ViewIds.tvFrom)
                textView.text = DecimalFormat(str).format((orderRecord.distance / 1000.0f).toDouble()) + "км. " + orderRecord.from
            }
            view2.findViewById<TextView>(ViewIds.tvTo).text = "-> " + orderRecord.to
            var colorId = R.color.Blue_dark
            if (prefs.isDayTheme) {
                colorId = R.color.White
            }
            val color = resources.getColor(colorId)
            view2.findViewById<TextView>(ViewIds.tvCategory).setBackgroundColor(color)
            view2.findViewById<TextView>(ViewIds.tvFrom).setBackgroundColor(color)
            view2.findViewById<TextView>(ViewIds.tvTo).setBackgroundColor(color)
            view2.findViewById<ImageView>(ViewIds.imgRating).setBackgroundColor(color)
            view2.findViewById<LinearLayout>(ViewIds.llImage).setBackgroundColor(color)
            // Cost is shown only when the setting is on, the cost type is known and the cost is
            // above zero. compareTo is used because BigDecimal equals also compares scale, so 0.00
            // would not equal ZERO.
            if (session.settings.isShowOrderCost() && orderRecord.orderCostRecord.orderCostType != OrderCostType.UNKNOWN && orderRecord.orderCostRecord.cost.compareTo(BigDecimal.ZERO) > 0) {
                val currency = Currency.fromCode(session.settings.currencyCode)
                val currencyFormatter = SpellerFacade.forDefaultLocale().forCurrency(currency)
                view2.findViewById<TextView>(ViewIds.tvCost).visibility = View.VISIBLE
                var format = currencyFormatter.formatShort(orderRecord.orderCostRecord.cost)
                // Only APPROXIMATE costs get their type's sign in front of the short currency
                // text.
                if (orderRecord.orderCostRecord.orderCostType == OrderCostType.APPROXIMATE) {
                    format = orderRecord.orderCostRecord.orderCostType.sign + format
                }
                view2.findViewById<TextView>(ViewIds.tvCost).text = format
                view2.findViewById<TextView>(ViewIds.tvCost).setBackgroundColor(color)
                // The cost text is Gray_dark in the day theme and Gray otherwise.
                var costColorId = R.color.Gray
                if (prefs.isDayTheme) {
                    costColorId = R.color.Gray_dark
                }
                view2.findViewById<TextView>(ViewIds.tvCost).setTextColor(resources.getColor(costColorId))
            } else {
                // GONE here also resets a reused row that earlier showed a cost.
                view2.findViewById<TextView>(ViewIds.tvCost).visibility = View.GONE
            }
            return view2
        }
    }

    companion object {
        /**
         * Exposes the private freeList flag to code outside the class.
         */
        fun isFreeList(list: frmFreeOrderList): Boolean {
            return list.freeList
        }
    }
}
