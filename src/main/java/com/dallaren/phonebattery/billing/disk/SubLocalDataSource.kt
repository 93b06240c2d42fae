/*
 * Keeps locally stored subscription statuses in step through a Room DAO, exposing them as a Flow
 * that re-emits on table changes. One process-wide instance is built lazily with double-checked
 * locking, and later getInstance calls ignore their DAO argument.
 */
package com.dallaren.phonebattery.billing.disk

import com.dallaren.phonebattery.billing.SubscriptionStatus
import com.dallaren.phonebattery.billing.disk.db.SubscriptionStatusDao
import kotlinx.coroutines.flow.Flow

class SubLocalDataSource private constructor(private val subscriptionStatusDao: SubscriptionStatusDao) {

    val subscriptions: Flow<List<SubscriptionStatus>>
        get() = subscriptionStatusDao.getAll()

    suspend fun updateSubscriptions(subscriptions: List<SubscriptionStatus>) {
        // Deleting first means rows missing from the new list are dropped, and an empty list
        // leaves the table empty.
        subscriptionStatusDao.deleteAll()
        subscriptionStatusDao.insertAll(subscriptions)
    }

    suspend fun updateSubscriptions(subscription: SubscriptionStatus) {
        subscriptionStatusDao.insert(subscription)
    }

    suspend fun deleteLocalUserData() {
        updateSubscriptions(emptyList())
    }

    companion object {
        @Volatile
        private var INSTANCE: SubLocalDataSource? = null

        fun getInstance(subscriptionStatusDao: SubscriptionStatusDao): SubLocalDataSource {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SubLocalDataSource(subscriptionStatusDao).also { INSTANCE = it }
            }
        }
    }
}
