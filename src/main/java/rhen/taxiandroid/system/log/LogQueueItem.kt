/*
 * Closed base type for queued log items, extended by LogRecord.
 */
package rhen.taxiandroid.system.log

sealed class LogQueueItem
