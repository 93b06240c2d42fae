package com.dallaren.phonebattery.billing

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per purchase, keyed by its purchase token.
 */
@Entity(tableName = "subscription_status")
data class SubscriptionStatus(
    @PrimaryKey val purchaseToken: String,
    val productId: String
)
