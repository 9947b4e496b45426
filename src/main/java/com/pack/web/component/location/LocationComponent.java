/*
 * Answers the "location" component action by starting a one-shot device location request and
 * reporting the outcome to the calling component. onCall picks the handler from the action name.
 * getLocation builds a location configuration and a LocationManager bound to the caller's context
 * and activity, then returns at once. The listener later sends either the latitude and longitude
 * or an error under the captured call id.
 */
package com.pack.web.component.location;

import android.Manifest;
import android.location.Location;
import android.util.Log;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;
import com.pack.web.common.util.Utils;
import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.base.SimpleLocationListener;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.configuration.PermissionConfiguration;

public class LocationComponent implements IComponent, IMainThread {
    @Override
    public String getName() {
        return "location";
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        // Returns true for every action, so getLocation builds its manager and starts the request
        // on the main thread.
        return true;
    }

    @Override
    public boolean onCall(CC cc) {
        // Stays false for unsupported actions, whose error result is sent right away rather than
        // later.
        boolean isAsync = false;
        String actionName = cc.getActionName();

        switch(actionName) {
            case "getLocation":
                isAsync = getLocation(cc);
                break;
            default:
                CCResult r = CCResult.errorUnsupportedActionName();
                CC.sendCCResult(cc.getCallId(), r);
                break;
        }

        return isAsync;
    }

    private boolean getLocation(CC cc){

        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

        // Builds a one-shot request (no tracking) that asks only for fine location permission.
        // Each 5 * 60 * 1000 comes to 300000 ms, five minutes, used as both the update interval
        // and the acceptable time period. The wait period is 20000 ms for the provider given by
        // the first argument.
        LocationConfiguration configuration = new LocationConfiguration.Builder()
                .keepTracking(false)
                .askForPermission(new PermissionConfiguration.Builder()
                        .requiredPermissions(permissions)
                        .build())
                .useDefaultProviders(new DefaultProviderConfiguration.Builder()
                        .requiredTimeInterval(5 * 60 * 1000)
                        .requiredDistanceInterval(0)
                        .acceptableAccuracy(5.0f)
                        .acceptableTimePeriod(5 * 60 * 1000)
                        .setWaitPeriod(3, 20 * 1000)
                        .build())
                .build();

        // Final so the listener callbacks, which run after getLocation has returned, still address
        // their result to this call.
        final String callId = cc.getCallId();
        LocationManager locationManager = new LocationManager.Builder(cc.getContext().getApplicationContext())
                .activity(Utils.getActivityFromContext(cc.getContext()))
                .configuration(configuration)
                .notify(new SimpleLocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Log.i("========location", "onLocationChanged:" + location);
                        CCResult ccResult;
                        // A null location yields an error result rather than a success with no
                        // coordinates.
                        if(location != null){
                            ccResult = CCResult.success().addData("latitude", location.getLatitude()).addData("longitude", location.getLongitude());
                        }else {
                            ccResult = CCResult.error("location is null");
                        }
                        CC.sendCCResult(callId, ccResult);
                    }

                    @Override
                    public void onLocationFailed(int type) {
                        // The failure type number is passed through in the error message as is.
                        CC.sendCCResult(callId, CCResult.error("type:" + type));
                        Log.i("========location", "onLocationFailed:" + type);
                    }
                })
                .build();

        locationManager.get();
        // True tells the framework that the result arrives later from one of the listener
        // callbacks.
        return true;
    }
}
