/*
 * Exposes the mesh stack's IV index controls as a singleton: reading and setting the current
 * index, and reading or toggling the recovery, update-procedure and update-test-mode flags. Each
 * of these hands a small task to MainThreadRunner.forceRunnableInMainThread, and that task calls
 * the Stack. Getters use a callable so the stack's value comes back to the caller, while setters
 * log an ApiException instead of throwing it. An IV update is asynchronous: requestUpdate stores
 * the handler and asks the stack to start, and the native callback later delivers the new index to
 * that stored handler. A recovery-needed event from the stack switches recovery mode on through
 * the same setter callers use.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.network.IvIndexUpdateEventHandler;
import com.belrinor.bluetoothmesh.adk.data_model.network.Network;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk.internal.util.NoExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Stack;
import com.belrinor.bluetoothmesh.adk_low.StackIvCallback;
import com.belrinor.bluetoothmesh.adk_low.StackIvCallbackNative;

public class IvIndexAdapter {
    private static final String TAG = "IvIndexAdapter";
    /**
     * Created eagerly when the class loads, and the private constructor allows no other instance,
     * so the callback field and requestUpdate refer to the same object.
     */
    private static IvIndexAdapter ivIndexAdapter = new IvIndexAdapter();

    /**
     * Holds the last handler passed to requestUpdate and is never cleared, so each later update
     * event goes to it until another request replaces it.
     */
    private IvIndexUpdateEventHandler ivIndexUpdateEventHandler;
    /**
     * Native wrapper around the stack's IV callbacks, built together with the singleton; both
     * events below run on whatever thread the stack delivers them on.
     */
    private StackIvCallbackNative stackIvCallbackNative = new StackIvCallbackNative(new StackIvCallback() {
        @Override
        public void mesh_platform_iv_update_event(int ivindex, int onoff) {
            Logger.d(TAG, "StackIvCallback:mesh_platform_iv_update_event" +
                    ":ivindex=" + ivindex +
                    ",transition=" + onoff);
            // Before the first requestUpdate call the field is null, so update events are only
            // logged.
            if (ivIndexUpdateEventHandler != null) {
                ivIndexUpdateEventHandler.success(ivindex, Network.IvIndexUpdateState.getState(onoff));
            }
        }

        @Override
        public void mesh_platform_iv_recovery_needed_event(int node_ivindex, int network_ivindex) {
            Logger.d(TAG, "StackIvCallback:mesh_platform_iv_recovery_needed_event" +
                    ":node_ivindex=" + node_ivindex +
                    ",network_ivindex=" + network_ivindex);
            // Both index values are only logged; the response is to turn recovery mode on through
            // the public setter, which queues its own main-thread task.
            setRecoveryModeState(true);
        }
    });

    private IvIndexAdapter() {
    }

    public static IvIndexAdapter getInstance() {
        return ivIndexAdapter;
    }

    public void requestUpdate(final IvIndexUpdateEventHandler ivIndexUpdateEventHandler) {
        getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
            @Override
            public void run() {
                // The handler is stored before the request is made, so a callback fired during
                // mesh_stack_ivindex_update_request already finds it.
                IvIndexAdapter.getInstance().ivIndexUpdateEventHandler = ivIndexUpdateEventHandler;
                try {
                    getStack().mesh_stack_ivindex_update_request();
                } catch (ApiException exception) {
                    // A rejected request is reported to the handler passed in here, and that
                    // handler stays stored for later events.
                    ivIndexUpdateEventHandler.error(new ErrorType(exception));
                }
            }
        });
    }

    /**
     * Returns the stack's current IV index boxed as an Integer; the callable form is what lets the
     * value travel back to the caller.
     */
    public Integer getCurrentIndex() {
        return getMainThreadRunner().forceRunnableInMainThread(new NoExceptionThrowingCallable<Integer>() {
            @Override
            public Integer call() {
                return getStack().mesh_stack_iv_index();
            }
        });

    }

    public void setCurrentIndex(final int ivIndex) {
        getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getStack().mesh_stack_iv_index_set(ivIndex);
                } catch (ApiException e) {
                    Logger.e(TAG, "setCurrentIndex:error=" + new ErrorType(e).toString());
                }
            }
        });
    }

    public boolean getRecoveryModeState() {
        return getMainThreadRunner().forceRunnableInMainThread(new NoExceptionThrowingCallable<Boolean>() {
            @Override
            public Boolean call() {
                // The stack encodes the flag as an int: 1 reads as true, and any other value, such
                // as 0 or 2, reads as false.
                return getStack().mesh_stack_ivindex_recovery() == 1;
            }
        });
    }

    public void setRecoveryModeState(final boolean active) {
        getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
            @Override
            public void run() {
                // Maps true to 1 and false to 0, the encoding the getter reads back. A stack error
                // is only logged, so the caller cannot tell that the flag did not change.
                int value = 1;
                if (!active) {
                    value = 0;
                }
                try {
                    getStack().mesh_stack_ivindex_recovery_set(value);
                } catch (ApiException e) {
                    Logger.e(TAG, "getRecoveryModeState:error=" + new ErrorType(e).toString());
                }
            }
        });
    }

    public boolean getUpdateProcedureState() {
        return getMainThreadRunner().forceRunnableInMainThread(new NoExceptionThrowingCallable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses the same 1-means-true encoding as the recovery flag.
                return getStack().mesh_stack_ivindex_update_state() == 1;
            }
        });
    }

    public void setUpdateProcedureState(final boolean active) {
        getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
            @Override
            public void run() {
                int value = 1;
                if (!active) {
                    value = 0;
                }
                try {
                    getStack().mesh_stack_ivindex_update_state_set(value);
                } catch (ApiException e) {
                    Logger.e(TAG, "setUpdateProcedureState:error=" + new ErrorType(e).toString());
                }
            }
        });
    }

    public boolean getUpdateTestModeState() {
        return getMainThreadRunner().forceRunnableInMainThread(new NoExceptionThrowingCallable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses the same 1-means-true encoding as the other flags.
                return getStack().mesh_stack_ivindex_update_test_mode() == 1;
            }
        });
    }

    public void setUpdateTestModeState(final boolean active) {
        getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
            @Override
            public void run() {
                int value = 1;
                if (!active) {
                    value = 0;
                }
                try {
                    getStack().mesh_stack_ivindex_update_test_mode_set(value);
                } catch (ApiException e) {
                    Logger.e(TAG, "setUpdateTestModeState:error=" + new ErrorType(e).toString());
                }
            }
        });
    }

    /**
     * Looked up again on every call rather than cached; package-private, so code in the same
     * package can call or override it.
     */
    Stack getStack() {
        return BluetoothMeshImpl.getInstance().getMesh().getStack();
    }

    /**
     * A fresh MainThreadRunner is created for each operation, so no runner state carries over
     * between calls.
     */
    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }
}
