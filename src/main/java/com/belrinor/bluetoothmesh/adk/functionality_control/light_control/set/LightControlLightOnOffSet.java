/*
 * Models a light control request that sets the light on/off value under a transaction number, with
 * optional transition time and delay and with message flags. The on/off value and transaction
 * number come in through a constructor and can later be replaced by setters. Transition time and
 * delay start unset and change only through their setters. getSupportedModelIdentifiers lists the
 * light control client and server models, and getModelIdentifier reports the client, which is one
 * of those two.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlLightOnOff;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlSetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.set.LightControlLightOnOffSetPrivate;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public class LightControlLightOnOffSet extends LightControlLightOnOffSetPrivate implements LightControlSetRequest {

    private LightControlLightOnOff lightOnOff;
    private int transactionId;
    /**
     * Boxed so null can mean "not given". Neither constructor sets this field or delay, so both
     * stay null until setTransitionTime or setDelay is called.
     */
    private Integer transitionTime = null;
    private Integer delay = null;

    /**
     * Starts as a default flags object, so a request built with the two-argument constructor still
     * has flags. The three-argument constructor and setFlags overwrite it with whatever is passed.
     */
    private LightControlMessageFlags flags = new LightControlMessageFlags();

    /**
     * Application specific light on/off value
     * @param lightOnOff enum
     * @param transactionId integer
     */
    public LightControlLightOnOffSet(LightControlLightOnOff lightOnOff, int transactionId) {

        this.lightOnOff = lightOnOff;
        this.transactionId = transactionId;

    }

    /**
     * @param lightOnOff enum
     * @param transactionId integer
     * @param flags converters for flags
     */
    public LightControlLightOnOffSet(LightControlLightOnOff lightOnOff, int transactionId, LightControlMessageFlags flags) {

        this.lightOnOff = lightOnOff;
        this.transactionId = transactionId;
        this.flags = flags;

    }

    @Override
    public LightControlMessageFlags getFlags() {
        return flags;
    }

    @Override
    public void setFlags(LightControlMessageFlags flags) {
        this.flags = flags;
    }

    public LightControlLightOnOff getLightOnOff() {
        return lightOnOff;
    }

    public void setLightOnOff(LightControlLightOnOff lightOnOff) {
        this.lightOnOff = lightOnOff;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public Integer getTransitionTime() {
        return transitionTime;
    }

    public void setTransitionTime(Integer transitionTime) {
        this.transitionTime = transitionTime;
    }

    public Integer getDelay() {
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // A new set is built on every call, so changes a caller makes to the returned set are not
        // seen by later calls.
        Set<ModelIdentifier> modelIdentifiers = new HashSet<>();
        modelIdentifiers.add(ModelIdentifier.LightLCClient);
        modelIdentifiers.add(ModelIdentifier.LightLCServer);

        return modelIdentifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        // The returned client model is also one of the two entries in
        // getSupportedModelIdentifiers.
        return ModelIdentifier.LightLCClient;
    }

}
