/*
 * Provides the editing screen for one energy meter. It loads the stored meter by id or starts a
 * new one, hands it to the value object `entry`, builds the form from that object, and writes
 * changes back through the database helper's DAOs. Form fields read and write the meter through
 * column keys such as "title", "mode", "unit_measure" and "parent_oid", and the anonymous value
 * object built in initDeltaValue handles those keys. Choosing a mode shows one of four unit
 * editors, all bound to the same unit property, and resets the unit to that mode's default.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEnergyMeter;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHIntDictionary;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHStringDictionary;
import com.quavotro.atmyhomelib.model.AHUpdateDbMessage;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills in views and the `doneButton`, `layout` and `entry` state held by the base class, and adds
 * the four unit editors of its own.
 */
public class AHEnergyConfig extends AHPlantObjectBaseConfig {

	/**
	 * Editors for the meter's single unit value, one per mode family. Water and hot water share
	 * the water editor, and each editor is shown or hidden through its parent view.
	 */
	private EditText mUnitMeasureTypeElecricityView;
	private EditText mUnitMeasureTypeGasView;
	private EditText mUnitMeasureTypeWaterView;
	private EditText mUnitMeasureTypeHeatingView;	
	
	/**
	 * Meter being edited. After onActivityCreated it is never null and has been handed to `entry`
	 * as its value.
	 */
	private AHEnergyMeter meterObject = null;
	// Set when the stored meter cannot be read; saveToDb then refuses, so no duplicate is created.
	private boolean mLoadFailed = false;
	
	/**
	 * The order matters here: initDeltaValue must create `entry` before the meter is attached to
	 * it, and inflate and inflateUI come last because both read `entry`. An object id of -1 means
	 * a new meter, so no query is made.
	 */
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		setTitle(R.string.Energy);
		setLittleIcon(R.drawable.appenergy_small);
		initDeltaValue();
		try {
			if(getObjectId() != -1) {				
				// With ORMLite, queryForId returns null when no row has this id, and the finally
				// block then treats the meter as new.
				meterObject = mActivity.getHelper().getEnergyMeterDao().queryForId(getObjectId());
			}
		} catch(SQLException e) {
			mLoadFailed = true;
		} finally {
			// This runs even when the query fails or finds nothing, so `entry` always holds a
			// non-null meter. A failed load shows up as a blank new meter that is never saved.
			if(meterObject == null)
				meterObject = new AHEnergyMeter();
			// puntatore di comodo
			entry.setValue(meterObject);
		}
		inflate();
		// INFLATE DELLA UI
		inflateUI();
		
	}

	/*
	 * Metodo di draw dell'elemento dell'energia
	 * @see com.quavotro.atmyhomelib.activity.config.AHPlantObjectBaseConfig#inflateUI()
	 */
	@Override
	protected void inflateUI() {
		// SEZIONE GENERALE
		AHSection section1 = new AHSection(null,
				-1, false);
		// Builds three sections. The first holds the title; the second holds the address, the mode
		// and the four unit editors; the third holds the favorite and, when hasZoneParent allows
		// it, the parent zone. Each field is inflated with `entry` and its column key.
		AHGenericSectionLayout sec1 = inflateViewWithSection(section1, entry);
		// TITOLO
		mTitleView = (EditText) inflateSectionWithField(sec1, inflateTitle(),
				entry);
		// SEZIONE DELL'indirizzo
		AHSection section = new AHSection(null,
				-1, false);
		AHGenericSectionLayout sec = inflateViewWithSection(section, entry);
		// INDIRIZZO
		mAddressView = (EditText) inflateSectionWithField(sec,
				inflateAddress(), entry);
		// MODALITA'
		mModalityView = (EditText) inflateSectionWithField(sec,
				inflateModality(), entry);
		// TIPI DI UNITA di MISURA
		mUnitMeasureTypeElecricityView = (EditText) inflateSectionWithField(sec,
				inflateUnitMeasureElectricityType(), entry);
		mUnitMeasureTypeGasView = (EditText) inflateSectionWithField(sec,
				inflateUnitMeasureGasType(), entry);
		mUnitMeasureTypeWaterView = (EditText) inflateSectionWithField(sec,
				inflateUnitMeasureWaterType(), entry);
		mUnitMeasureTypeHeatingView = (EditText) inflateSectionWithField(sec,
				inflateUnitMeasureHeatingType(), entry);
		// contenitori dei campi delle unita' di misura
		final View pv1 =  (View) mUnitMeasureTypeElecricityView.getParent();
		// Visibility is switched on each editor's parent container rather than on the editor
		// itself. These are final so the mode listener below can use them.
		final View pv2 =  (View) mUnitMeasureTypeGasView.getParent();
		final View pv3 = (View) mUnitMeasureTypeWaterView.getParent();
		final View pv4 = (View) mUnitMeasureTypeHeatingView.getParent();
		
		
		
		// SEZIONE GENERALE
		AHSection section2 = new AHSection(null,
				-1, false);
		// mParentZoneView is only assigned here when hasZoneParent() returns true.
		AHGenericSectionLayout sec2 = inflateViewWithSection(section2, entry);
		// PREFEITI
		mFavoriteView = (CheckBox) inflateSectionWithField(sec2,
				inflateFavorite(), entry);
		
		// SE HA UNA VIEW PER SCEGLIERE LA ZONA PADRE LA INFLATA
		if(hasZoneParent()) {
			mParentZoneView = (EditText) inflateSectionWithField(sec2,
					inflateZoneParent(), entry);
		}
		
		
		
		/*
		 * Aggiunge la gestione degli eventi
		 */
				
		mTitleView.addTextChangedListener(new TextWatcher() {	
			// The done button stays enabled only while both the title and the address are
			// non-empty. Clearing either one disables it, and typing into one re-enables it only
			// if the other already has text. For example, with address "3", clearing the title
			// disables the button and typing "A" enables it again.
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s.length() == 0)
					doneButton.setEnabled(false);
				else if (!doneButton.isEnabled()) {
					if (mAddressView.getText().length() != 0) {
						doneButton.setEnabled(true);
					}
				}
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
		
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});

		// Mirrors the title watcher with the roles swapped, so the rule holds whichever field is
		// edited last.
		mAddressView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s.length() == 0)
					doneButton.setEnabled(false);
				else if (!doneButton.isEnabled()) {
					if (mTitleView.getText().length() != 0) {
						doneButton.setEnabled(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// On any change of the mode text, this reads the mode currently held by the meter, shows
		// only that mode's unit row, fills its editor with the default label and stores the
		// matching unit. Every mode change therefore resets the unit: electricity and
		// heating/cooling go to the unit labelled "W", while gas, water and hot water go to "m3".
		// A mode that none of these branches matches changes nothing.
		mModalityView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				try { 
					AHEnergyMeter energy = (AHEnergyMeter) entry.mValue;
					if(energy.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeElectricity) {
						// rende visibile la descrizione del tipo di unita' di misura
						pv1.setVisibility(View.VISIBLE);
						// The label shown and the ordinal stored must name the same unit. Here "W"
						// pairs with the KW ordinal, as in createUnitMeasureElectricityList.
						mUnitMeasureTypeElecricityView.setText("W");
						// setta di default W
						entry.setAsInt("unit_measure", AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureKW.ordinal());
						// rende nascoste le altre
						pv2.setVisibility(View.GONE);
						pv3.setVisibility(View.GONE);
						pv4.setVisibility(View.GONE);
					} else if(energy.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeGas) {
						
						pv1.setVisibility(View.GONE);
						// rende visibile la descrizione del tipo di unita' di misura
						pv2.setVisibility(View.VISIBLE);
						// Gas defaults to "m3", the first entry of the gas list.
						mUnitMeasureTypeGasView.setText("m3");
						// setta di default m3
						entry.setAsInt("unit_measure", AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureM3.ordinal());
						// rende nascoste le altre
						pv3.setVisibility(View.GONE);
						pv4.setVisibility(View.GONE);
					} else if(energy.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeWater) {
						
						pv1.setVisibility(View.GONE);
						pv2.setVisibility(View.GONE);
						// rende visibile la descrizione del tipo di unita' di misura
						pv3.setVisibility(View.VISIBLE);
						mUnitMeasureTypeWaterView.setText("m3");
						// setta di default m3
						entry.setAsInt("unit_measure", AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureM3.ordinal());
						// rende nascoste le altre
						pv4.setVisibility(View.GONE);
						
					} else if(energy.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeHotWater) {
											
						// Hot water uses the water row, editor and list, so this branch behaves
						// exactly like the water branch.
						pv1.setVisibility(View.GONE);
						pv2.setVisibility(View.GONE);
						// rende visibile la descrizione del tipo di unita' di misura
						pv3.setVisibility(View.VISIBLE);
						mUnitMeasureTypeWaterView.setText("m3");
						// setta di default m3
						entry.setAsInt("unit_measure", AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureM3.ordinal());
						// rende nascoste le altre
						pv4.setVisibility(View.GONE);
					} else if(energy.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeHeatingCooling) {
						
						pv1.setVisibility(View.GONE);
						pv2.setVisibility(View.GONE);
						pv3.setVisibility(View.GONE);
						// rende visibile la descrizione del tipo di unita' di misura
						pv4.setVisibility(View.VISIBLE);
						// Heating/cooling defaults to "W", the first entry of the heating list.
						mUnitMeasureTypeHeatingView.setText("W");
						// setta di default W
						entry.setAsInt("unit_measure", AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureKW.ordinal());
						
					}
				} catch(ClassCastException ex) {
					// non accade mai
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		// Se il dato c'e' mette il pulsante ad abilitato
		if(!(mTitleView.getText().length() == 0 || mAddressView.getText().length() == 0))
			doneButton.setEnabled(true);
		else
			doneButton.setEnabled(false);
		// Controlla come e' configurato il sistema e setta a true quello che deve essere abilitato
		AHEnergyMeter energyMeter = (AHEnergyMeter) entry.mValue;
		// Sets the starting visibility from the stored mode without touching the unit, so an
		// existing meter keeps its saved unit; the listener above, by contrast, resets it. A mode
		// that none of these branches matches leaves all four rows as inflated. By this point the
		// done button already reflects whether both the title and the address are filled.
		if(energyMeter.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeElectricity) { 
			pv1.setVisibility(View.VISIBLE);
			pv2.setVisibility(View.GONE);
			pv3.setVisibility(View.GONE);
			pv4.setVisibility(View.GONE);
		} else if(energyMeter.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeGas) {
			pv1.setVisibility(View.GONE);
			// rende visibile la descrizione del tipo di unita' di misura
			pv2.setVisibility(View.VISIBLE);
			pv3.setVisibility(View.GONE);
			pv4.setVisibility(View.GONE);
		} else if(energyMeter.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeHotWater) {			
			pv1.setVisibility(View.GONE);
			pv2.setVisibility(View.GONE);
			// rende visibile la descrizione del tipo di unita' di misura
			pv3.setVisibility(View.VISIBLE);
			pv4.setVisibility(View.GONE);
		} else if(energyMeter.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeWater) {			
			pv1.setVisibility(View.GONE);
			pv2.setVisibility(View.GONE);
			// rende visibile la descrizione del tipo di unita' di misura
			pv3.setVisibility(View.VISIBLE);
			pv4.setVisibility(View.GONE);
		} else if(energyMeter.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeHeatingCooling) {
			pv1.setVisibility(View.GONE);
			pv2.setVisibility(View.GONE);
			pv3.setVisibility(View.GONE);
			// rende visibile la descrizione del tipo di unita' di misura
			pv4.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called from onActivityCreated after the meter is attached to `entry`, so layout.init
	 * receives the loaded values.
	 */
	@Override
	protected void inflate() {
		super.inflate();
		// QUI INSERISCO LE COSE PERSONALIZZATE
		layout.init(entry);
	}
	
	/**
	 * Single-choice field on the "mode" column. The value object accepts a mode both through
	 * setAsString, using the localized label, and through setAsInt, using the ordinal.
	 */
	protected AHField inflateModality() {
		AHField field = new AHField(
			"mode",
			AHFieldType.TEXT_VIEW_SINGLE_CHOICE,
			R.string.Mode);

		field.inputType = InputType.TYPE_CLASS_TEXT;
		field.chooseList = createModalityList();
		field.hintRes = R.string.Normal;
		field.titleChooseListRes = R.string.Mode;

		return field;
	}
	
	/**
	 * Each entry pairs a localized label with an enum ordinal, so the stored values depend on the
	 * declaration order of EnergyMeterMode. The labels are the same strings that setAsString and
	 * getAsString use for "mode".
	 */
	protected List<? extends AHDictionary> createModalityList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		list.add(new AHIntDictionary(getString(R.string.Electricity),
			AHEntity.EnergyMeterMode.EnergyMeterModeElectricity.ordinal()));
		list.add(new AHIntDictionary(getString(R.string.Gas),
			AHEntity.EnergyMeterMode.EnergyMeterModeGas.ordinal()));
		list.add(new AHIntDictionary(getString(R.string.HotWater),
				AHEntity.EnergyMeterMode.EnergyMeterModeHotWater.ordinal()));
		list.add(new AHIntDictionary(getString(R.string.Water),
				AHEntity.EnergyMeterMode.EnergyMeterModeWater.ordinal()));
		list.add(new AHIntDictionary(getString(R.string.HeatingCooling),
				AHEntity.EnergyMeterMode.EnergyMeterModeHeatingCooling.ordinal()));

		return list;
	}
	
	
	@Override
	protected List<? extends AHDictionary> createAddressList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		// Offers addresses 1 to 255, each stored as its plain decimal number. For example, i = 12
		// gives the localized Address word followed by " 12" as the label and "12" as the value.
		for (int i = 1; i <= 255; i++) {
			list.add(new AHStringDictionary(new String
				(getString(R.string.Address) + " " + i),
				String.format("%d", i)));
		}
		return list;
	}
	
	/*
	 * INIZIALIZZA IL DELTA VALUE EREDITANDO CERTE ROBE
	 */
	protected void initDeltaValue() {
		// Maps column keys to the meter's properties. Getters return null, false or -1 for an
		// unknown key or a missing meter, and setters return false for a key they do not handle.
		entry = new AHObjectAHBaseConfig.AHDeltaValue<AHEnergyMeter>(R.string.Energy,
				R.drawable.appillum_small_2x,false) {

			@Override
			public String getAsString(String column) {
				if(mValue == null)
					return null;
				AHEnergyMeter temp = mValue;
				if(column == null)
					return null;
				if(column.compareTo("title") == 0) {
					return temp.title;
				} else if(column.compareTo("address") == 0) {
					return temp.address;
				} else if (column.compareTo("parent_oid") == 0) {
					// When the meter holds no zones yet, they are gathered here. The "zoneId"
					// argument comes first if one was given, followed by the zone of every link
					// row for this meter. The list is stored on the meter only when it is
					// non-empty, so later calls and dbOperation reuse it. A new meter with no id
					// and no argument ends with the None label.
					if(temp.parentZone.size() == 0) {
						// VA A CERCARE L'ID DENTRO LA TABLE DI AHENVIRONMENTDEVICE
						try {
							List<Integer> parentId = new ArrayList<Integer>();
							int zon;
							if (getArguments() != null) {
								zon = getArguments().getInt("zoneId",
										-1);
							} else {
								zon = -1;
							}
							// setta il primo elemento nel caso in cui ci sia
							if (zon != -1) {
								parentId.add(zon);
							}
							// Se l'id dell'oggetto non e' nullo lo cerca
							if (temp.id != null) {
								// QUERY AL DATABASE
								Dao<AHEnvironmentDevice, Integer> dao = mActivity
										.getHelper().getEnvironmentDeviceDao();
								QueryBuilder<AHEnvironmentDevice, Integer> builder = dao.queryBuilder();
									
								List<AHEnvironmentDevice> environmentDevices = builder
										.selectColumns("environment_oid")
										.where()
										.eq("energy_meter_oid", temp.id)
										.query();
								for (AHEnvironmentDevice dev : environmentDevices) {
									parentId.add(dev.environment_oid);
								}
							}
							if (parentId.size() > 0) {
								temp.parentZone = parentId;
							}
						} catch (SQLException e) {
						}
						// A failed query is swallowed above and leaves the zones empty, so it also
						// ends here and shows None.
						if(temp.parentZone.size() == 0) {
							return getString(R.string.None);
						}
					}

					// Joins the titles of the zones that exist with ", ". For example, ids [3, 7]
					// titled Kitchen and Hall give "Kitchen, Hall". Ids with no row are skipped,
					// so if none exist the result is null, and any query error also returns null.
					String res = null;

					for (Integer zoneId : temp.parentZone) {
						try {
							AHEnvironment env = mActivity.getHelper()
									.getEnvironmentDao()
									.queryForId(zoneId);

							if (env != null) {
								if (res == null) {
									res = new String();
								} else {
									res = res.concat(", ");
								}
								res = res.concat(env.title);
							}
						} catch (SQLException e) {
							return null;
						}
					}

					return res;
				} else if (column.compareTo("mode") == 0) {
					// Returns the same localized labels that createModalityList offers and
					// setAsString matches.
					switch(temp.getMode()) {
						case EnergyMeterModeElectricity:
							return getString(R.string.Electricity);
						case EnergyMeterModeGas:
							return getString(R.string.Gas);
						case EnergyMeterModeHotWater:
							return getString(R.string.HotWater);
						case EnergyMeterModeWater:
							return getString(R.string.Water);
						case EnergyMeterModeHeatingCooling:
							return getString(R.string.HeatingCooling);
						default:
							return null;
						}
				} else if(column.compareTo("unit_measure") == 0) {
					// Each unit gives the label of its editor list; an unknown one gives null.
					switch(temp.getUnitMeasure()) {
						case EnergyMeterUnitMeasureCAL:
							return "cal";
						case EnergyMeterUnitMeasureDAL:
							return "dal";
						case EnergyMeterUnitMeasureFT3:
							return "ft3";
						case EnergyMeterUnitMeasureGALUK:
							return "galUK";
						case EnergyMeterUnitMeasureGALUS:
							return "galUS";
						case EnergyMeterUnitMeasureHL:
							return "hl";
						case EnergyMeterUnitMeasureKG:
							return "kG";
						case EnergyMeterUnitMeasureM3:
							return "m3";
						// The KW unit is shown as "W", the label used by the electricity and
						// heating lists and accepted by setAsString.
						case EnergyMeterUnitMeasureKW:
							return "W";
						case EnergyMeterUnitMeasureLT:
							return "l";
						case EnergyMeterUnitMeasureYD3:
							return "yd3";
						default: 
							return null;
					}
				} 
				return null;
			}

			// Returns fixed numbers per key rather than values of this meter: 2 for "hostname", 1
			// for "title" and AHEnergyMeter.typeColumn for both type keys, otherwise -1. It does
			// not need a meter.
			@Override
			public long getAsLong(String column) {
				if(column == null)
					return -1;
				else if(column.compareTo("hostname") == 0)
					return 2L;
				else if(column.compareTo("title") == 0)
					return 1L;
				else if(column.compareTo("description_type") == 0)
					return AHEnergyMeter.typeColumn;
				else if(column.compareTo("option_type") == 0)
					return AHEnergyMeter.typeColumn;				
				return -1;
			}
			
			

			@Override
			public boolean getAsBool(String column) {
				if(mValue == null)
					return false;
				AHEnergyMeter temp = mValue;
				if(column != null && column.compareTo("favorite") == 0) {
					// The favorite state is loaded lazily. While it is Unknown, the favorite table
					// is queried by this meter's id and the result is cached as On or Off. A query
					// error caches nothing and returns false, so the next call queries again.
					if (temp.favorite == AHObjectEntity.Favorite.FavoriteUnknown) {

						try {
							Dao<AHFavorite, Integer> dao = mActivity
									.getHelper().getFavoriteDao();
							QueryBuilder<AHFavorite, Integer> builder = dao.queryBuilder();
							List <AHFavorite> favList = builder.where().eq("energy_meter_oid", temp.id)
									.query();

							if (favList.size() > 0) {
								temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
								return true;
							} else {
								temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
								return false;
							}

						} catch (SQLException e) {
						}

					} else {
						// A state that is already set is answered from memory. A value from
						// setAsBool therefore takes precedence over the table until dbOperation
						// writes it.
						if (temp.favorite == AHObjectEntity.Favorite.FavoriteOn) {
							return true;
						} else if (temp.favorite == AHObjectEntity.Favorite.FavoriteOff) {
							return false;
						}
					}
				}
				return false;				
			}

			@Override
			public byte[] getAsByteArray(String column) {
				// No column is held as bytes, so every key returns null.
				return null;
			}
			
			

			@Override
			public boolean saveToDb() {
				// The result only reflects whether the save request could be built. False means
				// there is no meter, its load failed, or that fetching the DAO threw.
				boolean result = true;
				if (mValue != null && !mLoadFailed) {
					try {
						// The message carries the meter DAO and the meter. getEnergyMeterDao is
						// called while the message is built, so if it throws, UpdateDb is never
						// run.
						new UpdateDb(R.string.saving)
								.execute(new AHUpdateDbMessage(mActivity
										.getHelper().getEnergyMeterDao(),
										mValue));
					} catch (SQLException ex) {
						result = false;
					}
				} else {
					result = false;
				}

				return result;
			}
	
			// Brings the favorite and zone-link tables in line with the meter, matching rows by
			// mValue.id. Returns true only if every step ran. On SQLException it stops and returns
			// false, and steps already done are not undone here.
			@Override
			public boolean dbOperation() {
				boolean result = false;
				
				try {
					// Preferiti
					Dao<AHFavorite, Integer> favDao = mActivity.getHelper()
							.getFavoriteDao();
					QueryBuilder<AHFavorite, Integer> builder = favDao.queryBuilder();
					List<AHFavorite> favList = builder.where()
							.eq("energy_meter_oid", mValue.id)
							.query();
					
					// When the state is Off, only the first matching favorite row is deleted. An
					// Unknown state, meaning the favorite was never read or set, leaves the table
					// as it is.
					if (favList.size() > 0) {
						if (mValue.favorite == AHObjectEntity.Favorite.FavoriteOff) {
							favDao.delete(favList.get(0));
						}
					} else {
						if (mValue.favorite == AHObjectEntity.Favorite.FavoriteOn) {
							AHFavorite fav = new AHFavorite();
							fav.energy_meter_oid = mValue.id;
							favDao.create(fav);
						}
					}
					// Famigliarita'			
					Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper()
							.getEnvironmentDeviceDao();
					
					QueryBuilder<AHEnvironmentDevice, Integer> builder2 = envDao.queryBuilder();
					
					List<AHEnvironmentDevice> enLis = builder2.where()
							.eq("energy_meter_oid", mValue.id)
							.query();
					
					// `pz` is a copy of the meter's list. Matched ids are removed from the copy,
					// so afterwards `parentZone` still holds every id. For example,
					// rows for zones [2, 5] and parentZone [5, 9] delete the row for 2, keep 5,
					// create 9, and leave parentZone as [5, 9].
					List<Integer> pz = new ArrayList<Integer>(mValue.parentZone);
					
					if (enLis != null) {
						// Each link row uses up at most one equal id from the copy, so duplicate
						// ids need one row each. For example, rows for zones [4, 4] and parentZone
						// [4] keep the first row and delete the second.
						for (AHEnvironmentDevice dev : enLis) {
							boolean exist = false;
							for (int i = 0; i < pz.size(); i++) {
								if (dev.environment_oid == null ? pz.get(i) == null
										: dev.environment_oid.equals(pz.get(i))) {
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
					
					// Ids still left in the copy have no link row yet, and each gets a new one.
					for (int i = 0; i < pz.size(); i++) {
						AHEnvironmentDevice ed = new AHEnvironmentDevice();
						ed.energy_meter_oid = mValue.id;
						ed.environment_oid = pz.get(i);
						envDao.create(ed);
					}
					result = true;
				} catch (SQLException e) {
				}
				
				return result;
			}			
			

			// Only "favorite" is accepted. Setting it replaces Unknown, so getAsBool then answers
			// from memory and dbOperation adds or removes the favorite row.
			@Override
			public boolean setAsBool(String column, boolean value) {
				if(mValue == null)
					return false;
				AHEnergyMeter temp = mValue;
				if(column != null && column.compareTo("favorite") == 0) {
					if (value) {
						temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
					} else {
						temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
					}
				} else {
					return false;
				}
				return true;
			}

			@Override
			public boolean setAsLong(String column, long value) {
				return false;
			}			

			@Override
			public boolean setAsByteArray(String column, byte[] value) {
				return false;
			}

			// Returns enum ordinals, the same numbers the choice lists store. -1 means there is no
			// meter, the key is null, or the column is another one.
			@Override
			public int getAsInt(String column) {
				if(mValue == null)
					return -1;
				AHEnergyMeter temp = mValue;
				if(column == null)
					return -1;
				if (column.compareTo("mode") == 0)
					return temp.getMode().ordinal();
				else if (column.compareTo("unit_measure") == 0) {
					return temp.getUnitMeasure().ordinal();						
				}
				return -1;
			}

			// The title and address are stored as given. For "unit_measure" and "mode", an
			// unrecognised value leaves the property unchanged but still returns true; only an
			// unknown column returns false.
			@Override
			public boolean setAsString(String column, String value) {
				if(mValue == null)
					return false;
				AHEnergyMeter temp = mValue;
				if(column == null)
					return false;
				if(column.compareTo("title") == 0) {
					temp.title = value;
				} else if(column.compareTo("address") == 0) {
					temp.address = value;
				} else if(column.compareTo("unit_measure") == 0) {
					if(value.compareTo("cal") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureCAL);
					} else if(value.compareTo("dal") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureDAL);
					} else if(value.compareTo("ft3") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureFT3);
					} else if(value.compareTo("galUK") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureGALUK);
					} else if(value.compareTo("galUS") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureGALUS);
					} else if(value.compareTo("hl") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureHL);
					} else if(value.compareTo("kG") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureKG);
					} else if(value.compareTo("W") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureKW);
					} else if(value.compareTo("l") == 0 || value.compareTo("lt") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureLT);
					} else if(value.compareTo("m3") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureM3);
					} else if(value.compareTo("yd3") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureYD3);
					} 
				} else if(column.compareTo("mode") == 0) {
					// Modes are matched against localized labels from getString, so the value must
					// use the current locale's wording, as createModalityList and getAsString
					// produce.
					if(value.compareTo(getString(R.string.Electricity)) == 0)
						temp.setMode(AHEntity.EnergyMeterMode.EnergyMeterModeElectricity);
					else if(value.compareTo(getString(R.string.Gas)) == 0) 
						temp.setMode(AHEntity.EnergyMeterMode.EnergyMeterModeGas);
					else if(value.compareTo(getString(R.string.HotWater)) == 0)
						temp.setMode(AHEntity.EnergyMeterMode.EnergyMeterModeHotWater);
					else if(value.compareTo(getString(R.string.Water)) == 0)
						temp.setMode(AHEntity.EnergyMeterMode.EnergyMeterModeWater);
					else if(value.compareTo(getString(R.string.HeatingCooling)) == 0) {
						temp.setMode(AHEntity.EnergyMeterMode.EnergyMeterModeHeatingCooling);						
					}
				} else {
					return false;
				}
				return true;		
			}

			// The value indexes the enum's values(), so it must be a valid ordinal, such as the
			// choice lists supply. For example, the KW ordinal selects the unit shown as "W".
			@Override
			public boolean setAsInt(String column, int value) {
				if(mValue == null)
					return false;
				AHEnergyMeter temp = mValue;
				if(column != null) {
					if (column.compareTo("unit_measure") == 0) {
						temp.setUnitMeasure(AHEntity.EnergyMeterUnitMeasure.values()[value]);						
					} else if (column.compareTo("mode") == 0) {
						temp.setMode(AHEntity.EnergyMeterMode.values()[value]);
					} else {
						return false;
					}
					return true;
				}
				return false;
			}
			
			@Override
			public boolean setAsIntArray(String column, List<Integer> value) {
				if (mValue != null) {
					AHEnergyMeter temp = mValue;
					if (column != null) {
						if (column
								.compareTo("parent_oid") == 0) {
							// This stores the caller's list itself; `dbOperation` works on a
							// copy of it.
							temp.parentZone = value;
							return true;
						}
					}
				}
				return false;
			}

			// The remaining array setters accept no column and always return false.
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

			// Returns the meter's own list, not a copy, so changes made by the caller reach the
			// meter and the next dbOperation.
			@Override
			public List<Integer> getAsIntArray(String column) {
				if (mValue != null) {
					AHEnergyMeter temp = mValue;
					if (column != null) {
						if (column
								.compareTo("parent_oid") == 0) {
							return temp.parentZone;
						}
					}
				}
				return null;
			}

			@Override
			public List<String> getAsStringArray(String column) {
				return null;
			}
			
		};
		
	}
	
	/**
	 * All four unit fields share the "unit_measure" column and so edit the same property. Only
	 * their lists of choices differ, and the mode decides which one is shown.
	 */
	protected AHField inflateUnitMeasureElectricityType() {
		AHField field = new AHField(
			"unit_measure",
			AHFieldType.TEXT_VIEW_SINGLE_CHOICE,
			R.string.UnitMeasure);
		
		field.inputType = InputType.TYPE_CLASS_TEXT;
		field.titleChooseListRes = R.string.Unit;
		field.hintRes = R.string.Disabled;
		// ELETTRICITY
		field.chooseList = createUnitMeasureElectricityList();
		
		return field;
	}
	
	protected AHField inflateUnitMeasureGasType() {
		AHField field = new AHField(
			"unit_measure",
			AHFieldType.TEXT_VIEW_SINGLE_CHOICE,
			R.string.UnitMeasure);
		
		field.inputType = InputType.TYPE_CLASS_TEXT;
		field.titleChooseListRes = R.string.Unit;
		field.hintRes = R.string.Disabled;
		// GAS
		field.chooseList = createUnitMeasureGasList();
		
		return field;
	}
	
	protected AHField inflateUnitMeasureWaterType() {
		AHField field = new AHField(
			"unit_measure",
			AHFieldType.TEXT_VIEW_SINGLE_CHOICE,
			R.string.UnitMeasure);
		
		field.inputType = InputType.TYPE_CLASS_TEXT;
		field.titleChooseListRes = R.string.Unit;
		field.hintRes = R.string.Disabled;
		// WATER
		field.chooseList = createUnitMeasureWaterList();
		
		return field;
	}
	
	protected AHField inflateUnitMeasureHeatingType() {
		AHField field = new AHField(
			"unit_measure",
			AHFieldType.TEXT_VIEW_SINGLE_CHOICE,
			R.string.UnitMeasure);
		
		field.inputType = InputType.TYPE_CLASS_TEXT;
		field.titleChooseListRes = R.string.Unit;
		field.hintRes = R.string.Disabled;
		// HEATING
		field.chooseList = createUnitMeasureHeatingList();
		
		return field;
	}
	
	/**
	 * The labels in these lists match getAsString's unit labels, so the text shown and the ordinal
	 * stored agree. Electricity offers only the unit labelled "W".
	 */
	protected List<? extends AHDictionary> createUnitMeasureElectricityList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		
		list.add(new AHIntDictionary("W",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureKW.ordinal()));
		
		return list;
	}

	/**
	 * Gas offers "m3", "l" and "kG", and the mode listener defaults to "m3".
	 */
	protected List<? extends AHDictionary> createUnitMeasureGasList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		
		list.add(new AHIntDictionary("m3",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureM3.ordinal()));
		list.add(new AHIntDictionary("l",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureLT.ordinal()));
		list.add(new AHIntDictionary("kG",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureKG.ordinal()));
		
		return list;
	}
	
	/**
	 * Backs both the water and hot-water modes, since both use the water editor.
	 */
	protected List<? extends AHDictionary> createUnitMeasureWaterList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		
		list.add(new AHIntDictionary("m3",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureM3.ordinal()));
		list.add(new AHIntDictionary("l",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureLT.ordinal()));
		list.add(new AHIntDictionary("dal",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureDAL.ordinal()));
		list.add(new AHIntDictionary("hl",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureHL.ordinal()));
		list.add(new AHIntDictionary("ft3",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureFT3.ordinal()));
		list.add(new AHIntDictionary("yd3",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureYD3.ordinal()));
		list.add(new AHIntDictionary("galUS",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureGALUS.ordinal()));
		list.add(new AHIntDictionary("galUK",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureGALUK.ordinal()));
		
		return list;
	}
	
	/**
	 * Heating/cooling offers "W" and "cal", and the mode listener defaults to "W".
	 */
	protected List<? extends AHDictionary> createUnitMeasureHeatingList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		
		list.add(new AHIntDictionary("W",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureKW.ordinal()));
		list.add(new AHIntDictionary("cal",
				AHEntity.EnergyMeterUnitMeasure.EnergyMeterUnitMeasureCAL.ordinal()));
		
		return list;
	}

}
