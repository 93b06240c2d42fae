/*
 * Reacts to battery broadcasts by reading the charging status extra and opening
 * NotificationActivity when the status is full, then logging and toasting the status every time.
 */
package com.dallaren.phonebattery.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.util.Log
import android.widget.Toast
import com.dallaren.phonebattery.notification.NotificationActivity

class BatteryLevelReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing extra yields -1 and a null intent yields null, and neither matches the when.
        val status: Int? = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        when (status) {
            BatteryManager.BATTERY_STATUS_FULL -> {
                val activeIntent = Intent(context, NotificationActivity::class.java)
                // A receiver's context is not an activity, so starting one needs a new task.
                activeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(activeIntent)
            }
        }

        Log.d("BatteryLevelReceiver", "battery status $status")
        Toast.makeText(context, "battery status $status", Toast.LENGTH_LONG).show()
    }

}
