/*
 * Exposes the billing client and subscription repository to the rest of the app, and registers a
 * battery receiver at startup. Each getter calls getInstance again rather than caching. The
 * repository is built from a local data source, which wraps the database's DAO, and from the
 * billing client.
 */
package com.dallaren.phonebattery

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import com.dallaren.phonebattery.billing.BillingClientLifecycle
import com.dallaren.phonebattery.billing.SubRepository
import com.dallaren.phonebattery.billing.disk.SubLocalDataSource
import com.dallaren.phonebattery.billing.disk.db.AppDatabase
import com.dallaren.phonebattery.receiver.BatteryLevelReceiver

class SubApp : Application() {

    private val database: AppDatabase
        get() = AppDatabase.getInstance(this)

    private val subLocalDataSource: SubLocalDataSource
        get() = SubLocalDataSource.getInstance(database.subscriptionStatusDao())

    val billingClientLifecycle: BillingClientLifecycle
        get() = BillingClientLifecycle.getInstance(this)

    val repository: SubRepository
        get() = SubRepository.getInstance(subLocalDataSource, billingClientLifecycle)

    override fun onCreate() {
        super.onCreate()
        // ACTION_BATTERY_CHANGED is a sticky broadcast that can only be received by a receiver
        // registered in code.
        registerReceiver(BatteryLevelReceiver(), IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }
}
