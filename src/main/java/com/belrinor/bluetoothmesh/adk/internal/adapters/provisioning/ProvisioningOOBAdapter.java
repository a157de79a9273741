/*
 * Applies the provisioner's OOB requirements asynchronously through a shared instance. The stack
 * call is posted to a handler that defaults to the main looper and that setUserThread can replace.
 * The callback hears success only when the call returns normally, and it hears an ErrorType built
 * from the ApiException otherwise, on that same handler thread.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.provisioning;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Provisioner;

public class ProvisioningOOBAdapter {

    private static ProvisioningOOBAdapter provisioningOOBAdapter = new ProvisioningOOBAdapter();

    /**
     * Package-private, so code in this package can build separate instances besides the shared
     * one.
     */
    ProvisioningOOBAdapter() {
    }

    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    void setUserThread(Handler uiThreadHandler) {
        this.uiThreadHandler = uiThreadHandler;
    }

    public Provisioner getProvisioner() {
        return BluetoothMeshImpl.getInstance().getMesh().getProvisioner();
    }

    public static ProvisioningOOBAdapter getInstance() {
        return provisioningOOBAdapter;
    }

    /**
     * All six values go to the stack unchanged in the same order; nothing here validates or
     * converts them.
     */
    public void setOOBRequirements(final int oob_pub_key, final int oob_auth_method, final int oob_output_action, final int oob_input_action, final int oob_output_action_size, final int oob_input_action_size, final SetOOBRequirementsCallback callback) {
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getProvisioner().mesh_provisioner_set_oob_requirements(oob_pub_key, oob_auth_method, oob_output_action, oob_input_action, oob_output_action_size, oob_input_action_size);
                    callback.success();
                } catch (ApiException e) {
                    callback.error(new ErrorType(e));
                }
            }
        });
    }

    public interface SetOOBRequirementsCallback {
        void success();
        void error(ErrorType errorType);
    }
}
