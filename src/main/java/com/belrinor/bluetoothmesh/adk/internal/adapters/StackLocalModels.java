package com.belrinor.bluetoothmesh.adk.internal.adapters;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.Stack;

/**
 * Binds the app key of a group to every model of the local node, so the local clients can send
 * and receive with the group's key.
 */
public class StackLocalModels {

    private static final String TAG = StackLocalModels.class.getSimpleName();

    Stack getStack() {
        return BluetoothMeshImpl.getInstance().getMesh().getStack();
    }

    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

    /**
     * Groups loaded from the database are added before init_mesh, which loads the native library,
     * and init() sets the connectable device helper only after init_mesh. The stack restores its
     * own bindings when it starts, so those groups are not bound here.
     */
    public void bindToGroup(final GroupImpl group) {
        if (BluetoothMeshImpl.getInstance().getConnectableDeviceHelper() == null) {
            return;
        }
        final int appKeyIndex = group.getAppKey().getKeyIndex();
        runForEveryModel("bindToGroup", new ModelAction() {
            @Override
            public void run(Model model) throws ApiException {
                getStack().mesh_stack_model_binding_add(model, appKeyIndex);
            }
        });
    }

    public void unbindFromGroup(final GroupImpl group) {
        final int appKeyIndex = group.getAppKey().getKeyIndex();
        runForEveryModel("unbindFromGroup", new ModelAction() {
            @Override
            public void run(Model model) throws ApiException {
                getStack().mesh_stack_model_binding_del(model, appKeyIndex);
            }
        });
    }

    /**
     * Walks the local models on the main thread, starting from null and passing back the model
     * the stack returned, until it returns null. A model the stack refuses, such as the
     * configuration models that only use the device key, is logged and skipped.
     */
    private void runForEveryModel(final String operation, final ModelAction action) {
        getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
            @Override
            public void run() {
                Model model = getStack().mesh_stack_iterate_models(null);
                while (model != null) {
                    try {
                        action.run(model);
                    } catch (ApiException e) {
                        Logger.d(TAG, operation + ": model " + model + " skipped: " + e.toString());
                    }
                    model = getStack().mesh_stack_iterate_models(model);
                }
            }
        });
    }

    private interface ModelAction {
        void run(Model model) throws ApiException;
    }
}
