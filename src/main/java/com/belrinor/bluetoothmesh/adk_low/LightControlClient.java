/*
 * Client for a remote light control server, covering its mode, om, light on/off and property
 * states. Each get or set runs synchronously up to the native call and returns nothing. Any reply
 * from the server arrives later as a LightControlCallback.message event tagged with its
 * EVENT_TYPE. The client keeps no state of its own, and native failures surface as ApiException.
 * Because the constructor is package-private, package code creates the client, which registers the
 * reply callback before any request can be sent.
 */
package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

/**
 * Java side of the light control client model. Each method logs under Mesh.TAG and passes its
 * arguments unchanged to LightControlClientNative. Replies arrive through
 * LightControlCallbackNative.
 */
public class LightControlClient {

    /**
     * The callback lands in a static field of LightControlCallbackNative, so the last instance
     * built receives every light control message.
     */
    LightControlClient(LightControlCallback callback) {
        // Registering replaces any callback set by an earlier instance, so replies to requests
        // sent through an older client also reach this callback.
        LightControlCallbackNative.setLightControlCallback(callback);
    }

    /**
     * The mode comes back through the callback as MESH_LC_EVENT_MODE_STATUS, native event code 1.
     */
    public void mesh_lc_client_get_mode(Model model, int serverAddress, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_lc_client_get_mode model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex);
        LightControlClientNative.mesh_lc_client_get_mode(model, serverAddress, appKeyIndex);
    }

    /**
     * flags bit 0x02 asks for an acknowledged message; mode is 0 off, 1 on.
     */
    public void mesh_lc_client_set_mode(Model model, int serverAddress, int appKeyIndex, int flags, int mode) throws ApiException {
        Log.d(Mesh.TAG, "mesh_lc_client_set_mode model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " flags=" + flags + " mode=" + mode);
        // Java checks neither flags nor mode, so a value outside 0 or 1 reaches native code
        // unchanged.
        LightControlClientNative.mesh_lc_client_set_mode(model, serverAddress, appKeyIndex, flags, mode);
    }

    public void mesh_lc_client_get_om(Model model, int serverAddress, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_lc_client_get_om model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex);
        LightControlClientNative.mesh_lc_client_get_om(model, serverAddress, appKeyIndex);
    }

    /**
     * Takes the same argument layout as mesh_lc_client_set_mode and forwards flags and mode
     * unchecked; the answer arrives as MESH_LC_EVENT_OM_STATUS, code 2.
     */
    public void mesh_lc_client_set_om(Model model, int serverAddress, int appKeyIndex, int flags, int mode) throws ApiException {
        Log.d(Mesh.TAG, "mesh_lc_client_set_om model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " flags=" + flags + " mode=" + mode);
        LightControlClientNative.mesh_lc_client_set_om(model, serverAddress, appKeyIndex, flags, mode);
    }

    /**
     * The reply arrives as MESH_LC_EVENT_LIGHT_ONOFF_STATUS, the third enum entry and therefore
     * native code 3.
     */
    public void mesh_lc_client_get_light_onoff(Model model, int serverAddress, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_lc_client_get_light_onoff model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex);
        LightControlClientNative.mesh_lc_client_get_light_onoff(model, serverAddress, appKeyIndex);
    }

    /**
     * transitionTime and delay are -1 when not given.
     */
    public void mesh_lc_client_set_light_onoff(Model model, int serverAddress, int appKeyIndex, int flags, int onOff, int transactionId, int transitionTime, int delay) throws ApiException {
        // A -1 for transitionTime or delay is logged and forwarded as -1; Java substitutes no
        // default.
        Log.d(Mesh.TAG, "mesh_lc_client_set_light_onoff model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " flags=" + flags + " onoff=" + onOff + " tid=" + transactionId + " transition=" + transitionTime + " delay=" + delay);
        LightControlClientNative.mesh_lc_client_set_light_onoff(model, serverAddress, appKeyIndex, flags, onOff, transactionId, transitionTime, delay);
    }

    /**
     * The property answer arrives as MESH_LC_EVENT_PROPERTY_STATUS, code 4, with the value bytes
     * in the callback's data.
     */
    public void mesh_lc_client_get_property(Model model, int serverAddress, int appKeyIndex, int propertyId) throws ApiException {
        Log.d(Mesh.TAG, "mesh_lc_client_get_property model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " property=" + propertyId);
        LightControlClientNative.mesh_lc_client_get_property(model, serverAddress, appKeyIndex, propertyId);
    }

    /**
     * value holds the raw property bytes. Arrays.toString prints "null" for a null array, so
     * logging does not throw.
     */
    public void mesh_lc_client_set_property(Model model, int serverAddress, int appKeyIndex, int flags, int propertyId, byte[] value) throws ApiException {
        Log.d(Mesh.TAG, "mesh_lc_client_set_property model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " flags=" + flags + " property=" + propertyId + " value=" + Arrays.toString(value));
        LightControlClientNative.mesh_lc_client_set_property(model, serverAddress, appKeyIndex, flags, propertyId, value);
    }
}
