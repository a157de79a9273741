package com.belrinor.bluetoothmesh.adk.cryptography_binder;

import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel;
import com.belrinor.bluetoothmesh.adk.data_model.key.AppKey;
import com.belrinor.bluetoothmesh.adk.internal.cryptography_binder.LocalModelBindingAdapter;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

/**
 * Binder that is used for binding/unbinding AppKey and vendor model
 */
public class LocalVendorCryptoBinder {

    private AppKey appKey;
    private LocalModelBindingAdapter localModelBindingAdapter = new LocalModelBindingAdapter();

    /**
     * Package-private constructor leaves appKey null until setAppKey is called, so set it before
     * binding or unbinding.
     */
    LocalVendorCryptoBinder() {
    }

    public LocalVendorCryptoBinder(AppKey appKey) {
        this.appKey = appKey;
    }

    void setAppKey(AppKey appKey) {
        this.appKey = appKey;
    }

    /**
     * Lets code in this package replace the default adapter created at field initialisation.
     */
    void setLocalModelBindingAdapter(LocalModelBindingAdapter localModelBindingAdapter) {
        this.localModelBindingAdapter = localModelBindingAdapter;
    }

    /**
     * Bind this binder's AppKey with vendor model
     *
     * @param model vendor model
     * @throws ApiException If there was any problems while calling cryptography
     */
    public void bindAppKey(LocalVendorModel model) throws ApiException {
        // The adapter call runs first, so if it throws ApiException the model's recorded bound
        // keys stay unchanged.
        localModelBindingAdapter.bind(model, appKey);
        model.addBindedAppKey(appKey);
    }

    /**
     * Unbind this binder's AppKey from vendor model
     *
     * @param model vendor model
     * @throws ApiException If there was any problems while calling cryptography
     */
    public void unbindAppKey(LocalVendorModel model) throws ApiException {
        // As in bindAppKey, the model is updated only after the adapter unbind returns without
        // throwing.
        localModelBindingAdapter.unbind(model, appKey);
        model.removeUnbindedAppKey(appKey);
    }
}
