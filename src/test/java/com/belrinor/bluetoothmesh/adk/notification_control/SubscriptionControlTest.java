/*
 * Drives SubscriptionControl for SIG model 0x1000 of a freshly provisioned node in one test.
 * Publication is set once before the node is bound to the kit, then set, read and cleared after
 * kit.bind. Subscriptions are then added for two groups and a 16-byte virtual label, read, partly
 * removed and cleared. Calls are queued without awaiting each one and the outcomes are checked
 * afterwards, so every read is expected to see the changes issued before it. The helper targets
 * turns settings into comparable values, and the extra group is removed from the local structure
 * at the end.
 */
package com.belrinor.bluetoothmesh.adk.notification_control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrinor.bluetoothmesh.adk.MeshTestKit;
import com.belrinor.bluetoothmesh.adk.MeshTestKit.Outcome;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.NotificationSettings;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.PublicationSettings;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A model's publication set, read and cleared, and its subscriptions added, read, removed
 * and cleared; publishing with a key the node does not hold yet is refused by the node.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionControlTest {

    @Test
    public void publicationAndSubscriptions() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        Node node = kit.provision(kit.peer(10));
        // A second group, so that two group subscriptions can be told apart.
        Group second = kit.subnet.createGroup("Second", null, null);
        SubscriptionControl control = new SubscriptionControl(MeshTestKit.sigModel(node, 0x1000));
        // Every field set here must survive the round trip, since the read-back is compared with
        // this object through equals.
        PublicationSettings publication = new PublicationSettings(kit.group);
        publication.setTtl(5);
        publication.setPeriod(3);
        publication.setRetransmitCount(2);
        publication.setRetransmitIntervalSteps(4);

        Outcome<PublicationSettings> published = new Outcome<>();
        control.setPublicationSettings(publication, published);
        assertEquals(1, (int) published.awaitError().getErrorCode());
        kit.bind(node);
        // The same settings are sent again after the bind; this outcome is not awaited, and the
        // read that follows is expected to see them applied.
        control.setPublicationSettings(publication, new Outcome<>());
        // published is reassigned so that the earlier, failed outcome is not awaited again.
        control.publicationSettings(published = new Outcome<>());
        assertEquals(kit.group, published.await().getGroup());
        // value is read directly, after await has returned.
        assertEquals(publication, published.value);
        control.clearPublicationSettings(new Outcome<>());
        control.publicationSettings(published = new Outcome<>());
        // After clearing, the read still succeeds, with kind UNSET and no group.
        assertEquals(NotificationSettings.Kind.UNSET, published.await().getKind());

        // Each add is answered with the one address it names; a virtual label reads back as itself.
        Outcome<Set<SubscriptionSettings>> read = new Outcome<>(), afterRemoval = new Outcome<>(), cleared = new Outcome<>();
        Outcome<SubscriptionSettings> added = new Outcome<>(), labelled = new Outcome<>();
        // Sixteen bytes, the size of a Bluetooth Mesh virtual address label.
        byte[] label = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        control.addSubscriptionSettings(new SubscriptionSettings(kit.group), new Outcome<>());
        control.addSubscriptionSettings(new SubscriptionSettings(second), added);
        control.addSubscriptionSettings(new SubscriptionSettings(label), labelled);
        // Each read sits between changes, so read, afterRemoval and cleared capture the list after
        // three adds, after one removal and after clearing.
        control.subscriptionSettings(read);
        control.removeSubscriptionSettings(new SubscriptionSettings(kit.group), new Outcome<>());
        control.subscriptionSettings(afterRemoval);
        control.clearSubscriptionSettings(new Outcome<>());
        control.subscriptionSettings(cleared);
        assertEquals(second, added.await().getGroup());
        assertArrayEquals(label, labelled.await().getVirtualAddress());
        // The label appears as its Arrays.toString text, the same form targets builds, because
        // byte arrays compare by identity.
        assertEquals(new HashSet<>(Arrays.asList(kit.group, second, Arrays.toString(label))), targets(read.await()));
        assertEquals(new HashSet<>(Arrays.asList(second, Arrays.toString(label))), targets(afterRemoval.await()));
        assertTrue(cleared.await().isEmpty());
        second.removeOnlyFromLocalStructure();
    }

    /**
     * Maps each subscription to its group, or to the text of its virtual label when it names no
     * group, so that sets can be compared with equals; two settings with equal labels give one
     * entry.
     */
    private static Set<Object> targets(Set<SubscriptionSettings> settings) {
        Set<Object> targets = new HashSet<>();
        for (SubscriptionSettings s : settings) targets.add(s.getGroup() != null ? s.getGroup() : Arrays.toString(s.getVirtualAddress()));
        return targets;
    }
}
