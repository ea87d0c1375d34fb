/*
 * One stored push message: a numeric id, optional text and a timestamp.
 */
package app.core.model

data class NotificationItem(val id: Int, val message: String?, val time: Long)
