/*
 * Publication settings of a model, either set one at a time through the setters or decoded in one
 * step from the stack's PublishParameters.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.model.Address;
import com.belrinor.bluetoothmesh.adk.data_model.model.Credentials;
import com.belrinor.bluetoothmesh.adk.data_model.model.Publish;
import com.belrinor.bluetoothmesh.adk.internal.util.MeshAddressUtils;
import com.belrinor.bluetoothmesh.adk_low.PublishParameters;

public class PublishImpl implements Publish{

    private AddressImpl address;
    private Integer ttl;
    private Integer period;
    private Credentials credentials; // Friendship, Master
    private RetransmitImpl retransmit;

    public PublishImpl() {}

    public PublishImpl(PublishParameters parameters) {
        this();
        // A valid virtual address takes precedence over the plain unicast or group address.
        address = MeshAddressUtils.isVirtualAddressValid(parameters.getVa()) ?
                new AddressImpl(parameters.getVa()) : new AddressImpl(parameters.getAddr());
        ttl = parameters.getTtl();
        period = parameters.getPeriod();
        // A friendship credential flag of zero selects master security materials; any other value
        // selects friendship materials.
        credentials =  parameters.getFriendcred() == 0 ? Credentials.MASTER_SECURITY_MATERIALS : Credentials.FRIENDSHIP_SECURITY_MATERIALS;
        // The retransmit byte is masked to unsigned and split: the upper 3 bits give the count,
        // and the lower 5 bits give an interval step, where the interval is (step + 1) × 50.
        // Example: 0x43 gives count 2 and interval (3 + 1) × 50 = 200.
        int count = (parameters.getRetrans() & 0xFF)>>5;
        int interval = ((parameters.getRetrans() & 0x1F) + 1) * 50;
        retransmit = new RetransmitImpl(count, interval);
    }

    public Address getAddress() {
        return address;
    }

    public Integer getTtl() {
        return ttl;
    }

    public Integer getPeriod() {
        return period;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public RetransmitImpl getRetransmit() {
        return retransmit;
    }

    public void setAddress(AddressImpl address) {
        this.address = address;
    }

    public void setTtl(Integer ttl) {
        this.ttl = ttl;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public void setRetransmit(RetransmitImpl retransmit) {
        this.retransmit = retransmit;
    }
}
