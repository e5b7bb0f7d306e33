/*
 * Stand-in for the outside library com.google.android.vending.licensing (LicenseCheckerCallback),
 * written for this project: the outcome of LicenseChecker.checkAccess, called on the main thread.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
