/*
 * Checks the location bridge end to end under Robolectric. A last-known fix is planted in the
 * shadow LocationManager and a location client is started. The JSON that the page's getLocation
 * receives is then parsed from the last loaded javascript: URL. Fine location is granted in every
 * test, and the lx field names either the fix's source or the failure.
 */
package com.cynefen.jingji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.baidu.location.LocationClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private MainActivity activity;
    private WebView page;

    @Before
    public void openConsole() {
        activity = Robolectric.setupActivity(MainActivity.class);
        page = activity.findViewById(R.id.webView);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** What the page's getLocation got next. */
    private JSONObject location() throws Exception {
        Pages.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:getLocation("));
        String call = shadowOf(page).getLastLoadedUrl();
        // Strips the prefix and the closing parenthesis, so "javascript:getLocation({...})" leaves
        // just the JSON object text.
        return new JSONObject(call.substring("javascript:getLocation(".length(), call.length() - 1));
    }

    @Test
    public void theDevicesGpsFixReachesThePage() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider has a last known location, so the answer must come from it.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Pages.bridge(page).location();
        JSONObject answer = location();
        assertEquals("gps", answer.getString("lx"));
        assertEquals(31.2304, answer.getDouble("Latitude"), 1e-9);
        assertEquals(121.4737, answer.getDouble("Longitude"), 1e-9);
    }

    @Test
    public void noFixIsACriteriaExceptionAndKeepsTheClientRunning() throws Exception {
        // The client is built here rather than through the bridge, so the test can ask isStarted
        // afterwards.
        LocationClient client = new LocationClient(activity);
        client.registerLocationListener(new MyLocationListener(page, client));
        client.start();
        // No provider has a fix, so the answer reports TypeCriteriaException and the client keeps
        // running.
        assertEquals("TypeCriteriaException", location().getString("lx"));
        assertTrue(client.isStarted());
    }

    @Test
    public void aNetworkFixStopsTheClientAndANullOneFails() throws Exception {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        LocationClient client = new LocationClient(activity);
        MyLocationListener listener = new MyLocationListener(page, client);
        client.registerLocationListener(listener);
        client.start();
        assertEquals("mobile_network", location().getString("lx"));
        // A network fix stops the client the listener was given.
        assertFalse(client.isStarted());

        // Clearing the page makes location() wait for a new getLocation call instead of rereading
        // the previous one.
        page.loadUrl("about:blank");
        // The listener is called directly with null to check that a missing location is reported
        // as fail.
        listener.onReceiveLocation(null);
        assertEquals("fail", location().getString("lx"));
    }
}
