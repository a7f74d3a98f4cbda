/*
 * Builds a progress dialog with a spinner and a wait message, configured but not yet shown.
 */
@file:JvmName("ProgressDialogUtils")

package ru.dorrovel.gasser.utils

import android.app.ProgressDialog
import android.content.Context
import ru.dorrovel.gasser.R

fun getProgressDialog(context: Context) : ProgressDialog {
    val progressDialog = ProgressDialog(context)
    progressDialog.setMessage(context.getString(R.string.please_wait))
    progressDialog.isIndeterminate = true
    // The user cannot dismiss it, so the caller has to.
    progressDialog.setCancelable(false)
    return progressDialog
}
