package rhen.taxiandroid.system.log

/**
 * Same fields as LogEntry but typed as a LogQueueItem; a LogEntry and a LogRecord are never
 * equal, since equals checks the type.
 */
class LogRecord(val message: String, val timeStamp: Long) : LogQueueItem() {
    override fun equals(other: Any?) = this === other ||
                                       other is LogRecord &&
                                       message == other.message &&
                                       timeStamp == other.timeStamp

    override fun hashCode(): Int {
        var result = message.hashCode()
        result = 31 * result + timeStamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "MessageItem(message=$message, timeStamp=$timeStamp)"
    }
}
