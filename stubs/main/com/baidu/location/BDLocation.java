/*
 * Stand-in for the Baidu location SDK (not served by any registry here): a fix made from
 * Android's own Location and a fix type. It has no address, building or POI data (those come
 * from the SDK's server), so their getters give null or an empty list.
 */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final Location location;
    private final int locType;

    public BDLocation(Location location, int locType) {
        this.location = location;
        this.locType = locType;
    }

    public int getLocType() { return locType; }
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
    }
    public double getLatitude() { return location.getLatitude(); }
    public double getLongitude() { return location.getLongitude(); }
    public float getRadius() { return location.getAccuracy(); }
    public float getSpeed() { return location.getSpeed(); }
    public boolean hasAltitude() { return location.hasAltitude(); }
    public double getAltitude() { return location.getAltitude(); }
    public int getSatelliteNumber() {
        return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
    }
    /** 0: accuracy unknown. */
    public int getGpsAccuracyStatus() { return 0; }
    /** 0: operator unknown. */
    public int getOperators() { return 0; }
    /** -1: indoor state unknown. */
    public int getUserIndoorState() { return -1; }
    public List<Poi> getPoiList() { return new ArrayList<Poi>(); }
    public String getLocationID() { return null; }
    public String getAddrStr() { return null; }
    public String getCountry() { return null; }
    public String getCountryCode() { return null; }
    public String getProvince() { return null; }
    public String getCity() { return null; }
    public String getCityCode() { return null; }
    public String getDistrict() { return null; }
    public String getStreet() { return null; }
    public String getStreetNumber() { return null; }
    public String getLocationDescribe() { return null; }
    public String getBuildingID() { return null; }
    public String getBuildingName() { return null; }
    public String getFloor() { return null; }
}
