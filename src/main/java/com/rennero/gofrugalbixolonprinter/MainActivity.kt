/*
 * Runs a demo screen that fills an HTML bill asset into a template, renders it in a WebView,
 * captures that view as a bitmap and prints it. onCreate builds its helpers in a fixed order:
 * permissionUtil must exist before the permission prompt, and printGenerator is created only once
 * printerController has supplied the WebView. Pressing print writes and loads the bill page. The
 * page-finished callback then schedules the capture and print, and completionHandler shows the
 * outcome as a toast.
 */
package com.rennero.gofrugalbixolonprinter

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.rennero.gofrugalbixolonprinter.PrinterControl.BixolonPrinter

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // This must run first, because askRunTimePermission reads the lateinit permissionUtil,
        // which throws if it is read before being set.
        initialize()
        askRunTimePermission()

        bixolonPrinter = BixolonPrinter(this@MainActivity)
        printHelper = PrintHelper(this@MainActivity)
        printerController = PrinterController()
        initializeListener()
    }

    lateinit var printHelper: PrintHelper
    lateinit var bixolonPrinter: BixolonPrinter
    lateinit var permissionUtil: PermissionUtil
    lateinit var printerController: PrinterController
    private var bxlPrinter: BixolonPrinter? = null
    lateinit var printGenerator: PrintGenerator

    private fun initialize() {
        permissionUtil = PermissionUtil()
    }

    private fun initializeListener() {
        val webView = printerController.getWebView(this@MainActivity)
        printGenerator = PrintGenerator(webView, this@MainActivity)
        with(webView) {

            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // saveBillImage loads about:blank before the bill page, and that load also
                    // fires this callback. Skipping it means only the bill page starts a print.
                    if (url != "about:blank") {
                        // Give the page time to render before capturing it
                        Handler().postDelayed({
                            val bitmap = printGenerator.createBitmapFromView(view)
                            bixolonPrinter.printerOpen(2,"SRP-332II","",false)
                            bixolonPrinter.printImage(bitmap, 580,2,10,0,completionHandler)
                            // The loader is hidden and the button re-enabled only inside this
                            // delayed task. If the bill page never finishes loading, the button
                            // stays disabled.
                            progress_loader.visibility = View.GONE
                            print.isEnabled = true

                        }, 1500)

                    }
                }
            }
        }
        print.setOnClickListener {
            progress_loader.visibility = View.VISIBLE
            // The button stays disabled until the capture runs, so repeated taps cannot queue
            // overlapping page loads.
            print.isEnabled = false
            // loadFileFromAsset returns null when the asset cannot be read, and that null is
            // passed on as the template.
            printGenerator.saveBillImage(printHelper.loadFileFromAsset("SalesBill.html"))
        }
    }

    private fun askRunTimePermission() {
        if (!permissionUtil.isStoragePermissionEnabled(applicationContext)) {
            permissionUtil.askStoragePermission(this)

        }
    }

    // Both branches only show a toast. The failure message from the Throwable is not displayed.
    val completionHandler =  object : CompletionHandler<String>() {
        override fun onSuccess(response: String) {
            Toast.makeText(this@MainActivity,"Print Successfull",Toast.LENGTH_LONG).show()
        }

        override fun onFailure(response: Throwable) {
            Toast.makeText(this@MainActivity,"Print Failure",Toast.LENGTH_LONG).show()

        }

    }

}
