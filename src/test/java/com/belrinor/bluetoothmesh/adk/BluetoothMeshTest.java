/*
 * Exercises the mesh library's data model through MeshTestKit. A network, subnets and groups are
 * created and renamed, key indices and group addresses are checked to differ, and removals are
 * confirmed through Outcome callbacks. The test checks that a refused group takes no app key
 * index, so the next group gets the freed one, and that subnets stop at the key limit. Re-running
 * init on BluetoothMeshImpl then reloads the network, which must keep its names, key indices, key
 * bytes and group address, while the removed network stays gone.
 */
package com.belrinor.bluetoothmesh.adk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrinor.bluetoothmesh.adk.MeshTestKit.Outcome;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.network.Network;
import com.belrinor.bluetoothmesh.adk.data_model.network.SubnetMaxExceededException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.GroupAddressTakenException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.GroupCreationException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.SubnetCreationException;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Networks, subnets and groups made, renamed and removed, then loaded again by a new start. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMeshTest {

    @Test
    public void networksSubnetsAndGroupsSurviveANewStart() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        Network network = kit.mesh.createNetwork("Home");
        network.setName("House");
        Subnet subnet = network.createSubnet("Garden");
        subnet.setName("Yard");
        // A null third argument lets the stack choose the group address; at the "Twin" attempt
        // below, an address is passed instead.
        Group group = subnet.createGroup("Lamps", null, null);
        group.setName("Lights");
        Group spare = subnet.createGroup("Spare", null, null);
        Subnet extra = network.createSubnet("Extra");
        // The stack handed out distinct key indices and keys; group addresses differ.
        assertNotEquals(network.getPrimarySubnet().getNetKey().getKeyIndex(), subnet.getNetKey().getKeyIndex());
        assertNotEquals(group.getAppKey().getKeyIndex(), spare.getAppKey().getKeyIndex());
        // Network keys are 16 bytes, the 128-bit key size Bluetooth mesh uses.
        assertEquals(16, subnet.getNetKey().getKey().length);
        assertNotEquals(group.getAddress(), spare.getAddress());

        // Outcome receives the asynchronous removal result, and await returns the removed object
        // once the callback has delivered it.
        Outcome<Group> groupRemoved = new Outcome<>();
        spare.removeGroup(groupRemoved);
        assertEquals(spare, groupRemoved.await());
        // After removal, the Group object's app key no longer holds key bytes.
        assertNull("the removed group's app key left the stack", spare.getAppKey().getKey());
        // A group refused for a taken address makes no app key: the next group gets the freed one.
        try {
            // Passing the address of the existing group "Lights" must fail with a
            // GroupCreationException caused by a GroupAddressTakenException.
            subnet.createGroup("Twin", null, group.getAddress());
            fail("a second group took the address");
        } catch (GroupCreationException expected) {
            assertTrue(expected.getCause() instanceof GroupAddressTakenException);
        }
        Group twin = subnet.createGroup("Twin", null, null);
        // Twin gets spare's freed app key index, which shows the refused attempt claimed no key.
        assertEquals(spare.getAppKey().getKeyIndex(), twin.getAppKey().getKeyIndex());
        Outcome<Group> twinRemoved = new Outcome<>();
        // Twin is removed as well, so "Yard" is left with "Lights" as its only group.
        twin.removeGroup(twinRemoved);
        twinRemoved.await();
        Outcome<Subnet> subnetRemoved = new Outcome<>();
        extra.removeSubnet(subnetRemoved);
        assertEquals(extra, subnetRemoved.await());
        // The removed subnet gave its network key back: a fourth one fits, a fifth does not.
        Network temporary = kit.mesh.createNetwork("Temporary");
        // Creating "Temporary" used up the remaining network key, so canCreateSubnet is false and
        // createSubnet throws with a SubnetMaxExceededException cause.
        assertFalse(network.canCreateSubnet());
        try {
            network.createSubnet("Fifth");
            fail("a fifth network key was made");
        } catch (SubnetCreationException expected) {
            assertTrue(expected.getCause() instanceof SubnetMaxExceededException);
        }
        // Temporary is removed before the reload, and the first check after init confirms it did
        // not come back.
        MeshTestKit.removeNetwork(temporary);

        // A new start of the app's library (the init of BluetoothMesh.initialize, on the app's
        // instance) loads the database and the stack's keys again.
        ((BluetoothMeshImpl) kit.mesh).init();
        assertNull(kit.mesh.getNetwork(temporary.getUuid()));
        Network loaded = kit.mesh.getNetwork(network.getUuid());
        assertEquals("House", loaded.getName());
        // The reloaded network has two subnets, its primary and "Yard"; the removed "Extra" did
        // not return.
        assertEquals(2, loaded.getSubnets().size());
        Subnet yard = null;
        // The loop picks the only non-primary subnet, which is "Yard".
        for (Subnet s : loaded.getSubnets()) if (!s.isPrimary()) yard = s;
        assertEquals("Yard", yard.getName());
        assertEquals(subnet.getNetKey().getKeyIndex(), yard.getNetKey().getKeyIndex());
        // The reloaded key bytes equal those made before init, so keys come back unchanged from
        // storage.
        assertArrayEquals(subnet.getNetKey().getKey(), yard.getNetKey().getKey());
        assertEquals(1, yard.getGroups().size());
        Group lights = yard.getGroups().iterator().next();
        assertEquals("Lights", lights.getName());
        assertEquals(group.getAddress(), lights.getAddress());
        assertEquals(16, lights.getAppKey().getKey().length);
        // The group's app key comes back as 16 bytes identical to the original.
        assertArrayEquals(group.getAppKey().getKey(), lights.getAppKey().getKey());
        MeshTestKit.removeNetwork(loaded);
    }
}
