package com.welrovan.smart.android.theme.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welrovan.smart.android.theme.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The theme server's feed, and what the screen hands on to the system, the store and the launcher.
 */
public class ThemeUtils {

    /**
     * The launcher's package from the feed; null until the feed has been read.
     */
    public static String LAUNCHER_PACKAGE_ = null;

    private static final ThemeUtils instance = new ThemeUtils();

    public interface OnRelatedThemeListener {
        void onLoaded(AppModel launcher, List<ThemePojo> themes);
    }

    public static ThemeUtils get() {
        return instance;
    }

    /**
     * Reads the feed off the main thread and calls the listener on the main thread with the
     * launcher and the feed's other themes; with null and an empty list when the feed can't be
     * read.
     */
    public void getRelatedTheme(Context context, ThemePojo theme, OnRelatedThemeListener listener) {
        final String url = context.getString(R.string.feed_url);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            AppModel launcher;
            List<ThemePojo> themes = new ArrayList<>();
            try (InputStream in = new URL(url).openStream()) {
                JSONObject feed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                launcher = new AppModel(feed.getJSONObject("launcher").getString("packageName"));
                JSONArray array = feed.getJSONArray("themes");
                for (int i = 0; i < array.length(); i++) {
                    ThemePojo item = new ThemePojo(array.getJSONObject(i));
                    if (!item.getPackageName().equals(theme.getPackageName())) {
                        themes.add(item);
                    }
                }
            } catch (Exception e) {
                launcher = null;
                themes.clear();
            }
            final AppModel app = launcher;
            handler.post(() -> {
                if (app != null) {
                    LAUNCHER_PACKAGE_ = app.getPackageName();
                }
                listener.onLoaded(app, themes);
            });
        }).start();
    }

    public boolean isLauncherNotInstalled(Context context) {
        return LAUNCHER_PACKAGE_ == null || getVersionCode(context, LAUNCHER_PACKAGE_) < 0;
    }

    /**
     * The installed version code of the package, or -1 when it is not installed.
     */
    public int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static void uninstall(Activity activity, String packageName) {
        start(activity, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    public static void shareLauncherTheme(Activity activity, String name) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Try the " + name + " theme: "
                        + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        start(activity, Intent.createChooser(intent, null));
    }

    public static void openMarketPackage(Activity activity, String packageName) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void openThemePage(Activity activity, ThemePojo theme) {
        openMarketPackage(activity, theme.getPackageName());
    }

    public static void openLauncherPage(Activity activity, AppModel model) {
        openMarketPackage(activity, model.getPackageName());
    }

    /**
     * Hands this theme, the app's own package, to the launcher.
     */
    public static void applyTheme(Activity activity) {
        start(activity, new Intent(LAUNCHER_PACKAGE_ + ".APPLY_THEME")
                .setPackage(LAUNCHER_PACKAGE_)
                .putExtra("theme_package", activity.getPackageName()));
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No application found to open", Toast.LENGTH_SHORT).show();
        }
    }
}
