package com.belrinor.bluetoothmesh.adk.provisioning;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Provisioner;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Base for application OOB handlers. It answers the deprecated callbacks with null or no action
 * and leaves the other callbacks to subclasses. It also sends the application's answers on to the
 * provisioner.
 */
public abstract class ProvisionerOOBControl implements ProvisionerOOB {

    private Provisioner provisioner;
    /**
     * One thread shared by all instances keeps submitted tasks in call order before they are posted
     * to the main thread.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());


    public ProvisionerOOBControl() {
        // The provisioner is looked up once, at construction, so BluetoothMeshImpl must already
        // hold a mesh when an instance is created.
        provisioner = BluetoothMeshImpl.getInstance().getMesh().getProvisioner();
    }

    /**
     * Called by the application to provide previously requested public key. This completes and interrupts out of
     * band authentication action.
     *
     * @param deviceUuid UUID of the node, that public key is about to be sent to
     * @param publicKey public key that is about to be sent to the node (size of data depends on previously received publicKeyRequest method call)
     */
    public void providePublicKey(final byte[] deviceUuid, final byte[] publicKey) {
        // Runs later on the main thread, so this method returns before the key is sent. An
        // ApiException is only printed and never reaches the caller.
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    provisioner.mesh_provisioner_oob_pkey(deviceUuid, publicKey);
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called by the application to provide previously requested authentication data. Data structure depends on
     * previously received authRequest method call. This completes and interrupts out of band authentication action.
     *
     * @param deviceUuid UUID of the node, that authentication data are about to be sent to
     * @param data authentication data that were previously requested of the size that was specified in the authRequest method
     */
    public void provideAuthData(final byte[] deviceUuid, final byte[] data) {
        // Same hand-off as providePublicKey. The data are sent later on the main thread, and
        // failures are only printed.
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    provisioner.mesh_provisioner_oob_auth(deviceUuid, data);
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Hands the task to the background executor, which posts it to the main thread
    private void execute(final Runnable runnable) {
        // The task goes through the single-thread executor and then the main looper. It runs on
        // the main thread in call order, and never inside the caller, even when the caller is on
        // the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(runnable);
            }
        });
    }

    /**
     * The single-value queries answer null. Subclasses provide the set-based forms.
     */
    @Override
    public AUTH_METHODS_ALLOWED authMethodsAllowed() {
        return null;
    }

    @Override
    public INPUT_ACTIONS_ALLOWED inputActionsAllowed() {
        return null;
    }

    @Override
    public OUTPUT_ACTIONS_ALLOWED outputActionsAllowed() {
        return null;
    }

    /**
     * The deprecated authRequest answers null rather than a RESULT.
     */
    @Override
    public RESULT authRequest(final byte[] nodeUuid, final INPUT_ACTIONS action, final byte[] data) {
        return null;
    }

    /**
     * The int-action display is ignored. Only the INPUT_ACTIONS overload is left to subclasses.
     */
    @Override
    public void inputOobDisplay(final byte[] deviceUuid, final int action, final int length, final byte[] currentProgress) {

    }
}
