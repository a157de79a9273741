/*
 * Adds and removes an application key binding on a local vendor model in the native stack. Each
 * call resolves the stack Model for the LocalVendorModel through StackModelFinder, then passes the
 * key's index to the stack's binding add or delete call. Both steps run inside
 * MainThreadRunner.forceRunnableInMainThread. The package-private getters create a new finder and
 * runner on each call and keep no state.
 */
package com.belrinor.bluetoothmesh.adk.internal.cryptography_binder;

import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel;
import com.belrinor.bluetoothmesh.adk.data_model.key.AppKey;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingRunnable;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.Stack;

public class LocalModelBindingAdapter {
    StackModelFinder getStackModelFinder() {
        return new StackModelFinder();
    }

    Stack getStack() {
        return BluetoothMeshImpl.getInstance().getMesh().getStack();
    }

    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

    /**
     * The model lookup and the binding run in the same runnable, so both happen on the main
     * thread, and the method is declared to throw ApiException.
     */
    public void bind(final LocalVendorModel localVendorModel, final AppKey appKey) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                final Model vendorModel = getStackModelFinder().getVendorModel(localVendorModel);
                getStack().mesh_stack_model_binding_add(vendorModel, appKey.getKeyIndex());
            }
        });
    }

    /**
     * Mirrors bind but calls mesh_stack_model_binding_del, so it undoes a binding made with the
     * same model and key index.
     */
    public void unbind(final LocalVendorModel localVendorModel, final AppKey appKey) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                final Model vendorModel = getStackModelFinder().getVendorModel(localVendorModel);
                getStack().mesh_stack_model_binding_del(vendorModel, appKey.getKeyIndex());
            }
        });
    }
}
