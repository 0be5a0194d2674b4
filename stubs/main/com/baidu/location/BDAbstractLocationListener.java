/*
 * Stand-in for the Baidu location SDK (not served by any registry here): the listener type that
 * LocationClient reports to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
