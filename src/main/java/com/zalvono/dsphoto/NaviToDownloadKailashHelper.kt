/*
 * Shows one dialog offering to open a store listing for another package. postShowDialogEvent posts
 * true to a shared LiveData. Each activity passed to observeShowDialogEvent gets its own prebuilt
 * dialog, which it shows when true arrives. A flag shared by all observers blocks a second dialog
 * while one is open, and dismissal clears both the flag and the LiveData.
 */
package com.zalvono.dsphoto

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * util for leading user to download Photos
 */
object NaviToDownloadKailashHelper {
    private val maybeDsm7HttpResponseCodes = arrayOf(404, 405, 500)

    private val naviToDownloadKailashLiveData = MutableLiveData<Boolean>()
    private val isDialogShowing = AtomicBoolean(false)

    @JvmStatic
    fun checkMaybeDsm7ByHttpStatusCode(httpStatusCode: Int) = maybeDsm7HttpResponseCodes.contains(httpStatusCode)

    /**
     * postValue works off the main thread, and several posts made before delivery reach observers
     * as one.
     */
    @JvmStatic
    fun postShowDialogEvent() = naviToDownloadKailashLiveData.postValue(true)

    @JvmStatic
    fun observeShowDialogEvent(activity: AppCompatActivity) {
        val dialog = createNavigateDialog(activity)

        naviToDownloadKailashLiveData.observe(activity, Observer { needToShow ->
            if (needToShow == true && !isDialogShowing.getAndSet(needToShow)) {
                dialog.show()
            }
        })
    }

    @JvmStatic
    fun createNavigateDialog(activity: AppCompatActivity): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle(R.string.str_check_migrated_to_photos_title)
            .setMessage(R.string.str_check_migrated_to_photos_desc)
            .setPositiveButton(R.string.str_go_to_store) { _: DialogInterface, _: Int ->
                navigateToDownloadKailash(activity)
            }
            .setNegativeButton(R.string.str_got_it) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .setOnDismissListener {
                // Runs for either button or a back press; resetting the value to false keeps an
                // observer added later from replaying a stale true.
                naviToDownloadKailashLiveData.value = false
                isDialogShowing.set(false)
            }
            .create()
    }

    @JvmStatic
    fun navigateToDownloadKailash(context: Context) {
        // Every "dsphoto" is replaced; for example, com.zalvono.dsphoto becomes
        // com.zalvono.projectkailash.
        val packageName = context.packageName.replace("dsphoto", "projectkailash")

        try {
            // If no app handles the market URI, the exception is swallowed and nothing opens.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${packageName}")))
        } catch (ex: ActivityNotFoundException) { /* do nothing */ }
    }

}
