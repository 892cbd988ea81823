/*
 * Immutable holder built from latitude and longitude strings, read back through getters; the
 * constructor takes latitude first, then longitude, and has no setters.
 */
package com.mitabex.sili.e_service.modle;

/**
 * 发送定位结果（经纬度）的事件
 *
 */
public class LocationEvent {
    private String LatitudeResult;
    private String LongitudeResult;
    public LocationEvent(String LatitudeResult,String LongitudeResult){
        this.LatitudeResult = LatitudeResult;
        this.LongitudeResult = LongitudeResult;
    }
    public String getLatitudeResult(){
        return LatitudeResult;
    }
    public String getLongitudeResult(){
        return LongitudeResult;
    }
}
