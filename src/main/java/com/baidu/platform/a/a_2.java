/*
 * On every broadcast, replaces the string kept by b with the one a.c derives from the context when
 * the two differ, then calls a.a.
 */
package com.baidu.platform.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.platform.a.c.a;
import com.baidu.platform.a.c.b;

public class a_2 extends BroadcastReceiver {
	
	public static final String a_3 = a_2.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		a(context);
		a.a(context);
	}
	
	public void a(Context context) {
		String newLang = a.c(context);
		String oldLang = b.c();
		if (!oldLang.equals(newLang)) {			
			b.a(newLang);
		}
	}

}
