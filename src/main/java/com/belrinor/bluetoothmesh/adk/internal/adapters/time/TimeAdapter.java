package com.belrinor.bluetoothmesh.adk.internal.adapters.time;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeGroupHandler;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.ClientAdapterBase;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.TimeCallback;
import com.belrinor.bluetoothmesh.adk_low.TimeClient;

/**
 * Receives time client status messages from the stack and matches them to the pending requests
 * registered through addCallback: a unicast request is answered once, a group request collects
 * replies until its handler is removed.
 */
public class TimeAdapter extends ClientAdapterBase<TimeClientRequest, TimeClientResponse> implements TimeCallback {

    private static TimeAdapter instance = new TimeAdapter();
    /**
     * Static, so every instance shares it. It is created on the first call to getClient unless
     * initTimeClient ran before.
     */
    private static TimeClient client = null;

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

    @Override
    protected synchronized TimeClient getClient() {
        if (client == null) {
            initTimeClient();
        }
        return client;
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
            failed(request, callback, e);
        }
    }

    public synchronized void removeHandler(TimeGroupHandler handler) {
        removeGroupHandler(handler);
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
        dispatch(response);
    }

    /**
     * The request's own response check decides whether the status answers it.
     */
    @Override
    protected boolean matches(TimeClientRequest request, TimeClientResponse response) {
        return request.getRequest().matchResponse(response);
    }

    public interface TimeClientCallback extends ClientCallback<TimeClientRequest, TimeClientResponse> {
    }
}
