/*
 * Shows the user's favorites as one section and gives them context-menu edit and delete in edit
 * mode. The shared list setup and initMain come from the general object screen. fillList loads
 * every favorite. It fills in missing titles by looking up the linked object in that object's own
 * table, drops soundsystem ambient favorites, and hands the rest to the adapter. Titles found this
 * way are set only on the loaded objects; the shown code writes nothing back. fillList runs again
 * after each delete.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.config.AHFavoriteConfig;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AHFavoriteActivity extends AHGeneralObjectActivity {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// type is set after the base setup has run and before initMain.
		type=Type.Favorites;
		
		setTitle(R.string.Favorites);
		setLittleIcon(R.drawable.apppref_small);
		

		// The plant title is shown only when the app is licensed or is the limited edition.
		if(mActivity.license()==AHMainActivity.License.Licensed || mActivity.appType()==AHMainActivity.AppType.LimitedEdition)
			mActivity.plantTitle().setVisibility(View.VISIBLE);
		else
			mActivity.plantTitle().setVisibility(View.GONE);

		try {
			initMain();
		} catch (SQLException e) {
		}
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
		AHFavorite fav;
		try {
			// If the item at the pressed position is not an AHFavorite, the handler returns false
			// and leaves the event unhandled.
			fav=(AHFavorite)listView.getAdapter().getItem(info.position);
		} catch (ClassCastException e) {
			return false;
		}
		
		if(item.getItemId()==R.id.edit) {
			Bundle args = new Bundle();
			
			if (fav.id != null)
				args.putInt("objectId", fav.id);
			
			// The favorite's current title is passed along as deviceTitle, and it may be null.
			args.putString("deviceTitle", fav.title);
			
			mActivity.pushFragment(new AHFavoriteConfig(), args);
		}else if(item.getItemId()==R.id.delete) {
			try {
				// If the delete fails, the handler returns false and the list is not reloaded.
				fav.delete(mActivity.getHelper());
			} catch (SQLException e) {
				return false;
			}
			
			try {
				fillList();
			} catch (SQLException ed) {
				throw new RuntimeException(ed);
			}
		}else
			return super.onContextItemSelected(item);
		
		return true;
	}
	
	@Override
	protected void fillList() throws SQLException {
		final Dao<AHFavorite, Integer> dao = mActivity.getHelper().getFavoriteDao();
		// All columns are loaded, unlike the title-only queries in the other lists, because the
		// link oids below are needed. Rows are ordered by sort, then oid.
		List<AHFavorite> objectList = dao.queryBuilder().orderBy("sort", true).orderBy("oid", true).query();

		 //obtain dynamic titles
		for(AHFavorite obj : objectList) {
			// A stored title is kept as it is; a lookup runs only when the title is null.
			if(obj.title==null) {
			
				// Each non-null link does its own title lookup, and a later match overwrites an
				// earlier one. A title is taken only when exactly one row matches. For example,
				// light_oid 7 with one switch row of oid 7 takes that row's title, while zero or
				// two matching rows leave the title null.
				if(obj.light_oid!=null) {
	        		 List<? extends AHEntity> l=mActivity.getHelper().getSwitchDao().queryBuilder().selectColumns("title").where().eq("oid", obj.light_oid).query();

	        		 if(l.size()==1)
	        			 obj.title=l.get(0).title; 
				}

				if(obj.automation_oid!=null) {
	        		 List<? extends AHEntity> l=mActivity.getHelper().getAutomationDao().queryBuilder().selectColumns("title").where().eq("oid", obj.automation_oid).query();

	        		 if(l.size()==1)
	        			 obj.title=l.get(0).title; 
				}

				// continue skips every lookup after this one for an ambient favorite. The light
				// and automation lookups above have already run, and the filter below drops the
				// item anyway.
				if(obj.soundsystem_ambient_oid!=null) {
	        		 continue;
				}
				
				if(obj.soundsystem_amplifier_oid!=null) {
	        		 List<? extends AHEntity> l=mActivity.getHelper().getSoundsystemAmplifierDao().queryBuilder().selectColumns("title").where().eq("oid", obj.soundsystem_amplifier_oid).query();

	        		 if(l.size()==1)
	        			 obj.title=l.get(0).title; 
				}

				if(obj.thermoregulation_external_probe_oid!=null) {
	        		 List<? extends AHEntity> l=mActivity.getHelper().getThermoregulationExternalProbeDao().queryBuilder().selectColumns("title").where().eq("oid", obj.thermoregulation_external_probe_oid).query();

	        		 if(l.size()==1)
	        			 obj.title=l.get(0).title; 
				}

				if(obj.thermoregulation_slave_probe_oid!=null) {
	        		 List<? extends AHEntity> l=mActivity.getHelper().getThermoregulationSlaveProbeDao().queryBuilder().selectColumns("title").where().eq("oid", obj.thermoregulation_slave_probe_oid).query();

	        		 if(l.size()==1)
	        			 obj.title=l.get(0).title; 
				}

				if(obj.thermoregulation_zone_oid!=null) {
	        		 List<? extends AHEntity> l=mActivity.getHelper().getThermoregulationZoneDao().queryBuilder().selectColumns("title").where().eq("oid", obj.thermoregulation_zone_oid).query();

	        		 if(l.size()==1)
	        			 obj.title=l.get(0).title; 
				}

				if(obj.thermoregulation_unit_oid!=null) {
	        		 List<? extends AHEntity> l=mActivity.getHelper().getThermoregulationUnitDao().queryBuilder().selectColumns("title").where().eq("oid", obj.thermoregulation_unit_oid).query();

	        		 if(l.size()==1)
	        			 obj.title=l.get(0).title; 
				}

				if(obj.command_oid!=null) {
	        		 List<? extends AHEntity> l=mActivity.getHelper().getCommandDao().queryBuilder().selectColumns("title").where().eq("oid", obj.command_oid).query();

	        		 if(l.size()==1)
	        			 obj.title=l.get(0).title; 
				}

				if(obj.cam_oid!=null) {
	        		 List<? extends AHEntity> l=mActivity.getHelper().getCamDao().queryBuilder().selectColumns("title").where().eq("oid", obj.cam_oid).query();

	        		 if(l.size()==1)
	        			 obj.title=l.get(0).title; 
				}

				if(obj.scenario_oid!=null) {
	        		 List<? extends AHEntity> l=mActivity.getHelper().getScenarioDao().queryBuilder().selectColumns("title").where().eq("oid", obj.scenario_oid).query();

	        		 if(l.size()==1)
	        			 obj.title=l.get(0).title; 
				}

				if(obj.energy_meter_oid!=null) {
	        		 List<? extends AHEntity> l=mActivity.getHelper().getEnergyMeterDao().queryBuilder().selectColumns("title").where().eq("oid", obj.energy_meter_oid).query();

	        		 if(l.size()==1)
	        			 obj.title=l.get(0).title; 
				}
			}
		 } 
		 
		// The list is typed as AHObjectEntity so it can be passed to AHValueAdapter. It keeps only
		// favorites with no ambient link.
		List<AHObjectEntity> list=new ArrayList<AHObjectEntity>();
		
		for(AHFavorite elm:objectList)
			 if(elm.soundsystem_ambient_oid==null)
				 list.add(elm);
		
		// If nothing is left after filtering, the Favorites section is removed rather than shown
		// empty.
		if(list.size()!=0)
			adapter.addSection(getString(R.string.Favorites), new AHValueAdapter(getContext(), mActivity.getHelper(), list));
		else
			adapter.removeSection(getString(R.string.Favorites));
		
		listView.setAdapter(adapter);
	}
}
