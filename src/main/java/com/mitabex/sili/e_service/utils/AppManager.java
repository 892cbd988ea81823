/*
 * Keeps one eagerly created instance and a static stack of live activities. Each screen adds
 * itself in onCreate and removes itself in onDestroy, which lets an exit or logout finish
 * everything still open in one call.
 */
package com.mitabex.sili.e_service.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用Activity管理：退出或注销时结束所有Activity
 */
public class AppManager {
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance = new AppManager();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * The isFinishing check stops a second finish() call when this runs from onDestroy of an
     * activity already closing.
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAllActivityAndExit(Context context) {
        // The loop walks a copy, so removals by finishActivity from other callbacks cannot disturb
        // it. The context argument is not used.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
