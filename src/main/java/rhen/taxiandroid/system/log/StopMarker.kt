package rhen.taxiandroid.system.log

/**
 * Stop marker queued by LogAppender.close, after the last LogRecord.
 */
class StopMarker : LogQueueItem()
