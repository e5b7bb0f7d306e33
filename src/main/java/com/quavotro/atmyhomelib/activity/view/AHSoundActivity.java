/*
 * Lists sound-system amplifiers and channels (ambients) as two sections of one list. Tapping an
 * amplifier opens its detail screen, and in edit mode the options menu adds channels or
 * amplifiers, while the context menu edits or deletes either kind. Each onResume calls fillList,
 * which rebuilds both sections from the database. Which add menu appears depends on
 * canAddOnlyMonoChannelAmbient.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.config.AHSoundAmbientConfig;
import com.quavotro.atmyhomelib.activity.config.AHSoundAmplifierConfig;
import com.quavotro.atmyhomelib.activity.view.detail.AHSoundAmplifierDetail;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmbient;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmplifier;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AHSoundActivity extends AHBaseActivity {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// ActionBar follows
		this.setTitle(R.string.SoundSystem);
		this.setLittleIcon(R.drawable.appamb20_small);
		// The plant title is shown when licensed or in the limited edition, and GONE otherwise.
		if ( this.mActivity.license() == AHMainActivity.License.Licensed || this.mActivity.appType() == AHMainActivity.AppType.LimitedEdition ) {
			this.mActivity.plantTitle().setVisibility(View.VISIBLE);
		} else {
			this.mActivity.plantTitle().setVisibility(View.GONE);
		}
		// There is no nesting here, so the path title is always hidden but keeps its space.
		this.mActivity.pathTitle().setVisibility(View.INVISIBLE);
		try {
			// SQL errors from initMain are dropped here, and the screen continues.
			this.initMain();
		} catch (SQLException e) {
		}
	}
	
	private void initMain() throws SQLException {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position,
					long id) {
				try {
					// Only amplifier rows react to taps; ambient rows fail this cast and are
					// ignored.
					AHSoundSystemAmplifier object = (AHSoundSystemAmplifier) listView.getAdapter().getItem(position);
					if ( object != null ) {
						Bundle params = new Bundle();
						if ( object.id != null ) {
							params.putInt("objectId", object.id.intValue());
						}
						AHSoundActivity.this.mActivity.pushFragment(new AHSoundAmplifierDetail(), params);
					}
				} catch (ClassCastException e) {
				}
			}
		});
	}
	
	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
		if ( this.editMode ) {
			// When a mono ambient already exists, only amplifiers can be added; otherwise the full
			// menu, with channels too, is shown.
			if ( this.canAddOnlyMonoChannelAmbient() == false ) {
				inflater.inflate(R.menu.option_menu_sound_all, menu);
			} else {
				inflater.inflate(R.menu.option_menu_sound_amplifier_only, menu);
			}
		}
	}
	
	@Override
	public boolean canAddOnlyMonoChannelAmbient() {
		// Returns true only if at least one ambient has mono mode. It returns false when none
		// does, or when the query fails.
		boolean result = true;
		try {
			Dao<AHSoundSystemAmbient, Integer> objectDao = this.mActivity.getHelper().getSoundsystemAmbientDao();
			QueryBuilder<AHSoundSystemAmbient, Integer> objectBuilder = objectDao.queryBuilder();
			// The mode column is compared with the enum's ordinal, so reordering
			// SoundSystemPlantMode would change which rows match.
			int std = AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMono.ordinal();
			PreparedQuery<AHSoundSystemAmbient> st = objectBuilder.selectColumns("title").where().eq("mode", std).prepare();
			// Matching rows are fetched and counted; any count above 0 means a mono ambient
			// exists.
			int res = objectDao.query(st).size();
			if ( res > 0 ) {
				result = true;
			} else {
				result = false;
			}
		} catch (SQLException e) {
			// A failed query is treated as no mono ambient, which shows the full add menu.
			result = false;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if ( item.getItemId() == R.id.addChannel ) {
    		Bundle params = new Bundle();
    		// New entries receive the inherited plantId so they belong to the current plant.
    		params.putInt("plantId", plantId);
		    this.mActivity.pushFragment(new AHSoundAmbientConfig(), params);
	    } else if ( item.getItemId() == R.id.addAmplifier ) {
			Bundle params = new Bundle();
    		params.putInt("plantId", plantId);
		    this.mActivity.pushFragment(new AHSoundAmplifierConfig(), params);
	    }
	    // Every item is reported as handled, even unknown ones.
	    return true;
	}
	
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v,android.view.ContextMenu.ContextMenuInfo menuInfo) {
		if ( this.editMode ) {
			super.onCreateContextMenu(menu, v, menuInfo);
			this.getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			AHSoundSystemAmbient object = null;
			try {
				// The ambient cast is tried first; amplifier rows throw and fall into the catch
				// branch below.
				object = (AHSoundSystemAmbient) this.adapter.getItem(info.position);
				if ( item.getItemId() == R.id.edit ) {
					Bundle params = new Bundle();
					if (object.id != null) {
						params.putInt("objectId", object.id.intValue());
					}
					this.mActivity.pushFragment(new AHSoundAmbientConfig(), params);
				} else if ( item.getItemId() == R.id.delete ) {
					try {
						object.delete(this.mActivity.getHelper());
						// The delete and the refresh share one try block, so a failure in either
						// returns false; the refresh removes the deleted row.
						fillList();
					} catch (SQLException e) {
						result = false;
					}
				} else {
					result = super.onContextItemSelected(item);
				}
			} catch (ClassCastException e) {
				// This cast can also fail for a row of neither type; the outer catch then returns
				// false.
				AHSoundSystemAmplifier objectAmp = (AHSoundSystemAmplifier) this.listView.getAdapter().getItem(info.position);
				if ( item.getItemId() == R.id.edit ) {
					Bundle params = new Bundle();
					if (objectAmp.id != null) {
						params.putInt("objectId", objectAmp.id.intValue());
					}
					this.mActivity.pushFragment(new AHSoundAmplifierConfig(), params);
				} else if ( item.getItemId() == R.id.delete ) {
					try {
						objectAmp.delete(this.mActivity.getHelper());
						fillList();
					} catch (SQLException e1) {
						result = false;
					}
				} else {
					result = super.onContextItemSelected(item);
				}
			}
		} catch (ClassCastException e) {
			// Reached only when the row is neither an ambient nor an amplifier.
			result = false;
		}
		
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			this.fillList();
		} catch (SQLException e) {
			// FATAL ERROR! PANIC!
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Rebuilds the amplifiers section first and the channels section second, ordering each by sort
	 * and then oid.
	 */
	private void fillList() throws SQLException {
		// First record for amplifiers
		Dao<AHSoundSystemAmplifier, Integer> objectDao2 = this.mActivity.getHelper().getSoundsystemAmplifierDao();
		QueryBuilder<AHSoundSystemAmplifier, Integer> objectBuilder2 = objectDao2.queryBuilder();
		List<AHSoundSystemAmplifier> objects2 = objectBuilder2.selectColumns("title").orderBy("sort", true).orderBy("oid", true).query();
		// An empty amplifier list removes its section instead of showing an empty header.
		if ( objects2.size() != 0 ) {
			adapter.addSection(this.getString(R.string.amplifiers), new AHValueAdapter(this.getContext(), this.mActivity.getHelper(), objects2));
		} else {
			adapter.removeSection(this.getString(R.string.amplifiers));
		}
		
		// Second record for channels/ambients
		Dao<AHSoundSystemAmbient, Integer> objectDao = this.mActivity.getHelper().getSoundsystemAmbientDao();
		QueryBuilder<AHSoundSystemAmbient, Integer> objectBuilder = objectDao.queryBuilder();
		List<AHSoundSystemAmbient> objects = objectBuilder.selectColumns("title").orderBy("sort", true).orderBy("oid", true).query();
		// The channels section follows the same rule: it is removed when no ambients are stored.
		if ( objects.size() != 0 ) {
			adapter.addSection(this.getString(R.string.channels), new AHValueAdapter(this.getContext(), this.mActivity.getHelper(), objects));
		} else {
			adapter.removeSection(this.getString(R.string.channels));
		}
		
		// Setting the adapter again makes the rebuilt sections show in the list.
		this.listView.setAdapter(adapter);
	}
	
}
