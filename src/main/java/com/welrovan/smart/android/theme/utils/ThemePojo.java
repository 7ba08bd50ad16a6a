/*
 * Parses one theme object of the feed JSON into final fields, and its getters hand back the parsed
 * values plus a formatted download count. Every key is read with a required getter, so a missing
 * or mistyped key makes the constructor throw JSONException.
 */
package com.welrovan.smart.android.theme.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A theme as the theme server's feed describes it.
 */
public class ThemePojo {

    private final String name;
    private final String packageName;
    private final List<String> screenshots = new ArrayList<>();
    private final long downloads;
    private final float rating;
    private final int version;

    public ThemePojo(JSONObject json) throws JSONException {
        name = json.getString("name");
        packageName = json.getString("packageName");
        // Screenshots keep the array's order, and item views show the first one.
        JSONArray shots = json.getJSONArray("screenshots");
        for (int i = 0; i < shots.length(); i++) {
            screenshots.add(shots.getString(i));
        }
        downloads = json.getLong("downloads");
        rating = (float) json.getDouble("rating");
        version = json.getInt("version");
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    public long getDownloads() {
        return downloads;
    }

    public String getDownloadsText() {
        // Locale.US fixes the grouping mark as a comma, so 12345 gives "12,345 downloads" whatever
        // the device locale.
        return String.format(Locale.US, "%,d downloads", downloads);
    }

    public float getRating() {
        return rating;
    }

    public int getVersion() {
        return version;
    }
}
