/*
 * Gives Gson the full generic list type, so stored JSON parses into NotificationItem objects.
 */
package app.core.storage

import app.core.model.NotificationItem
import com.google.gson.reflect.TypeToken

class NotificationListToken : TypeToken<ArrayList<NotificationItem>>()
