package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelSettings;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;

import java.util.HashSet;
import java.util.Set;

/**
 * The publication and subscriptions last confirmed by the node. Subscriptions are kept as the
 * addresses they name, so they can be stored and compared; settings that name no address (unset
 * or the local address) are not kept.
 */
public class ModelSettingsImpl implements ModelSettings {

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
