/*
 * Builds the settings screen in code: check boxes and lists stored in the default shared
 * preferences, then a Home category. The background list starts an image picker instead of storing
 * "Image" straight away, and onActivityResult sets that value only after the picked picture has
 * been copied into the app's files directory. The colour item writes its int directly through a
 * dialog. The number of tile rows depends on the licence state read from the "license" preferences
 * at creation.
 */
package com.quavotro.atmyhomelib.activity.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.AHHomeGridView;
import com.quavotro.atmyhomelib.util.AHConstants;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The settings, in the default preferences: edit mode, detail skin, click sounds, camera refresh,
 * voice restart, and the home screen (background, and the section and visibility of each tile).
 */
public class AHPreferencesActivity extends PreferenceActivity {

	/**
	 * This request code ties the picker started from the background list to its result in
	 * onActivityResult.
	 */
	private static final int PICK_BACKGROUND = 1;

	/**
	 * Tile names as AHHomeGridView maps them, and their labels.
	 */
	private static final String[] TILES = { AHConstants.HOME_LIGHT_CONFIG_TXT, AHConstants.HOME_AUTOMATION_CONFIG_TXT,
			AHConstants.HOME_ZONE_CONFIG_TXT, AHConstants.HOME_SCENARIO_CONFIG_TXT, AHConstants.HOME_SOUND_CONFIG_TXT,
			AHConstants.HOME_CLIMA_CONFIG_TXT, AHConstants.HOME_CAM_CONFIG_TXT, AHConstants.HOME_COMMAND_CONFIG_TXT,
			AHConstants.HOME_PLANT_CONFIG_TXT, AHConstants.HOME_FAVORITE_CONFIG_TXT, AHConstants.HOME_OPTION_CONFIG_TXT,
			AHConstants.HOME_ENERGY_CONFIG_TXT };
	/**
	 * Parallel to TILES: index i labels the tile name TILES[i], so both arrays must keep the same
	 * length and order.
	 */
	private static final int[] TILE_LABELS = { R.string.LightingTab, R.string.AutomationTab, R.string.EnvironmentsTab,
			R.string.ScenariosTab, R.string.SoundSystemTab, R.string.HeatingAdjustementTab, R.string.VideoSurveillanceTab,
			R.string.CommandsTab, R.string.PlantsTab, R.string.FavoritesTab, R.string.Options, R.string.Energy };

	/**
	 * The first one clears the colour, so the home background falls back to its resource.
	 */
	private static final String[] COLOR_NAMES = { "Default", "Black", "Dark grey", "Blue", "Green", "Red" };
	/**
	 * Parallel to COLOR_NAMES, since the dialog's choice index picks the value here; a new colour
	 * needs an entry in both arrays.
	 */
	private static final int[] COLORS = { -1, 0xFF000000, 0xFF303030, 0xFF0D3B66, 0xFF1E5631, 0xFF7A1F1F };

	/**
	 * Kept so that onActivityResult can switch the value to image once the picture is in place.
	 */
	private ListPreference mBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(screen);

		screen.addPreference(checkBox("editmode", "Edit mode", true));
		// The values are the ones AHAbstractBaseDetail knows.
		screen.addPreference(list("skin", "Skin", new String[] { "Default", "Glass", "Polyx", "Rainbow", "Axolute dark",
				"Axolute light", "Arteor" }, new String[] { "0", "1", "2", "3", "4", "5", "6" }, "0"));
		screen.addPreference(checkBox("buttonclicks", "Button clicks", true));
		String[] seconds = new String[] { "1", "2", "5", "10" };
		// The same strings serve as labels and as stored values, so the setting is saved as the
		// number of seconds in text, for example "5".
		screen.addPreference(list("updatecams", "Camera refresh (seconds)", seconds, seconds, "2"));
		screen.addPreference(checkBox("restartAfterEachVocalCommand", "Restart after each vocal command", true));

		PreferenceCategory home = new PreferenceCategory(this);
		home.setTitle("Home");
		screen.addPreference(home);

		mBackground = list(AHConstants.HOME_BACKGROUND, "Background", new String[] { "Colour", "Image" },
				new String[] { "0", "1" }, "0");
		mBackground.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The image is kept only once a picture has been copied to back.jpg.
				if ("1".equals(newValue)) {
					// Returning false leaves the stored value unchanged, so a cancelled or failed
					// pick keeps the previous background setting.
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_BACKGROUND);
					return false;
				}
				return true;
			}
		});
		home.addPreference(mBackground);

		Preference color = new Preference(this);
		color.setTitle("Background colour");
		color.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(AHPreferencesActivity.this).setItems(COLOR_NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This is written directly, outside any Preference object, so the screen
						// shows no summary for it. The index picks the matching slot, for example
						// 3 stores COLORS[3].
						PreferenceManager.getDefaultSharedPreferences(AHPreferencesActivity.this).edit()
								.putInt(AHConstants.HOME_BACKGROUND_COLOR, COLORS[which]).commit();
					}
				}).show();
				return true;
			}
		});
		home.addPreference(color);

		// As many tiles as the home grid shows for the saved licence state.
		AHMainActivity.License license = AHMainActivity.License.values()[getSharedPreferences("license",
				Context.MODE_PRIVATE).getInt(AHConstants.LICENSE_TYPE, AHMainActivity.License.NotCheckedNotAllowed.ordinal())];
		// A NotLicensed or NotCheckedNotAllowed state gives 6 tile rows, and that includes having
		// no saved state at all. Licensed and NotCheckedAllowed give 12.
		int tiles = 12;
		if (license == AHMainActivity.License.NotLicensed || license == AHMainActivity.License.NotCheckedNotAllowed)
			tiles = 6;
		String[] labels = new String[TILES.length];
		for (int i = 0; i < TILES.length; i++) {
			labels[i] = getString(TILE_LABELS[i]);
		}
		// Keys are numbered from 1, so home_res_txt_1 and home_check_1 belong to the first tile.
		// Each list offers all twelve tile names whatever the row count, and its default comes
		// from AHHomeGridView for that position and licence.
		for (int i = 1; i <= tiles; i++) {
			home.addPreference(list(String.format("home_res_txt_%d", i), "Tile " + i, labels, TILES,
					AHHomeGridView.getDefaultDrawable(i, license)));
			home.addPreference(checkBox(String.format("home_check_%d", i), "Show tile " + i, true));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_BACKGROUND && resultCode == RESULT_OK && data != null && data.getData() != null) {
			File file = new File(getFilesDir(), AHConstants.HOME_BACKGROUND_IMAGE);
			// The picture goes to a temporary file and is renamed over the target only after a
			// complete copy, so a failed read leaves no partial image.
			File temp = new File(getFilesDir(), AHConstants.HOME_BACKGROUND_IMAGE + ".tmp");
			InputStream in = null;
			OutputStream out = null;
			try {
				in = getContentResolver().openInputStream(data.getData());
				out = new FileOutputStream(temp);
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
				out.close();
				// Cleared after the explicit close so that the finally block does not close it a
				// second time.
				out = null;
				if (!temp.renameTo(file))
					throw new IOException("Cannot replace " + file);
				// setValue persists "1" without going through the change listener, so the picker
				// is not started again.
				mBackground.setValue("1");
			} catch (IOException e) {
				// Without the picture the background stays as it was.
				temp.delete();
			} finally {
				closeQuietly(in);
				closeQuietly(out);
			}
		}
	}

	/**
	 * Called from finally, where a close failure must not hide how the copy ended. Null is skipped
	 * because a stream may never have been opened.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// Nothing more to release.
			}
		}
	}

	private CheckBoxPreference checkBox(String key, String title, boolean value) {
		CheckBoxPreference preference = new CheckBoxPreference(this);
		preference.setKey(key);
		preference.setTitle(title);
		preference.setDefaultValue(value);
		return preference;
	}

	/**
	 * Entries are the labels shown and values are the strings stored, so the two arrays must be
	 * the same length.
	 */
	private ListPreference list(String key, String title, String[] entries, String[] values, String value) {
		ListPreference preference = new ListPreference(this);
		preference.setKey(key);
		preference.setTitle(title);
		preference.setDialogTitle(title);
		preference.setEntries(entries);
		preference.setEntryValues(values);
		preference.setDefaultValue(value);
		// Shows the chosen entry.
		preference.setSummary("%s");
		return preference;
	}
}
