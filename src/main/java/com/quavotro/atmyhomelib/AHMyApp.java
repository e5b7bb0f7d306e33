/*
 * Application subclass that starts Crashlytics crash reporting through Fabric when the process
 * starts, and holds one Parcelable that components can set and read.
 */
package com.quavotro.atmyhomelib;

import android.app.Application;
import android.os.Parcelable;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class AHMyApp extends Application {
    /**
     * Only the last value set is kept; it stays null until setParcelable is called.
     */
    Parcelable parcelable;
    public final String ACTION_VOICE_RECOGNITION = "action_voice_recognition";

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }

    public Parcelable getParcelable() {
        return parcelable;
    }
    public void setParcelable(Parcelable parc) {
        this.parcelable = parc;
    }
}
