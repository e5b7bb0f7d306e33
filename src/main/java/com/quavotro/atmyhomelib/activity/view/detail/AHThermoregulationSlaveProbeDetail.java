/*
 * Shows the live temperature of a slave probe in an uncontrolled zone. onActivityCreated chooses
 * the header from the arguments, loads the probe record by id, adds the section for the current
 * skin, and sets up the refresh button, the placeholder text and the disabled overlay. On resume,
 * connect builds or reuses an observed connection created from the first plant record, and onPause
 * removes the observer and disconnects. update handles message code 1 for connection status and
 * code 8 for a new probe reading.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.view.AHGeneralObjectActivity;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHObserverMessage;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoSlaveProbe;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationSlaveProbe;

import java.sql.SQLException;
import java.util.Observable;

public class AHThermoregulationSlaveProbeDetail extends AHThermoregulationBaseDetail<AHThermoregulationSlaveProbe> {
	
	/**
	 * Created on the first successful connect and then reused. onActivityCreated sets it back to
	 * null.
	 */
	private AHOpenWebNetConnectionThermoSlaveProbe connection;
	  
	private ImageButton refreshButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater,container,savedInstanceState);
        
        // This repeats the base class lookup of the same id in the same view, so the field is
        // unchanged.
        mImageDetail = (ImageView)v.findViewById(R.id.imageDetail);
        
        mIconDetail.setImageResource(R.drawable.apptemp_small);
        mTitle.setText(R.string.UncontrolledZone);
        // The set-point knob is hidden because this screen only reports a temperature.
        knobLayout.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        
        // The lookup key starts with a space and must match the caller's key exactly. When a
        // device name is passed, "type" picks the Zones or Favorites header; without a name, the
        // heating header is used.
        if ((getArguments() != null) && (getArguments().getString(" environment_device") != null)) {
        	// Create view starting from Environment
        	if(getArguments() != null) {
        		// With no "type" argument, Unknown matches neither branch, and the header stays as
        		// the superclass left it.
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
			// If the record is missing or the query throws, setup ends here with object null, and
			// connect later returns at once.
			object = mActivity.getHelper().getThermoregulationSlaveProbeDao().queryForId(getObjectId());
			if(object == null) { return; }
		} catch (Exception e) { object = null; return; }	
		
		
        // Each skin maps to its own section layout, and any other value uses the default layout.
        // It is inflated detached and then added to mContent explicitly.
        switch (skin) {
        case Default:
            section = (FrameLayout)mInflater.inflate(R.layout.default_thermo_slave_probe_detail, mContent, false);
            break;
        case Arteor:
            section = (FrameLayout)mInflater.inflate(R.layout.arteor_thermo_slave_probe_detail, mContent, false);
            break;
        case Polyx:
            section = (FrameLayout)mInflater.inflate(R.layout.polyx_thermo_slave_probe_detail, mContent, false);
            break;
        case Glass:
            section = (FrameLayout)mInflater.inflate(R.layout.glass_thermo_slave_probe_detail, mContent, false);
            break;
        case Rainbow:
            section = (FrameLayout)mInflater.inflate(R.layout.rainbow_thermo_slave_probe_detail, mContent, false);
            break;
        case Axolute_Light:
            section = (FrameLayout)mInflater.inflate(R.layout.axolute_light_thermo_slave_probe_detail, mContent, false);
            break;
        case Axolute_Dark:
            section = (FrameLayout)mInflater.inflate(R.layout.axolute_dark_thermo_slave_probe_detail, mContent, false);
            break;
        default:
            section = (FrameLayout)mInflater.inflate(R.layout.default_thermo_slave_probe_detail, mContent, false);
            	break;
        }
         

		mContent.addView(section);
        
		// The button is looked up in detailLayout, which comes from the shared base layout.
		refreshButton = (ImageButton) detailLayout.findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				refreshAction();
			}
		});
        
		titleView = (TextView) detailLayout.findViewById(R.id.titleView);
        temperatureView = (TextView) detailLayout.findViewById(R.id.tempText);
        
        // The placeholder matches the formatter's output shape, such as "21,0°", until a reading
        // arrives.
        temperatureView.setText("--,-°");
        temperatureView.setVisibility(View.VISIBLE);
        
        if ((getArguments() != null)&& (getArguments().getString(" environment_device") != null)) {
        	// Create view starting from Environment
        	if(getArguments() != null) {
        		titleView.setText(getArguments().getString(" environment_device"));
        	}
        }
        else {
        	// Create view starting from Build Plan
        	titleView.setText(((AHThermoregulationSlaveProbe) object).title);        	
        }
              
        setImageDetail();
		
		// The overlay is hidden at first. connectionChangeStatus shows it during Busy and after an
		// Error.
		disabledView = (LinearLayout) detailLayout.findViewById(R.id.disableView);
		disabledView.setBackgroundResource(R.color.disabled);
		
		disabledView.setVisibility(View.INVISIBLE);	
		
		// Clearing the connection makes the first connect after creation build a new one.
		connection = null;
    }
    
    /**
     * Before a connection exists this does nothing. The temperature comes back later as message
     * code 8.
     */
    private void refreshAction(){
    	
    	if(connection != null){
    		play();
    		connection.requestTemperature();
    	}
    	
    }
    
	/**
	 * Builds the connection once from the first plant record and reconnects it afterwards. A
	 * SQLException from the plant query, or no plant record, leaves it unconnected.
	 */
	private void connect(){
		// Setup stopped early when the object could not be loaded, so there is nothing to show.
		if(object == null){
			return;
		}
		if(connection == null){
			try {
				AHPlant plant = (AHPlant) mActivity.getHelper().getPlantDao().queryForAll().get(0);
				connection = new AHOpenWebNetConnectionThermoSlaveProbe(plant.hostname,plant.password,15000,object);
				} catch (SQLException e) {
				return;
			} catch (IndexOutOfBoundsException e) {
				return;
			}		
		}
		// Registering before connect() makes sure the connection's status messages during
		// connecting are delivered to update.
		connection.addObserver(this);
		connection.connect();	
	}
	
	/**
	 * Only detaches and disconnects. The object is kept, so resuming reuses it without querying
	 * the plant again.
	 */
	private void disconnect(){
		if(connection != null){
			connection.deleteObserver(this);
			connection.disconnect();
		}	
	}

    @Override
    protected void setImageDetail() {    		
    	mImageDetail.setImageResource( R.drawable.appzonc);
    	mImageDetail.setEnabled(true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // This runs even when setup stopped early; connect itself returns when object is null.
        connect();
    }

    @Override
    public void onPause() {
        // Detaching first stops connection messages from touching views after the fragment pauses.
        disconnect();
        super.onPause();
    }   

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only codes 1 and 8 are handled. A failed cast, for example another connection type under
     * code 8, is caught and the message is ignored.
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

                case 8: {

                	AHOpenWebNetConnectionThermoSlaveProbe connection = (AHOpenWebNetConnectionThermoSlaveProbe) message.connection;
                    connectionChangeProbeStatus(connection);

                }
                break;
            }
        } catch (ClassCastException e) {

        }
    }

    /**
     * Busy shows the progress bar and the overlay and disables the section, and Ready undoes all
     * three. Error disconnects and opens the retry dialog. Any other status is ignored.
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
     * The dialog is not cancelable. Retry runs connect again on the same connection object, while
     * Cancel leaves the overlay shown and the section disabled.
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
	 * Writes the formatted reading, for example 22.04 as "22,0°". A null reading leaves the view
	 * empty rather than showing the placeholder.
	 */
	private void connectionChangeProbeStatus(
			AHOpenWebNetConnectionThermoSlaveProbe connection) {
		
		Double acquiredTemperature = connection.getAcquiredTemperature();
	
		if(acquiredTemperature != null){
			temperatureView.setText(temperatureFormatter.format(acquiredTemperature));
		}
		else{
			temperatureView.setText("");
		}
		
	}
	
}
