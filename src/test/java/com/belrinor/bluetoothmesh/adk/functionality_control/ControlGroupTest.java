package com.belrinor.bluetoothmesh.adk.functionality_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.MeshTestKit;
import com.belrinor.bluetoothmesh.adk.MeshTestKit.Outcome;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.ControlRequestParameters;
import com.belrinor.bluetoothmesh.adk.functionality_control.specific.LightningLightnessActual;
import com.belrinor.bluetoothmesh.adk.functionality_control.specific.LightningLightnessDefault;
import com.belrinor.bluetoothmesh.adk.functionality_control.specific.LightningLightnessRange;
import com.belrinor.bluetoothmesh.adk.notification_control.SubscriptionControl;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A SIG model state set and read on an element and on a group (whose members are the
 * elements with a model subscribed to it); a get returns what the last set stored, also after a
 * set that asked for no reply; a set sent to a removed group, whose app key left the stack, is
 * refused by the stack and its code reaches the handler's error side.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlGroupTest {

    @Test
    public void setAndGetLightnessOnAnElementAndAGroup() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        Node node = kit.provision(kit.peer(8));
        Element element = node.getElements()[0];
        kit.bind(node);
        Outcome<SubscriptionSettings> subscribed = new Outcome<>();
        new SubscriptionControl(MeshTestKit.sigModel(node, 0x1002)).addSubscriptionSettings(new SubscriptionSettings(kit.group), subscribed);
        subscribed.await();

        ControlGroup controlGroup = new ControlGroup(kit.group);
        LightningLightnessActual lightness = new LightningLightnessActual();
        lightness.setLightness(2000);
        Outcome<LightningLightnessActual> groupSet = new Outcome<>();
        MeshTask task = controlGroup.setStatus(lightness, new ControlRequestParameters(true), groupSet);
        assertEquals(2000, (int) groupSet.await().getLightness());
        assertEquals(element, groupSet.element);
        task.cancel();
        ControlElement controlElement = new ControlElement(element, kit.group);
        Outcome<LightningLightnessActual> elementGet = new Outcome<>();
        controlElement.getStatus(new LightningLightnessActual(), elementGet);
        assertEquals(2000, (int) elementGet.await().getLightness());
        // A range set is answered with a range status: status code, min, max.
        LightningLightnessRange range = new LightningLightnessRange();
        range.setMin(100);
        range.setMax(9000);
        Outcome<LightningLightnessRange> rangeSet = new Outcome<>();
        controlElement.setStatus(range, new ControlRequestParameters(true), rangeSet);
        assertEquals(LightningLightnessRange.STATUS.SUCCESS, rangeSet.await().getStatus());
        assertEquals(Arrays.asList(100, 9000), Arrays.asList(rangeSet.value.getMin(), rangeSet.value.getMax()));

        // A default lightness above half the scale comes back unsigned.
        LightningLightnessDefault lightnessDefault = new LightningLightnessDefault();
        lightnessDefault.setLightness(40000);
        Outcome<LightningLightnessDefault> defaultSet = new Outcome<>();
        controlElement.setStatus(lightnessDefault, new ControlRequestParameters(true), defaultSet);
        assertEquals(40000, (int) defaultSet.await().getLightness());

        lightness.setLightness(500);
        Outcome<LightningLightnessActual> elementSet = new Outcome<>();
        controlElement.setStatus(lightness, new ControlRequestParameters(false), elementSet);
        assertNull("no reply, no value", elementSet.await());
        Outcome<LightningLightnessActual> groupGet = new Outcome<>();
        task = controlGroup.getStatus(new LightningLightnessActual(), groupGet);
        assertEquals(500, (int) groupGet.await().getLightness());
        assertEquals(element, groupGet.element);
        task.cancel();
    }

    @Test
    public void setOnARemovedGroupReachesTheErrorSide() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        Group removed = kit.subnet.createGroup("Removed", null, null);
        removed.removeGroup(new Outcome<>());
        LightningLightnessActual lightness = new LightningLightnessActual();
        lightness.setLightness(1000);
        Outcome<LightningLightnessActual> set = new Outcome<>();
        new ControlGroup(removed).setStatus(lightness, new ControlRequestParameters(true), set);
        // The stack knows no app key of that index: not found (1).
        ErrorType error = set.awaitError();
        assertEquals(ErrorType.TYPE.API_ERROR, error.getType());
        assertEquals(1, (int) error.getErrorCode());
    }
}
