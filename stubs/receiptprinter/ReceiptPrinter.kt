// Stand-in for the receipt printer's vendor SDK and the printer itself, which no registry here serves.
// It prints each page as a PNG file into the folder that the system property printer.out names
// (the JVM's temp folder when unset).
package receiptprinter

import android.graphics.Bitmap
import java.io.File

class ReceiptPrinterException(message: String) : Exception(message)

class ReceiptPrinter {

    var isOpen = false
        private set

    fun open(portType: Int, logicalName: String, address: String, isAsyncMode: Boolean) {
        isOpen = true
    }

    // Prints the bitmap scaled to width, keeping its proportions
    fun printImage(bitmap: Bitmap?, width: Int, alignment: Int, brightness: Int, option: Int) {
        if (!isOpen) throw ReceiptPrinterException("Printer is not open")
        if (bitmap == null) throw ReceiptPrinterException("No image to print")
        val page = Bitmap.createScaledBitmap(bitmap, width, bitmap.height * width / bitmap.width, true)
        val folder = File(System.getProperty("printer.out") ?: System.getProperty("java.io.tmpdir"))
        folder.mkdirs()
        val file = File.createTempFile("page-", ".png", folder)
        file.outputStream().use { page.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
