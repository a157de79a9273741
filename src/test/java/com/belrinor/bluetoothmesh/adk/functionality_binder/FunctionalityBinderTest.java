/*
 * Takes one provisioned peer's vendor model through FunctionalityBinder on the app's default
 * group: first a bind tried before NodeControl.bind has given the node the group's key, then a
 * bind and an unbind after it. Each step is checked on both sides, in the model's bound groups and
 * in the group's vendor models.
 */
package com.belrinor.bluetoothmesh.adk.functionality_binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrinor.bluetoothmesh.adk.MeshTestKit;
import com.belrinor.bluetoothmesh.adk.MeshTestKit.Outcome;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The node's vendor model bound to the group's app key, and unbound again; before the
 * node has the group's key the node refuses the binding.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionalityBinderTest {

    @Test
    public void bindAndUnbindTheVendorModel() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        Node node = kit.provision(kit.peer(7));
        VendorModel model = MeshTestKit.vendorModel(node);

        Outcome<Group> early = new Outcome<>();
        new FunctionalityBinder(kit.group).bindModel(model, early);
        assertEquals(1, (int) early.awaitError().getErrorCode());
        // A refused bind leaves no record of the group on the model.
        assertTrue(model.getBindedGroups().isEmpty());

        // NodeControl.bind on the default group is awaited here, so the node holds the group's key
        // before the model is bound again.
        kit.bind(node);
        Outcome<Group> bound = new Outcome<>();
        new FunctionalityBinder(kit.group).bindModel(model, bound);
        // succeed(models, group) answers with the group, so the Outcome holds kit.group.
        assertEquals(kit.group, bound.await());
        assertEquals(Collections.singleton(kit.group), model.getBindedGroups());
        assertTrue(kit.group.getVendorModels().contains(model));

        Outcome<Group> unbound = new Outcome<>();
        new FunctionalityBinder(kit.group).unbindModel(model, unbound);
        assertEquals(kit.group, unbound.await());
        assertTrue(model.getBindedGroups().isEmpty());
        // The unbind removes both records the bind made, from the model and from the group.
        assertFalse(kit.group.getVendorModels().contains(model));
    }
}
