/* Stand-in for ShareSDK's Platform: share() sends nothing anywhere; it keeps the last shared params
   (getLastShared()) so a run or a test can read what was shared. */
package cn.sharesdk.framework;

import android.util.Log;

public class Platform {
    private static ShareParams lastShared;
    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void share(ShareParams params) {
        Log.d("ShareSDK", name + " shares: " + params.getText() + " " + params.getImageUrl());
        lastShared = params;
    }

    public static ShareParams getLastShared() {
        return lastShared;
    }

    public static class ShareParams {
        private String text;
        private String imageUrl;

        public String getText() { return text; }

        public void setText(String text) { this.text = text; }

        public String getImageUrl() { return imageUrl; }

        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    }
}
