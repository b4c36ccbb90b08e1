/*
 * Checks MainActivity's startup permission flow and its print button. On start the activity asks
 * for WRITE_EXTERNAL_STORAGE with request code 123. When Android says a rationale is due, it first
 * shows a dialog, and the dialog's positive button sends the request. Tapping print fills the
 * SalesBill.html template, then disables the button and shows the loader until the page is
 * printed. After the print it shows a toast and restores both views.
 */
package com.rennero.gofrugalbixolonprinter

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric.setupActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val printerOut = TemporaryFolder()

    @Test
    fun startAsksForTheStoragePermission() {
        val activity = setupActivity(MainActivity::class.java)

        val request = shadowOf(activity).lastRequestedPermission
        // The same code 123 is expected after the rationale dialog.
        assertEquals(123, request.requestCode)
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.print).visibility)
    }

    @Test
    fun startExplainsFirstWhenAndroidSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        val activity = setupActivity(MainActivity::class.java)
        // With a rationale due, nothing is requested until the dialog is answered.
        assertNull(shadowOf(activity).lastRequestedPermission)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs pending main-looper work before the request is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(123, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun printTapPrintsTheSalesBill() {
        // Sends ReceiptPrinter's output to this test's folder, so the single file found later is
        // this print's page.
        System.setProperty("printer.out", printerOut.root.path)
        val activity = setupActivity(MainActivity::class.java)
        val webView = activity.printGenerator.webView
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        // Gives the unmeasured WebView a height to render the bill at.
        webView.minimumHeight = 300
        val print = activity.findViewById<View>(R.id.print)
        val loader = activity.findViewById<View>(R.id.progress_loader)

        print.performClick()
        assertFalse(print.isEnabled)
        assertEquals(View.VISIBLE, loader.visibility)
        // No {{ left shows the template's placeholders were filled before loading.
        assertFalse(File(activity.filesDir, "SalesBill.html").readText().contains("{{"))

        // the page loads a frame after the tap, and is printed 1.5 s after that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        // The toast text is matched exactly as the activity spells it.
        assertEquals("Print Successfull", ShadowToast.getTextOfLatestToast())
        assertTrue(print.isEnabled)
        assertEquals(View.GONE, loader.visibility)
        // ReceiptPrinter scales each page to the width it is given, so 580 is the width the app
        // asks for.
        assertEquals(580, BitmapFactory.decodeFile(printerOut.root.listFiles()!!.single().path).width)
    }
}
