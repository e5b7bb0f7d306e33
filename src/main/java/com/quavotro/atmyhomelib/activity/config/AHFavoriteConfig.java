/*
 * Loads the favorite whose id this page was opened with, or starts a new one, and shows it as a
 * configuration page. onActivityCreated must first create the delta-value wrapper, fill it with
 * the favorite, and only then build the layout, whose fields read and write through that wrapper
 * by field name. The wrapper lets only the title be changed. It also supplies two text values that
 * cannot be set: a type label chosen from whichever device reference the favorite holds, and the
 * title of that referenced device, looked up in its own table. saveToDb writes the favorite back,
 * updating an existing row or creating a new one, and refuses to write once the initial load has
 * failed.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHAutomation;
import com.quavotro.atmyhomelib.model.AHCam;
import com.quavotro.atmyhomelib.model.AHCommand;
import com.quavotro.atmyhomelib.model.AHEnergyMeter;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHScenario;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmbient;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmplifier;
import com.quavotro.atmyhomelib.model.AHSwitch;
import com.quavotro.atmyhomelib.model.AHThermoregulationExternalProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationSlaveProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationUnit;
import com.quavotro.atmyhomelib.model.AHThermoregulationZone;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AHFavoriteConfig extends AHGeneralObjectConfig {

	/**
	 * Read by saveToDb, which returns false without touching the database while this is true.
	 */
	private boolean mLoadFailed = false;

//================================================================================
// OnCreate
//================================================================================

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setLittleIcon(R.drawable.icon_pref);

		// Must run before the load below, because the finally block calls entry.setValue and entry
		// is only assigned here.
		initDeltaValue();

		AHFavorite favorite = null;
		// A failed query is recorded: the finally block still runs, so the page always opens with
		// a favorite, and a new empty one, which is never saved, when loading fails.
		try {

			// check if I reference a DB item
			if (getObjectId() != -1) {
				// An id of -1 means no stored favorite was referenced, so no query is made and the
				// finally block creates a new one.
				final Dao<AHFavorite, Integer> dao = mActivity.getHelper().getFavoriteDao();
				favorite = dao.queryForId(getObjectId());
			}

		} catch (final SQLException e) {
			mLoadFailed = true;
		} finally {
			// if no item was loaded I create a new one
			if (favorite == null) {
				favorite = new AHFavorite();
			}
			entry.setValue(favorite);

			String paramTitle = null;
			if (getArguments() != null) {
				paramTitle = getArguments().getString(DEVICE_TITLE);
			}

			// The caller's title only fills an empty title: a stored favorite titled "Kitchen"
			// keeps it even if the argument is "Lamp", while a new favorite, or one whose title is
			// null or zero-length, takes "Lamp".
			if (paramTitle != null) {
				// check if current title is NULL
				if (entry.getValue().title == null) {
					// copy parameter value as title
					entry.getValue().title = paramTitle;
				} else if (entry.getValue().title.length() == 0) {
					// copy parameter value as title
					entry.getValue().title = paramTitle;
				}
			}
		}

		// The layout is built only after entry holds a value, since the section fields get their
		// text through entry.getAsString.
		inflate();

		inflateUI();
	}

//================================================================================
// Others Fields
//================================================================================

	@Override
	public void inflateUI() {
		super.inflateUI();

		// SEC 2 ======================================================================================
		AHSection section2 = new AHSection(null, -1, false);

		final AHGenericSectionLayout sec2 = inflateViewWithSection(section2, entry);

		// 	DEVICE TYPE		==============================
		mDeviceTypeView = (EditText) inflateSectionWithField(sec2, inflateDeviceType(), entry);

		// 	DEVICE DESCRIPTION		==============================
		mDeviceDescriptionView = (EditText) inflateSectionWithField(sec2, inflateDeviceDescription(), entry);
	}


//================================================================================
// Init DeltaValue
//================================================================================

	protected void initDeltaValue() {
		entry = new AHObjectAHBaseConfig.AHDeltaValue<AHFavorite>(R.string.Favorite, R.drawable.apppref_small_2x, false) {
			@Override
			public boolean saveToDb() {
				// updateDone is called on every path before returning, whether the write
				// succeeded, threw an SQLException or was skipped, so the caller is told the save
				// finished even when it returns false.
				boolean toReturn = false;

				if (mValue != null && !mLoadFailed) {
					try {
						// query item
						final Dao<AHFavorite, Integer> dao = AHFavoriteConfig.this.mActivity.getHelper().getFavoriteDao();

						// check if ID is NOT NULL (it means I have just retrieved an object from the DB)
						if (mValue.id != null) {

							// A non-null id alone is not enough: the row is queried again, and if
							// it no longer exists control falls through to create, which inserts
							// the object instead of updating a missing row.
							AHFavorite sw = dao.queryForId(mValue.id);
							if (sw != null) {
								dao.update(mValue);
								AHFavoriteConfig.this.updateDone();
								return true;
							}
						}

						// Reached for new favorites with a null id and for favorites whose row was
						// not found above.
						dao.create(mValue);
						AHFavoriteConfig.this.updateDone();

						toReturn = true;

					} catch (final SQLException e) {
						AHFavoriteConfig.this.updateDone();

						toReturn = false;
					}
				} else {
					AHFavoriteConfig.this.updateDone();

					toReturn = false;
				}

				return toReturn;
			}

			// The numeric, byte-array and list accessors are not supported: their setters return
			// false and their getters return -1 or null, because a favorite is handled here only
			// through text fields.
			@Override
			public boolean setAsLong(final String fieldName, final long newValue) {
				return false;
			}

			@Override
			public long getAsLong(final String fieldName) {
				return -1;
			}

			@Override
			public boolean setAsInt(final String fieldName, final int newValue) {
				return false;
			}

			@Override
			public int getAsInt(final String fieldName) {
				return -1;
			}

			// *******************************************************************************

			@Override
			public boolean setAsBool(final String fieldName, final boolean newValue) {
				// Returns the given value without storing it; the favorite is not changed.
				return newValue;
			}

			@Override
			public boolean getAsBool(final String fieldName) {
				return false;
			}

			// *******************************************************************************

			@Override
			public boolean setAsByteArray(final String fieldName, final byte[] newValue) {
				return false;
			}

			@Override
			public byte[] getAsByteArray(final String fieldName) {
				return null;
			}

			// *******************************************************************************

			@Override
			public boolean setAsStringArray(final String fieldName, final List<String> newValue) { return false; }

			@Override
			public boolean setAsIntArray(final String fieldName, final List<Integer> newValue) { return false; }

			@Override
			public boolean setAsBoolArray(final String fieldName, final List<Boolean> newValue) { return false; }

			@Override
			public boolean setAsLongArray(final String fieldName, final List<Long> newValue) { return false;	}

			@Override
			public List<Integer> getAsIntArray(final String fieldName) { return null;	}

			@Override
			public List<String> getAsStringArray(final String fieldName) { return null;	}

			@Override
			public String getAsString(final String fieldName) {
				// Handles three keys; any other key, a null key or a null value gives null.
				// compareTo(...) == 0 is an exact, case-sensitive match.
				String toReturn = null;
				if (mValue != null) {
					final AHFavorite temp = mValue;
					if (fieldName != null) {
						if (fieldName.compareTo("title") == 0) {
							toReturn = temp.title;
						} else if (fieldName.compareTo("device_type") == 0) {
							// The label comes from the first non-null reference in this order, so
							// a favorite holding both an automation and a light reference is
							// labelled Automation; if none of these references is set, the result
							// stays null.
							if (mValue.automation_oid != null) {
								toReturn = AHFavoriteConfig.this.getResources().getString(R.string.Automation);
							} else if (mValue.light_oid != null) {
								toReturn = AHFavoriteConfig.this.getResources().getString(R.string.Light);
							} else if (mValue.soundsystem_ambient_oid != null) {
								toReturn = AHFavoriteConfig.this.getResources().getString(R.string.Ambient);
							} else if (mValue.soundsystem_amplifier_oid != null) {
								toReturn = AHFavoriteConfig.this.getResources().getString(R.string.Amplifier);
							} else if (mValue.cam_oid != null) {
								toReturn = AHFavoriteConfig.this.getResources().getString(R.string.Cam);
							} else if (mValue.command_oid != null) {
								toReturn = AHFavoriteConfig.this.getResources().getString(R.string.Command);
							} else if (mValue.scenario_oid != null) {
								toReturn = AHFavoriteConfig.this.getResources().getString(R.string.Scenario);
							} else if (mValue.thermoregulation_external_probe_oid != null) {
								toReturn = AHFavoriteConfig.this.getResources().getString(R.string.ExternalProbe);
							} else if (mValue.thermoregulation_slave_probe_oid != null) {
								toReturn = AHFavoriteConfig.this.getResources().getString(R.string.UncontrolledZone);
							} else if (mValue.thermoregulation_unit_oid != null) {
								toReturn = AHFavoriteConfig.this.getResources().getString(R.string.Unit);
							} else if (mValue.energy_meter_oid != null) {
								toReturn = AHFavoriteConfig.this.getResources().getString(R.string.Energy);
							}
						} else if (fieldName.compareTo("description_device_type") == 0) {
							// Loads the referenced device from its own table and returns its
							// title; a missing row leaves null, and any exception is caught and
							// ignored, which also leaves null.
							try {
								// References are tried in a fixed order, and only the first
								// non-null one is looked up.
								if (mValue.automation_oid != null) {
									final AHAutomation aut = AHFavoriteConfig.this.mActivity.getHelper().getAutomationDao().queryForId(mValue.automation_oid);
									if (aut != null) {
										toReturn = aut.title;
									}
								} else if (mValue.light_oid != null) {
									final AHSwitch sw = AHFavoriteConfig.this.mActivity.getHelper().getSwitchDao().queryForId(mValue.light_oid);
									if (sw != null) {
										toReturn = sw.title;
									}
								} else if (mValue.cam_oid != null) {
									final AHCam cam = AHFavoriteConfig.this.mActivity.getHelper().getCamDao().queryForId(mValue.cam_oid);
									if (cam != null) {
										toReturn = cam.title;
									}
								} else if (mValue.command_oid != null) {
									final AHCommand command = AHFavoriteConfig.this.mActivity.getHelper().getCommandDao().queryForId(mValue.command_oid);
									if (command != null) {
										toReturn = command.title;
									}
								} else if (mValue.scenario_oid != null) {
									final AHScenario sc = AHFavoriteConfig.this.mActivity.getHelper().getScenarioDao().queryForId(mValue.scenario_oid);
									if (sc != null) {
										toReturn = sc.title;
									}
								} else if (mValue.soundsystem_ambient_oid != null) {
									final AHSoundSystemAmbient sc = AHFavoriteConfig.this.mActivity.getHelper().getSoundsystemAmbientDao().queryForId(mValue.soundsystem_ambient_oid);
									if (sc != null) {
										toReturn = sc.title;
									}
								} else if (mValue.soundsystem_amplifier_oid != null) {
									final AHSoundSystemAmplifier sc = AHFavoriteConfig.this.mActivity.getHelper().getSoundsystemAmplifierDao().queryForId(mValue.soundsystem_amplifier_oid);
									if (sc != null) {
										toReturn = sc.title;
									}
								} else if (mValue.thermoregulation_external_probe_oid != null) {
									final AHThermoregulationExternalProbe sc = AHFavoriteConfig.this.mActivity.getHelper().getThermoregulationExternalProbeDao().queryForId(mValue.thermoregulation_external_probe_oid);
									if (sc != null) {
										toReturn = sc.title;
									}
								} else if (mValue.thermoregulation_slave_probe_oid != null) {
									final AHThermoregulationSlaveProbe sc = AHFavoriteConfig.this.mActivity.getHelper().getThermoregulationSlaveProbeDao().queryForId(mValue.thermoregulation_slave_probe_oid);
									if (sc != null) {
										toReturn = sc.title;
									}
								} else if (mValue.thermoregulation_unit_oid != null) {
									final AHThermoregulationUnit sc = AHFavoriteConfig.this.mActivity.getHelper().getThermoregulationUnitDao().queryForId(mValue.thermoregulation_unit_oid);
									if (sc != null) {
										toReturn = sc.title;
									}
								} else if (mValue.thermoregulation_zone_oid != null) {
									final AHThermoregulationZone sc = AHFavoriteConfig.this.mActivity.getHelper().getThermoregulationZoneDao().queryForId(mValue.thermoregulation_zone_oid);
									if (sc != null) {
										toReturn = sc.title;
									}
								} else if (mValue.energy_meter_oid != null) {
									final AHEnergyMeter sc = AHFavoriteConfig.this.mActivity.getHelper().getEnergyMeterDao().queryForId(mValue.energy_meter_oid);
									if (sc != null) {
										toReturn = sc.title;
									}
								}
							}
							catch (Exception e) {
							}
						}
					}
				}

				return toReturn;
			}

			@Override
			public boolean setAsString(final String fieldName, final String newValue) {
				// Only the title can be changed; any other field name returns false and leaves the
				// favorite as it is. A null newValue is stored as a null title.
				boolean toReturn = false;
				if (mValue != null) {
					final AHFavorite temp = mValue;
					if (fieldName != null) {
						if (fieldName.compareTo("title") == 0) {
							temp.title = newValue;
							toReturn = true;
						}
					}
				}

				return toReturn;
			}
		};
	}

}
