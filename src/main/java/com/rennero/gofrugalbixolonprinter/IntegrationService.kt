/*
 * Runs as a bound service that takes print requests from other processes over a Messenger and
 * answers on each caller's replyTo Messenger. For request code 101, invokePrint reads the image
 * path and cash-drawer flag, checks storage permission, and hands the job to PrintHelper.
 * PrintHelper's completion callbacks then call printResponse. The reply target and request code
 * live in shared fields that every new request overwrites, so a reply goes to whichever client
 * sent the latest request.
 */
package com.rennero.gofrugalbixolonprinter

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

class IntegrationService : Service() {

    private val messenger = Messenger(BoundServiceHandler())
    private var activityMessenger: Messenger? = null

    override fun onBind(intent: Intent?): IBinder {
        return messenger.binder
    }

    inner class BoundServiceHandler : Handler() {

        private val completionHandler = object : CompletionHandler<String>() {
            override fun onSuccess(response: String) {
                printResponse(true, "Print Success")
            }

            override fun onFailure(response: Throwable) {
                printResponse(false, response.message)
            }

        }

        override fun handleMessage(requestMessage: Message) {
            // Stored before the code check so that printResponse puts the same what value on its
            // reply, letting the client match the answer to its request.
            requestType = requestMessage.what
            if (requestMessage.what == PRINTER_TRIGGER_CODE) {
                invokePrint(requestMessage)
            } else {
                super.handleMessage(requestMessage)
            }
        }

        private fun invokePrint(requestMessage: Message) {
            // Kept for the later asynchronous reply; if the client set no replyTo, this is null
            // and no response is sent.
            activityMessenger = requestMessage.replyTo
            val requestData = requestMessage.data
            val imagePath = requestData.getString(IMAGE_LOCATION)
            val openCashDrawer = requestData.getBoolean(OPEN_CASH_DRAWER)
            val permissionUtil = PermissionUtil()
            if (permissionUtil.isStoragePermissionEnabled(applicationContext)) {
                PrintHelper(applicationContext).print(imagePath, openCashDrawer, completionHandler)
            } else {
                // Goes through the same callback path as a print failure, so the client gets
                // STATUS false with this text as RESPONSE.
                completionHandler.onFailure(Throwable("Storage permission not enabled in printer application"))
            }
        }

        // Sends the print result back to the client that issued the request
        fun printResponse(isPrintSuccessful: Boolean, status: String?) {
            val message = Message.obtain(null, requestType)
            val data = Bundle()
            data.putString(RESPONSE, status)
            data.putBoolean(STATUS, isPrintSuccessful)
            message.data = data
            try {
                // With no stored messenger the send is skipped; a RemoteException, raised when the
                // client process has gone, is printed and otherwise ignored.
                activityMessenger?.send(message)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    companion object {

        private const val PRINTER_TRIGGER_CODE = 101

        private var requestType: Int = 0

        private const val IMAGE_LOCATION = "IMAGE_LOCATION"
        private const val OPEN_CASH_DRAWER = "OPEN_CASH_DRAWER"
        private const val STATUS = "STATUS"
        private const val RESPONSE = "RESPONSE"
    }
}
