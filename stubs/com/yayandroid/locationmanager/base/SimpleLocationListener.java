/*
 * Stand-in for the LocationManager library (com.yayandroid.locationmanager), which no registry serves
 * here: written from this project's calls. Receives the fix, or the type of failure.
 */
package com.yayandroid.locationmanager.base;

import android.location.Location;

public abstract class SimpleLocationListener {
    public abstract void onLocationChanged(Location location);

    public abstract void onLocationFailed(int type);
}
