/*
 * Stand-in for the LocationManager library (com.yayandroid.locationmanager), which no registry serves
 * here: written from this project's calls. The permissions a fix needs.
 */
package com.yayandroid.locationmanager.configuration;

public class PermissionConfiguration {
    public final String[] requiredPermissions;

    private PermissionConfiguration(Builder builder) {
        requiredPermissions = builder.requiredPermissions;
    }

    public static class Builder {
        /**
         * Unlike the library, which defaults to fine and coarse location, this stub checks no
         * permission unless given some.
         */
        private String[] requiredPermissions = new String[0];

        public Builder requiredPermissions(String[] permissions) {
            requiredPermissions = permissions;
            return this;
        }

        public PermissionConfiguration build() {
            return new PermissionConfiguration(this);
        }
    }
}
