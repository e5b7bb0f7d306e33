/*
 * Pairs an int message code with an Observable connection for observer notifications.
 */
package com.quavotro.atmyhomelib.model;

import java.util.Observable;

public class AHObserverMessage {
    public int what;
    public Observable connection;

    public AHObserverMessage(int what, Observable connection) {
        this.what = what;
        this.connection = connection;
    }
}
