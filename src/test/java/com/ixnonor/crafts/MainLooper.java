package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waiting for library callbacks under Robolectric's PAUSED looper mode: the test thread is the main
 * thread, background threads (HTTP clients, dispatchers) post their callbacks to the main looper, and
 * nothing runs there until the test idles it. So: sleep a little (real time), advance the main looper
 * (and Robolectric's fake SystemClock) by the same amount, check, repeat. Advancing the clock matters:
 * delayed messages - also on background HandlerThreads, e.g. Picasso's 200 ms batch delay - only
 * become due when SystemClock.uptimeMillis() moves, and plain idle() never moves it.
 */
public final class MainLooper {
    private MainLooper() {}

    /** Idles the main looper until {@code done} is true; AssertionError after {@code timeoutMs}. */
    public static long idleUntil(BooleanSupplier done, long timeoutMs) {
        long start = System.nanoTime();
        long end = start + timeoutMs * 1_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return (System.nanoTime() - start) / 1_000_000L;
            if (System.nanoTime() > end) throw new AssertionError("no callback within " + timeoutMs + " ms");
            step();
        }
    }

    /** Idles the main looper for about {@code ms} of real time (for fire-and-forget calls). */
    public static void idleFor(long ms) {
        long end = System.nanoTime() + ms * 1_000_000L;
        while (System.nanoTime() < end) {
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void step() {
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
    }

    private static final long STEP_MS = 5;
}
