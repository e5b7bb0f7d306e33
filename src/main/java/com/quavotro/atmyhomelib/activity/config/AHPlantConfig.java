/*
 * Edits one plant record (title, hostname and password) and writes it to the database.
 * onActivityCreated picks the plant in this order: the entity the activity is holding, then a
 * database row by object id, then a new blank plant. It stores that plant in entry and then builds
 * the form. entry is an anonymous AHDeltaValue that maps column names onto the plant's fields for
 * the field layouts, and its saveToDb hands the write to UpdateDb. The "newplantfromscratch"
 * argument hides Discard, is forwarded to the search and test fragments, and makes Done return to
 * the home grid. Done stays enabled only while both title and hostname are non-empty.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.upnp.AHBrowseUpnpActivity;
import com.quavotro.atmyhomelib.activity.view.AHHomeGridActivity;
import com.quavotro.atmyhomelib.activity.view.AHTestGatewayActivity;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHUpdateDbMessage;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.quavotro.atmyhomelib.util.CommonUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class AHPlantConfig extends AHObjectAHBaseConfig {

//-------------------------------------------------------------------------------------------------------
//	Fragment cycle
//------------------------------------------------------------------------------------------------------- 	
		
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// entry is created here, so this must come before entry.setValue below.
		initDeltaValue();
		setLittleIcon(R.drawable.icon_imp);
		setTitle(R.string.Plants);
		
        // The activity may be holding a plant that onOptionsItemSelected stored before it pushed a
        // child fragment, so unsaved edits are reused when this screen is built again.
        AHPlant plant = (AHPlant) mActivity.getEntity();
		
		try
		{
	        Bundle bundle = getArguments();
	        // With no arguments or with the scratch flag, a held plant is kept; otherwise a new
	        // plant gets the default main-plant title. In both cases Discard is hidden.
	        if ((bundle == null) || (bundle.getBoolean("newplantfromscratch", false)))
	        {
	        	if (plant==null)
	        	{
	        		plant = new AHPlant();
	        		plant.title = getString(R.string.MainPlant);
	        	}
	        	
	        	discardButton.setVisibility(View.GONE);
	        }
	        else
	        {
		    	// A held plant wins over the database; -1 means there is no stored row to load.
		    	if (plant==null)
		    	{
	                if (getObjectId()!=-1)
	                {
	    				plant = mActivity.getHelper().getPlantDao().queryForId(getObjectId());
	                }
		    	}
		    	discardButton.setVisibility(View.VISIBLE); 
	        }
		}
		catch (SQLException e)
		{
			plant = null;
		}
		catch (ClassCastException e)
		{
			plant = null;
		}
		finally
		{
	    	// Every path ends with a non-null plant, so a failed query or a missing row gives a
	    	// blank plant with no title.
	    	if (plant == null)
	    	{
	    		plant = new AHPlant();
	    	}       
		}
		
		entry.setValue(plant);
		// Clears the hand-over so a later opening of the screen does not pick up this plant again.
		mActivity.setEntity(null);
		
		inflate();
		// inflateUI reads the field values through entry, so it runs only after setValue.
		inflateUI();
	}
	
	@Override
	public void
	onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
		// Both menu resources are inflated into the same menu, giving the search item and the test
		// item together.
		inflater.inflate(R.menu.option_menu_search_gateway, menu);
		inflater.inflate(R.menu.option_menu_test_gateway, menu);
	};
	
	@Override
	public boolean
	onOptionsItemSelected (MenuItem item)
	{
		try
		{
			// The plant being edited is stored in the activity before a child fragment is pushed,
			// so onActivityCreated can restore it on return. If the cast fails, the item is
			// reported as not handled.
			AHPlant pl = (AHPlant) entry.mValue;
			mActivity.setEntity(pl);
			if (item.getItemId() == R.id.searchLan)
			{
				CommonUtils.hideKeyboard(getContext());
				Bundle bundle = new Bundle();
		        // The scratch flag is forwarded together with disable_icon, so the child fragment
		        // continues the first-setup flow.
		        if (getArguments()!=null)
		        {
			        if (getArguments().getBoolean("newplantfromscratch", false))
			        {
			        	bundle.putBoolean("disable_icon", true);
			        	bundle.putBoolean("newplantfromscratch", true);
			        }
		        }				
				mActivity.pushFragment(new AHBrowseUpnpActivity(), bundle);
			}
			else if (item.getItemId() == R.id.testGateway)
			{
				CommonUtils.hideKeyboard(getContext());
				Bundle bundle = new Bundle();
				// The values sent are the ones currently in the form, which may not be saved yet.
				bundle.putString("hostname", pl.hostname);
				bundle.putString("password", pl.password);
		        if (getArguments()!=null)
		        {
			        if (getArguments().getBoolean("newplantfromscratch", false))
			        {
			        	bundle.putBoolean("disable_icon", true);
			        	bundle.putBoolean("newplantfromscratch", true);
			        }
		        }				
				mActivity.pushFragment(new AHTestGatewayActivity(), bundle);
			}
		}
		catch (ClassCastException e)
		{
			return false;
		}
		// Any other item id is also reported as handled, without any action.
		return true;
	}

	
	protected void
	initDeltaValue()
	{
		// Bridges the field layouts and the AHPlant: each column name chooses which plant field is
		// read or written.
		entry = new AHDeltaValue<AHPlant> (R.string.Plant, -1, false)
		{
        	@Override
        	public String getAsString(String column) 
        	{
        		// Gives null when there is no plant, the column is null, or the column is not
        		// title, hostname or password.
        		String text = null;
        		if (mValue != null) {
        			AHPlant temp = mValue;
        			if (column != null) {
    	    			if (column.compareTo("hostname")==0)
    	    				text = temp.hostname;
    	    			else if (column.compareTo("password")==0)
    	    				text = temp.password;
    	    			else if (column.compareTo("title")==0)
        	    			text = temp.title;
        	        }
        		}
        		return text;
        	}
        	@Override
        	public long getAsLong(String column) 
        	{
        		// Fixed codes per column: title 1, hostname 2, password 3. Both type columns give
        		// AHPlant.typeColumn, and anything else, including null, gives -1.
        		long num = -1;
        		if (column != null) {
	    			if (column.compareTo("hostname")==0)
	    				num = 2;
	    			else if (column.compareTo("password")==0)
	    				num = 3;	    				
	    			else if (column.compareTo("title")==0)
	    				num = 1;
	    			else  if (column.compareTo("description_type")==0)
	    				num = AHPlant.typeColumn;
	    			else if (column.compareTo("option_type")==0)
	    				num = AHPlant.typeColumn;
        		}
        		return num;
        	}
        	@Override
        	public int getAsInt(String column) 
        	{ 
        		// A plant keeps no int, byte or bool values, so these getters return fixed
        		// defaults; getAsBool is always false.
        		return 0; 
        	}
        	@Override
        	public boolean getAsBool(String column) 
        	{ 
        		if (mValue != null) {
        			AHPlant temp = mValue;
        			if (column != null) {
        			}
        		}
        		return false; 
        	}
        	@Override
        	public byte[] getAsByteArray(String column) 
        	{ 
        		return null; 
        	}
        	@Override
        	public boolean setAsString(String column, String value) 
        	{ 
        		// Writes straight into the plant held by entry. The result is true only for title,
        		// hostname or password with a plant present, and false for a null plant, a null
        		// column or an unknown column.
        		boolean added = true;
        		if (mValue != null) {
	        		AHPlant temp = mValue;
	        		if (column != null) {
	        			if (column.compareTo("title")==0)
	            			temp.title = value;
	        			else if (column.compareTo("hostname")==0)
	        				temp.hostname = value;
	        			else if (column.compareTo("password")==0)
	        				temp.password = value;
	        			else
	        				added = false;
	        		} else { 
	            		added = false; 
	            	}
        		} else { 
            		added = false; 
            	}
        		return added; 
        	}
        	@Override
        	public boolean setAsBool(String column, boolean value) 
        	{
        		// Nothing is stored; the return value is just the value passed in.
        		return value;
        	}
        	@Override
        	public boolean setAsLong(String column, long value) 
        	{ 
        		// The remaining setters accept no column and always report false.
        		return false; 
        	}
        	@Override
        	public boolean setAsInt(String column, int value) 
        	{ 
        		return false; 
        	}
        	@Override
        	public boolean setAsByteArray(String column, byte[] value) 
        	{ 
        		return false; 
        	}
        	@Override
        	public boolean setAsIntArray(String column, List<Integer> value) 
        	{ 
        		return false; 
        	}
        	@Override
        	public boolean setAsBoolArray(String column, List<Boolean> value) 
        	{ 
        		return false; 
        	}
        	@Override
        	public boolean setAsLongArray(String column, List<Long> value) 
        	{ 
        		return false; 
        	}
        	@Override
        	public boolean setAsStringArray(String column, List<String> value) 
        	{ 
        		return false; 
        	}
        	@Override
        	public List<Integer> getAsIntArray(String column) 
        	{ 
        		return null; 
        	}
        	@Override
        	public List<String> getAsStringArray(String column) 
        	{ 
        		return null; 
        	}
		
			@Override
			public boolean
			saveToDb()
			{
				// Returns false without writing when entry holds no plant.
				boolean result = false;
				if (mValue != null)
				{
					try
					{
				        Bundle bundle = getArguments();
				        // an edited plant without an id gets a new database code and restarts the activity
				        if (((bundle == null) || (!bundle.getBoolean("newplantfromscratch", false)))
				        		&& (getObjectId() == -1))
						{
							String result0 = UUID.randomUUID().toString();
			                SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.app_name),	Context.MODE_PRIVATE);
			                SharedPreferences.Editor editor = settings.edit();
			                editor.putString("DEFAULT_DB_CODE", result0);
			                editor.commit();
			                mActivity.restart();
						}
						// Keeps the plant title shown by the activity in step with the edit, when
						// that view exists.
						if (mActivity.plantTitle() != null)
							mActivity.plantTitle().setText(((AHPlant)mValue).title);
						// The result only reports that the plant DAO was obtained and the write
						// was handed to UpdateDb; the outcome of UpdateDb is not checked here.
						new UpdateDb(R.string.creatingPlant).execute(new AHUpdateDbMessage(
								mActivity.getHelper().getPlantDao(), mValue));
						result = true;
					}
					catch (SQLException e)
					{
						result = false;
					}
				}
				return result;
			}

	
			
		};
	}
	
	@Override
	protected void
	doSaveAction (int saveMode)
	{
		// saveMode is not used; entry is checked because it stays null until initDeltaValue has
		// run.
		if (entry != null)
			entry.saveToDb();
	}
	
	//-------------------------------------------------------------------------------------------------------
	//	Interface actions
	//-------------------------------------------------------------------------------------------------------
	@Override
	protected void
	updateDone()
	{
		// Nothing more is done once the fragment is detached (getActivity() is null).
		CommonUtils.hideKeyboard(getContext());
        if (getActivity()!=null)
        {
	        Bundle bundle = getArguments();
	        // During first setup, the home grid replaces this screen instead of the base class's
	        // done behaviour.
	        if ((bundle != null) && (bundle.getBoolean("newplantfromscratch", false)))
	        {
	        	 getActivity().getSupportFragmentManager()
	            .beginTransaction()
	            .replace(R.id.fragment_container, new AHHomeGridActivity())
	            .commit();
	        }
	        else
	        	super.updateDone();	
        }
	}
	
	//------------------------------------------------------------------------------------------------------
	//  Build UI
	//------------------------------------------------------------------------------------------------------
	@Override
	public void
	inflateUI()
	{
		// A single untitled section holds the three edit fields, all bound to entry.
		AHSection section = new AHSection(null, -1, false);
		AHGenericSectionLayout sec = inflateViewWithSection(section, entry);
		mTitleView = (EditText) inflateSectionWithField(sec, inflateTitle(), entry);
		mHostNameView = (EditText) inflateSectionWithField(sec, inflateHostName(), entry);
		mPasswordView = (EditText) inflateSectionWithField(sec, inflatePassword(), entry);
		
        // Example: clearing the title disables Done. Typing into an empty title enables Done again
        // only if the hostname is non-empty.
        mTitleView.addTextChangedListener(new TextWatcher()
        {
    		@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) 
        	{
                if (s.length() == 0) 
                {
                    doneButton.setEnabled(false);
                }
                else if (!doneButton.isEnabled())
                {
                	if (mHostNameView.getText().length() != 0)
                		doneButton.setEnabled(true);
                }
        	}
    		@Override public void beforeTextChanged(CharSequence s, int start, int count,
    				int after)
    		{
    			// nothing to do
    		} 
        	@Override public void afterTextChanged(Editable s) 
        	{
        		// nothing to do
        	}
        });
        // Mirrors the title watcher, so Done needs both fields to be non-empty, whichever one
        // changes.
        mHostNameView.addTextChangedListener(new TextWatcher()
        {
    		@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) 
        	{
                if (s.length() == 0) 
                {
                    doneButton.setEnabled(false);
                }
                else if (!doneButton.isEnabled())
                {
                	if (mTitleView.getText().length() != 0)
                		doneButton.setEnabled(true);
                }
        	}
    		@Override public void beforeTextChanged(CharSequence s, int start, int count,
    				int after)
    		{
    			// nothing to do
    		} 
        	@Override public void afterTextChanged(Editable s) 
        	{
        		// nothing to do
        	}
        });
        // The watchers react only to later edits, so the state for the loaded plant is set here
        // once.
        if ((mTitleView.getText().length() != 0) && (mHostNameView.getText().length() != 0))
        {
			doneButton.setEnabled(true);
        }
        else
        {
			doneButton.setEnabled(false);
        }
	}

	protected AHField
	inflateHostName()
	{
	    AHField field = new AHField("hostname", AHFieldType.EDIT_TEXT, R.string.Address);
	    field.inputType = InputType.TYPE_CLASS_TEXT;
	    return field;
	}
	
	protected AHField
	inflatePassword()
	{
	    AHField field = new AHField("password", AHFieldType.EDIT_TEXT, R.string.Password);
	    // The password variation masks the typed characters.
	    field.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
	    return field;
	}
	
}
