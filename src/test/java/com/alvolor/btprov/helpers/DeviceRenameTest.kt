/*
 * Tests renaming a device from the devices overview's context menu against a fresh box. rename
 * picks the Rename entry, checks that the single text field is prefilled with the current name,
 * types the new text and presses the positive button, then returns the dialog so the caller can
 * see whether it closed. The first test follows a name from the dialog to the box upload, during
 * which the Rename entry is hidden. The second test checks that a blank name is refused and that
 * "Stairs", created without hall's last argument, only offers Remove.
 */
package com.alvolor.btprov.helpers

import android.app.Dialog
import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.BoxAppTestSupport.boxProfile
import com.alvolor.btprov.BoxAppTestSupport.click
import com.alvolor.btprov.BoxAppTestSupport.clickContextMenuEntry
import com.alvolor.btprov.BoxAppTestSupport.contextMenu
import com.alvolor.btprov.BoxAppTestSupport.editTexts
import com.alvolor.btprov.BoxAppTestSupport.latestDialog
import com.alvolor.btprov.BoxAppTestSupport.meshDevice
import com.alvolor.btprov.BoxAppTestSupport.registerAtBox
import com.alvolor.btprov.BoxAppTestSupport.startApp
import com.alvolor.btprov.BoxAppTestSupport.startBox
import com.alvolor.btprov.BoxAppTestSupport.waitUntil
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.NAVIGATION_PAGE_DEVICES_OVERVIEW
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_REPEATER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Renaming a device from its context menu in the devices overview. */
@RunWith(RobolectricTestRunner::class)
class DeviceRenameTest {
    private val box = startBox()
    private val profile = boxProfile(box)
    /**
     * hall is created with the extra last argument 2, which "Stairs" in the second test lacks;
     * only hall is offered Rename.
     */
    private val hall = meshDevice(profile, "00:0B:57:00:00:02", DEVICE_TYPE_ID_CONNECT_REPEATER, "Hall", 2)

    /**
     * The dialog must contain exactly one EditText in its view tree, or single() throws.
     */
    private fun rename(list: RecyclerView, name: String, typed: String): Dialog {
        clickContextMenuEntry(list, name, "Rename")
        val dialog = latestDialog
        val field = editTexts(dialog.window!!.decorView).single()
        assertEquals(name, field.text.toString())
        field.setText(typed)
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        return dialog
    }

    @Test
    fun renamedDeviceIsUploadedToTheBox() {
        // The box already knows hall under its old name, so the test can watch the name change
        // arrive there.
        registerAtBox(hall)
        startApp(box, NAVIGATION_PAGE_DEVICES_OVERVIEW).use { running ->
            val list = running.activity!!.get().findViewById<RecyclerView>(R.id.rvDevices)
            assertEquals(listOf("Rename", "Remove"), contextMenu(list, "Hall"))
            // The spaces are typed on purpose: " Hall east " is stored trimmed, as "Hall east".
            val dialog = rename(list, "Hall", " Hall east ")
            assertFalse(dialog.isShowing)
            assertEquals("Hall east", hall.name)
            // Until the box has the new name the device can't be renamed again.
            assertEquals(listOf("Remove"), contextMenu(list, "Hall east"))

            // The service loop uploads it with the next devices info update (every 10 s).
            waitUntil("the box has the new name", timeoutMillis = 15000, step = 500) { box.device(hall.macAddress).name == "Hall east" }
            // The box having the name and the device's dirty flag clearing are separate steps, so
            // both are awaited before the menu is checked again.
            waitUntil("the upload is recorded") { !hall.dirty }
            assertEquals(listOf("Rename", "Remove"), contextMenu(list, "Hall east"))
        }
    }

    @Test
    fun emptyNameIsRefusedAndDevicesWithoutNodeAddressCannotBeRenamed() {
        meshDevice(profile, "00:0B:57:00:00:05", DEVICE_TYPE_ID_CONNECT_REPEATER, "Stairs")
        startApp(box, NAVIGATION_PAGE_DEVICES_OVERVIEW).use { running ->
            val list = running.activity!!.get().findViewById<RecyclerView>(R.id.rvDevices)
            // "Stairs" lacks the extra argument that hall has, so its menu has only Remove.
            assertEquals(listOf("Remove"), contextMenu(list, "Stairs"))

            // Three spaces trim to an empty name, so the dialog stays open, a toast explains why,
            // and hall keeps its name without being marked dirty.
            val dialog = rename(list, "Hall", "   ")
            assertTrue(dialog.isShowing)
            assertEquals("The device name cannot be empty.", ShadowToast.getTextOfLatestToast())
            assertEquals("Hall", hall.name)
            assertFalse(hall.dirty)
        }
    }
}
