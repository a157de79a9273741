package com.belrinor.bluetoothmesh.adk.configuration_control;

import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeFactoryResetJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetDeviceCompositionDataJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetFriendJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetHeartbeatPublicationJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetHeartbeatSubscriptionJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetIdentityJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetLpnPollTimeoutJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetProxyJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetRelayJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetRetransmissionJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeGetSNBJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetFriendJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetHeartbeatPublicationJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetHeartbeatSubscriptionJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetIdentityJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetProxyJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetRelayJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetRetransmissionJob;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeSetSNBJob;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;

/**
 * Configuration Control enables node configuration.
 */
public class ConfigurationControl {

    private static final String TAG = ConfigurationControl.class.getSimpleName();

    private NodeImpl node;
    private FlowControl flowControl;

    /**
     * Every request below is sent through the flow control picked here, so a node moved to another
     * network needs a new ConfigurationControl.
     */
    public ConfigurationControl( Node node ){
        Logger.v(TAG, "ConfigurationControl: " + node);
        // Only NodeImpl is accepted; any other Node implementation fails here with a
        // ClassCastException.
        this.node = (NodeImpl) node;
        // The node must belong to at least one subnet, or next() throws NoSuchElementException.
        // The flow control comes from the network of whichever subnet the iterator yields first.
        this.flowControl = this.node.getSubnetsImpl().iterator().next().getNetworkImpl().getFlowControl();
    }

    /**
     * @return node this instance of ConfigurationControl was created with.
     */
    public Node getNode()
    {
        // Returns the same node given to the constructor, typed back as Node.
        return node;
    }

    /**
     * Check if proxy is enabled.
     *
     * @param callback to be called when proxy status check finishes
     */
    public void checkProxyStatus(CheckNodeBehaviourCallback callback ){
        Logger.d(TAG, "checkProxyStatus");
        // Like every request in this class, this returns as soon as the job is enqueued. The
        // outcome arrives only through the callback.
        flowControl.enqueueJob(new ConfigureNodeGetProxyJob(node, callback));
    }

    /**
     * Check if relay is enabled.
     *
     *  @param callback to be called when relay state was checked
     */
    public void checkRelayStatus(CheckNodeBehaviourCallback callback){
        Logger.d(TAG, "checkRelayStatus");
        flowControl.enqueueJob(new ConfigureNodeGetRelayJob(node, callback));
    }


    /**
     * Check Friend feature configuration of the node.
     *
     * @param callback to be called when friend feature configuration of the node is ready to be processed
     */
    public void checkFriendStatus(CheckNodeBehaviourCallback callback){
        Logger.d(TAG, "checkFriendStatus");
        flowControl.enqueueJob(new ConfigureNodeGetFriendJob(node, callback));
    }

    /**
     * Check Secure Netwrok Identity feature configuation of the node.
     *
     * @param callback to be called when Node Identity configuration of the node is ready
     * @param subnet Identity parameter may be read per subnet or per node; here we are releated to read per subnet
     */
    public void checkNodeIdentity(Subnet subnet, CheckNodeBehaviourCallback callback){
        Logger.d(TAG, "checkNodeIdentity");
        // Identity is read for the given subnet, not for the node as a whole.
        flowControl.enqueueJob(new ConfigureNodeGetIdentityJob(node, subnet, callback));
    }

    /**
     * <p>Retrieves current setting for network transmit and relay retransmit counts/step value</p>
     * @param callback to be called when state of network retransmission is ready
     */
    public void checkRetransmissionConfigurationStatus(NodeRetransmissionConfigurationCallback callback){
        Logger.d(TAG, "checkRetransmissionConfigurationStatus");
        flowControl.enqueueJob(new ConfigureNodeGetRetransmissionJob(node, callback));
    }

    /**
     * <p>
     *     Configures how many times a network message is transmitted by the node as part of the Network Transmit state
     *     and how many times its relayed messages are retransmitted as part of the Relay Retransmit state.</p>
     * <p>
     *     Network Transmit Count - The number of Network Transmissions (N) that are used when sending Network PDUs originating from the given node,
     *     including those generated by the Upper Transport when sending the Access messages, the Control messages,
     *     and the Foundation (configuration) messages. 1 represents the initial transmission and 2 represents the initial transmission plus one retransmission. A value of 0 is prohibited.
     * </p>
     * <p>
     *     Network Transmit Step - The number of 10-millisecond steps that define the interval between the Network Transmissions (T),
     *     1 represents the interval equal to 20 milliseconds and a value of 65535 represents interval equal to 655360 milliseconds (over 10 minutes).
     * </p>
     * <p>
     *     Relay Retransmit Count - The number of Relay Message Transmissions (N) that are used when relaying messages forwarded by the given node.
     *     A value of 0 means the node does not relay messages (Relay feature support may be turned off).
     * </p>
     * <p>
     *     Relay Retransmit Step - The number of 10-millisecond steps that define the interval between the Relay Message Transmissions (T),
     *     1 represents the interval equal to 20 milliseconds and a value of 65535 represents interval equal to 655360 milliseconds (over 10 minutes).
     * </p>
     * @param retransmittionCount value of the count/step parameters regarding retransmission (network transition and relay retransmit count/step)
     * @param retransmittionStep value of the count/step parameters regarding retransmission (network transition and relay retransmit count/step)
     * @param callback to be called when network/relay retransmission parameter values will be ready
     */
    public void setRetransmissionConfiguration(int retransmittionCount, int retransmittionStep, NodeRetransmissionConfigurationCallback callback){
        Logger.d(TAG, "setRetransmissionConfiguration");
        // Count and step go to the job unchecked, including the prohibited count 0. Per the doc
        // above, the interval is (step + 1) * 10 ms, so a step of 4 gives 50 ms between
        // transmissions.
        flowControl.enqueueJob(new ConfigureNodeSetRetransmissionJob(node, retransmittionCount, retransmittionStep, callback));
    }

    /**
     * Enable or disable proxy feature
     *
     * @param enable   flag indicating whether to enable or disable feature
     * @param callback to be called when proxy feature is enabled of disabled
     */
    public void setProxy(boolean enable, SetNodeBehaviourCallback callback){
        Logger.d(TAG, "setProxy");
        flowControl.enqueueJob(new ConfigureNodeSetProxyJob(node, enable, callback));
    }


    /**
     * Enable or disable relay feature
     *
     *@param enable flag indicating whether to enable or disable feature
     * @param retransmittionCount value of the count/step parameters regarding retransmission (relay retransmit count/step)
     * @param retransmittionStep value of the count/step parameters regarding retransmission (relay retransmit count/step)
     * @param callback to be called when relay feature is enabled or disabled
     */
    public void setRelay(boolean enable, int retransmittionCount, int retransmittionStep, SetNodeBehaviourCallback callback){
        Logger.d(TAG, "setRelay");
        // Count and step use the same encoding as in setRetransmissionConfiguration, applied here
        // to relay retransmits only.
        flowControl.enqueueJob(new ConfigureNodeSetRelayJob(node, enable, retransmittionCount, retransmittionStep, callback));
    }

    /**
     * Enable or disable friend feature
     *
     * @param enable flag indicating whether to enable or disable feature
     * @param callback to be called when friend feature is enabled or disabled
     */
    public void setFriend(boolean enable, SetNodeBehaviourCallback callback){
        Logger.d(TAG, "setFriend");
        flowControl.enqueueJob(new ConfigureNodeSetFriendJob(node, enable, callback));
    }

    /**
     * Set Secure Network Identity feature state.
     *
     * @param state flag to be set indicating whether identity advertising is enabled
     * @param subnet set state parameter of Secure Network Identity is managed per subnet; here the subnet for which it will be set needs to be specified
     * @param callback to be called identity state is be set
     */
    public void setNodeIdentity(boolean state, Subnet subnet, SetNodeBehaviourCallback callback){
        Logger.d(TAG, "setNodeIdentity");
        // Identity advertising is set only for the given subnet; the node's other subnets keep
        // their state.
        flowControl.enqueueJob(new ConfigureNodeSetIdentityJob(node, state, subnet, callback));
    }


    /**
     * Reset the node to unprovisioned state.
     *
     * @param callback to be called when factory reset is completed
     */
    public void factoryReset(FactoryResetCallback callback){
        Logger.d(TAG, "factoryReset");
        // Once the node is reset to unprovisioned, later requests through this instance have no
        // provisioned node to reach.
        flowControl.enqueueJob(new ConfigureNodeFactoryResetJob(node, callback));
    }

    /**
     * Retrieves node's Device Composition Data - list of models stored on node
     *
     * @param page number of composition data page to retreive
     * @param callback to be called if there was error on send composition data request or method to handle node response
     */
    public void getDeviceCompositionData(int page, GetDeviceCompositionDataCallback callback){
        Logger.d(TAG, "getDeviceCompositionData");
        // The page number is passed through without a range check.
        flowControl.enqueueJob(new ConfigureNodeGetDeviceCompositionDataJob(node, page, callback));
    }

    /**
     * Set node's Secure Network Beacon state.
     *
     * @param state flag to enable or disable Secure Network Beacon advertisement
     * @param callback to be called when Secure Network Beacon state will be set
     */
    public void setSecureNetworkBeacon(boolean state, SetNodeBehaviourCallback callback){
        Logger.d(TAG, "setSecureNetworkBeacon");
        flowControl.enqueueJob(new ConfigureNodeSetSNBJob(node, state, callback));
    }


    /**
     * Retrieves node's Secure Network Beacon (SNB) state.
     *
     * @param callback to be called with Secure Network Beacon state of the node
     */
    public void getSecureNetworkBeacon(CheckNodeBehaviourCallback callback){
        Logger.d(TAG, "getSecureNetworkBeacon");
        flowControl.enqueueJob(new ConfigureNodeGetSNBJob(node, callback));
    }

    /**
     * Retrieves current Heartbeat Publication configuration of the node.
     *
     * @param callback to be called with Heartbeat publication configuration
     */
    public void getHeartbeatPublication(HeartbeatPublicationCallback callback) {
        Logger.d(TAG, "getHeartbeatPublication");
        flowControl.enqueueJob(new ConfigureNodeGetHeartbeatPublicationJob(node, callback));
    }

    /**
     * <p>
     *     Configures node Heartbeat Publication by setting the node to send heartbeat messages to a specific destination address
     * </p>
     * <p>
     *     Parameters:
     *     <br>- count:<br>
     *     This field represents the number of Heartbeat messages to be sent. The possible values: 0x01-0xFE: Send Heartbeat messages <count> times 0x00: Do not send Heartbeat messages 0xFF: Send Heartbeat messages indefinitely (not applicable to Poll messages)
     *     <br>- period:<br>
     *     This field logarithmically specifies the period used when sending Heartbeat messages. 0x00: Heartbeat messages are not sent 0x01-0x10: Heartbeat messages are to be sent in 2(n-1) seconds 0x011-0xFF: Prohibited
     *     <br>- ttl:<br>
     *     Time to Live to use when sending Heartbeat messages. Possible values: 0x00, 0x02-0x7F. 0x01-0x7F: Used as the TTL to send Heartbeat messages 0x000x80-0xFF: Prohibited
     * </p>
     *
     * @param publication configuration to be set for publication.
     * @param callback to be called with updated Heartnbeat publication parameters
     */
    public void setHeartbeatPublication(HeartbeatPublication publication, HeartbeatPublicationCallback callback) {
        Logger.d(TAG, "setHeartbeatPublication");
        // The publication values go through unchecked. The period is logarithmic, 2^(n-1) seconds,
        // so a period of 0x05 sends a heartbeat every 16 s. A count of 0xFF means send
        // indefinitely.
        flowControl.enqueueJob(new ConfigureNodeSetHeartbeatPublicationJob(node, publication, callback));
    }

    /**
     *
     * Retrieves current Heartbeat Subscription configuration of the node.
     *
     * @param callback to be called with current heartnbeat subscription configuration
     */
    public void getHeartbeatSubscription(HeartbeatSubscriptionCallback callback) {
        Logger.d(TAG, "getHeartbeatSubscription");
        flowControl.enqueueJob(new ConfigureNodeGetHeartbeatSubscriptionJob(node, callback));
    }

    /**
     * <p>
     *     Configures node Heartbeat Subscription by setting the node to send heartbeat messages to a specific destination address
     * </p>
     * <p>
     *     Parameters:
     *     <br>- sourceAddress: Source address for heartbeat messages receipt.</br>
     *     <br>-destinationAddress: Destination address for heartbeat messages receipt. The field can use any of the valid subscription address types (unassigned address, unicast address, group address, or Virtual address)</br>
     *     <br>-period:This field logarithmically represents the period for processing received Heartbeat messages. 0x00: Receiving Heartbeat messages is disabled 0x01-0x10: All Heartbeat messages received during the next 2(n-1) seconds are processed 0x11-0xFF: Prohibited</br>
     * </p>
     *
     * @param sourceAddress for heartbeat messages receipt. The unassigned address value disables the heartbeat subscription.
     * @param destinationAddress desctination address for heartbeat message receipt. The value 0x0000 disables the heartbeat subscription.
     * @param callback to be called with updated Heartnbeat subscription parameters
     */
    public void setHeartbeatSubscription(int sourceAddress, int destinationAddress, int period, HeartbeatSubscriptionCallback callback) {
        Logger.d(TAG, "setHeartbeatSubscription");
        // The job takes the destination before the source, the reverse of this method's
        // parameters. Keep that order, or the node is configured with the two addresses swapped. A
        // period of 0x03 processes heartbeats for 4 s.
        flowControl.enqueueJob(new ConfigureNodeSetHeartbeatSubscriptionJob(node, destinationAddress, sourceAddress, period, callback));
    }

    /**
     * <p>
     *     The function initiates a process of getting the value of the PollTimeout parameter for node lowPowerNode from this node that acts as a Friend Node.
     * </p>
     *
     * @param lowPowerNode The Low Power Node for which this Friend Node maintains the Friend Queue.
     */
    public void getLpnPollTimeout(Node lowPowerNode, LpnPollTimeoutCallback callback){
        // Unlike the other requests, this one is not logged. The job gets this control's node
        // together with lowPowerNode, the Low Power Node whose PollTimeout is read.
        flowControl.enqueueJob(new ConfigureNodeGetLpnPollTimeoutJob(node, lowPowerNode, callback));
    }
}
