/*
 * Shows stored energy meters as one section of the shared adapter and sends list actions to other
 * fragments. A tap opens the meter's detail screen. In edit mode, the options menu adds a meter
 * and the context menu edits or deletes one. fillList reloads the section from the database on
 * each resume and after a delete, so edits made in AHEnergyConfig show up on return. The screen
 * title uses the Energy string, while the section header uses EnergyMeters.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.config.AHEnergyConfig;
import com.quavotro.atmyhomelib.activity.view.detail.AHEnergyDetail;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHEnergyMeter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AHEnergyActivity extends AHBaseActivity {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.Energy);
		setLittleIcon(R.drawable.appenergy_small);
		

		// The plant title is visible only when the app is licensed or is the limited edition.
		if(mActivity.license()==AHMainActivity.License.Licensed || mActivity.appType()==AHMainActivity.AppType.LimitedEdition)
			mActivity.plantTitle().setVisibility(View.VISIBLE);
		else
			mActivity.plantTitle().setVisibility(View.GONE);

		try {
			// The path title is hidden but keeps its layout space.
			mActivity.pathTitle().setVisibility(View.INVISIBLE);
			initMain();
		} catch (SQLException e) {
		}
	}
	
	private void initMain() throws SQLException {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					final AdapterView<?> parentView,
					final View childView,
					final int positon,
					final long id) {
				try {
					// If a row's item is not an AHEnergyMeter, the ClassCastException is swallowed
					// and the tap is ignored.
					final AHEnergyMeter item=(AHEnergyMeter)listView.getAdapter().getItem(positon);
					
					if(item!=null) {
						Bundle args = new Bundle();
						// Without an id, the detail fragment is pushed with no objectId in its
						// arguments.
						if (item.id != null)
							args.putInt("objectId", item.id);
						
						mActivity.pushFragment(new AHEnergyDetail(), args);
					}
				} catch (final ClassCastException e) {
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(editMode)
			inflater.inflate(R.menu.option_menu_energy_only, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.addEnergy) {
        	Bundle args = new Bundle();
            
    		// pageId is added only when the base screen has one, and plantId is always added.
    		if(getPageId()!=null)
    			args.putInt("pageId", getPageId());
    		args.putInt("plantId", plantId);
            
            mActivity.pushFragment(new AHEnergyConfig(), args);
		}
		
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if(editMode) {
			super.onCreateContextMenu(menu, v, menuInfo);
			getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		AHEnergyMeter device;
		
		try {
			// A row that is not an AHEnergyMeter returns false, so the menu event is treated as
			// unhandled.
			device=(AHEnergyMeter)listView.getAdapter().getItem(info.position);
		} catch (ClassCastException e) {
			return false;
		}
		
		if(item.getItemId()==R.id.edit) {
			Bundle args = new Bundle();
			
			if (device.id != null)
				args.putInt("objectId", device.id);
			
			mActivity.pushFragment(new AHEnergyConfig(), args);
		}else if(item.getItemId()==R.id.delete) {
			try {
				// A failed delete returns false without reloading the list, so the row stays on
				// screen.
				device.delete(mActivity.getHelper());
			} catch (SQLException e) {
				return false;
			}
			
			try {
				// The list is reloaded so the deleted meter disappears. A query error is rethrown
				// as a RuntimeException.
				fillList();
			} catch (SQLException ed) {
				throw new RuntimeException(ed);
			}
		}else
			return super.onContextItemSelected(item);
		
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		try {
			// Each resume reloads the meters, which includes returning from the config or detail
			// fragments.
			fillList();
		} catch (SQLException ed) {
			throw new RuntimeException(ed);
		}
	}

	private void fillList() throws SQLException {
		final Dao<AHEnergyMeter, Integer> dao = mActivity.getHelper().getEnergyMeterDao();
		QueryBuilder<AHEnergyMeter, Integer> qb=dao.queryBuilder();

		// The query reads only title, with rows ordered by sort ascending and ties broken by oid
		// ascending.
		List<AHEnergyMeter> result=qb.selectColumns("title").orderBy("sort", true).orderBy("oid", true).query();

		// When no meters are left, the EnergyMeters section is removed instead of being shown
		// empty, and re-setting the adapter refreshes the view.
		if(result.size()!=0)
			adapter.addSection(getString(R.string.EnergyMeters), new AHValueAdapter(getContext(), mActivity.getHelper(), result));
		else
			adapter.removeSection(getString(R.string.EnergyMeters));
		
		listView.setAdapter(adapter);
	}
}
