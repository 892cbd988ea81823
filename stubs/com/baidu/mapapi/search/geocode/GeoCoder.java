/* Stand-in for the Baidu search SDK's GeoCoder (a server there): geocode finds in the gazetteer the place
   whose address (or name) is the one given, in any city, that of the option first; the result comes on the
   main looper. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Gazetteer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Void here, unlike the Baidu SDK, whose geocode returns whether the request was sent.
     */
    public void geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        for (PoiInfo place : Gazetteer.places()) {
            if ((place.address.equals(option.mAddress) || place.name.equals(option.mAddress))
                    && (result.location == null || place.city.equals(option.mCity))) {
                result.location = place.location;
                if (place.city.equals(option.mCity)) {
                    break;
                }
            }
        }
        if (result.location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
    }
}
