/*
 * Tests IntegrationService's message interface. Each test binds a fresh service and sends it a
 * request with what 101 carrying an image path. It then idles the main looper so the reply arrives
 * and checks the reply's STATUS and RESPONSE or the printed files. The cases cover a successful
 * print, a client with no reply messenger, a missing storage permission and an image that does not
 * decode.
 */
package com.rennero.gofrugalbixolonprinter

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.Bitmap
import android.os.*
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

    private fun requestPrint(imagePath: String, replyTo: Boolean = true): Message? {
        // A new empty folder per call, so its file count is the pages this request printed.
        System.setProperty("printer.out", folder.newFolder().path)
        val replies = ArrayList<Message>()
        val request = Message.obtain(null, 101)
        request.data = Bundle()
        request.data.putString("IMAGE_LOCATION", imagePath)
        request.data.putBoolean("OPEN_CASH_DRAWER", false)
        // Keeps a copy, since the delivered message may be recycled after the handler returns.
        if (replyTo) request.replyTo = Messenger(Handler(Looper.getMainLooper()) { replies.add(Message.obtain(it)) })
        Messenger(Robolectric.setupService(IntegrationService::class.java).onBind(Intent())).send(request)
        shadowOf(Looper.getMainLooper()).idle()
        // Null when no reply came; also null if more than one did.
        return replies.singleOrNull()
    }

    private fun bitmap() = Bitmap.createBitmap(290, 100, Bitmap.Config.ARGB_8888)

    /**
     * A blank 290x100 PNG on disk, which decodes to a real bitmap.
     */
    private fun receipt() = folder.newFile().apply { outputStream().use { bitmap().compress(Bitmap.CompressFormat.PNG, 100, it) } }

    @Test
    fun printsTheImageAndReplies() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)

        val reply = requestPrint(receipt().path)!!

        assertEquals(101, reply.what)
        assertTrue(reply.data.getBoolean("STATUS"))
        assertEquals("Print Success", reply.data.getString("RESPONSE"))
    }

    @Test
    fun printsForAClientThatSetsNoReplyMessenger() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)

        assertNull(requestPrint(receipt().path, false))
        // One page file shows the print still happened without anyone to reply to.
        assertEquals(1, java.io.File(System.getProperty("printer.out")).list()!!.size)
    }

    @Test
    fun repliesFailureWithoutStoragePermission() {
        // No permission is granted, so the permission message comes back even though the file is
        // empty.
        val reply = requestPrint(folder.newFile().path)!!

        assertFalse(reply.data.getBoolean("STATUS"))
        assertEquals("Storage permission not enabled in printer application", reply.data.getString("RESPONSE"))
    }

    @Test
    fun repliesThePrintersErrorWhenTheImageDoesNotDecode() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)

        // An empty file decodes to no bitmap, so ReceiptPrinter's null check supplies this
        // message, passed on as RESPONSE.
        val reply = requestPrint(folder.newFile("empty.png").path)!!

        assertFalse(reply.data.getBoolean("STATUS"))
        assertEquals("No image to print", reply.data.getString("RESPONSE"))
    }
}
