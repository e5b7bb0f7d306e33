/*
 * Edits one AHCommand, its title, its frame string, its favorite flag and, when hasZoneParent() is
 * true, its parent zones. The command is loaded by id into entry, then inflate runs
 * layout.init(entry) and inflateUI builds two sections of fields that read and write through
 * entry's column accessors. Two text watchers and a final check keep Done enabled only while the
 * title is non-empty and the frame ends with AHOpenWebNetBaseConnection.Terminator(). saveToDb
 * passes the command and its DAO to an UpdateDb task. dbOperation makes the favorite row and the
 * zone link rows for mValue.id match mValue.favorite and mValue.parentZone.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHCommand;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHUpdateDbMessage;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AHCommandConfig extends AHPlantObjectBaseConfig {

	/**
	 * Frame input; both text watchers read it to decide whether Done is enabled.
	 */
	private EditText mFrameView;
	private AHCommand commandObject = null;
	// Set when the stored command cannot be read; saveToDb then refuses, so no duplicate is created.
	private boolean mLoadFailed = false;
	/**
	 * Called when the activity is created.
	 * 
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.Commands);
		setLittleIcon(R.drawable.appcustom_small);
		initDeltaValue();
		// A failed lookup or an id of -1 leaves a blank AHCommand in entry rather than none; after a
		// failed lookup it is never saved.
		try {
			if (getObjectId() != -1) {
				commandObject = mActivity.getHelper().getCommandDao().queryForId(getObjectId());
			}
		} catch (SQLException e) {
			mLoadFailed = true;
		} finally {
			if (commandObject == null) {
				commandObject = new AHCommand();
			}
			entry.setValue(commandObject);	
		}
	
		inflate();
		inflateUI();
	}
	
	@Override
	protected void inflateUI() {
		
		AHSection section = new AHSection(null, -1, false);
		AHGenericSectionLayout sec = inflateViewWithSection(section, entry);
		
		//inflate infos
		mTitleView = (EditText) inflateSectionWithField(sec, inflateTitle(), entry);
		mFrameView = (EditText) inflateSectionWithField(sec, inflateFrame(), entry);
		
		section = new AHSection(null, -1, false);
		sec = inflateViewWithSection(section, entry);
		
		//inflate options
		mFavoriteView = (CheckBox) inflateSectionWithField(sec, inflateFavorite(), entry);
		
		if (hasZoneParent()) {
			mParentZoneView = (EditText) inflateSectionWithField(sec, inflateZoneParent(), entry);
		}
		
		mTitleView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty title always disables Done. Otherwise Done follows the frame, which
				// must end with the terminator.
				if (s.length() == 0) {
					doneButton.setEnabled(false);
				} else if ((mFrameView.getText().toString().endsWith(AHOpenWebNetBaseConnection.Terminator()))) {
					doneButton.setEnabled(true);					
				} else {
					doneButton.setEnabled(false);					
				}				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mFrameView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When the frame has text but the title is empty, the button is left as it is. The
				// title watcher has already disabled it in that state.
				if (s.length() == 0) {
					doneButton.setEnabled(false);
				} else {
					if ((mTitleView.getText().length() != 0)) {
						if (s.toString().endsWith(AHOpenWebNetBaseConnection.Terminator())) {
							doneButton.setEnabled(true);
						} else {
							doneButton.setEnabled(false);
						}
					} 
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Sets the starting state for a loaded command. If both fields have text but the frame
		// lacks the terminator, the button keeps whatever state it had.
		if ((mTitleView.getText().length() == 0) || (mFrameView.getText().length() == 0)) {
			doneButton.setEnabled(false);
		} else if (mFrameView.getText().toString().endsWith(AHOpenWebNetBaseConnection.Terminator())) {
			doneButton.setEnabled(true);
		}
	}
	
	@Override
	protected void inflate() {
		super.inflate();
		layout.init(entry);
		
	}
	
	protected AHField inflateFrame() {
		AHField field = new AHField("frame", AHFieldType.EDIT_TEXT, R.string.Command);	
		// A phone-class input type gives a dial-pad style keyboard for entering the frame.
		field.inputType = InputType.TYPE_CLASS_PHONE;
		
		return field;
	}
	
	protected void initDeltaValue() {
		entry = new AHObjectAHBaseConfig.AHDeltaValue<AHCommand>(R.string.Command, R.drawable.appcustom_small_2x, true){
			
			@Override
			public String getAsString(String column) {
				String result = null;
								
				if ((mValue != null) && (column != null)) {
					AHCommand temp = mValue;
					if (column.compareTo("title") == 0) {
						result = temp.title;
					} else if (column.compareTo("frame") == 0) {
						result = temp.frame;
					} else if (column.compareTo("parent_oid") == 0) {
						// parentZone is filled lazily on the first read. It takes the "zoneId"
						// argument plus the environment_oid of every AHEnvironmentDevice row whose
						// command_oid is this command's id. It is replaced only when that list is
						// non-empty. If it is still empty, the text for None is shown.
						if (temp.parentZone.size() == 0) {
							try {
								List<Integer> parentId = new ArrayList<Integer>();
								int zoneId;
								// -1 is the default and means no zone was passed in, so nothing is
								// added for it.
								if (getArguments() != null) {
									zoneId = getArguments().getInt("zoneId", -1);

								} else {
									zoneId = -1;
								}
								if (zoneId != -1) {
									parentId.add(zoneId);
								}
								if (temp.id != null) {
									
									QueryBuilder<AHEnvironmentDevice, Integer> builder = mActivity.getHelper().getEnvironmentDeviceDao().queryBuilder();
									List<AHEnvironmentDevice> environmentDevices = builder.selectColumns("environment_oid").where().eq("command_oid", temp.id).query();
										
									for (AHEnvironmentDevice dev : environmentDevices) {
										parentId.add(dev.environment_oid);
									}									
								}
								if (parentId.size() > 0) {
									temp.parentZone = parentId;
								}
							} catch (SQLException e) {

							}
							if (temp.parentZone.size() == 0) {
								return getString(R.string.None);
							}
						}
						// Joins the zone titles. For zones 3 and 7 titled "Kitchen" and "Hall" the
						// result is "Kitchen, Hall". An id with no environment row is skipped.
						for (Integer zoneId : temp.parentZone) {
							try {
								AHEnvironment env = (AHEnvironment) mActivity.getHelper().getEnvironmentDao().queryForId(zoneId);
								if (env!=null) {
									String strRes;
									// The first title starts from an empty string and each later
									// one is preefixed with ", ".
									if (result==null) {
										strRes = new String();
									} else {
										strRes = result.concat(", ");
									}
									result = strRes.concat(env.title);
								}
							} catch (SQLException e) {
								// Any query failure drops the text built so far and returns null,
								// not a partial list.
								result = null;
								break;
							}
						}
					}
				}			
				return result;
			}
			
			@Override
			public long getAsLong(String column) {
				// Only "title" gives 1; every other column, and null, gives -1.
				long result = -1;
				
				if (column != null) {
					if (column.compareTo("title") == 0) {
						result = 1;
					} 
				}
				return result;
			}
			
			@Override
			public boolean getAsBool(String column) {
				boolean result = false;
				
				if ((mValue != null) && (column != null)) {
					AHCommand temp = mValue;
					if (column.compareTo("favorite") == 0) {
						// favorite has three states. Unknown triggers one query of the favorites
						// table by command_oid and stores On or Off, so later reads skip the
						// query. After a SQL error it stays Unknown and reads as false.
						if (temp.favorite == AHObjectEntity.Favorite.FavoriteUnknown) {
							Dao<AHFavorite, Integer> dao;
							try {
								dao = mActivity.getHelper().getFavoriteDao();
								QueryBuilder<AHFavorite, Integer> builder = dao.queryBuilder();
								List<AHFavorite> list = builder.where().eq("command_oid", temp.id).query();
								if (list.size() > 0) {
									temp.favorite =  AHObjectEntity.Favorite.FavoriteOn;
									result = true;
								} else {
									temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
									result = false;
								}
							} catch (SQLException e) {
								result = false;
							} 
						} else {
							if (temp.favorite ==  AHObjectEntity.Favorite.FavoriteOn) {
								result = true;
							} else {
								if (temp.favorite ==  AHObjectEntity.Favorite.FavoriteOff) {
									result = false;
								}
							}
						}
					}
				}

				return result;
			}
			@Override
			public byte[] getAsByteArray(String column) {
				byte[] result = null;
				if ((mValue != null) && (column != null)) {
					AHCommand temp = mValue;
					if (column.compareTo("image") == 0) {
						result = temp.image;
					}
				}

				return result;
			}
	
			@Override
			public boolean saveToDb() {
				boolean result = true;
				// Refuses when the stored command could not be read.
				if (mValue != null && !mLoadFailed) {
					try {	
						// A true result only means no SQLException was thrown while getting the
						// DAO and starting UpdateDb.
						new UpdateDb(R.string.saving).execute(new AHUpdateDbMessage(mActivity.getHelper().getCommandDao(), mValue));
					} catch (SQLException e) {
						result = false;
						
					}
				}	 else {
					result = false;
				}
				return result;	
			}
			
			@Override
			public boolean dbOperation() {
				boolean result = false;
				try {
					Dao<AHFavorite, Integer> favDao;
					favDao = mActivity.getHelper().getFavoriteDao();
					QueryBuilder<AHFavorite, Integer> builder = favDao.queryBuilder();												
					List<AHFavorite> favList = builder.where().eq("command_oid", mValue.id).query();
					
					// Only the first favorite row is deleted when the flag is Off, and one row is
					// created when the flag is On and none exists. Unknown leaves the table
					// unchanged.
					if (favList.size() > 0) {
						if (mValue.favorite == AHObjectEntity.Favorite.FavoriteOff) {
							favDao.delete(favList.get(0));
						}
					} else {
						if (mValue.favorite == AHObjectEntity.Favorite.FavoriteOn) {
							AHFavorite fav = new AHFavorite();
							fav.command_oid = mValue.id;
							favDao.create(fav);
						}
					}
				
					Dao<AHEnvironmentDevice, Integer> envDao;
					envDao = mActivity.getHelper().getEnvironmentDeviceDao();
					QueryBuilder<AHEnvironmentDevice, Integer> builder2 = envDao.queryBuilder();												
					List<AHEnvironmentDevice> enLis = builder2.where().eq("command_oid", mValue.id).query();
					// pz is a copy of mValue.parentZone. Each zone that is already linked is removed
					// from it, links to other zones are deleted, and the remaining zones are
					// created below. parentZone itself keeps every selected zone.
					List<Integer> pz = new ArrayList<Integer>(mValue.parentZone);
					if (enLis != null) {
						for (AHEnvironmentDevice dev : enLis) {
							boolean exist = false;
							for (int i=0; i < pz.size(); i++) {	
								// Compares Integer ids null-safely. For example, existing links to
								// zones 2 and 5 with parentZone [5, 8] keep the link to 5, delete
								// the link to 2, and leave pz as [8] to be created.
								if (dev.environment_oid == null ? pz.get(i) == null : dev.environment_oid.equals(pz.get(i))) {
									pz.remove(i);
									exist = true;
									break;
								}	
							}
							if (!exist) {
								envDao.delete(dev);
							}
						}
					}
					for (int i=0; i < pz.size(); i++) {	
						AHEnvironmentDevice ed = new AHEnvironmentDevice();
						ed.command_oid = mValue.id;
						ed.environment_oid = pz.get(i);
						envDao.create(ed);
					}
					// True only when every step succeeds. Rows already changed before an exception
					// stay changed, since nothing here rolls them back.
					result = true;
				} catch (SQLException e) {
				
				} 

				return result;
			}
			
			@Override
			public boolean setAsString(String column, String value) {
				// False for a null value, a null column or any column other than "title" and
				// "frame".
				boolean result = true;
				
				if ((mValue != null) && (column != null)) {
					AHCommand temp = mValue;
					if (column.compareTo("title") == 0) {
						temp.title = value;				
					} else if (column.compareTo("frame") == 0) {
						temp.frame = value;							
					} else {				
						result = false;
					}
				} else {
					result = false;
				}
				
				return result;	
			}
			@Override
			public boolean setAsBool(String column, boolean value) {
				boolean result = true;
				
				if ((mValue != null) && (column != null)) {
					AHCommand temp = mValue;
					// Only "favorite" is settable. Writing it moves the state out of Unknown, so
					// getAsBool no longer queries the table.
					if (column.compareTo("favorite") == 0) {
						if (value == true) {
							temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
						} else {
							temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
						}		
					} else {
						result = false;
					}
				} else {
					result = false;
				}
				
				return result;
			}
			
			@Override
			public boolean setAsLong(String column, long value) {
				boolean result = false;	
				return result;
			}

			@Override
			public boolean setAsByteArray(String column, byte[] value) {
				boolean result = false;
				
				if ((mValue != null) && (column != null)) {
					AHCommand temp = mValue;
					// Stores the caller's array by reference, and getAsByteArray returns that same
					// array.
					if (column.compareTo("image") == 0) {
						temp.image = value;											
						result = true;
					}
				}
				
				return result;
			}

			@Override
			public int getAsInt(String column) {
				int result = -1;
				return result;
			}

			@Override
			public boolean setAsInt(String column, int value) {
				boolean result = false;
				return result;
			}

			@Override
			public boolean setAsIntArray(String column, List<Integer> value) {
				boolean result = false;
				// Stores the caller's list by reference.
				if ((mValue != null) && (column != null)){
					AHCommand temp = mValue;
					if (column.compareTo("parent_oid") == 0) {
						temp.parentZone = value;
						result = true;
					} 
				}
				return result;
			}


			@Override
			public boolean setAsStringArray(String column, List<String> value) {
				
				return false;
			}

			@Override
			public boolean setAsBoolArray(String column, List<Boolean> value) {		
				return false;
			}

			@Override
			public boolean setAsLongArray(String column, List<Long> value) {
			
				return false;
			}

			@Override
			public List<Integer> getAsIntArray(String column) {
				// Returns the live parentZone list, so changes the caller makes to it change what
				// dbOperation saves.
				List<Integer> result = null;
				if ((mValue != null) && (column != null)){
					AHCommand temp = mValue;
					if (column.compareTo("parent_oid") == 0) {
						result = temp.parentZone;
					} 				
				}
				return result;
			}

			@Override
			public List<String> getAsStringArray(String column) {
				
				return null;
			}
					
		};
	}
	
}
