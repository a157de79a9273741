/*
 * Drives one provisioned peer through ConfigurationControl's set-then-check pairs, heartbeat
 * settings, composition data and LPN poll timeout, and ends with a factory reset. Every answer
 * lands in a MeshTestKit.Outcome, which keeps only the first callback it receives. The Outcome's
 * type follows the callback overload that answers it: Boolean for on/off states, a String built
 * from the ints for counts and heartbeat subscription, and an Element array for composition.
 * Setters get Outcomes that are never awaited; only the reads are awaited.
 */
package com.belrinor.bluetoothmesh.adk.configuration_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.belrinor.bluetoothmesh.adk.MeshTestKit;
import com.belrinor.bluetoothmesh.adk.MeshTestKit.Outcome;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

import java.util.EnumSet;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each setting set on a node and read back, both requests queued at once, so the read also
 * shows that the flow control runs them in order; then the factory reset, after which the node is
 * unknown to the stack and its "not found" reaches the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationControlTest {

    @Test
    public void configureANodeThenResetIt() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        // Seed 5 gives the peer the address 00:11:22:33:44:05, the name RT*BLE*05* and UUID bytes
        // 155, 156, … (5 * 31 + i), distinct from the seeds the other tests use.
        Node node = kit.provision(kit.peer(5));
        ConfigurationControl control = new ConfigurationControl(node);

        // Each of these differs from what provisioning left.
        Outcome<Boolean> relay = new Outcome<>(), friend = new Outcome<>(), proxy = new Outcome<>(),
                identity = new Outcome<>(), beacon = new Outcome<>();
        control.setRelay(false, 3, 4, new Outcome<>());
        control.checkRelayStatus(relay);
        control.setFriend(true, new Outcome<>());
        control.checkFriendStatus(friend);
        control.setProxy(false, new Outcome<>());
        control.checkProxyStatus(proxy);
        control.setNodeIdentity(false, kit.subnet, new Outcome<>());
        control.checkNodeIdentity(kit.subnet, identity);
        control.setSecureNetworkBeacon(false, new Outcome<>());
        control.getSecureNetworkBeacon(beacon);
        // The five answers are joined in the order they are awaited, and each Boolean prints as
        // true or false, so the expected string lists the read states in that order.
        assertEquals("relay, friend, proxy, identity, beacon", "false true false false false",
                relay.await() + " " + friend.await() + " " + proxy.await() + " " + identity.await() + " " + beacon.await());

        // These are String-typed because the count/steps and heartbeat subscription callbacks
        // answer with strings built from their ints.
        Outcome<String> retransmission = new Outcome<>(), subscription = new Outcome<>();
        control.setRetransmissionConfiguration(5, 6, new Outcome<>());
        control.checkRetransmissionConfigurationStatus(retransmission);
        // The count 5 and steps 6 come back as "5/6".
        assertEquals("5/6", retransmission.await());
        control.setHeartbeatSubscription(0x0042, 0xC002, 5, new Outcome<>());
        control.getHeartbeatSubscription(subscription);
        // Int concatenation prints decimal, so 0x0042 + " " + 0xC002 + " 5" is "66 49154 5", the
        // same form as the Outcome's source, destination and period string.
        assertEquals(0x0042 + " " + 0xC002 + " 5", subscription.await());
        Outcome<HeartbeatPublication> publication = new Outcome<>();
        int netKeyIndex = kit.subnet.getNetKey().getKeyIndex();
        EnumSet<HeartbeatPublication.Feature> features = EnumSet.of(HeartbeatPublication.Feature.RELAY, HeartbeatPublication.Feature.FRIEND);
        control.setHeartbeatPublication(new HeartbeatPublication(0xC001, 3, 4, 7, features, netKeyIndex), new Outcome<>());
        control.getHeartbeatPublication(publication);
        HeartbeatPublication read = publication.await();
        // %#x prints 0xC001 as "0xc001"; the other four fields print in decimal.
        assertEquals("0xc001 3 4 7 " + netKeyIndex, String.format("%#x %d %d %d %d", read.getDestinationAddress(),
                read.getCountLogarithm(), read.getPeriodLogarithm(), read.getTtl(), read.getNetKeyIndex()));
        // The features are copied into a HashSet, so the comparison checks members only and not
        // the collection type the getter returns.
        assertEquals(features, new HashSet<>(read.getFeatures()));

        Outcome<Element[]> composition = new Outcome<>();
        // This requests page 0, and the Outcome keeps the Element array passed to the callback
        // rather than the DeviceCompositionData.
        control.getDeviceCompositionData(0, composition);
        Element[] elements = composition.await();
        assertEquals(1, elements.length);
        // The cast makes both arguments int, so assertEquals compares numbers rather than objects.
        assertEquals((int) node.getPrimaryElementAddress(), elements[0].getAddress());
        // The node is friend to no low power node: its PollTimeout is 0, not the local LPN timeout.
        new ConfigurationControlSettings().setLpnLocalTimeout(1234);
        Outcome<Integer> pollTimeout = new Outcome<>();
        control.getLpnPollTimeout(node, pollTimeout);
        assertEquals(0, (int) pollTimeout.await());

        Outcome<Node> reset = new Outcome<>();
        control.factoryReset(reset);
        // success(Node) hands back the node object itself, hence assertSame.
        assertSame(node, reset.await());
        assertFalse(kit.subnet.getNodes().contains(node));
        // A fresh Outcome is needed because the old one already holds its first answer and would
        // ignore this one.
        control.checkRelayStatus(relay = new Outcome<>());
        assertEquals(1, (int) relay.awaitError().getErrorCode());
    }
}
