/*
 * Flattens any configure-node job into one flat set of int and boolean fields for the adapter to
 * read. Each constructor first copies the addressing fields common to all jobs, then converts only
 * the values its job type carries. Enable flags become 1 or 0, and heartbeat features become a bit
 * mask. The adapter method for each setting reads only the fields that the matching constructor
 * fills.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control;

import com.belrinor.bluetoothmesh.adk.configuration_control.HeartbeatPublication;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetDeviceCompositionDataJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetIdentityJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetLpnPollTimeoutJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeJobBase;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetFriendJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetHeartbeatPublicationJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetHeartbeatSubscriptionJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetIdentityJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetProxyJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetRelayJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetRetransmissionJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetSNBJob;

public class ConfigurationControlGenericRequest {
    private int devKeyIndex;
    private int netKeyIndex;
    private int dst;

    /**
     * Fields from here down default to 0 or false and are set only by the constructors that need
     * them.
     */
    private int page;
    private int gattProxy;
    private int friend;
    private int relay;
    /**
     * count and interval are shared by the retransmission, relay and heartbeat publication
     * constructors; publication sets count, as a logarithm, but not interval.
     */
    private int count;
    private int interval;
    private int index;
    private int identity;
    private boolean beacon;
    private int pubDst;
    /**
     * period is shared, holding the publication period logarithm or the subscribe period logarithm
     * depending on the constructor.
     */
    private int period;
    private int ttl;
    private int pubNetKeyIndex;
    private int features;
    private int subSrc;
    private int subDst;
    private int lpnAddress;

    /**
     * Java picks among these constructors by the job's compile-time type. A specific job held in a
     * ConfigureNodeJobBase variable therefore lands here and leaves every extra field at 0 or
     * false.
     */
    public ConfigurationControlGenericRequest(ConfigureNodeJobBase job) {
        initWithConfigureNodeJobBase(job);
    }

    public ConfigurationControlGenericRequest(ConfigureNodeGetIdentityJob job) {
        initWithConfigureNodeJobBase(job);
        // Only the key index of the subnet's network key is kept.
        index = job.getSubnetToCheck().getNetKey().getKeyIndex();
    }

    public ConfigurationControlGenericRequest(ConfigureNodeSetIdentityJob job) {
        initWithConfigureNodeJobBase(job);
        index = job.getSubnet().getNetKey().getKeyIndex();
        // identity is 1 when the job is enabled and 0 when it is not.
        identity = job.isEnable() ? 1 : 0;
    }

    public ConfigurationControlGenericRequest(ConfigureNodeSetRetransmissionJob job) {
        initWithConfigureNodeJobBase(job);
        count = job.getRetransmitCount();
        interval = job.getIntervalSteps();
    }

    public ConfigurationControlGenericRequest(ConfigureNodeSetProxyJob job) {
        initWithConfigureNodeJobBase(job);
        gattProxy = job.isEnable() ? 1 : 0;
    }

    public ConfigurationControlGenericRequest(ConfigureNodeSetRelayJob job) {
        initWithConfigureNodeJobBase(job);
        relay = job.isEnable() ? 1 : 0;
        count = job.getRetransmitCount();
        interval = job.getIntervalSteps();
    }

    public ConfigurationControlGenericRequest(ConfigureNodeSetFriendJob job) {
        initWithConfigureNodeJobBase(job);
        friend = job.isEnable() ? 1 : 0;
    }

    public ConfigurationControlGenericRequest(ConfigureNodeGetDeviceCompositionDataJob job) {
        initWithConfigureNodeJobBase(job);
        page = job.getPage();
    }

    public ConfigurationControlGenericRequest(ConfigureNodeSetSNBJob job) {
        initWithConfigureNodeJobBase(job);
        // beacon is kept as a boolean, not converted to an int like the other flags.
        beacon = job.getEnable();
    }

    public ConfigurationControlGenericRequest(ConfigureNodeSetHeartbeatSubscriptionJob job) {
        initWithConfigureNodeJobBase(job);
        subSrc = job.getSourceAddress();
        subDst = job.getDestinationAddress();
        // The subscribe period is stored in the same field that heartbeat publication uses for its
        // period.
        period = job.getSubscribePeriodLogarithm();
    }

    public ConfigurationControlGenericRequest(ConfigureNodeSetHeartbeatPublicationJob job) {
        initWithConfigureNodeJobBase(job);
        HeartbeatPublication configuration = job.getConfiguration();
        pubDst = configuration.getDestinationAddress();
        count = configuration.getCountLogarithm();
        period = configuration.getPeriodLogarithm();
        ttl = configuration.getTtl();
        pubNetKeyIndex = configuration.getNetKeyIndex();

        // Each feature adds its bit to the mask. For example, features with bits 0 and 2 give 1 +
        // 4 = 5. An empty feature list leaves the mask at 0.
        for (HeartbeatPublication.Feature feature : configuration.getFeatures()) {
            features += 1 << feature.getBit();
        }
    }

    public ConfigurationControlGenericRequest(ConfigureNodeGetLpnPollTimeoutJob job) {
        initWithConfigureNodeJobBase(job);
        // Only the low power node's primary element address is stored.
        lpnAddress = job.getLowPowerNode().getPrimaryElementAddress();
    }

    /**
     * Every constructor calls this first, so the device key index, network key index and
     * destination are set whichever job type is passed.
     */
    private void initWithConfigureNodeJobBase(ConfigureNodeJobBase job) {
        devKeyIndex = job.getDevKeyIndex();
        netKeyIndex = job.getNetKeyIndex();
        dst = job.getDst();
    }

    public int getDevKeyIndex() {
        return devKeyIndex;
    }

    public int getNetKeyIndex() {
        return netKeyIndex;
    }

    public int getDst() {
        return dst;
    }

    public int getPage() {
        return page;
    }

    public int getGattProxy() {
        return gattProxy;
    }

    public int getFriend() {
        return friend;
    }

    public int getRelay() {
        return relay;
    }

    public int getCount() {
        return count;
    }

    public int getInterval() {
        return interval;
    }

    public int getIndex() {
        return index;
    }

    public int getIdentity() {
        return identity;
    }

    public boolean getBeacon() {
        return beacon;
    }

    public int getPubDst() {
        return pubDst;
    }

    public int getPeriod() {
        return period;
    }

    public int getTtl() {
        return ttl;
    }

    public int getPubNetKeyIndex() {
        return pubNetKeyIndex;
    }

    public int getFeatures() {
        return features;
    }

    public int getSubSrc() {
        return subSrc;
    }

    public int getSubDst() {
        return subDst;
    }

    public int getLpnAddress() {
        return lpnAddress;
    }
}
