package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base;

import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeSetRequestPrivate;

/**
 * Base of the jobs that set a time state of one element.
 */
public abstract class TimeSetElementJobBase extends TimeElementJobBase<TimeSetRequestPrivate> {
}
