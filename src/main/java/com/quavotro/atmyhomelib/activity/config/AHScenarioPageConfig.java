/*
 * Edits the title of one scenario page. onActivityCreated loads the page by object id, or uses a
 * blank page, and puts it in entry before building the form. entry maps only the "title" column
 * onto the page. Its saveToDb updates the row when the page's id is found and otherwise creates a
 * row; both paths then call updateDone.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHScenarioPage;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AHScenarioPageConfig extends AHBasePageConfig {
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.Scenarios);
		setLittleIcon(R.drawable.appscen_small);
		// Creates entry, which setValue below needs.
		initDeltaValue();
		
		AHScenarioPage page = null;
		boolean lookupFailed = false;
		try
		{
			// -1 means no stored page. A blank page is used then, and also when the query finds
			// nothing. When the query fails, entry stays without a page, so Done writes no new row.
			if (getObjectId()!=-1)
			{
				page = mActivity.getHelper().getScenarioPageDao().queryForId(getObjectId());
			}
		}
		catch (SQLException e)
		{
			lookupFailed = true;
		}
		finally
		{
			if (page == null && !lookupFailed)
			{
				page = new AHScenarioPage();
			}
		}
		// After a failed query this sets null, so the getters and saveToDb see no page.
		entry.setValue(page);
		inflate();
		inflateUI();
	}
	
	protected void
	initDeltaValue()
	{
		entry = new AHDeltaValue<AHScenarioPage> (-1, -1, false)
		{
        	@Override
        	public String getAsString(String column) 
        	{
        		String text = null;
        		if (mValue != null) {
        			AHScenarioPage temp = mValue;
        			if (column != null) {
    	    			// title is the only readable column; any other gives null.
    	    			if (column.compareTo("title")==0)
        	    			text = temp.title;
        	        }
        		}
        		return text;
        	}
        	@Override
        	public long getAsLong(String column) 
        	{
        		long num = -1;
        		if (column != null) {
	    			// title gives 1, and both type columns reuse AHPlant.typeColumn; anything else
	    			// gives -1.
	    			if (column.compareTo("title")==0)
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
        		return 0; 
        	}
        	@Override
        	public boolean getAsBool(String column) 
        	{ 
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
        		// True only when a page is present and the column is title.
        		boolean added = false;
        		if (mValue != null) {
	        		AHScenarioPage temp = mValue;
	        		if (column != null) {
	        			if (column.compareTo("title")==0) {
	            			temp.title = value;
	        				added = true;
	        			}
	        		}
        		}        
        		return added; 
        	}
        	@Override
        	public boolean setAsBool(String column, boolean value) 
        	{
        		// Nothing is stored; the value passed in is returned.
        		return value;
        	}
        	@Override
        	public boolean setAsLong(String column, long value) 
        	{ 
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
        	public boolean saveToDb()
        	{
        		// This local copy shadows the field as an AHEntity, so each use below casts
        		// this.mValue back to AHScenarioPage.
        		AHEntity mValue = this.mValue;
        		boolean result = false;
        		if (mValue != null)
        		{
        			Dao<AHScenarioPage, Integer> dao;
        			try 
        			{
        				dao = mActivity.getHelper().getScenarioPageDao();
        				// A null id skips the lookup. An id with no matching row also falls
        				// through to create.
        				if (((AHScenarioPage)this.mValue).id != null)
        				{	
        					AHScenarioPage sw = dao.queryForId(((AHScenarioPage)this.mValue).id);
        					if (sw!=null)
        					{
                    			dao.update(((AHScenarioPage)this.mValue));
                    			updateDone();
                    			result = true;
                    			// Returns here so that an updated page is not created again below.
                    			return true;
        					}
        				}
        				// Reached for new pages and for ids with no stored row.
        				dao.create(((AHScenarioPage)this.mValue));
        				updateDone();
        				result  = true;
        			} 
        			catch (SQLException e) 
        			{
        			}
        		}
        		return result;
        	}	
		};
	}
}
