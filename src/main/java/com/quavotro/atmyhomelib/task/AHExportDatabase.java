/*
 * Copies a database file into a folder as an AsyncTask. onPreExecute shows a progress dialog,
 * doInBackground does the copy, and onPostExecute dismisses the dialog, shows a result dialog and
 * reports the outcome to the delegate. Cancelling the progress dialog cancels the task and
 * notifies the delegate's onCancelExecute instead. doInBackground fills errorString and outDb, and
 * showToast reads them later on the UI thread.
 */
package com.quavotro.atmyhomelib.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AHExportDatabase extends AsyncTask<String, Integer, Boolean> {

	/**
	 * These codes choose the icon and text that showToast puts in the result dialog.
	 */
	private static final int EXPORTED_ERROR = 0; 
	private static final int EXPORTED_OK	= 1;
	private static final int EXPORTED_CANCELLED = 2;
	
	/**
	 * Holds the failure text shown under the generic error message; it stays null when the failure
	 * sets no text.
	 */
	private String errorString = null;
	private File outDb = null;
	
	private Context context;
	private AHImportExportDatabaseDelegate delegate;
	private AlertDialog progressDialog;
	private TextView message;
	
	public AHExportDatabase(Context context, AHImportExportDatabaseDelegate delegate) {
		this.context = context;
		this.delegate = delegate;
	}
	
	/**
	 * nameAndPath[0] is the database path without ".db" and nameAndPath[1] is the target folder.
	 * For example, ("/data/x/home", "/sdcard") copies /data/x/home.db to /sdcard/home.db.
	 */
	@Override
	protected Boolean doInBackground(String... nameAndPath) {

		Boolean done = false;

		String inFileName = nameAndPath[0] + ".db";
		String outPath = nameAndPath[1];

		// Step 0 tells onProgressUpdate to switch the dialog text from loading to exporting.
		publishProgress(0);

		// A null outPath returns false without setting errorString, so the error dialog then shows
		// only the generic text.
		if ((inFileName != null) && (outPath != null)) {
			File db = new File(inFileName);
			this.outDb = new File(outPath +"/"+ db.getName());
			// An existing file at the target is never overwritten; the export fails with the
			// already-exists message.
			if (this.outDb.exists()) {
				this.errorString = this.context.getString(R.string.fileAlreadyExist);
				done = false;
			}
			else {
				FileInputStream dbFromFile;
				try {
					dbFromFile = new FileInputStream(db);
					try {
						FileOutputStream dbOutFile = new FileOutputStream(this.outDb);

						FileUtils.copyFile(dbFromFile, dbOutFile);
					} finally {
						// The input stream is closed even when the copy throws.
						dbFromFile.close();
					}
					done = true;
				} catch (FileNotFoundException e) {
					this.errorString = e.getMessage();
					done = false;
				} catch (IOException e) {
					this.errorString = e.getMessage();
					done = false;
				}

			}		

		}

		return done;
	}
	
	@Override
    protected void onPreExecute() {
		//show a progress dialog
    	LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.progress_dialog, null);
        message = (TextView) layout.findViewById(R.id.text);
        message.setText(this.context.getString(R.string.loading) + "...");
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
		alertDialogBuilder.setView(layout);
		progressDialog = alertDialogBuilder.create();
		
		// cancel(true) makes AsyncTask skip onPostExecute, so on cancel the delegate gets only
		// onCancelExecute.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				AHExportDatabase.this.cancel(true);
				AHExportDatabase.this.showToast(EXPORTED_CANCELLED);
				if (delegate != null) {
					delegate.onCancelExecute();
				}
				
			}
		});
		
		progressDialog.show();
    }
	
	@Override
    protected void onProgressUpdate(Integer... step) {
        if (step[0] == 0) {
        	this.message.setText(this.context.getString(R.string.exportingDb) + "...");
        }
    }
	
	@Override
    protected void onPostExecute(Boolean done) {
        // The dialog may already be closed, for example by a cancel.
        if (this.progressDialog.isShowing()) {
        	this.progressDialog.dismiss();
        }
        
        if (done) {
        	showToast(EXPORTED_OK);
        }
        else {
        	showToast(EXPORTED_ERROR);
        }
        
        if (this.delegate != null) {
        	this.delegate.onPostExecute(done);
        }
       
    }
	
	/**
	 * Despite its name, this builds a modal AlertDialog, not a Toast, from warning_dialog, with an
	 * icon and text chosen by actionCode; its OK button only dismisses it.
	 */
	private void showToast(int actionCode) {
		
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.warning_dialog, null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        ImageView image = (ImageView)layout.findViewById(R.id.icon);
        
        AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(this.context);
	
		if (actionCode == EXPORTED_OK) {
			image.setImageResource(R.drawable.ic_menu_success);
			String outText = this.context.getString(R.string.ExportSuccess);
			// outDb is set as soon as the target path is built, so the file name is appended
			// whenever a copy was tried.
			if (this.outDb != null) {
				outText+="\n"+this.outDb.getName();
			}
			text.setText(outText);
		}
		else if (actionCode == EXPORTED_CANCELLED) {
			image.setImageResource(R.drawable.ic_menu_error);
			text.setText(this.context.getString(R.string.ExportCancelledByUser)); 
		}
		else if (actionCode == EXPORTED_ERROR) {
			image.setImageResource(R.drawable.ic_menu_error);
			String outText = this.context.getString(R.string.ExportFailed);
			if (this.errorString != null) {
				outText+="\n"+this.errorString;
			}
			text.setText(outText); 
		}
		
		alertDialogBuilder.setView(layout).setPositiveButton("OK", 
				  new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				       
				    }
				  });
				alertDialogBuilder.create().show();
	}

}
