/*
 * Robolectric tests of what MainActivity shows and asks for at launch. Without a purchase, the
 * premium text and button are visible. Exemption from battery optimization is requested only when
 * the app is not already exempt. Ticking the notice's checkbox and pressing OK stores a flag in
 * the activity preferences, so later launches skip the notice. Cancelling without ticking stores
 * nothing, and the notice returns.
 */
package com.dallaren.phonebattery

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dallaren.phonebattery.ui.commons.NoticeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup drives the activity through create, start and resume, so its fragments and launch-time
     * intents already exist.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Null when no fragment carries the notice tag.
     */
    private fun notice(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag(NoticeFragment.getTAG()) as NoticeFragment?

    @Test
    fun launchShowsMainFragmentWithOffer() {
        val activity = launch()
        assertEquals(app.getString(R.string.app_premium), activity.findViewById<TextView>(R.id.tv_premium).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.btn_premium).visibility)
    }

    @Test
    fun asksForBatteryOptimizationExemptionOnlyWhenNotExempt() {
        launch()
        val request = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        // The data is a "package:" URI naming this app's package.
        assertEquals("package:com.dallaren.phonebattery", request.dataString)

        // Marks the app as exempt, so the second launch must ask nothing.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        launch()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun noticeTickedAndOkIsNotShownAgain() {
        val activity = launch()
        val fragment = notice(activity)!!
        // The checkbox is ticked before OK, the case in which the flag is expected to be saved.
        fragment.requireView().findViewById<View>(R.id.noShow).performClick()
        fragment.requireView().findViewById<View>(R.id.ok).performClick()
        // Fragment removal runs on the main looper; idling lets the lookup below see it gone.
        shadowOf(activity.mainLooper).idle()
        assertNull(notice(activity))
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean(app.getString(R.string.no_show_notice_key), false))
        // getPreferences is per activity class, so a fresh MainActivity reads the saved flag and
        // skips the notice.
        assertNull(notice(launch()))
    }

    @Test
    fun noticeCancelledUntickedIsShownAgain() {
        val activity = launch()
        notice(activity)!!.requireView().findViewById<View>(R.id.cancel).performClick()
        shadowOf(activity.mainLooper).idle()
        assertNull(notice(activity))
        // Cancelling writes no key at all, not even false.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).contains(app.getString(R.string.no_show_notice_key)))
        assertNotNull(notice(launch()))
    }
}
