/*
 * Wraps the stack's virtual address operations: adding an address to get an index, reading the
 * address stored at an index, finding the index of an address, raising or lowering its reference
 * count, and computing its hash. Each public method wraps one stack call in a callable or runnable
 * and passes it to forceRunnableInMainThread on a fresh MainThreadRunner, returning its result.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingRunnable;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Stack;

/**
 * Runs the stack's virtual address operations on the main thread
 */
public class VirtualAddressAdapter {

    /**
     * The stack is fetched from the BluetoothMeshImpl singleton inside each task rather than kept
     * in a field, so nothing is cached between calls.
     */
    Stack stack() {
        return BluetoothMeshImpl.getInstance().getMesh().getStack();
    }

    public byte[] getAddress(final int virtualAddressIndex) throws ApiException {
        return getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingCallable<byte[]>() {
            @Override
            public byte[] call() throws ApiException {
                return stack().mesh_stack_virtual_addr(virtualAddressIndex);
            }
        });
    }

    public int addAddress(final byte[] virtualAddress) throws ApiException {
        return getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingCallable<Integer>() {
            @Override
            public Integer call() throws ApiException {
                return stack().mesh_stack_virtual_addr_add(virtualAddress);
            }
        });
    }

    public void incrementReferenceCount(final int virtualAddressIndex) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable(){
            @Override
            public void run() throws ApiException {
                stack().mesh_stack_virtual_addr_ref(virtualAddressIndex);
            }
        });
    }

    public void decrementReferenceCount(final int virtualAddressIndex) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                stack().mesh_stack_virtual_addr_unref(virtualAddressIndex);
            }
        });
    }

    public int findAddressIndex(final byte[] virtualAddress) throws ApiException {
        return getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingCallable<Integer>() {
            @Override
            public Integer call() throws ApiException {
                return stack().mesh_stack_virtual_addr_find(virtualAddress);
            }
        });
    }

    /**
     * Hashes the given address bytes through the stack's crypto call; no index or stored entry is
     * involved.
     */
    public int calculateHash(final byte[] virtualAddress) throws ApiException {
        return getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingCallable<Integer>() {
            @Override
            public Integer call() throws ApiException {
                return stack().mesh_crypto_virtual_addr_hash(virtualAddress);
            }
        });
    }

    /**
     * Package-private and returns a new runner on every call, so each operation gets its own
     * runner; a subclass in this package can override it.
     */
    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

}
