/*
 * Entry screen: a single button that shows the stored message count and opens the message list.
 */
package com.sellavex.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.sellavex.R

class HomeActivity : ActiveScreen() {
    lateinit var button: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        button = Button(this)
        button.setOnClickListener { startActivity(Intent(this, NotificationActivity::class.java)) }
        setContentView(button)
        // When it is opened from a notification whose type is 1 (the default is 0), it goes
        // straight on to the list by clicking its own button.
        if (intent.getBooleanExtra("isFromNotification", false) && intent.getIntExtra("notificationType", 0) == 1) button.performClick()
    }

    override fun setActive(active: Boolean) = run { isActive = active }

    override fun refresh() {
        button.text = getString(R.string.messages, storedMessages().size)
    }

    companion object {
        /**
         * True only between onResume and onPause, and shared by all instances.
         */
        var isActive = false
    }
}
