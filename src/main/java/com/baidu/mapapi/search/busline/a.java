/*
 * Turns a bus line search reply in JSON into a BusLineResult. A parse failure, a missing "details"
 * array, or a "count" that is absent or not positive gives a result that carries only
 * RESULT_NOT_FOUND. Otherwise only the first entry of "details" is read. Its times, name, ticket
 * flag and uid go to the result. Its "geo" string becomes one BusStep per decoded point list, and
 * each object in its "stations" array becomes a BusStation.
 */
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult.BusStation;
import com.baidu.mapapi.search.busline.BusLineResult.BusStep;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class a {

    public static BusLineResult a(String json) {
        BusLineResult res = new BusLineResult();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            res.error= ERRORNO.RESULT_NOT_FOUND;
            return res;
        }
        int count = jsonObj.optInt("count");
        JSONArray detailsObj = jsonObj.optJSONArray("details");

        if (detailsObj == null || !(count > 0)) {
            res.error = ERRORNO.RESULT_NOT_FOUND;
            return res;
        }

        JSONObject detail = detailsObj.optJSONObject(0);

        // Only hour and minute are read, as in "06:30". Both parses share one try, so a bad start
        // time also leaves the end time unset, while the rest of the parse still runs.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            res.a(sdf.parse(detail.optString("starttime")));
            res.b(sdf.parse(detail.optString("endtime")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        res.a(detail.optString("name"));
        // Only the number 1 counts as true; a missing key reads as 0 and so as false.
        res.a(detail.optInt("ismonticket") == 1);
        res.b(detail.optString("uid"));

        final List<BusStep> steps = new ArrayList<BusStep>();
        List<List<LatLng>> geoList = com.baidu.mapapi.model.a.c(detail.optString("geo"));
        if (geoList != null) {
            for (List<LatLng> geo: geoList) {
                BusStep step = new BusStep();
                step.setWayPoints(geo);
                steps.add(step);
            }
        }
        // When no point lists are decoded, the result's step list is left unset rather than set to
        // an empty list.
        if (steps.size() > 0) {
            res.b(steps);
        }

        JSONArray stattionArray = detail.optJSONArray("stations");
        if (stattionArray != null) {
            final List<BusStation> stations = new ArrayList<BusStation>();
            for (int i = 0; i < stattionArray.length(); i++) {
                JSONObject busstation = stattionArray.optJSONObject(i);
                // Entries that are not objects are skipped, so an array of three with one such
                // entry gives two stations.
                if (busstation != null) {
                    final BusStation stationInfo = new BusStation();
                    stationInfo.setTitle(busstation.optString("name"));
                    LatLng stationPt = com.baidu.mapapi.model.a.a(busstation
                            .optString("geo"));
                    stationInfo.setLocation(stationPt);
                    stationInfo.setUid(busstation.optString("uid"));
                    stations.add(stationInfo);
                }
            }
            if (stations.size() > 0) {
                res.a(stations);
            }
        }
        return res;
    }
}
