/*
 * Holds the premium flag as LiveData that starts false, so observers show the purchase offer until
 * setPremium sets it true from the main thread.
 */
package com.dallaren.phonebattery.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    private val _isPremium: MutableLiveData<Boolean>
    var isPremium: MutableLiveData<Boolean>

    init {
        _isPremium = MutableLiveData()
        _isPremium.value = false
        isPremium = _isPremium
    }

    fun setPremium(premium: Boolean) {
        isPremium.value = premium
    }

    fun getPremium() {

    }
}
