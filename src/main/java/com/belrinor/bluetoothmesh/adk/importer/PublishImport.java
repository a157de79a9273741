/*
 * Gathers a model's publication settings (address, TTL, period, credentials and retransmit) and
 * converts them into a PublishImpl. Validation requires all five to be set and also validates the
 * address. performImport relies on this, because it dereferences the address and retransmit
 * importers.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.data_model.model.Credentials;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.PublishImpl;

public class PublishImport extends Validatable {
    private AddressImport address;
    private Integer ttl;
    private Integer period;
    private Credentials credentials;
    private RetransmitImport retransmit;

    @Override
    void setValidators() {
        validators.add(new NotNullValidator(address, "Publish address"));
        validators.add(new NotNullValidator(ttl, "Publish TTL"));
        validators.add(new NotNullValidator(period, "Publish period"));
        validators.add(new NotNullValidator(credentials, "Publish credentials"));
        validators.add(new NotNullValidator(retransmit, "Publish retransmit"));
        validators.add(new Validator(address));
    }

    /**
     * Package-private, so instances come only from within this package.
     */
    PublishImport() { }

    /**
     * Either overload replaces any address set earlier; only the last one is imported.
     */
    public AddressImport createAddress(int address) {
        this.address = new AddressImport(address);
        return this.address;
    }

    public AddressImport createAddress(byte[] bytes) {
        this.address = new AddressImport(bytes);
        return this.address;
    }

    /**
     * Replaces any earlier retransmit setting.
     */
    public RetransmitImport createRetransmit(int count, int interval) {
        this.retransmit = new RetransmitImport(count, interval);
        return this.retransmit;
    }

    /**
     * TTL and period are boxed Integers, so an unset value stays null and the validator can report
     * it.
     */
    public void setTtl(Integer ttl) {
        this.ttl = ttl;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public AddressImport getAddress() {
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

    public RetransmitImport getRetransmit() {
        return retransmit;
    }

    /**
     * Run only after validation passes; a null address or retransmit makes this throw
     * NullPointerException.
     */
    PublishImpl performImport() {
        PublishImpl impl = new PublishImpl();
        impl.setAddress(address.performImport());
        impl.setTtl(ttl);
        impl.setPeriod(period);
        impl.setCredentials(credentials);
        impl.setRetransmit(retransmit.performImport());
        return impl;
    }
}
