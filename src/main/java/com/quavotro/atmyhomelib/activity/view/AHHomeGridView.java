/*
 * Builds the home-screen grid of shortcut cells, with each cell's label, icon, visibility and
 * target activity taken from preferences. When inflation finishes, it reads the stored license
 * value to size the grid at 12 or 6 cells and installs the inner adapter. For each cell, the
 * adapter looks up a 1-based preference key. An int "home_res_N" resource id takes priority;
 * otherwise it reads a string "home_res_txt_N", whose default depends on the license. Whichever
 * key was found is then passed through the matching overloads of the lookup methods below, which
 * return -1 or null when nothing matches.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;

public class AHHomeGridView extends GridView {

    private LayoutInflater mInflater;

    public AHHomeGridView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public AHHomeGridView(Context context) {
	super(context);
    }

    @Override
    protected void onFinishInflate() {
	super.onFinishInflate();

	// Set the background
	setBackgroundColor(Color.TRANSPARENT);

	// Must be assigned before setAdapter, because the adapter's getView inflates cells through
	// this field.
	mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	SharedPreferences settings = getContext().getSharedPreferences("license", Context.MODE_PRIVATE);
	// The license is stored as an enum ordinal in the "license" preferences file; when nothing is
	// stored, the default is NotCheckedNotAllowed, which gives the 6-cell grid.
	AHMainActivity.License license = AHMainActivity.License.values()[settings.getInt("license_type",
		AHMainActivity.License.NotCheckedNotAllowed.ordinal())];

	// The two cell counts match the two default tables in getDefaultDrawable: 12 entries for
	// licensed states and 6 for NotLicensed or NotCheckedNotAllowed.
	int numResources = 12;
	if (license == AHMainActivity.License.NotLicensed || license == AHMainActivity.License.NotCheckedNotAllowed)
	    numResources = 6;

	setAdapter(new ImageAdapter(numResources, license));
    }

    private class ImageAdapter extends BaseAdapter {

	/**
	 * Fixed at construction, so a license change only takes effect when the view is inflated
	 * again.
	 */
	private int mCount;
	AHMainActivity.License mLicense;

	public ImageAdapter(int cnt, AHMainActivity.License license) {
	    mCount = cnt;
	    mLicense = license;
	}

	@Override
	public int getCount() {
	    return mCount;
	}

	@Override
	public Object getItem(int position) {
	    return null;
	}

	@Override
	public long getItemId(int position) {
	    return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    AHHomeGridItem homeButtonWidget;
	    if (convertView == null) {
		// Inflated with no parent, and the cast requires the root of griditem_layout to be an
		// AHHomeGridItem; recycled views are reused as they are.
		homeButtonWidget = (AHHomeGridItem) mInflater.inflate(R.layout.griditem_layout, null);
	    }
	    else {
		homeButtonWidget = (AHHomeGridItem) convertView;
	    }

	    // Preference keys are 1-based while positions are 0-based, so position 0 reads
	    // "home_res_1"; -1 means no resource id was saved for this cell.
	    int drawable = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(
		    String.format("home_res_%d", position + 1), -1);
	    int text;
	    String drawableStr = null;
	    // A saved int id takes priority, and drawableStr then stays null, which selects the int
	    // overloads for the icon and class lookups further down.
	    if (drawable > -1) {
		text = getStringFromPreferences(drawable);
	    }
	    else {
		// With no saved id, the string key is used, falling back to the license default; for
		// example, position 2 (cell 3) defaults to "appamb_small_black" when licensed and
		// "apptelec_small_black" otherwise.
		drawableStr = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
			String.format("home_res_txt_%d", position + 1), getDefaultDrawable(position + 1, mLicense));
		text = getStringFromPreferences(drawableStr);
	    }
	    // When no label matches, setText is not called, so the widget keeps whatever text it
	    // already had.
	    if (text > -1) {
		homeButtonWidget.setText(getResources().getString(text));
	    }

	    int drw;
	    if (drawableStr != null)
		drw = getDrawableFromPreferences(drawableStr);
	    else
		drw = getDrawableFromPreferences(drawable);
	    if (drw > -1) {
		homeButtonWidget.setImage(ContextCompat.getDrawable(getContext(), drw));
	    }

	    // Cells are visible unless "home_check_N" was explicitly saved as false; INVISIBLE keeps
	    // the cell's slot in the grid rather than collapsing it.
	    boolean isChecked = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(
		    String.format("home_check_%d", position + 1), true);
	    if (isChecked) {
		homeButtonWidget.setVisibility(View.VISIBLE);
	    }
	    else {
		homeButtonWidget.setVisibility(View.INVISIBLE);
	    }

	    // The class handed to the widget is null when the key matches no entry in the lookup
	    // tables.
	    homeButtonWidget.setClassName(drawableStr != null ? getClassNameFromPreferences(drawableStr)
		    : getClassNameFromPreferences(drawable));

	    return homeButtonWidget;
	}
    }

    /**
     * Maps a 1-based cell position to its default string key. Licensed states cover positions 1 to
     * 12, and the two unlicensed states cover only 1 to 6; any other position returns null.
     */
    public static String getDefaultDrawable(int position, AHMainActivity.License license) {
	if (license != AHMainActivity.License.NotLicensed && license != AHMainActivity.License.NotCheckedNotAllowed) {
	    return position == 1 ? "appillum_small_black" : position == 2 ? "appmov_small_black" : position == 3 ? "appamb_small_black"
		    : position == 4 ? "appscen_small_black" : position == 5 ? "appsound_small_black"
			    : position == 6 ? "apptemp_small_black" : position == 7 ? "apptelec_small_black"
				    : position == 8 ? "appcustom_small_black" : position == 9 ? "appimp_small_black"
					    : position == 10 ? "apppref_small_black" : position == 11 ? "appopz_small_black"
						    : position == 12 ? "appenergy_small_black" : null;
	}
	else {
	    return position == 1 ? "appillum_small_black" : position == 2 ? "appmov_small_black"
		    : position == 3 ? "apptelec_small_black" : position == 4 ? "appscen_small_black"
			    : position == 5 ? "appimp_small_black" : position == 6 ? "apppref_small_black" : null;
	}
    }

    /**
     * Compares by string content, so only an exact key match yields a widget drawable; an
     * unrecognised key returns -1, which getView treats as "no icon".
     */
    public static int getDrawableFromPreferences(String drwString) {
	return drwString.compareTo("appillum_small_black") == 0 ? R.drawable.default_lights_widget : drwString
		.compareTo("appmov_small_black") == 0 ? R.drawable.default_automations_widget : drwString
		.compareTo("appamb_small_black") == 0 ? R.drawable.default_environment_widget : drwString
		.compareTo("appscen_small_black") == 0 ? R.drawable.default_scenario_widget : drwString
		.compareTo("appsound_small_black") == 0 ? R.drawable.default_sounds_widget : drwString
		.compareTo("apptemp_small_black") == 0 ? R.drawable.default_heating_widget : drwString
		.compareTo("apptelec_small_black") == 0 ? R.drawable.default_cams_widget : drwString
		.compareTo("appcustom_small_black") == 0 ? R.drawable.default_command_widget : drwString
		.compareTo("appimp_small_black") == 0 ? R.drawable.default_plant_widget : drwString
		.compareTo("apppref_small_black") == 0 ? R.drawable.default_favorites_widget : drwString
		.compareTo("appopz_small_black") == 0 ? R.drawable.default_options_widget : drwString
		.compareTo("appenergy_small_black") == 0 ? R.drawable.default_energy_widget : -1;
    }

    /**
     * Translates a saved drawable resource id into the corresponding widget drawable by comparing
     * ids. This table has eleven entries with no energy case, so other ids, including the energy
     * widget's, return -1.
     */
    public static int getDrawableFromPreferences(int drawable) {
	return drawable == R.drawable.appamb18_small_black_2x ? R.drawable.default_lights_widget
		: drawable == R.drawable.appamb3_small_black_2x ? R.drawable.default_automations_widget
			: drawable == R.drawable.abc_textfield_search_material ? R.drawable.default_environment_widget
				: drawable == R.drawable.appconf_small ? R.drawable.default_scenario_widget
					: drawable == R.drawable.appdown_small_black_2x ? R.drawable.default_sounds_widget
						: drawable == R.drawable.appgara_small_black_2x ? R.drawable.default_heating_widget
							: drawable == R.drawable.appenergy_small_black ? R.drawable.default_cams_widget
								: drawable == R.drawable.appamb13_small ? R.drawable.default_command_widget
									: drawable == R.drawable.appamb1_small_white ? R.drawable.default_plant_widget
										: drawable == R.drawable.appamb8_small_black ? R.drawable.default_favorites_widget
											: drawable == R.drawable.appamb5_small_black ? R.drawable.default_options_widget
												: -1;
    }

    /**
     * Mirrors the string table in getDrawableFromPreferences but yields the activity class for
     * each key, with null for unknown keys.
     */
    private Class<?> getClassNameFromPreferences(String drawable) {
	return drawable.compareTo("appillum_small_black") == 0 ? AHSwitchActivity.class : drawable
		.compareTo("appmov_small_black") == 0 ? AHAutomationActivity.class : drawable
		.compareTo("appamb_small_black") == 0 ? AHZoneActivity.class : drawable.compareTo("appscen_small_black") == 0 ? AHScenarioActivity.class
		: drawable.compareTo("appsound_small_black") == 0 ? AHSoundActivity.class : drawable
			.compareTo("apptemp_small_black") == 0 ? AHHeatingActivity.class : drawable
			.compareTo("apptelec_small_black") == 0 ? AHCamActivity.class : drawable
			.compareTo("appcustom_small_black") == 0 ? AHCommandActivity.class : drawable
			.compareTo("appimp_small_black") == 0 ? AHPlantActivity.class : drawable
			.compareTo("apppref_small_black") == 0 ? AHFavoriteActivity.class : drawable
			.compareTo("appopz_small_black") == 0 ? AHOptionActivity.class : drawable
			.compareTo("appenergy_small_black") == 0 ? AHEnergyActivity.class : null;
    }

    /**
     * Uses the same eleven saved ids as the int getDrawableFromPreferences, mapped to activity
     * classes; unmatched ids give null.
     */
    private Class<?> getClassNameFromPreferences(int drawable) {
	return drawable == R.drawable.appamb18_small_black_2x ? AHSwitchActivity.class
		: drawable == R.drawable.appamb3_small_black_2x ? AHAutomationActivity.class
			: drawable == R.drawable.abc_textfield_search_material ? AHZoneActivity.class
				: drawable == R.drawable.appconf_small ? AHScenarioActivity.class
					: drawable == R.drawable.appdown_small_black_2x ? AHSoundActivity.class
						: drawable == R.drawable.appgara_small_black_2x ? AHHeatingActivity.class
							: drawable == R.drawable.appenergy_small_black ? AHCamActivity.class
								: drawable == R.drawable.appamb13_small ? AHCommandActivity.class
									: drawable == R.drawable.appamb1_small_white ? AHPlantActivity.class
										: drawable == R.drawable.appamb8_small_black ? AHFavoriteActivity.class
											: drawable == R.drawable.appamb5_small_black ? AHOptionActivity.class
												: null;
    }

    /**
     * Returns the label string resource for a saved drawable id, or -1, which leaves the cell's
     * text unset.
     */
    private int getStringFromPreferences(int drawable) {
	return drawable == R.drawable.appamb18_small_black_2x ? R.string.LightingTab
		: drawable == R.drawable.appamb3_small_black_2x ? R.string.AutomationTab
			: drawable == R.drawable.abc_textfield_search_material ? R.string.EnvironmentsTab
				: drawable == R.drawable.appconf_small ? R.string.ScenariosTab : drawable == R.drawable.appdown_small_black_2x ? R.string.SoundSystemTab
					: drawable == R.drawable.appgara_small_black_2x ? R.string.HeatingAdjustementTab
						: drawable == R.drawable.appenergy_small_black ? R.string.VideoSurveillanceTab
							: drawable == R.drawable.appamb13_small ? R.string.CommandsTab
								: drawable == R.drawable.appamb1_small_white ? R.string.PlantsTab : drawable == R.drawable.appamb8_small_black ? R.string.FavoritesTab
									: drawable == R.drawable.appamb5_small_black ? R.string.Options : -1;
    }

    /**
     * Label lookup for string keys; unlike the int table, it includes "appenergy_small_black",
     * which maps to R.string.Energy.
     */
    private int getStringFromPreferences(String drawable) {
	return drawable.compareTo("appillum_small_black") == 0 ? R.string.LightingTab : drawable.compareTo("appmov_small_black") == 0 ? R.string.AutomationTab
		: drawable.compareTo("appamb_small_black") == 0 ? R.string.EnvironmentsTab : drawable.compareTo("appscen_small_black") == 0 ? R.string.ScenariosTab
			: drawable.compareTo("appsound_small_black") == 0 ? R.string.SoundSystemTab : drawable
				.compareTo("apptemp_small_black") == 0 ? R.string.HeatingAdjustementTab : drawable
				.compareTo("apptelec_small_black") == 0 ? R.string.VideoSurveillanceTab : drawable
				.compareTo("appcustom_small_black") == 0 ? R.string.CommandsTab : drawable.compareTo("appimp_small_black") == 0 ? R.string.PlantsTab
				: drawable.compareTo("apppref_small_black") == 0 ? R.string.FavoritesTab : drawable.compareTo("appopz_small_black") == 0 ? R.string.Options
					: drawable.compareTo("appenergy_small_black") == 0 ? R.string.Energy : -1;
    }
}
