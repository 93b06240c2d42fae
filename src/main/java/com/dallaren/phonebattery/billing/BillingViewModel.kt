/*
 * Exposes the stored subscriptions to the UI as a StateFlow and turns a premium purchase request
 * into BillingFlowParams. It has no Activity, so it posts the params to buyEvent instead of
 * launching billing itself. An observer then passes them to launchBillingFlow with its own
 * Activity. The Application must be a SubApp, or construction fails.
 */
package com.dallaren.phonebattery.billing

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingFlowParams
import com.dallaren.phonebattery.SubApp
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class BillingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast throws ClassCastException if the application is not a SubApp.
     */
    private val billingClientLifecycle = (application as SubApp).billingClientLifecycle

    /** The stored subscriptions, empty until the database has answered. */
    val purchases: StateFlow<List<SubscriptionStatus>> = (application as SubApp).repository
        .subscriptions.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Null until the first buy request, and postValue allows posting from any thread.
     */
    val buyEvent = MutableLiveData<BillingFlowParams?>()

    fun buyPremiumUser() {
        val productDetails = billingClientLifecycle.premiumProductDetails
        // Uses the first offer of the subscription; null if billing never answered or lists no
        // offers.
        val offerToken = productDetails?.subscriptionOfferDetails?.firstOrNull()?.offerToken
        if (productDetails == null || offerToken == null) {
            // Nothing is posted here, so no billing screen opens; buyWithoutBillingLaunchesNothing
            // relies on this.
            Log.e(TAG, "buyPremiumUser: no offer for the premium subscription, billing unavailable")
            return
        }
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerToken)
            .build()
        // Delivered on the main thread, and if two posts arrive before delivery, observers see
        // only the last.
        buyEvent.postValue(
            BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productDetailsParams)).build()
        )
    }

    companion object {
        private const val TAG = "BillingViewModel"
    }
}
