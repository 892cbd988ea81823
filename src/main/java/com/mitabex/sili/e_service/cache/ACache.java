/*
 * Keeps JSONObjects as UTF-8 files, one per key, in an ACache folder under the app's cache
 * directory, so a list fetched earlier can be shown again offline. put writes the object's text,
 * getAsJSONObject reads the file back and parses it, and remove deletes it. Every instance made by
 * get points at the same folder, so they all see the same entries. Write and read errors are
 * printed and swallowed, and a missing or unparsable file reads as null.
 */
package com.mitabex.sili.e_service.cache;

import android.content.Context;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 缓存JSON数据到应用的缓存目录，无网络时显示上次的列表
 */
public class ACache {
    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, JSONObject value) {
        try {
            FileOutputStream out = new FileOutputStream(new File(cacheDir, key));
            try {
                out.write(value.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getAsJSONObject(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            // The buffer is sized from the file's length; readFully either fills it completely or
            // throws, and the catch turns that into null.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            return new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        new File(cacheDir, key).delete();
    }
}
