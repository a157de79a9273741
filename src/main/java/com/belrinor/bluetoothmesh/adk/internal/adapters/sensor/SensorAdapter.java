package com.belrinor.bluetoothmesh.adk.internal.adapters.sensor;

import com.belrinor.bluetoothmesh.adk.functionality_control.GetGroupSensorStatusHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.SetGroupSensorStatusHandler;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.ClientAdapterBase;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueGetSensorModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueSetSensorSetupModelPrivate;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SensorCallback;
import com.belrinor.bluetoothmesh.adk_low.SensorClient;

/**
 * Receives sensor client status messages from the stack and matches them to the pending requests
 * registered through addCallback: a unicast request is answered once, a group request collects
 * replies until its handler is removed.
 */
public class SensorAdapter extends ClientAdapterBase<SensorClientRequest, SensorClientResponse> implements SensorCallback {

    private static SensorAdapter instance = new SensorAdapter();
    /**
     * Static, so every instance shares it. It is created on the first call to getClient unless
     * initSensorClient ran before.
     */
    private static SensorClient client = null;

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

    @Override
    protected synchronized SensorClient getClient() {
        if (client == null) {
            initSensorClient();
        }
        return client;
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

    public synchronized void removeHandler(GetGroupSensorStatusHandler handler) {
        removeGroupHandler(handler);
    }

    public synchronized void removeHandler(SetGroupSensorStatusHandler handler) {
        removeGroupHandler(handler);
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
        dispatch(response);
    }

    /**
     * A sensor status answers the request when it has the request's event type and, if the
     * request named a property, is for that property.
     */
    @Override
    protected boolean matches(SensorClientRequest request, SensorClientResponse response) {
        boolean propertyFits = request.getPropertyId() == null || request.getPropertyId() == response.getPropertyId();
        return propertyFits && request.getEventType() == response.getEventType();
    }

    public interface SensorClientCallback extends ClientCallback<SensorClientRequest, SensorClientResponse> {
    }
}
