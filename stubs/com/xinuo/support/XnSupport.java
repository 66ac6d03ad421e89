// Stand-in for the positioning device's SDK (a device, not served by any registry). init connects
// at once and calls onConnected; the device side reports positions through reportLocation, which
// keeps the last one for getLocation and hands it to the location listener.
package com.xinuo.support;

import android.content.Context;

import com.xinuo.xnapi.common.model.Location;

public class XnSupport {
    private static XnSupport sInstance;

    private OnServiceConnectListener mConnectListener;
    private OnAisDeviceEventListener mAisListener;
    private OnLocationChangedListener mLocationListener;
    private Location mLastLocation;

    public static synchronized XnSupport getInstance() {
        if (sInstance == null) {
            sInstance = new XnSupport();
        }
        return sInstance;
    }

    public void setOnServiceConnectListener(OnServiceConnectListener listener) {
        mConnectListener = listener;
    }

    public void setOnAisDeviceEventListener(OnAisDeviceEventListener listener) {
        mAisListener = listener;
    }

    public void setOnLocationChangedListener(OnLocationChangedListener listener) {
        mLocationListener = listener;
    }

    public void init(Context context) {
        if (mConnectListener != null) {
            mConnectListener.onConnected();
        }
    }

    public void release() {
        if (mConnectListener != null) {
            mConnectListener.onDisconnected();
        }
    }

    public Location getLocation() {
        return mLastLocation;
    }

    /** The device side: a new position from the receiver. */
    public void reportLocation(Location location) {
        mLastLocation = location;
        OnLocationChangedListener listener = mLocationListener;
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
