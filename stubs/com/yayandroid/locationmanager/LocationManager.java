/*
 * Stand-in for the LocationManager library (com.yayandroid.locationmanager), which no registry serves
 * here: written from this project's calls.
 * get() checks the required permissions, takes a recent and accurate enough last known fix from GPS or
 * network, else asks both for a fresh one and fails with a timeout after the wait period. A missing
 * permission is requested from the given activity when it is a FragmentActivity, through a headless
 * support Fragment that receives the answer; a refusal, or no such activity, fails with
 * FAIL_TYPE_PERMISSION_DENIED.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.yayandroid.locationmanager.base.SimpleLocationListener;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LocationManager {
    public static final int FAIL_TYPE_TIMEOUT = 1;
    public static final int FAIL_TYPE_PERMISSION_DENIED = 2;
    private static final String[] PROVIDERS = {
            android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Activity activity;
    private final LocationConfiguration configuration;
    private final SimpleLocationListener listener;

    private LocationManager(Builder builder) {
        context = builder.context;
        activity = builder.activity;
        configuration = builder.configuration;
        listener = builder.listener;
    }

    public void get() {
        List<String> missing = new ArrayList<>();
        for (String permission : configuration.permissionConfiguration.requiredPermissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            locate();
        } else if (activity instanceof FragmentActivity) {
            PermissionFragment fragment = new PermissionFragment();
            fragment.manager = this;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, PermissionFragment.class.getName()).commitNow();
            fragment.requestPermissions(missing.toArray(new String[0]), 1);
        } else {
            listener.onLocationFailed(FAIL_TYPE_PERMISSION_DENIED);
        }
    }

    private void locate() {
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

    /** Headless: receives the answer to the permission request, then goes on or fails, and leaves. */
    public static class PermissionFragment extends Fragment {
        LocationManager manager;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitNow();
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                manager.locate();
            } else {
                manager.listener.onLocationFailed(FAIL_TYPE_PERMISSION_DENIED);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private Activity activity;
        private LocationConfiguration configuration;
        private SimpleLocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The activity that a missing permission is requested from. */
        public Builder activity(Activity activity) {
            this.activity = activity;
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
