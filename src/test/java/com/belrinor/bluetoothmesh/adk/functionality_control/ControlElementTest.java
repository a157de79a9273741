/*
 * Drives ControlElement's scene, scheduler, light control, time and sensor requests against a
 * freshly imported network, plus one scheduler set through ControlGroup. Most tests build a
 * request, pass a Reply recorder as the callback, call idle() and then check the value, error and
 * element the recorder captured, relying on the reply having arrived once idle() returns. The
 * error cases either send a value the stack refuses (code 3) or first call
 * fx.node.removeOnlyFromLocalStructure() so the node is unknown (code 1). setUp and tearDown build
 * and remove the fixture around each test, so no register state carries from one test to the next.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control;

import static com.belrinor.bluetoothmesh.adk.MeshImportTestFixture.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.MeshImportTestFixture;
import com.belrinor.bluetoothmesh.adk.MeshTestKit;
import com.belrinor.bluetoothmesh.adk.MeshTestKit.Outcome;
import com.belrinor.bluetoothmesh.adk.configuration_control.ConfigurationControl;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.scene.Scene;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.SensorPropertiesGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlElementCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMode;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlPropertyGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlModeSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlPropertySet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneElementCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneControlRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneResponse;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.request.SceneDelete;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.request.SceneRecall;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.request.SceneStore;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.SchedulerAction;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerActionGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set.SchedulerActionSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerActionStatus;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerElementCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerStatus;
import com.belrinor.bluetoothmesh.adk.functionality_control.sensor.SensorSettingSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.sensor.SensorSettings;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeElementCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.get.TimeGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.set.TimeSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.status.TimeStatus;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlModeStatusImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlPropertyStatusImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.status.SceneRegisterStatusImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.status.SceneStatusImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerStatusImpl;
import com.belrinor.bluetoothmesh.adk.notification_control.SubscriptionControl;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Scenes, scheduler, light control, time and sensors through ControlElement: job,
 * visitor, adapter, adk_low client, the native stand-in's servers, and back to the element callback;
 * a scheduler set through ControlGroup, answered by each element subscribed to the group.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlElementTest {
    /**
     * Built anew before each test; the tests read the network, node, group, element(1) and keys
     * from it.
     */
    private MeshImportTestFixture fx;
    /**
     * Addressed to fx.element(1) with fx.group; every single-element request in these tests goes
     * through this instance.
     */
    private ControlElement control;

    @Before
    public void setUp() throws Exception {
        fx = new MeshImportTestFixture(1);
        control = new ControlElement(fx.element(1), fx.group);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including those that already took the node out of the local
        // structure.
        fx.remove();
    }

    /** What one callback received: the value or the error, and the element it named. */
    static final class Reply<T> implements SceneElementCallback<T>, SchedulerElementCallback<T>,
            LightControlElementCallback<T>, TimeElementCallback<T>, GetElementSensorStatusCallback<T>,
            SetElementSensorStatusCallback {
        /**
         * Left null when the success carries no value or when only the error side was called.
         */
        T value;
        ErrorType error;
        Element element;
        /**
         * Counts every callback of any kind, so a test can assert that a request was answered
         * exactly once, by either side.
         */
        int calls;

        /**
         * Keeps the element and value and ignores the group, since the element tests only check
         * which element answered.
         */
        @Override
        public void success(Element element, Group group, T value) {
            this.element = element;
            this.value = value;
            calls++;
        }

        /**
         * The value-less success: the unacknowledged scene store and the sensor setting set end
         * here, leaving value null.
         */
        @Override
        public void success(Element element, Group group) {
            this.element = element;
            calls++;
        }

        /**
         * Keeps the error but leaves value untouched, so after an error value is still null for a
         * fresh Reply.
         */
        @Override
        public void error(Element element, Group group, ErrorType error) {
            this.element = element;
            this.error = error;
            calls++;
        }
    }

    /**
     * T is not checked here: a status type that does not match the request only fails with a
     * ClassCastException where the test reads value.
     */
    private <T extends SceneResponse> Reply<T> scene(SceneControlRequest request) {
        Reply<T> reply = new Reply<>();
        control.changeSceneRegister(request, reply);
        idle();
        // Exactly one callback per request: a second answer, or none by the time idle() returns,
        // fails here.
        assertEquals(1, reply.calls);
        return reply;
    }

    @Test
    public void scenesAreStoredRecalledAndDeletedOnTheElement() throws Exception {
        Scene five = fx.network.createScene("Evening", 5);
        Scene seven = fx.network.createScene("Night", 7);

        // Scene 5 is stored first, so the store of 7 reports a register of [5, 7] with 7 as the
        // current scene.
        scene(new SceneStore(five));
        Reply<SceneRegisterStatusImpl> stored = scene(new SceneStore(seven));
        assertEquals(fx.element(1), stored.element);
        assertEquals(0, stored.value.getStatusCode());
        assertEquals(7, stored.value.getCurrentScene());
        assertEquals(Arrays.asList(5, 7), stored.value.getScenes());

        // Recalling 5 makes it the current scene in place of 7, which was the last one stored.
        Reply<SceneStatusImpl> recalled = scene(new SceneRecall(five, 1));
        assertEquals(0, recalled.value.getStatusCode());
        assertEquals(5, recalled.value.getCurrentScene());

        Reply<SceneRegisterStatusImpl> deleted = scene(new SceneDelete(five));
        // Deleting 5 while it is the current scene drops the current scene to 0 and leaves only 7
        // in the register.
        assertEquals(0, deleted.value.getCurrentScene());
        assertEquals(Collections.singletonList(7), deleted.value.getScenes());
    }

    @Test
    public void sceneFlagsStatusCodesAndErrors() throws Exception {
        // Unacknowledged: the callback succeeds with no value once sent, the element still stores it.
        Scene three = fx.network.createScene("Morning", 3);
        // A success with both value and error null is what marks the value-less path of an
        // unacknowledged request.
        Reply<SceneRegisterStatusImpl> silent = scene(new SceneStore(three, new SceneMessageFlags(false)));
        assertNull(silent.error);
        assertNull(silent.value);
        // The type witness fixes T, because a chained call gives the compiler no target type to
        // infer it from.
        assertEquals(3, this.<SceneStatusImpl>scene(new SceneRecall(three, 2)).value.getCurrentScene());
        // A scene the element never stored is answered with status 2 (not found).
        Reply<SceneStatusImpl> unknown = scene(new SceneRecall(fx.network.createScene("Unknown", 9), 3));
        assertEquals(2, unknown.value.getStatusCode());
        // The failed recall of 9 leaves the current scene at 3, the scene recalled just before.
        assertEquals(3, unknown.value.getCurrentScene());

        // Scene number 0 is prohibited: the stack refuses it (invalid parameter, 3).
        Reply<SceneResponse> refused = scene(new SceneStore(fx.network.createScene("Zero", 0)));
        assertEquals(ErrorType.TYPE.API_ERROR, refused.error.getType());
        assertEquals(Integer.valueOf(3), refused.error.getErrorCode());
        // The error side still names the element that was asked.
        assertEquals(fx.element(1), refused.element);

        // The node is gone from the stack's device database: not found (1).
        fx.node.removeOnlyFromLocalStructure();
        // Scene 3 was stored successfully earlier; it is refused now only because the node is
        // gone.
        Reply<SceneResponse> missing = scene(new SceneStore(three));
        assertEquals(Integer.valueOf(1), missing.error.getErrorCode());
    }

    /**
     * Every field is fixed except the index, so tests can place the same entry at different
     * register slots.
     */
    private static SchedulerActionSet action(int index) {
        SchedulerActionSet set = new SchedulerActionSet();
        set.setIndex(index);
        set.setYear(24);
        set.setMonths(EnumSet.of(SchedulerAction.Month.JANUARY, SchedulerAction.Month.MARCH));
        set.setDay(15);
        set.setHour(7);
        set.setMinute(30);
        // ANY_SECOND is read back as 63 in the status.
        set.setSecond(SchedulerAction.Second.ANY_SECOND.getValue());
        set.setDaysOfWeek(EnumSet.of(SchedulerAction.DayOfWeek.MONDAY, SchedulerAction.DayOfWeek.FRIDAY));
        set.setAction(SchedulerAction.Action.SCENE_RECALL);
        set.setTransitionTime(1500);
        set.setScene(5);
        return set;
    }

    @Test
    public void schedulerActionIsSetAndReadBack() {
        Reply<SchedulerActionStatus> set = new Reply<>();
        // Index 3 in an otherwise empty register, since the fixture is new for this test.
        control.setScheduleRegister(action(3), set);
        idle();
        SchedulerActionStatus status = set.value;
        assertEquals(fx.element(1), set.element);
        assertEquals(Integer.valueOf(3), status.getIndex());
        assertEquals(EnumSet.of(SchedulerAction.Month.JANUARY, SchedulerAction.Month.MARCH), status.getMonths());
        // Order is year, day, hour, minute, second: 24, 15, 7 and 30 come back as set, and
        // ANY_SECOND as 63.
        assertEquals(Arrays.asList(24, 15, 7, 30, 63), Arrays.asList(status.getYear(), status.getDay(),
                status.getHour(), status.getMinute(), status.getSecond()));
        assertEquals(EnumSet.of(SchedulerAction.DayOfWeek.MONDAY, SchedulerAction.DayOfWeek.FRIDAY), status.getDaysOfWeek());
        assertEquals(SchedulerAction.Action.SCENE_RECALL, status.getAction());
        assertEquals(Arrays.asList(1500, 5), Arrays.asList(status.getTransitionTime(), status.getScene()));

        Reply<SchedulerStatus> register = new Reply<>();
        // The whole-register get is sent before the single-action get, and each waits on idle()
        // before the next starts.
        control.getScheduleRegister(new SchedulerGet(), register);
        idle();
        Reply<SchedulerActionStatus> read = new Reply<>();
        control.getScheduleRegister(new SchedulerActionGet(3), read);
        idle();
        // Only index 3 was set in this test, so the register lists just {3}; the cast reaches
        // getSchedules on the implementation type.
        assertEquals(Collections.singleton(3), ((SchedulerStatusImpl) register.value).getSchedules());
        assertEquals(Integer.valueOf(7), read.value.getHour());
        assertEquals(SchedulerAction.Action.SCENE_RECALL, read.value.getAction());
    }

    @Test
    public void groupSchedulerSetIsAnsweredByEachSubscribedElement() {
        Outcome<Element[]> composition = new Outcome<>();
        new ConfigurationControl(fx.node).getDeviceCompositionData(0, composition);
        // Subscribes the first SIG model of each element in the composition to fx.group and waits
        // for each, so every element answers the group message sent below.
        for (Element element : composition.await()) {
            Outcome<SubscriptionSettings> subscribed = new Outcome<>();
            new SubscriptionControl(element.getSigModels().iterator().next()).addSubscriptionSettings(new SubscriptionSettings(fx.group), subscribed);
            subscribed.await();
        }
        Set<Element> answered = new HashSet<>();
        // The error side is left empty, and the set of elements ignores repeated answers from the
        // same element.
        MeshTask task = new ControlGroup(fx.group).setScheduleRegister(action(4), new SchedulerGroupHandler<SchedulerActionStatus>() {
            public void success(Element element, Group group, SchedulerActionStatus value) { answered.add(element); }
            public void error(Group group, ErrorType error) { }
        });
        // Two answers are awaited, matching the node's element list compared below.
        MeshTestKit.await(() -> answered.size() == 2);
        // Cancelled once both answers are in, ending the group task before the test checks the
        // result.
        task.cancel();
        assertEquals(new HashSet<>(Arrays.asList(fx.node.getElements())), answered);
    }

    @Test
    public void schedulerErrorsFromTheStackReachTheErrorSide() throws Exception {
        // The schedule register has 16 entries: index 16 is an invalid parameter (3).
        Reply<SchedulerActionStatus> refused = new Reply<>();
        // Index 16 is one past the last valid index, 15, of the 16-entry register.
        control.setScheduleRegister(action(16), refused);
        idle();
        assertEquals(1, refused.calls);
        assertEquals(Integer.valueOf(3), refused.error.getErrorCode());

        // Removing the node turns the next read into a not-found error (1) instead of a status.
        fx.node.removeOnlyFromLocalStructure();
        Reply<SchedulerStatus> missing = new Reply<>();
        control.getScheduleRegister(new SchedulerGet(), missing);
        idle();
        assertEquals(1, missing.calls);
        assertEquals(Integer.valueOf(1), missing.error.getErrorCode());
    }

    @Test
    public void lightControlModeAndPropertyAreSetAndRead() {
        Reply<LightControlModeStatusImpl> mode = new Reply<>();
        control.setLightControlValue(new LightControlModeSet(LightControlMode.ON), mode);
        idle();
        // The set is acknowledged, so its status already carries the mode that was set.
        assertEquals(LightControlMode.ON, mode.value.getMode());

        Reply<LightControlPropertyStatusImpl> set = new Reply<>();
        // Property 0x002E is set to three bytes; the get below must return the same three bytes in
        // the same order.
        control.setLightControlValue(new LightControlPropertySet(0x002E, new byte[] {0x10, 0x27, 0}), set);
        idle();
        Reply<LightControlPropertyStatusImpl> read = new Reply<>();
        control.getLightControlValue(new LightControlPropertyGet(0x002E), read);
        idle();
        assertEquals(fx.element(1), read.element);
        assertEquals(0x002E, read.value.getPropertyId());
        assertArrayEquals(new byte[] {0x10, 0x27, 0}, read.value.getValue());

        // Property id 0 is prohibited: invalid parameter (3).
        Reply<LightControlPropertyStatusImpl> refused = new Reply<>();
        control.getLightControlValue(new LightControlPropertyGet(0), refused);
        idle();
        assertEquals(1, refused.calls);
        assertEquals(Integer.valueOf(3), refused.error.getErrorCode());
    }

    @Test
    public void timeIsSetAndRead() {
        Reply<TimeStatus> set = new Reply<>();
        // The six arguments come back as TAI seconds 0x12345678, subseconds 128, uncertainty 10,
        // authority true, TAI-UTC delta 37 and time zone offset -8, as checked below.
        control.setTimeValue(new TimeSet(0x12345678L, 128, 10, true, 37, -8), set);
        idle();
        assertEquals(0x12345678L, set.value.getTaiSeconds());
        Reply<TimeStatus> read = new Reply<>();
        control.getTimeValue(new TimeGet(), read);
        idle();
        TimeStatus time = read.value;
        assertEquals(0x12345678L, time.getTaiSeconds());
        assertEquals(128, time.getSubseconds());
        assertEquals(10, time.getUncertainty());
        assertEquals(true, time.getTimeAuthority());
        assertEquals(37, time.getTaiUtcDelta());
        // The negative zone offset survives the round trip as -8.
        assertEquals(-8, time.getTimeZoneOffset());

        // TAI seconds are 40 bits: a larger value is an invalid parameter (3).
        Reply<TimeStatus> refused = new Reply<>();
        // 1L << 40 is 1099511627776, one more than the largest 40-bit value, 1099511627775.
        control.setTimeValue(new TimeSet(1L << 40, 0, 0, false, 0, 0), refused);
        idle();
        assertEquals(1, refused.calls);
        assertEquals(Integer.valueOf(3), refused.error.getErrorCode());
    }

    @Test
    public void sensorSettingIsSetAndListed() {
        Reply<Object> set = new Reply<>();
        // A setting set is answered on the value-less success side, hence Reply<Object> and no
        // value to check.
        control.setSensorSetupValue(new SensorSettingSet(0x004D, 0x0057, new byte[] {5, 6}, true), set);
        idle();
        assertEquals(1, set.calls);
        assertNull(set.error);
        assertEquals(fx.element(1), set.element);

        Reply<SensorSettings> settings = new Reply<>();
        // Lists the setting ids held under sensor property 0x004D; only the 0x0057 setting stored
        // above is there.
        control.getSensorStatus(new SensorSettings(), new SensorPropertiesGet(0x004D), settings);
        idle();
        assertEquals(0x004D, settings.value.getPropertyId());
        assertEquals(Collections.singletonList(0x0057), settings.value.getSettingPropertyIds());

        // Setting property id 0 is prohibited: invalid parameter (3).
        Reply<Object> refused = new Reply<>();
        // The sensor property 0x004D is the same as in the accepted set; only the setting id
        // changes, to 0.
        control.setSensorSetupValue(new SensorSettingSet(0x004D, 0, new byte[] {1}, true), refused);
        idle();
        assertEquals(1, refused.calls);
        assertEquals(Integer.valueOf(3), refused.error.getErrorCode());
    }
}
