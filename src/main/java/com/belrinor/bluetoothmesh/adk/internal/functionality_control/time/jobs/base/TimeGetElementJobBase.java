package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base;

import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeGetElementRequestPrivate;

/**
 * Base of the jobs that read a time state of one element.
 */
public abstract class TimeGetElementJobBase extends TimeElementJobBase<TimeGetElementRequestPrivate> {
}
