/*
 * Bridges scheduler client requests to the mesh stack's scheduler client and routes the stack's
 * incoming scheduler messages back to registered callbacks. Each get, getAction or acknowledged
 * setAction first stores its callback, then makes the stack call, and removes the callback again
 * if that call throws. The stack reports each incoming message through message(), which checks
 * four registries in turn: one-shot unicast callbacks, group callbacks that stay registered, and
 * the element and group notification lists filled by addNotification. Notification entries hold a
 * model subscription, which is dropped once removeCallback or removeHandler leaves no notification
 * for that model.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerActionGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set.SchedulerActionSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerElementPublicationCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerGroupPublicationHandler;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.request.SchedulerClientRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingRunnable;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SchedulerCallback;
import com.belrinor.bluetoothmesh.adk_low.SchedulerClient;
import com.belrinor.bluetoothmesh.adk_low.Stack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The single shared instance is passed to the scheduler client it creates, so every registry below
 * lives on this one object.
 */
public class SchedulerAdapter implements SchedulerCallback {
    public static final String TAG = "SchedulerAdapter";

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static SchedulerAdapter instance = new SchedulerAdapter();

    public static SchedulerAdapter getInstance() {
        return instance;
    }

    /**
     * Static and created lazily by getSchedulerClient; it stays null until initialization succeeds
     * and is then shared by all calls.
     */
    private static SchedulerClient schedulerClient;
    /**
     * Holds one pending callback per element index, server address and app key index. A second
     * request with the same three values replaces the first, and the entry is removed on the first
     * matching response.
     */
    ConcurrentMap<UnicastKey, UnicastValue> unicastCallbacks = new ConcurrentHashMap<>();
    /**
     * Group requests with the same three values share one MulticastValue whose list collects every
     * callback. Entries leave the map only through removeHandler or after a failed stack call.
     */
    ConcurrentMap<MulticastKey, MulticastValue> multicastCallbacks = new ConcurrentHashMap<>();
    /**
     * Both lists are filled by addNotification and keep their entries until removeCallback or
     * removeHandler takes them out. While any entry for a model remains, shouldUnsubscribeModel
     * keeps that model's subscription.
     */
    final List<UnicastValue> elementNotificationCallbacks = Collections.synchronizedList(new ArrayList<UnicastValue>());
    final List<UnicastValue> groupNotificationCallbacks = Collections.synchronizedList(new ArrayList<UnicastValue>());

    private SchedulerAdapter() {

    }

    MainThreadRunner getMainThreadRunner() {
        // A new runner is built on every call.
        return new MainThreadRunner();
    }

    Stack getStack() {
        return BluetoothMeshImpl.getInstance().getMesh().getStack();
    }

    /**
     * Matches the request's handler by identity. The first match is told TASK_CANCELED, removed,
     * and the method returns at once, so one call cancels only one registration, and the for-each
     * loop never continues over a list it has just changed. A key whose list becomes empty is
     * removed from the map.
     */
    public synchronized void removeHandler(SchedulerGroupHandler handler) {
        for (Map.Entry<MulticastKey, MulticastValue> entry : multicastCallbacks.entrySet()) {
            List<UnicastValue> values = entry.getValue().values;
            for (UnicastValue value : values) {
                if (value.clientRequest.getHandler() == handler) {
                    value.clientCallback.result(value.clientRequest, null, new ErrorType(ErrorType.TYPE.TASK_CANCELED));
                    values.remove(value);
                    if (values.isEmpty()) {
                        multicastCallbacks.remove(entry.getKey());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Cancels the first element notification whose publication callback is the same object. It
     * then drops the model subscription only when shouldUnsubscribeModel finds no remaining
     * element or group notification for that model.
     */
    public synchronized void removeCallback(SchedulerElementPublicationCallback callback) {
        Iterator<UnicastValue> iterator = elementNotificationCallbacks.iterator();
        while (iterator.hasNext()) {
            UnicastValue value = iterator.next();
            if (value.clientRequest.getElementPublicationCallback() == callback) {
                value.clientCallback.result(value.clientRequest, null, new ErrorType(ErrorType.TYPE.TASK_CANCELED));
                elementNotificationCallbacks.remove(value);
                if (shouldUnsubscribeModel(value.clientRequest.getModel())) {
                    unsubscribe(value.clientRequest.getModel(), value.clientRequest.getServerAddress(), null);
                }
                return;
            }
        }
    }

    /**
     * This version keeps iterating and removes every matching entry through the iterator. The
     * unsubscribe check runs for each entry visited. For an entry that was not removed, the check
     * finds that entry itself and returns false, so unsubscribing happens only for removed
     * entries.
     */
    public synchronized void removeHandler(SchedulerGroupPublicationHandler handler) {
        Iterator<UnicastValue> iterator = groupNotificationCallbacks.iterator();
        while (iterator.hasNext()) {
            UnicastValue value = iterator.next();
            if (value.clientRequest.getGroupPublicationHandler() == handler) {
                value.clientCallback.result(value.clientRequest, null, new ErrorType(ErrorType.TYPE.TASK_CANCELED));
                iterator.remove();
            }
            if (shouldUnsubscribeModel(value.clientRequest.getModel())) {
                unsubscribe(value.clientRequest.getModel(), value.clientRequest.getServerAddress(), null);
            }
        }
    }

    /**
     * Synchronized, so concurrent first calls create only one client. If init throws, the field is
     * reset to null before rethrowing, so the next call creates and initializes a new client
     * instead of returning one whose init failed.
     */
    synchronized SchedulerClient getSchedulerClient() throws ApiException {
        if (schedulerClient == null) {
            schedulerClient = BluetoothMeshImpl.getInstance().getMesh().createSchedulerClient(this);
            try {
                schedulerClient.mesh_scheduler_client_init(0);
            } catch (ApiException e) {
                schedulerClient = null;
                throw e;
            }
        }

        return schedulerClient;
    }

    public void get(SchedulerClientRequest<SchedulerGet> request, final SchedulerClientCallback callback) {
        // Registered before sending, so any response the stack reports for this request after the
        // call starts can be matched.
        addCallback(request, callback);

        try {
            getSchedulerClient().mesh_scheduler_client_get(
                    request.getElemIndex(),
                    request.getServerAddress(),
                    request.getAppKeyIndex()
            );
        } catch (ApiException e) {
            // Undoes the registration, so the failed request leaves no entry that a later response
            // could fire. The caller then gets the stack error with no response.
            removeCallback(request);
            callback.result(request, null, new ErrorType(e));
        }
    }

    public void getAction(SchedulerClientRequest<SchedulerActionGet> request, final SchedulerClientCallback callback) {
        addCallback(request, callback);

        final SchedulerActionGet schedulerRequest = request.getSchedulerRequest();

        try {
            getSchedulerClient().mesh_scheduler_client_get_action(
                    request.getElemIndex(),
                    request.getServerAddress(),
                    request.getAppKeyIndex(),
                    schedulerRequest.getIndex()
            );
        } catch (ApiException e) {
            removeCallback(request);
            callback.result(request, null, new ErrorType(e));
        }
    }

    public void setAction(SchedulerClientRequest<SchedulerActionSet> request, final SchedulerClientCallback callback) {
        // Unacknowledged sets register no callback, and their result is reported as soon as the
        // stack call returns.
        if (request.getFlags().isAcknowledged()) {
            addCallback(request, callback);
        }

        final SchedulerActionSet schedulerRequest = request.getSchedulerRequest();

        try {
            // The acknowledged flag is passed as 2, otherwise 0; the remaining arguments are the
            // SchedulerActionSet fields in order.
            getSchedulerClient().mesh_scheduler_client_set_action(
                    request.getElemIndex(),
                    request.getServerAddress(),
                    request.getAppKeyIndex(),
                    request.getFlags().isAcknowledged() ? 2 : 0,
                    schedulerRequest.getIndex(),
                    schedulerRequest.getYear(),
                    schedulerRequest.getMonthsInt(),
                    schedulerRequest.getDay(),
                    schedulerRequest.getHour(),
                    schedulerRequest.getMinute(),
                    schedulerRequest.getSecond(),
                    schedulerRequest.getDaysOfWeekInt(),
                    schedulerRequest.getActionInt(),
                    schedulerRequest.getTransitionTime(),
                    schedulerRequest.getScene()
            );
        } catch (ApiException e) {
            if (request.getFlags().isAcknowledged()) {
                removeCallback(request);
            }
            callback.result(request, null, new ErrorType(e));
            // Returning here keeps a failed unacknowledged set from also getting the success
            // result below.
            return;
        }

        if (!request.getFlags().isAcknowledged()) {
            // Success for an unacknowledged set has both response and error null.
            callback.result(request, null, null);
        }
    }

    /**
     * Synchronized, so the get-then-put on the group map cannot lose a callback when two group
     * requests with the same key are added at once. For example, two group gets with element 0,
     * the same group address and app key 1 end up in one list of two.
     */
    private synchronized void addCallback(SchedulerClientRequest request, final SchedulerClientCallback callback) {
        UnicastValue callbackValue = new UnicastValue(request, callback);

        if (request.isGroupRequest()) {
            MulticastKey key = createMulticastKey(request);

            MulticastValue multicastValue = multicastCallbacks.get(key);

            if (multicastValue == null) {
                multicastValue = new MulticastValue();
            }

            multicastValue.values.add(callbackValue);

            // The put is needed for a new MulticastValue; for an existing one it stores the same
            // object again.
            multicastCallbacks.put(key, multicastValue);
        } else {
            UnicastKey key = createUnicastKey(request);

            unicastCallbacks.put(key, callbackValue);
        }
    }

    /**
     * For a group request this drops the whole entry for the key, including callbacks from other
     * requests that share it.
     */
    private void removeCallback(SchedulerClientRequest request) {
        if (request.isGroupRequest()) {
            MulticastKey key = createMulticastKey(request);

            multicastCallbacks.remove(key);
        } else {
            UnicastKey key = createUnicastKey(request);

            unicastCallbacks.remove(key);
        }
    }

    /**
     * The subscription change is forced onto the main thread. The method is declared to throw
     * ApiException, which addNotification reports to its callback.
     */
    void subscribe(final Model model, final int address, final byte[] virtualAddress) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                SchedulerAdapter.this.getStack().mesh_stack_model_subscription_add(model, address, virtualAddress);
            }
        });
    }

    /**
     * Failures are only logged, so callers that clean up after a cancellation never see an
     * unsubscribe error.
     */
    void unsubscribe(final Model model, final int address, final byte[] virtualAddress) {
        getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SchedulerAdapter.this.getStack().mesh_stack_model_subscription_del(model, address, virtualAddress);
                } catch (ApiException e) {
                    Logger.d(TAG, e.toString());
                }
            }
        });
    }

    boolean shouldUnsubscribeModel(Model model) {
        // A model may be unsubscribed only if no notifications are registered for it
        for (UnicastValue value : elementNotificationCallbacks) {
            // Models are compared by reference, not by equals.
            if (value.clientRequest.getModel() == model) {
                return false;
            }
        }

        for (UnicastValue value : groupNotificationCallbacks) {
            if (value.clientRequest.getModel() == model) {
                return false;
            }
        }

        return true;
    }

    /**
     * Subscribes first and registers only on success, so a failed subscription leaves no entry. On
     * success nothing is reported here; the callback fires for each matching message until it is
     * removed. The group flag picks which list keeps it.
     */
    public void addNotification(final SchedulerClientRequest request, SchedulerClientCallback callback) {
        // Subscription must be added via main thread
        try {
            subscribe(request.getModel(), request.getServerAddress(), null);
        } catch (ApiException ex) {
            callback.result(request, null, new ErrorType(ex));
            return;
        }

        if (request.isGroupRequest()) {
            groupNotificationCallbacks.add(new UnicastValue(request, callback));
        } else {
            elementNotificationCallbacks.add(new UnicastValue(request, callback));
        }
    }

    private UnicastKey createUnicastKey(SchedulerClientRequest request) {
        // Both key kinds are built from the same three request values; only the map they are used
        // with differs.
        return new UnicastKey(request.getElemIndex(), request.getServerAddress(), request.getAppKeyIndex());
    }

    private MulticastKey createMulticastKey(SchedulerClientRequest request) {
        return new MulticastKey(request.getElemIndex(), request.getServerAddress(), request.getAppKeyIndex());
    }

    @Override
    public void message(int elemIndex, int src, int dst, int appIndex, int messageFlags, EventType eventType, byte[] status) {
        SchedulerClientResponse response = new SchedulerClientResponse();
        response.setElemIndex(elemIndex);
        response.setSrc(src);
        response.setDst(dst);
        response.setAppIndex(appIndex);
        response.setMessageFlags(messageFlags);
        response.setEventType(eventType);
        response.setStatus(status);

        // All four dispatchers run for every message, so one response can reach a one-shot
        // callback, group callbacks and notifications alike.
        processResponseForUnicast(response);
        processResponseForMulticast(response);
        processResponseForElementNotifications(response);
        processResponseForGroupNotifications(response);
    }

    void processResponseForUnicast(SchedulerClientResponse response) {
        // The response source fills the server-address slot. A request to server 5 with element 0
        // and app key 1 is stored as (0, 5, 1), and a response from source 5 on element 0 and app
        // key 1 builds an equal key.
        UnicastKey key = new UnicastKey(response.getElemIndex(), response.getSrc(), response.getAppIndex());

        UnicastValue unicastValue = unicastCallbacks.get(key);
        if (unicastValue != null) {
            unicastValue.clientCallback.result(unicastValue.clientRequest, response, null);
            // The two-argument remove deletes the entry only if it still holds this value, so a
            // newer request stored meanwhile under the same key is kept.
            unicastCallbacks.remove(key, unicastValue);
        }
    }

    void processResponseForMulticast(SchedulerClientResponse response) {
        // Group callbacks are stored under the group address but answered by the group's
        // elements, so they match on the request's source addresses. They stay registered, so
        // every later response from those elements is delivered to them again.
        for (MulticastValue multicastValue : multicastCallbacks.values()) {
            for (UnicastValue unicastValue : findMulticastValue(multicastValue.values, response)) {
                unicastValue.clientCallback.result(unicastValue.clientRequest, response, null);
            }
        }
    }

    void processResponseForElementNotifications(SchedulerClientResponse response) {
        // Nothing is removed here, so each notification entry keeps receiving every matching
        // response.
        for (UnicastValue unicastValue : findMulticastValue(elementNotificationCallbacks, response)) {
            unicastValue.clientCallback.result(unicastValue.clientRequest, response, null);
        }
    }

    void processResponseForGroupNotifications(SchedulerClientResponse response) {
        for (UnicastValue unicastValue : findMulticastValue(groupNotificationCallbacks, response)) {
            unicastValue.clientCallback.result(unicastValue.clientRequest, response, null);
        }
    }

    /**
     * A request matches when its element index and app key index equal the response's, and the
     * response source is either the request's server address or one of its source addresses. For
     * example, a request to address 100 listing sources 2 and 3 matches a response from 3 through
     * the second test. The list's lock must be held to iterate a synchronized list; matches are
     * copied out so callbacks run after the lock is released.
     */
    private List<UnicastValue> findMulticastValue(List<UnicastValue> list, SchedulerClientResponse response) {
        List<UnicastValue> foundValues = new ArrayList<>();
        synchronized (list) {
            for (UnicastValue multicastValue : list) {
                boolean matches = Objects.equals(multicastValue.clientRequest.getElemIndex(), response.getElemIndex()) &&
                        ((multicastValue.clientRequest.getServerAddress() == response.getSrc()) || (multicastValue.clientRequest.getSourceAddresses() != null && multicastValue.clientRequest.getSourceAddresses().contains(response.getSrc()))) &&
                        Objects.equals(multicastValue.clientRequest.getAppKeyIndex(), response.getAppIndex());

                if (matches) {
                    foundValues.add(multicastValue);
                }
            }
        }

        return foundValues;
    }

    /**
     * Callbacks registered under one group key.
     */
    class MulticastValue {
        final List<UnicastValue> values = Collections.synchronizedList(new ArrayList<UnicastValue>());
    }

    /**
     * Pairs a request with the callback that receives its result, its cancellation or later
     * messages.
     */
    class UnicastValue {
        final SchedulerClientRequest clientRequest;
        final SchedulerClientCallback clientCallback;

        UnicastValue(SchedulerClientRequest clientRequest, SchedulerClientCallback clientCallback) {
            this.clientRequest = clientRequest;
            this.clientCallback = clientCallback;
        }
    }

    /**
     * Equality by value: Objects.equals handles null fields, and the getClass check keeps a
     * MulticastKey from ever equalling a UnicastKey with the same values.
     */
    class MulticastKey {
        private Integer elemIndex;
        private Integer serverAddress;
        private Integer appKeyIndex;

        MulticastKey(Integer elemIndex, Integer serverAddress, Integer appKeyIndex) {
            this.elemIndex = elemIndex;
            this.serverAddress = serverAddress;
            this.appKeyIndex = appKeyIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MulticastKey that = (MulticastKey) o;
            return Objects.equals(elemIndex, that.elemIndex) && Objects.equals(serverAddress, that.serverAddress) && Objects.equals(appKeyIndex, that.appKeyIndex);
        }

        @Override
        public int hashCode() {
            return Objects.hash(elemIndex, serverAddress, appKeyIndex);
        }
    }

    /**
     * Has the same fields and equality rules as MulticastKey; used only for the one-shot unicast
     * map.
     */
    class UnicastKey {
        private Integer elemIndex;
        private Integer serverAddress;
        private Integer appKeyIndex;

        UnicastKey(Integer elemIndex, Integer serverAddress, Integer appKeyIndex) {
            this.elemIndex = elemIndex;
            this.serverAddress = serverAddress;
            this.appKeyIndex = appKeyIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            UnicastKey that = (UnicastKey) o;
            return Objects.equals(elemIndex, that.elemIndex) && Objects.equals(serverAddress, that.serverAddress) && Objects.equals(appKeyIndex, that.appKeyIndex);
        }

        @Override
        public int hashCode() {
            return Objects.hash(elemIndex, serverAddress, appKeyIndex);
        }
    }

    /**
     * The response is null on errors, cancellations and unacknowledged success; errorType is null
     * whenever the call succeeded.
     */
    public interface SchedulerClientCallback {
        void result(SchedulerClientRequest request, SchedulerClientResponse response, ErrorType errorType);
    }
}
