/*
 * Camera list screen built on the shared base. On each resume it reloads cameras from the database
 * into one Cams section, ordered by the sort column the base writes after a drag-and-drop. Tapping
 * a row opens the camera detail. In edit mode, the options menu adds a camera and the context menu
 * edits or deletes one, each by pushing a fragment with id arguments. Without a full license the
 * list shows, and allows adding, only one camera.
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
import com.quavotro.atmyhomelib.activity.config.AHCamConfig;
import com.quavotro.atmyhomelib.activity.view.detail.AHCamDetail;
import com.quavotro.atmyhomelib.adapter.AHValueAdapter;
import com.quavotro.atmyhomelib.model.AHCam;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AHCamActivity extends AHBaseActivity {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.setTitle(R.string.Cams);
        this.setLittleIcon(R.drawable.apptelec_small);

        // The plant title is shown only for a licensed app or the limited edition, and hidden
        // otherwise.
        if (mActivity.license() != AHMainActivity.License.Licensed && mActivity.appType() != AHMainActivity.AppType.LimitedEdition) {
            mActivity.plantTitle().setVisibility(View.GONE);
        } else {
            mActivity.plantTitle().setVisibility(View.VISIBLE);
        }

        // An SQLException from setup is swallowed and the screen stays up.
        try {
            mActivity.pathTitle().setVisibility(View.INVISIBLE);
            initMain();
        } catch (SQLException e) {
        }
    }

    private void initMain() throws SQLException {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                // A row whose item is not an AHCam fails the cast and the tap is ignored; a camera
                // without an id still opens the detail, just with no OBJECT_ID.
                try {
                    AHCam cam = (AHCam) listView.getAdapter().getItem(i);

                    if (cam != null) {
                        Bundle bundle = new Bundle();

                        if (cam.id != null) {
                            bundle.putInt(AHBaseActivity.OBJECT_ID, cam.id);
                        }

                        mActivity.pushFragment(new AHCamDetail(), bundle);
                    }
                } catch (ClassCastException e) {
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (editMode) {
            inflater.inflate(R.menu.option_menu_cam_only, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.addCam) {
            // Only these two license states face the one-camera cap. If one camera is already
            // stored, the dialog is shown instead; a counting error also stops the add.
            if (mActivity.license() == AHMainActivity.License.NotLicensed
                    || mActivity.license() == AHMainActivity.License.NotCheckedNotAllowed) {
                try {
                    if (mActivity.getHelper().getCamDao().countOf() >= 1) {
                        this.showLimitedVersionDialog();
                        return true;
                    }
                } catch (SQLException e) {
                    return true;
                }
            }

            Bundle bundle = new Bundle();

            if (this.getPageId() != null) {
                bundle.putInt(AHBaseActivity.PAGE_ID, getPageId());
            }

            // plantId is always sent, as -1 unless it was set, while PAGE_ID is sent only when the
            // screen was given a page.
            bundle.putInt(AHBaseActivity.PLANT_ID, plantId);

            mActivity.pushFragment(new AHCamConfig(), bundle);
        }

        // Every menu item is reported as handled, including ones other than addCam.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (editMode) {
            super.onCreateContextMenu(menu, v, menuInfo);

            // Menu items are added after the base has set the header title.
            this.getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        AHCam cam;

        // A position that holds no camera returns false, leaving the selection unhandled.
        try {
            cam = (AHCam) listView.getAdapter().getItem(info.position);
        } catch (ClassCastException e) {
            return false;
        }

        if (item.getItemId() == R.id.edit) {
            Bundle bundle = new Bundle();

            if (cam.id != null) {
                bundle.putInt(AHBaseActivity.OBJECT_ID, cam.id);
            }

            mActivity.pushFragment(new AHCamConfig(), bundle);
        } else if (item.getItemId() == R.id.delete) {
            try {
                // A failed delete returns false before the list is refreshed; a failed refresh
                // after a successful delete is rethrown.
                cam.delete(mActivity.getHelper());
            } catch (SQLException e) {
                return false;
            }

            try {
                this.fillList();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        } else {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The list is rebuilt on every resume, so changes stored while another fragment was on
            // top show up on return.
            this.fillList();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void fillList() throws SQLException {
        Dao<AHCam, Integer> camDao = mActivity.getHelper().getCamDao();
        QueryBuilder<AHCam, Integer> builder = camDao.queryBuilder();
        List<AHCam> cams;

        // Licensed and NotCheckedAllowed list every camera; any other license value lists only the
        // first row, for example only the sort-0 camera out of cameras with sort 0 and 1.
        if (mActivity.license() == AHMainActivity.License.Licensed || mActivity.license() == AHMainActivity.License.NotCheckedAllowed) {
            // Ties on sort fall back to ascending oid.
            cams = builder.selectColumns("title").orderBy("sort", true).orderBy("oid", true).query();
        } else {
            cams = builder.limit(1L).selectColumns("title").orderBy("sort", true).orderBy("oid", true).query();
        }

        // An empty result removes the Cams section so no bare header is left; the adapter is set
        // on the list again in both cases.
        if (cams.size() != 0) {
            adapter.addSection(getString(R.string.Cams), new AHValueAdapter(getContext(), mActivity.getHelper(), cams));
        } else {
            adapter.removeSection(getString(R.string.Cams));
        }

        listView.setAdapter(adapter);
    }
}
