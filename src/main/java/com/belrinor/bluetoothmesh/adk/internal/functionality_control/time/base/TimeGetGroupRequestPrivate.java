package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base;

import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeGetGroupJobBase;

/**
 * Private side of a time get request sent to a group: it builds the job that carries it.
 */
public interface TimeGetGroupRequestPrivate {

    TimeGetGroupJobBase provideGroupJob();
}
