/*
 * Holds a complete Scheduler Register entry to write, filled in through its setters. It serves
 * both as the request and as the SchedulerAction it carries. A send takes a fresh element or group
 * job from it and reads the entry through the getters and the Int helpers. The reply's status is
 * turned into a SchedulerActionImpl. Flags default to an acknowledged message. Every field except
 * transitionTime starts null, so getMonthsInt, getDaysOfWeekInt and getActionInt throw
 * NullPointerException until months, days of the week and action are set.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.SchedulerAction;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerActionStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerActionImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerActionSetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerActionSetGroupJob;
import com.belrinor.bluetoothmesh.adk_low.GenericStateType;

import java.util.HashSet;
import java.util.Set;

/**
 * Writes one entry of the Scheduler Register. Every field must be set before sending; the Int
 * getters read months, days of the week and action.
 */
public class SchedulerActionSet implements SchedulerSetRequest<SchedulerActionSet, SchedulerActionStatus>, SchedulerAction {

    /**
     * Initialised at declaration, so a request that never calls setFlags still carries
     * acknowledged flags.
     */
    private SchedulerMessageFlags flags = new SchedulerMessageFlags();

    /**
     * Boxed, so an unset field stays null rather than reading as zero.
     */
    private Integer index;
    private Integer year;
    private Set<Month> months;
    private Integer day;
    private Integer hour;
    private Integer minute;
    private Integer second;
    private Set<DayOfWeek> daysOfWeek;
    private Action action;
    /**
     * Primitive, unlike its neighbours, so getTransitionTime boxes it, never returns null, and
     * gives 0 if setTransitionTime was never called.
     */
    private int transitionTime;
    private Integer scene;

    @Override
    public SchedulerActionStatus createStatusFromResponse(SchedulerClientResponse response) {
        // The reply is parsed into the same SchedulerActionImpl that SchedulerActionGet produces,
        // so set and get results share one type.
        return new SchedulerActionImpl(response.getStatus());
    }

    @Override
    public SchedulerActionSetElementJob getSchedulerElementJob() {
        return new SchedulerActionSetElementJob();
    }

    @Override
    public SchedulerActionSetGroupJob getSchedulerGroupJob() {
        return new SchedulerActionSetGroupJob();
    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        Set<ModelIdentifier> modelIdentifiers = new HashSet<>();
        // This set differs from the get requests: it holds the client and the setup server, and
        // not the plain server.
        modelIdentifiers.add(ModelIdentifier.SchedulerClient);
        // Register entries are written through the setup server.
        modelIdentifiers.add(ModelIdentifier.SchedulerSetupServer);

        return modelIdentifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        return ModelIdentifier.SchedulerClient;
    }

    /**
     * Scheduler messages carry no generic state, so this is null.
     */
    @Override
    public GenericStateType getGenericStateType() {
        return null;
    }

    @Override
    public SchedulerMessageFlags getFlags() {
        // Null only if setFlags was given null; otherwise the default or the last flags set.
        return flags;
    }

    /**
     * Replaces the whole flags object; null is stored without a check.
     */
    public void setFlags(SchedulerMessageFlags flags) {
        this.flags = flags;
    }

    @Override
    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        // Chooses which register entry the request writes; no range check is made here.
        this.index = index;
    }

    @Override
    public Integer getYear() {
        return year;
    }

    /**
     * @param year last two digits of the year, or {@link Year#EVERY_YEAR}'s value
     */
    public void setYear(Integer year) {
        this.year = year;
    }

    @Override
    public Set<Month> getMonths() {
        return months;
    }

    public void setMonths(Set<Month> months) {
        this.months = months;
    }

    /**
     * Months as a bit field, one bit per month at its bit number.
     */
    public int getMonthsInt() {
        int field = 0;
        // Iterates the set as given: a null set throws NullPointerException, and an empty set
        // yields 0.
        for (Month month : months) {
            // Each month ORs in its own bit, and a Set holds no duplicates; for months with bit
            // numbers 0 and 3 the field is 1 | 8 = 9. Bit numbers from 0 to 30 give a positive
            // int.
            field |= 1 << month.getBitNumber();
        }
        return field;
    }

    @Override
    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    @Override
    public Integer getHour() {
        return hour;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    @Override
    public Integer getMinute() {
        return minute;
    }

    public void setMinute(Integer minute) {
        this.minute = minute;
    }

    @Override
    public Integer getSecond() {
        return second;
    }

    public void setSecond(Integer second) {
        this.second = second;
    }

    @Override
    public Set<DayOfWeek> getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(Set<DayOfWeek> daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    /**
     * Days of the week as a bit field, one bit per day at its bit number.
     */
    public int getDaysOfWeekInt() {
        int field = 0;
        // Same rule as for months: days with bit numbers 1 and 5 give 2 | 32 = 34, an empty set
        // gives 0, and a null set throws.
        for (DayOfWeek dayOfWeek : daysOfWeek) {
            field |= 1 << dayOfWeek.getBitNumber();
        }
        return field;
    }

    @Override
    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * The action's wire value, not its ordinal.
     */
    public int getActionInt() {
        // Throws NullPointerException if no action has been set.
        return action.getValue();
    }

    @Override
    public Integer getTransitionTime() {
        // Autoboxes the primitive field.
        return transitionTime;
    }

    /**
     * Takes a primitive int, so unlike the other setters it cannot put a null in place.
     */
    public void setTransitionTime(int transitionTime) {
        this.transitionTime = transitionTime;
    }

    @Override
    public Integer getScene() {
        return scene;
    }

    public void setScene(Integer scene) {
        this.scene = scene;
    }
}
