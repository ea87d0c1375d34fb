/*
 * Robolectric tests that drive the app through its real components. push feeds a data message
 * straight into MessagingService and then drains the main looper. stored reads back the same JSON
 * list the activities use. The first test checks manifest routing, id numbering and the single
 * posted notification. The second checks launcher and notification-tap navigation, and checks that
 * one push refreshes both resumed screens.
 */
package com.sellavex

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper.getMainLooper
import app.core.model.NotificationItem
import app.core.storage.*
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.sellavex.activities.*
import com.sellavex.utils.MessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Robolectric.buildService
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = getApplication()
    /**
     * This is non-null because App.onCreate runs init when Robolectric creates the application.
     */
    private val store = PreferenceStore.getInstance()!!

    private fun push(text: String) {
        buildService(MessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("app").addData("message", text).build())
        // Without idling, queued main-thread work such as local broadcast delivery would not have
        // run before the assertions.
        shadowOf(getMainLooper()).idle()
    }

    private fun stored(): List<NotificationItem> =
        Gson().fromJson(store.getString(PreferenceStore.MESSAGES_KEY, ""), NotificationListToken().type)

    @Test
    fun pushesAreStoredAndPostedAsOneNotification() {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        assertEquals(MessagingService::class.java.name, app.packageManager.resolveService(event, 0)!!.serviceInfo.name)
        push("a")
        push("b")
        // Ids are expected to count up from 1 in arrival order, with both texts kept in the stored
        // list.
        assertEquals(listOf(1 to "a", 2 to "b"), stored().map { it.id to it.message })
        // single fails if each push posted its own notification, and the one remaining must show
        // the latest text, "b".
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(app.getString(R.string.app_name), "${shadowOf(posted).contentTitle}")
        assertEquals("b", "${shadowOf(posted).contentText}")
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, tap.component!!.className)
        assertEquals(true, tap.getBooleanExtra("isFromNotification", false))
    }

    @Test
    fun launcherOpensHomeWhoseTapOpensTheListAndAPushRefreshesBoth() {
        assertEquals(HomeActivity::class.java.name, app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
        // notificationType 1 makes HomeActivity click its button during onCreate, so a started
        // activity is expected.
        val tap = Intent(app, HomeActivity::class.java).putExtra("isFromNotification", true).putExtra("notificationType", 1)
        val home = buildActivity(HomeActivity::class.java, tap).setup().get()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, opened.component!!.className)
        val list = buildActivity(NotificationActivity::class.java, opened).setup().get()
        assertEquals(0, list.adapter.count)
        // Seeds one item with id 5, so the next push is expected to get id 6 and raise the count
        // to 2.
        store.putString(PreferenceStore.MESSAGES_KEY, Gson().toJson(listOf(NotificationItem(5, "x", 0))))
        push("hi")
        assertEquals(6, stored().last().id)
        // Both activities are still resumed, so the single push broadcast refreshed each of them.
        assertEquals(app.getString(R.string.messages, 2), "${home.button.text}")
        assertEquals("hi", list.adapter.getItem(1))
    }
}
