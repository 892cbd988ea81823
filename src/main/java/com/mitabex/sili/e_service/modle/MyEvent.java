/*
 * Event with public fields and getters only, filled in by assigning the fields directly.
 */
package com.mitabex.sili.e_service.modle;

public class MyEvent {
    public int eventType;
    public String headImg;

    public int getEventType() {
        return eventType;
    }

    public String getHeadImg() {
        return headImg;
    }
}
