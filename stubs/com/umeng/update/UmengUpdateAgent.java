/* Stand-in for Umeng's UmengUpdateAgent (a server there): the newest versionCode is the system property
   stub.umeng.version (default: the app's own, i.e. no update). update() answers the listener on the main
   looper (0: newer, 1: none) and, with auto-popup on, shows the new version's dialog. Any network will do. */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static boolean autoPopup = true;
    private static UmengUpdateListener listener;
    private static String ignoredVersion;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setDefault() {
        autoPopup = true;
        listener = null;
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(final Context context) {
        final UpdateResponse response = newerVersion(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(response != null ? 0 : 1, response);
                }
                if (response != null && autoPopup && !isIgnore(context, response)) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    /** Checks again and shows a newer version's dialog even if the user chose to ignore it. */
    public static void forceUpdate(Context context) {
        UpdateResponse response = newerVersion(context);
        if (response != null) {
            showUpdateDialog(context, response);
        }
    }

    public static boolean isIgnore(Context context, UpdateResponse response) {
        return response.version.equals(ignoredVersion);
    }

    public static void showUpdateDialog(Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("发现新版本")
                .setMessage("最新版本号：" + response.version)
                .setPositiveButton("以后再说", null)
                .setNegativeButton("忽略该版", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ignoredVersion = response.version;
                    }
                }).show();
    }

    private static UpdateResponse newerVersion(Context context) {
        int current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String newest = System.getProperty("stub.umeng.version", String.valueOf(current)).trim();
        if (Integer.parseInt(newest) <= current) {
            return null;
        }
        UpdateResponse response = new UpdateResponse();
        response.version = newest;
        return response;
    }
}
