/*
 * Stand-in for the outside library com.crashlytics.android (Crashlytics), written for this
 * project: the crash-report service is a host service, so messages and exceptions go to
 * Android's log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    @Override
    protected void onStart(Context context) {
        Log.i(TAG, "Crash reporting started for " + context.getPackageName());
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
