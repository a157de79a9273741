package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelSettings;
import com.belrinor.bluetoothmesh.adk.internal.adapters.VirtualAddressAdapter;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.HashSet;
import java.util.Set;

/**
 * The publication and subscriptions last confirmed by the node. Subscriptions are kept as the
 * addresses they name, so they can be stored and compared; settings that name no address (unset
 * or the local address) are not kept.
 */
public class ModelSettingsImpl implements ModelSettings {

    private static final String TAG = ModelSettingsImpl.class.getSimpleName();

    private PublishImpl publish;

    private Set<AddressImpl> subscriptions = new HashSet<>();

    /**
     * A null publish means the model does not publish.
     */
    public void setPublish(PublishImpl publish) {
        this.publish = publish;
    }

    public void addSubscription(SubscriptionSettings settings) {
        AddressImpl address = addressOf(settings);
        if (address != null) {
            subscriptions.add(address);
        }
    }

    public void removeSubscription(SubscriptionSettings settings) {
        subscriptions.remove(addressOf(settings));
    }

    public void clearSubscriptions() {
        subscriptions.clear();
    }

    /**
     * The subscribed label whose virtual address (0x8000-0xBFFF) is the given address, or null; the
     * stack hashes each label.
     */
    public byte[] findLabel(int address) {
        for (AddressImpl subscription : subscriptions) {
            byte[] label = subscription.getVirtualAddress();
            try {
                if (label != null && (new VirtualAddressAdapter().calculateHash(label) | 0x8000) == address) {
                    return label;
                }
            } catch (ApiException e) {
                Logger.e(TAG, "findLabel: label not hashed", e);
            }
        }
        return null;
    }

    private AddressImpl addressOf(SubscriptionSettings settings) {
        switch (settings.getKind()) {
            case GROUP:
                return new AddressImpl(settings.getGroup().getAddress());
            case NODE:
                return new AddressImpl(settings.getNode().getPrimaryElementAddress());
            case VIRTUAL_ADDRESS:
                return new AddressImpl(settings.getVirtualAddress());
            default:
                return null;
        }
    }
}
