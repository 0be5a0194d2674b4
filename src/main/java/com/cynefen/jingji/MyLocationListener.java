/*
 * Receives fixes from the location SDK, copies their fields into one JSON object, and passes it to
 * the page in the WebView by calling its JavaScript getLocation function. onReceiveLocation fills
 * jsonObj and stops the client once a GPS, network or offline result arrives. It then starts a
 * short thread that sends what 4040 to myHandler, which serializes jsonObj into a javascript: URL.
 * jsonObj is kept across callbacks, so keys written by an earlier fix stay in later reports unless
 * overwritten.
 */
package com.cynefen.jingji;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLocationListener extends BDAbstractLocationListener {
    private LocationClient mLocationClient;
    /**
     * Shared by the callback and the handler. Each put replaces the value under that key, and
     * nothing ever removes keys.
     */
    private JSONObject jsonObj = new JSONObject();
    private WebView webView ;
    private List poi;
    public MyLocationListener(WebView webView, LocationClient mLocationClient) {
        this.webView = webView;
        this.mLocationClient = mLocationClient;
    }
/**
 * Bound to the looper of the thread that constructed the listener. WebView methods must be called
 * on the UI thread, so this handler is how the callback reaches loadUrl.
 */
Handler myHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
        // 4040 is the only code acted on, and other messages are dropped.
        if(msg.what ==4040){
            Log.e("BaiduLocationApiDem4040",String.valueOf(jsonObj));
            // toString yields a JSON literal, so the page receives an object argument directly,
            // e.g. javascript:getLocation({"lx":"gps",...}).
            webView.loadUrl("javascript:getLocation("+String.valueOf(jsonObj)+")");//调用JS中的getLocation方法
            super.handleMessage(msg);
        }
    }
};
    @Override
    public void onReceiveLocation(BDLocation location) {
        try {
            // For a null fix or a server error only "lx" becomes "fail", and the client is not
            // stopped, so further callbacks can follow.
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                jsonObj.put("lx","fail");
            } else {
                jsonObj.put("Time",location.getTime());
                jsonObj.put("LocationID",location.getLocationID());
                jsonObj.put("LocType",location.getLocType());
                jsonObj.put("Latitude",location.getLatitude());
                jsonObj.put("Longitude",location.getLongitude());
                jsonObj.put("Radius",location.getRadius());
                jsonObj.put("AddrStr",location.getAddrStr());
                jsonObj.put("Country",location.getCountry());
                jsonObj.put("CountryCode",location.getCountryCode());
                jsonObj.put("Province",location.getProvince());
                jsonObj.put("City",location.getCity());
                jsonObj.put("CityCode",location.getCityCode());
                jsonObj.put("District",location.getDistrict());
                jsonObj.put("Street",location.getStreet());
                jsonObj.put("StreetNumber",location.getStreetNumber());
                jsonObj.put("getUserIndoorState",location.getUserIndoorState());
                jsonObj.put("LocationDescribe",location.getLocationDescribe());
                JSONArray jsonArray = new JSONArray();
                JSONObject poiObj = new JSONObject();
                int length = location.getPoiList().size();
                // Each POI becomes an object with Id, name, describeContents and Rank, in the
                // SDK's list order.
                for (int i=0;i<length;i++){
                    JSONObject obj = new JSONObject();
                    obj.put("Id",location.getPoiList().get(i).getId());
                    obj.put("name",location.getPoiList().get(i).getName());
                    obj.put("describeContents",location.getPoiList().get(i).describeContents());
                    obj.put("Rank",location.getPoiList().get(i).getRank());
                    jsonArray.put(obj);
                }
                // The POI array is stored as a JSON string under personInfos, not as a nested
                // array, so the page has to parse it a second time.
                poiObj.put("personInfos",jsonArray.toString());
                jsonObj.put("PoiList",poiObj);
                jsonObj.put("BuildingID",location.getBuildingID());
                jsonObj.put("BuildingName",location.getBuildingName());
                jsonObj.put("Floor",location.getFloor());
                // Only GPS, network and offline results stop the client. The error types just
                // record their kind in "lx" and leave it running.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    jsonObj.put("getSpeed",location.getSpeed());
                    jsonObj.put("getSatelliteNumber",location.getSatelliteNumber());
                    jsonObj.put("getAltitude",location.getAltitude());
                    // 信息质量
                    jsonObj.put("getGpsAccuracyStatus",location.getGpsAccuracyStatus());
                    jsonObj.put("lx","gps");
                    mLocationClient.stop();
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    if (location.hasAltitude()) {// *****如果有海拔高度*****
                        jsonObj.put("getAltitude",location.getAltitude());
                        // 单位：米
                    }
                    jsonObj.put("getOperators",location.getOperators());
                    jsonObj.put("lx","mobile_network");
                    mLocationClient.stop();
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                    jsonObj.put("lx","off-line");
                    mLocationClient.stop();
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    jsonObj.put("lx","TypeServerError");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    jsonObj.put("lx","TypeNetWorkException");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    jsonObj.put("lx","TypeCriteriaException");
                }
            }
            // The thread only sends 4040. The handler reads jsonObj when it runs, so it serializes
            // the object's contents at that moment.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 4040;
                    myHandler.sendMessage(msg);
                }
            }).start();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
