/* Stand-in for the Baidu SDK's com.baidu.platform.a.c.b: the language the SDK last stored (in memory, "" at first). */
package com.baidu.platform.a.c;

public class b {
    private static String language = "";

    public static String c() {
        return language;
    }

    public static void a(String newLanguage) {
        language = newLanguage;
    }
}
