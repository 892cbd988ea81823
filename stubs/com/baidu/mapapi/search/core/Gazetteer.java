/* Stand-in helper (no Baidu class): the places of the gazetteer file (system property stub.gazetteer,
   default stubs/gazetteer.txt under the working directory), for the location and search stand-ins. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Gazetteer {

    /** Every place, in file order; lines are city|name|address|latitude|longitude, "#" starts a comment. */
    public static List<PoiInfo> places() {
        String path = System.getProperty("stub.gazetteer", "stubs/gazetteer.txt");
        List<PoiInfo> places = new ArrayList<PoiInfo>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.split("\\|");
                if (line.startsWith("#") || f.length != 5) {
                    continue;
                }
                PoiInfo place = new PoiInfo();
                place.city = f[0];
                place.name = f[1];
                place.address = f[2];
                place.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                places.add(place);
            }
        } catch (IOException e) {
            throw new IllegalStateException("gazetteer " + path + " unreadable", e);
        }
        return places;
    }
}
