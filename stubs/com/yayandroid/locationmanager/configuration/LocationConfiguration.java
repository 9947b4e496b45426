/*
 * Stand-in for the LocationManager library (com.yayandroid.locationmanager), which no registry serves
 * here: written from this project's calls.
 */
package com.yayandroid.locationmanager.configuration;

/**
 * Builder.build() here returns a configuration even when no provider configuration was given,
 * unlike the library, whose build() throws IllegalStateException when none is set.
 */
public class LocationConfiguration {
    public final boolean keepTracking;
    public final PermissionConfiguration permissionConfiguration;
    public final DefaultProviderConfiguration defaultProviderConfiguration;

    private LocationConfiguration(Builder builder) {
        keepTracking = builder.keepTracking;
        permissionConfiguration = builder.permissionConfiguration;
        defaultProviderConfiguration = builder.defaultProviderConfiguration;
    }

    public static class Builder {
        private boolean keepTracking;
        private PermissionConfiguration permissionConfiguration;
        private DefaultProviderConfiguration defaultProviderConfiguration;

        public Builder keepTracking(boolean keepTracking) {
            this.keepTracking = keepTracking;
            return this;
        }

        public Builder askForPermission(PermissionConfiguration configuration) {
            permissionConfiguration = configuration;
            return this;
        }

        public Builder useDefaultProviders(DefaultProviderConfiguration configuration) {
            defaultProviderConfiguration = configuration;
            return this;
        }

        public LocationConfiguration build() {
            return new LocationConfiguration(this);
        }
    }
}
