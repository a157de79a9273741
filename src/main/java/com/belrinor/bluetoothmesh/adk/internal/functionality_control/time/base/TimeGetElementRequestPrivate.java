package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base;

import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeGetElementJobBase;

/**
 * Private side of a time get request sent to one element: it builds the job that carries it. An
 * interface, so one request class can also be a TimeGetGroupRequestPrivate.
 */
public interface TimeGetElementRequestPrivate {

    TimeGetElementJobBase provideElementJob();
}
