/*
 * Shared base for the config screens of plant objects. It builds AHField descriptors for common
 * columns (page, mode, interface, address, timing, favourite, parent zones) and the choice lists
 * those fields offer. The default inflateUI shows only title and page. The zone helpers read
 * environments and environment-device links through the activity's DAO helper and return an empty
 * result, or false, when a query fails. Saving delegates to whatever entry is set.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.text.InputType;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHIntDictionary;
import com.quavotro.atmyhomelib.model.AHPlantObject;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHStringDictionary;
import com.quavotro.atmyhomelib.util.AHConstants;
import com.quavotro.atmyhomelib.util.AHFieldType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AHPlantObjectBaseConfig extends AHObjectAHBaseConfig {

	protected static final String		PARENTZONE_ID = "parentZoneId";
	protected static final String		PLANT_ID = "plantId";
	/**
	 * Of these views, only mPageView is assigned in this class.
	 */
	protected EditText 		mPageView;
	protected CheckBox		mFavoriteView;
	protected EditText		mModalityView;
	protected EditText		mParentZoneView;
	protected EditText		mAddressView;
	protected EditText		mInterfaceView;
	protected EditText		mPasswordView;
	protected EditText		mTimerView;
	private List<? extends AHPlantObject>	plantObjectList;
	
	@Override
	protected void
	inflateUI()
	{
		AHSection section = new AHSection(null, -1, false);
		AHGenericSectionLayout sec = inflateViewWithSection(section, entry);
		mTitleView = (EditText) inflateSectionWithField(sec, inflateTitle(), entry);
		// The title and page fields share one untitled section bound to entry.
		mPageView = (EditText) inflateSectionWithField(sec, inflatePage(), entry);
	}

	protected AHField
	inflateEditText(String columnName, int titleRes, int hintRes)
	{
	    AHField field = new AHField(columnName, AHFieldType.EDIT_TEXT, titleRes);
	    // Only the capitalise-sentences flag is set, with no input class bits. A negative hintRes
	    // leaves the field's default hint.
	    field.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
	    if (hintRes >= 0) field.hintRes = hintRes;
	    return field;
	}
	
	protected AHField
	inflatePlantModality()
	{
	    // A text view with no choice list, for the plantMode column.
	    AHField field = new AHField("plantMode", AHFieldType.TEXT_VIEW_NO_CHOICE, R.string.Mode);
	    return field;
	}
	
	protected AHField
	inflatePage()
	{
	    AHField field = new AHField("page_oid", AHFieldType.TEXT_VIEW, R.string.Page);
	    field.inputType = InputType.TYPE_CLASS_TEXT;
	    // Main is shown when no page is set.
	    field.hintRes = R.string.Main;
	    return field;
	}
	
	protected AHField
	inflateInterface()
	{
	    AHField field = new AHField("interface", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Interface);
	    field.inputType = InputType.TYPE_CLASS_TEXT;
	    field.titleChooseListRes = R.string.Interface;
	    field.chooseList = createInterfaceList();
	    return field;
	}
	
	protected AHField
	inflateAddress()
	{
	    AHField field = new AHField("address", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Address);
	    field.titleChooseListRes = R.string.Address;
	    field.chooseList = createAddressList();
	    return field;
	}

	protected AHField
	inflateTimer()
	{
	    AHField field = new AHField("timing", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Timing);
	    field.inputType = InputType.TYPE_CLASS_TEXT;
	    field.titleChooseListRes = R.string.Timing;
	    field.hintRes = R.string.Disabled;
	    field.chooseList = createTimingList();
	    return field;
	}
	
	
	protected AHField
	inflateFavorite()
	{
	    AHField field = new AHField("favorite", AHFieldType.CHECK_BOX, R.string.Favorite);
	    return field;
	}
	
	protected boolean
	hasZoneParent()
	{
		boolean result = false;
		try
		{
			List<AHEnvironment> listEnv  = mActivity.getHelper().getEnvironmentDao().queryForAll();
			// True once at least one environment exists; a failed query counts as none.
			if (listEnv.size() > 0) result = true;
		}
		catch (SQLException e)
		{
		}
		return result;
	}
	
	protected AHField
	inflateZoneParent()
	{
	    // Several zones can be picked for the parent_oid column.
	    AHField field = new AHField("parent_oid", AHFieldType.TEXT_VIEW_MULTIPLE_CHOICE, R.string.Zones);
	    field.chooseList = createParentZoneList();
	    return field;
	}
	
	protected List<? extends AHDictionary>
	createParentZoneList()
	{
		// One entry per environment, keyed by its id and shown with its white icon. The list is
		// empty when the query fails.
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		try
		{
			AHIntDictionary dict;
			List<AHEnvironment> listEnv  = mActivity.getHelper().getEnvironmentDao().queryForAll();
			for (AHEnvironment en : listEnv)
			{
				dict = new AHIntDictionary(en.title, en.id);
				dict.resId = AHConstants.displayedWhiteIcon(en.icon);		
				list.add(dict);
			}
		}
		catch (SQLException e)
		{
		}
		return list;
	}
	
	protected List<? extends AHDictionary>
	createInterfaceList()
	{
		// Main maps to "00", then Interface 1 to 15 map to two-digit codes; for example i=7 gives
		// "07". That makes 16 entries.
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		// create STRING DICTIONARY CLASS --> AHDictionary 
		list.add(new AHStringDictionary(getString(R.string.Main),"00"));
		for (int i=1;i<16;++i) {
			list.add(new AHStringDictionary(new String(getString(R.string.Interface) + " " + i),String.format("%02d", i)));
		}
		return list;
	}
	

	
	protected List<? extends AHDictionary>
	createAddressList()
	{
		// The list has 1 general entry, 255 groups, 11 ambients and 175 addresses, 442 entries in
		// all. Example: address 3.12 gives "03" + "12" = "0312".
		List<AHDictionary> list = new ArrayList<AHDictionary>();

		// create STRING DICTIONARY CLASS --> AHDictionary
		
		// all
		list.add(new AHStringDictionary(getString(R.string.General),"0000"));
		// 8a groups
		for (int i=1;i<256;i++) {
			// Group codes are "#" plus three digits, "#001" to "#255".
			list.add(new AHStringDictionary(new String(getString(R.string.Group) + " " + i),"#" + String.format("%03d", i)));
		}
		
		// 8he area
		for (int i=0;i<11;i++) {
			list.add(new AHStringDictionary(new String(getString(R.string.Ambient) + " " + i),String.format("%02d", i)));
		}
		// 8ux area
		for (int i=0;i<11;i++) {
			for (int j=0;j<16;j++) {
				// Skipping 0.0 keeps "0000" only for the General entry.
				if ((i!=0) || (j!=0)) list.add(new AHStringDictionary(new String(getString(R.string.Address) + " " + i + "." + j),String.format("%02d", i)+String.format("%02d", j)));
			}
		}
		
		return list;
	}
	
	protected List<? extends AHDictionary>
	createTimingList()
	{
		List<AHDictionary> list = new ArrayList<AHDictionary>();
		
		// timing_list must hold at least nine strings. Each value stored is an enum ordinal, so
		// reordering SwitchTiming changes the stored values.
		String[] ar = getResources().getStringArray(R.array.timing_list);
		
		list.add(new AHIntDictionary(ar[0],(int) AHEntity.SwitchTiming.LightTimingNone.ordinal()));
		list.add(new AHIntDictionary(ar[1],(int) AHEntity.SwitchTiming.LightTiming500ms.ordinal()));
		list.add(new AHIntDictionary(ar[2],(int) AHEntity.SwitchTiming.LightTiming30s.ordinal()));
		list.add(new AHIntDictionary(ar[3],(int) AHEntity.SwitchTiming.LightTiming1m.ordinal()));
		list.add(new AHIntDictionary(ar[4],(int) AHEntity.SwitchTiming.LightTiming2m.ordinal()));
		list.add(new AHIntDictionary(ar[5],(int) AHEntity.SwitchTiming.LightTiming3m.ordinal()));
		list.add(new AHIntDictionary(ar[6],(int) AHEntity.SwitchTiming.LightTiming4m.ordinal()));
		list.add(new AHIntDictionary(ar[7],(int) AHEntity.SwitchTiming.LightTiming5m.ordinal()));
		list.add(new AHIntDictionary(ar[8],(int) AHEntity.SwitchTiming.LightTiming15m.ordinal()));
		return list;
	}
	
	
	protected List<Integer>
	getParentZone (String column, int id)
	{
		// Collects the environment_oid of every environment-device row whose given column equals
		// id. Failures are logged, and the rows read so far are returned.
		List<Integer> parentZone = new ArrayList<Integer>();
		Map<String, Object> m = new HashMap<String, Object>();
		m.put(column,id);
		try
		{
			for (AHEnvironmentDevice device : mActivity.getHelper().getEnvironmentDeviceDao().queryForFieldValues(m))
				parentZone.add(device.environment_oid);
		}
		catch (SQLException e)
		{
			Log.e("AHPlantObjectBaseConfig", "Query of parent zones failed", e);
		}
		catch (RuntimeException e)
		{
			Log.e("AHPlantObjectBaseConfig", "Query of parent zones failed", e);
		}
		
		return parentZone;
	}
	
	
	@Override
	protected void
	doSaveAction (int saveMode)
	{
		// saveMode is ignored; the save is left entirely to entry.
		if (entry != null)
			entry.saveToDb();
	}

}
