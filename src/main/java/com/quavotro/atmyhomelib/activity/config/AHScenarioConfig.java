/*
 * Edits a single scenario record on a configuration screen. On creation it builds the value
 * adapter held in entry, loads the scenario by id or makes a new one attached to the current page,
 * and then builds a form. The form has address, mode and key chooser fields for all three modes,
 * and only the fields of the selected mode are shown. Form fields read and write the scenario
 * through the adapter by column name. A text watcher re-checks the required fields after each edit
 * and enables or disables the done button. Saving queues an asynchronous write of the scenario,
 * and dbOperation keeps the favorite row and the zone link rows in line with the scenario's
 * in-memory state.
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
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHIntDictionary;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHScenario;
import com.quavotro.atmyhomelib.model.AHScenarioPage;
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
 * The class configure scenarios.
 *
 * @see AHPlantObjectBaseConfig 
 */

public class AHScenarioConfig extends AHPlantObjectBaseConfig {
	/** Edit text view: key (normal mode). */
	protected EditText mKeyView;
	/** Edit text view: enable key (improved mode). */
	protected EditText mKeyView1;
	/** Edit text view: start key (improved mode). */
	protected EditText mKeyView2;
	/** Edit text view: stop key (improved mode). */
	protected EditText mKeyView3;
	/** Edit text view: disable key (improved mode). */
	protected EditText mKeyView4;
	/** Edit text view: enable key (CEN plus mode). */
	protected EditText mKeyViewPlus1;
	/** Edit text view: start key (CEN plus mode). */
	protected EditText mKeyViewPlus2;
	/** Edit text view: stop key (CEN plus mode). */
	protected EditText mKeyViewPlus3;
	/** Edit text view: disable key (CEN plus mode). */
	protected EditText mKeyViewPlus4;
	/** Edit text view: Address of CEN plus devices. */
	protected EditText mCenPlusAddress;
	/** Scenario */
	private AHScenario scenario = null;
	/** Set when the stored scenario cannot be read; saveToDb then refuses, so no duplicate is created. */
	private boolean mLoadFailed = false;

	/**
	 * The steps run in a fixed order: create entry, put a scenario into it, bind the layout to
	 * entry, then add the fields, which read their values through entry.
	 */
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {		
		super.onActivityCreated (savedInstanceState);
		setTitle(R.string.Scenarios);
		setLittleIcon(R.drawable.appscen_small);
		// Must run before the load below, because it creates the entry that receives the scenario
		// at the end of the finally block.
		initDeltaValue();
		//Load the scenario or create a new one
		try {
			// An object id of -1 means no stored scenario is wanted. A lookup that finds no row
			// returns null and is handled the same way as a new scenario.
			if (getObjectId() != -1)
				scenario = mActivity.getHelper().getScenarioDao().queryForId(getObjectId());
		} catch (SQLException e) {
			mLoadFailed = true;
		} finally {
			// This runs in finally so that a failed or empty lookup still leaves a new scenario,
			// attached to the current page, in the entry. After a failed lookup it is never saved.
			if (scenario == null) {
				scenario = new AHScenario();
				scenario.page_oid = getPageId();
			}
			// The scenario object itself becomes entry.mValue, and every getter and setter in
			// initDeltaValue reads or edits that object in place.
			entry.setValue(scenario);
		}
		// inflate binds the layout to entry, so it comes after setValue and before inflateUI adds
		// sections to that layout.
		inflate();
		inflateUI();
	}

    /** 
     * Adds all views to activity UI .
     * 	
     */
	@Override
	protected void inflateUI () {		
		// mTitleView is never assigned in this class, but the watcher below is attached to it, so
		// it must already be set once this call returns.
		super.inflateUI();

		// Every address and key field for all three modes is created here. The mode handlers then
		// only switch each field's visibility, so values typed in hidden fields stay in the form.
		AHSection section = new AHSection(null, -1, false);
		AHGenericSectionLayout sec = inflateViewWithSection (section, entry);
		mInterfaceView = (EditText) inflateSectionWithField(sec, inflateInterface(), entry);		
		mAddressView = (EditText) inflateSectionWithField(sec, inflateAddress(), entry);	
		mCenPlusAddress = (EditText) inflateSectionWithField(sec, inflateCenPlusAddress(), entry);	
		mModalityView = (EditText) inflateSectionWithField(sec, inflateModality(), entry);
		mKeyView = (EditText) inflateSectionWithField(sec, inflateKey(), entry);
		mKeyView1 = (EditText) inflateSectionWithField(sec, inflateKey1(), entry);		
		mKeyView2 = (EditText) inflateSectionWithField(sec, inflateKey2(), entry);
		mKeyView3 = (EditText) inflateSectionWithField(sec, inflateKey3(), entry);
		mKeyView4 = (EditText) inflateSectionWithField(sec, inflateKey4(), entry);
		mKeyViewPlus1 = (EditText) inflateSectionWithField(sec, inflateKeyPlus1(), entry);
		mKeyViewPlus2 = (EditText) inflateSectionWithField(sec, inflateKeyPlus2(), entry);
		mKeyViewPlus3 = (EditText) inflateSectionWithField(sec, inflateKeyPlus3(), entry);
		mKeyViewPlus4 = (EditText) inflateSectionWithField(sec, inflateKeyPlus4(), entry);
		
		// Visibility is switched on the parent views, so each whole field row is shown or hidden
		// and not only its text box.
		final View pv = (View) mKeyView.getParent();
		final View pv1 = (View) mKeyView1.getParent();		
		final View pv2 = (View) mKeyView2.getParent();
		final View pv3 = (View) mKeyView3.getParent();
		final View pv4 = (View) mKeyView4.getParent();
		final View pvPlus1 = (View) mKeyViewPlus1.getParent();		
		final View pvPlus2 = (View) mKeyViewPlus2.getParent();
		final View pvPlus3 = (View) mKeyViewPlus3.getParent();
		final View pvPlus4 = (View) mKeyViewPlus4.getParent();
		final View add = (View) mAddressView.getParent();
		final View addCen = (View) mCenPlusAddress.getParent();

		AHSection section2 = new AHSection(null, -1, false);
		AHGenericSectionLayout sec2 = inflateViewWithSection (section2, entry);
		mFavoriteView = (CheckBox) inflateSectionWithField(sec2, inflateFavorite(), entry);		
		// The parent zone field is added only when the base class reports that a zone parent
		// applies.
		if (hasZoneParent())
			mParentZoneView = (EditText) inflateSectionWithField(sec2, inflateZoneParent(), entry);
		// A single shared watcher covers every field that takes part in the done-button rules, so
		// any edit to the title, an address or a key re-runs the check.
		DisableWatcher watcher = new DisableWatcher();
		mTitleView.addTextChangedListener(watcher);
		mAddressView.addTextChangedListener(watcher);
		mCenPlusAddress.addTextChangedListener(watcher);
		mKeyView.addTextChangedListener(watcher);
		mKeyView1.addTextChangedListener(watcher);
		mKeyView2.addTextChangedListener(watcher);
		mKeyView3.addTextChangedListener(watcher);
		mKeyView4.addTextChangedListener(watcher);
		mKeyViewPlus1.addTextChangedListener(watcher);
		mKeyViewPlus2.addTextChangedListener(watcher);
		mKeyViewPlus3.addTextChangedListener(watcher);
		mKeyViewPlus4.addTextChangedListener(watcher);
		
		// The mode is read from the scenario held by entry, not from the changed text. Normal
		// shows the address and single key rows. Improved shows the address and the four improved
		// key rows. CEN plus shows the CEN plus address and the four plus key rows. The done
		// button is then re-checked, because the required fields depend on the mode.
		mModalityView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				try {
					AHScenario scen = (AHScenario) entry.mValue;
					if (scen.getMode() == AHEntity.ScenarioMode.ScenarioModeNormal) {
						addCen.setVisibility(View.GONE);
						add.setVisibility(View.VISIBLE);
						pv.setVisibility(View.VISIBLE);
						pv1.setVisibility(View.GONE);
						pv2.setVisibility(View.GONE);
						pv3.setVisibility(View.GONE);
						pv4.setVisibility(View.GONE);
						pvPlus1.setVisibility(View.GONE);
						pvPlus2.setVisibility(View.GONE);
						pvPlus3.setVisibility(View.GONE);
						pvPlus4.setVisibility(View.GONE);
					} else if (scen.getMode() == AHEntity.ScenarioMode.ScenarioModeImproved) {
						addCen.setVisibility(View.GONE);
						add.setVisibility(View.VISIBLE);
						pv.setVisibility(View.GONE);
						pv1.setVisibility(View.VISIBLE);
						pv2.setVisibility(View.VISIBLE);
						pv3.setVisibility(View.VISIBLE);
						pv4.setVisibility(View.VISIBLE);	
						pvPlus1.setVisibility(View.GONE);
						pvPlus2.setVisibility(View.GONE);
						pvPlus3.setVisibility(View.GONE);
						pvPlus4.setVisibility(View.GONE);
					} else if (scen.getMode() == AHEntity.ScenarioMode.ScenarioModeCenPlus) {
						add.setVisibility(View.GONE);
						addCen.setVisibility(View.VISIBLE);
						pv.setVisibility(View.GONE);
						pv1.setVisibility(View.GONE);
						pv2.setVisibility(View.GONE);
						pv3.setVisibility(View.GONE);
						pv4.setVisibility(View.GONE);
						pvPlus1.setVisibility(View.VISIBLE);
						pvPlus2.setVisibility(View.VISIBLE);
						pvPlus3.setVisibility(View.VISIBLE);
						pvPlus4.setVisibility(View.VISIBLE);
					}
					checkDisabledField();
				} catch (ClassCastException ex) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {				
			}});
		// The watchers fire only on later edits, so the done-button state and the row visibility
		// for the loaded mode are applied once here. The same mode table as the watcher is used.
		checkDisabledField();
		try {
			AHScenario scen = (AHScenario) entry.mValue;
			if (scen.getMode() == AHEntity.ScenarioMode.ScenarioModeNormal) {
				add.setVisibility(View.VISIBLE);
				addCen.setVisibility(View.GONE);
				pv.setVisibility(View.VISIBLE);
				pv1.setVisibility(View.GONE);
				pv2.setVisibility(View.GONE);
				pv3.setVisibility(View.GONE);
				pv4.setVisibility(View.GONE);
				pvPlus1.setVisibility(View.GONE);
				pvPlus2.setVisibility(View.GONE);
				pvPlus3.setVisibility(View.GONE);
				pvPlus4.setVisibility(View.GONE);
			} else if (scen.getMode() == AHEntity.ScenarioMode.ScenarioModeImproved) {
				add.setVisibility(View.VISIBLE);
				addCen.setVisibility(View.GONE);
				pv.setVisibility(View.GONE);
				pv1.setVisibility(View.VISIBLE);
				pv2.setVisibility(View.VISIBLE);
				pv3.setVisibility(View.VISIBLE);
				pv4.setVisibility(View.VISIBLE);
				pvPlus1.setVisibility(View.GONE);
				pvPlus2.setVisibility(View.GONE);
				pvPlus3.setVisibility(View.GONE);
				pvPlus4.setVisibility(View.GONE);				
			} else if (scen.getMode() == AHEntity.ScenarioMode.ScenarioModeCenPlus) {
				add.setVisibility(View.GONE);
				addCen.setVisibility(View.VISIBLE);
				pv.setVisibility(View.GONE);
				pv1.setVisibility(View.GONE);
				pv2.setVisibility(View.GONE);
				pv3.setVisibility(View.GONE);
				pv4.setVisibility(View.GONE);
				pvPlus1.setVisibility(View.VISIBLE);
				pvPlus2.setVisibility(View.VISIBLE);
				pvPlus3.setVisibility(View.VISIBLE);
				pvPlus4.setVisibility(View.VISIBLE);				
			}
		} catch (ClassCastException ex) {
		}
	}

	 /** 
     * Checks if all required fields are filled in and enables the done button accordingly.
     * 
     */
	public void checkDisabledField() {
		// Returns without change when entry is null. Normal mode needs a title, an address and a
		// key. Improved and CEN plus need a title, their own address, and at least one of their
		// four keys whose text is not the None string. For example, if all four improved keys read
		// None the button is disabled, and setting the start key to "02" enables it. A mode
		// outside these three leaves the button as it was.
		try 
		{
			if (entry != null) {
				AHScenario scen = (AHScenario) entry.mValue;

				if (scen.getMode() == AHEntity.ScenarioMode.ScenarioModeNormal) {
					if (
							(mTitleView.getText().length() == 0) ||
							(mAddressView.getText().length() == 0) ||
							(mKeyView.getText().length() == 0)){
						doneButton.setEnabled(false);
					} else {
						doneButton.setEnabled(true);
					}
				} else if (scen.getMode() == AHEntity.ScenarioMode.ScenarioModeImproved) {
					if (
							(mTitleView.getText().length() == 0) ||
							(mAddressView.getText().length() == 0) ||
							((mKeyView1.getText().toString().compareTo(getString(R.string.None)) == 0) &&
									(mKeyView2.getText().toString().compareTo(getString(R.string.None)) == 0) &&
									(mKeyView3.getText().toString().compareTo(getString(R.string.None)) == 0) &&
									(mKeyView4.getText().toString().compareTo(getString(R.string.None)) == 0))){
						doneButton.setEnabled(false);
					} else {
						doneButton.setEnabled(true);
					}
				} else if (scen.getMode() == AHEntity.ScenarioMode.ScenarioModeCenPlus) {
					if (
							(mTitleView.getText().length() == 0) ||
							(mCenPlusAddress.getText().length() == 0) ||
							((mKeyViewPlus1.getText().toString().compareTo(getString(R.string.None)) == 0) &&
									(mKeyViewPlus2.getText().toString().compareTo(getString(R.string.None)) == 0) &&
									(mKeyViewPlus3.getText().toString().compareTo(getString(R.string.None)) == 0) &&
									(mKeyViewPlus4.getText().toString().compareTo(getString(R.string.None)) == 0))){
						doneButton.setEnabled(false);
					} else {
						doneButton.setEnabled(true);
					}					
				}
			}
		}
		catch (ClassCastException exeption)
		{

		}
	}

	/**
	 * Acts in afterTextChanged, so the check sees the text after the edit is complete.
	 */
	private class DisableWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			checkDisabledField();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {						
		}

	}

	@Override
	protected void inflate () {		
		super.inflate();
		layout.init(entry);		
	}
	
	@Override
	protected AHField inflateAddress () {		
		// Column "address" maps to scenario.address in getAsString and setAsString.
		AHField field = new AHField("address",
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE,
				R.string.Address);
		field.titleChooseListRes = R.string.Address;
		field.chooseList = createAddressList();
		return field;
	}
	
	protected AHField inflateCenPlusAddress () {		
		// This also uses column "address", so it and the normal address field read and write the
		// same scenario.address. Only the choice list differs: 0 to 2047 here, 1 to 99 there.
		AHField field = new AHField("address",
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE,
				R.string.Address);
		field.titleChooseListRes = R.string.Address;
		field.chooseList = createCenPlusAddressList();
		return field;
	}
	
	protected AHField inflateKey () {		
		// Column "key" maps to scenario.key, with choices 1 to 16 from createKeyList.
		AHField field = new AHField("key",
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Key);
		field.chooseList = createKeyList();
		field.titleChooseListRes = R.string.Key;
		return field;
	}	
	
	/**
	 * Columns key1 to key4 map to keyEnable, keyStart, keyStop and keyDisable. The improved and
	 * CEN plus variants use the same column names, so both sets edit the same four stored values
	 * and differ only in their choice lists.
	 */
	protected AHField inflateKey1 () {		
		AHField field = new AHField("key1",
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.KeyEnable);		
		field.chooseList = createKeyListImproved();
		field.titleChooseListRes = R.string.KeyEnable;
		field.hintRes = R.string.None;
		return field;
	}
	
	/**
	 * Same column as inflateKey1, but its choices run from 0 to 31 and come from
	 * createKeyListPlus.
	 */
	protected AHField inflateKeyPlus1 () {		
		AHField field = new AHField("key1", 
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.KeyEnable);		
		field.chooseList = createKeyListPlus();
		field.titleChooseListRes = R.string.KeyEnable;
		field.hintRes = R.string.None;
		return field;
	}
	
	protected AHField inflateKey2 () {		
		AHField field = new AHField("key2",
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.KeyStart);
		field.chooseList = createKeyListImproved();
		field.titleChooseListRes = R.string.KeyStart;
		field.hintRes = R.string.None;
		return field;
	}
	
	protected AHField inflateKeyPlus2 () {		
		AHField field = new AHField("key2",
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.KeyStart);
		field.chooseList = createKeyListPlus();
		field.titleChooseListRes = R.string.KeyStart;
		field.hintRes = R.string.None;
		return field;
	}
	
	protected AHField inflateKey3 () {		
		AHField field = new AHField("key3",
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.KeyStop);
		field.chooseList = createKeyListImproved();
		field.titleChooseListRes = R.string.KeyStop;
		field.hintRes = R.string.None;
		return field;
	}
	
	protected AHField inflateKeyPlus3 () {		
		AHField field = new AHField("key3",
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.KeyStop);
		field.chooseList = createKeyListPlus();
		field.titleChooseListRes = R.string.KeyStop;
		field.hintRes = R.string.None;
		return field;
	}
	
	protected AHField inflateKey4 () {		
		AHField field = new AHField("key4",
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.KeyDisable);
		field.chooseList = createKeyListImproved();
		field.titleChooseListRes = R.string.KeyDisable;
		field.hintRes = R.string.None;
		return field;
	}
	
	protected AHField inflateKeyPlus4 () {		
		AHField field = new AHField("key4",
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.KeyDisable);
		field.chooseList = createKeyListPlus();
		field.titleChooseListRes = R.string.KeyDisable;
		field.hintRes = R.string.None;
		return field;
	}
	
	/**
	 * Builds 2048 entries for n from 0 to 2047. Each pairs the Address string plus n with n
	 * formatted by %02d. For example, 7 gives "07", and 2047 stays "2047" because %02d only pads
	 * to two digits.
	 */
	protected List<? extends AHDictionary> createCenPlusAddressList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();

		for (int n = 0; n <= 2047; n++)
		{
			list.add(new AHStringDictionary(new String (getString(R.string.Address) + " " + n)
			, String.format("%02d", n)));
		} 		
		return list;		
	}
	
	@Override
	protected List<? extends AHDictionary> createAddressList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();

		for (int n = 1; n <= 99; n++)
		{
			list.add(new AHStringDictionary(new String (getString(R.string.Address) + " " + n)
			, String.format("%02d", n)));
		} 		
		return list;
	}

	/**
	 * Builds 16 entries for n from 1 to 16 using plain %d, so 3 gives "3" with no padding, unlike
	 * the other key lists.
	 */
	protected List<? extends AHDictionary> createKeyList() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();

		for (int n = 1; n <= 16; n++)
		{
			list.add(new AHStringDictionary(new String (getString(R.string.Command) + " " + n)
			, String.format("%d", n)));
		} 		
		return list;
	}	
	
	/**
	 * A None entry with value "-1" comes first, then commands 0 to 31 as two-digit values, for 33
	 * entries in total.
	 */
	protected List<? extends AHDictionary> createKeyListPlus() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		list.add(new AHStringDictionary(new String (getString(R.string.None)) , "-1"));
		for (int n = 0; n <= 31; n++)
		{
			list.add(new AHStringDictionary(new String (getString(R.string.Command) + " " + n)
			, String.format("%02d", n)));
		} 		
		return list;
	}		
	
	/**
	 * A None entry with value "-1" comes first, then commands 0 to 99, for 101 entries in total.
	 */
	protected List<? extends AHDictionary> createKeyListImproved() {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		list.add(new AHStringDictionary(new String (getString(R.string.None)) , "-1"));
		for (int n = 0; n <= 99; n++)
		{
			list.add(new AHStringDictionary(new String (getString(R.string.Command) + " " + n)
			, String.format("%02d", n)));
		} 		
		return list;
	}	
		
	/**
	 * Shows the Normal string as a hint. The choices are the three modes from createModalityList.
	 */
	protected AHField inflateModality () {		
		AHField field = new AHField("mode", 
				AHFieldType.TEXT_VIEW_SINGLE_CHOICE,
				R.string.Mode);
		field.inputType = InputType.TYPE_CLASS_TEXT;		
		field.hintRes = R.string.Normal;
		field.chooseList = createModalityList();
		field.titleChooseListRes = R.string.Mode;
		return field;
	}

	/**
	 * Each value is the mode's enum ordinal. setAsInt("mode") turns it back with
	 * ScenarioMode.values()[value], so these values only stay valid while they match the enum
	 * order.
	 */
	protected List<? extends AHDictionary> createModalityList () {
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		list.add(new AHIntDictionary(getString(R.string.Normal), AHEntity.ScenarioMode.ScenarioModeNormal.ordinal()));
		list.add(new AHIntDictionary(getString(R.string.Improved), AHEntity.ScenarioMode.ScenarioModeImproved.ordinal()));
		list.add(new AHIntDictionary(getString(R.string.CenPlus), AHEntity.ScenarioMode.ScenarioModeCenPlus.ordinal()));
		return list;
	}
	
    /** 
     * Initializes delta value
     * 
     */
	protected void initDeltaValue () {
		// The adapter maps form column names onto the AHScenario held in mValue, matching each
		// column name exactly with compareTo. Unknown or null columns give null, false or -1,
		// depending on the getter or setter. Favorite and zone changes stay in memory until
		// dbOperation writes them.
		entry = new AHDeltaValue<AHScenario>(R.string.Scenario, R.drawable.appscen_small_2x, true) {

			@Override
			public String getAsString (final String column) {
				// For parent_oid with an empty zone list, the list is filled on first use from the
				// zoneId argument and, for a stored scenario, from its environment-device links.
				// The list is kept only if something was found. The result joins the zone titles
				// with ", ", so zones titled Kitchen and Hall give "Kitchen, Hall". Zones with no
				// row are skipped, and a query error returns null.
				String text = null;
				if ( mValue != null) {
					AHScenario temp = (AHScenario) mValue;
					if (column != null) {
						if (column.compareTo("title") == 0)
							return temp.title;
						else if (column.compareTo("address") == 0)
							return temp.address;
						else if (column.compareTo("interface") == 0)
							return temp.inter;
						else if (column.compareTo("key") == 0)
							return temp.key;
						else if (column.compareTo("key1") == 0)
							return temp.keyEnable;
						else if (column.compareTo("key2") == 0)
							return temp.keyStart;
						else if (column.compareTo("key3") == 0)
							return temp.keyStop;
						else if (column.compareTo("key4") == 0)
							return temp.keyDisable;
						else if (column.compareTo("parent_oid") == 0)
						{
							if (temp.parentZone.size() == 0) {
								try {
									List<Integer> parentId = new ArrayList<Integer>();
									int zon = -1;
									// The zone the screen was opened from is added before the
									// zones already linked in the database.
									if (getArguments() != null)
										zon = getArguments().getInt("zoneId", -1);
									if (zon != -1)
										parentId.add(zon);

									if (temp.id != null) {
										QueryBuilder <AHEnvironmentDevice, Integer> builder = mActivity.getHelper()
												.getEnvironmentDeviceDao().queryBuilder();
										List<AHEnvironmentDevice> environmentDevices = builder.selectColumns("environment_oid")
												.where().eq("scenario_oid", temp.id).query();

										for (AHEnvironmentDevice dev : environmentDevices)
											parentId.add(dev.environment_oid);
									}

									if (parentId.size() > 0)
										temp.parentZone = parentId;
								} catch (SQLException e) {								
								}
								// Also reached after a query error, which leaves the list empty,
								// so None is shown.
								if (temp.parentZone.size() == 0)
									return getString(R.string.None);
							}
							for (Integer zoneId : temp.parentZone) {
								try {
									AHEnvironment env = mActivity.getHelper()
											.getEnvironmentDao().queryForId(zoneId);
									if (env != null) 
										text = ((text == null) ? new String(): (text.concat(", "))).concat(env.title);
								} catch (SQLException e) {
									text = null;
									break;
								}
							}
							return text;
						} else
						if (column.compareTo("page_oid") == 0) {
							// A null page id shows the Main string. If the page has no row or the
							// query fails, the method falls through and returns null.
							if (getPageId() == null)
								return getResources().getString(R.string.Main);
							try {
								AHScenarioPage scPage = mActivity.
										getHelper().getScenarioPageDao().queryForId(getPageId());
								if (scPage != null)
									return scPage.title;
							} catch (SQLException e) {
								text = null;
							}				
						} else if (column.compareTo("mode") == 0) {
							switch (temp.getMode()) {
							case ScenarioModeNormal:
								return getString(R.string.Normal);
							case ScenarioModeImproved:
								return getString(R.string.Improved);
							case ScenarioModeCenPlus:
								return getString(R.string.CenPlus);
							default:
								break;
							}
						}
					}
				}
				return text;
			}

			@Override
			public boolean setAsString (final String column, String value) {
				boolean ok = true;
				if ( mValue != null) {
					AHScenario temp = (AHScenario) mValue;
					if (column != null) {
						if (column.compareTo("title") == 0)
							temp.title = value;
						else if (column.compareTo("interface") == 0)
							temp.inter = value;
						else if (column.compareTo("address") == 0)
							temp.address = value;
						else if (column.compareTo("key") == 0)
							temp.key = value;
						else if (column.compareTo("key1") == 0)
							temp.keyEnable = value;
						else if (column.compareTo("key2") == 0)
							temp.keyStart = value;
						else if (column.compareTo("key3") == 0)
							temp.keyStop = value;
						else if (column.compareTo("key4") == 0)
							temp.keyDisable = value;
						else if (column.compareTo("mode") == 0) {
							if (value.compareTo(getString(R.string.Normal)) == 0)
								temp.setMode(AHEntity.ScenarioMode.ScenarioModeNormal);
							else if (value.compareTo(getString(R.string.Improved)) == 0)
								temp.setMode(AHEntity.ScenarioMode.ScenarioModeImproved);
							else if (value.compareTo(getString(R.string.CenPlus)) == 0)
								temp.setMode(AHEntity.ScenarioMode.ScenarioModeCenPlus);
						}
						else						
							ok = false;
					} else
						ok = false;
				} else
					ok = false;
				return ok;
			}
			
			@Override
			public boolean getAsBool (final String column) {				
				if ( mValue != null) {
					AHScenario temp = (AHScenario) mValue;
					if (column != null) {
						if (column.compareTo("favorite") == 0) {
							if (temp.favorite == AHObjectEntity.Favorite.FavoriteUnknown) {
								try {
									Dao<AHFavorite, Integer> dao = mActivity.getHelper().getFavoriteDao();
									QueryBuilder<AHFavorite, Integer> builder = dao.queryBuilder();
									if (builder.where().eq("scenario_oid", temp.id).query().size() > 0 ) {									
										temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
										return true;
									} 
									else { 
										temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
										return false;
									}
								}	catch (SQLException ex) {
									return false;
								}

							} else if (temp.favorite == AHObjectEntity.Favorite.FavoriteOn)
								return true;
							else if (temp.favorite == AHObjectEntity.Favorite.FavoriteOff)
								return false;
						}						
					}
				}
				return false;
			}

			@Override
			public boolean setAsBool(String column, boolean value) {
				boolean ok = true;
				if ( mValue != null) {
					AHScenario temp = (AHScenario) mValue;
					if (column != null) {				
						if (column.compareTo("favorite") == 0) {
							if (value)
								temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
							else
								temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
						} else
							ok = false;
					} else
						ok = false;
				} else
					ok = false;
				return ok;
			}

			@Override
			public boolean setAsLong(String column, long value) {
				return false;
			}

			@Override
			public long getAsLong(String column) {
				if (column != null) {
					if (column.compareTo("hostname") == 0)
						return 2L;
					else if (column.compareTo("title") == 0)
						return 1L;
					else if (column.compareTo("description_type") == 0)
						return AHScenario.typeColumn;
					else if (column.compareTo("option_type") == 0)
						return AHScenario.typeColumn;
				}
				return -1L;
			}

			@Override
			public boolean setAsByteArray(String column, byte[] value) {
				boolean ok = false;
				if ( mValue != null) {
					AHScenario temp = (AHScenario) mValue;
					if (column != null) {
						if (column.compareTo("image") == 0) {
							ok = true;
							temp.image = value;
						}
					}
				}
				return ok;
			}
			
			@Override
			public boolean setAsIntArray (String column, List<Integer> value) {
				boolean ok = false;
				if ( mValue != null) {
					AHScenario temp = (AHScenario) mValue;
					if (column != null) {
						if (column.compareTo("parent_oid") == 0)
						{
							ok = true;
							// The list is stored by reference, not copied; dbOperation works on a
							// copy of it.
							temp.parentZone = value;
						} 
					}
				}
				return ok;
			}
			
			@Override
			public int getAsInt(String column) {
				if ( mValue != null) {
					AHScenario temp = (AHScenario) mValue;
					if (column != null) {
						if (column.compareTo("page_oid") == 0)
							return temp.page_oid;
						else if (column.compareTo("mode") == 0)
							return temp.getMode().ordinal();
					}
				}
				return -1;
			} 
			
			@Override
			public boolean setAsInt(String column, int value) {
				boolean ok = true;
				if ( mValue != null) {
					AHScenario temp = (AHScenario) mValue;
					if (column != null) {
						if (column.compareTo("mode") == 0)
							temp.setMode(AHEntity.ScenarioMode.values()[value]);	
						else if (column.compareTo("page_oid") == 0)
							temp.page_oid = getPageId();
						else
							ok = false;
					} else
						ok = false;
				} else
					ok = false;
				return ok;
			}
			
			@Override
			public List<String> getAsStringArray(String column) {
				return null;
			}

			@Override
			public List<Integer> getAsIntArray(String column) {
				if (mValue != null) {
					AHScenario temp = (AHScenario) mValue;
					if (column != null) {
						if (column.compareTo("parent_oid") == 0)
							return temp.parentZone;
					}
				}
				return null;
			}

			@Override
			public byte[] getAsByteArray(String column) {
				if (mValue != null) {
					AHScenario temp = (AHScenario) mValue;
					if (column != null) {
						if (column.compareTo("image") == 0)
							return temp.image;
					}
				}
				return null;
			}

			@Override
			public boolean setAsStringArray (String column, List<String> value) {
				return false;
			}

			@Override
			public boolean setAsBoolArray (String column, List<Boolean> value) {
				return false;
			}

			@Override
			public boolean setAsLongArray (String column, List<Long> value) {
				return false;
			}

			@Override
			public boolean dbOperation() {
				boolean ok = true;
				try {
					Dao<AHFavorite, Integer> favDao = mActivity.getHelper().getFavoriteDao();
					QueryBuilder<AHFavorite, Integer> builder = favDao.queryBuilder();
					List<AHFavorite> favList = builder.where().eq("scenario_oid", ((AHScenario) mValue).id).query();
					
					// An existing row with the flag Off deletes the first matching row. No row
					// with the flag On creates one. Unknown or matching states write nothing.
					if (favList.size() > 0) {
						if (((AHScenario) mValue).favorite == AHObjectEntity.Favorite.FavoriteOff) 
							favDao.delete(favList.get(0));
					} else if (((AHScenario) mValue).favorite == AHObjectEntity.Favorite.FavoriteOn) {
						AHFavorite fav = new AHFavorite();
						fav.scenario_oid = ((AHScenario) mValue).id;
						favDao.create(fav);
					}
					Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
					QueryBuilder<AHEnvironmentDevice, Integer> builder2 = envDao.queryBuilder();
					List<AHEnvironmentDevice> enLis = builder2.where().eq("scenario_oid", ((AHScenario) mValue).id).query();
					// pz is a copy of the scenario's parentZone list, and the loops below remove
					// matched ids from the copy. After this runs, parentZone still holds every id.
					// For example, links to zones {3, 5} and parentZone [5, 7] delete link 3,
					// keep 5, create 7, and leave parentZone as [5, 7].
					List<Integer> pz = new ArrayList<Integer>(((AHScenario) mValue).parentZone);
					if (enLis != null)
						for (AHEnvironmentDevice dev : enLis) {
							boolean exist = false;
							for (int i = 0; i < pz.size(); i++) {
								// Compares ids in a null-safe way. Each link consumes at most one
								// equal id, so a list [5, 5] with one link to 5 keeps that link
								// and creates a second one.
								if (dev.environment_oid == null ? pz.get(i) == null : dev.environment_oid.equals(pz.get(i))) {	
									pz.remove(i);
									exist = true;
									break;
								}
							}
							if (!exist)
								envDao.delete(dev);
						}
					// The ids left in the copy have no link yet, and each gets a new row.
					for (int i = 0; i < pz.size(); i++) {
						AHEnvironmentDevice ed = new AHEnvironmentDevice();
						ed.scenario_oid = ((AHScenario) mValue).id;
						ed.environment_oid = pz.get(i);
						envDao.create(ed);
					}
				} catch (SQLException e) {
					ok = false;
				}
				return ok;
			}

			@Override
			public boolean saveToDb() {
				boolean ok = true;
				// A null scenario or a failed load returns false and queues nothing. Otherwise the
				// scenario DAO and the scenario are handed to UpdateDb in a single message.
				if (mValue != null && !mLoadFailed)
					try {
						// The save runs asynchronously. true means it was queued, not that the row
						// was written; only a failed load or an error getting the DAO returns false.
						new UpdateDb(R.string.saving).execute(new AHUpdateDbMessage(mActivity.getHelper().getScenarioDao(), (AHScenario) mValue));
					} catch (SQLException e) {
						ok = false;
					}
				else
					ok = false;
				return ok;
			}
		};
	}
}
