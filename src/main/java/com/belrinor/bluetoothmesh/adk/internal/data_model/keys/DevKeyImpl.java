/*
 * Device key that stores its bytes in the BaseKey fields but answers getKey from the StackKeys
 * singleton by index. Each instance gets a fresh random database UUID.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.keys;

import com.google.gson.annotations.SerializedName;
import com.belrinor.bluetoothmesh.adk.data_model.key.DevKey;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackKeys;

import java.util.UUID;

public class DevKeyImpl extends BaseKey implements DevKey {

    /**
     * Written as databaseUuid and also accepted as uuid_database when read.
     */
    @SerializedName(value = "databaseUuid", alternate = "uuid_database")
    private UUID databaseUuid;

    public DevKeyImpl(BaseKey devKey) {
        super(devKey);
        databaseUuid = UUID.randomUUID();
    }

    public DevKeyImpl(byte[] devKey, int keyIndex) {
        super(devKey, keyIndex);
        databaseUuid = UUID.randomUUID();
    }

    public byte[] getKey() {
        return StackKeys.getInstance().getCurrentDevKey(getKeyIndex());
    }

    public int getKeyIndex() { return super.getKeyIndex();}

}
