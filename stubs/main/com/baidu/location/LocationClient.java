/*
 * Stand-in for the Baidu location SDK (not served by any registry here), which stands for a
 * device and a server: on start() it reports Android's own last known location to its listeners,
 * from the GPS provider as a GPS fix, else from the network provider as a network fix, else (also
 * without the location permission) a fix of type TypeCriteriaException.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        BDLocation fix = new BDLocation(new Location(""), BDLocation.TypeCriteriaException);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps != null) {
                fix = new BDLocation(gps, BDLocation.TypeGpsLocation);
            } else {
                Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (network != null) {
                    fix = new BDLocation(network, BDLocation.TypeNetWorkLocation);
                }
            }
        } catch (SecurityException e) {
            // no location permission: the criteria exception fix
        }
        // Listeners are called once, synchronously inside start(), unlike Baidu's LocationClient,
        // which delivers fixes later on its own and repeats them at the scan interval set in its
        // options.
        for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
