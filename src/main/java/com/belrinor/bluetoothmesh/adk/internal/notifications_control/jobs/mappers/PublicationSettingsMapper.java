/*
 * Converts the publish parameters carried by SIG or vendor notification responses into a
 * PublicationSettings object. Both public map overloads unwrap the parameters and share one
 * private conversion. That conversion first picks the publish target, then copies the TTL, period,
 * retransmit and credential fields.
 */
package com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.mappers;

import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response.SigNotificationResponse;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response.VendorNotificationResponse;
import com.belrinor.bluetoothmesh.adk.internal.util.MeshAddressUtils;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.PublicationSettings;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;
import com.belrinor.bluetoothmesh.adk_low.PublishParameters;

public class PublicationSettingsMapper {

    /**
     * Key index compared against to decide whether the publish address is resolved into a group or
     * node target.
     */
    private static final int MESH_CRYPTO_KEY_INDEX_INVALID = 0xFFFF;

    public PublicationSettings map(SigNotificationResponse responseObject) {
        PublishParameters publishParameters = responseObject.getParameters();

        return map(publishParameters);
    }

    public PublicationSettings map(VendorNotificationResponse responseObject) {
        PublishParameters publishParameters = responseObject.getPublishParameters();

        return map(publishParameters);
    }

    private PublicationSettings map(PublishParameters parameters) {

        PublicationSettings settings;

        // A valid virtual address is carried into the settings; with a valid key the address names
        // a group or a node, found as for subscriptions; otherwise they are built without one.
        if (MeshAddressUtils.isVirtualAddressValid(parameters.getVa())) {
            settings = new PublicationSettings(parameters.getVa());
        } else if (parameters.getKeyIndex() != MESH_CRYPTO_KEY_INDEX_INVALID) {
            SubscriptionSettings target = new SubscriptionSettingsMapper().map(parameters.getAddr());
            // An address that resolves to neither a group nor a node still yields settings, built
            // without a target.
            settings = target.getGroup() != null ? new PublicationSettings(target.getGroup())
                    : target.getNode() != null ? new PublicationSettings(target.getNode()) : new PublicationSettings();
        } else {
            settings = new PublicationSettings();
        }

        settings.setTtl(parameters.getTtl());
        settings.setPeriod(parameters.getPeriod());
        // The retransmit byte packs the count in its top three bits and the interval steps in its
        // low five bits; for 0x6A the count is 3 and the steps are 10.
        settings.setRetransmitCount((parameters.getRetrans() & 0xE0) >> 5);
        settings.setRetransmitIntervalSteps(parameters.getRetrans() & 0x1F);
        // Any non-zero value turns the friendship credential on.
        settings.setFriendshipCredential(parameters.getFriendcred() != 0);

        return settings;
    }
}
