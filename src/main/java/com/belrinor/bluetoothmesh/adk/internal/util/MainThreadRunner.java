package com.belrinor.bluetoothmesh.adk.internal.util;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.concurrent.CountDownLatch;

/**
 * Runs work on the main looper and waits for it. On the main thread the work runs directly;
 * elsewhere it is posted to the main looper and the calling thread blocks until it has finished.
 * An ApiException thrown by the work reaches the caller.
 */
public class MainThreadRunner {

    public <T> T forceRunnableInMainThread(final ApiExceptionThrowingCallable<T> callable) throws ApiException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return callable.call();
        }

        final Object[] result = new Object[1];
        final ApiException[] exception = new ApiException[1];
        final CountDownLatch latch = new CountDownLatch(1);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = callable.call();
                } catch (ApiException e) {
                    exception[0] = e;
                } finally {
                    latch.countDown();
                }
            }
        });

        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        if (exception[0] != null) {
            throw exception[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    public void forceRunnableInMainThread(final ApiExceptionThrowingRunnable runnable) throws ApiException {
        forceRunnableInMainThread(new ApiExceptionThrowingCallable<Void>() {
            @Override
            public Void call() throws ApiException {
                runnable.run();
                return null;
            }
        });
    }

    public <T> T forceRunnableInMainThread(final NoExceptionThrowingCallable<T> callable) {
        try {
            return forceRunnableInMainThread(new ApiExceptionThrowingCallable<T>() {
                @Override
                public T call() {
                    return callable.call();
                }
            });
        } catch (ApiException e) {
            // The callable declares no ApiException, so none can arrive here.
            throw new IllegalStateException(e);
        }
    }

    public void forceRunnableInMainThread(final Runnable runnable) {
        forceRunnableInMainThread(new NoExceptionThrowingCallable<Void>() {
            @Override
            public Void call() {
                runnable.run();
                return null;
            }
        });
    }
}
