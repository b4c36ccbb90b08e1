/*
 * Prints image files and reads text assets for the rest of the app. Each PrintHelper builds its
 * own BixolonPrinter. print decodes a file into a bitmap, opens the printer and prints the bitmap
 * with fixed parameters, reporting through the given completion handler.
 */
package com.rennero.gofrugalbixolonprinter

import android.content.Context
import android.graphics.BitmapFactory

import com.rennero.gofrugalbixolonprinter.PrinterControl.BixolonPrinter

import java.io.IOException
import java.nio.charset.Charset

class PrintHelper(val context: Context) {


    var bixolonPrinter: BixolonPrinter = BixolonPrinter(context)

    fun print(imagePath: String, openCashDrawer: Boolean, completionHandler: CompletionHandler<String>) {
        // decodeFile returns null when the path cannot be decoded, and that null goes straight to
        // printImage.
        val printImages = BitmapFactory.decodeFile(imagePath)
        bixolonPrinter.printerOpen(2,"SRP-332II","",false)
        bixolonPrinter.printImage(printImages, 580,2,10,0,completionHandler)
    }


    fun loadFileFromAsset(fileName: String): String? {
        try {

            val stream = context.applicationContext.assets.open(fileName)
            // The buffer is sized from available() and filled by a single read call.
            val bufferSize = stream.available()
            val buffer = ByteArray(bufferSize)
            stream.read(buffer)
            stream.close()
            val charset = Charset.forName("UTF-8")
            // The bytes are decoded as UTF-8. On an IOException the caller receives null instead
            // of text.
            return String(buffer, charset)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

    }
}
