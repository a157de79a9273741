package com.belrinor.bluetoothmesh.adk.internal.database.migration;

/**
 * One step that moves a store from getPreviousVersion to getNewVersion.
 */
public interface Migration {

    /**
     * @return true if the store was migrated
     */
    boolean migrate();

    String getPreviousVersion();

    String getNewVersion();
}
