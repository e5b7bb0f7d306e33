/*
 * Edits a thermoregulation external probe: its title, an address picked from nine choices, a
 * favorite flag and the zones it is linked to. onActivityCreated loads the probe by object id into
 * entry, then inflateUI builds the sections and keeps Done enabled only while both title and
 * address are non-empty. entry maps the keys "title", "address", "favorite" and "parent_oid" to
 * probe fields. On first read it fills the favorite state and parentZone from the favorite and
 * environment-device tables. saveToDb writes the probe, then brings the favorite row and the zone
 * link rows into line with the in-memory state. doSaveAction calls updateDone only when no entry
 * exists or the save succeeds.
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
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHStringDictionary;
import com.quavotro.atmyhomelib.model.AHThermoregulationExternalProbe;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AHThermoregulationExternalProbeConfig extends AHPlantObjectBaseConfig {
	/**
	 * Holds the probe being edited, the same object that is handed to entry as its value.
	 */
	private AHThermoregulationExternalProbe externalProbe = null;
	/**
	 * Set when the initial query throws. saveToDb then returns false without writing, so the blank
	 * probe put in its place is never stored.
	 */
	private boolean mLoadFailed = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.HeatingAdjustement);
		setLittleIcon(R.drawable.apptemp_small);
		initDeltaValue();
		
		try {
			if (getObjectId() != -1)
				externalProbe = mActivity.getHelper().getThermoregulationExternalProbeDao().queryForId(getObjectId());
		} catch (SQLException e) {
			mLoadFailed = true;
		} finally {
			// A blank probe is set even after a failed query, so the form can still be built;
			// mLoadFailed is what blocks saving.
			if (externalProbe == null)
				externalProbe = new AHThermoregulationExternalProbe();
			entry.setValue(externalProbe);
		}
		
		inflate();
		inflateUI();
	}
	
	@Override
	protected void inflateUI() {
		AHSection section = new AHSection(null, -1, false);
		AHGenericSectionLayout sec = inflateViewWithSection(section, entry);
		mTitleView = (EditText)inflateSectionWithField(sec, inflateTitle(), entry);
		
		AHSection section11 = new AHSection(null, -1, false);
		AHGenericSectionLayout sec11 = inflateViewWithSection(section11, entry);
		mAddressView = (EditText)inflateSectionWithField(sec11, inflateAddress(), entry);

		AHSection section2 = new AHSection(null, -1, false);
		AHGenericSectionLayout sec2 = inflateViewWithSection(section2, entry);
		mFavoriteView = (CheckBox)inflateSectionWithField(sec2, inflateFavorite(), entry);
		// The parent-zone field is added to the favorite's section, and only when hasZoneParent
		// allows it.
		if (hasZoneParent())
			mParentZoneView = (EditText)inflateSectionWithField(sec2, inflateZoneParent(), entry);

		mTitleView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty title always disables Done. A non-empty title turns it back on only
				// when the address is also non-empty; for example, title "Hall" with an empty
				// address leaves Done off.
				if (s.length() == 0) {
					doneButton.setEnabled(false);
				} else if (!doneButton.isEnabled() && mAddressView.getText().length() != 0)
					doneButton.setEnabled(true);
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirrors the title watcher: Done needs both fields non-empty, and either one
				// being cleared disables it.
				if (s.length() == 0) {
					doneButton.setEnabled(false);
				} else if (!doneButton.isEnabled() && mTitleView.getText().length() != 0)
					doneButton.setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});

		// Sets the starting state, since the watchers only react to later edits. A loaded probe
		// with both fields filled starts with Done enabled.
		boolean enable = mTitleView.getText().length() != 0 && mAddressView.getText().length() != 0;
		
		doneButton.setEnabled(enable);
	}

	@Override
	protected List<? extends AHDictionary> createAddressList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		// Builds one entry per address 1 to 9, pairing the localized label plus the number with a
		// two-digit string; for example, i = 3 gives "03".
		for (int i = 1; i <= 9; i++)
			list.add(new AHStringDictionary(new String(getString(R.string.Address) + " " + i), String.format("%02d", i)));
		
		return list;
	}

	protected void initDeltaValue() {
		entry = new AHDeltaValue<AHThermoregulationExternalProbe>(R.string.ExternalProbe, R.drawable.appsest_small_2x, false) {

			@Override
			public String getAsString(String key) {
				AHThermoregulationExternalProbe externalProbe = mValue;
				if (externalProbe != null && key != null) {
					if (key.compareTo("title") == 0)
						return externalProbe.title;
					else if (key.compareTo("address") == 0)
						return externalProbe.address;
					else if (key.compareTo("parent_oid") == 0) {
						// parentZone is filled lazily. It is seeded with the "zoneId" argument
						// when present, plus the environment_oid of every link row for a stored
						// probe. The list is assigned only when non-empty, so while it stays empty
						// each read queries again. A query error is swallowed, and an empty result
						// shows the "None" string.
						if (externalProbe.parentZone.size() == 0) {
							try {
								List<Integer> parentId = new ArrayList<Integer>();
								
								int zon = getArguments().getInt("zoneId", -1);
								
								if (zon != -1)
									parentId.add(zon);
								
								if (externalProbe.id != null) {
									QueryBuilder<AHEnvironmentDevice, Integer> queryBuilder =
											mActivity.getHelper().getEnvironmentDeviceDao().queryBuilder();
										
									List<AHEnvironmentDevice> environmentDevices = queryBuilder.selectColumns("environment_oid")
																	  .where().eq("thermoregulation_external_probe_oid", externalProbe.id).query();
									
									for (AHEnvironmentDevice dev : environmentDevices)
										parentId.add(dev.environment_oid);
								}
								
								if (parentId.size() > 0)
									externalProbe.parentZone = parentId;
							} catch (SQLException exc) {
							}
							
							if (externalProbe.parentZone.size() == 0)
								return getString(R.string.None);
						}
						
						String s = null;
						
						// Joins the titles of the linked zones with ", ", so zones titled
						// "Kitchen" and "Hall" give "Kitchen, Hall". Ids with no environment row
						// are skipped; if none match, s stays null. Any SQLException returns null.
						for (Integer zoneId : externalProbe.parentZone) {
							try {
								AHEnvironment env = mActivity.getHelper().getEnvironmentDao().queryForId(zoneId);
								if (env != null) {
									String strRes;
									
									if (s == null)
										strRes = new String();
									else
										strRes = s.concat(", ");
									s = strRes.concat(env.title);
								}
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
			public boolean getAsBool(String key) {
				AHThermoregulationExternalProbe externalProbe = mValue;
				if (externalProbe != null && key != null) {
					if (key.compareTo("favorite") == 0) {
						// Favorite is a three-state cache. Unknown triggers a lookup in the
						// favorite table and stores On or Off, so later reads need no query.
						if (externalProbe.favorite == AHObjectEntity.Favorite.FavoriteUnknown) {
							try {
								Dao<AHFavorite, Integer> favoriteDao = mActivity.getHelper().getFavoriteDao();
								QueryBuilder<AHFavorite, Integer> queryBuilder = favoriteDao.queryBuilder();
								List<AHFavorite> list = queryBuilder.where().eq("thermoregulation_external_probe_oid", externalProbe.id).query();
								if (list.size() > 0) {
									externalProbe.favorite = AHObjectEntity.Favorite.FavoriteOn;
									return true;
								}
								externalProbe.favorite = AHObjectEntity.Favorite.FavoriteOff;
								return false;
							} catch (SQLException e) {
								return false;
							}
						} else if (externalProbe.favorite == AHObjectEntity.Favorite.FavoriteOn)
							return true;
						else if (externalProbe.favorite == AHObjectEntity.Favorite.FavoriteOff)
							return false;
					}
				}
				
				return false;
			}

			@Override
			public boolean setAsString(String key, String value) {
				AHThermoregulationExternalProbe externalProbe = mValue;
				if (externalProbe != null && key != null) {
					if (key.compareTo("title") == 0) {
						externalProbe.title = value;
						return true;
					} else if (key.compareTo("address") == 0) {
						externalProbe.address = value;
						return true;
					}
				} 
				
				return false;
			}

			@Override
			public boolean setAsBool(String key, boolean value) {
				AHThermoregulationExternalProbe externalProbe = mValue;
				if (externalProbe != null && key != null) {
					if (key.compareTo("favorite") == 0) {
						// Changes only the in-memory flag; saveToDb later creates or deletes the
						// favorite row to match.
						if (value)
							externalProbe.favorite = AHObjectEntity.Favorite.FavoriteOn;
						else
							externalProbe.favorite = AHObjectEntity.Favorite.FavoriteOff;
						return true;
					}
				} 
				
				return false;
			}

			@Override
			public long getAsLong(String key) {
				return 0;
			}

			@Override
			public boolean setAsLong(String key, long value) {
				return false;
			}

			@Override
			public int getAsInt(String key) {
				return -1;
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
				AHThermoregulationExternalProbe externalProbe = mValue;
				if (externalProbe != null && key != null) {
					if (key.compareTo("parent_oid") == 0) {
						// Replaces parentZone with the given list. saveToDb then makes the link
						// rows follow this list.
						externalProbe.parentZone = values;
						return true;
					}
				}
				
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
				AHThermoregulationExternalProbe externalProbe = mValue;
				if (externalProbe != null && key != null) {
					if (key.compareTo("parent_oid") == 0) {
						return externalProbe.parentZone;
					}
				}
				
				return null;
			}

			@Override
			public List<String> getAsStringArray(String key) {
				return null;
			}

			@Override
			public boolean saveToDb() {
				// Writes in three steps: the probe row, the favorite row, then the zone link rows.
				// The last two use this.mValue.id and so come after the create or update. Any
				// SQLException stops the remaining steps and returns false.
				AHEntity mValue = this.mValue;
				try {
					if (mValue != null && !mLoadFailed) {
						boolean exist = false;
						Dao<AHThermoregulationExternalProbe, Integer> externalProbeDao = mActivity.getHelper().getThermoregulationExternalProbeDao();
						// A null id or an id with no matching row leads to create; otherwise the
						// row is updated.
						if (this.mValue.id != null) {
							AHThermoregulationExternalProbe unique = externalProbeDao.queryForId(this.mValue.id);
							if (unique != null) {
								externalProbeDao.update(this.mValue);
								exist = true;
							}
						} 
						
						if (!exist)
							externalProbeDao.create(this.mValue);
						
						Dao<AHFavorite, Integer> favoriteDao = mActivity.getHelper().getFavoriteDao();
						
						QueryBuilder<AHFavorite, Integer> queryBuilder = favoriteDao.queryBuilder();
						
						List<AHFavorite> favList = queryBuilder.where().eq("thermoregulation_external_probe_oid", this.mValue.id).query();

						// A row exists and the flag is Off: the first matching row is deleted. No
						// row exists and the flag is On: one is created. Unknown leaves the table
						// as it is.
						if (favList.size() > 0) {
							if (this.mValue.favorite == AHObjectEntity.Favorite.FavoriteOff)
								favoriteDao.delete(favList.get(0));
						} else if (this.mValue.favorite == AHObjectEntity.Favorite.FavoriteOn) {
							AHFavorite fav = new AHFavorite();
							fav.thermoregulation_external_probe_oid = this.mValue.id;
							favoriteDao.create(fav);
						}
						
						Dao<AHEnvironmentDevice, Integer> environmentDeviceDao = mActivity.getHelper().getEnvironmentDeviceDao();
						
						QueryBuilder<AHEnvironmentDevice, Integer> queryBuilder2 = environmentDeviceDao.queryBuilder();
						
						List<AHEnvironmentDevice> enLis = 
								queryBuilder2.where().eq("thermoregulation_external_probe_oid", this.mValue.id).query();

						// zones left in pz after the loop below have no link row yet
						List<Integer> pz = new ArrayList<Integer>(this.mValue.parentZone);
						
						// Reconcile link rows. A row whose zone is still in pz is kept and that id
						// is removed from pz. A row whose zone is no longer listed is deleted. pz
						// is a copy of the entity's parentZone list, so the entity's list is kept.
						if (enLis != null) {
							for (AHEnvironmentDevice dev : enLis) {
								exist = false;
								for (int i = 0; i < pz.size(); i++) {
									// Uses equals so boxed zone ids compare by value; a null zone
									// id matches only a null entry.
									if (dev.environment_oid == null ? pz.get(i) == null : dev.environment_oid.equals(pz.get(i))) {
										// Removing the matched id means a second row for the same
										// zone finds nothing and is deleted. For example, two rows
										// for zone 5 with pz [5] keep the first row and delete the
										// second.
										pz.remove(i);
										exist = true;
										break;
									}
								}
								
								if (!exist)
									environmentDeviceDao.delete(dev);
							}
						}
						
						// Every id still in pz gets a new link row. For example, parentZone [2, 5]
						// with rows for zones 5 and 7 keeps 5, deletes 7 and creates 2.
						for (int i = 0; i < pz.size(); i++) {
							AHEnvironmentDevice ed = new AHEnvironmentDevice();
							ed.thermoregulation_external_probe_oid = this.mValue.id;
							ed.environment_oid = pz.get(i);
							environmentDeviceDao.create(ed);
						}
					} else 
						return false;
				} catch (SQLException e) {
					return false;
				}
				return true;
			}
			
		};
	}
	
	@Override
	protected void doSaveAction(int saveMode) {
		// updateDone runs only when there is no entry or the save succeeded.
		if (entry != null && !entry.saveToDb())
			return;
		updateDone();
	};
}
