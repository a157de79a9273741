package com.belrinor.bluetoothmesh.adk_low;

/**
 * Publication settings of a model. Native code reads these fields when setting a publication and,
 * when reporting one, creates the object with the no-argument constructor and sets the fields
 * addr, va, keyIndex, friendcred, ttl, period and retrans. retrans packs the count in its top 3 bits
 * and the interval steps in its low 5 bits.
 */
public class PublishParameters {

    private int addr;
    private byte[] va;
    private int keyIndex;
    private int friendcred;
    private int ttl;
    private int period;
    private int retrans;

    public PublishParameters() {
    }

    public int getAddr() {
        return addr;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }

    public byte[] getVa() {
        return va;
    }

    public void setVa(byte[] va) {
        this.va = va;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public int getFriendcred() {
        return friendcred;
    }

    public void setFriendcred(int friendcred) {
        this.friendcred = friendcred;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getRetrans() {
        return retrans;
    }

    public void setRetrans(int retrans) {
        this.retrans = retrans;
    }
}
