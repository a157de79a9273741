package com.belrinor.bluetoothmesh.adk.internal.adapters;

import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel;
import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.GenericProperty;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.SigModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.Stack;

import java.util.Iterator;
import java.util.Set;

/**
 * Resolves stack Model handles for SIG and vendor models. Every SIG lookup here, and the
 * VendorModel overload, targets element 0.
 */
public class StackModelFinder {

    /**
     * The stack is fetched from the current mesh instance on each call instead of being cached.
     */
    Stack getStack() {
        return BluetoothMeshImpl.getInstance().getMesh().getStack();
    }

    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

    /**
     * Returns Model object for given "generic" and "sig" model types. Throws {@link ApiException} if model is not found.
     *
     * @param genericControl the generic control
     * @param specificControl the SIG or Vendor control for "generic" control
     * @return the model corresponding to given controls
     * @throws ApiException if no such Model defined
     */
    public Model getSigModel(GenericProperty genericControl, Set<SigModelImpl> specificControl) throws ApiException {

        // Set once any model in specificControl shares an id with any identifier the generic
        // control supports.
        boolean anyModelMatches = false;

        // The label lets the first hit leave both loops. An empty set, or a control with no
        // supported identifiers, leaves the flag false and throws.
        search:
        for (SigModelImpl sigModelImpl : specificControl) {
            for (ModelIdentifier modelIdentifier : genericControl.getSupportedModelIdentifiers()) {
                if (sigModelImpl.getId() == modelIdentifier.getId()) {
                    anyModelMatches = true;
                    break search;
                }
            }
        }

        if (!anyModelMatches) {
            throw new ApiException("Can not find model");
        }

        // The set only decides whether the lookup happens. The Model returned is always the
        // generic control's own model, never the matched SIG model.
        return getModel(genericControl.getModelIdentifier().getId());
    }

    /**
     * Returns Model object for "generic" type. Does not take "specific" control. Throws {@link ApiException} if model is not found.
     *
     * @param genericControl the generic control to be wrapped with Model object
     * @return the model corresponding to given control
     * @throws ApiException if no such Model defined
     */
    public Model getSigModel(GenericProperty genericControl) throws ApiException {
        return getModel(genericControl.getModelIdentifier().getId());
    }

    /**
     * Returns Model object for Light LC. Throws {@link ApiException} if model is not found.
     *
     * @return the LightLC Model Object
     * @throws ApiException if no such Model defined
     * @see ModelIdentifier#LightLCClient
     */
    public Model getLCModel() throws ApiException {
        return getModel(ModelIdentifier.LightLCClient.getId());
    }

    /**
     * Returns Model object for Sensor. Throws {@link ApiException} if model is not found.
     *
     * @return the Sensor client Model Object
     * @throws ApiException if no such Model defined
     * @see ModelIdentifier#SensorClient
     */
    public Model getSensorModel() throws ApiException {
        return getModel(ModelIdentifier.SensorClient.getId());
    }

    /**
     * Returns Model object for Scene. Throws {@link ApiException} if model is not found.
     *
     * @return the Scene Model Object
     * @throws ApiException if no such Model defined
     * @see ModelIdentifier#SceneClient
     */
    public Model getSceneModel() throws ApiException {
        return getModel(ModelIdentifier.SceneClient.getId());
    }

    /**
     * Returns Model object for Time. Throws {@link ApiException} if model is not found.
     *
     * @return the Time Model Object
     * @throws ApiException if no such Model defined
     * @see ModelIdentifier#TimeClient
     */
    public Model getTimeModel() throws ApiException {
        // Same element 0 lookup as getModel, but called directly on the calling thread instead of
        // through MainThreadRunner.
        return getStack().mesh_stack_bt_sig_model(0, ModelIdentifier.TimeClient.getId());
    }

    /**
     * Returns {@link Model} Object for given vendor model
     * @param vendorModel a vendor model identifier
     * @return a {@link Model} Object
     * @throws ApiException if no such Model defined
     */
    public Model getVendorModel(LocalVendorModel vendorModel) throws  ApiException{
        // The element index comes from the local vendor model, unlike the VendorModel overload
        // below, which always uses element 0.
        return getStack().mesh_stack_vendor_model(vendorModel.getIndexOfElement(), vendorModel.getCompanyIdentifier(), vendorModel.getAssignedModelIdentifier());
    }

    /**
     * Returns {@link Model} Object for given vendor model.
     *
     * @param vendorModel a vendor model
     * @return a {@link Model} Object
     * @throws ApiException if no such Model defined
     */
    public Model getVendorModel(VendorModel vendorModel) throws  ApiException{
        return getStack().mesh_stack_vendor_model(0, vendorModel.vendorCompanyIdentifier(), vendorModel.vendorAssignedModelIdentifier());
    }

    /**
     * Runs the lookup on the main thread. An ApiException from the stack reaches the caller.
     */
    private Model getModel(final int modelId) throws ApiException {
        return getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingCallable<Model>(){
            @Override
            public Model call() throws ApiException {
                return getStack().mesh_stack_bt_sig_model(0, modelId);
            }
        });
    }
}
