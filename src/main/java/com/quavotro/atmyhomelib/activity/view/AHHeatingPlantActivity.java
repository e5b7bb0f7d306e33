/*
 * Shows one thermoregulation plant, chosen by the "climaPlantId" argument, as a sectioned list of
 * its units and zones filtered by plant_oid. onCreate reads the id, onActivityCreated installs the
 * click listener only for a non-negative id, and onResume calls fillList to rebuild both sections.
 * Item clicks open a detail fragment; in edit mode, context picks edit or delete, and the item
 * type is found by trying casts and catching ClassCastException. The add actions pass the same
 * plant id on to the unit and zone config fragments.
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
import com.quavotro.atmyhomelib.activity.config.AHThermoregulationUnitConfig;
import com.quavotro.atmyhomelib.activity.config.AHThermoregulationZoneConfig;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationUnitDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationZoneDetail;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHThermoregulationUnit;
import com.quavotro.atmyhomelib.model.AHThermoregulationZone;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AHHeatingPlantActivity extends AHBaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			// -1 marks a missing key; without any arguments, plantId keeps its prior value.
			plantId = getArguments().getInt("climaPlantId", -1);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.Plant);
		setLittleIcon(R.drawable.icon_impt);
		if (mActivity.license() != AHMainActivity.License.Licensed && mActivity.appType() != AHMainActivity.AppType.LimitedEdition)
		{
			mActivity.plantTitle().setVisibility(View.GONE);
		}
		else
		{
			mActivity.plantTitle().setVisibility(View.VISIBLE);
		}
		// With a negative id the list gets no click listener.
		if (plantId >= 0)
		{
			try
			{
				initMain();
			}
			catch (SQLException e)
			{
			}
		}
	}

	private void initMain() throws SQLException
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// Zone is tried first, then unit, and items of any other type are ignored.
					AHThermoregulationZone object = (AHThermoregulationZone) listView.getAdapter().getItem(position);
					if (object != null)
					{
						Bundle bundle = new Bundle();

						if (object.id != null)
						{
							bundle.putInt("objectId", object.id);
						}
						mActivity.pushFragment(new AHThermoregulationZoneDetail(), bundle);
					}
				}
				catch (ClassCastException e)
				{
					try
					{
						AHThermoregulationUnit object = (AHThermoregulationUnit) listView.getAdapter().getItem(position);
						if (object != null)
						{
							Bundle bundle = new Bundle();

							if (object.id != null)
							{
								bundle.putInt("objectId", object.id);
							}
							mActivity.pushFragment(new AHThermoregulationUnitDetail(), bundle);
						}
					}
					catch (ClassCastException ee)
					{
					}
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		if (editMode)
		{
			// Chooses between the menu with the add-unit entry and the one without it.
			if (canAddHeatingUnit())
			{
				inflater.inflate(R.menu.option_menu_plant_all, menu);
			}
			else
			{
				inflater.inflate(R.menu.option_menu_plant_no_unit, menu);
			}
		}
	}

	/**
	 * Returns true when no unit exists at all, or when none has plant_oid equal to plantId. For
	 * example, if units exist only for plant 5, plant 3 gives true and plant 5 gives false. A
	 * SQLException leaves false, and the countOf check skips the filtered query when the table is
	 * empty.
	 */
	public boolean canAddHeatingUnit()
	{
		boolean result = false;

		try
		{
			if (mActivity.getHelper().getThermoregulationUnitDao().countOf() == 0)
			{
				result = true;
			}
			else
			{
				QueryBuilder<AHThermoregulationUnit, Integer> thermoregulationUnitQb = mActivity.getHelper().getThermoregulationUnitDao().queryBuilder();
				List<AHThermoregulationUnit> units = thermoregulationUnitQb.selectColumns("oid").where().eq("plant_oid", plantId).query();
				if (units.size() == 0)
				{
					result = true;
				}
			}
		}
		catch (SQLException e)
		{
		}
		return (result);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.addUnit)
		{
			Bundle bundle = new Bundle();
			// New units and zones are tied to this plant through the same key that this screen
			// reads in onCreate.
			bundle.putInt("climaPlantId", plantId);
			mActivity.pushFragment(new AHThermoregulationUnitConfig(), bundle);
		}
		else if (item.getItemId() == R.id.addZone)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("climaPlantId", plantId);
			mActivity.pushFragment(new AHThermoregulationZoneConfig(), bundle);
		}
		return (true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		if (editMode)
		{
			super.onCreateContextMenu(menu, v, menuInfo);

			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.context_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean result = true;

		try
		{
			// Unit is tried first, then zone in the catch; an item of neither type returns false.
			AHThermoregulationUnit object = (AHThermoregulationUnit) adapter.getItem(info.position);

			if (item.getItemId() == R.id.edit)
			{
				Bundle bundle = new Bundle();
				if (object.id != null)
				{
					bundle.putInt("objectId", object.id);
				}
				mActivity.pushFragment(new AHThermoregulationUnitConfig(), bundle);
			}
			else if (item.getItemId() == R.id.delete)
			{
				try
				{
					// A failed delete returns false without refreshing; a failed refresh
					// afterwards is rethrown unchecked.
					object.delete(mActivity.getHelper());
				}
				catch (SQLException e)
				{
					return (false);
				}
				try
				{
					fillList();
				}
				catch (SQLException e)
				{
					throw(new RuntimeException(e));
				}
			}
			else
			{
				result = super.onContextItemSelected(item);
			}
		}
		catch (ClassCastException e)
		{
			try
			{
				AHThermoregulationZone object2 = (AHThermoregulationZone) listView.getAdapter().getItem(info.position);
				if (item.getItemId() == R.id.edit)
				{
					Bundle bundle = new Bundle();
					if (object2.id != null)
					{
						bundle.putInt("objectId", object2.id);
					}
					mActivity.pushFragment(new AHThermoregulationZoneConfig(), bundle);
				}
				else if (item.getItemId() == R.id.delete)
				{
					try
					{
						object2.delete(mActivity.getHelper());
					}
					catch (SQLException ee)
					{
						return (false);
					}
					try
					{
						fillList();
					}
					catch (SQLException eee)
					{
						throw(new RuntimeException(eee));
					}
				}
				else
				{
					result = super.onContextItemSelected(item);
				}
			}
			catch (ClassCastException ee)
			{
				result = false;
			}
		}
		return (result);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// Runs on every resume, so changes from pushed config fragments show up when they are
			// popped.
			fillList();
		}
		catch (SQLException e)
		{
			throw(new RuntimeException(e));
		}
	}

	private void fillList() throws SQLException
	{
		QueryBuilder<AHThermoregulationUnit, Integer> thermoregulationUnitQb = mActivity.getHelper().getThermoregulationUnitDao().queryBuilder();
		// Units and zones are both filtered to plant_oid equal to plantId and ordered by sort,
		// then oid, fetching only the title column.
		List<AHThermoregulationUnit> units = thermoregulationUnitQb.selectColumns("title").orderBy("sort", true).orderBy("oid", true).where().eq("plant_oid", plantId)
				.query();
		// An empty result removes the section by its localized title, so deleting the last unit
		// leaves no empty header.
		if (units.size() != 0)
		{
			adapter.addSection(getString(R.string.Units), new AHValueAdapter(getContext(), mActivity.getHelper(), units));
		}
		else
		{
			adapter.removeSection(getString(R.string.Units));
		}

		QueryBuilder<AHThermoregulationZone, Integer> thermoregulationZoneQb = mActivity.getHelper().getThermoregulationZoneDao().queryBuilder();
		List<AHThermoregulationZone> zones = thermoregulationZoneQb.selectColumns("title").orderBy("sort", true).orderBy("oid", true).where().eq("plant_oid", plantId)
				.query();
		if (zones.size() != 0)
		{
			adapter.addSection(getString(R.string.Zones), new AHValueAdapter(getContext(), mActivity.getHelper(), zones));
		}
		else
		{
			adapter.removeSection(getString(R.string.Zones));
		}
		// Reassigning the adapter makes the list show the rebuilt sections.
		listView.setAdapter(adapter);
	}
}
