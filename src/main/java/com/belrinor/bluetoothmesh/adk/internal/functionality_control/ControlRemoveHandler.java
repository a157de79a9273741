/*
 * Routes a group handler to the adapter of its feature, choosing the adapter by the handler's
 * static type through Java overload resolution. Each method is a static one-line forward to that
 * adapter's shared instance, so callers need no reference to the adapters. Sensor handlers of both
 * the get and the set kind go to the same SensorAdapter.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control;

import com.belrinor.bluetoothmesh.adk.functionality_control.GenericGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.GetGroupSensorStatusHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.SetGroupSensorStatusHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeGroupHandler;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.SchedulerAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeAdapter;

/**
 * Stops a cancelled group task from receiving further replies: each overload hands the handler to
 * the adapter that keeps the group request, which reports TASK_CANCELED and forgets it.
 */
public class ControlRemoveHandler {

    /**
     * The overload is chosen at compile time from the argument's declared type. A handler held as
     * Object or as some common supertype matches none of these methods.
     */
    public static void removeHandler(GenericGroupHandler handler) {
        GenericAdapter.getInstance().removeHandler(handler);
    }

    public static void removeHandler(GetGroupSensorStatusHandler handler) {
        SensorAdapter.getInstance().removeHandler(handler);
    }

    /**
     * Set handlers go to the same SensorAdapter instance as get handlers.
     */
    public static void removeHandler(SetGroupSensorStatusHandler handler) {
        SensorAdapter.getInstance().removeHandler(handler);
    }

    public static void removeHandler(LightControlGroupHandler handler) {
        LightControlAdapter.getInstance().removeHandler(handler);
    }

    public static void removeHandler(SceneGroupHandler handler) {
        SceneAdapter.getInstance().removeHandler(handler);
    }

    /**
     * This is the same SchedulerAdapter singleton that SchedulerVisitor sends group scheduler
     * requests through.
     */
    public static void removeHandler(SchedulerGroupHandler handler) {
        SchedulerAdapter.getInstance().removeHandler(handler);
    }

    public static void removeHandler(TimeGroupHandler handler) {
        TimeAdapter.getInstance().removeHandler(handler);
    }
}
