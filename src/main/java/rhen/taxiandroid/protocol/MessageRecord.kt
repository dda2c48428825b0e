/*
 * Describes one message and maps it to and from a MapDataWrapper. Every field key is suffixed by
 * the record's position, so several messages can share one map.
 */
package rhen.taxiandroid.protocol

import java.util.Date

data class MessageRecord(val idx : Int, val msgDate : String, val title : String, val body: String, val date : Date,  val senderType: Int)
{
    companion object
    {
        val TYPE_SENDER_DISPATHER = 1
        val TYPE_SENDER_DRIVER = 2


        private val PARAM_IDX = "idx"
        private val PARAM_MSG_DATE = "msgDate"
        private val PARAM_TITLE = "title"
        private val PARAM_BODY = "body"
        private val PARAM_DATE = "date"
        private val PARAM_SENDER_TYPE = "senderType"

        // For index 3 the keys are "idx3", "msgDate3" and so on. Missing or unparsable fields give
        // idx -1, empty strings, the time of reading for date, and sender type 1.
        fun read(content: MapDataWrapper, index: Int): MessageRecord {
            val idx = content.getInt( PARAM_IDX + index, -1)
            val msgDate = content.getString( PARAM_MSG_DATE + index, "")
            val title = content.getString( PARAM_TITLE + index, "")
            val body = content.getString( PARAM_BODY + index, "")
            val date = content.getDateTime( PARAM_DATE + index, Date())
            val senderType = content.getInt( PARAM_SENDER_TYPE + index, TYPE_SENDER_DISPATHER)//1 - диспетчер
            return MessageRecord(idx, msgDate, title, body, date,   senderType)
        }

        // Writes the same suffixed keys that read uses, so a record written at an index reads back
        // at that index.
        fun write(content: MapDataWrapper, index: Int, msg: MessageRecord) {

            content.putInt(PARAM_IDX + index, msg.idx)
            content.putString(PARAM_MSG_DATE + index, msg.msgDate)
            content.putString(PARAM_TITLE + index, msg.title)
            content.putString(PARAM_BODY + index, msg.body)
            content.putDateTime(PARAM_DATE + index, msg.date)
            content.putInt(PARAM_SENDER_TYPE + index, msg.senderType)

        }
    }

}
