package com.quavotro.atmyhomelib.activity.view.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.quavotro.atmyhomelib.model.AHCommand;
import com.quavotro.atmyhomelib.model.AHObserverMessage;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionCommand;
import com.quavotro.atmyhomelib.model.AHPlant;

import java.sql.SQLException;
import java.util.Observable;

/**
 * The detail view that shows the selected command and sends the command itself to the openserver.
 */
public class AHCommandDetail extends AHBaseDetail<AHCommand> {
	//MEMBERS
	/**
	 * The connection used to send the command to the openserver.
	 */
	private AHOpenWebNetConnectionCommand connection;
	/**
	 * The view containing the play button and the image.
	 */
	private FrameLayout section;
	/**
	 * The view to disable the section adding transparency and event blocker.
	 */
	private View disabledView;
	/**
	 * The title text.
	 */
	private TextView titleView;
	/**
	 * The button to send the command to the openserver.
	 */
	private ImageButton startButton;

	@Override
	/**
	 * This method prepares the layout and sets the header icon and title.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mIconDetail.setImageResource(R.drawable.appcustom_small);
		mTitle.setText(R.string.Command);
		return v;
	}
	
	@Override
	/**
	 * This method loads the data.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The header follows the list the command was opened from only when an "
		// environment_device" argument is present. Otherwise it shows the generic Commands header.
		// A "type" other than Zones or Favorites leaves the header as set in onCreateView.
		if(getArguments() != null && getArguments().getString(" environment_device")!=null)
		{
		  //Select the right title and icon for the list the command was opened from
		  if(getArguments()!=null)
		     if(getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal())==AHGeneralObjectActivity.Type.Zones.ordinal())
			 {
			   setTitle(R.string.Zones);
               setLittleIcon(R.drawable.appamb_small);
			 }
			 else if(getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal())==AHGeneralObjectActivity.Type.Favorites.ordinal())
			 {
			   setTitle(R.string.Favorites);
               setLittleIcon(R.drawable.apppref_small);
			 }
		  
		}
		else
		{
		  setTitle(R.string.Commands);
		  setLittleIcon(R.drawable.appcustom_small);
		}
		
		// Load the object from db
		try {
			// If the command is missing or the query fails, the method stops here. The section is
			// never added and no listener is set, and connect() later creates no connection
			// because object stays null.
			this.object = mActivity.getHelper().getCommandDao().queryForId(getObjectId());
			if (object==null) return;
		} catch (Exception e) {
			return;
		}
		
		switch (skin) {
		case Default:
			this.section = (FrameLayout) this.mInflater.inflate(R.layout.default_command_detail, mContent, false);
			break;
		case Arteor:
			this.section = (FrameLayout) this.mInflater.inflate(R.layout.arteor_command_detail, mContent, false);
			break;
		case Polyx:
			this.section = (FrameLayout) this.mInflater.inflate(R.layout.polyx_command_detail, mContent, false);
			break;
		case Glass:
			this.section = (FrameLayout) this.mInflater.inflate(R.layout.glass_command_detail, mContent, false);
			break;
		case Rainbow:
			this.section = (FrameLayout) this.mInflater.inflate(R.layout.rainbow_command_detail, mContent, false);
			break;
		case Axolute_Light:
			this.section = (FrameLayout) this.mInflater.inflate(R.layout.axolute_light_command_detail, mContent, false);
			break;
		case Axolute_Dark:
			this.section = (FrameLayout) this.mInflater.inflate(R.layout.axolute_dark_command_detail, mContent, false);
			break;
		// Any other skin falls back to the default layout.
		default:
			this.section = (FrameLayout) this.mInflater.inflate(R.layout.default_command_detail, mContent, false);
			break;
		}
		
		mContent.addView(section);
		titleView = (TextView) detailLayout.findViewById(R.id.titleView);
		if(getArguments() != null && getArguments().getString(" environment_device")!=null)
		{
		  titleView.setText(getArguments().getString(" environment_device"));
		}
		else
		{
           titleView.setText(((AHCommand)object).title);
		}
		setImageDetail();
		disabledView = (LinearLayout) detailLayout.findViewById(R.id.disableView);
		// The overlay stays hidden until a status change marks the connection busy or failed.
		disabledView.setVisibility(View.INVISIBLE);
		startButton = (ImageButton) detailLayout.findViewById(R.id.btn_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAction();
			}
		});
		// Starts without a connection so that onResume() builds one for the freshly loaded
		// command.
		connection = null;
	}

	/**
	 * Create the command connection to the first plant if needed and connect it.
	 */
	private void connect()
	{
		if(connection==null)
		{
		   AHPlant plant = null;
		   try
		   {
			 // Only the first plant is used as the command target.
			 plant = mActivity.getHelper().getPlantDao().queryForAll().get(0);
		   }
		   catch (SQLException e)
		   {
		   }
		   catch (IndexOutOfBoundsException e)
		   {
		   }
		   if (plant == null || object == null) return;
		   // The command frame is fixed when the connection is created. The connection therefore
		   // serves only this command.
		   connection = new AHOpenWebNetConnectionCommand(plant.hostname, ((AHCommand)object).frame, plant.password, 15000);
		}
		// This runs on every call, so a resume or a Retry reconnects the existing connection
		// instead of creating a new one, observed again since disconnect() removed the observer.
		connection.addObserver(this);
		connection.connect();
	}
	
    /**
	 * Disconnect the connection.
	 */
	private void disconnect()
	{
	  if(connection!=null)
	  {
	    // The observer is removed before disconnecting, so status changes raised while closing do
	    // not update the paused view.
	    connection.deleteObserver(this);
	    connection.disconnect();
	  }
	}
    
	@Override
	/**
	 * This method sets the image of the command.
	 */
	protected void setImageDetail() {
		byte[] photoBytes= ((AHCommand) object).image;
		if (photoBytes!=null) {
			// If the bytes cannot be decoded this yields null, and the image view is left empty.
			Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
			mImageDetail.setImageBitmap(photo);
		} else {
			mImageDetail.setImageResource(R.drawable.appcustom);
		}
		mImageDetail.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		connect();
	}
	
	@Override
	public void onPause() {
		this.disconnect();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		try {
			// Data that is not an AHObserverMessage is dropped silently by the catch below.
			AHObserverMessage message = (AHObserverMessage)data;
			
			switch (message.what) {
			//Handle connection status changes
			case 1:
				// This uses the connection carried by the message, which shadows the field.
				AHOpenWebNetBaseConnection connection = (AHOpenWebNetBaseConnection)message.connection;
				this.connectionChangeStatus(connection);
				break;
			default:
				break;
			}
		} catch (ClassCastException  e) {
		}
	}
	
	/**
	 * Handle status changes in the command connection and setup the view properly.
	 * @param connection
	 */
	private void connectionChangeStatus(AHOpenWebNetBaseConnection connection) {
		switch (connection.getStatus()) {
		case OpenWebNetConnectionStatusBusy:
			// While the connection is busy, the overlay and disabled controls block further sends.
			mProgressBar.setVisibility(View.VISIBLE);
			startButton.setEnabled(false);
			section.setEnabled(false);
			disabledView.setVisibility(View.VISIBLE);
			break;
		case OpenWebNetConnectionStatusReady:
			mProgressBar.setVisibility(View.INVISIBLE);
			startButton.setEnabled(true);
			section.setEnabled(true);
			disabledView.setVisibility(View.INVISIBLE);
			break;
		case OpenWebNetConnectionStatusError:
			// On error the connection is closed, the controls are blocked and a dialog is shown.
			// Retry in that dialog reconnects the same connection object.
			connection.disconnect();
			this.connectionNotAvailable();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Setup the view when the connection is not available.
	 */
	private void connectionNotAvailable() {
		mProgressBar.setVisibility(View.INVISIBLE);
		startButton.setEnabled(false);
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
	 * Send the frame to the connection.
	 */
	private void startAction() {
		// Does nothing until connect() has created a connection, for example when no plant was
		// found.
		if (connection!=null) {
			this.play();
			connection.sendDeviceCommand();
		}
	}
}
