/*
 * Each public get or set wraps one stack call in a ClientCall and passes it to send, which uses
 * the acknowledged flag to decide whether to register the callback before the call and whether to
 * complete it right after. Gets pass true, since the server answers them with a status, while sets
 * follow the request's flags. Statuses come back on message, which copies the stack's arguments
 * into a LightControlClientResponse and hands it to dispatch, where matches pairs it with pending
 * requests. The single instance and the stack client are static, and the client is created lazily
 * on first use.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.light_control;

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
import com.belrinor.bluetoothmesh.adk.internal.adapters.ClientAdapterBase;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.LightControlCallback;
import com.belrinor.bluetoothmesh.adk_low.LightControlClient;
import com.belrinor.bluetoothmesh.adk_low.Model;

/**
 * Sends light control (LC) client requests to the stack and matches incoming status messages to
 * pending callbacks: acknowledged unicast requests are answered once, group requests collect
 * replies until their handler is removed.
 */
public class LightControlAdapter extends ClientAdapterBase<LightControlClientRequest, LightControlClientResponse> implements LightControlCallback {

    /**
     * Created when the class loads; the private constructor leaves this as the only instance,
     * which is also the lock the synchronized methods share.
     */
    private static LightControlAdapter instance = new LightControlAdapter();
    /**
     * Static, so every instance shares it. It is created on the first call to getClient unless
     * initLightControlClient ran before.
     */
    private static LightControlClient client = null;

    private LightControlAdapter() {
    }

    public static LightControlAdapter getInstance() {
        return instance;
    }

    /**
     * Registers this adapter as the LightControlCallback, so status messages arrive at message.
     */
    public synchronized void initLightControlClient() {
        // Each call asks the mesh for a client and overwrites the static field, so calling it
        // again replaces the client that getClient returns.
        client = BluetoothMeshImpl.getInstance().getMesh().createLightControlClient(this);
    }

    @Override
    protected synchronized LightControlClient getClient() {
        // Lazy creation runs under the instance lock, so two threads sending at once cannot both
        // create a client.
        if (client == null) {
            initLightControlClient();
        }
        return client;
    }

    public synchronized void removeHandler(LightControlGroupHandler handler) {
        // Removes the group callback registered with this handler through the base class; until
        // then a group request keeps collecting replies.
        removeGroupHandler(handler);
    }

    public void getMode(final LightControlClientRequest<LightControlModeGet> request, LightControlClientCallback callback) {
        send(request, callback, true, new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                // Gets carry no flags, transaction id or value, only the model, the destination
                // and the app key index.
                client.mesh_lc_client_get_mode(request.getModel(), request.getServerAddress(), request.getAppKeyIndex());
            }
        });
    }

    public void setMode(final LightControlClientRequest<LightControlModeSet> request, LightControlClientCallback callback) {
        // The same getAcknowledged value decides both whether send waits for a status and the
        // flags int passed to the stack, so the two cannot disagree.
        send(request, callback, request.getFlags().getAcknowledged(), new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                // The mode goes out as the enum constant's ordinal, so reordering that enum's
                // constants changes the value sent.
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
                // As in setMode, the occupancy mode is sent as its ordinal.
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
        // Read once outside the anonymous class so the call can capture it as a final local.
        final LightControlLightOnOffSet set = request.getRequest();
        send(request, callback, request.getFlags().getAcknowledged(), new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                // Transition time and delay go through parseOptional, so an absent value is sent
                // as -1 instead of unboxing null, which would throw NullPointerException.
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
                // A property get sends only the property id; the request class's matchResponse
                // later decides which status answers it.
                client.mesh_lc_client_get_property(request.getModel(), request.getServerAddress(), request.getAppKeyIndex(),
                        request.getRequest().getPropertyId());
            }
        });
    }

    public void setProperty(final LightControlClientRequest<LightControlPropertySet> request, LightControlClientCallback callback) {
        send(request, callback, request.getFlags().getAcknowledged(), new ClientCall() {
            @Override
            public void call(LightControlClient client) throws ApiException {
                // The property id and value are passed from the request object unchanged.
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
        if (acknowledged) {
            addCallback(request, callback);
        }

        try {
            // getClient runs inside the try, so the first send may also create the stack client
            // here.
            call.call(getClient());
        } catch (ApiException e) {
            // Hands the error to the base class and returns, so an unacknowledged request is not
            // also completed as a success below.
            failed(request, callback, e);
            return;
        }

        if (!acknowledged) {
            callback.result(request, null, null);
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
        // For example, a transition time of 200 passes through as 200, while an absent one is sent
        // as -1.
        return val == null ? -1 : val;
    }

    @Override
    public void message(Model model, int src, int dst, int appKeyIndex, EVENT_TYPE eventType, byte[] data) {
        // Called by the stack for each light control status; a fresh response object is built per
        // message before dispatch matches it.
        LightControlClientResponse response = new LightControlClientResponse();
        response.setModel(model);
        response.setSrc(src);
        response.setDst(dst);
        response.setAppKeyIndex(appKeyIndex);
        response.setEventType(eventType);
        response.setData(data);
        dispatch(response);
    }

    /**
     * A status answers the request when it comes from the same model and the request's own
     * response check agrees.
     */
    @Override
    protected boolean matches(LightControlClientRequest request, LightControlClientResponse response) {
        // The model ids are compared first and && stops there, so a status from another model
        // never reaches matchResponse.
        return request.getModel().getModelId() == response.getModel().getModelId() && request.getRequest().matchResponse(response);
    }

    /**
     * Named here so callers can pass light control callbacks without spelling out the generic
     * types.
     */
    public interface LightControlClientCallback extends ClientCallback<LightControlClientRequest, LightControlClientResponse> {
    }

    /**
     * Lets send wrap each stack call with the same registration, error and completion handling.
     */
    private interface ClientCall {
        void call(LightControlClient client) throws ApiException;
    }
}
