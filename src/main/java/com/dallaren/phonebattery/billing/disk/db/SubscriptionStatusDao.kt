/*
 * Room DAO over the subscription_status table, offering a Flow of all rows, bulk or single
 * inserts, and a full wipe.
 */
package com.dallaren.phonebattery.billing.disk.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dallaren.phonebattery.billing.SubscriptionStatus
import kotlinx.coroutines.flow.Flow

@Dao
interface SubscriptionStatusDao {
    @Query("Select * from subscription_status")
    fun getAll(): Flow<List<SubscriptionStatus>>

    /**
     * REPLACE overwrites a row with a matching primary key, so re-inserting a status updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(subscriptions: List<SubscriptionStatus>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(subscription: SubscriptionStatus)

    @Query("DELETE FROM subscription_status")
    suspend fun deleteAll()

}
