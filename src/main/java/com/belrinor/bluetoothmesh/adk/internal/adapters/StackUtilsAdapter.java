package com.belrinor.bluetoothmesh.adk.internal.adapters;

import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDeviceMatchResult;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.connectable_device.ConnectableDeviceMatchResultImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk.internal.util.NoExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.MatchResult;
import com.belrinor.bluetoothmesh.adk_low.Provisioner;
import com.belrinor.bluetoothmesh.adk_low.Stack;

/**
 * Thin wrappers over stack and provisioner utilities. Most of them run their stack call on the
 * main thread.
 */
public class StackUtilsAdapter {

    Stack getStack(){
        return BluetoothMeshImpl.getInstance().getMesh().getStack();
    }

    Provisioner getProvisioner(){
        return BluetoothMeshImpl.getInstance().getMesh().getProvisioner();
    }

    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

    /**
     * Reads the mesh address stored in the provisioner device database for this UUID. A failed
     * lookup surfaces as ApiException.
     */
    public int addressByDeviceUUID(byte[] deviceUUID) throws ApiException {
        return getProvisioner().mesh_provisioner_ddb_get(deviceUUID).getMeshAddress();
    }

    /**
     * This method checks if given device UUID and service data matches using various
     * matching procedures defined in the network stack.
     *
     * @param deviceUUID device id
     * @param serviceData service data
     * @return true if deviceUUID matches service data and false otherwise
     * @throws ApiException if matching types are unsupported or device UUID unknown
     */
    public boolean deviceIdentityMatches(final byte[] deviceUUID, final byte [] serviceData) throws ApiException {
        return getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingCallable<Boolean>() {

            @Override
            public Boolean call() throws ApiException {
                // The address lookup is inside the callable, so both the database read and the
                // match run on the main thread. A failure in either one is thrown to the caller.
                return getStack()
                        .mesh_stack_proxy_service_network_match_for_address(
                                addressByDeviceUUID(deviceUUID),
                                serviceData);
            }
        });
    }

    /**
     * Gets the local address that is linked to given element index
     * @param elementIndex an index of element
     * @return local address associated with element
     */
    public int getLocalAddress(final int elementIndex){
        return getMainThreadRunner().forceRunnableInMainThread(new NoExceptionThrowingCallable<Integer>() {

            @Override
            public Integer call() {
                return getStack().mesh_stack_element_addr(elementIndex);
            }
        });
    }

    /**
     * Matches advertising data against the network for a given address and returns the key index
     * together with the match flag.
     */
    public ConnectableDeviceMatchResult getNetworkMatchResult(final int address, final byte[] advertisingData) throws InterruptedException {
        // Declared final so the runnable can fill it in. Reading it after the call assumes
        // forceRunnableInMainThread has waited for the runnable to finish.
        final ConnectableDeviceMatchResultImpl connectableDeviceMatchResult = new ConnectableDeviceMatchResultImpl();

        getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
            @Override
            public void run() {
                MatchResult matchResult = getStack().mesh_stack_proxy_service_network_match(address, advertisingData);
                connectableDeviceMatchResult.setNetworkIndex(matchResult.getKeyIndex());
                connectableDeviceMatchResult.setMatchResult(matchResult.getMatch());
            }
        });

        return connectableDeviceMatchResult;
    }

    /**
     * Matches against an explicit network key rather than looking one up by address.
     */
    public boolean doesNetKeyMatch(final byte[] netKey, final byte[] advertisingData) {
       return getMainThreadRunner().forceRunnableInMainThread(new NoExceptionThrowingCallable<Boolean>() {

            @Override
            public Boolean call() {
                return getStack().mesh_stack_proxy_service_network_match_key(netKey, advertisingData);
            }
        });
    }
}
