/*
 * Stand-in for the outside library com.google.android.vending.licensing (LicenseChecker), written
 * for this project. The licence server is a host service; this stand-in for it refuses every
 * check: the policy records NOT_LICENSED and the callback gets dontAllow(Policy.NOT_LICENSED) on
 * the main thread. No key is checked or made, and nothing passes it.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Policy mPolicy;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        mPolicy = policy;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPolicy.processServerResponse(Policy.NOT_LICENSED);
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /** Drops the answers not yet delivered. */
    public synchronized void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
