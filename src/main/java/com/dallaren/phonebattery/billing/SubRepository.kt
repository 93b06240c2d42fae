/*
 * Mirrors billing purchases into local storage. At construction the init block starts collecting
 * BillingClientLifecycle.purchases on the IO dispatcher. Each list is mapped to SubscriptionStatus
 * rows and handed to SubLocalDataSource, and readers see the result through subscriptions.
 * getInstance keeps a single instance.
 */
package com.dallaren.phonebattery.billing

import com.android.billingclient.api.Purchase
import com.dallaren.phonebattery.billing.disk.SubLocalDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class SubRepository private constructor(
    private val subLocalDataSource: SubLocalDataSource,
    billingClientLifecycle: BillingClientLifecycle
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope. Nothing in this class
     * cancels it.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val subscriptions: Flow<List<SubscriptionStatus>>
        get() = subLocalDataSource.subscriptions

    init {
        // Every purchases list that billing reports replaces what is stored.
        repositoryScope.launch {
            // Because that flow replays, a repository created after an emission still stores the
            // latest list.
            billingClientLifecycle.purchases.collect { updateSubscriptions(it) }
        }
    }

    suspend fun updateSubscriptions(purchases: List<Purchase>) {
        // Keys each row by purchase token and keeps only the first product id. For example, token
        // "t1" with product "premium_subscription" becomes SubscriptionStatus("t1",
        // "premium_subscription"). A purchase with no products throws NoSuchElementException.
        subLocalDataSource.updateSubscriptions(purchases.map {
            SubscriptionStatus(it.purchaseToken, it.products.first())
        })
    }

    companion object {
        @Volatile
        private var INSTANCE: SubRepository? = null

        fun getInstance(
            subLocalDataSource: SubLocalDataSource,
            billingClientLifecycle: BillingClientLifecycle
        ): SubRepository {
            // Double-checked locking; calls after the first return the existing instance and
            // ignore their arguments.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SubRepository(subLocalDataSource, billingClientLifecycle).also { INSTANCE = it }
            }
        }
    }
}
