package com.belrinor.bluetoothmesh.adk.internal.adapters.light_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlLightOnOffGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlModeGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlOccupancyModeGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlPropertyGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlLightOnOffSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlModeSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlOccupancyModeSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlPropertySet;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.LightControlCallback;
import com.belrinor.bluetoothmesh.adk_low.LightControlClient;
import com.belrinor.bluetoothmesh.adk_low.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends light control (LC) client requests to the stack and matches incoming status messages to
 * pending callbacks: acknowledged unicast requests are answered once, group requests collect
 * replies until their handler is removed.
 */
public class LightControlAdapter implements LightControlCallback {

    private static final String TAG = LightControlAdapter.class.getSimpleName();

    private static LightControlAdapter instance = new LightControlAdapter();
    /**
     * Static, so every instance shares it. It is created on the first call to getClient unless
     * initLightControlClient ran before.
     */
    private static LightControlClient client = null;

    final List<Value> unicastCallbacks = Collections.synchronizedList(new ArrayList<Value>());
    final List<Value> multicastCallbacks = Collections.synchronizedList(new ArrayList<Value>());

    private LightControlAdapter() {
    }

    public static LightControlAdapter getInstance() {
        return instance;
    }

    /**
     * Registers this adapter as the LightControlCallback, so status messages arrive at message.
     */
    public synchronized void initLightControlClient() {
        client = BluetoothMeshImpl.getInstance().getMesh().createLightControlClient(this);
    }

    synchronized LightControlClient getClient() {
        if (client == null) {
            initLightControlClient();
        }
        return client;
    }

    /**
     * Cancels only the first entry for the handler; its callback receives TASK_CANCELED before the
     * entry is removed.
     */
    public synchronized void removeHandler(LightControlGroupHandler handler) {
        for (Value v : multicastCallbacks) {
            if (v.request.getHandler() == handler) {
                v.callback.result(v.request, null, new ErrorType(ErrorType.TYPE.TASK_CANCELED));
                multicastCallbacks.remove(v);
                return;
            }
        }
    }

    public void getMode(final LightControlClientRequest<LightControlModeGet> request, LightControlClientCallback callback) {
        send(request, callback, true, new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                client.mesh_lc_client_get_mode(request.getModel(), request.getServerAddress(), request.getAppKeyIndex());
            }
        });
    }

    public void setMode(final LightControlClientRequest<LightControlModeSet> request, LightControlClientCallback callback) {
        send(request, callback, request.getFlags().getAcknowledged(), new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                client.mesh_lc_client_set_mode(request.getModel(), request.getServerAddress(), request.getAppKeyIndex(),
                        parseFlags(request.getFlags()), request.getRequest().getMode().ordinal());
            }
        });
    }

    public void getOccupancyMode(final LightControlClientRequest<LightControlOccupancyModeGet> request, LightControlClientCallback callback) {
        send(request, callback, true, new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                client.mesh_lc_client_get_om(request.getModel(), request.getServerAddress(), request.getAppKeyIndex());
            }
        });
    }

    public void setOccupancyMode(final LightControlClientRequest<LightControlOccupancyModeSet> request, LightControlClientCallback callback) {
        send(request, callback, request.getFlags().getAcknowledged(), new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                client.mesh_lc_client_set_om(request.getModel(), request.getServerAddress(), request.getAppKeyIndex(),
                        parseFlags(request.getFlags()), request.getRequest().getMode().ordinal());
            }
        });
    }

    public void getLightOnOff(final LightControlClientRequest<LightControlLightOnOffGet> request, LightControlClientCallback callback) {
        send(request, callback, true, new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                client.mesh_lc_client_get_light_onoff(request.getModel(), request.getServerAddress(), request.getAppKeyIndex());
            }
        });
    }

    public void setLightOnOff(final LightControlClientRequest<LightControlLightOnOffSet> request, LightControlClientCallback callback) {
        final LightControlLightOnOffSet set = request.getRequest();
        send(request, callback, request.getFlags().getAcknowledged(), new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                client.mesh_lc_client_set_light_onoff(request.getModel(), request.getServerAddress(), request.getAppKeyIndex(),
                        parseFlags(request.getFlags()), set.getLightOnOff().ordinal(), set.getTransactionId(),
                        parseOptional(set.getTransitionTime()), parseOptional(set.getDelay()));
            }
        });
    }

    public void getProperty(final LightControlClientRequest<LightControlPropertyGet> request, LightControlClientCallback callback) {
        send(request, callback, true, new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                client.mesh_lc_client_get_property(request.getModel(), request.getServerAddress(), request.getAppKeyIndex(),
                        request.getRequest().getPropertyId());
            }
        });
    }

    public void setProperty(final LightControlClientRequest<LightControlPropertySet> request, LightControlClientCallback callback) {
        send(request, callback, request.getFlags().getAcknowledged(), new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                client.mesh_lc_client_set_property(request.getModel(), request.getServerAddress(), request.getAppKeyIndex(),
                        parseFlags(request.getFlags()), request.getRequest().getPropertyId(), request.getRequest().getPropertyValue());
            }
        });
    }

    /**
     * The callback is registered before sending, so a status that arrives at once still finds it.
     * An unacknowledged request registers nothing and completes with a null response and a null
     * error as soon as it is sent.
     */
    private void send(LightControlClientRequest request, LightControlClientCallback callback, boolean acknowledged, ClientCall call) {
        Value value = new Value(request, callback);
        if (acknowledged) {
            addCallback(value);
        }

        try {
            call.call(getClient());
        } catch (ApiException e) {
            Logger.e(TAG, "send error: " + e.toString());
            unicastCallbacks.remove(value);
            multicastCallbacks.remove(value);
            callback.result(request, null, new ErrorType(e));
            return;
        }

        if (!acknowledged) {
            callback.result(request, null, null);
        }
    }

    private void addCallback(Value value) {
        if (value.request.isGroupRequest()) {
            multicastCallbacks.add(value);
        } else {
            unicastCallbacks.add(value);
        }
    }

    /**
     * Only the acknowledged bit is encoded: acknowledged gives 0x02, otherwise 0.
     */
    private int parseFlags(LightControlMessageFlags flags) {
        return flags.getAcknowledged() ? 0x02 : 0;
    }

    /**
     * A null optional value becomes -1.
     */
    private int parseOptional(Integer val) {
        return val == null ? -1 : val;
    }

    /**
     * One message completes every pending unicast request it matches and reaches every matching
     * group request.
     */
    @Override
    public void message(Model model, int src, int dst, int appKeyIndex, EVENT_TYPE eventType, byte[] data) {
        LightControlClientResponse response = new LightControlClientResponse();
        response.setModel(model);
        response.setSrc(src);
        response.setDst(dst);
        response.setAppKeyIndex(appKeyIndex);
        response.setEventType(eventType);
        response.setData(data);

        processResponseForUnicast(response);
        processResponseForMulticast(response);
    }

    private void processResponseForUnicast(LightControlClientResponse response) {
        List<Value> values = findValues(unicastCallbacks, response);
        unicastCallbacks.removeAll(values);
        for (Value v : values) {
            v.callback.result(v.request, response, null);
        }
    }

    /**
     * Group entries stay registered, so each further reply reaches the callback again.
     */
    private void processResponseForMulticast(LightControlClientResponse response) {
        for (Value v : findValues(multicastCallbacks, response)) {
            v.callback.result(v.request, response, null);
        }
    }

    /**
     * A request matches when the model id, the app key index and the request's own response check
     * agree, and the message comes from the server address or one of the group's elements.
     */
    private List<Value> findValues(List<Value> list, LightControlClientResponse response) {
        List<Value> values = new ArrayList<>();
        synchronized (list) {
            for (Value value : list) {
                boolean modelFits = value.request.getModel().getModelId() == response.getModel().getModelId();
                boolean addrFits = value.request.getServerAddress() == response.getSrc()
                        || (value.request.getSourceAddresses() != null && value.request.getSourceAddresses().contains(response.getSrc()));
                boolean keyIndexFits = value.request.getAppKeyIndex() == response.getAppKeyIndex();
                boolean responseFits = value.request.getRequest().matchResponse(response);

                if (modelFits && addrFits && keyIndexFits && responseFits) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    public interface LightControlClientCallback {
        void result(LightControlClientRequest request, LightControlClientResponse response, ErrorType errorType);
    }

    private interface ClientCall {
        void call(LightControlClient client) throws ApiException;
    }

    /**
     * Pairs a request with its callback.
     */
    class Value {
        private final LightControlClientRequest request;
        private final LightControlClientCallback callback;

        Value(LightControlClientRequest request, LightControlClientCallback callback) {
            this.request = request;
            this.callback = callback;
        }
    }
}
