/*
 * Every SDK message goes to the Android debug log, tagged HeroAds.
 */
package com.misaza.sdk;

import android.util.Log;

public class Logger {
    public static final String TAG = "HeroAds";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
