/*
 * Lists the text of every stored message in a plain ListView, rebuilding the adapter contents from
 * storage on each refresh.
 */
package com.sellavex.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

class NotificationActivity : ActiveScreen() {
    lateinit var adapter: ArrayAdapter<String?>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        setContentView(ListView(this).also { it.adapter = adapter })
    }

    override fun setActive(active: Boolean) = run { isActive = active }

    override fun refresh() {
        adapter.clear()
        // Clearing first stops entries from doubling, because each refresh re-adds the whole
        // stored list.
        adapter.addAll(storedMessages().map { it.message })
    }

    companion object {
        var isActive = false
    }
}
