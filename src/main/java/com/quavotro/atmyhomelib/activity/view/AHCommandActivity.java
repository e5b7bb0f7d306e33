/*
 * Lists stored commands under one titled section of the shared adapter and turns list actions into
 * fragment navigation. Tapping a row opens the command's detail screen. The options menu adds a
 * command and the context menu edits or deletes one, and both menus appear only while editMode is
 * set. fillList rebuilds the section from the database on every resume and after each delete, so
 * changes made in the pushed config screens show up when the user comes back. Screens receive the
 * selected object through Bundle keys such as objectId, pageId and plantId.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.config.AHCommandConfig;
import com.quavotro.atmyhomelib.activity.view.detail.AHCommandDetail;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHCommand;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AHCommandActivity extends AHBaseActivity {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.Commands);
		setLittleIcon(R.drawable.appcustom_small);

		// The plant title is shown only for a licensed app or the limited edition; otherwise it is
		// removed from the layout.
		if(mActivity.license()==AHMainActivity.License.Licensed || mActivity.appType()==AHMainActivity.AppType.LimitedEdition)
			mActivity.plantTitle().setVisibility(View.VISIBLE);
		else
			mActivity.plantTitle().setVisibility(View.GONE);
			

		try {
			// The path title stays invisible rather than gone, so it keeps its space in the
			// header.
			mActivity.pathTitle().setVisibility(View.INVISIBLE);
			initMain();
		} catch (SQLException e) {
		}
	}

	private void initMain() throws SQLException {
		// If a row's adapter item is not an AHCommand, the cast throws ClassCastException, which
		// is caught so the tap does nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					final AdapterView<?> parentView,
					final View childView,
					final int positon,
					final long id) {
				try {
					final AHCommand item=(AHCommand)listView.getAdapter().getItem(positon);
					
					if(item!=null) {
						Bundle args = new Bundle();
						// objectId goes into the bundle only when the id is set, so the detail
						// screen may get an empty bundle.
						if (item.id != null)
							args.putInt("objectId", item.id);
						
						mActivity.pushFragment(new AHCommandDetail(), args);
					}
				} catch (final ClassCastException e) {
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(editMode)
			inflater.inflate(R.menu.option_menu_command_only, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.addCommand) {
        	Bundle args = new Bundle();
            
    		// pageId is optional, while plantId, a field of the base screen, is always passed to
    		// the new command's config screen.
    		if(getPageId()!=null)
    			args.putInt("pageId", getPageId());
    		args.putInt("plantId", plantId);
            
            mActivity.pushFragment(new AHCommandConfig(), args);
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
		AHCommand device;
		
		try {
			// A row that is not an AHCommand makes the handler return false, which lets Android
			// keep offering the event to other handlers.
			device=(AHCommand)listView.getAdapter().getItem(info.position);
		} catch (ClassCastException e) {
			return false;
		}
		
		if(item.getItemId()==R.id.edit) {
			Bundle args = new Bundle();
			
			if (device.id != null)
				args.putInt("objectId", device.id);
			
			mActivity.pushFragment(new AHCommandConfig(), args);
		}else if(item.getItemId()==R.id.delete) {
			try {
				// If the delete fails, the error is logged and the event is still reported as
				// handled, and the list is not reloaded.
				device.delete(mActivity.getHelper());
			} catch (SQLException e) {
				Log.e("AHCommandActivity", "Command delete failed", e);
				return true;
			}
			
			try {
				// Reloading after a delete removes the row. A query failure here is rethrown
				// unchecked.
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
			// Reloading on each resume picks up commands added or edited in the config screen that
			// was pushed from here.
			fillList();
		} catch (SQLException ed) {
			throw new RuntimeException(ed);
		}
	}
	
	private void fillList() throws SQLException {
		final Dao<AHCommand, Integer> dao = mActivity.getHelper().getCommandDao();
		QueryBuilder<AHCommand, Integer> qb=dao.queryBuilder();

		// Only the title column is selected, and rows are sorted by sort and then by oid, both
		// ascending. For example, rows (sort 1, oid 5) and (sort 1, oid 2) appear with oid 2
		// first.
		List<AHCommand> result=qb.selectColumns("title").orderBy("sort", true).orderBy("oid", true).query();

		// An empty result removes the Commands section so no empty header remains. The adapter is
		// then set on the list again so the view redraws.
		if(result.size()!=0)
			adapter.addSection(getString(R.string.Commands), new AHValueAdapter(getContext(), mActivity.getHelper(), result));
		else
			adapter.removeSection(getString(R.string.Commands));
		
		listView.setAdapter(adapter);
	}
}
