package com.belrinor.bluetoothmesh.adk.internal.adapters.time;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeGroupHandler;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.TimeCallback;
import com.belrinor.bluetoothmesh.adk_low.TimeClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives time client status messages from the stack and matches them to the pending requests
 * registered through addCallback: a unicast request is answered once, a group request collects
 * replies until its handler is removed.
 */
public class TimeAdapter implements TimeCallback {

    private static final String TAG = TimeAdapter.class.getSimpleName();

    private static TimeAdapter instance = new TimeAdapter();
    /**
     * Static, so every instance shares it. It is created on the first call to getClient unless
     * initTimeClient ran before.
     */
    private static TimeClient client = null;

    final List<Value> unicastCallbacks = Collections.synchronizedList(new ArrayList<Value>());
    final List<Value> multicastCallbacks = Collections.synchronizedList(new ArrayList<Value>());

    private TimeAdapter() {
    }

    public static TimeAdapter getInstance() {
        return instance;
    }

    /**
     * Registers this adapter as the TimeCallback, so status messages arrive at message.
     */
    public synchronized void initTimeClient() {
        client = BluetoothMeshImpl.getInstance().getMesh().createTimeClient(this);
    }

    synchronized TimeClient getClient() {
        if (client == null) {
            initTimeClient();
        }
        return client;
    }

    /**
     * Registers a request whose status is awaited. The client is created first, so the status
     * cannot arrive before this adapter receives time messages.
     */
    public void addCallback(TimeClientRequest request, TimeClientCallback callback) {
        getClient();
        if (request.isGroupRequest()) {
            multicastCallbacks.add(new Value(request, callback));
        } else {
            unicastCallbacks.add(new Value(request, callback));
        }
    }

    /**
     * Every time message is acknowledged, so the callback is always registered before sending; if
     * the stack refuses the message it is removed again and gets the error.
     */
    public void send(TimeClientRequest request, TimeClientCallback callback) {
        addCallback(request, callback);
        try {
            request.getRequest().send(getClient(), new StackModelFinder().getTimeModel(), request.getServerAddress(), request.getAppKeyIndex());
        } catch (ApiException e) {
            Logger.e(TAG, "send error: " + e.toString());
            removeCallback(unicastCallbacks, request);
            removeCallback(multicastCallbacks, request);
            callback.result(request, null, new ErrorType(e));
        }
    }

    private void removeCallback(List<Value> list, TimeClientRequest request) {
        synchronized (list) {
            for (Value v : list) {
                if (v.request == request) {
                    list.remove(v);
                    return;
                }
            }
        }
    }

    /**
     * Cancels only the first entry for the handler; its callback receives TASK_CANCELED before the
     * entry is removed.
     */
    public synchronized void removeHandler(TimeGroupHandler handler) {
        for (Value v : multicastCallbacks) {
            if (v.request.getHandler() == handler) {
                v.callback.result(v.request, null, new ErrorType(ErrorType.TYPE.TASK_CANCELED));
                multicastCallbacks.remove(v);
                return;
            }
        }
    }

    @Override
    public void message(int element, int src, int dst, int appKeyIndex, EVENT_TYPE eventType, byte[] data) {
        TimeClientResponse response = new TimeClientResponse();
        response.setElement(element);
        response.setSrc(src);
        response.setDst(dst);
        response.setAppKeyIndex(appKeyIndex);
        response.setEventType(eventType);
        response.setData(data);

        List<Value> unicast = findValues(unicastCallbacks, response);
        unicastCallbacks.removeAll(unicast);
        for (Value v : unicast) {
            v.callback.result(v.request, response, null);
        }
        // Group entries stay registered, so each further reply reaches the callback again.
        for (Value v : findValues(multicastCallbacks, response)) {
            v.callback.result(v.request, response, null);
        }
    }

    /**
     * A request matches when the app key index and the request's own response check agree, and
     * the message comes from the server address or one of the group's elements.
     */
    private List<Value> findValues(List<Value> list, TimeClientResponse response) {
        List<Value> values = new ArrayList<>();
        synchronized (list) {
            for (Value value : list) {
                boolean addrFits = value.request.getServerAddress() == response.getSrc()
                        || (value.request.getSourceAddresses() != null && value.request.getSourceAddresses().contains(response.getSrc()));
                if (addrFits && value.request.getAppKeyIndex() == response.getAppKeyIndex()
                        && value.request.getRequest().matchResponse(response)) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    public interface TimeClientCallback {
        void result(TimeClientRequest request, TimeClientResponse response, ErrorType errorType);
    }

    class Value {
        private final TimeClientRequest request;
        private final TimeClientCallback callback;

        Value(TimeClientRequest request, TimeClientCallback callback) {
            this.request = request;
            this.callback = callback;
        }
    }
}
