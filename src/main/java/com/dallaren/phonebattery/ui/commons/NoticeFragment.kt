/*
 * Shows a notice dialog that can't be cancelled by back press or outside tap, whose OK and Cancel
 * buttons both dismiss it. If the checkbox is ticked, either button first stores true in the host
 * activity's private preferences under the no-show key. The static show method builds the
 * instance, makes it non-cancelable and attaches it under a fixed tag.
 */
package com.dallaren.phonebattery.ui.commons

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dallaren.phonebattery.R

class NoticeFragment : DialogFragment() {

    /**
     * Mirrors the checkbox and starts false, so nothing is written unless the user ticks it.
     */
    private var isNoShowAgain = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners need the inflated view, so they are wired here rather than in
        // onCreateView.
        initAction()
    }


   fun initAction(){
       requireView().findViewById<CheckBox>(R.id.noShow)
           .setOnCheckedChangeListener { _, isChecked ->
               isNoShowAgain = isChecked
           }

       requireView().findViewById<Button>(R.id.ok)
           .setOnClickListener {
               onOk()
           }

       requireView().findViewById<Button>(R.id.cancel)
           .setOnClickListener {
               handleNoShow()
               dismiss()

           }
    }

    fun onOk(){
        handleNoShow()
        dismiss()
    }

    fun handleNoShow(){
        // Only a true value is ever written; unticking never clears an earlier stored true.
        if (isNoShowAgain){
            // If the fragment is detached, activity is null and the write is skipped.
            activity?.getPreferences(Context.MODE_PRIVATE)?.run {
                val editor = edit()
                editor.putBoolean(getString(R.string.no_show_notice_key), isNoShowAgain)
                editor.commit()
            }
        }
    }

    companion object {
        private val TAG = "LoadingFragment"

        fun getTAG(): String {
            return TAG
        }

        private fun newInstance(): NoticeFragment {
            return NoticeFragment()
        }

        @JvmStatic
        fun show(fragmentManager: FragmentManager): NoticeFragment {
            return newInstance().apply {
                this.isCancelable = false
                this.show(fragmentManager, NoticeFragment.getTAG())
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }
}
