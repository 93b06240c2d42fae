/*
 * Activity that the battery receiver starts when the battery reports full; its persistable-state
 * onCreate just defers to the superclass.
 */
package com.dallaren.phonebattery.notification

import android.os.Bundle
import android.os.PersistableBundle
import androidx.appcompat.app.AppCompatActivity

class NotificationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }
}
