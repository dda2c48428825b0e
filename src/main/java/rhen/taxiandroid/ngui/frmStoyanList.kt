/*
 * Shows the session's stoyan records in a GridView sized from the display metrics and from the
 * column and row counts in prefs, with a StatusBarView added to parentLayout. In onCreate, the
 * status bar and displayMetrics must be set before setupGrid, because the grid and adapter sizes
 * read them and the companion hands them out. setupGrid starts a Timer that runs
 * StoyanListTimerTask every 500 ms until onDestroy cancels it. The alarm button opens a
 * confirmation screen, and an OK result sends the alarm message to the server. Free orders of a
 * stoyan open through openFreeOrders, which can require GPS and a check-in first.
 */
package rhen.taxiandroid.ngui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.Toast
import org.slf4j.LoggerFactory
import lime.taxi.driver.id175.R
import rhen.taxiandroid.comm.StoyanEventListener
import rhen.taxiandroid.protocol.PacketStoyanFullResponse
import rhen.taxiandroid.protocol.StoyanRecord
import java.util.Timer

class frmStoyanList : BaseActivity(), StoyanEventListener {

    /**
     * Created in setupGrid and cancelled in onDestroy. java.util.Timer runs its task on its own
     * background thread, not the UI thread.
     */
    private var refreshTimer: Timer? = null
    private lateinit var displayMetrics: DisplayMetrics
    private lateinit var gridAdapter: StoyanGridAdapter
    private lateinit var statusBar: StatusBarView
    private val logger = LoggerFactory.getLogger(frmStoyanList::class.java)

    fun onClickBtnAlarm(view: View) {

        // Request code 0x0001 is matched in onActivityResult to send the alarm.
        var intent = Intent(this, frmConfirmation::class.java)

        intent.putExtra("namebutton", "ТРЕВОГА")
            .putExtra("text", "ВЫ УВЕРЕНЫ ?")
            .putExtra("iconid", R.drawable.alarm_32x8)
            .putExtra("visiblebtn", true)
        startActivityForResult(intent, 0x0001)
    }

    fun onClickBtnMenu(view: View) {
        startActivity(Intent(view.context, frmMainMenu::class.java))
    }

    private fun setupGrid() {

        val colCount = prefs.getColCount()
        val stateStorageResponse = session.stateStorage

        val gridView = findViewById<GridView>(ViewIds.gridView1)

            // Example: heightPixels 1920 gives a grid height of (1920 * 0.72).toInt() = 1382. The
            // width always spans the full display.
            gridView.layoutParams       =  gridView.layoutParams.also { lp ->
                lp.height               =  (displayMetrics.heightPixels * 0.72).toInt()
                lp.width                =  (displayMetrics.widthPixels)
            }
            gridView.numColumns = colCount

        gridAdapter = StoyanGridAdapter(colCount)
        // The state storage must be set before the adapter is attached, because getView reads the
        // lateinit field. setStoyans runs after the height change above because it reads that
        // height.
        gridAdapter.setStateStorage(stateStorageResponse)
        gridAdapter.setStoyans(session.getStoyans())
        gridView.adapter = gridAdapter

        gridView.onItemClickListener = StoyanItemClickListener(this)

        refreshTimer = Timer()
        // Starts at once (delay 0) and repeats every 500 ms.
        refreshTimer?.schedule(StoyanListTimerTask(this), 0, 500)
    }

    inner class StoyanGridAdapter(private val columns: Int) : BaseAdapter() {

        private lateinit var stateStorage: PacketStoyanFullResponse
        private lateinit var stoyans: List<StoyanRecord>

        private val rowCount: Int
        private var rowHeight: Int = 0
        private var cellWidth: Int = 0

        init {
            // Read once per adapter, so a changed row count in prefs takes effect only when
            // setupGrid builds a new adapter.
            rowCount = prefs.getRowCount()
        }

        fun setStoyans(stoyans: List<StoyanRecord>) {
            this.stoyans = stoyans
            // Example: widthPixels 1080 and 4 columns give cellWidth 270, using integer division.
            cellWidth = displayMetrics.widthPixels / columns
            val gridView = findViewById<GridView>(ViewIds.gridView1)
            // Example: grid height 1382 and rowCount 5 give 1382 / 5 - 1 = 275. rowCount must be
            // non-zero, or the integer division throws.
            rowHeight = gridView.layoutParams.height / rowCount - 1
        }

        override fun getCount(): Int {
            return stoyans.size
        }

        override fun getItem(position: Int): StoyanRecord {
            return stoyans[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            var convertView = convertView
            // Cell size is set only on newly inflated views. Recycled views keep their size, while
            // binding and refresh run on every call.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.stoyangrid, parent, false)
                val params = AbsListView.LayoutParams(cellWidth, rowHeight)
                convertView.layoutParams = params
            }

            val box = convertView!!.findViewById<StoyanBox>(R.id.stoyanbox)
            val stoyan = stoyans[position]
            box.bind(stoyan, this.stateStorage, prefs)
            box.refresh()
            // The gray background is set only when sessionState is not 3 and the day theme is on.
            if (session.sessionState != 3) {
                if (prefs.isDayTheme) {
                    box.setBackgroundColor(resources.getColor(R.color.Gray))
                }
            }
            return convertView
        }

        fun setStateStorage(stateStorage: PacketStoyanFullResponse) {
            this.stateStorage = stateStorage
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 0x0001) {
            var str = "ТРЕВОГА! ПРОШУ ПОМОЩИ!!!"
            // The -2 and the text are passed as they stand. Tracking follows only a true return.
            if (session.sendMessageToServer(true, -2, str)) {
                // The alarm is tracked only when the send reports success.
                session.tracker.trackAlarm()
            }
        }
    }

    public override fun  onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.frmstoyanlist)

        statusBar = StatusBarView(this)
        val parentLayout = findViewById<LinearLayout>(ViewIds.parentLayout)
        parentLayout.addView(statusBar)

        displayMetrics = DisplayMetrics().also { dm ->
            windowManager.defaultDisplay.getMetrics(dm)
        }

        // Setting newsShown first means a re-created activity does not open the news screens
        // again while it stays set.
        if (!prefs.newsShown) {
            prefs.newsShown = true
            // Breaking news opens only when it is unviewed and its id is not -1. The features
            // screen is checked separately, so both screens can start.
            if (!prefs.isBreakingNewsViewed(prefs.breakingNewsId)) {
                if (prefs.breakingNewsId != -1) {
                    startActivity(Intent(this, frmNews::class.java)
                        .putExtra("showtype", 2))
                }
            }
            if (prefs.isShowFeatures) {
                startActivity(Intent(this, frmNews::class.java)
                    .putExtra("showtype", 5 ))
            }
        }

        session.onStoyanListCreated()
        setupGrid()
    }

    public override fun onDestroy() {

        super.onDestroy()
        val parentLayout = findViewById<LinearLayout>(ViewIds.parentLayout)
        // The status bar is removed from the layout and the refresh timer is stopped, so no task
        // outlives the activity.
        parentLayout.removeView(statusBar)
        refreshTimer?.cancel()
    }

    override fun onEvent(stoyan: StoyanRecord) {
        val msg = "addEventListener !!!!!!!!!!!!"
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode ==  KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so it never closes this screen.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onResume() {
        super.onResume()

        TaxiApplication.getInstance().soundPlayer.setEnabled(true)
    }

    public override fun onStart() {

        // The battery receiver is registered in onStart and released in onStop, keeping the two
        // calls paired.
        statusBar.registerBatteryReceiver(this)
        super.onStart()
    }

    public override fun onStop() {
        statusBar.unregisterBatteryReceiver(this)
        super.onStop()
    }

    private fun openFreeOrders(stoyan: StoyanRecord) {

        logger.debug( "getSession().getPrefs().getShowFreeOrder_strict()= " + session.prefs.showFreeOrder_strict)

        // In strict mode, the GPS provider must be enabled and stateStorage must report a check-in
        // on a stoyan. Otherwise a closable dialog is shown and nothing opens.
        if ( session.prefs.showFreeOrder_strict ) {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            logger.debug( "manager.isProviderEnabled( LocationManager.GPS_PROVIDER )= " + locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
            logger.debug( "getSession().getStateStorage().isCheckedOnStoyan()= " + session.stateStorage.isCheckedOnStoyan )
            if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )
                || !session.stateStorage.isCheckedOnStoyan ) {
                // run dialog
                val adb = AlertDialog.Builder( this )
                adb.setMessage( "Для просмотра свободных заказов водитель должен быть отмечен на стоянке и должен быть включен GPS" )
                    .setCancelable( true )
                    .setNegativeButton( "Закрыть", null )
                val alert11 = adb.create()
                alert11.show()
                return
            }
        }

        // Without strict mode, or once both conditions hold, the list opens for this stoyan's idx
        // and name.
        startActivity(Intent(this, frmFreeOrderList::class.java)
            .putExtra("stoyanidx", stoyan.idx)
            .putExtra("stoyanname", stoyan.name)
            .putExtra("freelist", true))
    }

    companion object {

        @JvmStatic
        fun getStatusBar(activity: frmStoyanList): StatusBarView {
            return activity.statusBar
        }

        fun getDisplayMetrics(activity: frmStoyanList): DisplayMetrics {
            return activity.displayMetrics
        }

        fun openFreeOrdersOf(activity: frmStoyanList, stoyan: StoyanRecord) {
            activity.openFreeOrders(stoyan)
        }

        @JvmStatic
        fun getGridAdapter(activity: frmStoyanList): StoyanGridAdapter {
            return activity.gridAdapter
        }
    }
}
