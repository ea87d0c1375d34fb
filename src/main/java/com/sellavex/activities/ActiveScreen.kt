/*
 * Base for screens that show stored messages and redraw them while in the foreground. Between
 * onResume and onPause each screen is flagged active and listens for the local
 * "notificationBroadCast" action, and each arrival calls the subclass's refresh. storedMessages
 * parses the JSON list kept under MESSAGES_KEY.
 */
package com.sellavex.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.model.NotificationItem
import app.core.storage.NotificationListToken
import app.core.storage.PreferenceStore
import com.google.gson.Gson

abstract class ActiveScreen : Activity() {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = refresh()
    }

    abstract fun setActive(active: Boolean)

    abstract fun refresh()

    /**
     * A store that is not yet initialised, or a null parse result, yields an empty list.
     */
    fun storedMessages(): List<NotificationItem> = Gson().fromJson(
        PreferenceStore.getInstance()?.getString(PreferenceStore.MESSAGES_KEY, ""), NotificationListToken().type) ?: emptyList()

    override fun onResume() {
        super.onResume()
        setActive(true)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("notificationBroadCast"))
        // Refreshing after registering picks up messages stored while the screen was paused.
        refresh()
    }

    override fun onPause() {
        setActive(false)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onPause()
    }
}
