package com.quavotro.atmyhomelib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.quavotro.atmyhomelib.AHMyApp;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.config.AHPlantConfig;
import com.quavotro.atmyhomelib.activity.view.AHHomeGridActivity;
import com.quavotro.atmyhomelib.common.AHUtils;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.service.AHVoiceRecognitionService;
import com.quavotro.atmyhomelib.util.AHConstants;

import java.sql.SQLException;
import java.util.List;

/**
 * The launcher: hosts every screen as a fragment in one container, under a bar with the plant
 * title and the path title. It opens on the home grid, or on the plant set-up while the current
 * database holds no plant, and checks the licence at each start; the answer is kept in the
 * "license" preferences, where the home grid reads it.
 */
public class AHMainActivity extends FragmentActivity implements IMainActivity {

	/**
	 * Saved by ordinal, so new states go at the end.
	 */
	public enum License {
		Licensed,
		NotLicensed,
		NotCheckedAllowed,
		NotCheckedNotAllowed
	}

	public enum AppType {
		Release,
		Beta,
		LimitedEdition
	}

	/**
	 * Salt of the obfuscators: the licence policy's and the keychain's (AHCamDetail).
	 */
	public static final byte[] SALT = new byte[] { 57, -12, 93, 4, -77, 120, -35, 66, 8, -101, 44, 17, -60, 83, 29, -118, 71,
			-3, 112, -49 };

	/**
	 * The licence server's public key is the publisher's own and is not part of this project.
	 */
	private static final String BASE64_PUBLIC_KEY = "";

	private TextView mPathTitle;
	private TextView mPlantTitle;
	private LinearLayout mSubtitleView;
	private AHEntity mEntity;
	private License mLicense;
	private LicenseChecker mChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The last answer holds until the new one arrives; none yet counts as NotCheckedNotAllowed.
		mLicense = License.values()[getSharedPreferences("license", Context.MODE_PRIVATE).getInt(
				AHConstants.LICENSE_TYPE, License.NotCheckedNotAllowed.ordinal())];

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mSubtitleView = new LinearLayout(this);
		mSubtitleView.setPadding(10, 5, 10, 5);
		mPlantTitle = new TextView(this);
		mPathTitle = new TextView(this);
		mSubtitleView.addView(mPlantTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mSubtitleView.addView(mPathTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(mSubtitleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.fragment_container);
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		showPlantTitle();
		// After a re-creation the fragment manager restores the screens itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstScreen()).commit();
		}

		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(),
				deviceId)), BASE64_PUBLIC_KEY);
		mChecker.checkAccess(new AHLicenseCheckerCallback());

		// Started with the voice action, it hands on to the voice service, which opens the recogniser.
		if (((AHMyApp) getApplication()).ACTION_VOICE_RECOGNITION.equals(getIntent().getAction())) {
			startService(new Intent(this, AHVoiceRecognitionService.class));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Tiles read the preferences when bound, so a home grid back from the preferences binds
		// them again.
		View grid = findViewById(R.id.gridview);
		if (grid instanceof GridView) {
			((BaseAdapter) ((GridView) grid).getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		mChecker.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Sections open as roots, so Back from one of them goes home rather than out. The plant
		// set-up is a root only while there is no plant: Back leaves from it too.
		FragmentManager fm = getSupportFragmentManager();
		Fragment current = fm.findFragmentById(R.id.fragment_container);
		if (fm.getBackStackEntryCount() == 0 && !(current instanceof AHHomeGridActivity)
				&& !(current instanceof AHPlantConfig)) {
			pushRootFragment(new AHHomeGridActivity(), null);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The fragments show their icon and title in these two items (AHBaseFragment).
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.littleIcon, Menu.NONE, "").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, R.id.title, Menu.NONE, "").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void pushFragment(Fragment fragment, Bundle bundle) {
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null)
				.commit();
	}

	@Override
	public void pushRootFragment(Fragment fragment, Bundle bundle) {
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}

	@Override
	public TextView pathTitle() {
		return mPathTitle;
	}

	@Override
	public TextView plantTitle() {
		return mPlantTitle;
	}

	@Override
	public View subtitleView() {
		return mSubtitleView;
	}

	/**
	 * The helper of the database named by DEFAULT_DB_CODE when it was opened.
	 */
	@Override
	public AHDatabaseHelper getHelper() {
		return AHDatabaseHelper.getHelper(getApplicationContext());
	}

	/**
	 * Closes the database, so the next getHelper opens the one DEFAULT_DB_CODE names now, and
	 * opens the home grid on it, or the plant set-up when it holds no plant. A plant editor
	 * restarts on the new database that it is about to save its plant into: the home grid follows.
	 */
	@Override
	public void restart() {
		boolean saving = getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AHPlantConfig;
		getHelper().close();
		mEntity = null;
		showPlantTitle();
		pushRootFragment(saving ? new AHHomeGridActivity() : firstScreen(), null);
	}

	/**
	 * The home grid, or the plant set-up (AHPlantConfig, "newplantfromscratch") when the current
	 * database holds no plant: it saves the plant into this database and puts the home grid in
	 * its place.
	 */
	private Fragment firstScreen() {
		long plants = 0;
		try {
			plants = getHelper().getPlantDao().countOf();
		} catch (SQLException e) {
		}
		if (plants > 0) {
			return new AHHomeGridActivity();
		}
		Bundle arguments = new Bundle();
		arguments.putBoolean(AHConstants.NEW_PLANT_FROM_SCRATCH, true);
		Fragment setup = new AHPlantConfig();
		setup.setArguments(arguments);
		return setup;
	}

	@Override
	public AHEntity getEntity() {
		return mEntity;
	}

	@Override
	public void setEntity(AHEntity entity) {
		mEntity = entity;
	}

	@Override
	public License license() {
		return mLicense;
	}

	@Override
	public AppType appType() {
		return AHUtils.appType();
	}

	private void showPlantTitle() {
		try {
			List<AHPlant> plants = getHelper().getPlantDao().queryForAll();
			mPlantTitle.setText(plants.isEmpty() ? "" : plants.get(0).title);
		} catch (SQLException e) {
			mPlantTitle.setText("");
		}
	}

	/**
	 * Keeps the answer and, when it changes the home grid (the number of tiles), builds the grid
	 * again.
	 */
	private void setLicense(License license) {
		boolean changed = license != mLicense;
		mLicense = license;
		getSharedPreferences("license", Context.MODE_PRIVATE).edit().putInt(AHConstants.LICENSE_TYPE, license.ordinal())
				.commit();
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (changed && current instanceof AHHomeGridActivity && current.isResumed()) {
			pushRootFragment(new AHHomeGridActivity(), null);
		}
	}

	/**
	 * A RETRY answer means the server could not be asked: the policy then decides alone.
	 */
	private class AHLicenseCheckerCallback implements LicenseCheckerCallback {

		@Override
		public void allow(int reason) {
			setLicense(reason == Policy.RETRY ? License.NotCheckedAllowed : License.Licensed);
		}

		@Override
		public void dontAllow(int reason) {
			setLicense(reason == Policy.RETRY ? License.NotCheckedNotAllowed : License.NotLicensed);
		}

		@Override
		public void applicationError(int errorCode) {
			setLicense(License.NotCheckedNotAllowed);
		}
	}
}
