/*
 * Robolectric tests around the Baidu map SDK. One passes the JSON answer LINE to busline.a.a and
 * checks the returned BusLineResult field by field. Another checks that three unusable answers
 * come back as RESULT_NOT_FOUND with no line name. The last changes the device locale and checks
 * the value c.b.c() reads back afterwards.
 */
package com.mitabex.sili.e_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.core.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

/** The first commit's Baidu pieces: the bus line parser and the locale receiver. */
@RunWith(RobolectricTestRunner.class)
public class BaiduTest {
    /**
     * The geo string holds two segments split by |, each a ;-separated list of lat,lng points,
     * which the test expects as two steps; the stations' geo uses the same lat,lng order.
     */
    static final String LINE = "{\"count\":1,\"details\":[{\"name\":\"332路\",\"uid\":\"bl332\","
            + "\"starttime\":\"05:30\",\"endtime\":\"23:00\",\"ismonticket\":1,"
            + "\"geo\":\"39.9834,116.3230;39.9408,116.3529|39.9408,116.3529;39.9145,116.4110\","
            + "\"stations\":[{\"name\":\"中关村\",\"uid\":\"st1\",\"geo\":\"39.9834,116.3230\"},"
            + "{\"name\":\"西直门\",\"uid\":\"st2\",\"geo\":\"39.9408,116.3529\"}]}]}";

    @Test
    public void aBusLineAnswerIsParsed() {
        BusLineResult line = com.baidu.mapapi.search.busline.a.a(LINE);
        // Start and end times are compared through HH:mm, so only the hour and minute of the
        // returned dates count.
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        assertEquals(SearchResult.ERRORNO.NO_ERROR, line.error);
        assertEquals("332路", line.getBusLineName());
        assertEquals("bl332", line.getUid());
        assertEquals("05:30-23:00", hhmm.format(line.getStartTime()) + "-" + hhmm.format(line.getEndTime()));
        assertEquals(true, line.isMonthTicket());
        assertEquals(2, line.getStations().size());
        assertEquals("西直门", line.getStations().get(1).getTitle());
        assertEquals("st2", line.getStations().get(1).getUid());
        assertEquals(116.3529, line.getStations().get(1).getLocation().longitude, 0);
        assertEquals(2, line.getSteps().size());
        // The second step's second point, which is the last point in the geo string.
        assertEquals(39.9145, line.getSteps().get(1).getWayPoints().get(1).latitude, 0);
    }

    @Test
    public void badJsonOrNoDetailsIsNotFound() {
        // Covers text that is not JSON, an empty details array, and an answer with no details key
        // at all.
        for (String answer : new String[] {"not json", "{\"count\":0,\"details\":[]}", "{\"count\":1}"}) {
            BusLineResult line = com.baidu.mapapi.search.busline.a.a(answer);
            assertEquals(answer, SearchResult.ERRORNO.RESULT_NOT_FOUND, line.error);
            assertNull(line.getBusLineName());
        }
    }

    @Test
    public void theLocaleReceiverStoresTheNewLanguage() {
        RuntimeEnvironment.setQualifiers("fr-rFR");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Runs the main looper so the broadcast reaches its receiver before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fr-FR", com.baidu.platform.a.c.b.c());
    }
}
