/*
 * Shows scenarios, and at the top level also scenario pages, as sections of one list, and sends
 * taps, option items and context actions to the matching config or detail fragment.
 * onActivityCreated sets up the action bar and the item-click listener. Each onResume then calls
 * fillList, which rebuilds the sections from the database, so changes made in pushed fragments
 * appear on return. When getPageId returns a value, the whole screen shows the contents of that
 * one page, and tapping a page pushes a new instance of this same class with that id. The license
 * state limits what can be added, and how many top-level scenarios are listed.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.config.AHScenarioConfig;
import com.quavotro.atmyhomelib.activity.config.AHScenarioPageConfig;
import com.quavotro.atmyhomelib.activity.view.detail.AHScenarioDetail;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHScenario;
import com.quavotro.atmyhomelib.model.AHScenarioPage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AHScenarioActivity extends AHBaseActivity {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// ActionBar follows
		this.setTitle(R.string.Scenarios);
		this.setLittleIcon(R.drawable.appscen_small);
		// The plant title is shown when licensed or in the limited edition; GONE otherwise, so it
		// takes no space.
		if ( this.mActivity.license() == AHMainActivity.License.Licensed || this.mActivity.appType() == AHMainActivity.AppType.LimitedEdition ) {
			this.mActivity.plantTitle().setVisibility(View.VISIBLE);
		} else {
			this.mActivity.plantTitle().setVisibility(View.GONE);
		}
		try {
			// Inside a page the path title carries the page title; at the top level it is
			// INVISIBLE, so its space is still reserved.
			if ( this.getPageId() != null ) {
				this.setLittleIcon(R.drawable.icon_scen);
				this.mActivity.pathTitle().setVisibility(View.VISIBLE);
				AHScenarioPage currentPage = this.mActivity.getHelper().getScenarioPageDao().queryForId(this.getPageId());
				this.mActivity.pathTitle().setText(currentPage.title);
			} else {
				this.mActivity.pathTitle().setVisibility(View.INVISIBLE);
			}
		} catch (SQLException e) {
			// A failed page lookup is only logged; the screen still builds, but without the page
			// title.
			Log.e("AHScenarioActivity", "Could not load scenario page", e);
		}
		try {
			this.initMain();
		} catch (SQLException e) {
			// Lifecycle callbacks cannot declare SQLException, so it is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	private void initMain() throws SQLException {
		// List rows are either AHScenarioPage or AHScenario; the row type is found by trying the
		// page cast first and falling into the scenario branch on ClassCastException.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position,
					long id) {
				try {
					AHScenarioPage object = (AHScenarioPage) listView.getAdapter().getItem(position);
					if ( object != null ) {
						Bundle params = new Bundle();
						if ( object.id != null ) {
							params.putInt("pageId", object.id.intValue());
						}
						// Opening a page reuses this class, so pages nest through the "pageId"
						// argument.
						AHScenarioActivity.this.mActivity.pushFragment(new AHScenarioActivity(), params);
					}
				} catch (ClassCastException e) {
					try {
						AHScenario object = (AHScenario) listView.getAdapter().getItem(position);
						if ( object != null ) {
							Bundle params = new Bundle();
							if ( object.id != null ) {
								params.putInt("objectId", object.id.intValue());
							}
							AHScenarioActivity.this.mActivity.pushFragment(new AHScenarioDetail(), params);
						}
					} catch (ClassCastException e2) {
					}
				}
			}
		});
	}
	
	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
		// Outside edit mode no options menu is inflated at all.
		if ( this.editMode ) {
			if ( this.getPageId() == null ) {
				// At the top level, unlicensed states get the scenario-only menu, while Licensed
				// and NotCheckedAllowed get the menu that also offers pages.
				if ( this.mActivity.license() != AHMainActivity.License.Licensed && this.mActivity.license() != AHMainActivity.License.NotCheckedAllowed ) {
					inflater.inflate(R.menu.option_menu_scenario, menu);
				} else {
					inflater.inflate(R.menu.option_menu_scenario_all, menu);
				}
			} else {
				// Inside a page, only Licensed and NotCheckedAllowed get a menu; other states can
				// add nothing there.
				if ( this.mActivity.license() == AHMainActivity.License.Licensed || this.mActivity.license() == AHMainActivity.License.NotCheckedAllowed ) {
					inflater.inflate(R.menu.option_menu_scenario, menu);
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if ( item.getItemId() == R.id.addScenario ) {
	    	if ( this.mActivity.license() == AHMainActivity.License.NotLicensed || this.mActivity.license() == AHMainActivity.License.NotCheckedNotAllowed ) {
	    		try {
					// countOf counts every scenario in the table, whatever page it is on; with 2
					// already stored, 2 >= 2 shows the limited-version dialog instead of the
					// config screen.
					if ( this.mActivity.getHelper().getScenarioDao().countOf() >= 2 ) {
						this.showLimitedVersionDialog();
						return true;
					}
				} catch (SQLException e) {
					// If counting fails, the item is consumed without opening the config screen.
					return true;
				}
	    	}
    		// Passing the current page id lets the new scenario be created inside the page being
    		// shown; plantId is inherited state.
    		Bundle params = new Bundle();
    		if ( this.getPageId() != null ) {
    			params.putInt("pageId", this.getPageId().intValue());
    		}
    		params.putInt("plantId", plantId);
		    this.mActivity.pushFragment(new AHScenarioConfig(), params);
	    } else if ( item.getItemId() == R.id.addPage ) {
	    	if ( this.mActivity.license() == AHMainActivity.License.NotLicensed || this.mActivity.license() == AHMainActivity.License.NotCheckedNotAllowed ) {
	    		return true; // pages require the full version
	    	}
	    	Bundle params = new Bundle();
    		params.putInt("plantId", plantId);
	    	this.mActivity.pushFragment(new AHScenarioPageConfig(), params);
	    }
	    // Every item, known or not, is reported as handled.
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
		// info.position indexes the sectioned adapter, which fillList also installs on listView,
		// so this.adapter and listView.getAdapter() give the same rows.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			// The page cast is tried first; a scenario row throws here and is handled in the catch
			// branch below.
			AHScenarioPage object = (AHScenarioPage) this.adapter.getItem(info.position);
			if ( item.getItemId() == R.id.edit ) {
				Bundle params = new Bundle();
				if ( this.getPageId() != null ) {
	    			params.putInt("pageId", this.getPageId().intValue());
	    		}
				if (object.id != null) {
					params.putInt("objectId", object.id.intValue());
				}
				this.mActivity.pushFragment(new AHScenarioPageConfig(), params);
			} else if ( item.getItemId() == R.id.delete ) {
				try {
					// If the delete fails, false is returned and the list is left as it was.
					object.delete(this.mActivity.getHelper());
				} catch (SQLException e) {
					return false;
				}
				try {
					// The list is rebuilt so the deleted row disappears at once.
					this.fillList();
				} catch (SQLException ed) {
					// PANIC
					throw new RuntimeException(ed);
				}
			} else {
				result = super.onContextItemSelected(item);
			}
		} catch (ClassCastException e) {
			// Mirrors the page branch, but edits through AHScenarioConfig.
			AHScenario object = null;
			try {
				object = (AHScenario) this.listView.getAdapter().getItem(info.position);
			} catch (ClassCastException ed) {
				// A row that is neither a page nor a scenario is not handled.
				return false;
			}
			if ( item.getItemId() == R.id.edit ) {
				Bundle params = new Bundle();
				if ( this.getPageId() != null ) {
	    			params.putInt("pageId", this.getPageId().intValue());
	    		}
				if (object.id != null) {
					params.putInt("objectId", object.id.intValue());
				}
				this.mActivity.pushFragment(new AHScenarioConfig(), params);
			} else if ( item.getItemId() == R.id.delete ) {
				try {
					object.delete(this.mActivity.getHelper());
				} catch (SQLException ed) {
					return false;
				}
				try {
					this.fillList();
				} catch (SQLException ee) {
					// PANIC
					throw new RuntimeException(ee);
				}
			} else {
				result = super.onContextItemSelected(item);
			}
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
	 * Rebuilds both sections from the database on every call; onResume relies on this to pick up
	 * changes.
	 */
	private void fillList() throws SQLException {
		// Get record for first section
		Dao<AHScenario, Integer> objectDao = this.mActivity.getHelper().getScenarioDao();
		QueryBuilder<AHScenario, Integer> objectBuilder = objectDao.queryBuilder();
		List<AHScenario> objects = null;
		// Inside a page, only scenarios whose page_oid equals the page id are listed, ordered by
		// sort and then by oid as a tie-breaker.
		if ( this.getPageId() != null ) {
			objects = objectBuilder.selectColumns("title").orderBy("sort", true).orderBy("oid", true).where().eq("page_oid", this.getPageId().intValue()).query();
		} else {
			if ( this.mActivity.license() != AHMainActivity.License.Licensed && this.mActivity.license() != AHMainActivity.License.NotCheckedAllowed ) {
				// At the top level without a full license, at most 2 scenarios are listed,
				// matching the count check in onOptionsItemSelected.
				objects = objectBuilder.limit((long)2).selectColumns("title").orderBy("sort", true).orderBy("oid", true).where().isNull("page_oid").query();
			} else {
				objects = objectBuilder.selectColumns("title").orderBy("sort", true).orderBy("oid", true).where().isNull("page_oid").query();
			}
		}
		// An empty result removes the section rather than showing an empty header; both calls key
		// the section by the same localized string.
		if ( objects.size() != 0 ) {
			adapter.addSection(this.getString(R.string.Scenarios), new AHValueAdapter(this.getContext(), this.mActivity.getHelper(), objects));
		} else {
			adapter.removeSection(this.getString(R.string.Scenarios));
		}
		
		// Second section for pages, shown only at the top level
		if ( this.getPageId() == null ) {
			if ( this.mActivity.license() == AHMainActivity.License.Licensed || this.mActivity.license() == AHMainActivity.License.NotCheckedAllowed ) {
				Dao<AHScenarioPage, Integer> pageDao = this.mActivity.getHelper().getScenarioPageDao();
				// All pages are loaded, ordered by sort and then oid.
				List<AHScenarioPage> pgList = pageDao.queryBuilder().orderBy("sort", true).orderBy("oid", true).query();
				adapter.addSection(this.getString(R.string.Pages), new AHValueAdapter(this.getContext(), this.mActivity.getHelper(), pgList));
			}
		}
		
		this.listView.setAdapter(adapter);
	}
	
}
