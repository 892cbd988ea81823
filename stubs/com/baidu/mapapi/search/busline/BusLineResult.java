/* Stand-in for the Baidu search SDK's BusLineResult: a bus line as busline.a fills it (one-letter setters). */
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Date;
import java.util.List;

/**
 * Getters hand back the very objects the setters stored, Dates and lists included, so a caller
 * that changes them changes this result; no setter checks for null.
 */
public class BusLineResult extends SearchResult {
    private Date startTime;
    private Date endTime;
    private String busLineName;
    private boolean monthTicket;
    private String uid;
    private List<BusStation> stations;
    private List<BusStep> steps;

    void a(Date startTime) { this.startTime = startTime; }

    void b(Date endTime) { this.endTime = endTime; }

    void a(String busLineName) { this.busLineName = busLineName; }

    void a(boolean monthTicket) { this.monthTicket = monthTicket; }

    void b(String uid) { this.uid = uid; }

    void a(List<BusStation> stations) { this.stations = stations; }

    void b(List<BusStep> steps) { this.steps = steps; }

    public Date getStartTime() { return startTime; }

    public Date getEndTime() { return endTime; }

    public String getBusLineName() { return busLineName; }

    public boolean isMonthTicket() { return monthTicket; }

    public String getUid() { return uid; }

    public List<BusStation> getStations() { return stations; }

    public List<BusStep> getSteps() { return steps; }

    public static class BusStation {
        private String title;
        private LatLng location;
        private String uid;

        public String getTitle() { return title; }

        public void setTitle(String title) { this.title = title; }

        public LatLng getLocation() { return location; }

        public void setLocation(LatLng location) { this.location = location; }

        public String getUid() { return uid; }

        public void setUid(String uid) { this.uid = uid; }
    }

    public static class BusStep {
        private List<LatLng> wayPoints;

        public List<LatLng> getWayPoints() { return wayPoints; }

        public void setWayPoints(List<LatLng> wayPoints) { this.wayPoints = wayPoints; }
    }
}
