/* Stand-in for the Baidu SDK's com.baidu.platform.a.c.a: the system language (a_2 reads it when the locale changes). */
package com.baidu.platform.a.c;

import android.content.Context;

public class a {

    /** The real SDK reloads its language resources here; the stand-in has none to reload. */
    public static void a(Context context) {
    }

    /** The language tag of the context's configuration locale, e.g. "zh-CN". */
    public static String c(Context context) {
        return context.getResources().getConfiguration().locale.toLanguageTag();
    }
}
