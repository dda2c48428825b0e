/*
 * Pairs an array of permission names with a hint string.
 */
package rhen.taxiandroid.system

class PermissionRequest(val perimissions: Array<String>, val requestHint: String)
