/*
 * Wraps the mesh stack's key storage and the provisioner's network setup behind a replaceable
 * singleton. Keys are identified by a crypto key type (network, application or device) and an
 * index. Removal and lookup go through stackKeyDel and getStackKey, while adds, network creation
 * and initialisation call the Stack or Provisioner directly. Each stack or provisioner call is
 * handed to MainThreadRunner.forceRunnableInMainThread as a runnable or callable. Add, remove,
 * create and initialise let the stack's ApiException reach the caller, whereas key lookups return
 * null and device removal only logs the error.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingRunnable;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk.internal.util.NoExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Provisioner;
import com.belrinor.bluetoothmesh.adk_low.Stack;
import com.belrinor.bluetoothmesh.adk_low.Stack.KEY_CURRENCY;
import com.belrinor.bluetoothmesh.adk_low.Stack.MESH_CRYPTO_KEY_TYPE;

public class StackKeys {

    /**
     * Can be reassigned through setInstance, so getInstance returns whichever object was installed
     * last.
     */
    private static StackKeys instance = new StackKeys();
    private static String TAG = "StackKeys";

    private StackKeys() {
    }

    public static StackKeys getInstance() {
        return instance;
    }

    public static void setInstance(StackKeys instance) {
        StackKeys.instance = instance;
    }

    /**
     * The three remove methods differ only in the key type they pass to stackKeyDel, and each lets
     * the stack's ApiException propagate.
     */
    public void removeNetKey(int networkKeyIndex) throws ApiException {
        stackKeyDel(MESH_CRYPTO_KEY_TYPE.NET, networkKeyIndex);
    }


    public void removeAppKey(int applicationKeyIndex) throws ApiException {
        stackKeyDel(MESH_CRYPTO_KEY_TYPE.APP, applicationKeyIndex);
    }

    public void removeDevKey(int deviceKeyIndex) throws ApiException {
        stackKeyDel(MESH_CRYPTO_KEY_TYPE.DEV, deviceKeyIndex);
    }

    /**
     * Unlike the remove methods, a failure here is logged and swallowed, so the caller cannot
     * detect it.
     */
    public void removeDeviceFromTheMeshStack(final byte[] deviceUUID) {
        getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getProvisioner().mesh_provisioner_ddb_delete(deviceUUID);
                } catch (ApiException exception) {
                    Logger.e(TAG, "removeDeviceFromTheMeshStack: error=" + exception);
                }
            }
        });
    }


    public byte[] getCurrentNetKey(int networkKeyIndex) {
        // Current and previous variants differ only in the KEY_CURRENCY passed; see getStackKey
        // for the null result.
        return getStackKey(MESH_CRYPTO_KEY_TYPE.NET, networkKeyIndex, KEY_CURRENCY.CURRENT);
    }

    public byte[] getOldNetKey(int networkKeyIndex) {
        return getStackKey(MESH_CRYPTO_KEY_TYPE.NET, networkKeyIndex, KEY_CURRENCY.PREVIOUS);
    }

    public byte[] getCurrentAppKey(int applicationKeyIndex) {
        return getStackKey(MESH_CRYPTO_KEY_TYPE.APP, applicationKeyIndex, KEY_CURRENCY.CURRENT);
    }

    public byte[] getOldAppKey(int applicationKeyIndex) {
        return getStackKey(MESH_CRYPTO_KEY_TYPE.APP, applicationKeyIndex, KEY_CURRENCY.PREVIOUS);
    }

    public byte[] getCurrentDevKey(int deviceKeyIndex) {
        return getStackKey(MESH_CRYPTO_KEY_TYPE.DEV, deviceKeyIndex, KEY_CURRENCY.CURRENT);
    }

    public void addAppKey(final byte[] applicationKey, final SubnetImpl subnet, final int applicationKeyIndex) throws ApiException {
        // The net key index is read from the subnet on the calling thread before dispatch, so the
        // subnet must have a net key at call time.
        final int netIndex = subnet.getNetKey().getKeyIndex();
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                getStack().mesh_stack_key_add_app(netIndex, applicationKeyIndex, applicationKey);
            }
        });
    }

    public void addAppKey(final byte[] applicationKey,
                          final byte[] previousApplicationKey,
                          final SubnetImpl subnetImpl,
                          final int applicationKeyIndex) throws ApiException {

        // A null previous key falls back to the plain add; otherwise the current and previous keys
        // go to the full variant under the same net and app indices.
        if (previousApplicationKey == null) {
            addAppKey(applicationKey, subnetImpl, applicationKeyIndex);
        } else {
            getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
                @Override
                public void run() throws ApiException {
                    // Here the net key index is read inside the task, unlike in the three-argument
                    // overload.
                    getStack().mesh_stack_key_add_app_full
                            (subnetImpl.getNetKey().getKeyIndex(),
                                    applicationKeyIndex,
                                    applicationKey,
                                    previousApplicationKey
                            );
                }
            });
        }
    }

    public void addNetKey(final byte[] networkKey, final int networkKeyIndex) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                getStack().mesh_stack_key_add_net(networkKeyIndex, networkKey);
            }
        });
    }

    public void addNetKey(final byte[] networkKey,
                          final byte[] previousNetworkKey,
                          final int keyIndex,
                          final int keyRefreshPhase) throws ApiException {
        // Same pattern as addAppKey: without a previous key, the keyRefreshPhase argument is
        // dropped and only the current key is added.
        if (previousNetworkKey == null) {
            addNetKey(networkKey, keyIndex);
        } else {
            getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
                @Override
                public void run() throws ApiException {
                    getStack().mesh_stack_key_add_net_full(keyIndex, networkKey, previousNetworkKey, keyRefreshPhase);
                }
            });
        }
    }

    /**
     * Returns the integer the provisioner gives back for the new network key, unboxed from the
     * callable's Integer.
     */
    public int createNetworkKey(final byte[] networkKey) throws ApiException {
        return getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingCallable<Integer>() {
            @Override
            public Integer call() throws ApiException {
                return getProvisioner().mesh_provisioner_create_network(networkKey);
            }
        });
    }

    /**
     * address and ivIndex are passed to the provisioner unchanged, with no range checks at this
     * level.
     */
    public void initializeNetworkWithAddress(final int address, final int ivIndex) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                getProvisioner().mesh_provisioner_initialize_network(address, ivIndex);
            }
        });
    }

    /**
     * The count for the given key type comes back from the stack boxed as a Long.
     */
    public Long getNumberOfKeys(final MESH_CRYPTO_KEY_TYPE keyType) {
        return getMainThreadRunner().forceRunnableInMainThread(new NoExceptionThrowingCallable<Long>() {
            @Override
            public Long call() {
                return getStack().mesh_stack_keys(keyType);
            }
        });
    }

    /**
     * Shared by the three remove methods; the ApiException escapes the runnable toward the caller.
     */
    private void stackKeyDel(final MESH_CRYPTO_KEY_TYPE meshCryptoKeyType, final int keyIndex) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                getStack().mesh_stack_key_del(meshCryptoKeyType, keyIndex);
            }
        });
    }

    /**
     * The ApiException is caught inside the task so that it fits a NoExceptionThrowingCallable;
     * the caller receives null instead, so every get key result can be null.
     */
    private byte[] getStackKey(final MESH_CRYPTO_KEY_TYPE meshCryptoKeyType, final int keyIndex, final KEY_CURRENCY currency) {
        return getMainThreadRunner().forceRunnableInMainThread(new NoExceptionThrowingCallable<byte[]>() {
            @Override
            public byte[] call() {
                try {
                    return getStack().mesh_stack_key(meshCryptoKeyType, keyIndex, currency);
                } catch (ApiException exception) {
                    Logger.e(TAG, "getStackKey: error=" + exception);
                    return null;
                }
            }
        });
    }

    /**
     * Fetched again from BluetoothMeshImpl on each call rather than cached, like getProvisioner
     * below.
     */
    Stack getStack() {
        return BluetoothMeshImpl.getInstance().getMesh().getStack();
    }

    Provisioner getProvisioner() {
        return BluetoothMeshImpl.getInstance().getMesh().getProvisioner();
    }

    /**
     * A new runner is made per operation, so nothing is shared between calls.
     */
    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

}
