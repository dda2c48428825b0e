/*
 * Base order-list screen. onCreate hides the title bar, sets the list layout and calls
 * refreshGrid. refreshGrid pulls orders from loadOrders, wraps them in a fresh OrderGridAdapter,
 * switches between the grid and the no-orders label and attaches an ItemClickHandler. The Refresh
 * button reruns refreshGrid, and the cancel button closes the screen. Screen-level view lookups go
 * through findCachedView, which keeps a lazily built map from id to view. The adapter fills each
 * row with the category, a rating image, a preorder time prefix, the route, an optional cost and a
 * background colour chosen by theme and reserve state.
 */
package rhen.taxiandroid.ngui

import android.annotation.SuppressLint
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

import java.math.BigDecimal
import java.util.Calendar
import java.util.HashMap

import app.money.Currency
import app.money.SpellerFacade
import lime.taxi.driver.id175.R

import rhen.taxiandroid.protocol.OrderCostType
import rhen.taxiandroid.protocol.OrderRecord
import rhen.taxiandroid.system.ServerTime
import rhen.taxiandroid.system.TaxiSettings

/**
 * Base screen for order lists. Subclasses supply the orders through loadOrders and
 * handle a chosen row in onItemPicked.
 */
abstract class BaseOrderListActivity : BaseActivity() {
	/**
	 * Created on the first findCachedView call and keyed by view id.
	 */
	private var viewCache: HashMap<Int, View?>? = null
	/**
	 * Assigned in refreshGrid, which onCreate calls, so reading it before onCreate throws
	 * UninitializedPropertyAccessException.
	 */
	protected lateinit var grid: OrderGridAdapter

	override fun onCreate(icicle: Bundle?) {
		super.onCreate(icicle)
		// FEATURE_NO_TITLE must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE)
		// refreshGrid must run after setContentView, because its view lookups need the inflated
		// layout.
		this.setContentView(R.layout.frmbaselistorder)
		this.refreshGrid()
	}

	/**
	 * A new adapter is built on every refresh, so Refresh always shows the current result of
	 * loadOrders.
	 */
	private fun refreshGrid() {
		val adapterItems: List<OrderRecord> = this.loadOrders()

		@SuppressLint("WrongViewCast")
		val gridView = this.findCachedView(ViewIds.gridViewList) as GridView
		// One column makes the grid behave as a plain vertical list.
		gridView.numColumns = 1

		this.grid = OrderGridAdapter(this)
		// setItems must run before the adapter is attached, since getCount dereferences items with
		// !!.
		this.grid.setItems(adapterItems)

		@SuppressLint("WrongViewCast")
		val gv1 = this.findCachedView(ViewIds.gridViewList) as GridView
		gv1.adapter = this.grid

		// When the list is empty, the grid is made INVISIBLE and keeps its space. When it has
		// orders, the label is made GONE and frees its space.
		if (adapterItems.isEmpty()) {
			val tvNoOrder = this.findCachedView(ViewIds.tvNoOrder) as TextView
			tvNoOrder.visibility = View.VISIBLE
			@SuppressLint("WrongViewCast")
			val gv = this.findCachedView(ViewIds.gridViewList) as GridView
			gv.visibility = View.INVISIBLE
		} else {
			val tvNoOrder = this.findCachedView(ViewIds.tvNoOrder) as TextView
			tvNoOrder.visibility = View.GONE
			@SuppressLint("WrongViewCast")
			val gv = this.findCachedView(ViewIds.gridViewList) as GridView
			gv.visibility = View.VISIBLE
		}

		@SuppressLint("WrongViewCast")
		val gvList = this.findCachedView(ViewIds.gridViewList) as GridView
		// The click handler is attached again on every refresh, alongside the new adapter.
		gvList.onItemClickListener = ItemClickHandler(this)
	}

	/**
	 * The default returns no orders, so a subclass that does not override this always shows the
	 * no-orders label.
	 */
	protected open fun loadOrders(): List<OrderRecord> {
		return listOf()
	}

	protected abstract fun onItemPicked(position: Int)

	fun onClickBtnCansel(view: View) {
		this.finish()
	}

	fun onClickBtnRefresh(view: View) {
		this.refreshGrid()
	}

	// Looks up a view by id, caching the result
	fun findCachedView(viewId: Int): View? {
		if (null == this.viewCache) {
			this.viewCache = HashMap()
		}

		var view = this.viewCache!![viewId]
		// A missing id stores null, but because null counts as a miss here, later calls search the
		// layout again.
		if (null == view) {
			view = this.findViewById(viewId)
			this.viewCache!![viewId] = view
		}

		return view
	}

	inner class OrderGridAdapter(context: Context) : BaseAdapter() {
		/**
		 * Stays null until setItems is called; any count or item request before that throws.
		 */
		private var items: List<*>? = null
		private val settings: TaxiSettings

		init {
			// The application object must be a TaxiApplication, or this cast throws
			// ClassCastException.
			this.settings = (context.applicationContext as TaxiApplication).prefs
		}

		fun setItems(items: List<*>) {
			this.items = items
		}

		override fun getCount(): Int {
			return this.items!!.size
		}

		override fun getItem(index: Int): OrderRecord? {
			// An index at or past the count returns null, and getView then hides that row;
			// elements are cast to OrderRecord.
			return if (index < this.getCount()) this.items!![index] as OrderRecord else null
		}

		/**
		 * Every row reports id 0, so ids cannot tell rows apart.
		 */
		override fun getItemId(arg0: Int): Long {
			return 0L
		}

		@SuppressLint("ResourceAsColor")
		override fun getView(i: Int, initView: View?, viewGroup: ViewGroup): View {
			// A recycled row is reused as it is, so each field set below overwrites whatever an
			// earlier order left in it.
			return (initView ?: this@BaseOrderListActivity.layoutInflater.inflate(R.layout.ordergrid, null)).apply {
				val o = this@OrderGridAdapter.getItem(i)
				if (null == o) this.visibility = View.INVISIBLE else {
					val tvCategory = this.findViewById<TextView>(ViewIds.tvCategory)
					tvCategory.text = o.phoneCat

					// Ratings 1 to 5 pick a matching image. A higher rating makes the image
					// visible without setting a drawable, so it keeps its layout or recycled
					// image.
					if (o.rating > 0) {
						@SuppressLint("WrongViewCast")
						val imgRating = this.findViewById<ImageView>(ViewIds.imgRating)
						imgRating.visibility = View.VISIBLE
						if (o.rating == 1) this.findViewById<ImageView>(ViewIds.imgRating).setImageResource(R.drawable.ratingww1)
						if (o.rating == 2) this.findViewById<ImageView>(ViewIds.imgRating).setImageResource(R.drawable.ratingww2)
						if (o.rating == 3) this.findViewById<ImageView>(ViewIds.imgRating).setImageResource(R.drawable.ratingww3)
						if (o.rating == 4) this.findViewById<ImageView>(ViewIds.imgRating).setImageResource(R.drawable.ratingww4)
						if (o.rating == 5) this.findViewById<ImageView>(ViewIds.imgRating).setImageResource(R.drawable.ratingww5)

					} else {
						this.findViewById<ImageView>(ViewIds.imgRating).visibility =
							View.INVISIBLE
					}

					// Preorders get a prefix read in the zone of the hour offset from settings, "GMT+3"
					// or "GMT-5". On the same server day it is "(HH:mm)", for example "(14:05)". On
					// other days it is "(dd.MM.yy)".
					val targetDateStr: String = if (o.predvar) {
						val cal = Calendar.getInstance()
						// Hours, minutes and dates are read in the settings time zone rather than
						// the device zone.
						cal.timeZone = this@OrderGridAdapter.settings.offsetTimeZone
						cal.time = o.finishOrderTime
						// The same-day test compares Date fields in the default zone. In the other
						// branch, Calendar months are zero-based, so March is read as 2 and passed
						// on as 3, and 2025 is passed as 25.
						if ((o.finishOrderTime.date == ServerTime.now().date)
									&& (o.finishOrderTime.month == ServerTime.now().month)
									&& o.finishOrderTime.year == ServerTime.now().year
						) {
							"(" + OrderRecord.normalize(cal[Calendar.HOUR_OF_DAY]) + ":" + OrderRecord.normalize(
								cal[Calendar.MINUTE]
							) + ")"
						} else {
							"(" + OrderRecord.normalize(cal[Calendar.DAY_OF_MONTH]) + "." + OrderRecord.normalize(
								cal[Calendar.MONTH] + 1
							) + "." + OrderRecord.normalize(
								cal[Calendar.YEAR] - 2000
							) + ")"
						}
					} else {
						""
					}

					val tvFrom = this.findViewById<TextView>(ViewIds.tvFrom)
					// The preorder prefix is joined directly to the pickup text with no space, for
					// example "(14:05)" followed by the address.
					tvFrom.text = targetDateStr + o.from

					val tvTo = this.findViewById<TextView>(ViewIds.tvTo)
					tvTo.text = "-> " + o.to

					var color = R.color.Blue_dark
					// Rows are dark blue, or white in the day theme. Reserved orders override this
					// with orange in the day theme and dark red otherwise.
					if (this@OrderGridAdapter.settings.isDayTheme) color = R.color.White
					if (o.takenreserve) {
						if (this@OrderGridAdapter.settings.isDayTheme) color =
							R.color.Orange
						else color = R.color.Red_dark
					}

					val orderCostRecord = o.orderCostRecord
					// The cost shows only when the setting is on, the type is not UNKNOWN and the
					// cost is above zero; in every other case the cost view is GONE.
					if (this@BaseOrderListActivity.session.settings
							.isShowOrderCost() && (orderCostRecord.orderCostType != OrderCostType.UNKNOWN)
					) {
						// compareTo ignores scale, so a cost of 0.00 also counts as zero and is
						// hidden.
						if (orderCostRecord.cost.compareTo(BigDecimal.ZERO) > 0) {
							val currency =
								Currency.fromCode(this@BaseOrderListActivity.session.settings.currencyCode)
							val currencyFormatter = SpellerFacade.forDefaultLocale().forCurrency(currency)
							val tvCost = this.findViewById<TextView>(ViewIds.tvCost)
							tvCost.visibility = View.VISIBLE
							val text = currencyFormatter.formatShort(orderCostRecord.cost)
							// Only APPROXIMATE costs get their type's sign in front of the amount;
							// other types show the bare formatted amount.
							val prefix =
								if (orderCostRecord.orderCostType == OrderCostType.APPROXIMATE) orderCostRecord.orderCostType.sign else ""

							val text1 = "$prefix$text"
							this.findViewById<TextView>(ViewIds.tvCost).text = text1
							this.findViewById<TextView>(ViewIds.tvCost)
								.setBackgroundColor(this@BaseOrderListActivity.resources.getColor(color))
							// The cost text is dark gray in the day theme and gray otherwise, on
							// the row's background colour.
							this.findViewById<TextView>(ViewIds.tvCost)
								.setTextColor(this@BaseOrderListActivity.resources.getColor(if (this@OrderGridAdapter.settings.isDayTheme) R.color.Gray_dark else R.color.Gray))
						} else this.findViewById<TextView>(ViewIds.tvCost).visibility =
							View.GONE
					} else this.findViewById<TextView>(ViewIds.tvCost).visibility = View.GONE

					// The same colour goes on the category, both route fields, the rating image
					// and the image strip, so the row reads as one block.
					this.findViewById<TextView>(ViewIds.tvCategory)
						.setBackgroundColor(this@BaseOrderListActivity.resources.getColor(color))
					this.findViewById<TextView>(ViewIds.tvFrom)
						.setBackgroundColor(this@BaseOrderListActivity.resources.getColor(color))
					this.findViewById<TextView>(ViewIds.tvTo)
						.setBackgroundColor(this@BaseOrderListActivity.resources.getColor(color))
					this.findViewById<ImageView>(ViewIds.imgRating)
						.setBackgroundColor(this@BaseOrderListActivity.resources.getColor(color))
					this.findViewById<LinearLayout>(ViewIds.llImage)
						.setBackgroundColor(this@BaseOrderListActivity.resources.getColor(color))
				}
			}
		}
	}
}
