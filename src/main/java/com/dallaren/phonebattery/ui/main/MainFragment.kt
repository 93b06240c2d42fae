/*
 * Shows whether premium is active and offers a purchase button, driven by a view model's LiveData
 * that is refreshed from the host activity on every resume. Each time the view is created it also
 * checks whether the app is exempt from battery optimizations and, if not, opens the system
 * request screen.
 */
package com.dallaren.phonebattery.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.dallaren.phonebattery.MainActivity
import com.dallaren.phonebattery.R

class MainFragment : Fragment() {


    private val mainViewModel: MainViewModel by viewModels()

    private lateinit var tvPremium: TextView
    private lateinit var btnPurchase: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_main, container, false)

        tvPremium = view.findViewById(R.id.tv_premium)
        btnPurchase = view.findViewById(R.id.btn_premium)
        // Assumes the host is MainActivity; any other host throws ClassCastException on click.
        btnPurchase.setOnClickListener {
            (activity as MainActivity).makePurchasePremium()
        }


        // The observer is bound to the view lifecycle, so it is dropped when the view is destroyed
        // and added again with each new view.
        observableViewModel()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!checkBatteryIgnore()) {
            requestPermission()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a premium state that changed while the fragment was paused is
        // picked up here.
        setPremium((activity as MainActivity).isPremium())
    }


    private fun observableViewModel() {
        mainViewModel.isPremium.observe(viewLifecycleOwner, Observer {
            // False shows the premium offer and the button; true shows the purchased text and
            // removes the button from layout.
            if (!it) {
                tvPremium.setText(context?.getText(R.string.app_premium))
                btnPurchase.visibility = View.VISIBLE
            } else {
                tvPremium.setText(context?.getText(R.string.premiumed))
                btnPurchase.visibility = View.GONE
            }
        })

    }

    fun setPremium(isPremium: Boolean) {
        mainViewModel.setPremium(isPremium)
    }


    fun checkBatteryIgnore(): Boolean {
        val powerManager =
            requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(requireContext().packageName)
    }

    private fun requestPermission() {

        startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
            data = Uri.parse("package:" + requireContext().packageName)
        })
    }

}
