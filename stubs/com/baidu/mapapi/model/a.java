/* Stand-in for the Baidu SDK's point-string decoder com.baidu.mapapi.model.a (used by busline.a).
   The format is the stand-in's own: a point is "lat,lng"; the points of one list are separated by ";";
   lists are separated by "|". Empty or bad input gives null. */
package com.baidu.mapapi.model;

import java.util.ArrayList;
import java.util.List;

public class a {

    public static LatLng a(String point) {
        String[] f = point == null ? new String[0] : point.split(",");
        if (f.length != 2) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static List<List<LatLng>> c(String lists) {
        if (lists == null || lists.trim().length() == 0) {
            return null;
        }
        List<List<LatLng>> result = new ArrayList<List<LatLng>>();
        for (String list : lists.split("\\|")) {
            List<LatLng> points = new ArrayList<LatLng>();
            for (String point : list.split(";")) {
                LatLng p = a(point);
                if (p == null) {
                    return null;
                }
                points.add(p);
            }
            result.add(points);
        }
        return result;
    }
}
