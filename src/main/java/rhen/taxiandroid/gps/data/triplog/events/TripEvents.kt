package rhen.taxiandroid.gps.data.triplog.events

/**
 * Base of the trip log events written as JSON to the debug log.
 */
abstract class TripEvents
