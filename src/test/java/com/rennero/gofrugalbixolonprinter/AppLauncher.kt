/*
 * Drives the app end to end under Robolectric and logs the outcome instead of asserting it. It
 * starts MainActivity, taps print and waits for the new page file. It then sends that page to
 * IntegrationService as a print request and prints the reply.
 */
package com.rennero.gofrugalbixolonprinter

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.os.*
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

// Starts the app as Android would, with Robolectric as its host (see README)
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        val looper = shadowOf(Looper.getMainLooper())
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        println("Asked for " + shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList())
        shadowOf(activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE)

        // Robolectric's WebView neither loads nor measures a page
        val webView = activity.printGenerator.webView
        // Fires the load callbacks by hand and sets a height, so the bill has a size to render at.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        webView.minimumHeight = 800
        // Same folder rule as ReceiptPrinter: printer.out, else the JVM temp folder.
        val out = File(System.getProperty("printer.out") ?: System.getProperty("java.io.tmpdir"))
        // Snapshot of existing files so the new page can be told apart.
        val before = out.listFiles().orEmpty().toSet()
        activity.findViewById<View>(R.id.print).performClick()
        // Two seconds of main-looper time lets the delayed print finish.
        looper.idleFor(Duration.ofSeconds(2))
        // single throws unless exactly one new file appeared.
        val page = out.listFiles()!!.single { it !in before }
        println("Toast: " + ShadowToast.getTextOfLatestToast() + ", printed " + page)

        val request = Message.obtain(null, 101)
        request.data = Bundle()
        // The system property image overrides the file sent; otherwise the page just printed is
        // used.
        request.data.putString("IMAGE_LOCATION", System.getProperty("image") ?: page.path)
        request.data.putBoolean("OPEN_CASH_DRAWER", false)
        request.replyTo = Messenger(Handler(Looper.getMainLooper()) {
            println("Reply: STATUS " + it.data.getBoolean("STATUS") + ", RESPONSE " + it.data.getString("RESPONSE"))
            true
        })
        Messenger(Robolectric.setupService(IntegrationService::class.java).onBind(Intent())).send(request)
        // Delivers the request and then the reply, whose handler runs here on the main looper.
        looper.idle()
    }
}
