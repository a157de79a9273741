/*
 * Runs one test over the life of the kit's local vendor model against a provisioned peer node. The
 * model starts out registered. The test installs a handler that stores the payload it receives,
 * binds the peer's vendor model to the kit group and the local model to that group's app key, then
 * sends one set message to the node's element and to the group. It then changes the peer's
 * registration through VendorSubscriptionControl and unregisters and unbinds locally. Last, it
 * checks that a model unknown to the stack is refused twice and registers the kit model again.
 */
package com.belrinor.bluetoothmesh.adk.notification_control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvolor.btprov.service.internal.mesh_operation.CompanyControlSetVendorModel;
import com.belrinor.bluetoothmesh.adk.MeshTestKit;
import com.belrinor.bluetoothmesh.adk.MeshTestKit.Outcome;
import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel;
import com.belrinor.bluetoothmesh.adk.cryptography_binder.LocalVendorCryptoBinder;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.functionality_binder.FunctionalityBinder;
import com.belrinor.bluetoothmesh.adk.functionality_control.ControlElement;
import com.belrinor.bluetoothmesh.adk.functionality_control.ControlGroup;
import com.belrinor.bluetoothmesh.adk.functionality_control.VendorModelNotifications;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetVendorModel;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.LocalVendorSettings;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.VendorRegistrationSettings;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's local vendor model registered with its settings and bound to the group's app
 * key, vendor messages sent to the node's element and to the group as the app sends them, the
 * node's reply reaching the registered handler, notifications signed up for, the registration queried and changed through the node's model; a
 * vendor model the stack lacks is refused, for a key binding and for a message to the group.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVendorRegistratorTest {

    @Test
    public void registerBindSendAndUnregister() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        // The registrator wraps the kit's own vendor model, the same object later bound to the app
        // key and used as the sender of the messages; isRegistered is already true before this
        // test calls registerSettings.
        LocalVendorRegistrator registrator = new LocalVendorRegistrator(kit.vendorModel);
        assertTrue("registered by the start", registrator.isRegistered());
        // A one-slot array, because the handler lambda can only capture effectively final locals;
        // it stays null until the handler stores a payload, which the wait further down polls for.
        byte[][] received = new byte[1][];
        // The handler keeps only the data argument and ignores the other six.
        registrator.registerSettings(new LocalVendorSettings(new byte[] {2, 3},
                (model, source, destination, appKeyIndex, data, userData, length) -> received[0] = data));
        Node node = kit.provision(kit.peer(9));
        VendorModel remote = MeshTestKit.vendorModel(node);
        // The peer is bound to the kit first; bindModel then adds the peer's vendor model to the
        // group, and awaiting it matters because getBindedGroups is read below with
        // iterator().next(), which throws NoSuchElementException on an empty set.
        kit.bind(node);
        Outcome<Group> bound = new Outcome<>();
        new FunctionalityBinder(kit.group).bindModel(remote, bound);
        bound.await();
        new LocalVendorCryptoBinder(kit.group.getAppKey()).bindAppKey(kit.vendorModel);
        assertTrue(kit.vendorModel.getBindedAppKeys().contains(kit.group.getAppKey()));

        Group group = remote.getBindedGroups().iterator().next();
        // The local model is the sender, and the message goes out with the REPLY flag.
        CompanyControlSetVendorModel message = new CompanyControlSetVendorModel(kit.vendorModel,
                new byte[] {(byte) 0xC3, 0x11, 0x11, 1}, ControlValueSetVendorModel.FLAGS.REPLY);
        VendorModelNotifications notifications = new VendorModelNotifications(group);
        // Notifications for the peer model stay signed up across both sends and are signed out
        // only once the group send has completed.
        notifications.signUpForNotifications(remote);
        Outcome<Element> toElement = new Outcome<>();
        new ControlElement(remote.getMeshElement(), group).setStatus(message, toElement);
        // The element send resolves with the element it reached, here the node's first element,
        // which holds the peer's vendor model.
        assertEquals(node.getElements()[0], toElement.await());
        // The node answers with a vendor message of the model, which reaches the registered handler.
        MeshTestKit.await(() -> received[0] != null);
        // The whole payload must come back byte for byte, so the reply carries the same data that
        // was sent.
        assertArrayEquals(message.getData(), received[0]);
        Outcome<Group> toGroup = new Outcome<>();
        // The same message to the whole group; this outcome resolves with the group itself rather
        // than an element.
        new ControlGroup(group).setStatus(message, toGroup);
        assertEquals(group, toGroup.await());
        notifications.signOutFromNotifications(remote);

        // The four calls below are issued without waiting in between, and the assertions expect
        // their answers in issue order: false after the unregister, true after the register.
        VendorSubscriptionControl control = new VendorSubscriptionControl(remote);
        Outcome<Boolean> unregistered = new Outcome<>(), registered = new Outcome<>();
        control.unregisterSettings(new Outcome<>());
        control.isRegistered(unregistered);
        // Same settings bytes as the local registration, with null as the second argument.
        control.registerSettings(new VendorRegistrationSettings(new byte[] {2, 3}, null), new Outcome<>());
        control.isRegistered(registered);
        assertFalse(unregistered.await());
        assertTrue(registered.await());
        registrator.unregister();
        assertFalse(registrator.isRegistered());

        // Unbinding removes the group's key, and no other key was bound, so the set ends empty.
        new LocalVendorCryptoBinder(kit.group.getAppKey()).unbindAppKey(kit.vendorModel);
        assertTrue(kit.vendorModel.getBindedAppKeys().isEmpty());
        // This model is only created here and never handed to the stack, so both uses below fail.
        LocalVendorModel unknown = new LocalVendorModel(0x2222, 0x0001);
        try {
            // bindAppKey reports the refusal by throwing ApiException rather than through a
            // callback, and the failed call leaves the model's key set empty.
            new LocalVendorCryptoBinder(kit.group.getAppKey()).bindAppKey(unknown);
            fail("a vendor model the stack lacks was bound");
        } catch (ApiException expected) {
            assertTrue(unknown.getBindedAppKeys().isEmpty());
        }
        Outcome<Group> refused = new Outcome<>();
        // Sending from the unknown model does not throw; the refusal arrives through the outcome
        // as error code 1.
        new ControlGroup(group).setStatus(new CompanyControlSetVendorModel(unknown, new byte[] {1},
                ControlValueSetVendorModel.FLAGS.REPLY), refused);
        assertEquals(1, (int) refused.awaitError().getErrorCode());
        registrator.registerSettings(new LocalVendorSettings(new byte[] {2, 3},   // back as the app's start left it
                (model, source, destination, appKeyIndex, data, userData, length) -> { }));
    }
}
