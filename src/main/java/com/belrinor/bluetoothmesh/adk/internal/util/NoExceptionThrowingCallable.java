/*
 * A task that returns a value and declares no checked exception.
 */
package com.belrinor.bluetoothmesh.adk.internal.util;

public interface NoExceptionThrowingCallable<T> {
    T call();
}
