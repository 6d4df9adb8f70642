/* Stand-in for the Baidu location SDK (not served by any registry): only the members this app calls. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each start() reports one location to the registered listeners on the main thread: the newest last
 * known position of the GPS (when the option opens GPS) or network provider, with the address from
 * Geocoder when the option asks for it and one is present. Without a known position (or without the
 * location permission) the report has type TypeServerError. Coordinates are as the providers give
 * them (WGS84); no conversion to the option's coorType is made.
 */
public class LocationClient {
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        final LocationClientOption option = mOption;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate(option);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mStarted) {
                            return;
                        }
                        for (BDLocationListener listener : mListeners) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }, "LocationClient").start();
    }

    public void stop() {
        mStarted = false;
    }

    private BDLocation locate(LocationClientOption option) {
        BDLocation result = new BDLocation();
        Location best = null;
        int bestType = BDLocation.TypeServerError;
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            if (option.openGps) {
                best = lastKnown(manager, LocationManager.GPS_PROVIDER);
                if (best != null) {
                    bestType = BDLocation.TypeGpsLocation;
                }
            }
            Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            if (network != null && (best == null || network.getTime() > best.getTime())) {
                best = network;
                bestType = BDLocation.TypeNetWorkLocation;
            }
        }
        if (best == null) {
            return result;
        }
        result.setLocType(bestType);
        result.setLatitude(best.getLatitude());
        result.setLongitude(best.getLongitude());
        if (option.isNeedAddress) {
            result.setAddrStr(address(best.getLatitude(), best.getLongitude()));
        }
        return result;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission, or no such provider
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private String address(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                sb.append(address.getAddressLine(i));
            }
            return sb.toString();
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }
}
