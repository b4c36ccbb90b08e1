/*
 * Wraps a ReceiptPrinter so callers open it with printerOpen and then print through printImage,
 * which reports the outcome to a CompletionHandler. A ReceiptPrinterException, such as the one
 * raised for an unopened printer or a null bitmap, becomes onFailure.
 */
package com.rennero.gofrugalbixolonprinter.PrinterControl

import android.content.Context
import android.graphics.Bitmap

import com.rennero.gofrugalbixolonprinter.CompletionHandler

import receiptprinter.ReceiptPrinter
import receiptprinter.ReceiptPrinterException

class BixolonPrinter(val context: Context) {

    private val printer = ReceiptPrinter()

    fun printerOpen(portType: Int, logicalName: String, address: String, isAsyncMode: Boolean) {
        // Opens only when closed, so a repeated call reopens nothing.
        if (!printer.isOpen) {
            printer.open(portType, logicalName, address, isAsyncMode)
        }
    }

    fun printImage(bitmap: Bitmap?, width: Int, alignment: Int, brightness: Int, option: Int, completionHandler: CompletionHandler<String>) {
        try {
            printer.printImage(bitmap, width, alignment, brightness, option)
            // Success carries an empty string; exceptions of other types propagate to the caller.
            completionHandler.onSuccess("")
        } catch (e: ReceiptPrinterException) {
            completionHandler.onFailure(e)
        }
    }
}
