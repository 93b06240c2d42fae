/*
 * Stores a single premium flag in shared preferences through SharedPreferenceHelper, reading it
 * with a false default. The companion object supplies the only instance, so the first Context
 * passed to getInstance is the one kept for every later read and write.
 */
package com.dallaren.phonebattery.repository

import android.content.Context
import com.dallaren.fruity.repository.SharedPreferenceHelper
import com.dallaren.phonebattery.di.SingletonHolder

class BillingRepository private constructor(context: Context) {
    private var mContext: Context
    private val KEY_PREMIUM:String = "preminum"
    private var preferenceHelper: SharedPreferenceHelper


    init {
        this.mContext = context
        preferenceHelper = SharedPreferenceHelper()
    }


    fun isPremium(): Boolean {
        return preferenceHelper.getSharedPreferenceBoolean(
            context = mContext,
            key = KEY_PREMIUM,
            defValue = false
        )
    }

    fun setKeyPremium(isPremium: Boolean) {
        preferenceHelper.setSharedPreferenceBoolean(context = mContext,key = KEY_PREMIUM,value = isPremium)
    }

    /**
     * The private constructor is reached only through this holder's getInstance.
     */
    companion object : SingletonHolder<BillingRepository, Context>(::BillingRepository)
}
