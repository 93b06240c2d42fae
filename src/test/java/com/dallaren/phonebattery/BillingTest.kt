/*
 * Robolectric tests of the billing path. They go from the premium button, through
 * BillingClientLifecycle.onPurchasesUpdated and SubRepository, into Room and back to the UI.
 * SubLocalDataSource is also tested directly. Writes happen on IO threads while the UI reacts on
 * the main looper, so settle alternates idling and sleeping until a condition holds. Name order
 * makes the empty-store buy test run first, the purchase test next, and the test that ends by
 * clearing the table last.
 */
package com.dallaren.phonebattery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.dallaren.phonebattery.billing.SubscriptionStatus
import com.dallaren.phonebattery.billing.disk.SubLocalDataSource
import com.dallaren.phonebattery.billing.disk.db.AppDatabase
import com.dallaren.phonebattery.repository.BillingRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The database and the billing singletons outlive a test here, so the tests run in name order. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class BillingTest {

    private val app = RuntimeEnvironment.getApplication() as SubApp
    /**
     * The same database instance the app writes to, reached through getInstance.
     */
    private val dao = AppDatabase.getInstance(app).subscriptionStatusDao()

    /**
     * Takes the DAO flow's current rows as a snapshot.
     */
    private fun stored() = runBlocking { dao.getAll().first() }

    /**
     * Up to 20 rounds, each an idle followed by a 50 ms sleep. With the default condition, which
     * is never true, it runs all 20.
     */
    private fun settle(done: () -> Boolean = { false }) {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * Only the response code is set; the debug message stays at its builder default.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    @Test
    fun buyWithoutBillingLaunchesNothing() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Launching queues the battery optimization request; reading it here makes the later null
        // check concern only the button.
        shadowOf(activity).nextStartedActivity // the battery optimization request
        activity.findViewById<View>(R.id.btn_premium).performClick()
        settle()
        // With no product details, buyPremiumUser posts nothing, so no activity may start.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(BillingRepository.getInstance(app).isPremium())
        controller.destroy()
    }

    @Test
    fun purchaseMakesPremium() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messages = mutableListOf<String?>()
        // Collects the "message" extra of each "custom-event-name" local broadcast; exactly one
        // "1" is expected after the purchase.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                messages += intent.getStringExtra("message")
            }
        }, IntentFilter("custom-event-name"))
        // purchaseState 1 is PURCHASED in the billing library.
        val purchase = Purchase("""{"productId":"premium_subscription","purchaseToken":"t1","purchaseState":1}""", "sig")

        // USER_CANCELED takes the logging branch, so nothing is emitted and the store stays empty.
        app.billingClientLifecycle.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), mutableListOf(purchase))
        settle()
        assertTrue(stored().isEmpty())
        assertFalse(BillingRepository.getInstance(app).isPremium())

        app.billingClientLifecycle.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase))
        // The row is written on an IO thread; waiting for the broadcast gives the chain time to
        // reach the UI.
        settle { messages.isNotEmpty() }
        // Token "t1" and product "premium_subscription" come straight from the purchase JSON.
        assertEquals(listOf(SubscriptionStatus("t1", "premium_subscription")), stored())
        assertEquals(app.getString(R.string.premiumed), activity.findViewById<TextView>(R.id.tv_premium).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_premium).visibility)
        assertTrue(BillingRepository.getInstance(app).isPremium())
        assertEquals(listOf("1"), messages)
    }

    @Test
    fun subLocalDataSourceReplacesUpdatesAndDeletes() = runBlocking {
        val source = SubLocalDataSource.getInstance(dao)
        val a = SubscriptionStatus("a", "p1")
        source.updateSubscriptions(listOf(a, SubscriptionStatus("b", "p1")))
        // The single-row call changes the existing key "b" to "p2" and keeps "a".
        source.updateSubscriptions(SubscriptionStatus("b", "p2"))
        assertEquals(setOf(a, SubscriptionStatus("b", "p2")), stored().toSet())
        // The list call replaces everything, so "a" and "b" are gone.
        source.updateSubscriptions(listOf(SubscriptionStatus("c", "p1")))
        assertEquals(listOf(SubscriptionStatus("c", "p1")), stored())
        source.deleteLocalUserData()
        assertTrue(stored().isEmpty())
    }
}
