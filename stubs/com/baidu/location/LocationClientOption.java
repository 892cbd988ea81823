/* Stand-in for Baidu location's LocationClientOption. The stand-in gives one fix per start(), in the
   gazetteer's coordinates and always with the address, so none of these settings changes its answer. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int span) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
