package com.rennero.gofrugalbixolonprinter

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.Bitmap
import android.os.*
import com.rennero.gofrugalbixolonprinter.PrinterControl.BixolonPrinter
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntegrationServiceTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    private fun requestPrint(imagePath: String): Message {
        System.setProperty("printer.out", folder.newFolder().path)
        val replies = ArrayList<Message>()
        val request = Message.obtain(null, 101)
        request.data = Bundle()
        request.data.putString("IMAGE_LOCATION", imagePath)
        request.data.putBoolean("OPEN_CASH_DRAWER", false)
        request.replyTo = Messenger(Handler(Looper.getMainLooper()) { replies.add(Message.obtain(it)) })
        Messenger(Robolectric.setupService(IntegrationService::class.java).onBind(Intent())).send(request)
        shadowOf(Looper.getMainLooper()).idle()
        return replies.single()
    }

    private fun bitmap() = Bitmap.createBitmap(290, 100, Bitmap.Config.ARGB_8888)

    @Test
    fun printsTheImageAndReplies() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val image = folder.newFile("receipt.png")
        image.outputStream().use { bitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }

        val reply = requestPrint(image.path)

        assertEquals(101, reply.what)
        assertTrue(reply.data.getBoolean("STATUS"))
        assertEquals("Print Success", reply.data.getString("RESPONSE"))
    }

    @Test
    fun repliesFailureWithoutStoragePermission() {
        val reply = requestPrint(folder.newFile().path)

        assertFalse(reply.data.getBoolean("STATUS"))
        assertEquals("Storage permission not enabled in printer application", reply.data.getString("RESPONSE"))
    }

    @Test
    fun repliesThePrintersErrorWhenTheImageDoesNotDecode() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)

        val reply = requestPrint(folder.newFile("empty.png").path)

        assertFalse(reply.data.getBoolean("STATUS"))
        assertEquals("No image to print", reply.data.getString("RESPONSE"))
    }

    @Test
    fun printingBeforeThePrinterIsOpenFails() {
        var failure: Throwable? = null
        BixolonPrinter(app).printImage(bitmap(), 580, 2, 10, 0, object : CompletionHandler<String>() {
            override fun onSuccess(response: String) = fail()

            override fun onFailure(response: Throwable) {
                failure = response
            }
        })

        assertEquals("Printer is not open", failure?.message)
    }
}
