/*
 * Wraps a one-shot LocationClient request in a Flowable. Each subscription creates and starts a
 * client configured for high-accuracy GPS with address and location description. The listener
 * turns the first callback into a JSON object with status, address and a point holding lng and
 * lat, stops the client and emits the object.
 */
package com.dravevo.redcore.tools;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import org.json.JSONObject;

public class BaiduLocationHelper {


    public static Flowable<JSONObject> beginLocation(Application application) {
        // A new client is built per subscription, and onComplete is never called, so the stream
        // stays open after the result and subscribers must dispose it.
        return Flowable.create(e -> {
            LocationClient mLocationClient = new LocationClient(application);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
            // The lng and lat values placed in the JSON are in this bd09ll coordinate system.
            option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
            option.disableCache(true);
            option.setIsNeedAddress(true);
            option.SetIgnoreCacheException(false);
            option.setIsNeedLocationDescribe(true);
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    try {
                        JSONObject locationInfo = getLocation(location);
                        // The client is stopped before emitting so it does not keep requesting
                        // locations after the first result.
                        mLocationClient.stop();
                        e.onNext(locationInfo);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // A missing location or a server error becomes onError, which ends the
                        // stream.
                        e.onError(e1);
                    }
                }

                @Override
                public void onConnectHotSpotMessage(String s, int i) {

                }
            });
            mLocationClient.start();
        }, BackpressureStrategy.BUFFER);

    }

    private static JSONObject getLocation(BDLocation location) throws Exception {
        // Only a null location or TypeServerError counts as failure; any other location type
        // produces an object with status 1.
        if (location != null && location.getLocType() != BDLocation.TypeServerError) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            int type = location.getLocType();
            String address = location.getAddrStr();
            JSONObject object = new JSONObject();
            object.put("status", 1);
            object.put("address", address);
            JSONObject point = new JSONObject();
            point.put("lng", longitude);
            point.put("lat", latitude);
            object.put("point", point);
            return object;
        } else {
            throw new Exception("定位失败");
        }
    }

}
