package rhen.taxiandroid.system.log

/**
 * Stop marker queued by LogAppender.close; in Kotlin, as a subclass of the sealed BaseTripHandler.
 */
class DefaultTripHandler : BaseTripHandler()
