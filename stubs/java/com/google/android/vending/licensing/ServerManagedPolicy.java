/*
 * Stand-in for the outside library com.google.android.vending.licensing (ServerManagedPolicy),
 * written for this project: remembers the server's last answer (RETRY until one arrives) and
 * allows access only after LICENSED, which the licence-server stand-in never sends.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    private int mLastResponse = RETRY;

    /** The context and obfuscator are taken as the library takes them; the answer stays in memory. */
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    @Override
    public synchronized void processServerResponse(int response) {
        mLastResponse = response;
    }

    @Override
    public synchronized boolean allowAccess() {
        return mLastResponse == LICENSED;
    }
}
