/*
 * Shows the heating section as one sectioned list of thermoregulation plants, external probes and
 * uncontrolled zones (slave probes), read through the ORMLite DAOs of the main activity's helper.
 * onResume and each successful delete call fillList, which rebuilds the sections, so returning
 * from a config screen shows fresh data. Clicks and context-menu picks find an item's type by
 * casting the adapter item in turn to plant, external probe and slave probe, and a
 * ClassCastException moves on to the next type. In edit mode the options menu adds new entries and
 * the context menu edits or deletes them, each pushing a fragment on mActivity with the item id in
 * a Bundle.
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
import com.quavotro.atmyhomelib.activity.config.AHThermoregulationExternalProbeConfig;
import com.quavotro.atmyhomelib.activity.config.AHThermoregulationPlantConfig;
import com.quavotro.atmyhomelib.activity.config.AHThermoregulationSlaveProbeConfig;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationExternalProbeDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationSlaveProbeDetail;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHThermoregulationExternalProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationSlaveProbe;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AHHeatingActivity extends AHBaseActivity
{
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.HeatingAdjustement);
		setLittleIcon(R.drawable.apptemp_small);
		// The plant title bar is shown only for licensed copies or the LimitedEdition app type,
		// and every other combination hides it.
		if (mActivity.license() != AHMainActivity.License.Licensed && mActivity.appType() != AHMainActivity.AppType.LimitedEdition)
		{
			mActivity.plantTitle().setVisibility(View.GONE);
		}
		else
		{
			mActivity.plantTitle().setVisibility(View.VISIBLE);
		}
		try
		{
			// Only the click listener is set here; the list contents are loaded later by onResume.
			initMain();
		}
		catch (SQLException e)
		{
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
					// Casts run in the order plant, external probe, slave probe; a failed cast
					// falls into the next catch, and an item of none of these types is ignored.
					AHThermoregulationPlant plant = (AHThermoregulationPlant) listView.getAdapter().getItem(position);
					if (plant != null)
					{
						Bundle bundle = new Bundle();

						if (plant.id != null)
						{
							// AHHeatingPlantActivity.onCreate reads "climaPlantId"; if id is null
							// the key is left out, so that screen reads -1 and skips initMain.
							bundle.putInt("climaPlantId", plant.id);
						}
						mActivity.pushFragment(new AHHeatingPlantActivity(), bundle);
					}
				}
				catch (ClassCastException e)
				{
					try
					{
						AHThermoregulationExternalProbe externalProbe = (AHThermoregulationExternalProbe) listView.getAdapter().getItem(position);
						if (externalProbe != null)
						{
							Bundle bundle = new Bundle();

							if (externalProbe.id != null)
							{
								// Detail screens read the generic "objectId" key, unlike the plant
								// screen.
								bundle.putInt("objectId", externalProbe.id);
							}
							mActivity.pushFragment(new AHThermoregulationExternalProbeDetail(), bundle);
						}
					}
					catch (ClassCastException e1)
					{
						try
						{
							AHThermoregulationSlaveProbe slaveProbe = (AHThermoregulationSlaveProbe) listView.getAdapter().getItem(position);
							if (slaveProbe != null)
							{
								Bundle bundle = new Bundle();

								if (slaveProbe.id != null)
								{
									bundle.putInt("objectId", slaveProbe.id);
								}
								mActivity.pushFragment(new AHThermoregulationSlaveProbeDetail(), bundle);
							}
						}
						catch (ClassCastException e2)
						{
						}
					}
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Outside edit mode no items are inflated, so the add entries can be reached only while
		// editing.
		if (editMode)
		{
			// Chooses between the menu that includes adding a plant and the one without it.
			if (canAddHeatingPlant())
			{
				inflater.inflate(R.menu.option_menu_heating_all, menu);
			}
			else
			{
				inflater.inflate(R.menu.option_menu_heating_no_plant, menu);
			}
		}
	}

	/**
	 * Returns true when the plant table is empty or its first row is not in 99-zone mode; for
	 * example, a single plant in ThermoregulationPlantMode99Zones gives false. Only the first
	 * element of queryForAll is checked, and a SQLException leaves the result false.
	 */
	public boolean canAddHeatingPlant()
	{
		boolean result = false;

		try
		{
			List<AHThermoregulationPlant> queryForAll = mActivity.getHelper().getThermoregulationPlantDao().queryForAll();
			if (queryForAll.isEmpty())
			{
				result = true;
			}
			else
			{
				AHThermoregulationPlant plant = queryForAll.get(0);
				if (plant.getMode() != AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode99Zones)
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
		if (item.getItemId() == R.id.addHeatingPlant)
		{
			mActivity.pushFragment(new AHThermoregulationPlantConfig(), null);
		}
		else if (item.getItemId() == R.id.addExternalProbe)
		{
			mActivity.pushFragment(new AHThermoregulationExternalProbeConfig(), null);
		}
		else if (item.getItemId() == R.id.addUncontrolledZone)
		{
			mActivity.pushFragment(new AHThermoregulationSlaveProbeConfig(), null);
		}
		// Returns true for every item, including ones this screen does not handle.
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
		// info.position is the row index in the sectioned adapter, and getItem below uses the same
		// index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean result = true;

		try
		{
			// The cast picks the branch: plant here, then external probe and slave probe in the
			// nested catches. If no cast fits, false is returned.
			AHThermoregulationPlant plant = (AHThermoregulationPlant) adapter.getItem(info.position);

			if (item.getItemId() == R.id.edit)
			{
				Bundle bundle = new Bundle();
				if (plant.id != null)
				{
					bundle.putInt("objectId", plant.id);
				}
				mActivity.pushFragment(new AHThermoregulationPlantConfig(), bundle);
			}
			else if (item.getItemId() == R.id.delete)
			{
				try
				{
					// A failed delete returns false at once and skips the refresh; a failed
					// refresh after a successful delete is rethrown unchecked.
					plant.delete(mActivity.getHelper());
				}
				catch (SQLException e)
				{
					return (false);
				}
				try
				{
					// Rebuilding drops the deleted row and removes its section if that section is
					// now empty.
					fillList();
				}
				catch (SQLException e)
				{
					throw(new RuntimeException(e));
				}
			}
			else
			{
				// Menu items other than edit and delete go to the base handler.
				result = super.onContextItemSelected(item);
			}
		}
		catch (ClassCastException e)
		{
			try
			{
				AHThermoregulationExternalProbe externalProbe = (AHThermoregulationExternalProbe) listView.getAdapter().getItem(info.position);
				if (item.getItemId() == R.id.edit)
				{
					Bundle bundle = new Bundle();
					if (externalProbe.id != null)
					{
						bundle.putInt("objectId", externalProbe.id);
					}
					mActivity.pushFragment(new AHThermoregulationExternalProbeConfig(), bundle);
				}
				else if (item.getItemId() == R.id.delete)
				{
					try
					{
						externalProbe.delete(mActivity.getHelper());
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
				try
				{
					AHThermoregulationSlaveProbe slaveProbe = (AHThermoregulationSlaveProbe) listView.getAdapter().getItem(info.position);
					if (item.getItemId() == R.id.edit)
					{
						Bundle bundle = new Bundle();
						if (slaveProbe.id != null)
						{
							bundle.putInt("objectId", slaveProbe.id);
						}
						mActivity.pushFragment(new AHThermoregulationSlaveProbeConfig(), bundle);
					}
					else if (item.getItemId() == R.id.delete)
					{
						try
						{
							slaveProbe.delete(mActivity.getHelper());
						}
						catch (SQLException eee)
						{
							return (false);
						}
						try
						{
							fillList();
						}
						catch (SQLException eeee)
						{
							throw(new RuntimeException(eeee));
						}
					}
					else
					{
						result = super.onContextItemSelected(item);
					}
				}
				catch (ClassCastException eee)
				{
					result = false;
				}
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
			// Runs on every resume, so changes made in pushed config fragments appear when those
			// fragments are popped.
			fillList();
		}
		catch (SQLException e)
		{
			throw(new RuntimeException(e));
		}
	}

	private void fillList() throws SQLException
	{
		QueryBuilder<AHThermoregulationPlant, Integer> thermoregulationPlantQb = mActivity.getHelper().getThermoregulationPlantDao().queryBuilder();
		// Each list is sorted by sort, then oid, both ascending, and only the title column is
		// requested.
		List<AHThermoregulationPlant> plants = thermoregulationPlantQb.selectColumns("title").orderBy("sort", true).orderBy("oid", true).query();
		// An empty result removes the section instead of adding an empty one; addSection and
		// removeSection are keyed by the localized title string.
		if (plants.size() != 0)
		{
			adapter.addSection(getString(R.string.Plants), new AHValueAdapter(getContext(), mActivity.getHelper(), plants));
		}
		else
		{
			adapter.removeSection(getString(R.string.Plants));
		}

		QueryBuilder<AHThermoregulationExternalProbe, Integer> thermoregulationExternalProbeQb = mActivity.getHelper().getThermoregulationExternalProbeDao()
				.queryBuilder();
		List<AHThermoregulationExternalProbe> externalProbes = thermoregulationExternalProbeQb.selectColumns("title").orderBy("sort", true).orderBy("oid", true).query();
		if (externalProbes.size() != 0)
		{
			adapter.addSection(getString(R.string.ExternalProbes), new AHValueAdapter(getContext(), mActivity.getHelper(), externalProbes));
		}
		else
		{
			adapter.removeSection(getString(R.string.ExternalProbes));
		}

		QueryBuilder<AHThermoregulationSlaveProbe, Integer> thermoregulationSlaveProbeQb = mActivity.getHelper().getThermoregulationSlaveProbeDao().queryBuilder();
		List<AHThermoregulationSlaveProbe> slaveProbes = thermoregulationSlaveProbeQb.selectColumns("title").orderBy("sort", true).orderBy("oid", true).query();
		if (slaveProbes.size() != 0)
		{
			adapter.addSection(getString(R.string.UncontrolledZones), new AHValueAdapter(getContext(), mActivity.getHelper(), slaveProbes));
		}
		else
		{
			adapter.removeSection(getString(R.string.UncontrolledZones));
		}

		// Reassigning the adapter makes the list show the rebuilt sections.
		listView.setAdapter(adapter);
	}
}
