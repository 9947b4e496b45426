/*
 * Stand-in for the LocationManager library (com.yayandroid.locationmanager), which no registry serves
 * here: written from this project's calls.
 * get() checks the required permissions, takes a recent and accurate enough last known fix from GPS or
 * network, else asks both for a fresh one and fails with a timeout after the wait period. It asks no
 * permission itself: a missing one fails at once.
 */
package com.yayandroid.locationmanager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.yayandroid.locationmanager.base.SimpleLocationListener;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;

public class LocationManager {
    public static final int FAIL_TYPE_TIMEOUT = 1;
    public static final int FAIL_TYPE_PERMISSION_DENIED = 2;
    private static final String[] PROVIDERS = {
            android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationConfiguration configuration;
    private final SimpleLocationListener listener;

    private LocationManager(Builder builder) {
        context = builder.context;
        configuration = builder.configuration;
        listener = builder.listener;
    }

    public void get() {
        for (String permission : configuration.permissionConfiguration.requiredPermissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                listener.onLocationFailed(FAIL_TYPE_PERMISSION_DENIED);
                return;
            }
        }
        final android.location.LocationManager system =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        DefaultProviderConfiguration providers = configuration.defaultProviderConfiguration;
        for (String provider : PROVIDERS) {
            Location last = system.getLastKnownLocation(provider);
            if (last != null && System.currentTimeMillis() - last.getTime() <= providers.acceptableTimePeriod
                    && last.getAccuracy() <= providers.acceptableAccuracy) {
                listener.onLocationChanged(last);
                return;
            }
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final LocationListener updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                handler.removeCallbacksAndMessages(null);
                if (!configuration.keepTracking) {
                    system.removeUpdates(this);
                }
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : PROVIDERS) {
            system.requestLocationUpdates(provider, providers.requiredTimeInterval,
                    providers.requiredDistanceInterval, updates, Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                system.removeUpdates(updates);
                listener.onLocationFailed(FAIL_TYPE_TIMEOUT);
            }
        }, providers.waitPeriod);
    }

    public static class Builder {
        private final Context context;
        private LocationConfiguration configuration;
        private SimpleLocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Kept for the project's call: this stand-in asks for no permission, so it needs no activity. */
        public Builder activity(Activity activity) {
            return this;
        }

        public Builder configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder notify(SimpleLocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationManager build() {
            return new LocationManager(this);
        }
    }
}
