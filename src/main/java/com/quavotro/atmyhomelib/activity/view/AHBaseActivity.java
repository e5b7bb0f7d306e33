/*
 * Shared base for the list screens. In onCreate it reads the fragment arguments and the edit-mode
 * preference, and in onCreateView it builds the touch list view. It holds one sectioned adapter
 * and renders that adapter's section headers. In edit mode the list gets a context menu whose
 * header shows the pressed entity's title. A drag-and-drop moves items inside the adapter at once
 * but only marks the list as changed; when the fragment pauses, each section's order is written to
 * the database as a sort column equal to each item's position.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHBaseFragment;
import com.quavotro.atmyhomelib.adapter.AHSectionedAdapter;
import com.quavotro.atmyhomelib.layout.listview.AHTouchListView;
import com.quavotro.atmyhomelib.model.AHAutomation;
import com.quavotro.atmyhomelib.model.AHAutomationPage;
import com.quavotro.atmyhomelib.model.AHCam;
import com.quavotro.atmyhomelib.model.AHCommand;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHScenario;
import com.quavotro.atmyhomelib.model.AHScenarioPage;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmbient;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmplifier;
import com.quavotro.atmyhomelib.model.AHSwitch;
import com.quavotro.atmyhomelib.model.AHSwitchPage;
import com.quavotro.atmyhomelib.model.AHThermoregulationExternalProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationSlaveProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationUnit;
import com.quavotro.atmyhomelib.model.AHThermoregulationZone;
import com.quavotro.atmyhomelib.util.AHConstants;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public abstract class AHBaseActivity extends AHBaseFragment {
    /**
     * Bundle keys shared with subclasses; OBJECT_ID, PAGE_ID and ZONE_ID are read back in
     * onCreate.
     */
    protected static final String OBJECT_ID = "objectId";
    protected static final String PAGE_ID = "pageId";
    protected static final String ZONE_ID = "zoneId";
    protected static final String CLIMA_PLANT_ID = "climaPlantId";
    protected static final String GENERAL_TYPE = "type";
    protected static final String PLANT_ID = "plantId";
    protected static final String DEVICE_TITLE = "deviceTitle";
    protected static final String ENVIRONMENT_DEVICE = " environment_device";

    protected AHTouchListView listView;
    /**
     * Read from the editmode preference in onCreate, and true when the preference is unset; it
     * gates the context menu here and the options menu in subclasses.
     */
    protected boolean editMode;
    /**
     * Stays -1 unless a subclass sets it; AHCamActivity passes it on under PLANT_ID.
     */
    protected int plantId = -1;
    private int objectId;
    /**
     * Null when the argument was absent or -1, so getPageId and getZoneId return null to mean that
     * no id was given.
     */
    private Integer pageId;
    private Integer zoneId;

    /**
     * Set by a real drop and cleared on resume and after saving in onPause, so the sort order is
     * written at most once per pause and only when something moved.
     */
    private boolean listDropped = false;

    /**
     * Single adapter for all sections; subclasses add and remove sections, and the drop listener
     * reorders its items.
     */
    protected AHSectionedAdapter adapter = new AHSectionedAdapter() {
        protected View getHeaderView(String caption, int index, View convertView,
                ViewGroup parent) {
            TextView result = (TextView) convertView;

            // Reuses the recycled header view when one is given and inflates only when there is
            // none, without attaching it to a parent.
            if (convertView == null) {
                result = (TextView) LayoutInflater.from(AHBaseActivity.this.getContext()).inflate(
                        R.layout.header, null);
            }

            result.setTag(AHConstants.SECTION);
            result.setText(caption);

            return (result);
        }
    };

    private AHTouchListView.DropListener onDrop = new AHTouchListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Ignores a drop onto the same position and any drop with to below 1; the item goes to
            // index to-1, so a drag from 2 to 5 lands at 4 and a target of 1 lands at 0.
            if (from != to && to - 1 >= 0) {
                Object item = adapter.getItem(from);

                adapter.remove(item);
                adapter.insert(item, to - 1);

                adapter.notifyDataSetChanged();

                // Only flags the change; the database write waits for onPause.
                listDropped = true;
            }
        }
    };

    /**
     * Its body is empty, so a remove gesture changes neither the adapter nor the database.
     */
    private AHTouchListView.RemoveListener onRemove = new AHTouchListView.RemoveListener() {
        @Override
        public void remove(int which) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each visible period starts with no pending reorder.
        listDropped = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each section is saved on its own because onPostDrop picks its table from the first
        // item's type; each list is written in its current adapter order.
        if (listDropped) {
            for (int i = 0; i < adapter.sectionsCount(); i++) {
                onPostDrop(adapter.getValuesForSection(i));
            }
            listDropped = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing preference counts as edit mode on.
        editMode = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("editmode", true);

        // Ako je objekat proslijedjen
        if (this.getArguments() != null) {
            // -1 marks an absent id for all three arguments, so a passed value of -1 counts as not
            // passed; objectId then keeps 0, and pageId and zoneId stay null.
            int objectIdStr = this.getArguments().getInt(OBJECT_ID, -1);

            if (objectIdStr != -1) {
                objectId = objectIdStr;
            }

            int pageIdStr = this.getArguments().getInt(PAGE_ID, -1);

            if (pageIdStr != -1) {
                pageId = pageIdStr;
            }

            int zoneIdStr = this.getArguments().getInt(ZONE_ID, -1);

            if (zoneIdStr != -1) {
                zoneId = zoneIdStr;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every list screen hides the path title and shows the subtitle; subclasses call super
        // first and may change visibility afterwards.
        mActivity.pathTitle().setVisibility(View.INVISIBLE);
        mActivity.subtitleView().setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_activity_list, container, false);

        listView = (AHTouchListView) v.findViewById(R.id.listview);

        // Long-press menus exist only in edit mode, while the drop and remove listeners are
        // attached in both modes.
        if (editMode) {
            registerForContextMenu(listView);
        }
        listView.setDropListener(onDrop);
        listView.setRemoveListener(onRemove);

        return (v);
    }

    protected void showLimitedVersionDialog() {
        // The dialog is non-cancelable, so it closes only through the accept button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.ThisIsALimitedVersionOnlyOneItemIsAllowed))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    protected Integer getZoneId() {
        return zoneId;
    }

    protected Integer getPageId() {
        return pageId;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Outside edit mode no header or items are added.
        if (editMode) {
            super.onCreateContextMenu(menu, v, menuInfo);

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The menu position indexes the same sectioned adapter that onDrop reorders; a null
            // item falls back to the generic Options title.
            AHEntity en = (AHEntity) adapter.getItem(info.position);

            if (en != null) {
                menu.setHeaderTitle(en.title);
            } else {
                menu.setHeaderTitle(R.string.Options);
            }
        }
    }

    // True when at least one ambient in mono mode exists
    protected boolean canAddOnlyMonoChannelAmbient() {
        // Only the title column is fetched because only the row count matters. The mode column is
        // compared with the enum ordinal, so reordering SoundSystemPlantMode changes which rows
        // match. A database error reads as false.
        boolean res;
        try {
            Dao<AHSoundSystemAmbient, Integer> dao = mActivity.getHelper().getSoundsystemAmbientDao();
            QueryBuilder<AHSoundSystemAmbient, Integer> qb = dao.queryBuilder();
            PreparedQuery<AHSoundSystemAmbient> st = qb.selectColumns("title").where().eq("mode", AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMono.ordinal()).prepare();
            res = dao.query(st).size() > 0;
        } catch (SQLException e) {
            res = false;
        }
        return res;
    }

    /**
     * Writes sort = position for each item of one section, matching rows by oid = item id; for
     * example, items with ids 7, 3 and 9 get sort 0, 1 and 2. The first item's class picks the
     * table and all items are updated there. A type not listed below writes nothing, and an empty
     * list does nothing. One UpdateBuilder is reused and prepared again for each row. An
     * SQLException stops the loop silently, and rows already written keep their new sort.
     */
    protected void onPostDrop(List<AHObjectEntity> items) {
        if (items.size() > 0) {
            try {
                // Each branch repeats the same update through its own DAO, so a new sortable type
                // needs its own branch here.
                if (items.get(0) instanceof AHSwitch) {
                    Dao<AHSwitch, Integer> dao = mActivity.getHelper().getSwitchDao();
                    UpdateBuilder<AHSwitch, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHSwitchPage) {
                    Dao<AHSwitchPage, Integer> dao = mActivity.getHelper().getSwitchPageDao();
                    UpdateBuilder<AHSwitchPage, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHScenario) {
                    Dao<AHScenario, Integer> dao = mActivity.getHelper().getScenarioDao();
                    UpdateBuilder<AHScenario, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHScenarioPage) {
                    Dao<AHScenarioPage, Integer> dao = mActivity.getHelper().getScenarioPageDao();
                    UpdateBuilder<AHScenarioPage, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHAutomation) {
                    Dao<AHAutomation, Integer> dao = mActivity.getHelper().getAutomationDao();
                    UpdateBuilder<AHAutomation, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHAutomationPage) {
                    Dao<AHAutomationPage, Integer> dao = mActivity.getHelper().getAutomationPageDao();
                    UpdateBuilder<AHAutomationPage, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHSoundSystemAmbient) {
                    Dao<AHSoundSystemAmbient, Integer> dao = mActivity.getHelper().getSoundsystemAmbientDao();
                    UpdateBuilder<AHSoundSystemAmbient, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHSoundSystemAmplifier) {
                    Dao<AHSoundSystemAmplifier, Integer> dao = mActivity.getHelper().getSoundsystemAmplifierDao();
                    UpdateBuilder<AHSoundSystemAmplifier, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHCam) {
                    Dao<AHCam, Integer> dao = mActivity.getHelper().getCamDao();
                    UpdateBuilder<AHCam, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHCommand) {
                    Dao<AHCommand, Integer> dao = mActivity.getHelper().getCommandDao();
                    UpdateBuilder<AHCommand, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHThermoregulationSlaveProbe) {
                    Dao<AHThermoregulationSlaveProbe, Integer> dao = mActivity.getHelper().getThermoregulationSlaveProbeDao();
                    UpdateBuilder<AHThermoregulationSlaveProbe, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHThermoregulationExternalProbe) {
                    Dao<AHThermoregulationExternalProbe, Integer> dao = mActivity.getHelper().getThermoregulationExternalProbeDao();
                    UpdateBuilder<AHThermoregulationExternalProbe, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHThermoregulationPlant) {
                    Dao<AHThermoregulationPlant, Integer> dao = mActivity.getHelper().getThermoregulationPlantDao();
                    UpdateBuilder<AHThermoregulationPlant, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHThermoregulationUnit) {
                    Dao<AHThermoregulationUnit, Integer> dao = mActivity.getHelper().getThermoregulationUnitDao();
                    UpdateBuilder<AHThermoregulationUnit, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHThermoregulationZone) {
                    Dao<AHThermoregulationZone, Integer> dao = mActivity.getHelper().getThermoregulationZoneDao();
                    UpdateBuilder<AHThermoregulationZone, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHFavorite) {
                    Dao<AHFavorite, Integer> dao = mActivity.getHelper().getFavoriteDao();
                    UpdateBuilder<AHFavorite, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHEnvironment) {
                    Dao<AHEnvironment, Integer> dao = mActivity.getHelper().getEnvironmentDao();
                    UpdateBuilder<AHEnvironment, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                } else if (items.get(0) instanceof AHEnvironmentDevice) {
                    Dao<AHEnvironmentDevice, Integer> dao = mActivity.getHelper().getEnvironmentDeviceDao();
                    UpdateBuilder<AHEnvironmentDevice, Integer> up = dao.updateBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        up.updateColumnValue("sort", i).where().eq("oid", items.get(i).id);
                        dao.update(up.prepare());
                    }
                }
            } catch (SQLException ignored) {

            }
        }
    }
}
