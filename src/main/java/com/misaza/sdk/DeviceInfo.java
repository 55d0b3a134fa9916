/*
 * Keeps the Application from init so the app's version name can be read without a context.
 */
package com.misaza.sdk;

import android.app.Application;
import android.content.Context;

public class DeviceInfo {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    /**
     * The app's version name, read through the given context or, without one, the Application
     * from init. It is empty when neither can tell.
     */
    public static String getAppVersion(Context context) {
        try {
            Context ctx = context != null ? context : application;
            // The catch also covers an unknown package and a null context with no Application,
            // which fails here as a NullPointerException.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
