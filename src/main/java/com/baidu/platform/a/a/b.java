/*
 * Holds a pair of ints with getters and setters, compares by both values and prints them labelled
 * as latitude and longitude.
 */
package com.baidu.platform.a.a;

public class b {
    private int a;
    private int b;

    public b(int lat, int lon) {
        this.a = lat;
        this.b = lon;
    }

    public int a() {
        return a;
    }

    public void a(int latitude) {
        this.a = latitude;
    }

    public int b() {
        return b;
    }

    public void b(int longitude) {
        this.b = longitude;
    }

    /**
     * Equal only when obj has exactly this runtime class and both ints match, so a subclass
     * instance never equals a b.
     */
    @Override
    public boolean equals(Object obj) {
        boolean r = false;
        if (obj != null && obj.getClass() == this.getClass()) {
            r = (this.a == ((b) obj).a && this.b == ((b) obj).b);
        }
        return r;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GeoPoint: Latitude: ").append(this.a).append(", Longitude: ").append(this.b);
        return sb.toString();
    }
}
