package com.belrinor.bluetoothmesh.adk.internal.adapters.sensor;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.GetGroupSensorStatusHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.SetGroupSensorStatusHandler;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueGetSensorModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueSetSensorSetupModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SensorCallback;
import com.belrinor.bluetoothmesh.adk_low.SensorClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Receives sensor client status messages from the stack and matches them to the pending requests
 * registered through addCallback: a unicast request is answered once, a group request collects
 * replies until its handler is removed.
 */
public class SensorAdapter implements SensorCallback {

    private static final String TAG = SensorAdapter.class.getSimpleName();

    private static SensorAdapter instance = new SensorAdapter();
    /**
     * Static, so every instance shares it. It is created on the first call to getClient unless
     * initSensorClient ran before.
     */
    private static SensorClient client = null;

    final List<Value> unicastCallbacks = Collections.synchronizedList(new ArrayList<Value>());
    final List<Value> multicastCallbacks = Collections.synchronizedList(new ArrayList<Value>());

    private SensorAdapter() {
    }

    public static SensorAdapter getInstance() {
        return instance;
    }

    /**
     * Registers this adapter as the SensorCallback, so status messages arrive at message.
     */
    public synchronized void initSensorClient() {
        client = BluetoothMeshImpl.getInstance().getMesh().createSensorClient(this);
    }

    synchronized SensorClient getClient() {
        if (client == null) {
            initSensorClient();
        }
        return client;
    }

    /**
     * Registers a request whose status is awaited. The client is created first, so the status
     * cannot arrive before this adapter receives sensor messages.
     */
    public void addCallback(SensorClientRequest request, SensorClientCallback callback) {
        getClient();
        if (request.isGroupRequest()) {
            multicastCallbacks.add(new Value(request, callback));
        } else {
            unicastCallbacks.add(new Value(request, callback));
        }
    }

    /**
     * A get is always answered, so its callback is registered before sending; if the stack refuses
     * the message it is removed again and gets the error.
     */
    public void get(SensorClientRequest request, ControlValueGetSensorModelPrivate model, SensorClientCallback callback) {
        addCallback(request, callback);
        try {
            Integer propertyId = request.getPropertyId();
            model.send(getClient(), new StackModelFinder().getSensorModel(), request.getServerAddress(), request.getAppKeyIndex(),
                    propertyId == null ? 0 : propertyId);
        } catch (ApiException e) {
            failed(request, callback, e);
        }
    }

    /**
     * An unacknowledged set registers nothing and completes with a null response and a null error
     * as soon as it is sent.
     */
    public void set(SensorClientRequest request, ControlValueSetSensorSetupModelPrivate model, SensorClientCallback callback) {
        if (model.getAcknowledged()) {
            addCallback(request, callback);
        }
        try {
            model.send(getClient(), new StackModelFinder().getSensorModel(), request.getServerAddress(), request.getAppKeyIndex());
        } catch (ApiException e) {
            failed(request, callback, e);
            return;
        }
        if (!model.getAcknowledged()) {
            callback.result(request, null, null);
        }
    }

    private void failed(SensorClientRequest request, SensorClientCallback callback, ApiException e) {
        Logger.e(TAG, "send error: " + e.toString());
        for (List<Value> list : Arrays.asList(unicastCallbacks, multicastCallbacks)) {
            synchronized (list) {
                for (Value v : list) {
                    if (v.request == request) {
                        list.remove(v);
                        break;
                    }
                }
            }
        }
        callback.result(request, null, new ErrorType(e));
    }

    public synchronized void removeHandler(GetGroupSensorStatusHandler handler) {
        removeGroupHandler(handler);
    }

    public synchronized void removeHandler(SetGroupSensorStatusHandler handler) {
        removeGroupHandler(handler);
    }

    /**
     * Cancels only the first entry for the handler; its callback receives TASK_CANCELED before the
     * entry is removed.
     */
    private void removeGroupHandler(Object handler) {
        for (Value v : multicastCallbacks) {
            if (v.request.getHandler() == handler) {
                v.callback.result(v.request, null, new ErrorType(ErrorType.TYPE.TASK_CANCELED));
                multicastCallbacks.remove(v);
                return;
            }
        }
    }

    @Override
    public void message(Model model, int src, int dst, int appKeyIndex, int messageFlags, SENSOR_EVENT_TYPE eventType, int propertyId, byte[] data) {
        SensorClientResponse response = new SensorClientResponse();
        response.setModel(model);
        response.setSrc(src);
        response.setDst(dst);
        response.setAppKeyIndex(appKeyIndex);
        response.setMessageFlags(messageFlags);
        response.setEventType(eventType);
        response.setPropertyId(propertyId);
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
     * A request matches when the message is the status that answers it, comes from the server
     * address or one of the group's elements with the same app key index, and, if the request
     * named a property, is for that property.
     */
    private List<Value> findValues(List<Value> list, SensorClientResponse response) {
        List<Value> values = new ArrayList<>();
        synchronized (list) {
            for (Value value : list) {
                boolean addrFits = value.request.getServerAddress() == response.getSrc()
                        || (value.request.getSourceAddresses() != null && value.request.getSourceAddresses().contains(response.getSrc()));
                boolean propertyFits = value.request.getPropertyId() == null || value.request.getPropertyId() == response.getPropertyId();
                if (addrFits && propertyFits && value.request.getAppKeyIndex() == response.getAppKeyIndex()
                        && value.request.getEventType() == response.getEventType()) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    public interface SensorClientCallback {
        void result(SensorClientRequest request, SensorClientResponse response, ErrorType errorType);
    }

    class Value {
        private final SensorClientRequest request;
        private final SensorClientCallback callback;

        Value(SensorClientRequest request, SensorClientCallback callback) {
            this.request = request;
            this.callback = callback;
        }
    }
}
