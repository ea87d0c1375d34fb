/*
 * Creates the shared PreferenceStore at process start, before any activity reads it.
 */
package com.sellavex

import android.app.Application
import app.core.storage.PreferenceStore

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        PreferenceStore.init(this)
    }
}
