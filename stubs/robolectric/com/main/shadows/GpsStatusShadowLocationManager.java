// A small Robolectric shadow of android.location.LocationManager (test class path only), because
// Robolectric 4.18.1's ShadowLocationManager throws UnsupportedOperationException from the
// GpsStatus APIs on every SDK above 30, whereas a real device allows them to apps targeting
// SDK 30 or lower, as this app does. Like the device, each GpsStatus.Listener is wrapped in a
// GnssStatus.Callback registered through the parent shadow, so the parent's simulateGnssStatus*
// methods reach it, and getGpsStatus reports the last status such a wrapper received.
package com.main.shadows;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(LocationManager.class)
public class GpsStatusShadowLocationManager extends ShadowLocationManager {

    private final Map<GpsStatus.Listener, GnssStatus.Callback> gpsAdapters =
            new LinkedHashMap<GpsStatus.Listener, GnssStatus.Callback>();
    private volatile GnssStatus lastGnssStatus;
    private volatile int lastTtff;

    @Implementation
    @Override
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        GnssStatus.Callback adapter = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
            }

            @Override
            public void onStopped() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                lastTtff = ttffMillis;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                lastGnssStatus = status;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        GnssStatus.Callback old;
        synchronized (gpsAdapters) {
            old = gpsAdapters.put(listener, adapter);
        }
        if (old != null) {
            unregisterGnssStatusCallback(old);
        }
        // A null handler means the calling thread's looper, as on a device.
        return registerGnssStatusCallback(adapter, null);
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        GnssStatus.Callback adapter;
        synchronized (gpsAdapters) {
            adapter = gpsAdapters.remove(listener);
        }
        if (adapter != null) {
            unregisterGnssStatusCallback(adapter);
        }
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        GnssStatus gnss = lastGnssStatus;
        if (gnss == null) {
            return status != null ? status
                    : ReflectionHelpers.<GpsStatus>callStaticMethod(GpsStatus.class, "createEmpty");
        }
        if (status == null) {
            return GpsStatus.create(gnss, lastTtff);
        }
        ReflectionHelpers.callInstanceMethod(status, "setStatus",
                ClassParameter.from(GnssStatus.class, gnss),
                ClassParameter.from(int.class, lastTtff));
        return status;
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        synchronized (gpsAdapters) {
            return new ArrayList<GpsStatus.Listener>(gpsAdapters.keySet());
        }
    }
}
