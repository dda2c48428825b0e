/*
 * Shows the message history with the dispatcher as a one-column list of chat bubbles, with a
 * button that opens the list of messages to send. loadInBackground reads the history from the
 * session into messages. showLoaded then passes it to showMessages, which hands the list to
 * MessageAdapter and scrolls to the last entry. The day or night theme in prefs sets the screen
 * colours in onCreate and each bubble's background and text colour in getView.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.ArrayList
import lime.taxi.driver.id175.R
import rhen.taxiandroid.protocol.MessageRecord

class frmMessageHistory : ProgressBaseActivity() {
    /**
     * Null until loadInBackground has run; showLoaded closes the screen if it is still null.
     */
    private var messages: List<MessageRecord>? = null
    private var adapter: MessageAdapter? = null
    /**
     * Shared by all rows; prints day.month and hour:minute with no year.
     */
    private val dateFormat = SimpleDateFormat("dd.MM HH:mm")

    override fun showLoaded() {
        if (this.messages == null) {
            finish()
            return
        }
        this.showMessages(this.messages!!)
    }

    override fun loadInBackground() {
        // Re-reads the history from the session into messages. It is not shown here;
        // showLoaded passes it to showMessages.
        this.messages = this.session.getMessageHistory()
    }

    override fun beforeLoad() {}

    fun onClickBtnCansel(view: View) {
        finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmmessagehistory)
        // The choose button opens frmMessageList, where a message to send is picked.
        findViewById<View>(ViewIds.btnChoose).setOnClickListener(OpenMessageListListener())
        // The day theme uses a grey page with a light grey header; the night theme uses black with
        // a dark grey header.
        findViewById<View>(ViewIds.llParent).setBackgroundColor(if(prefs.isDayTheme) Color.parseColor("#5F5F5F") else resources.getColor(R.color.Black))
        findViewById<View>(ViewIds.tvHead).setBackgroundColor(if(prefs.isDayTheme) resources.getColor(R.color.Gray_light) else Color.parseColor("#444444"))
    }

    override fun onResume() {
        super.onResume()
        // Called directly here, so the session's history is read again on every resume; this only
        // updates messages and does not redraw the list.
        loadInBackground()
    }

    private fun showMessages(list: List<MessageRecord>) {
        val gridView = findViewById<View>(ViewIds.gridViewList) as GridView
        gridView.numColumns = 1
        // The adapter is created and attached once; later calls only swap its list and refresh it,
        // so the grid keeps the same adapter.
        if (this.adapter == null) {
            this.adapter = MessageAdapter()
            (findViewById<View>(ViewIds.gridViewList) as GridView).adapter = this.adapter
        }
        if(this.adapter != null) {
            this.adapter!!.setMessages(list)
            this.adapter!!.notifyDataSetChanged()
        }
        // An empty history shows the no-data warning and returns, so the scroll to list.size - 1
        // runs only when a last item exists; otherwise the warning is hidden and the last message
        // is brought to the top with no offset.
        if (list.size == 0) {
            (findViewById<View>(ViewIds.tvWarn) as TextView).text = "НЕТ ДАННЫХ"
            (findViewById<View>(ViewIds.tvWarn) as TextView).visibility = View.VISIBLE
            return
        }
        (findViewById<View>(ViewIds.tvWarn) as TextView).visibility = View.GONE
        (findViewById<View>(ViewIds.gridViewList) as GridView).smoothScrollToPositionFromTop(list.size - 1, 0, 0)
    }

    internal inner class OpenMessageListListener : OnClickListener {
        override fun onClick(view: View) {
            startActivity(Intent(applicationContext, frmMessageList::class.java))
        }
    }

    /**
     * Binds each MessageRecord to a bubble: dispatcher messages use the left layout with a
     * "Диспетчер:" header, and all others use the right layout with "Вы:".
     */
    inner class MessageAdapter : BaseAdapter() {
        private var items: List<MessageRecord> = ArrayList()

        /**
         * Keeps the given list itself rather than a copy; the caller must call
         * notifyDataSetChanged afterwards, as showMessages does.
         */
        fun setMessages(list: List<MessageRecord>) {
            this.items = list
        }

        override fun getCount(): Int {
            return this.items.size
        }

        override fun getItem(i: Int): MessageRecord {
            return this.items[i]
        }

        /**
         * Every row reports id 0, so row ids cannot tell messages apart.
         */
        override fun getItemId(i: Int): Long {
            return 0
        }

        /**
         * Inflates a new row on every call and ignores the recycled view, so each row always has
         * the layout that matches its sender.
         */
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            var inflate: View
            val messageRecord = this.items[i]
            val isDisp = messageRecord.senderType == MessageRecord.TYPE_SENDER_DISPATHER
            inflate = if (isDisp) {
                getLayoutInflater().inflate(R.layout.message_item_left, null)
            } else {
                getLayoutInflater().inflate(R.layout.message_item_right, null)
            }
            val tvMessage = inflate.findViewById<View>(ViewIds.tvMessage) as TextView
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Caps bubble width at four fifths of the screen width; on a display 1080 pixels wide
            // that is 1080 * 4 / 5 = 864 pixels.
            tvMessage.maxWidth = displayMetrics.widthPixels * 4 / 5
            (inflate.findViewById<View>(ViewIds.tvHead) as TextView).text = if(isDisp) "Диспетчер:" else "Вы:"
            tvMessage.text = messageRecord.body
            (inflate.findViewById<View>(ViewIds.tvDate) as TextView).text = dateFormat.format(messageRecord.date)
            // The day theme gives black text on the day backgrounds and the night theme gives
            // night_text_color on the night ones; the sender picks the in or out background.
            if (prefs.isDayTheme) {
                if (isDisp) {
                    (inflate.findViewById<View>(ViewIds.llBody) as LinearLayout).setBackgroundDrawable(resources.getDrawable(R.drawable.message_background_in_day))
                } else {
                    (inflate.findViewById<View>(ViewIds.llBody) as LinearLayout).setBackgroundDrawable(resources.getDrawable(R.drawable.message_background_out_day))
                }
                (inflate.findViewById<View>(ViewIds.tvHead) as TextView).setTextColor(resources.getColor(R.color.Black))
                (inflate.findViewById<View>(ViewIds.tvMessage) as TextView).setTextColor(resources.getColor(R.color.Black))
                (inflate.findViewById<View>(ViewIds.tvDate) as TextView).setTextColor(resources.getColor(R.color.Black))
            } else {
                if (isDisp) {
                    (inflate.findViewById<View>(ViewIds.llBody) as LinearLayout).setBackgroundDrawable(resources.getDrawable(R.drawable.message_background_in_night))
                } else {
                    (inflate.findViewById<View>(ViewIds.llBody) as LinearLayout).setBackgroundDrawable(resources.getDrawable(R.drawable.message_background_out_night))
                }
                (inflate.findViewById<View>(ViewIds.tvHead) as TextView).setTextColor(resources.getColor(R.color.night_text_color))
                (inflate.findViewById<View>(ViewIds.tvMessage) as TextView).setTextColor(resources.getColor(R.color.night_text_color))
                (inflate.findViewById<View>(ViewIds.tvDate) as TextView).setTextColor(resources.getColor(R.color.night_text_color))
            }
            return inflate
        }
    }
}
