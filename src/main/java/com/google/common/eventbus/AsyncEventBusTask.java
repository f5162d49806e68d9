package com.google.common.eventbus;

/**
 * Runnable task used by {@link AsyncEventBus}.
 */
public class AsyncEventBusTask implements Runnable {

    @Override
    public void run() {
        // Throwing a null reference raises NullPointerException on every call.
        throw null;
    }
}
