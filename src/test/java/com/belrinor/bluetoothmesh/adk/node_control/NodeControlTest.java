package com.belrinor.bluetoothmesh.adk.node_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrinor.bluetoothmesh.adk.MeshTestKit;
import com.belrinor.bluetoothmesh.adk.MeshTestKit.Outcome;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A node bound to a group of its subnet; a group of a subnet the node is not in is refused
 * by the node, and that error reaches the callback; the node bound to that subnet, then unbound.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeControlTest {

    @Test
    public void bindANodeToGroups() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        Node node = kit.provision(kit.peer(6));
        Subnet other = kit.network.createSubnet("Other");
        Group elsewhere = other.createGroup("Elsewhere", null, null);

        Outcome<Boolean> bound = new Outcome<>(), refused = new Outcome<>();
        new NodeControl(node).bind(kit.group, bound);
        new NodeControl(node).bind(elsewhere, refused);
        assertTrue(bound.await());
        assertTrue(kit.group.getNodes().contains(node));
        // The node holds no key of the other subnet: "not found" comes back from it.
        assertEquals(1, (int) refused.awaitError().getErrorCode());
        assertEquals(Collections.singleton(kit.group), node.getGroups());

        Outcome<Boolean> joined = new Outcome<>(), left = new Outcome<>();
        new NodeControl(node).bind(other, joined);
        assertTrue(joined.await());
        assertTrue(node.getSubnets().contains(other));
        new NodeControl(node).unbind(other, left);
        assertTrue(left.await());
        assertEquals(Collections.singleton(kit.subnet), node.getSubnets());
        other.removeOnlyFromLocalStructure();
    }
}
