package com.belrinor.bluetoothmesh.adk.internal.adapters;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pending requests of a model client adapter and their matching to status messages: a
 * unicast request is answered once, a group request collects replies until its handler is
 * removed. Q is the adapter's request type, S its response type.
 */
public abstract class ClientAdapterBase<Q extends ClientRequest, S extends ClientResponseBase<?>> {

    final List<Value> unicastCallbacks = Collections.synchronizedList(new ArrayList<Value>());
    final List<Value> multicastCallbacks = Collections.synchronizedList(new ArrayList<Value>());

    /**
     * Returns the stack client, creating it on the first call.
     */
    protected abstract Object getClient();

    /**
     * The part of the match that depends on the model: whether the response is the status that
     * answers the request.
     */
    protected abstract boolean matches(Q request, S response);

    /**
     * Registers a request whose status is awaited. The client is created first, so the status
     * cannot arrive before this adapter receives its messages.
     */
    public void addCallback(Q request, ClientCallback<Q, S> callback) {
        getClient();
        if (request.isGroupRequest()) {
            multicastCallbacks.add(new Value(request, callback));
        } else {
            unicastCallbacks.add(new Value(request, callback));
        }
    }

    /**
     * Removes the registered request the stack refused to send, and reports the error.
     */
    protected void failed(Q request, ClientCallback<Q, S> callback, ApiException e) {
        Logger.e(getClass().getSimpleName(), "send error: " + e.toString());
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

    /**
     * Cancels only the first entry for the handler; its callback receives TASK_CANCELED before the
     * entry is removed.
     */
    protected void removeGroupHandler(Object handler) {
        Value found = null;
        synchronized (multicastCallbacks) {
            for (Value v : multicastCallbacks) {
                if (v.request.getHandler() == handler) {
                    found = v;
                    break;
                }
            }
        }
        if (found != null) {
            found.callback.result(found.request, null, new ErrorType(ErrorType.TYPE.TASK_CANCELED));
            multicastCallbacks.remove(found);
        }
    }

    /**
     * Hands a status message to the requests it answers.
     */
    protected void dispatch(S response) {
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
     * A request matches when the message comes from the server address or one of the group's
     * elements, with the same app key index, and matches says it answers the request.
     */
    private List<Value> findValues(List<Value> list, S response) {
        List<Value> values = new ArrayList<>();
        synchronized (list) {
            for (Value value : list) {
                boolean addrFits = value.request.getServerAddress() == response.getSrc()
                        || (value.request.getSourceAddresses() != null && value.request.getSourceAddresses().contains(response.getSrc()));
                if (addrFits && value.request.getAppKeyIndex() == response.getAppKeyIndex()
                        && matches(value.request, response)) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    public interface ClientCallback<Q, S> {
        void result(Q request, S response, ErrorType errorType);
    }

    class Value {
        private final Q request;
        private final ClientCallback<Q, S> callback;

        Value(Q request, ClientCallback<Q, S> callback) {
            this.request = request;
            this.callback = callback;
        }
    }
}
