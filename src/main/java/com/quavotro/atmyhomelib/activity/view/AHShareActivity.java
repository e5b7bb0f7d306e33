/*
 * Publishes this device's configuration on the network while the screen is visible. onResume
 * starts an AHWebServer thread and an AHRegisterTask that calls createAndRegister in the
 * background, and onPause detaches and stops the server. Two text views report the state: the task
 * sets the active texts on success, while caughtException, used for a failed registration and as
 * the web-server delegate callback, sets the not-active texts.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.other.AHWebServer;
import com.quavotro.atmyhomelib.other.AHWebServerDelegate;

import java.io.IOException;

public class AHShareActivity extends AHMulticastDNSActivity implements AHWebServerDelegate {

	protected AHRegisterTask registerTask;
	private AHWebServer server;
	private NotificationManager notifyManager;
	/**
	 * Cleared in onResume and set in onPause.
	 */
	protected boolean isClosingJmdns = false;
	private TextView firstText;
	private TextView secondText;
	
	
	/**
	 * onPreExecute shows a modal, non-cancelable dialog on the UI thread, doInBackground registers
	 * off the UI thread, and onPostExecute closes the dialog and updates the texts.
	 */
	public class AHRegisterTask extends AsyncTask<Void, Integer, Boolean> {
		public AlertDialog progressDialog;
		private TextView message;
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean result;
			try {
				AHShareActivity.this.createAndRegister(); 
				result = true;
			} catch (IOException | IllegalStateException e) {
				result = false;
			}
	        return result;
		}
		
		@Override
		protected void onPreExecute() {
			LayoutInflater inflater = (LayoutInflater) AHShareActivity.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.progress_dialog, null);
			message = (TextView) layout.findViewById(R.id.text);
			message.setText(AHShareActivity.this.getString(R.string.sharingConfiguration) + "...");
			AlertDialog.Builder builder = new AlertDialog.Builder(AHShareActivity.this.getContext());
			builder.setView(layout);
			progressDialog = builder.create();
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
        @Override
        protected void onPostExecute(Boolean result) {
        	progressDialog.cancel();
        	if (!result) {
        		AHShareActivity.this.caughtException(null);
        		return;
        	}
    		// The text views are assigned in onCreateView, so the view must exist before the task
    		// finishes.
    		AHShareActivity.this.firstText.setText(AHShareActivity.this.getString(R.string.SharingActive));
			AHShareActivity.this.secondText.setText(AHShareActivity.this.getString(R.string.YouCanReachThisDevice));
        }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// ActionBar follows
		this.setTitle(R.string.Share);
		this.notifyManager = (NotificationManager) this.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.share_configuration, container, false);
		this.firstText = (TextView) v.findViewById(R.id.firstText);
		this.secondText = (TextView) v.findViewById(R.id.secondText);
		
		return v;
	}
	
	@Override
	public void onResume() {
		this.isClosingJmdns = false;
		registerTask = new AHRegisterTask();
        registerTask.execute();
		// A server left from an earlier resume is interrupted if still running and dropped before
		// a new one is started.
		if ( this.server != null ) {
			if ( this.server.isAlive() ) {
				this.server.interrupt();
			}
			this.server = null;
		}
		this.server = new AHWebServer(this.getContext(), this, this.notifyManager);
		this.server.startThread();
        super.onResume();
    }
    
    @Override
	public void onPause() {
    	this.isClosingJmdns = true;
    	if ( this.server != null ) {
    		// The delegate is cleared before stopping, so the stopped server no longer calls back
    		// into this fragment.
    		this.server.setDelegate(null);
        	this.server.stopThread();
    	}
        super.onPause();
    }
    
    @Override
    public void caughtException(String text) {
    	this.firstText.setText(this.getString(R.string.SharingNotActive));
		this.secondText.setText(this.getString(R.string.YouCannotReachThisDevice));
    }
	
	@Override
    protected synchronized void close() {
		super.close();
		// After the base close, registration is redone unless isClosing is set; an IOException
		// from it is ignored.
		if ( !isClosing ) {
			try {
				this.createAndRegister();
			} catch (IOException e) {
			}
		}
	}
	
}
