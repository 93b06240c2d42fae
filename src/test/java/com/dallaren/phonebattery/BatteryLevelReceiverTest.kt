/*
 * Sends ACTION_BATTERY_CHANGED broadcasts carrying a status extra to the Robolectric app and
 * checks how the app reacts. A full battery must start NotificationActivity in a new task, while
 * charging only shows a toast. Each case toasts "battery status" followed by the numeric status.
 */
package com.dallaren.phonebattery

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import com.dallaren.phonebattery.notification.NotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BatteryLevelReceiverTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun sendStatus(status: Int) {
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status))
        // Broadcasts are delivered on the main looper, so without idling the receiver would not
        // have run before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun fullBatteryOpensNotificationActivity() {
        sendStatus(BatteryManager.BATTERY_STATUS_FULL)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, started.component?.className)
        // Starting an activity from a non-Activity context such as a receiver's needs NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // 5 is the value of BATTERY_STATUS_FULL.
        assertEquals("battery status 5", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun chargingBatteryOnlyShowsToast() {
        sendStatus(BatteryManager.BATTERY_STATUS_CHARGING)
        assertNull(shadowOf(app).nextStartedActivity)
        // 2 is the value of BATTERY_STATUS_CHARGING.
        assertEquals("battery status 2", ShadowToast.getTextOfLatestToast())
    }
}
