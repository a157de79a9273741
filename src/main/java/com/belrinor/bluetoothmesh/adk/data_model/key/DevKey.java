package com.belrinor.bluetoothmesh.adk.data_model.key;

/**
 * Device key of a node, used for its configuration messages.
 */
public interface DevKey {

    /** Key index */
    int getKeyIndex();

    /** DevKey */
    byte[] getKey();
}
