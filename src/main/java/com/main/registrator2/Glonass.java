/*
 * Gathers position fixes from both the network and GPS location providers into one set of fields,
 * and tracks how many satellites the GPS fix uses. The constructor builds a LocationListener whose
 * callbacks overwrite latitude, longitude, altitude, speed, bearing, accuracy, fix time and
 * magnetic declination on every update. It registers that listener and this object as GPS status
 * listener, so updates begin as soon as the object exists. Satellite counts come from
 * onGpsStatusChanged, and the getters return whatever the latest callback stored. razrushit ends
 * both subscriptions and nulls the manager, which onGpsStatusChanged checks.
 */
package com.main.registrator2;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

//клас для получения данных о координатах,точности,времени,курсе и скорости через ГЛОНАС/GPS
public class Glonass implements GpsStatus.Listener {

    Context context;//тут передать контекст из активити
    /**
     * Latitude, longitude and altitude of the last fix; they stay 0.0 until the first update
     * arrives.
     */
    double shirota = 0.0;
    double dolgota = 0.0;
    double visota = 0.0;
    float skorost = 0;
    //скорость(полученная из GPS) исчисляется в метрах в секунду, чтобы перевести в километры в час -ее умножают на 3.6
    private final SimpleDateFormat datavstrgod;
    private final SimpleDateFormat datavstrvrema;
    private String dataformzap;//в формате 2014-10-31T08:35:45
    long vrema;
    /**
     * Satellites used in the last fix; reset to 0 when a provider goes out of service, becomes
     * temporarily unavailable or is disabled.
     */
    int kolvosputnikov = 0;
    public float azimut_dvig = 0;
    float tochnost = 0;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Used and seen satellites as text; it starts as 0/0 and returns to 0/0 when a provider is
     * disabled.
     */
    private String satFull = "0/0";
    Location mestopologenie;
    GeomagneticField skl;
    float sklonenie;

    public Glonass(Context contex) {
        context = contex;
        datavstrgod = new SimpleDateFormat("yyyy-MM-dd");
        datavstrvrema = new SimpleDateFormat("HH:mm:ss");
        // Empty placeholder, so mestopologenie is not null before the first fix.
        mestopologenie = new Location("tek_mestop");
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // The copy constructor keeps a separate Location object rather than the one passed
                // to the callback.
                mestopologenie = new Location(location);

                // Declination at the fix position and the current time; GeomagneticField takes
                // altitude in metres and time in milliseconds.
                skl = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(),
                        System.currentTimeMillis());
                sklonenie = skl.getDeclination();

                shirota = location.getLatitude();
                dolgota = location.getLongitude();
                visota = location.getAltitude();
                // Stored in km/h, e.g. 10 m/s becomes 36 km/h.
                skorost = location.getSpeed() * 3.6f;

                vrema = location.getTime();
                azimut_dvig = location.getBearing();
                tochnost = location.getAccuracy();
                // The stamp comes from the device clock when the update arrives, not from
                // location.getTime().
                Date data = new Date();

                dataformzap = datavstrgod.format(data.getTime()) + "T" + datavstrvrema.format(data.getTime());

            }


            // Both outage states zero the used count; AVAILABLE leaves it unchanged, and satFull
            // is not touched here.
            public void onStatusChanged(String provider, int status, Bundle extras) {
                if (status == LocationProvider.OUT_OF_SERVICE) {
                    kolvosputnikov = 0;
                } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                    kolvosputnikov = 0;
                }
            }


            public void onProviderEnabled(String provider) {
            }


            public void onProviderDisabled(String provider) {
                kolvosputnikov = 0;
                satFull = "0/0";
            }
        };

        //отписаться потом
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);
        // Both providers share one listener, with a minimum interval of 1000 ms and a minimum
        // distance of 1 m, so whichever provider reports last overwrites all fields.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
        locationManager.addGpsStatusListener(this);
    }

    /**
     * After this, locationManager is null, so any satellite event that still arrives sets the
     * counts to 0 and 0/0.
     */
    public void razrushit() throws IOException {
        locationManager.removeUpdates(locationListener);
        locationManager.removeGpsStatusListener(this);
        locationManager = null;
    }

    public void onGpsStatusChanged(int event) {

        // Only satellite-status events are handled; start, stop and first-fix events fall through.
        switch (event) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                int cont = 0;
                int pol = 0;
                if (locationManager != null) {
                    if (locationManager.getGpsStatus(null) != null) {
                        locationManager.getGpsStatus(null).getTimeToFirstFix();

                        // cont counts every listed satellite and pol only those used in the fix,
                        // e.g. 12 listed with 7 used gives 7 and 7/12.
                        Iterator<GpsSatellite> sats = locationManager.getGpsStatus(null).getSatellites().iterator();

                        while (sats.hasNext()) {
                            GpsSatellite gpssput = sats.next();
                            if (gpssput.usedInFix()) pol++;
                            cont++;
                        }

                    }
                }


                kolvosputnikov = pol;
                satFull = Integer.toString(pol) + "/" + Integer.toString(cont);
                break;
        }
    }

    public double getLongitude() {
        return dolgota;
    }

    public double getLatitude() {
        return shirota;
    }

    public String getCountSatelite() {
        return satFull;
    }

    /**
     * km/h, converted in onLocationChanged; 0 before any fix.
     */
    public float getSpeed() {
        return skorost;
    }

    //точность в метрах... цифра 1,2,3,4,5...10 метров

    public float getHdop() {
        // Comes from Location.getAccuracy of the last fix; 0 before any fix.
        return tochnost;
    }
}
