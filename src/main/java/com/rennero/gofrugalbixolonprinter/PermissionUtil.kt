/*
 * Checks and requests the WRITE_EXTERNAL_STORAGE runtime permission that the print service needs
 * before it reads the image. isStoragePermissionEnabled is a plain check called by the service.
 * askStoragePermission starts a request from MainActivity, and the result arrives later through
 * the activity's permission callback under request code 123.
 */
package com.rennero.gofrugalbixolonprinter

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog

class PermissionUtil {

    fun isStoragePermissionEnabled(context: Context): Boolean {
        // Below API 23 (M), permissions are granted at install time, so the check passes without
        // asking.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    }

    fun askStoragePermission(activity: MainActivity): Boolean {
        // If the user denied before, an explanatory dialog comes first and the request starts only
        // when they press yes; cancelling the dialog leaves the permission unrequested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val alertBuilder = AlertDialog.Builder(activity)
            alertBuilder.setCancelable(true)
            alertBuilder.setTitle("Permission necessary")
            alertBuilder.setMessage("External storage permission is need for storing/reading print image")
            alertBuilder.setPositiveButton(android.R.string.yes) { _, _ -> ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) }
            val alert = alertBuilder.create()
            alert.show()

        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
        }

        // Always false because the grant is asynchronous; callers learn the outcome only from the
        // permission result callback.
        return false
    }

    companion object {

        const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123
    }
}
