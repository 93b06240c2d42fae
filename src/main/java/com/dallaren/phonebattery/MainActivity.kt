/*
 * Hosts the main fragment, ties the shared billing client to this activity's lifecycle, and shows
 * a notice unless a stored flag turns it off. Purchase requests from the view model are passed to
 * the billing client to launch its flow. Whenever the collected purchase list is non-empty, the
 * fragment and repository are marked premium and a local broadcast is sent. onCreate must call
 * initFragment before observe, because updatePremium uses the lateinit mainFragment.
 */
package com.dallaren.phonebattery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dallaren.phonebattery.billing.BillingClientLifecycle
import com.dallaren.phonebattery.billing.BillingViewModel
import com.dallaren.phonebattery.repository.BillingRepository
import com.dallaren.phonebattery.ui.commons.NoticeFragment
import com.dallaren.phonebattery.ui.main.MainFragment
import com.dallaren.phonebattery.utils.AlertUtils
import kotlinx.coroutines.flow.collect

class MainActivity : AppCompatActivity() {

    private lateinit var mainFragment: MainFragment
    private lateinit var billingClientLifecycle: BillingClientLifecycle

    private val TAG = "MainActivity"
    private val billingViewModel: BillingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initFragment()
        observe()
        // Reads this activity's own private preferences. A missing key defaults to false, so the
        // notice keeps showing until the flag is stored as true.
        if (!getPreferences(Context.MODE_PRIVATE).getBoolean(getString(R.string.no_show_notice_key), false)) {
            NoticeFragment.show(supportFragmentManager)
        }
    }

    private fun initFragment(){
        mainFragment = MainFragment()
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_main, mainFragment).commit()
    }

    private fun observe(){

        billingClientLifecycle = (application as SubApp).billingClientLifecycle
        // Registering the client as an observer lets it react to this activity's lifecycle events.
        lifecycle.addObserver(billingClientLifecycle)

        billingViewModel.buyEvent.observe(this) { params ->
            if (params != null) {
                billingClientLifecycle.launchBillingFlow(this, params)
            }
        }


        // launchWhenStarted suspends the collection while the activity is below STARTED, so
        // updatePremium runs only in that state.
        lifecycleScope.launchWhenStarted {
            billingViewModel.purchases.collect{
                Log.d(TAG, "${it.size}")
                if(it.isNotEmpty()){
                    updatePremium()
                }
            }
        }
    }

    fun makePurchasePremium(){
        billingViewModel.buyPremiumUser()
    }

    fun updatePremium() {

        mainFragment.setPremium(true)

        val repo = BillingRepository.getInstance(applicationContext)
        repo.setKeyPremium(true)

        sendPaymentAction()
    }

    /**
     * Reads the current purchases value directly, so the result reflects only what the view model
     * holds at call time.
     */
    fun isPremium(): Boolean = billingViewModel.purchases.value.isNotEmpty()


    private fun showOffline(){
        AlertUtils.showOffline(this)
    }

    private fun sendPaymentAction(){
        val intent = Intent("custom-event-name")
        intent.putExtra("message", "1")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }


}
