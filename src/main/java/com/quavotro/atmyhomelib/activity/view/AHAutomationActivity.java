/*
 * Shows a list of automations and automation pages from the ORMLite database, with access to some
 * features depending on the license. When getPageId() is null the screen is the top level;
 * otherwise it is scoped to one page. onActivityCreated sets up the header and the click handling.
 * onResume rebuilds the sectioned list through fillList, and the delete actions call fillList
 * again. A list item's type is found by casting: clicking a page opens another instance of this
 * screen for that page, and clicking an automation opens its detail screen. Adding items, and the
 * menus offered, depend on editMode and the license, and unlicensed users are capped at two
 * automations.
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
import com.quavotro.atmyhomelib.activity.config.AHAutomationConfig;
import com.quavotro.atmyhomelib.activity.config.AHAutomationPageConfig;
import com.quavotro.atmyhomelib.activity.view.detail.AHAutomationDetail;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHAutomation;
import com.quavotro.atmyhomelib.model.AHAutomationPage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AHAutomationActivity extends AHBaseActivity {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.Automatisms);
		setLittleIcon(R.drawable.appmov_small);
		// The plant title is shown for a Licensed license or the LimitedEdition app type, and
		// hidden with GONE in every other case.
		if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.appType() == AHMainActivity.AppType.LimitedEdition) { 
			mActivity.plantTitle().setVisibility(View.VISIBLE); 
		} else {
			mActivity.plantTitle().setVisibility(View.GONE); 
		}	

		try {
			// At the top level the path title is set INVISIBLE, which keeps its space in the
			// layout. A SQLException here is swallowed and leaves the path title as it was.
			if(getPageId() != null){
				mActivity.pathTitle().setVisibility(View.VISIBLE);
				mActivity.pathTitle().setText(((AHAutomationPage)mActivity.getHelper().getAutomationPageDao().queryForId(getPageId())).title);
			}else{
				mActivity.pathTitle().setVisibility(View.INVISIBLE);
			}
		} catch (SQLException e) { }
		// initMain only installs the click listener; the list contents are loaded later, in
		// onResume.
		try { initMain(); } catch (SQLException e) { }


	}

	private void initMain() throws SQLException {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// List items are either pages or automations; the cast tells which one was clicked
				try{
					// If the item is not a page, the ClassCastException sends control to the
					// automation branch. For example, clicking the page with id 5 opens a new
					// instance of this screen with pageId 5, which lists only automations whose
					// page_oid is 5 and shows no Pages section.
					AHAutomationPage page = (AHAutomationPage) listView.getAdapter().getItem(position);
					if (page != null) {
						Bundle data = new Bundle();
						data.putInt("pageId", page.id);
						mActivity.pushFragment(new AHAutomationActivity(), data);
					}
				} catch (ClassCastException e) {
					try{
						AHAutomation automation = (AHAutomation) listView.getAdapter().getItem(position);
						if (automation != null) {
							Bundle data = new Bundle();
							data.putInt("objectId", automation.id);
							mActivity.pushFragment(new AHAutomationDetail(), data);
						}
					} catch (ClassCastException e2) {
					}
				} 
			}

		});

	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		if (editMode) {
			// Licensed or NotCheckedAllowed users get the full menu at the top level and the
			// automation-only menu inside a page. Other users get the automation-only menu at the
			// top level and no menu at all inside a page.
			if (getPageId() == null) {
				if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.license() == AHMainActivity.License.NotCheckedAllowed) {
					inflater.inflate(R.menu.option_menu_automation_all, menu);
				} else {
					inflater.inflate(R.menu.option_menu_automation_only, menu);
				}
			} else {
				if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.license() == AHMainActivity.License.NotCheckedAllowed) {
					inflater.inflate(R.menu.option_menu_automation_only, menu);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.addAutomation) {
			// countOf counts every stored automation, not only those on this page. With two
			// automations already stored, countOf returns 2, the test 2 >= 2 passes, and the
			// limited-version dialog is shown instead of the config screen. A query failure also
			// consumes the event without opening anything.
			if (mActivity.license() == AHMainActivity.License.NotLicensed || mActivity.license() == AHMainActivity.License.NotCheckedNotAllowed) {
				try {
					if (mActivity.getHelper().getAutomationDao().countOf() >= 2) {
						showLimitedVersionDialog();
						return true;
					}
				} catch (SQLException e) { return true; }	
			}
			Bundle data = new Bundle();
			// pageId is passed only when inside a page. plantId is always passed.
			if (getPageId() != null) data.putInt("pageId", getPageId());
			data.putInt("plantId", plantId);
			mActivity.pushFragment(new AHAutomationConfig(), data);
		} else if (item.getItemId() == R.id.addPage) {
			// For unlicensed users, adding a page is refused silently, with no dialog.
			if (mActivity.license() == AHMainActivity.License.NotLicensed || mActivity.license() == AHMainActivity.License.NotCheckedNotAllowed) return true;
			Bundle data = new Bundle();
			data.putInt("plantId", plantId);
			mActivity.pushFragment(new AHAutomationPageConfig(), data);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (editMode) {
			super.onCreateContextMenu(menu, v, menuInfo);
			getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		try{
			// The cast decides the branch. Deleting is followed by fillList so the removed row
			// disappears, and a failed delete returns false.
			AHAutomationPage page = (AHAutomationPage) adapter.getItem(info.position);
			if (item.getItemId() == R.id.edit) {
				final Bundle data = new Bundle();
				if (getPageId() != null) data.putInt("pageId", getPageId());
				data.putInt("objectId", page.id);
				mActivity.pushFragment(new AHAutomationPageConfig(), data);

			} else if (item.getItemId() == R.id.delete) {
				try { page.delete(mActivity.getHelper()); } catch (SQLException e) { return false; }
				try { fillList(); } catch (SQLException e) { throw new RuntimeException(e); }

			} else {
				ret = super.onContextItemSelected(item);
			}
		} catch (ClassCastException e) {
			AHAutomation automation;
			try {
				automation = (AHAutomation) listView.getAdapter().getItem(info.position);
			} catch (ClassCastException e2) { return false; }
			if (item.getItemId() == R.id.edit) {
				Bundle data = new Bundle();
				if (getPageId() != null) data.putInt("pageId", getPageId());
				// objectId is omitted when the automation has no id.
				if (automation.id != null) data.putInt("objectId", automation.id);
				mActivity.pushFragment(new AHAutomationConfig(), data);

			} else if (item.getItemId() == R.id.delete) {
				try { automation.delete(mActivity.getHelper()); } catch (SQLException e2) { return false; }
				try { fillList(); } catch (SQLException e2) { throw new RuntimeException(e2); }
			}  else {
				ret = super.onContextItemSelected(item);
			}
		}

		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so changes made in the config screens show up on
		// return. A query failure crashes the app through a RuntimeException.
		try { fillList(); } catch (SQLException e) { throw new RuntimeException(e); }
	}

	private void fillList() throws SQLException {
		Dao<AHAutomation, Integer> automationDao = mActivity.getHelper().getAutomationDao();
		QueryBuilder<AHAutomation, Integer> qbAutomation = automationDao.queryBuilder();
		List<AHAutomation> automationList;
		if (getPageId() != null) {
			// Automations are sorted by sort, then by oid. Only the title and mode columns are
			// requested.
			automationList = qbAutomation.selectColumns("title", "mode").orderBy("sort", true).orderBy("oid", true).where().eq("page_oid", getPageId()).query();
		} else {
			if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.license() == AHMainActivity.License.NotCheckedAllowed) {
				automationList = qbAutomation.selectColumns("title", "mode").orderBy("sort", true).orderBy("oid", true).where().isNull("page_oid").query();
			} else {
				// The two-row limit applies only to top-level automations for users who are not
				// licensed. Automations inside a page are never limited here.
				automationList = qbAutomation.limit(2L).selectColumns("title", "mode").orderBy("sort", true).orderBy("oid", true).where().isNull("page_oid").query();
			}
		}
		// When no automations remain, the section is removed so a section from an earlier fill
		// does not stay after its last item is deleted.
		if (automationList.size() != 0) {
			adapter.addSection(getString(R.string.Automatisms), new AHValueAdapter(getContext(), mActivity.getHelper(), automationList));
		} else {
			adapter.removeSection(getString(R.string.Automatisms));
		}

		// The Pages section appears only at the top level and only for Licensed or
		// NotCheckedAllowed users. Unlike the automations section, it is added even when the page
		// list is empty.
		if (getPageId() == null) {
			if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.license() == AHMainActivity.License.NotCheckedAllowed) {
				Dao<AHAutomationPage, Integer> automationPageDao = mActivity.getHelper().getAutomationPageDao();
				List<AHAutomationPage> pgList = automationPageDao.queryBuilder().orderBy("sort", true).orderBy("oid", true).query();
				adapter.addSection(getString(R.string.Pages),  new AHValueAdapter(getContext(), mActivity.getHelper(), pgList));
			}
		}

		// The adapter is set again after each refill so the list shows the current sections.
		listView.setAdapter(adapter);
	}


}
