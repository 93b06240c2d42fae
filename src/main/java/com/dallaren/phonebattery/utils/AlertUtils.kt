/*
 * Shows a dialog with the offline message and an OK button that only dismisses it.
 */
package com.dallaren.phonebattery.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dallaren.phonebattery.R

class AlertUtils {

    companion object {

        fun showOffline(activity: Activity) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.offline)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }
}
