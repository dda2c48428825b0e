/*
 * Handles a preset message button in the message list. The "Другое" button opens a free-text input
 * screen for a result under confirmRequestCode. Any other button takes its own caption as the
 * message and starts confirmation.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.view.View
import android.widget.Button

/**
 * Слушатель нажатия на кнопку
 */
internal class MessageButtonClickListener(private val holder: frmMessageList.MessageListHolder) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val b = v as Button
        if (b.getText().toString().equals("Другое")) {
            val intent: Intent =
                Intent(holder.getMessageList().getBaseContext(), frmInputText::class.java)
            holder.getMessageList().startActivityForResult(
                intent,
                holder.getMessageList().confirmRequestCode
            )
        } else {
            holder.getMessageList().messageText = b.getText().toString()
            // All three fields are set before startConfirmation is called, so the caption goes out
            // with ekipId -1 and forDispatcher true.
            holder.getMessageList().ekipId = -1
            holder.getMessageList().forDispatcher = true
            holder.getMessageList().startConfirmation()
        }
    }

}
