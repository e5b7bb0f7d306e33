/*
 * Shows the live reading of an external temperature probe. onActivityCreated sets the header from
 * the fragment arguments, loads the probe by id, inflates the section for the current skin, and
 * wires the refresh button and the disabled overlay. onResume creates or reuses an observed
 * connection through connect, and onPause detaches it again. update receives connection messages:
 * code 1 toggles the busy, ready and error UI, and code 7 writes the acquired temperature into
 * temperatureView.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.view.AHGeneralObjectActivity;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHObserverMessage;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoExternalProbe;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationExternalProbe;

import java.sql.SQLException;
import java.util.Observable;

public class AHThermoregulationExternalProbeDetail extends AHThermoregulationBaseDetail<AHThermoregulationExternalProbe> {
	
	/**
	 * Built lazily by connect from the first plant record and kept across pause and resume.
	 * onActivityCreated resets it to null.
	 */
	private AHOpenWebNetConnectionThermoExternalProbe connection;
	  
	private ImageButton refreshButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater,container,savedInstanceState);
        
        mIconDetail.setImageResource(R.drawable.apptemp_small);
        mTitle.setText(R.string.ExternalProbe);
        // The shared layout's knob row is hidden; this screen only displays a reading.
        knobLayout.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        
        // The key has a leading space, so callers must store the device name under exactly "
        // environment_device". If the key is present, the header follows "type"; otherwise the
        // heating header is used.
        if ((getArguments() != null) && (getArguments().getString(" environment_device") != null)) {
        	// Create view starting from Environment
        	if(getArguments() != null) {
        		// A missing "type" defaults to Unknown, which matches neither branch, so the
        		// header keeps whatever the superclass set.
        		int type = getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal());
    			if (type == AHGeneralObjectActivity.Type.Zones.ordinal()) {
    				setTitle(R.string.Zones);
    				setLittleIcon(R.drawable.appamb_small);
        		} else if (type == AHGeneralObjectActivity.Type.Favorites.ordinal()){
            		setTitle(R.string.Favorites);
            		setLittleIcon(R.drawable.apppref_small);
        		}
        	}
        }else {
        	// Create view starting from Build Plan
        	setTitle(R.string.HeatingAdjustement);
            setLittleIcon(R.drawable.apptemp_small);
        }
		
		try {
			// Any lookup failure or a missing record stops setup here. The section, the buttons
			// and the overlay are then never built, and object stays null, which onResume checks.
			object = mActivity.getHelper().getThermoregulationExternalProbeDao().queryForId(getObjectId());
			if(object == null) { return; }
		} catch (Exception e) { object = null; return; }	
				
		// Each skin picks its own layout, and unknown skins fall back to the default one.
		// Inflating with attachToRoot false returns the FrameLayout itself, which is then added
		// explicitly below.
		switch (skin) {
			case Default:
				section = (FrameLayout) mInflater
						.inflate(
								R.layout.default_thermo_external_probe_detail,
								mContent, false);
				break;
			case Arteor:
				section = (FrameLayout) mInflater
						.inflate(
								R.layout.arteor_thermo_external_probe_detail,
								mContent, false);
				break;
			case Polyx:
				section = (FrameLayout) mInflater.inflate(
						R.layout.polyx_thermo_external_probe_detail, mContent,
						false);
				break;
			case Glass:
				section = (FrameLayout) mInflater.inflate(
						R.layout.glass_thermo_external_probe_detail, mContent,
						false);
				break;
			case Rainbow:
				section = (FrameLayout) mInflater.inflate(
						R.layout.rainbow_thermo_external_probe_detail, mContent,
						false);
				break;
			case Axolute_Light:
				section = (FrameLayout) mInflater.inflate(
						R.layout.axolute_light_thermo_external_probe_detail, mContent,
						false);
				break;
			case Axolute_Dark:
				section = (FrameLayout) mInflater.inflate(
						R.layout.axolute_dark_thermo_external_probe_detail, mContent,
						false);
				break;
			default:
				section = (FrameLayout) mInflater
						.inflate(
								R.layout.default_thermo_external_probe_detail,
								mContent, false);
				break;
		}

		mContent.addView(section);
        
		// The button is found in detailLayout from the base layout, not in the skin section.
		refreshButton = (ImageButton) detailLayout.findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				refreshAction();
			}
		});
        
		titleView = (TextView) detailLayout.findViewById(R.id.titleView);
        temperatureView = (TextView) detailLayout.findViewById(R.id.tempText);
        
        // This placeholder uses the same comma and degree shape as temperatureFormatter until the
        // first reading arrives.
        temperatureView.setText("--,-°");
        temperatureView.setVisibility(View.VISIBLE);
        
        if ((getArguments() != null) && (getArguments().getString(" environment_device") != null)) {
        	// Create view starting from Environment
        	if(getArguments() != null) {
        		titleView.setText(getArguments().getString(" environment_device"));
        	}
        }
        else {
        	// Create view starting from Build Plan
        	titleView.setText(((AHThermoregulationExternalProbe) object).title);        	
        }
              
        // This runs after the mImageDetail lookup done in the base onCreateView.
        setImageDetail();
		
		// The overlay starts hidden. It is shown while the connection is busy or after an error,
		// and hidden again when it is ready.
		disabledView = (LinearLayout) detailLayout.findViewById(R.id.disableView);
		disabledView.setBackgroundResource(R.color.disabled);
		
		disabledView.setVisibility(View.INVISIBLE);	
		
		// A fresh fragment always builds a new connection on its first resume.
		connection = null;
    }
    
    /**
     * Nothing happens before connect has built a connection. The reply comes back asynchronously
     * as message code 7 in update.
     */
    private void refreshAction(){
    	
    	if(connection != null){
    		play();
    		connection.requestTemperature();
    	}
    	
    }
    
	/**
	 * Creates the connection once from the first plant record, then only reconnects it. If the
	 * plant query throws SQLException or there is no plant record, nothing connects.
	 */
	private void connect(){
		if(connection == null){
			try {
				AHPlant plant = (AHPlant) mActivity.getHelper().getPlantDao().queryForAll().get(0);
				connection = new AHOpenWebNetConnectionThermoExternalProbe(plant.hostname,plant.password,15000,object);
				} catch (SQLException e) {
				return;
			} catch (IndexOutOfBoundsException e) {
				return;
			}		
		}
		// The fragment registers as an observer before connecting, so status messages from this
		// attempt reach update.
		connection.addObserver(this);
		connection.connect();	
	}
	
	/**
	 * The connection object is kept, so the next connect reuses it instead of querying the plant
	 * again.
	 */
	private void disconnect(){
		if(connection != null){
			connection.deleteObserver(this);
			connection.disconnect();
		}	
	}

    @Override
    protected void setImageDetail() {    		
    	mImageDetail.setImageResource(R.drawable.appsest);
    	mImageDetail.setEnabled(true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with disconnect() in onPause. Skipped when the probe lookup failed.
        if (object != null) {
            connect();
        }
    }

    @Override
    public void onPause() {
        // The observer is removed before the fragment pauses, so no messages update views while it
        // is paused.
        disconnect();
        super.onPause();
    }   

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Messages with other codes are ignored. A ClassCastException, for instance data that is not
     * an AHObserverMessage or a connection of another type, is swallowed, so the message is
     * dropped.
     */
    @Override
    public void update(Observable observable, Object data) {
        try {
            AHObserverMessage message = (AHObserverMessage)data;
            switch (message.what) {

                case 1: {

                    AHOpenWebNetBaseConnection connection = (AHOpenWebNetBaseConnection)message.connection;
                    connectionChangeStatus(connection);
                }
                break;

                case 7: {

                	AHOpenWebNetConnectionThermoExternalProbe connection = (AHOpenWebNetConnectionThermoExternalProbe) message.connection;
                    connectionChangeProbeStatus(connection);

                }
                break;
            }
        } catch (ClassCastException e) {

        }
    }

    /**
     * Busy shows the progress bar and blocks the section under the overlay, and Ready reverses
     * both. Error disconnects and asks the user to retry. Other statuses change nothing.
     */
    private void connectionChangeStatus(AHOpenWebNetBaseConnection connection) {

        switch (connection.getStatus()) {

            case OpenWebNetConnectionStatusBusy: {
            	
            	mProgressBar.setVisibility(View.VISIBLE);
            	section.setEnabled(false);
    			disabledView.setVisibility(View.VISIBLE);
    			
            }
            break;

            case OpenWebNetConnectionStatusReady: {
            	
            	mProgressBar.setVisibility(View.INVISIBLE);
            	section.setEnabled(true);
    			disabledView.setVisibility(View.INVISIBLE);
            }
            break;

            case OpenWebNetConnectionStatusError: {
            	
                connection.disconnect();
                connectionNotAvailable();
            }
            break;
        }
    }
    
    /**
     * The dialog cannot be dismissed without a choice. Retry calls connect, which reuses the
     * existing connection and registers the observer again. Cancel leaves the section disabled.
     */
    private void connectionNotAvailable() {
    
		mProgressBar.setVisibility(View.INVISIBLE);
		section.setEnabled(false);
		disabledView.setVisibility(View.VISIBLE);
								    	
	    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    builder.setMessage(getString(R.string.UnableToConnectToServer))
	           .setCancelable(false)
	           .setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   
	            	   connect();   
	            	   dialog.cancel();
	               }
	           })
	           
	           .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
    	
    }

	/**
	 * A null reading clears the text instead of restoring the "--,-°" placeholder.
	 */
	private void connectionChangeProbeStatus(
			AHOpenWebNetConnectionThermoExternalProbe connection) {
		
		Double acquiredTemperature = connection.getAcquiredTemperature();
	
		if(acquiredTemperature != null){
			// For example, 19.87 is shown as "19,9°".
			temperatureView.setText(temperatureFormatter.format(acquiredTemperature));
		}
		else{
			temperatureView.setText("");
		}
		
	}

}
