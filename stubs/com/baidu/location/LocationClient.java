/* Stand-in for Baidu location's LocationClient (a device there): the position is the system property
   stub.location ("lat,lng"; default: the gazetteer's first place). Each start() posts one fix to the
   listeners on the main looper, with the address and city of the nearest gazetteer place; stop() cancels it. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Gazetteer;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        handler.post(fix);
    }

    public void stop() {
        handler.removeCallbacks(fix);
    }

    private BDLocation locate() {
        List<PoiInfo> places = Gazetteer.places();
        String position = System.getProperty("stub.location");
        double lat = places.get(0).location.latitude;
        double lng = places.get(0).location.longitude;
        if (position != null) {
            String[] f = position.split(",");
            lat = Double.parseDouble(f[0].trim());
            lng = Double.parseDouble(f[1].trim());
        }
        PoiInfo nearest = null;
        double best = Double.MAX_VALUE;
        for (PoiInfo place : places) {
            double dLat = place.location.latitude - lat;
            double dLng = (place.location.longitude - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = place;
            }
        }
        return new BDLocation(lat, lng, nearest.address, nearest.city);
    }
}
