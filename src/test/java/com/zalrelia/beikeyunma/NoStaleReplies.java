package com.zalrelia.beikeyunma;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Before each test is set up: lets the worker threads that the last test's screens started finish
 * their request (for 5 s at most), then drops the replies they sent to those screens. A reply
 * handled while Robolectric sets the next test up, when there is no application, would fail it.
 */
public class NoStaleReplies implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // The wait is capped at 5 s so that one thread stuck on a request cannot stall the whole
        // run. Replies it sends later still reach loopers that were reset.
        long end = System.currentTimeMillis() + 5000;
        while (aWorkerRuns() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // This comes after the wait so that replies posted by the threads that just finished are
        // dropped as well.
        ShadowPausedLooper.resetLoopers();
    }

    /** Whether a thread other than this one and the stand-in server's dispatchers still runs. */
    private static boolean aWorkerRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Daemon threads, blocked or waiting threads and the threads named HTTP-Dispatcher are
            // not counted.
            if (thread != Thread.currentThread() && !thread.isDaemon() && thread.getState() == Thread.State.RUNNABLE
                    && !thread.getName().equals("HTTP-Dispatcher")) {
                return true;
            }
        }
        return false;
    }
}
