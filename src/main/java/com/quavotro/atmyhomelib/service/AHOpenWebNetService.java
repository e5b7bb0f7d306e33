/*
 * Runs in the background to keep one connection to the "plant". onCreate reads the default
 * database code from the app's shared preferences and opens that database to read the plant host
 * and password. It then starts an AHOpenWebNetPlantConnection with them. Bound clients get the
 * service through the binder and pass frames through sendFrame, and onDestroy stops the
 * connection.
 */
package com.quavotro.atmyhomelib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHSQLiteDatabaseHelper;
import com.quavotro.atmyhomelib.util.AHConstants;

import java.io.File;

public class AHOpenWebNetService extends Service {
	
	private final IBinder mBinder = new MHOpenWebNetServiceBinder();
	
	private String mHost;
	private AHOpenWebNetPlantConnection mPlant;
	
	@Override
    public void onCreate() {
		String masterDB =   getApplicationContext().getSharedPreferences(
									getApplicationContext().getString(R.string.app_name), Context.MODE_PRIVATE).
									getString("DEFAULT_DB_CODE","");
		// An empty code means there is no default database; the service then keeps running with
		// mPlant null.
		if (masterDB.length() != 0) { 
			masterDB += ".db";
			File f = new File(AHConstants.dbNativePath(getApplicationContext()) + masterDB);
			if (f.exists()) {
				AHSQLiteDatabaseHelper base = new AHSQLiteDatabaseHelper(masterDB, 39, getApplicationContext());
				String host = base.selectHostName("plant");
				String password = base.selectPassword("plant");
				// The database is closed before connecting, since host and password are already
				// held in locals.
				base.close();
				if (host != null) {
					mHost = host;
					mPlant = new AHOpenWebNetPlantConnection(getApplicationContext());
					// A null or empty password selects the start that uses the hostname only.
					if (password != null && password.length() > 0) {
						mPlant.startWithHostnameAndPassword(mHost,password);
					}
					else {
						mPlant.startWithHostname(mHost);
					}
				}
				else {
					// The service stops itself only when the database file exists but has no plant
					// host; a missing file leaves it running with no connection.
					stopSelf();
				}
			}
		}
    }
	
	@Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
	
	public class MHOpenWebNetServiceBinder extends Binder {
		public AHOpenWebNetService getService() {
            // Return this service instance so clients can call its public methods
            return AHOpenWebNetService.this;
        }
    }
	
	public void sendFrame(String frame) {
		// mPlant is null when no database or host was found, so the frame is dropped without any
		// error.
		if (mPlant != null) {
			mPlant.sendFrame(frame);
		}
	}
	
	@Override
    public void onDestroy() {
        if (mPlant != null) {
        	mPlant.stop();
        }
		super.onDestroy();
    }

}
