package com.belrinor.bluetoothmesh.adk.functionality_control;

import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.VendorControlSubscribeRequest;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

/**
 * Subscribes to vendor model notifications for either a group or a single node.
 */
public class VendorModelNotifications {

    private static final String TAG = "VendorModelNotifications";

    /**
     * Adapter instance is taken once, when this object is built.
     */
    private GenericAdapter genericAdapter = GenericAdapter.getInstance();

    private GroupImpl group;
    private NodeImpl node;

    /**
     * Only one of group or node is set by either constructor; the other stays null.
     */
    public VendorModelNotifications(Group group) {
        this.group = (GroupImpl) group;
    }

    public VendorModelNotifications(Node node) {
        this.node = (NodeImpl) node;
    }

    public Group getGroup() {
        return group;
    }

    public Node getNode() {
        return node;
    }

    /**
     * Subscribes to notifications from the given vendor model for this node or group.
     *
     * @param model vendor model to subscribe to
     */
    public void signUpForNotifications(VendorModel model) throws ApiException {
        VendorControlSubscribeRequest request = createRequest(model);
        // Any ApiException from the adapter passes straight to the caller.
        genericAdapter.vendorSubscribeToRequest(request);
    }

    /**
     * Unsubscribes from notifications from the given vendor model for this node or group.
     *
     * @param model vendor model to unsubscribe from
     */
    public void signOutFromNotifications(VendorModel model) throws ApiException {
        VendorControlSubscribeRequest request = createRequest(model);
        genericAdapter.vendorUnsubscribeFromRequest(request);
    }

    // A node, when set, takes precedence over the group.
    private VendorControlSubscribeRequest createRequest(VendorModel model) {
        // A node-built instance always targets the node; a group-built one has a null node and
        // falls through to the group.
        if(node != null) {
            return new VendorControlSubscribeRequest(model, node);
        }
        return new VendorControlSubscribeRequest(model, group);
    }
}
