/*
 * Room database with the subscription_status table as its only table, at schema version 1, with no
 * exported schema. The companion builds it from the application context, so a passed-in Activity
 * is not held.
 */
package com.dallaren.phonebattery.billing.disk.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dallaren.phonebattery.billing.SubscriptionStatus
import com.dallaren.phonebattery.di.SingletonHolder

@Database(entities = [SubscriptionStatus::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun subscriptionStatusDao(): SubscriptionStatusDao

    companion object : SingletonHolder<AppDatabase, Context>({
        /**
         * Stored in the file "subscriptions.db".
         */
        Room.databaseBuilder(it.applicationContext, AppDatabase::class.java, "subscriptions.db").build()
    })
}
