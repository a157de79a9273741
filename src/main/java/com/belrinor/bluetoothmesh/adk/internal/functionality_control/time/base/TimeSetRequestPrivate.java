package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base;

import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeSetElementJobBase;

/**
 * Private side of a time set request, which is sent to one element only: it builds the job that
 * carries it.
 */
public interface TimeSetRequestPrivate {

    TimeSetElementJobBase provideElementJob();
}
