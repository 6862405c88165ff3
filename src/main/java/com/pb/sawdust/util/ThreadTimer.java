package com.pb.sawdust.util;

/**
 * The {@code ThreadTimer} measures elapsed time, in nanoseconds.
 */
public class ThreadTimer {
    private long start;

    public void startTimer() {
        start = System.nanoTime();
    }

    /**
     * Get the time elapsed since the last call to {@link #startTimer()}.
     *
     * @return the elapsed time, in nanoseconds
     */
    public long endTimer() {
        return System.nanoTime() - start;
    }
}
