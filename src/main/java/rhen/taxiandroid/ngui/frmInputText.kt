/*
 * Builds a message and returns it to the caller through setResult, addressed either to the
 * dispatcher or to a crew number typed by the user. Dispatcher mode is on at start, and
 * DispCheckListener is attached to both radio buttons. Sending puts "ekip", "text" and "forDisp"
 * extras in the result and closes the screen; an unparsable crew number shows a toast and keeps
 * the screen open.
 */
package rhen.taxiandroid.ngui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast
import lime.taxi.driver.id175.R

class frmInputText : BaseActivity() {
    private val checkChangeListener: View.OnClickListener = DispCheckListener(this)
    private var dispatcherMode = false
    fun onClickBtnBack(view: View) {
        finish()
    }

    @SuppressLint("WrongConstant")
    fun onClickBtnSend(view: View) {
        val edEkip = findViewById<EditText>(ViewIds.edEkip)
        val ekipText = edEkip.getText().toString()
        val edMessageText = findViewById<EditText>(ViewIds.edMessageText)
        val messageText = edMessageText.getText().toString()
        try {
            // In dispatcher mode the crew field is ignored and -1 is sent. Otherwise parseInt
            // throws on empty or non-numeric text such as "12a", which reaches the catch before
            // setResult runs.
            val ekip = if (!dispatcherMode) Integer.parseInt(ekipText) else -1
            val intent = Intent()
            intent.putExtra("ekip", ekip)
            intent.putExtra("text", messageText)
            intent.putExtra("forDisp", dispatcherMode)
            setResult(RESULT_OK, intent)
            finish()
        } catch (e: Exception) {
            Toast.makeText(
                this,
                "Неправльно выбран экипаж: $ekipText",
                4000
            ).show()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.frminputtext)
        val rbDisp = findViewById<RadioButton>(ViewIds.rbDisp)
        rbDisp.setChecked(true)
        findViewById<RadioButton>(ViewIds.rbDisp).setOnClickListener(checkChangeListener)
        findViewById<RadioButton>(ViewIds.rbEkip).setOnClickListener(checkChangeListener)
        // This syncs the field with the radio checked above, so the crew field starts disabled and
        // empty.
        setDispatcherMode(findViewById<RadioButton>(ViewIds.rbDisp).isChecked())
    }

    // In dispatcher mode the crew number field is disabled and cleared
    fun setDispatcherMode(forDispatcher: Boolean) {
        val edEkip = findViewById<EditText>(ViewIds.edEkip)
        edEkip.setEnabled(!forDispatcher)
        dispatcherMode = forDispatcher
        // The field is cleared only when entering dispatcher mode, so switching back to crew mode
        // leaves an empty, enabled field.
        if (forDispatcher) {
            findViewById<EditText>(ViewIds.edEkip).setText("")
        }
    }
}
