package com.belrinor.bluetoothmesh.adk.functionality_control.base;

/**
 * Base class for every MessageParameters in mesh module, it includes essential messages attributes
 *
 * The parameters should be used based on compatibility, therefore each model uses its own subset.
 * 
 * Caution: When sending group messages the most suitable (common) subset of parameters should be used 
 * as group model can have multiple elements with multiple models on different devices.
 * 
 * Transition time and delay time are different between models and create some incompatibilities so if 
 * it's possible avoid using it when sending to group.
 */
public class ControlRequestParameters {

    /**
     * Both timing fields stay 0 when either of the two shorter constructors is used.
     */
    private int transitionTime;
    private int delayTime;
    private boolean requestReply;
    /**
     * Boxed so it can stay null: only the four-argument constructor sets it, so getTransactionId
     * returns null for objects built any other way.
     */
    private Integer transactionId;

    public ControlRequestParameters(int transitionTime, int delayTime, boolean requestReply, int transactionId) {
        this.transitionTime = transitionTime;
        this.delayTime = delayTime;
        this.requestReply = requestReply;
        this.transactionId = transactionId;
    }

    /**
     * Leaves transitionTime and delayTime at 0 and transactionId null.
     */
    public ControlRequestParameters(boolean requestReply) {
        this.requestReply = requestReply;
    }

    /**
     * Leaves transactionId null, so getTransactionId returns null for objects built here.
     */
    @Deprecated
    public ControlRequestParameters(int transitionTime, int delayTime, boolean requestReply) {
        this.transitionTime = transitionTime;
        this.delayTime = delayTime;
        this.requestReply = requestReply;
    }

    /**
     * Time used to make the change
     */
    public int getTransitionTime() {
        return transitionTime;
    }

    /**
     * Time before processing the request
     */
    public int getDelayTime() {
        return delayTime;
    }

    /**
     * True when requesting for the result of performed action
     */
    public boolean getRequestReply() {
        return requestReply;
    }

    /**
     * Messages that are sent from the acknowledged models are copied for each device of the subscribed group
     * using same transaction number allows ignoring messages that may be received multiple time
     */
    public Integer getTransactionId() {return transactionId;}

}
