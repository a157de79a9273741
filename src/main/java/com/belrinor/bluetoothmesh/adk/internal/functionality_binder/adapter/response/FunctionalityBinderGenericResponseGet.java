/*
 * Holds the array of app key indexes from a get response; the setter stores the given array
 * reference without copying it.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.response;

public class FunctionalityBinderGenericResponseGet {

    private int[] indexesOfBindedAppKeys;

    public int[] getIndexesOfBindedAppKeys() {
        return indexesOfBindedAppKeys;
    }

    public void setIndexesOfBindedAppKeys(int[] indexesOfBindedAppKeys) {
        this.indexesOfBindedAppKeys = indexesOfBindedAppKeys;
    }
}
