/*
 * Sends generic get and set requests through a lazily created Generic client and matches the
 * status callbacks it delivers back to waiting callers. Each request first registers a
 * RequestCallbackBinding in a unicast or a group list; if sending throws, the binding is removed
 * and the callback gets the error at once. Every incoming status is turned into a
 * GenericClientResponse and offered to unicast bindings, which are dropped after their first
 * match, then to group bindings, which stay until removeHandler, then to notification handlers
 * registered by subscribeToRequest. Vendor values are sent through the VendorClient with their own
 * callback adapter, and vendor subscriptions go straight to the stack.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.generic;

import androidx.core.util.Pair;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.GenericGroupHandler;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.GenericControlGetRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.GenericControlSetRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.VendorControlSetRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.VendorControlSubscribeRequest;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingRunnable;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.ModelNotificationHandler;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Generic;
import com.belrinor.bluetoothmesh.adk_low.GenericCallback;
import com.belrinor.bluetoothmesh.adk_low.GenericState;
import com.belrinor.bluetoothmesh.adk_low.GenericStateType;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.Stack;
import com.belrinor.bluetoothmesh.adk_low.VendorClient;
import com.belrinor.bluetoothmesh.adk_low.callback.SendMessageCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Passes itself to createGeneric, so the stack's status reports arrive in
 * mesh_generic_client_impl_status of this object.
 */
public class GenericAdapter implements GenericCallback {

    private static final String TAG = "GenericAdapter";

    /**
     * Both are synchronized lists, not maps: unicastMap holds one-shot bindings, multicastMap
     * holds group bindings that receive every matching status.
     */
    final List<RequestCallbackBinding> unicastMap;
    final List<RequestCallbackBinding> multicastMap;
    /**
     * Keyed by (element address, generic state type); one handler per key, so subscribing twice
     * with the same key replaces the earlier handler.
     */
    final ConcurrentHashMap<Pair<Integer, GenericStateType>, ControlAdapterValueGetHandler> notificationMap;

    /**
     * Created eagerly; setInstance replaces it, and getInstance returns whichever instance was set
     * last.
     */
    private static GenericAdapter instance = new GenericAdapter();

    /**
     * Static, so one client is shared by every instance; getClient creates it on first use.
     */
    private static Generic client = null;

    /**
     * Read and incremented only inside the synchronized getNextTransactionId.
     */
    private static Integer transactionId = 0;

    public static GenericAdapter getInstance() {
        return instance;
    }


    public static void setInstance(GenericAdapter genericAdapter) {
        instance = genericAdapter;
    }


    private GenericAdapter() {
        unicastMap = Collections.synchronizedList(new ArrayList<RequestCallbackBinding>());
        multicastMap = Collections.synchronizedList(new ArrayList<RequestCallbackBinding>());
        notificationMap = new ConcurrentHashMap<>();
    }

    /**
     * Each call creates a new client and runs its init_all, replacing any client held before.
     */
    public synchronized void initGenericClient(){
        client = BluetoothMeshImpl.getInstance().getMesh().createGeneric(this);
        client.mesh_generic_init_all();
    }

    /**
     * This method prepares a message with given request to send immediately
     * @param request defines what kind of get value request should be sent
     * @param callback is invoked when response is received
     */
    public void getValue(GenericControlGetRequest request, GenericClientCallback callback) {
        // Registered before sending so that a status arriving right after the send can already
        // find its binding.
        RequestCallbackBinding binding = addCallback(callback, new GenericClientRequest(request));
        try {
            getClient().mesh_generic_client_get(
                    request.getModel(),
                    request.getState().getKind(),
                    request.getAppKeyIndex(),
                    request.getAddress(),
                    null, 0);
        } catch (ApiException e) {
            // addCallback put the binding in only one list; removing it from the other does
            // nothing.
            unicastMap.remove(binding);
            multicastMap.remove(binding);
            callback.result(null, new ErrorType(e));
        }
    }

    public void getValueWithParams(GenericControlGetRequest request, GenericClientCallback callback){
        RequestCallbackBinding binding = addCallback(callback, new GenericClientRequest(request));
        try {
            // Same flow as getValue, but the whole state is passed instead of only its kind.
            getClient().mesh_generic_client_get_params(request.getModel(), request.getState(), request.getAppKeyIndex(), request.getAddress(), null, 0);
        } catch (ApiException e) {
            unicastMap.remove(binding);
            multicastMap.remove(binding);
            callback.result(null, new ErrorType(e));
        }
    }

    /**
     * This method prepares a message with given request to send immediately
     * @param request defines what kind of set value request should be sent
     * @param callback is invoked when response is received
     */
    public void setValue(GenericControlSetRequest request, GenericClientCallback callback){
        RequestCallbackBinding binding = addCallback(callback, new GenericClientRequest(request));
        try {
            // The transaction id is the request's own id, or the next counter value when the
            // request has none.
            getClient().mesh_generic_client_set(
                    request.getModel(),
                    request.getAppKeyIndex(),
                    request.getAddress(),
                    null,
                    request.getGenericRequest(),
                    request.getTransitionMs(),
                    request.getDelayMs(),
                    request.getRequestReply(),
                    getTransactionId(request),
                    0);

            // Without a requested reply no status is expected, so the callback fires at once with
            // a null response and a null error. A unicast binding added above is removed first.
            if (!request.getRequestReply()) {
                unicastMap.remove(binding);
                callback.result(null, null);
            }
        } catch (ApiException e) {
            unicastMap.remove(binding);
            multicastMap.remove(binding);
            callback.result(null, new ErrorType(e));
        }
    }

    /**
     *
     * Removes handler and immediately invokes callback with task cancelled error type
     * @param handler is removed
     */
    public void removeHandler(GenericGroupHandler handler){
        // Matches by identity and cancels only the first binding found; the break stops iterating
        // right after the removal.
        for (RequestCallbackBinding binding : multicastMap){
            if (binding.request.getHandler() == handler){
                binding.callback.result(null, new ErrorType(ErrorType.TYPE.TASK_CANCELED));
                multicastMap.remove(binding);
                break;
            }
        }
    }

    @Override
    public void mesh_generic_client_impl_status(Model model, int client, int server, GenericState current_state, GenericState target_state, int remaining_ms, int nonrelayed, int appKeyIndex) {
        GenericClientResponse response = new GenericClientResponse();
        response.setModel(model);
        response.setClient(client);
        response.setServer(server);
        response.setCurrentState(current_state);
        response.setTargetState(target_state);
        response.setRemainingMs(remaining_ms);
        response.setNonrelayed(nonrelayed);
        response.setAppKeyIndex(appKeyIndex);

        processResponseForUnicast(response);
        processResponseForMulticast(response);
        processResponseForNotifications(response);
    }

    public void subscribeToRequest(final GenericControlGetRequest request) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                Integer elementAddress = request.getElementAddress();
                GenericStateType genericStateType = request.getControlValueGetSigModel().getGenericStateType();
                // This key must equal the one processResponseForNotifications builds from the
                // response's server address and state kind, or the handler is never found.
                Pair key = new Pair<>(elementAddress, genericStateType);
                // The handler is registered after the subscription add, so it is not registered if
                // the lookup or the subscription add throws.
                Model model = stackModelFinder()
                        .getSigModel(request.getControlValueGetSigModel());

                getStack().mesh_stack_model_subscription_add(model, request.getAddress(), request.getVirtualAddress());
                notificationMap.put(key, new ControlAdapterValueGetHandler(request, request.getNotificationHandler()));
            }
        });
    }

    public void unsubscribeFromRequest(final GenericControlGetRequest request) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                // The handler is removed before the model lookup, so notifications stop even if
                // the lookup or the subscription delete throws.
                Pair key = new Pair<>(request.getElementAddress(),request.getControlValueGetSigModel().getGenericStateType());
                notificationMap.remove(key);

                Model model = stackModelFinder()
                        .getSigModel(request.getControlValueGetSigModel());

                getStack().mesh_stack_model_subscription_del(model, request.getAddress(), request.getVirtualAddress());
            }
        });
    }

    /**
     * isGroupRequest alone decides the list, and thus whether the binding is removed after its
     * first match.
     */
    private RequestCallbackBinding addCallback(GenericClientCallback callback, GenericClientRequest request) {
        RequestCallbackBinding binding = new RequestCallbackBinding(request, callback);
        if (request.isGroupRequest()) {
            multicastMap.add(binding);
        } else {
            unicastMap.add(binding);
        }
        return binding;
    }

    /**
     * Calculates transaction id for set request
     * @param request a {@link GenericControlSetRequest} object
     * @return a short integer transaction id
     */
    int getTransactionId(GenericControlSetRequest request) {
        // For example, with no id on the request and the counter at 5, this returns 5 and leaves
        // the counter at 6.
        Integer model_transaction_id = request.getTransactionId();
        if (model_transaction_id == null) {
            model_transaction_id = getNextTransactionId();
        }

        return model_transaction_id;
    }

    /**
     * Loops through unicast callbacks and calls their synchronize handler
     * when request matches response
     * @param response a {@link GenericClientResponse} object
     */
    void processResponseForUnicast(GenericClientResponse response) {
        Set<RequestCallbackBinding> toBeRemoved = new HashSet<>();
        // Iterates a copy so callbacks that add or remove bindings do not disturb the loop; every
        // binding that matched is removed in one step afterwards.
        for (RequestCallbackBinding binding : new ArrayList<>(unicastMap)) {
            if (checkBindingMatchesResponse(binding, response)) {
                binding.callback.result(response, null);
                toBeRemoved.add(binding);
            }
        }
        unicastMap.removeAll(toBeRemoved);
    }

    /**
     * Loops through multicast callbacks and calls their synchronize handler
     * when request matches response
     * @param response a {@link GenericClientResponse} object
     */
    void processResponseForMulticast(GenericClientResponse response) {
        // Bindings are not removed here; only removeHandler or a failed send removes them.
        for (RequestCallbackBinding binding : new ArrayList<>(multicastMap)) {
            if (checkBindingMatchesResponse(binding, response)) {
                binding.callback.result(response, null);
            }
        }
    }

    /**
     * Looks for key consisting element's address and generic state type in map of {@link ModelNotificationHandler}
     * and calls its synchronize handler when that's present.
     * @param response a {@link GenericClientResponse} object containing notification data.
     */
    void processResponseForNotifications(GenericClientResponse response) {

        // The server address and current state kind of the status form the lookup key.
        Pair key = new Pair<>(response.getServer(), response.getCurrentState().getKind());
        ControlAdapterValueGetHandler handler = notificationMap.get(key);
        if (handler != null) {
            handler.getHandler().notification(response);
        }
    }

    /**
     * Check if request and response match
     * @param binding is {@link RequestCallbackBinding} object which describes received response
     *
     * @return <code>true</code> if request matches
     */
    private boolean checkBindingMatchesResponse(RequestCallbackBinding binding, GenericClientResponse response) {
        // All four checks must hold. The source matches either the request's server address or any
        // of its listed source addresses, so one group binding can accept statuses from several
        // servers.
        boolean modelMatches = binding.request.getModel().getModelId() == response.getModel().getModelId();
        boolean sourceMatches = binding.request.getServerAddress() == response.getServer() || binding.request.getSourceAddresses().contains(response.getServer());
        boolean appKeyMatches = binding.request.getAppKeyIndex() == response.getAppKeyIndex();
        // The expected response type is compared with the kind of the current state, not the
        // target state.
        boolean controlTypeMatches = binding.request.getResponseType() == response.getCurrentState().getKind();

        return modelMatches && sourceMatches && appKeyMatches && controlTypeMatches;
    }


    //Vendor related methods


    /**
     * Callback class for set value request
     */
    public interface SetVendorValueCallback{
        void result(VendorControlSetRequest request, boolean isSuccess, ErrorType errorType);
    }

    /**
     *
     * This method prepares a message with given request to send immediately according to configuration in callback
     * @param request {@link VendorControlSetRequest}
     * @param callback method's callback
     */
    public void setVendorValue(VendorControlSetRequest request, SetVendorValueCallback callback) {
        // The adapter is built before sending; if the send throws, it is never used and the
        // callback gets failure directly.
        SendMessageCallback messageCallback = map(request, callback);

        try {
            getVendor().mesh_vendor_model_send(
                    request.getModel(),
                    request.getAppKeyIndex(),
                    request.getAddress(),
                    null,
                    request.getMessage(),
                    request.getMessageFlags(),
                    messageCallback);
        } catch (ApiException e) {
            callback.result(request, false, new ErrorType(e));
        }
    }

    public void vendorSubscribeToRequest(final VendorControlSubscribeRequest request) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                Model model = stackModelFinder().getVendorModel(request.getVendorModel());

                // Vendor subscriptions pass null as the virtual address, so only the plain address
                // is subscribed.
                getStack().mesh_stack_model_subscription_add(model, request.getAddr(), null);
            }
        });
    }

    public void vendorUnsubscribeFromRequest(final VendorControlSubscribeRequest request) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                Model model = stackModelFinder().getVendorModel(request.getVendorModel());

                getStack().mesh_stack_model_subscription_del(model, request.getAddr(), null);
            }
        });
    }

    /**
     * Success is reported as (request, true, null); failure wraps the stack's reason code in an
     * ErrorType.
     */
    private SendMessageCallback map(final VendorControlSetRequest request, final SetVendorValueCallback callback) {
        return new SendMessageCallback() {
            @Override
            public void success() {
                callback.result(request, true, null);
            }

            @Override
            public void failure(int reason) {
                callback.result(request, false, new ErrorType(reason));
            }
        };
    }


    /**
     * Synchronized so concurrent first calls create a single client; initGenericClient locks the
     * same monitor, and re-entering it here is allowed.
     */
    synchronized Generic getClient() {
        if (client == null) {
            initGenericClient();
        }
        return client;
    }

    /**
     * Returns the current value, then increments it.
     */
    private synchronized int getNextTransactionId() {
        int tid = transactionId;
        transactionId = transactionId + 1;
        return tid;
    }

    VendorClient getVendor(){
        return BluetoothMeshImpl.getInstance().getMesh().getVendorClient();
    }

    Stack getStack(){
        return BluetoothMeshImpl.getInstance().getMesh().getStack();
    }

    /**
     * Returns a new finder on each call; package-private so a subclass in this package can supply
     * another.
     */
    StackModelFinder stackModelFinder(){
        return new StackModelFinder();
    }

    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

    /**
     * Pairs a subscribe request with its notification handler; processResponseForNotifications
     * reads only the handler.
     */
    static class ControlAdapterValueGetHandler {
        private GenericControlGetRequest request;
        private ModelNotificationHandler handler;

        ControlAdapterValueGetHandler(GenericControlGetRequest request, ModelNotificationHandler handler) {
            this.request = request;
            this.handler = handler;
        }

        public GenericControlGetRequest getRequest() {
            return request;
        }

        public ModelNotificationHandler getHandler() {
            return handler;
        }
    }

    static class RequestCallbackBinding {
        private GenericClientRequest request;
        private GenericClientCallback callback;

        RequestCallbackBinding(GenericClientRequest request, GenericClientCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        public GenericClientRequest getRequest() {
            return request;
        }

        public GenericClientCallback getCallback() {
            return callback;
        }
    }

    /**
     * Called with a response and a null error on a match, with a null response and an error on
     * failure or cancellation, and with both null after a set sent without a requested reply.
     */
    public interface GenericClientCallback {
        void result(GenericClientResponse response, ErrorType errorType);
    }

}
