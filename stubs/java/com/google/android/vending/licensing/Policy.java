/*
 * Stand-in for the outside library com.google.android.vending.licensing (Policy), written for
 * this project: what the app keeps of the licence server's answers.
 */
package com.google.android.vending.licensing;

public interface Policy {

    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    void processServerResponse(int response);

    boolean allowAccess();
}
