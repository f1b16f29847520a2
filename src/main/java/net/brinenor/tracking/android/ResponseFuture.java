/*
 * Holds one result that another thread sets once: setResult or setError stores the value and opens
 * a one-count latch, waking every thread blocked in get. The first setter wins and later calls are
 * ignored.
 */
package net.brinenor.tracking.android;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future completed once from outside with a result or an error; it cannot be cancelled.
 */
final class ResponseFuture<V> implements Future<V> {
    private final CountDownLatch done = new CountDownLatch(1);
    private V result;
    private Exception error;

    final synchronized void setResult(V result) {
        // Checked under the object lock, so two racing setters cannot both store a value.
        if (done.getCount() == 0) {
            return;
        }
        this.result = result;
        done.countDown();
    }

    final synchronized void setError(Exception error) {
        if (done.getCount() == 0) {
            return;
        }
        this.error = error;
        done.countDown();
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public final V get() throws InterruptedException, ExecutionException {
        done.await();
        return value();
    }

    @Override
    public final V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // With a zero timeout on an unset future, await returns false at once, so a
        // TimeoutException is thrown.
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return value();
    }

    /**
     * A stored error takes precedence; a null result is returned as is.
     */
    private synchronized V value() throws ExecutionException {
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }
}
