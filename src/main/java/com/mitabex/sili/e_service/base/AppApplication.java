/*
 * Sets up process-wide services once, before any activity runs. It initialises the ImageLoader
 * singleton that the adapters and screens call. It also creates a location client whose listener
 * saves each fix to preferences through SPUtils, and mirrors the address into `mLocationResult`
 * when a screen has assigned it.
 */
package com.mitabex.sili.e_service.base;

import android.app.Application;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.mitabex.sili.e_service.utils.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppApplication extends Application {
    public LocationClient mLocationClient;
    /**
     * Set from outside; null means no screen wants live address text, and the listener then only
     * saves to preferences.
     */
    public TextView mLocationResult;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any displayImage call, or Universal Image Loader throws because it has
        // no configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Coordinates are saved as strings, so readers must parse them back to numbers.
                // The key spellings "Addres" and "city" must match the readers exactly.
                SPUtils.put(AppApplication.this, "latitudeResult", String.valueOf(location.getLatitude()));
                SPUtils.put(AppApplication.this, "longitudeResult", String.valueOf(location.getLongitude()));
                SPUtils.put(AppApplication.this, "Addres", location.getAddrStr());
                SPUtils.put(AppApplication.this, "city", location.getCity());
                if (mLocationResult != null) {
                    mLocationResult.setText(location.getAddrStr());
                }
            }
        });
    }
}
