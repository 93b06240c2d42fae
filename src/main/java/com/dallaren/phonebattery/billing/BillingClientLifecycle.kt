/*
 * Connects to Google Play Billing while a lifecycle owner is alive and republishes what billing
 * reports. onCreate builds the client, with this object as the purchases listener, and starts the
 * connection. Once setup reports OK, it asks for the premium subscription's product details and
 * the current subscription purchases. Product details land in a volatile field that other threads
 * read. Purchase lists, from that query and from later purchase updates, go into a replaying
 * shared flow. onCreate must run before any other method that touches billingClient, and because
 * the constructor is private, instances come through the companion.
 */
package com.dallaren.phonebattery.billing

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.dallaren.phonebattery.di.SingletonHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class BillingClientLifecycle private constructor(private val app: Application) :
    DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Each purchases list that billing reports; nothing is emitted before billing answers, so a
     * start without billing leaves the stored purchases alone.
     */
    private val _purchases = MutableSharedFlow<List<Purchase>>(replay = 1)
    /**
     * A collector that starts after an emission still receives the latest list first, because the
     * flow replays one value.
     */
    val purchases: Flow<List<Purchase>> = _purchases

    /** Null until billing has answered the query for the premium subscription. */
    @Volatile
    var premiumProductDetails: ProductDetails? = null
        private set

    /**
     * Set only in onCreate, so onDestroy, launchBillingFlow or a query callback path reached
     * before it throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    override fun onCreate(owner: LifecycleOwner) {
        billingClient = BillingClient.newBuilder(app)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // The outcome arrives later through onBillingSetupFinished or onBillingServiceDisconnected
        // on this same object.
        billingClient.startConnection(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        billingClient.endConnection()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // On any non-OK setup nothing is queried, so premiumProductDetails stays null and
        // purchases emits nothing.
        if (billingResult.responseCode != BillingResponseCode.OK) {
            Log.w(TAG, "onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}")
            return
        }
        queryProductDetails()
        queryPurchases()
    }

    /**
     * Only logs; this method does not call startConnection again.
     */
    override fun onBillingServiceDisconnected() {
        Log.w(TAG, "onBillingServiceDisconnected")
    }

    private fun queryProductDetails() {
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PREMIUM_SUB)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        // On OK the first entry is taken, so an empty answer sets the field back to null; on
        // failure the earlier value is kept.
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                premiumProductDetails = productDetailsList.firstOrNull()
            } else {
                Log.w(TAG, "queryProductDetails: ${billingResult.responseCode} ${billingResult.debugMessage}")
            }
        }
    }

    private fun queryPurchases() {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        billingClient.queryPurchasesAsync(params) { billingResult, purchasesList ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // An empty list is emitted too, and SubRepository then replaces the stored rows
                // with nothing.
                _purchases.tryEmit(purchasesList)
            } else {
                Log.w(TAG, "queryPurchases: ${billingResult.responseCode} ${billingResult.debugMessage}")
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancellations, errors and a null list emit nothing, so stored subscriptions are left as
        // they were.
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            _purchases.tryEmit(purchases)
        } else {
            Log.d(TAG, "onPurchasesUpdated: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) {
        // Only the launch result is logged; the purchase itself comes back through
        // onPurchasesUpdated.
        val responseCode = billingClient.launchBillingFlow(activity, params).responseCode
        Log.d(TAG, "launchBillingFlow: $responseCode")
    }

    /**
     * PREMIUM_SUB is the single product id that queryProductDetails asks for.
     */
    companion object : SingletonHolder<BillingClientLifecycle, Application>(::BillingClientLifecycle) {
        private const val TAG = "BillingClientLifecycle"
        const val PREMIUM_SUB = "premium_subscription"
    }
}
