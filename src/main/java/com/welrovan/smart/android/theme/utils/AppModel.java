package com.welrovan.smart.android.theme.utils;

/**
 * The launcher app named by the theme server's feed.
 */
public class AppModel {

    private final String packageName;

    public AppModel(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
