/*
 * Fills a Mustache template, saves it as an HTML file in app-private storage, loads that file into
 * the WebView, and later rasterizes the rendered view into a bitmap. The two steps are linked by
 * the caller's page-load callback: createBitmapFromView should run only after the saved file has
 * finished loading.
 */
package com.rennero.gofrugalbixolonprinter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.samskivert.mustache.Mustache

import java.util.HashMap

class PrintGenerator(val webView: WebView, val context: Context){

    fun createBitmapFromView(webView: WebView): Bitmap {
        // UNSPECIFIED specs let the WebView report its full content height instead of a
        // screen-bounded one, so a long bill is captured whole.
        webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        webView.layout(0, 0, webView.measuredWidth, webView.measuredHeight)

        // The width is fixed at 499 px and the height follows the content. For example, a 2000 px
        // tall page gives a 499x2000 ARGB_8888 bitmap of 499*2000*4 = 3,992,000 bytes.
        val bitmap = Bitmap.createBitmap(499, webView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        webView.draw(canvas)

        return bitmap
    }

    fun saveBillImage(printTemplate: String?){
        val template = compiler.compile(printTemplate)
        webView.loadUrl(ABOUT_BLANK)
        webView.layoutParams =  ViewGroup.LayoutParams(500,ViewGroup.LayoutParams.WRAP_CONTENT)
        // The context map is empty, so every template tag renders as the compiler's default value.
        val stringObject = template.execute(HashMap<String,String>())!!
        stringObject.saveToInternalStorage(context, SALES_BILL)
        // openFileOutput writes into filesDir, so this URL points at the file just written.
        // MODE_PRIVATE overwrites that file on each call.
        webView.loadUrl("file://" + context.applicationContext.filesDir + "/" + SALES_BILL)
    }

    fun String.saveToInternalStorage(context: Context, fileName: String): Unit =
            context.openFileOutput(fileName, Context.MODE_PRIVATE).use { it.write(toByteArray()) }

    private val compiler = Mustache.compiler().defaultValue("")
    private val SALES_BILL = "SalesBill.html"
    private val ABOUT_BLANK = "about:blank"

}
