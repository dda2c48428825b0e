/*
 * Holds one message read back from the log with its time, and compares by value on both fields, so
 * two reads of the same row are equal.
 */
package rhen.taxiandroid.system.log

class LogEntry(val message: String, val time: Long) {
    override fun equals(other: Any?) = this === other ||
                                       other is LogEntry &&
                                       message == other.message &&
                                       time == other.time

    override fun hashCode(): Int {
        var result = message.hashCode()
        result = 31 * result + time.hashCode()
        return result
    }

    override fun toString(): String {
        return "Message(message=$message, time=$time)"
    }
}
