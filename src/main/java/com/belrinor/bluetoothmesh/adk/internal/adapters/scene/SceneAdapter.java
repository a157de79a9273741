/*
 * Drives the mesh scene client: get, register-get, store, delete and recall go out through a
 * lazily created SceneClient, and their replies come back through message. Pending acknowledged
 * requests sit in a unicast or a multicast list, and notification subscriptions sit in an element
 * list or a group list. Each incoming message becomes a SceneClientResponse and is matched against
 * all four lists. Unicast matches are consumed, while multicast and notification entries stay
 * until removeHandler cancels them. removeHandler reports TASK_CANCELED and unsubscribes a model
 * once no notification entry refers to it. Subscription changes are forced onto the main thread.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.scene;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneElementPublicationHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneGroupPublicationHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.request.SceneDelete;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.request.SceneRecall;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.request.SceneStore;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingRunnable;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SceneCallback;
import com.belrinor.bluetoothmesh.adk_low.SceneClient;
import com.belrinor.bluetoothmesh.adk_low.Stack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneAdapter implements SceneCallback {

    private static final String TAG = SceneAdapter.class.getSimpleName();

    private static SceneAdapter instance = new SceneAdapter();
    /**
     * Static, so it outlives setInstance swaps and is created only on the first getClient call.
     */
    private static SceneClient client = null;

    /**
     * Entries leave this list when their first matching response arrives or when sending fails.
     */
    final List<Value> unicastCallbacks = Collections.synchronizedList(new ArrayList<Value>());
    /**
     * Group requests that expect replies; responses never remove entries here, and only
     * removeHandler or a failed send does.
     */
    final List<Value> multicastCallbacks = Collections.synchronizedList(new ArrayList<Value>());
    /**
     * Notification entries for single-element requests; they persist across messages until the
     * matching removeHandler call.
     */
    final List<Value> elementNotificationCallbacks = Collections.synchronizedList(new ArrayList<Value>());
    final List<Value> groupNotificationCallbacks =  Collections.synchronizedList(new ArrayList<Value>());

    private SceneAdapter() {
    }

    public static SceneAdapter getInstance() {
        return instance;
    }

    /**
     * Replaces the instance that getInstance returns; the static client and the lists of the old
     * instance are left as they are.
     */
    public static void setInstance(SceneAdapter instance) {
        SceneAdapter.instance = instance;
    }

    /**
     * Synchronized lazy setup; an ApiException from initSceneClient reaches the calling request
     * method, which reports it to its callback.
     */
    synchronized SceneClient getClient() throws ApiException {
        if (client == null) {
            initSceneClient();
        }

        return client;
    }

    /**
     * Creates the client with this adapter as its SceneCallback, then initializes it with the
     * scene model found in the stack; calling it again replaces the client.
     */
    public synchronized void initSceneClient() throws ApiException {
        client = BluetoothMeshImpl.getInstance().getMesh().createSceneClient(this);
        Model model = getStackModelFinder().getSceneModel();
        client.mesh_scene_client_init(model);
    }

    /**
     * Matches handlers by reference, reports TASK_CANCELED to the first match, removes it and
     * stops, so each call cancels at most one entry.
     */
    public synchronized void removeHandler(SceneGroupHandler handler) {
        for(Value v : multicastCallbacks) {
            if(v.request.getHandler() == handler) {
                v.callback.result(v.request, null, new ErrorType(ErrorType.TYPE.TASK_CANCELED));
                multicastCallbacks.remove(v);
                return;
            }
        }
    }

    public synchronized void removeHandler(SceneElementPublicationHandler handler) {
        for(Value v : elementNotificationCallbacks) {
            if(v.request.getElementPublicationHandler() == handler) {
                v.callback.result(v.request, null, new ErrorType(ErrorType.TYPE.TASK_CANCELED));
                elementNotificationCallbacks.remove(v);

                // Check if sub required and if should unsubscribe
                if(shouldUnsubscribeModel(v.request.getModel())) {
                    unsubscribe(v.request.getModel(), v.request.getServerAddress(), null);
                }

                return;
            }
        }
    }

    public synchronized void removeHandler(SceneGroupPublicationHandler handler) {
        for(Value v : groupNotificationCallbacks) {
            if(v.request.getGroupPublicationHandler() == handler) {
                v.callback.result(v.request, null, new ErrorType(ErrorType.TYPE.TASK_CANCELED));
                groupNotificationCallbacks.remove(v);

                // Check if sub required and if should unsubscribe
                if(shouldUnsubscribeModel(v.request.getModel())) {
                    unsubscribe(v.request.getModel(), v.request.getServerAddress(), null);
                }

                return;
            }
        }
    }

    public void get(final SceneClientRequest request, final SceneClientCallback callback) {
        // Registered before sending, so a reply that arrives during the send can already be
        // matched; on failure the entry is removed and the error is reported synchronously.
        addCallback(request, callback);

        try {
            getClient().mesh_scene_client_get(request.getModel(), request.getServerAddress(), request.getAppKeyIndex());
        } catch (ApiException e) {
            Logger.e(TAG, "get error: " + e.toString());
            removeCallback(request);
            callback.result(request, null, new ErrorType(e));
        }
    }

    public void getRegister(final SceneClientRequest request, final SceneClientCallback callback) {
        addCallback(request, callback);

        try {
            getClient().mesh_scene_client_register_get(request.getModel(), request.getServerAddress(), request.getAppKeyIndex());
        } catch (ApiException e) {
            Logger.e(TAG, "getRegister error: " + e.toString());
            removeCallback(request);
            callback.result(request, null, new ErrorType(e));
        }
    }

    @SuppressWarnings("unchecked")
    public void store(final SceneClientRequest<SceneStore> request, final SceneClientCallback callback) {
        SceneStore sceneStore = request.getRequest();
        // Unacknowledged messages register nothing; once the send succeeds, the callback gets a
        // null response and a null error at once as its only result.
        boolean shouldAcknowledge = request.getFlags().getAcknowledged();
        if (shouldAcknowledge) {
            addCallback(request, callback);
        }

        try {
            getClient().mesh_scene_client_store(request.getModel(), request.getServerAddress(), request.getAppKeyIndex(),
                    parseFlags(request.getFlags()), sceneStore.getScene().getNumber());
        } catch (ApiException e) {
            Logger.e(TAG, "store error: " + e.toString());
            // Safe for unacknowledged requests too, because removeCallback does nothing when no
            // entry exists.
            removeCallback(request);
            callback.result(request, null, new ErrorType(e));
            return;
        }

        if (!shouldAcknowledge) {
            callback.result(request, null,null);
        }
    }

    @SuppressWarnings("unchecked")
    public void delete(final SceneClientRequest<SceneDelete> request, final SceneClientCallback callback) {
        SceneDelete sceneDelete = request.getRequest();
        boolean shouldAcknowledge = request.getFlags().getAcknowledged();
        if (shouldAcknowledge) {
            addCallback(request, callback);
        }

        try {
            getClient().mesh_scene_client_delete(request.getModel(), request.getServerAddress(), request.getAppKeyIndex(),
                    parseFlags(request.getFlags()), sceneDelete.getScene().getNumber());
        } catch (ApiException e) {
            Logger.e(TAG, "delete error: " + e.toString());
            removeCallback(request);
            callback.result(request, null, new ErrorType(e));
            return;
        }

        if (!shouldAcknowledge) {
            callback.result(request, null, null);
        }
    }

    @SuppressWarnings("unchecked")
    public void recall(final SceneClientRequest<SceneRecall> request, final SceneClientCallback callback) {
        SceneRecall sceneRecall = request.getRequest();
        boolean shouldAcknowledge = request.getFlags().getAcknowledged();
        if (shouldAcknowledge) {
            addCallback(request, callback);
        }

        try {
            // Transition time and delay are optional; parseOptional sends -1 for an absent value.
            getClient().mesh_scene_client_recall(request.getModel(), request.getServerAddress(), request.getAppKeyIndex(),
                    parseFlags(request.getFlags()), sceneRecall.getScene().getNumber(),
                    sceneRecall.getTransactionId(), parseOptional(sceneRecall.getTransitionTime()), parseOptional(sceneRecall.getDelay()));
        } catch (ApiException e) {
            Logger.e(TAG, "recall error: " + e.toString());
            removeCallback(request);
            callback.result(request, null, new ErrorType(e));
            return;
        }

        if (!shouldAcknowledge) {
            callback.result(request, null,null);
        }
    }

    @Override
    public void message(Model model, int src, int dst, int key_index, EVENT_TYPE type, byte[] data) {
        SceneClientResponse response = new SceneClientResponse();
        response.setModel(model);
        response.setAppKeyIndex(key_index);
        response.setSrc(src);
        response.setDst(dst);
        response.setEventType(type);
        response.setData(data);

        processResponseForUnicast(response);
        processResponseForMulticast(response);
        processResponseForElementNotifications(response);
        processResponseForGroupNotifications(response);
    }

    /**
     * Only the acknowledged bit is encoded: acknowledged gives 0x02, and unacknowledged gives 0.
     */
    private int parseFlags(SceneMessageFlags flags) {
        int encodedFlags = 0;
        if (flags.getAcknowledged()) encodedFlags |= 0x02;
        return encodedFlags;
    }

    /**
     * A null optional becomes -1; for example, a delay of 5 passes through as 5.
     */
    private int parseOptional(Integer val) {
        return val == null ? -1 : val;
    }

    /**
     * isGroupRequest decides whether the entry goes to the multicast list or the unicast list.
     */
    private void addCallback(SceneClientRequest request, SceneClientCallback callback) {
        Value value = new Value(request, callback);

        if(request.isGroupRequest()) {
            multicastCallbacks.add(value);
        } else {
            unicastCallbacks.add(value);
        }
    }

    /**
     * Looks the entry up by request identity in the list that addCallback chose, so the same
     * request object must be passed.
     */
    private void removeCallback(SceneClientRequest request) {
        if(request.isGroupRequest()) {
            Value value = findUnicastValue(multicastCallbacks, request);
            if (value != null) {
                multicastCallbacks.remove(value);
            }
        } else {
            Value value = findUnicastValue(unicastCallbacks, request);
            if (value != null) {
                unicastCallbacks.remove(value);
            }
        }
    }

    /**
     * Subscribes before the entry is added; if subscribing fails, nothing is stored and the error
     * goes straight to the callback.
     */
    public void addNotification(SceneClientRequest request, SceneClientCallback callback) {
        Value value = new Value(request, callback);
        try {
            subscribe(request.getModel(), request.getServerAddress(), null);
        } catch (ApiException e) {
            callback.result(request, null, new ErrorType(e));
            return;
        }

        if(request.isGroupRequest()) {
            groupNotificationCallbacks.add(value);
        } else {
            elementNotificationCallbacks.add(value);
        }
    }

    void subscribe(final Model model, final int address, final byte[] virtual_address) throws ApiException {
        // The runnable type lets an ApiException from subscription_add reach addNotification's
        // catch block.
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                getStack().mesh_stack_model_subscription_add(model, address, virtual_address);
            }
        });
    }

    void unsubscribe(final Model model, final int address, final byte[] virtual_address) {
        // Unsubscribe failures are only logged at debug level, so removeHandler never reports
        // them.
        getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getStack().mesh_stack_model_subscription_del(model, address, virtual_address);
                } catch (ApiException e) {
                    Logger.d(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Compares Model instances by reference across both notification lists; any remaining match
     * keeps the subscription.
     */
    private boolean shouldUnsubscribeModel(Model model) {
        for (Value item : elementNotificationCallbacks) {
            if (item.request.getModel() == model) {
                return false;
            }
        }

        for (Value item : groupNotificationCallbacks) {
            if (item.request.getModel() == model) {
                return false;
            }
        }

        return true;
    }

    private void processResponseForUnicast(SceneClientResponse response) {
        // Repeats until nothing matches, so every pending request that fits one reply is answered;
        // for example, two identical gets to the same server both receive it.
        while(true) {
            Value value = findUnicastValue(unicastCallbacks, response);
            if(value != null) {
                value.callback.result(value.request, response, null);
                unicastCallbacks.remove(value);
            } else {
                return;
            }
        }
    }

    private void processResponseForMulticast(SceneClientResponse response) {
        List<Value> values = findMulticastValue(multicastCallbacks, response);
        for (Value v : values) {
            v.callback.result(v.request, response, null);
        }
    }

    private void processResponseForElementNotifications(SceneClientResponse response) {
        List<Value> values = findMulticastValue(elementNotificationCallbacks, response);
        for (Value v : values) {
            v.callback.result(v.request, response, null);
        }
    }

    private void processResponseForGroupNotifications(SceneClientResponse response) {
        List<Value> values = findMulticastValue(groupNotificationCallbacks, response);
        for (Value v : values) {
            v.callback.result(v.request, response, null);
        }
    }

    /**
     * Finds an entry by request identity; removeCallback uses it to drop a request whose send
     * failed.
     */
    Value findUnicastValue(List<Value> list, SceneClientRequest request) {
        for(Value v : list) {
            if(v.request == request) {
                return v;
            }
        }

        return null;
    }

    private Value findUnicastValue(List<Value> list, SceneClientResponse response) {
        synchronized (list) {
            for (Value value : list) {
                // A unicast match needs the same model id, a response source equal to the server
                // address, the same app key index and a request that accepts the response type.
                boolean modelFits = value.request.getModel().getModelId() == response.getModel().getModelId();
                boolean addrFits = value.request.getServerAddress() == response.getSrc();
                boolean keyIndexFits = value.request.getAppKeyIndex() == response.getAppKeyIndex();
                boolean responseTypeFits = value.request.getRequest().matchResponse(response);

                if(modelFits && addrFits && keyIndexFits && responseTypeFits) {
                    return value;
                }
            }
        }

        return null;
    }

    private List<Value> findMulticastValue(List<Value> list, SceneClientResponse response) {
        List<Value> valuesList = new ArrayList<>();

        synchronized (list) {
            for (Value value : list) {
                boolean modelFits = value.request.getModel().getModelId() == response.getModel().getModelId();
                // Group entries also match when the reply's source is in the request's
                // source-address list; for example, a source list containing 5 accepts a reply
                // from address 5.
                boolean addrFits = value.request.getServerAddress() == response.getSrc()
                        || (value.request.getSourceAddresses() != null && value.request.getSourceAddresses().contains(response.getSrc()));
                boolean keyIndexFits = value.request.getAppKeyIndex() == response.getAppKeyIndex();
                boolean requestFits = value.request.getRequest().matchResponse(response);

                if(modelFits && addrFits && keyIndexFits && requestFits) {
                    valuesList.add(value);
                }
            }
        }

        return valuesList;
    }

    /**
     * A fresh runner and finder are made on each call; these package-private getters, like
     * getStack, are the single points through which the adapter reaches them.
     */
    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

    Stack getStack() {
        return BluetoothMeshImpl.getInstance().getMesh().getStack();
    }

    StackModelFinder getStackModelFinder() {
        return new StackModelFinder();
    }

    public interface SceneClientCallback {
        void result(SceneClientRequest request, SceneClientResponse response, ErrorType errorType);
    }

    @SuppressWarnings("WeakerAccess")
    class Value {
        private final SceneClientRequest request;
        private final SceneClientCallback callback;

        Value(SceneClientRequest request, SceneClientCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        public SceneClientRequest getRequest() {
            return request;
        }

        public SceneClientCallback getCallback() {
            return callback;
        }
    }
}
