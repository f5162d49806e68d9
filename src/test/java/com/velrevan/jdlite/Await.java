package com.velrevan.jdlite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: work done on other threads posts back to it. */
public final class Await {
    public static void until(BooleanSupplier condition) {
        // Gives up after 15 s of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idle before each check so callbacks that background threads have posted to the main
            // looper run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                // Lets the other threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
