package com.rennero.gofrugalbixolonprinter

import android.content.Context
import android.webkit.WebView

class PrinterController {

    // An off-screen WebView that PrintGenerator lays out and renders the bill in
    fun getWebView(context: Context): WebView {
        return WebView(context)
    }
}
