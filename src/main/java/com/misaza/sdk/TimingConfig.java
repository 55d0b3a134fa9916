/*
 * Filled from a position's timing object, where both fields are required; the tests show a 1 s
 * delay raised to 2 s.
 */
package com.misaza.sdk;

/**
 * When a timed position first shows and how often it repeats, in seconds.
 */
public class TimingConfig {
    private final int delay;
    private final int interval;

    TimingConfig(int delay, int interval) {
        this.delay = delay;
        this.interval = interval;
    }

    public int getDelay() {
        return delay;
    }

    public int getInterval() {
        return interval;
    }
}
