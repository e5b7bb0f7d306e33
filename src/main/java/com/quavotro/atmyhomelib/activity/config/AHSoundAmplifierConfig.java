/*
 * Builds a settings screen for a sound-system amplifier: it loads the row whose id comes from
 * getObjectId, shows its title, address, favorite flag and, when there is a zone parent, its zone,
 * and writes the result back to the database. The anonymous AHDeltaValue built in initDeltaValue
 * is the only bridge between the form fields and the amplifier model: the form reads values by
 * column name through its getAs methods and writes them through its setAs methods. initDeltaValue
 * must run before the load, because the loaded amplifier is stored into that entry. On save,
 * doSaveAction calls saveToDb, which updates or creates the amplifier, then brings the favorite
 * row and the environment link rows in line with the edited values.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmplifier;
import com.quavotro.atmyhomelib.model.AHStringDictionary;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AHSoundAmplifierConfig extends AHPlantObjectBaseConfig{

	/**
	 * Kept so that each title watcher can check whether an address has been chosen.
	 */
	private EditText mAddressView;
	private CheckBox mFavoriteView;
	private boolean mLoadFailed = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.SoundSystem);		
		setLittleIcon(R.drawable.appamb20_small);
		
		// Replaces entry with a fresh delta value. The finally block below stores the amplifier
		// into it, so this call has to come first.
		initDeltaValue();
		
		AHSoundSystemAmplifier buf = null;
			
		try {
			// An id of -1 means a new amplifier, so no query is made.
			if(getObjectId()!=-1)
				buf = (AHSoundSystemAmplifier)mActivity.getHelper().getSoundsystemAmplifierDao().queryForId(getObjectId());
		} catch (SQLException e) {
			mLoadFailed = true;
		}finally {
			// If the id is -1, the row is missing or the query fails, an empty amplifier is used,
			// so the entry never holds null. After a failed query it is never saved.
			if (buf==null)
				buf = new AHSoundSystemAmplifier();
			entry.setValue(buf);
		}
		// Both inflate steps run after entry holds an amplifier, because the fields read their
		// start values from it.
		inflate();
		inflateUI();
	}
	
	@Override
	protected void inflateUI() {
		
		super.inflateUI();
		
		AHSection section2 = new AHSection(null, -1, false);
		AHGenericSectionLayout sec2 = inflateViewWithSection(section2,entry);

		mAddressView = (EditText)inflateSectionWithField(sec2,inflateAddress(), entry);
		mFavoriteView =  (CheckBox)inflateSectionWithField(sec2, inflateFavorite(), entry);
		// The zone field is added only when the base class reports a zone parent; otherwise
		// mParentZoneView is not set here.
		if(hasZoneParent()) {
			mParentZoneView =  (EditText)inflateSectionWithField(sec2, inflateZoneParent(), entry);
		}
		
		// The done button is enabled only while both the title and the address are non-empty. Each
		// watcher disables the button when its own text becomes empty, and enables it only if the
		// other field also has text.
		mTitleView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				

				    if(s.length() == 0){  
				    	doneButton.setEnabled(false); 
					} else{
						
						if(!doneButton.isEnabled() && mAddressView.getText().length()!=0){
				            doneButton.setEnabled(true);  
				        }
						
					}
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mAddressView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				

				    if(s.length() == 0){  
				    	doneButton.setEnabled(false); 
					} else{
						
						if(!doneButton.isEnabled() && mTitleView.getText().length()!=0){
				            doneButton.setEnabled(true);  
				        }
						
					}
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Sets the starting state of the button, since the watchers only react to later edits. An
		// existing amplifier that has both values starts with the button enabled.
		if(mTitleView.getText().length()!=0 && mAddressView.getText().length()!=0){
            doneButton.setEnabled(true);  
        }else{
        	doneButton.setEnabled(false); 
        }
	}
	
	@Override
	protected AHField inflateAddress() {
		// Address is picked from a list, not typed. Its choices come from createAddressList.
		AHField field = new AHField("address", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Address);
		field.titleChooseListRes = R.string.Address;
		field.chooseList = createAddressList();
		return field;
	}
	
	@Override
	protected AHField inflateFavorite() {
		AHField field = new AHField("favorite", AHFieldType.CHECK_BOX, R.string.Favorite);
		return field;
	}
	
	// General ("0"), ambients 1..8, then point addresses "ij" for i in 1..8, j in 0..9
	@Override
	protected  List<? extends AHDictionary> createAddressList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		// Gives 89 choices in all: 1 general, 8 ambients and 80 point addresses. For example, i=3
		// and j=5 gives the label "<Address> 3.5" with the value "35".
		list.add(new AHStringDictionary(new String(getString(R.string.General)), "0"));
		for(int i = 1;i<=8;i++) {
			list.add(new AHStringDictionary(new String(getString(R.string.Ambient) + " " + i), String.format("%1d",i)));
		}

		// When i is 0 the inner loop adds nothing, so point addresses start at "10".
		for(int i = 0;i<=8;i++) {
			for(int j = 0;j<=9;j++) {
				if(i!=0)
					list.add(new AHStringDictionary(new String(getString(R.string.Address) + " " + i + "." + j), String.format("%1d",i) + String.format("%1d",j)));
			}
		}
		
		return list;
	}
	
	@SuppressWarnings("unchecked")
	protected void initDeltaValue() {
		// Maps column names to amplifier fields. Names it does not know give null, false or -1 on
		// reads and false on writes, and the form can use those results to tell when a column is
		// not handled.
		entry = new AHDeltaValue<AHSoundSystemAmplifier>(R.string.Amplifier,R.drawable.appsamp_small_2x,false) {

			@Override
			public String getAsString(String column){
				AHSoundSystemAmplifier temp = (AHSoundSystemAmplifier)this.mValue;
				String s = null;
				if(temp!=null && column!=null) {
					if(column.compareTo("title")==0)
						return temp.title;
					if(column.compareTo("address")==0)
						return temp.address;
					if(column.compareTo("parent_oid")==0) {
						// The parent zones are worked out lazily, on the first read while the list
						// is empty. The zoneId argument comes first, followed by each environment
						// linked in the environment-device table. The list is replaced only if at
						// least one id was found, and a failed query is ignored.
						if(temp.parentZone.size()==0)
							try {
								List parentId = new ArrayList<Integer>();
								int zon;
								if(getArguments()!=null)
									zon = getArguments().getInt("zoneId",-1);
								else 
									zon = -1;
								if(zon!=-1)
									parentId.add(zon);
								if(temp.id!=null) {
									QueryBuilder<AHEnvironmentDevice, Integer> builder = mActivity.getHelper().getEnvironmentDeviceDao().queryBuilder();
							        List<AHEnvironmentDevice> environmentDevices = builder.selectColumns("environment_oid").where().eq("soundsystem_amplifier_oid", temp.id).query();
							        for(AHEnvironmentDevice dev : environmentDevices) {
							        	parentId.add(dev.environment_oid);
							        }
								}
								if(parentId.size()>0)
								    temp.parentZone = parentId;
							} catch (SQLException e) {
							}
						// If no zone is known, the localized "None" string is shown instead of
						// null.
						if(temp.parentZone.size()==0)
							return getString(R.string.None);
						// The titles of the zones found are joined with ", ". For example, zones
						// titled A and B give "A, B". Ids with no environment row are skipped, so
						// if none resolve the result is null. Any query error also returns null.
						for(Integer zoneId : temp.parentZone) {
							try {
								AHEnvironment env = (AHEnvironment)mActivity.getHelper().getEnvironmentDao().queryForId(zoneId);
								if(env!=null)
									s = (s==null ? new String() : s.concat(", ")).concat(env.title);
							} catch (SQLException e) {
								return null;
							}
						}
						return s;
					}
				}
				return null;
			}

			@Override
			public boolean getAsBool(String column){
				AHSoundSystemAmplifier temp = (AHSoundSystemAmplifier)this.mValue;
				if(temp!=null && column!=null) {
					if(column.compareTo("favorite")==0) {
						// While the flag is still unknown, it is read once from the favorite table
						// and stored as On or Off, so later reads need no query. If the query
						// fails, the flag stays unknown and the result is false.
						if(temp.favorite==AHObjectEntity.Favorite.FavoriteUnknown) {
							try {
								Dao<AHFavorite, Integer> dao = mActivity.getHelper().getFavoriteDao();
								QueryBuilder<AHFavorite, Integer> builder = dao.queryBuilder();
								if(builder.where().eq("soundsystem_amplifier_oid", temp.id).query().size()>0) {
									temp.favorite = AHObjectEntity.Favorite.FavoriteOn; 
									return true;
								} else {
									temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
								}
							} catch (SQLException e) {
							}
						} else if(temp.favorite==AHObjectEntity.Favorite.FavoriteOn) {
							return true;
						} else if (temp.favorite==AHObjectEntity.Favorite.FavoriteOff) {
							return false;
						}
					}
				}
				return false;
			}

			@Override
			public long getAsLong(String column){
				// The title returns 1, and both type columns return AHPlant.typeColumn. Every
				// other column returns -1.
				if(column!=null) {
					if(column.compareTo("title")==0)
						return 1;
					if(column.compareTo("description_type")==0)
						return AHPlant.typeColumn;
					else if(column.compareTo("option_type")==0)
						return AHPlant.typeColumn;
				}
				return -1;
			}

			@Override
			public byte[] getAsByteArray(String column){
				return null;
			}

			@Override
			public boolean saveToDb(){
				boolean resp = false;
				AHEntity mValue = this.mValue;
				try {
					// A null value or a failed load skips every write, and the method returns
					// false.
					if(mValue!=null && !mLoadFailed) {
						boolean exist = false;
						Dao<AHSoundSystemAmplifier, Integer> dao = mActivity.getHelper().getSoundsystemAmplifierDao();
						// The row is updated only if its id is set and the row still exists.
						// Otherwise it is created.
						if(this.mValue.id!=null) {
							AHSoundSystemAmplifier sw = dao.queryForId(this.mValue.id);
							if(sw!=null) {
								dao.update(this.mValue);
								exist = true;
							}
						}
						if(!exist)
							dao.create(this.mValue); 
		
						Dao<AHFavorite, Integer> favDao = mActivity.getHelper().getFavoriteDao();
						QueryBuilder<AHFavorite, Integer> builder = favDao.queryBuilder();
						List<AHFavorite> favList = builder.where().eq("soundsystem_amplifier_oid", this.mValue.id).query();
						// Makes the favorite table match the flag. An existing row is deleted only
						// when the flag is Off, and a row is created only when the flag is On. An
						// unknown flag leaves the table as it is. When rows exist and the flag is
						// Off, only the first one is deleted.
						if(favList.size()>0 ) {
							if(this.mValue.favorite==AHObjectEntity.Favorite.FavoriteOff) {
								favDao.delete(favList.get(0));
							}
						} else if(this.mValue.favorite==AHObjectEntity.Favorite.FavoriteOn) {
							AHFavorite fav = new AHFavorite();
							fav.soundsystem_amplifier_oid=this.mValue.id;
							favDao.create(fav);
						}
						// keep existing environment links, delete stale ones, create the missing ones
						Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
						QueryBuilder<AHEnvironmentDevice, Integer> builder2 = envDao.queryBuilder();
						List<AHEnvironmentDevice> enLis = builder2.where().eq("soundsystem_amplifier_oid", this.mValue.id).query();
						// Example: the selected zones are [2,5] and the stored links point to 5
						// and 9. The link to 5 is kept and 5 is taken out of pz, the link to 9 is
						// deleted, and the loop below creates a link for 2.
						List<Integer> pz = new ArrayList<Integer>(this.mValue.parentZone);
						if(enLis!=null) {
							for(AHEnvironmentDevice dev : enLis) {
								exist = false;
								// Matched zones are removed from a copy, so parentZone and any
								// list given to setAsIntArray keep every selected zone.
								for(int i = 0; i<pz.size(); i++) {
									if(dev.environment_oid == null ? pz.get(i) == null : dev.environment_oid.equals(pz.get(i))) {
										pz.remove(i);
										exist = true;
										break;
									}
								}
								// A link whose environment is no longer selected is deleted.
								if(!exist) {
									envDao.delete(dev);
								}
							}
						}
						// Whatever is left in pz are selected zones that have no link yet, so each
						// one gets a new row.
						for(int i = 0; i<pz.size(); i++) {
							AHEnvironmentDevice ed  = new AHEnvironmentDevice();
							ed.soundsystem_amplifier_oid=this.mValue.id;
							ed.environment_oid=pz.get(i);
							envDao.create(ed);
						}
						// true is reached only when every step above finished. A SQLException at
						// any step returns false, and this method does not undo the writes already
						// made.
						resp = true;
					}
				} catch (SQLException e) {
				}
				return resp;
			}

			@Override
			public boolean setAsString(String column, String value){
				boolean resp = false;
				AHSoundSystemAmplifier temp = (AHSoundSystemAmplifier)this.mValue;
				// Only the title and the address can be set as strings. The new value is stored on
				// the amplifier in memory and is written to the database only by saveToDb.
				if(temp!=null && column!=null)
					if(column.compareTo("title")==0) {
						temp.title = value;
						resp = true;
					}else
						if(column.compareTo("address")==0) {
							temp.address = value;
							resp = true;
						}else
							resp = false;
				return resp;
			}

			@Override
			public boolean setAsBool(String column, boolean value){
				boolean resp = false;
				AHSoundSystemAmplifier temp = (AHSoundSystemAmplifier)this.mValue;
				if(temp!=null && column!=null) {
					if(column.compareTo("favorite")==0) {
						// The flag is set explicitly to On or Off here, never to unknown, so
						// saveToDb will then add or remove the favorite row.
						if(value)
							temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
						else
							temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
						resp = true;
					}
					else
						resp = false;
				}
				return resp;
			}

			@Override
			public boolean setAsLong(String column, long value){
				return false;
			}

			@Override
			public boolean setAsByteArray(String column, byte[] value){
				return false;
			}

			@Override
			public boolean setAsStringArray(String column,
					List<String> strings) {
				return false;
			}

			@Override
			public boolean setAsBoolArray(String column, List<Boolean> bools) {
				return false;
			}

			@Override
			public boolean setAsLongArray(String column, List<Long> longs) {
				return false;
			}

			@Override
			public int getAsInt(String column) {
				return -1;
			}

			@Override
			public boolean setAsInt(String column, int value) {
				return false;
			}

			@Override
			public boolean setAsIntArray(String column, List<Integer> ints) {
				boolean resp = false;
				AHSoundSystemAmplifier temp = (AHSoundSystemAmplifier)this.mValue;
				if(temp!=null && column!=null) {
					if(column.compareTo("parent_oid")==0) {
						// The given list is kept as it is, not copied. saveToDb works on a
						// copy of it.
						temp.parentZone = ints;
						resp = true;
					}
				}
				return resp;
			}

			@Override
			public List<Integer> getAsIntArray(String column) {
				List<Integer> resp = null;
				AHSoundSystemAmplifier temp = (AHSoundSystemAmplifier)this.mValue;
				if(temp!=null && column!=null) {
					// Returns the amplifier's own list, not a copy. It stays null until a zone
					// list has been set or built, unless the model starts with one.
					if(column.compareTo("parent_oid")==0) 
						resp = temp.parentZone;
				}
				return resp;
			}

			@Override
			public List<String> getAsStringArray(String column) {
				return null;
			}
		};
	}

	@Override
	protected void doSaveAction(int saveMode){
		// When saving fails, the method returns early and updateDone is not called. If entry is
		// null, saving is skipped and updateDone still runs.
		if(entry!=null && !entry.saveToDb())
			return;
		updateDone();
	}
}
