/*
 * Stand-in for the LocationManager library (com.yayandroid.locationmanager), which no registry serves
 * here: written from this project's calls. How the GPS and network providers are asked.
 */
package com.yayandroid.locationmanager.configuration;

public class DefaultProviderConfiguration {
    public final long requiredTimeInterval;
    public final long requiredDistanceInterval;
    public final float acceptableAccuracy;
    public final long acceptableTimePeriod;
    public final long waitPeriod;

    private DefaultProviderConfiguration(Builder builder) {
        requiredTimeInterval = builder.requiredTimeInterval;
        requiredDistanceInterval = builder.requiredDistanceInterval;
        acceptableAccuracy = builder.acceptableAccuracy;
        acceptableTimePeriod = builder.acceptableTimePeriod;
        waitPeriod = builder.waitPeriod;
    }

    public static class Builder {
        private long requiredTimeInterval;
        private long requiredDistanceInterval;
        private float acceptableAccuracy;
        private long acceptableTimePeriod;
        private long waitPeriod;

        public Builder requiredTimeInterval(long milliseconds) {
            requiredTimeInterval = milliseconds;
            return this;
        }

        public Builder requiredDistanceInterval(long meters) {
            requiredDistanceInterval = meters;
            return this;
        }

        /** The largest accuracy radius (m) of a last known fix that is taken. */
        public Builder acceptableAccuracy(float meters) {
            acceptableAccuracy = meters;
            return this;
        }

        /** The greatest age (ms) of a last known fix that is taken. */
        public Builder acceptableTimePeriod(long milliseconds) {
            acceptableTimePeriod = milliseconds;
            return this;
        }

        /** How long to wait for a fresh fix; this stand-in has one wait for every provider type. */
        public Builder setWaitPeriod(int providerType, long milliseconds) {
            waitPeriod = milliseconds;
            return this;
        }

        public DefaultProviderConfiguration build() {
            return new DefaultProviderConfiguration(this);
        }
    }
}
