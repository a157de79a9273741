/*
 * Attaches a popup menu to a view that acts on one Device. Each click builds the menu from caller
 * entries plus built-in rename and remove entries, and shows only those whose visibility predicate
 * accepts the device's current state. Picking an item runs that entry's callback with the
 * constructor's device. Remove opens a confirmation dialog that moves the device status toward
 * removal or factory reset, with an optional force button. Rename opens a one-field dialog that
 * saves a trimmed, non-blank name. Each status or name change is followed by save().
 */
package com.alvolor.btprov.helpers

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import com.google.android.material.textfield.TextInputEditText
import com.alvolor.btprov.R
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceStatus
import java.util.logging.Logger

/**
 * All wiring happens in init, so constructing an instance is enough to install the click listener
 * on clickableElement; it replaces any listener set on that view before.
 */
class DeviceContextMenuHandler(private val mDevice: Device, clickableElement: View, customMenuEntries: Map<Int, MenuDefinition> = emptyMap()) {

    /**
     * One menu entry: callback runs when the item is chosen, and a null visibilityPredicate means
     * the entry is always shown.
     */
    class MenuDefinition {
        val callback: (device: Device) -> Unit
        val visibilityPredicate: ((device: Device) -> Boolean)?

        constructor(callback: (device: Device) -> Unit) {
            this.callback = callback
            this.visibilityPredicate = null
        }

        constructor(callback: (device: Device) -> Unit, visibilityPredicate: (device: Device) -> Boolean) {
            this.callback = callback
            this.visibilityPredicate = visibilityPredicate
        }
    }

    /**
     * Lets the dialog button handlers apply status changes on the main thread when they are
     * invoked from another thread.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())
    private val mLogger = Logger.getLogger(this.javaClass.name)

    private var onRemoveDevice: ((device: Device) -> Unit)? = null
    private var onRenameDevice: ((device: Device) -> Unit)? = null

    init {
        // Builds and shows a fresh confirmation dialog each time, using the context of the clicked
        // view.
        onRemoveDevice = {device ->
            val context = clickableElement.context
            AlertDialog.Builder(context).apply {
                setTitle(R.string.device_remove_confirmation_dialog_title)
                setMessage(String.format(context.getString(R.string.device_remove_confirmation_dialog_message), device))

                setNeutralButton(android.R.string.no , null)
                setPositiveButton(android.R.string.yes, { _, _ ->
                    if (Looper.myLooper() != mMainHandler.looper) {
                        mMainHandler.post {
                            // Transitions: Ok becomes PendingRemoval, Configured becomes
                            // PendingFactoryReset, and PendingConfiguration or PendingFactoryReset
                            // become FactoryReset. Any other status is left unchanged and not
                            // saved. For example, confirming twice on a Configured device gives
                            // PendingFactoryReset, then FactoryReset.
                            when (device.status) {
                                DeviceStatus.Ok -> {
                                    device.status = DeviceStatus.PendingRemoval
                                    mLogger.info("Removing device ${device.nodeAddress}. (status = ${DeviceStatus.PendingRemoval.name})")
                                    device.save()
                                }
                                DeviceStatus.Configured -> {
                                    device.status = DeviceStatus.PendingFactoryReset
                                    mLogger.info("Removing device ${device.nodeAddress}. (status = ${DeviceStatus.PendingFactoryReset.name})")
                                    device.save()
                                }
                                DeviceStatus.PendingConfiguration, DeviceStatus.PendingFactoryReset  -> {
                                    device.status = DeviceStatus.FactoryReset

                                    mLogger.info("Removing device ${device.nodeAddress}. (status = ${DeviceStatus.FactoryReset.name})")

                                    device.save()
                                }
                                else -> {}
                            }
                        }
                    } else {
                        // Same table as the posted branch, so a change to one branch must be
                        // copied to the other.
                        when (device.status) {
                            DeviceStatus.Ok -> {
                                device.status = DeviceStatus.PendingRemoval
                                mLogger.info("Removing device ${device.nodeAddress}. (status = ${DeviceStatus.PendingRemoval.name})")
                                device.save()
                            }
                            DeviceStatus.Configured -> {
                                device.status = DeviceStatus.PendingFactoryReset
                                mLogger.info("Removing device ${device.nodeAddress}. (status = ${DeviceStatus.PendingFactoryReset.name})")
                                device.save()
                            }
                            DeviceStatus.PendingConfiguration, DeviceStatus.PendingFactoryReset  -> {
                                device.status = DeviceStatus.FactoryReset

                                mLogger.info("Removing device ${device.nodeAddress}. (status = ${DeviceStatus.FactoryReset.name})")

                                device.save()
                            }
                            else -> {}
                        }
                    }
                })

                // The force button depends on the status when the dialog is built, but its handler
                // reads the status again when clicked. If the status has changed by then, it does
                // nothing.
                when {
                    (device.status == DeviceStatus.PendingFactoryReset || device.status == DeviceStatus.PendingRemoval)  -> {
                        setNegativeButton(R.string.device_remove_confirmation_button_force, { _, _ ->
                            if (Looper.myLooper() != mMainHandler.looper) {
                                mMainHandler.post {
                                    when (device.status) {
                                        DeviceStatus.PendingRemoval -> {
                                            // A device pending removal is deleted and then saved.
                                            // A device pending factory reset skips ahead to
                                            // FactoryReset.
                                            device.delete()
                                            device.save()
                                        }
                                        DeviceStatus.PendingFactoryReset -> {
                                            device.status = DeviceStatus.FactoryReset
                                            device.save()
                                        }
                                        else -> {}
                                    }
                                }
                            } else {
                                when (device.status) {
                                    DeviceStatus.PendingRemoval -> {
                                        device.delete()
                                        device.save()
                                    }
                                    DeviceStatus.PendingFactoryReset -> {
                                        device.status = DeviceStatus.FactoryReset
                                        device.save()
                                    }
                                    else -> {}
                                }
                            }
                        })
                    }
                }
                show()
            }
        }

        // Opens a rename dialog whose only child view is the text field read back below.
        onRenameDevice =  { device ->
            val context = clickableElement.context
            val content = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL

                val padding = resources.getDimensionPixelOffset(R.dimen.dialog_padding)
                setPadding(padding, 0, padding, 0)

                addView(TextInputEditText(context).apply {
                    maxLines = 1

                    setSingleLine()
                    // Pre-fills the field with the current name so the user edits rather than
                    // retypes it.
                    setText(SpannableStringBuilder(device.name))
                })
            }

            val dialog = AlertDialog.Builder(context).apply {
                setTitle(R.string.device_rename_dialog_title)
                setView(content)

                setNegativeButton(android.R.string.cancel, null)
                // Placeholder listener. The real handler is attached after show(), because
                // getButton only returns the button once the dialog is shown, and this way a click
                // no longer auto-dismisses.
                setPositiveButton(android.R.string.ok, { _, _ -> })
            }.create().apply dialog@{
                show()

                // Replaces the default click handling so the dialog stays open on invalid input
                getButton(DialogInterface.BUTTON_POSITIVE).apply {
                    setOnClickListener {
                        // Child 0 is the TextInputEditText added above. Surrounding whitespace is
                        // trimmed, so "  Lamp " is saved as "Lamp".
                        val newDeviceName = (content.getChildAt(0) as TextInputEditText).text.toString().trim()

                        // A blank name shows a toast and leaves the dialog open so the user can
                        // correct it.
                        if(newDeviceName.isBlank()) {
                            Toast.makeText(this@dialog.context, this@dialog.context.getString(R.string.device_name_cannot_be_empty), Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }

                        device.name = newDeviceName
                        // Marking the device dirty also hides the rename entry until dirty is
                        // cleared, because that entry's predicate requires !dirty.
                        device.dirty = true
                        device.save()
                        dismiss()
                    }
                }
            }
        }

        // Built from an empty map, so the custom entries come first in iteration order, then
        // rename and remove. A custom entry that uses either built-in key is overwritten by the
        // built-in definition.
        val mMenuDefinitions = mapOf<Int, MenuDefinition>().let { m ->
            m.toMutableMap().apply {
                putAll(customMenuEntries)

                put(R.string.device_context_menu_rename_device, MenuDefinition(
                    { device -> onRenameDevice?.invoke(device) },
                    { device ->
                        when (device.status) {
                            // Rename is offered only in these three statuses, and only when the
                            // device is unlocked, not dirty and has a nodeAddress.
                            DeviceStatus.PendingConfiguration, DeviceStatus.Configured, DeviceStatus.Ok -> {
                                (!device.locked && !device.dirty && device.nodeAddress != null)
                            }
                            else -> { false }
                        } },
                    ))

                put(R.string.device_context_menu_remove_device,
                    MenuDefinition(
                        { device -> onRemoveDevice?.invoke(device) },
                        { device ->
                            when (device.status) {
                                // Remove is offered for these six statuses whenever the device is
                                // unlocked. Statuses not listed hide it.
                                DeviceStatus.PendingConfiguration, DeviceStatus.Configured, DeviceStatus.Ok, DeviceStatus.PendingRemoval, DeviceStatus.PendingFactoryReset, DeviceStatus.FactoryReset -> {
                                    (!device.locked)
                                }
                                else -> { false }
                            } }))
            }
        }

        // The menu is rebuilt on every click, so the predicates see the device's state at that
        // moment rather than at construction.
        clickableElement.setOnClickListener({ view ->
            PopupMenu(view.context, clickableElement).apply {
                mMenuDefinitions.forEach { (key, value) ->
                    value.visibilityPredicate?.takeUnless { p -> p(mDevice) }?.apply {
                        return@forEach
                    }

                    // The map key is used as both the item id and the title string resource, so
                    // every key must be a string resource id.
                    menu.add(Menu.NONE, key, Menu.NONE, key)
                }

                // When no entry is visible, no popup is shown.
                if(menu.size() <= 0) {
                    return@setOnClickListener
                }

                setOnMenuItemClickListener({ menuItem ->
                    return@setOnMenuItemClickListener mMenuDefinitions.get(menuItem?.itemId)?.run {
                        callback.invoke(mDevice)
                        return@run true
                    } ?: false
                })

                show()
            }
            return@setOnClickListener
        })
    }
}
