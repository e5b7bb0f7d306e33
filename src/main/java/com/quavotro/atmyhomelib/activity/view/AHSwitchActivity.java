/*
 * Lists lighting switches, either those with no page plus a section of switch pages, or only the
 * switches on one page when getPageId() is non-null. onActivityCreated sets the header and the row
 * click handler, and onResume calls fillList, which queries the switch and page DAOs and rebuilds
 * the adapter sections. Rows hold either AHSwitchPage or AHSwitch objects, and each handler tells
 * them apart by trying a cast and catching ClassCastException. Option and context menus push
 * config fragments or delete rows and then refill the list. The license state caps unlicensed
 * users at two switches and hides pages.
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
import com.quavotro.atmyhomelib.activity.config.AHSwitchConfig;
import com.quavotro.atmyhomelib.activity.config.AHSwitchPageConfig;
import com.quavotro.atmyhomelib.activity.view.detail.AHSwitchDetail;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHSwitch;
import com.quavotro.atmyhomelib.model.AHSwitchPage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AHSwitchActivity extends AHBaseActivity {

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);

        setTitle(R.string.Lighting);
        setLittleIcon(R.drawable.appillum_small);

        // The plant header is shown for Licensed or LimitedEdition and hidden for every other
        // combination.
        if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.appType() == AHMainActivity.AppType.LimitedEdition)
            mActivity.plantTitle().setVisibility(View.VISIBLE);
        else
            mActivity.plantTitle().setVisibility(View.GONE);
        // A SQLException from the page lookup is swallowed, so the screen still opens without the
        // page title text.
        try {
            //pageId가 null이 아닌경우 화면명과 상단 path 설정
            if (getPageId() != null) {
                setLittleIcon(R.drawable.icon_illum);
                mActivity.pathTitle().setVisibility(View.VISIBLE);
                mActivity.pathTitle().setText(mActivity.getHelper().getSwitchPageDao().queryForId(getPageId()).title);
            }
            else
                mActivity.pathTitle().setVisibility(View.INVISIBLE);
        } catch (SQLException ignored) {
        }
        try {
            // Run apart from the page title lookup, so the row click handler is set even if that lookup throws.
            initMain();
        } catch (SQLException ignored) {
        }
    }

    private void initMain() throws SQLException {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A page cast is tried first; if the row holds a switch the cast throws and
                    // the catch opens the switch detail instead. If both casts fail, the click
                    // does nothing.
                    AHSwitchPage obj = (AHSwitchPage) listView.getAdapter().getItem(position);
                    if (obj != null) {
                        Bundle args = new Bundle();
                        if(obj.id!=null)
                        args.putInt("pageId",obj.id);
                        // Pushing the same activity with a pageId nests it, so its fillList then
                        // shows only that page's switches.
                        mActivity.pushFragment(new AHSwitchActivity(),args);
                    }
                } catch (ClassCastException e) {
                    try {
                        AHSwitch obj = (AHSwitch) listView.getAdapter().getItem(position);
                        if (obj != null) {
                            Bundle args = new Bundle();
                            if(obj.id!=null)
                            args.putInt("objectId",obj.id);
                            mActivity.pushFragment(new AHSwitchDetail(),args);
                        }
                    } catch (ClassCastException ignored) {
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // At top level, Licensed or NotCheckedAllowed get option_menu_switch_all and other states
        // get the switch-only menu. Inside a page, only those two states get any menu.
        if (getPageId() == null) {
            if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.license() == AHMainActivity.License.NotCheckedAllowed)
                inflater.inflate(R.menu.option_menu_switch_all, menu);
            else
                inflater.inflate(R.menu.option_menu_switch_only, menu);
        } else {
            if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.license() == AHMainActivity.License.NotCheckedAllowed)
                inflater.inflate(R.menu.option_menu_switch_only, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.addSwitch) {
            // For restricted states, countOf counts every switch in the table, not just this page.
            // For example, with 2 existing switches the dialog shows and no config opens. A count
            // failure consumes the tap without opening anything.
            if (mActivity.license() == AHMainActivity.License.NotLicensed || mActivity.license() == AHMainActivity.License.NotCheckedNotAllowed) {
                try {
                    if (mActivity.getHelper().getSwitchDao().countOf() >= 2) {
                        showLimitedVersionDialog();
                        return true;
                    }
                } catch (SQLException e) {
                    return true;
                }
            }
            // pageId is passed only inside a page. plantId is always passed.
            Bundle args = new Bundle();
            if (getPageId()!=null)
                args.putInt("pageId", getPageId());
            args.putInt("plantId", plantId);
            mActivity.pushFragment(new AHSwitchConfig(), args);
        }
        else if (item.getItemId() == R.id.addPage) {
            // Adding a page is silently ignored for NotLicensed and NotCheckedNotAllowed, yet the
            // item is still reported as handled.
            if (mActivity.license() != AHMainActivity.License.NotLicensed && mActivity.license() != AHMainActivity.License.NotCheckedNotAllowed) {
                Bundle args = new Bundle();
                args.putInt("plantId", plantId);
                mActivity.pushFragment(new AHSwitchPageConfig(), args);
            }
        }
        // True is returned for any item, so unknown ids are consumed too.
        return true;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Context menus appear only while editMode is set.
        if (editMode) {
            super.onCreateContextMenu(menu, v, menuInfo);
            getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        boolean isOk = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        try {
            // The same cast trick as the click handler: page handling runs here, and a switch row
            // falls into the catch.
            AHSwitchPage obj = (AHSwitchPage) adapter.getItem(info.position);

            if (item.getItemId() == R.id.edit) {
                Bundle args = new Bundle();
                if (getPageId() != null)
                    args.putInt("pageId", getPageId());
                if(obj.id!=null)
                args.putInt("objectId", obj.id);
                mActivity.pushFragment(new AHSwitchPageConfig(), args);
            } else if (item.getItemId() == R.id.delete) {
                try {
                    // A failed delete sets isOk to false, so the list is not refilled and false is
                    // returned. A failed refill is rethrown as a RuntimeException.
                    obj.delete(mActivity.getHelper());
                } catch (SQLException e) {
                    isOk = false;
                }
                if (isOk) {
                    try {
                        fillList();
                    } catch (SQLException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            } else {
                // Ids other than edit and delete are handed to the base class.
                isOk = super.onContextItemSelected(item);
            }
        } catch (ClassCastException e) {

            AHSwitch obj;
            try {
                 obj = (AHSwitch) listView.getAdapter().getItem(info.position);
            }catch(ClassCastException ee){
                // A row that is neither a page nor a switch returns false without acting.
                return false;
            }
            if (item.getItemId() == R.id.edit) {
                Bundle args = new Bundle();
                if (getPageId() != null)
                    args.putInt("pageId", getPageId());
                if(obj.id!=null)
                args.putInt("objectId", obj.id);
                mActivity.pushFragment(new AHSwitchConfig(), args);
            } else if (item.getItemId() == R.id.delete) {
                try {
                    obj.delete(mActivity.getHelper());
                } catch (SQLException ee) {
                    isOk = false;
                }
                if (isOk) {
                    try {
                        fillList();
                    } catch (SQLException eee) {
                        throw new RuntimeException(eee);
                    }
                }
            } else {
                isOk = super.onContextItemSelected(item);
            }
        }



        return isOk;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The list is rebuilt on every resume, so changes made in a pushed config fragment
            // appear on return. A query failure crashes via RuntimeException.
            fillList();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void fillList() throws SQLException {

        Dao<AHSwitch, Integer> dao = mActivity.getHelper().getSwitchDao();
        QueryBuilder<AHSwitch, Integer> queryBuilder = dao.queryBuilder();

        List<AHSwitch> data;

        // Rows are ordered by sort, then oid. Inside a page, switches whose page_oid equals the id
        // are selected; at top level, switches with a null page_oid. Restricted states get at most
        // 2 rows: with 5 top-level switches, only the first 2 by sort are shown.
        if (getPageId() != null)
            data = queryBuilder.selectColumns("title").orderBy("sort", true).orderBy("oid", true).where().eq("page_oid", getPageId()).query();
        else {
            if (mActivity.license() != AHMainActivity.License.Licensed && mActivity.license() != AHMainActivity.License.NotCheckedAllowed)
                data = queryBuilder.limit(2L).selectColumns("title").orderBy("sort", true).orderBy("oid", true).where().isNull("page_oid").query();
            else
                data = queryBuilder.selectColumns("title").orderBy("sort", true).orderBy("oid", true).where().isNull("page_oid").query();
        }

        // An empty result removes the Lighting section, so a section left from an earlier fill
        // does not linger after the last switch is deleted.
        if (data.size() != 0)
            adapter.addSection(getString(R.string.Lighting), new AHValueAdapter(getContext(), mActivity.getHelper(), data));
        else
            adapter.removeSection(getString(R.string.Lighting));
        // The Pages section is added only at top level for Licensed or NotCheckedAllowed, and it
        // lists all pages.
        if ((getPageId() == null) && (mActivity.license() == AHMainActivity.License.Licensed || mActivity.license() == AHMainActivity.License.NotCheckedAllowed)) {
            Dao<AHSwitchPage, Integer> pageDao = mActivity.getHelper().getSwitchPageDao();
            List<AHSwitchPage> pgList = pageDao.queryBuilder().orderBy("sort", true).orderBy("oid", true).query();
            adapter.addSection(getString(R.string.Pages), new AHValueAdapter(getContext(), mActivity.getHelper(), pgList));
        }
        // The adapter is set again after its sections change so the list shows the rebuilt
        // sections.
        listView.setAdapter(adapter);
    }
}
