/* Stand-in for ShareSDK's ShareSDK: a fixed list of platforms (no accounts or servers here). */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static final Platform[] PLATFORMS = {
            new Platform("SinaWeibo"), new Platform("Wechat"), new Platform("QQ")};

    /** Nothing to set up: the platforms are fixed. */
    public static void initSDK(Context context) {
    }

    public static Platform[] getPlatformList() {
        return PLATFORMS;
    }
}
