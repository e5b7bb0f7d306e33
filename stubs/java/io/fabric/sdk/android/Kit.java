/*
 * Stand-in for the outside library io.fabric.sdk.android (Kit), written for this project:
 * a service that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected abstract void onStart(Context context);
}
