/*
 * Handles each incoming push message in three steps. First, it appends the message's "message"
 * payload to a JSON list kept in PreferenceStore. Second, it sends a local broadcast when
 * HomeActivity or NotificationActivity is active. Third, it posts a high-priority notification
 * that opens HomeActivity. Neither the broadcast nor the notification tap carries the message
 * text, so receivers must re-read the stored list to see it.
 */
package com.sellavex.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.sellavex.R
import com.sellavex.activities.HomeActivity
import com.sellavex.activities.NotificationActivity
import app.core.model.NotificationItem
import app.core.storage.NotificationListToken
import app.core.storage.PreferenceStore
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        var list = ArrayList<NotificationItem>()
        // TextUtils.isEmpty is true for both null and "", so a missing PreferenceStore instance or
        // an unset key starts a new list whose first id is 1.
        val notificationListFromPref=PreferenceStore.getInstance()?.getString(PreferenceStore.MESSAGES_KEY,"")
        if (TextUtils.isEmpty(notificationListFromPref)){
            list.add(NotificationItem(1,remoteMessage.data["message"],System.currentTimeMillis()))
            PreferenceStore.getInstance()?.putString(PreferenceStore.MESSAGES_KEY, Gson().toJson(list))
        }
        else{
            list = Gson().fromJson(PreferenceStore.getInstance()?.getString(PreferenceStore.MESSAGES_KEY, ""), NotificationListToken().type)
            // The new id is the last element's id plus one, so a stored list with ids 1, 2, 3
            // gains id 4. This relies on items only ever being appended, so the last element holds
            // the highest id.
            list.add(NotificationItem(list[list.size-1].id+1,remoteMessage.data["message"],System.currentTimeMillis()))
            PreferenceStore.getInstance()?.putString(PreferenceStore.MESSAGES_KEY, Gson().toJson(list))
        }
        // The same plain intent goes out whichever screen is active. If neither is active, no
        // broadcast is sent.
        if (HomeActivity.isActive){
            val intent = Intent("notificationBroadCast")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        else if (NotificationActivity.isActive){
            val intent = Intent("notificationBroadCast")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        val resultIntent = Intent(this, HomeActivity::class.java)
        resultIntent.putExtra("isFromNotification", true)
        resultIntent.putExtra("notificationType", 1)
        val channelId = resources.getString(R.string.app_name)
        val channelName = resources.getString(R.string.app_name)

        // Request code taken from the current day and time
        val now = Date()
        // The pattern "ddHHmmss" turns the 25th at 14:03:09 into "25140309", which becomes
        // 25140309. The largest possible value, 31235959, fits in an Int. Two messages within the
        // same second get the same request code.
        val requestCodeText = SimpleDateFormat(
                "ddHHmmss", Locale.US).format(now)

        val id = requestCodeText.toInt()

        // This content intent is overwritten at 103 by the task-stack intent, which uses the same
        // request code.
        val pendingIntent = PendingIntent.getActivity(this, id, resultIntent, PendingIntent.FLAG_ONE_SHOT)
        var largeBitmap: Bitmap? = null
        val isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        val notBuilder = NotificationCompat.Builder(this, channelId)
        notBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
        notBuilder.color = ContextCompat.getColor(this, R.color.colorPrimary)
        var sound: Uri? = null
        if (isLollipopOrLater) {
            sound = Settings.System.DEFAULT_NOTIFICATION_URI
            notBuilder.setSmallIcon(R.drawable.ic_splash)
            largeBitmap = BitmapFactory.decodeResource(this.applicationContext.resources, R.mipmap.ic_launcher)
        } else {
            sound = Settings.System.DEFAULT_NOTIFICATION_URI
            notBuilder.setSmallIcon(R.mipmap.ic_launcher)
            largeBitmap = BitmapFactory.decodeResource(this.applicationContext.resources, R.mipmap.ic_launcher)
        }
        notBuilder.setLargeIcon(largeBitmap)
        notBuilder.setContentTitle(resources.getString(R.string.app_name))
        notBuilder.setContentText(remoteMessage.data["message"])
        notBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.data["message"]))
        notBuilder.setSound(sound)
        notBuilder.setAutoCancel(true)
        notBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        notBuilder.setWhen(System.currentTimeMillis())
        notBuilder.priority = NotificationCompat.PRIORITY_HIGH
        notBuilder.setContentIntent(pendingIntent)

        // On Android O and later the notification is tied to the channel with the app-name id, so
        // the channel is created before notify. Earlier versions use the builder's priority
        // instead.
        val myNotificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            myNotificationManager.createNotificationChannel(notificationChannel)
        }

        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntent(resultIntent)
        notBuilder.setContentIntent(stackBuilder.getPendingIntent(
                id,
                PendingIntent.FLAG_ONE_SHOT
        ))
        // The fixed id 111 means each new notification replaces the previous one on screen, while
        // the stored list keeps every message.
        myNotificationManager.notify(111, notBuilder.build())
    }

    /**
     * New registration tokens are ignored: nothing is stored or sent.
     */
    override fun onNewToken(token: String) {
    }

}
