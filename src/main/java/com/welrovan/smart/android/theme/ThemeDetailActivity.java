package com.welrovan.smart.android.theme;

import android.os.Bundle;

import com.welrovan.smart.android.theme.utils.ThemePojo;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The start: this theme's own detail screen. The theme is read from assets/theme.json, in the
 * form of a theme in the server's feed.
 */
public class ThemeDetailActivity extends BaseThemeDetailActivity {

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
    }

    @Override
    protected ThemePojo getThemeModel() {
        try (InputStream in = getAssets().open("theme.json")) {
            return new ThemePojo(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onLoaded() {
    }
}
