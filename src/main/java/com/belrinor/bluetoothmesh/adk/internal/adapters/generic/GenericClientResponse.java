/*
 * Carries one generic status message from the stack to GenericAdapter: the local model it arrived
 * on, the client and server addresses, the current and optional target state, the remaining
 * transition time, a relay value and the app key index. Each field is written through its setter
 * and read back unchanged through its getter, with no checks or conversions.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.generic;

import com.belrinor.bluetoothmesh.adk_low.GenericState;
import com.belrinor.bluetoothmesh.adk_low.Model;

/**
 * One generic status message as the stack delivered it to GenericAdapter.
 */
public class GenericClientResponse {

    private Model model;
    private int client;
    private int server;
    private GenericState currentState;
    private GenericState targetState;
    /**
     * Boxed, so it stays null when setRemainingMs is never called; a status without a remaining
     * time can be told apart from one reporting zero.
     */
    private Integer remainingMs;
    private int nonrelayed;
    private int appKeyIndex;

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    /**
     * Address of the element that sent the status.
     */
    public int getServer() {
        return server;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public GenericState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(GenericState currentState) {
        this.currentState = currentState;
    }

    /**
     * Null when the status carried no target state.
     */
    public GenericState getTargetState() {
        return targetState;
    }

    public void setTargetState(GenericState targetState) {
        this.targetState = targetState;
    }

    public Integer getRemainingMs() {
        return remainingMs;
    }

    /**
     * Takes a plain int, which is boxed on assignment, so once set the getter never returns null
     * again.
     */
    public void setRemainingMs(int remainingMs) {
        this.remainingMs = remainingMs;
    }

    public int getNonrelayed() {
        return nonrelayed;
    }

    public void setNonrelayed(int nonrelayed) {
        this.nonrelayed = nonrelayed;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public void setAppKeyIndex(int appKeyIndex) {
        this.appKeyIndex = appKeyIndex;
    }
}
