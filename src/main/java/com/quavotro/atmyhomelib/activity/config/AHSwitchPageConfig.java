/*
 * Edits a lighting page. On creation it loads the page for the given object id into entry, an
 * AHDeltaValue wrapper, and then builds the form. The wrapper reads and writes only the page's
 * title through the "title" key; other keys give fixed answers. Its saveToDb updates the row when
 * the page's id is still in the table and creates it otherwise. initDeltaValue has to run before
 * entry.setValue, because it replaces entry.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHSwitchPage;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AHSwitchPageConfig extends AHBasePageConfig {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.Lighting);
		setLittleIcon(R.drawable.icon_illum);
		
		// entry is created here, so this call has to come before the query and the entry.setValue
		// call in the finally block below.
		initDeltaValue();
		
		AHSwitchPage switchPage = null;
		boolean lookupFailed = false;
		
		try {
			// An object id of -1 means no page was asked for, so no query runs and the finally
			// block supplies a new page.
			if (getObjectId() != -1)
				switchPage = mActivity.getHelper().getSwitchPageDao().queryForId(getObjectId());
		} catch (SQLException e) {
			lookupFailed = true;
		} finally { 
			// A missing id or an absent row leaves switchPage null, so an unsaved new AHSwitchPage
			// is edited instead. After an SQLException entry stays without a page, so Done writes
			// no new row in its place.
			if (switchPage == null && !lookupFailed)
				switchPage = new AHSwitchPage();
			
			entry.setValue(switchPage);
		}
		
		// Both inflate steps run only after entry already holds the page, or the new one when none
		// was found.
		inflate();
		inflateUI();
	}
	
	protected void initDeltaValue() {
		entry = new AHDeltaValue<AHSwitchPage>(-1, -1, false) {

			@Override
			public boolean saveToDb() {
				if (mValue != null) {
					try {
						Dao<AHSwitchPage, Integer> switchPageDao =
							mActivity.getHelper().getSwitchPageDao();
						
						// A null id means the page was never stored, so it goes straight to
						// create. An id whose row has since been removed also falls through to
						// create.
						if (mValue.id != null) {
							AHSwitchPage unique = 
									switchPageDao.queryForId(mValue.id);
							
							if (unique != null) {
								switchPageDao.update(mValue);
								updateDone();
								return true;
							}
						} 
						
						switchPageDao.create(mValue);
						updateDone();
					} catch (SQLException e) {
						updateDone();
						return false;
					}
				} else {
					updateDone();
					return false;
				}
				
				return true;
			}

			@Override
			public String getAsString(String key) {
				AHSwitchPage switchPage = mValue;
				if (switchPage != null && key != null) {
					// Only "title" is mapped. A null page, a null key or any other key returns
					// null.
					if (key.compareTo("title") == 0)
						return switchPage.title;
				}
				
				return null;
			}

			@Override
			public boolean getAsBool(String key) {
				return false;
			}

			@Override
			public boolean setAsString(String key, String value) {
				AHSwitchPage switchPage = mValue;
				if (switchPage != null && key != null) {
					// Returns true only when the title was actually assigned, so a caller can tell
					// an ignored key from a stored one.
					if (key.compareTo("title") == 0) {
						switchPage.title = value;
						return true;
					}
				} 
				
				return false;
			}

			@Override
			public boolean setAsBool(String key, boolean value) {
				return value;
			}

			@Override
			public long getAsLong(String key) {
				// "title" gives 1, "description_type" and "option_type" both give
				// AHPlant.typeColumn, and a null or unknown key gives -1.
				if (key != null) {
					if (key.compareTo("title") == 0)
						return 1;
					else if (key.compareTo("description_type") == 0)
						return AHPlant.typeColumn;
					else if (key.compareTo("option_type") == 0)
						return AHPlant.typeColumn;
				}
				
				return -1;
			}

			@Override
			public boolean setAsLong(String key, long value) {
				return false;
			}

			@Override
			public int getAsInt(String key) {
				return 0;
			}

			@Override
			public boolean setAsInt(String key, int value) {
				return false;
			}

			@Override
			public byte[] getAsByteArray(String key) {
				return null;
			}

			@Override
			public boolean setAsByteArray(String key, byte[] value) {
				return false;
			}

			@Override
			public boolean setAsIntArray(String key, List<Integer> values) {
				return false;
			}

			@Override
			public boolean setAsStringArray(String key, List<String> values) {
				return false;
			}

			@Override
			public boolean setAsBoolArray(String key, List<Boolean> values) {
				return false;
			}

			@Override
			public boolean setAsLongArray(String key, List<Long> values) {
				return false;
			}

			@Override
			public List<Integer> getAsIntArray(String key) {
				return null;
			}

			@Override
			public List<String> getAsStringArray(String key) {
				return null;
			}
			
		};
	}
}
