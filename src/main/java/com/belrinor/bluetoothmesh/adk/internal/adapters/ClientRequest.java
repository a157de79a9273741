package com.belrinor.bluetoothmesh.adk.internal.adapters;

import java.util.Set;

/**
 * What ClientAdapterBase reads from a request to register it and match its replies.
 */
public interface ClientRequest {

    int getAppKeyIndex();

    int getServerAddress();

    /**
     * Null for a request to one element.
     */
    Set<Integer> getSourceAddresses();

    Object getHandler();

    boolean isGroupRequest();
}
