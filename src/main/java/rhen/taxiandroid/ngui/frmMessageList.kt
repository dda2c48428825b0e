/*
 * Lets the driver pick a ready-made message from statusNames in prefs and confirm it. The message
 * is then sent through the session, or, when it asks to connect with the client, the dialer opens
 * instead. A tap stores the text and recipient in messageText, forDispatcher and ekipId and calls
 * startConfirmation, which opens frmConfirmation; the answer comes back in onActivityResult. These
 * three fields are the state shared between the tap and the result, so they must be set before
 * startConfirmation runs.
 */
package rhen.taxiandroid.ngui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.Window
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import java.util.Locale
import lime.taxi.driver.id175.R

class frmMessageList : BaseActivity() {
    var forDispatcher: Boolean = false
    var ekipId: Int = 0
    private var adapter: ButtonAdapter? = null
    /**
     * A result under this code carries text, ekip and forDisp extras that replace the stored
     * message and recipient and lead to another confirmation.
     */
    val confirmRequestCode = 1
    /**
     * Request code of the confirmation; only an OK under it sends or dials.
     */
    private val finalRequestCode = 2
    var messageText: String = ""

    /**
     * Takes the tapped entry's text from the grid and addresses it to the dispatcher with ekipId
     * -1 before asking for confirmation.
     */
    internal inner class MessageItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
            this@frmMessageList.messageText = adapterView!!.getItemAtPosition(position) as String
            this@frmMessageList.forDispatcher = true
            this@frmMessageList.ekipId = -1
            this@frmMessageList.startConfirmation()
        }
    }

    /**
     * Works like the item listener, but takes the text shown on the clicked button.
     */
    internal inner class MessageButtonClickListener : OnClickListener {
        override fun onClick(view: View) {
            val message = view as Button
            this@frmMessageList.messageText = message.text.toString()
            this@frmMessageList.forDispatcher = true
            this@frmMessageList.ekipId = -1
            this@frmMessageList.startConfirmation()
        }
    }

    /**
     * Wraps this activity so that getView can pass it to the package-level
     * MessageButtonClickListener.
     */
    class MessageListHolder(private val messageList: frmMessageList) {
        fun getMessageList(): frmMessageList = messageList
    }

    inner class ButtonAdapter(private val context: Context) : BaseAdapter() {
        /**
         * Holds a single entry until setItems replaces it; showItems always does this before
         * attaching the adapter.
         */
        private var items: Array<String> = arrayOf("aaa")

        fun setItems(arr: Array<String>) {
            this.items = arr
        }

        override fun getCount(): Int {
            return this.items.size
        }

        override fun getItem(i: Int): String {
            return this.items[i]
        }

        override fun getItemId(i: Int): Long {
            return 0
        }

        /**
         * Reuses the recycled button when there is one and otherwise creates a full-width,
         * wrap-height button; the style, text and a new click listener are set on every bind, so a
         * reused button shows its new entry.
         */
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            val button: Button
            if (view == null) {
                button = Button(this.context)
                button.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
            } else {
                button = view as Button
            }
            button.setTypeface(null, Typeface.BOLD)
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f)
            button.text = this.items[i].toString()
            button.minLines = 2
            button.setOnClickListener(rhen.taxiandroid.ngui.MessageButtonClickListener(MessageListHolder(this@frmMessageList)))
            return button
        }
    }

    /**
     * Uses finalRequestCode, so the second branch of onActivityResult handles the answer; the
     * prompt ends with the stored messageText.
     */
    fun startConfirmation() {
        startActivityForResult(Intent(this@frmMessageList, frmConfirmation::class.java)
                .putExtra("namebutton", "ОТПРАВИТЬ")
                .putExtra("text", "ОТПРАВИТЬ СООБЩЕНИЕ?\n\n" + this.messageText)
                .putExtra("iconid", R.drawable.message_32x8)
                .putExtra("visiblebtn", true), this.finalRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data can be null, so it is checked before the extras are read; ekip falls back to -1 and
        // forDisp to true.
        if (resultCode == Activity.RESULT_OK && requestCode == this.confirmRequestCode && (data != null)){
            this.messageText = data.getStringExtra("text")!!
            this.ekipId = data.getIntExtra("ekip", -1)
            this.forDispatcher = data.getBooleanExtra("forDisp", true)
            startConfirmation()
        }
        if (resultCode == Activity.RESULT_OK && requestCode == this.finalRequestCode) {
            // Both words must appear (case-insensitive, default locale), client calls must be
            // allowed and the order must have a phone number. Then the dialer opens with that
            // number and nothing is sent; otherwise the session sends the message.
            if (messageText.lowercase(Locale.getDefault()).contains("соедините") && messageText.lowercase(Locale.getDefault()).contains("клиентом") && session.settings.isClientCallAllowed() &&
                    "" != session.clientState.orderRecord.phone) {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + session.clientState.orderRecord.phone)))
            } else {
                session.sendMessage(this.forDispatcher, this.ekipId, this.messageText)
            }
            // The screen closes after either outcome; a cancelled confirmation leaves it open.
            finish()
        }
    }

    fun onClickBtnCansel(view: View) {
        finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmmessagelist)
        showItems(prefs.statusNames)
    }

    @SuppressLint("WrongConstant")
    private fun showItems(arr: Array<String>) {
        val gridView = findViewById<View>(ViewIds.gridViewList) as GridView
        gridView.numColumns = 1
        this.adapter = ButtonAdapter(this)
        this.adapter!!.setItems(arr)

        val gridViewObj = findViewById<View>(ViewIds.gridViewList) as GridView
        gridViewObj.adapter = this.adapter
        gridViewObj.onItemClickListener = MessageItemClickListener()

        val tvWarnObj = findViewById<View>(ViewIds.tvWarn) as TextView
        // An empty status list shows the no-data warning; the grid is still attached but has no
        // rows.
        if (arr.size == 0) {
            tvWarnObj.text = "НЕТ ДАННЫХ"
            tvWarnObj.visibility = View.VISIBLE
            return
        }
        tvWarnObj.visibility = View.GONE
    }
}
