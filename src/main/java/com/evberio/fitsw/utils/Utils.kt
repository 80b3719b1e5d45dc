/*
 * Shows a message for a long time as a Toast; a null context shows nothing.
 */
package com.evberio.fitsw.utils

import android.content.Context
import android.widget.Toast

object Utils {
    // The Material library is not served for this build, so the message shows as a Toast.
    fun showSnackbar(context: Context?, message: String) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
    }
}
