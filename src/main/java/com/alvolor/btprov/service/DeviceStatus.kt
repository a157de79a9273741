/*
 * Lists device states for configuration, addition to the mesh box, removal and factory reset. Each
 * constant gives a description string resource id and whether it is a transition. Configuring,
 * AddingToMeshBox, RemovingFromMeshBox and FactoryResetting are transitions; the pending and
 * finished states are not.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.R

enum class DeviceStatus {
    PendingConfiguration {
        override val isTransition = false
        override val descriptionId = R.string.device_status_description_pending_configuration
    },

    Configuring {
        override val isTransition = true
        override val descriptionId = R.string.device_status_description_configuring
    },

    Configured {
        override val isTransition = false
        override val descriptionId = R.string.device_status_description_configured
    },

    AddingToMeshBox {
        override val isTransition = true
        override val descriptionId = R.string.device_status_description_adding_to_mesh_box
    },

    Ok {
        override val isTransition = false
        override val descriptionId = R.string.device_status_description_ok
    },

    PendingRemoval {
        override val isTransition = false
        override val descriptionId = R.string.device_status_description_pending_removal
    },

    RemovingFromMeshBox {
        override val isTransition = true
        override val descriptionId = R.string.device_status_description_removing_from_mesh_box
    },

    PendingFactoryReset {
        override val isTransition = false
        override val descriptionId = R.string.device_status_description_pending_factory_reset
    },

    FactoryResetting {
        override val isTransition = true
        override val descriptionId = R.string.device_status_description_factory_resetting
    },

    FactoryReset {
        override val isTransition = false
        override val descriptionId = R.string.device_status_description_factory_reset
    };

    /**
     * Overridden inside each constant rather than passed to a constructor, so a new constant must
     * define both properties before it compiles.
     */
    abstract val isTransition: Boolean
    /**
     * An Android string resource id from R.string, which needs a Context or Resources to become
     * text.
     */
    abstract val descriptionId: Int
}
