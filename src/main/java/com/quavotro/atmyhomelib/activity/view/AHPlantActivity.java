package com.quavotro.atmyhomelib.activity.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.config.AHPlantConfig;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHSQLiteDatabaseHelper;
import com.quavotro.atmyhomelib.task.AHExportDatabase;
import com.quavotro.atmyhomelib.util.AHConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the plants, one per database, with the current one checked. A tap makes a plant current;
 * in edit mode the options menu adds a plant (a new database) and the context menu edits, deletes
 * or exports one.
 */
public class AHPlantActivity extends AHBaseActivity {

	private static final int MENU_ADD = Menu.FIRST;
	private static final int MENU_EXPORT = Menu.FIRST + 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.Plants);
		setLittleIcon(R.drawable.icon_imp);

		if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.appType() == AHMainActivity.AppType.LimitedEdition)
			mActivity.plantTitle().setVisibility(View.VISIBLE);
		else
			mActivity.plantTitle().setVisibility(View.GONE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = listView.getAdapter().getItem(position);
				// Section headers are not plants and do nothing.
				if (item instanceof AHPlant) {
					makeCurrent((AHPlant) item);
					mActivity.restart();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		fillList();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (editMode)
			menu.add(Menu.NONE, MENU_ADD, Menu.NONE, R.string.Add).setIcon(R.drawable.icon_imp);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ADD) {
			// Without arguments AHPlantConfig saves the plant into a new database and restarts on it.
			mActivity.pushFragment(new AHPlantConfig(), null);
			return true;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (editMode) {
			super.onCreateContextMenu(menu, v, menuInfo);
			getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
			menu.add(Menu.NONE, MENU_EXPORT, Menu.NONE, "Export");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Object selected = listView.getAdapter().getItem(info.position);
		if (!(selected instanceof AHPlant))
			return false;
		AHPlant plant = (AHPlant) selected;

		if (item.getItemId() == R.id.edit) {
			// AHPlantConfig edits the plant of the current database, so the plant becomes current
			// first. A database without its plant row yet gets one through the first-setup flow.
			Bundle args = new Bundle();
			if (plant.id != -1)
				args.putInt("objectId", plant.id);
			else
				args.putBoolean(AHConstants.NEW_PLANT_FROM_SCRATCH, true);
			if (!plant.isChecked) {
				makeCurrent(plant);
				mActivity.restart();
			}
			mActivity.pushFragment(new AHPlantConfig(), args);
		} else if (item.getItemId() == R.id.delete) {
			if (plant.isChecked) {
				// With no code stored the helper opens the first database left, or a new one.
				mActivity.getHelper().close();
				preferences().edit().remove(AHConstants.DEFAULT_DB_CODE).commit();
			}
			getContext().deleteDatabase(plant.db);
			if (plant.isChecked)
				mActivity.restart();
			else
				fillList();
		} else if (item.getItemId() == MENU_EXPORT) {
			// AHExportDatabase takes the database path without ".db" and the folder to write in.
			String path = getContext().getDatabasePath(plant.db).getAbsolutePath();
			File folder = getContext().getExternalFilesDir(null);
			new AHExportDatabase(getContext(), null).execute(path.substring(0, path.length() - 3),
					folder != null ? folder.getAbsolutePath() : null);
		} else
			return super.onContextItemSelected(item);

		return true;
	}

	/**
	 * Reads the plant row of every database; the checked one is the database in use.
	 */
	private void fillList() {
		String current = AHDatabaseHelper.getDbName(getContext());
		List<AHPlant> plants = new ArrayList<AHPlant>();

		for (String name : AHDatabaseHelper.enumerateDatabases(getContext())) {
			AHSQLiteDatabaseHelper base = new AHSQLiteDatabaseHelper(name, 39, getContext());
			AHPlant plant = new AHPlant();
			plant.id = base.selectId("plant");
			plant.title = base.selectTitle("plant");
			plant.hostname = base.selectHostName("plant");
			plant.imported = base.selectImported("plant");
			base.close();
			plant.db = name;
			plant.creationDate = AHDatabaseHelper.getFileCreationDate(name, getContext());
			plant.isChecked = name.compareTo(current) == 0;
			plants.add(plant);
		}

		adapter.addSection(getString(R.string.Plants), new AHValueAdapter(getContext(), mActivity.getHelper(), plants) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((CheckedTextView) row.findViewById(R.id.checkedText)).setChecked(((AHPlant) getItem(position)).isChecked);
				return row;
			}
		});
		listView.setAdapter(adapter);
	}

	private void makeCurrent(AHPlant plant) {
		// The code is the file name without ".db", as AHDatabaseHelper.getDbName reads it.
		preferences().edit().putString(AHConstants.DEFAULT_DB_CODE, plant.db.substring(0, plant.db.length() - 3)).commit();
	}

	private SharedPreferences preferences() {
		return getContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
	}
}
