/*
 * Edits one camera record on a configuration screen and writes it back through ORMLite DAOs.
 * onActivityCreated loads the cam by id or starts a new one, wraps it in an anonymous AHDeltaValue
 * held in entry, and then builds the form. Form fields read and write the cam through that
 * object's getAs/setAs methods, keyed by column names such as "title", "mode" or "showDoorLock".
 * inflateUI adds text watchers so that the Done button and the visible rows follow the cam's mode
 * and whether its required fields are filled. saveToDb stores the cam row itself, while
 * dbOperation syncs the linked favorite and zone rows; the mLoadFailed flag set during loading
 * makes saveToDb refuse.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHCam;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHIntDictionary;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHStringDictionary;
import com.quavotro.atmyhomelib.model.AHUpdateDbMessage;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Configurazione di una telecamera
 */
public class AHCamConfig extends AHPlantObjectBaseConfig {
    /**
     * The Cam Object
     */
    private AHCam cam = null;

    /**
     * Set when the stored cam cannot be read; saveToDb then refuses, so no duplicate is created.
     */
    private boolean mLoadFailed = false;

    /**
     * Level choice field; its row is hidden in IP mode and shown in both BUS modes.
     */
    private EditText mLevelView;

    /**
     * URL field; its row is shown only in IP mode, where it and the title together gate the Done
     * button.
     */
    private EditText mUrlView;

    /**
     * Checkbox to set that cam has stairs light
     */
    private CheckBox mShowStairsLight;

    /**
     * Checkbox to set that cam has doors lock button
     */
    private CheckBox mShowDoorLock;


    /**
     * Order matters here: initDeltaValue creates entry, the finally block then puts the cam into
     * it, and only after that are the fields built, so inflateUI receives entry with a cam already
     * set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.Cams);

        setLittleIcon(R.drawable.apptelec_small);

        // entry is assigned inside initDeltaValue, so this call must come before the
        // entry.setValue below.
        initDeltaValue();

        // Id -1 means a new cam. The finally block ensures entry always gets a non-null cam, even
        // when the lookup throws (that one is never saved) or finds nothing.
        try {
            // queryForId returns null for an id with no row, and the finally block turns that into
            // a fresh AHCam.
            if (getObjectId() != -1)
                cam = mActivity.getHelper().getCamDao().queryForId(getObjectId());

        } catch (java.sql.SQLException e) {
            mLoadFailed = true;
        } finally {
            if (cam == null)
                cam = new AHCam();
            entry.setValue(cam);
        }

        inflate();

        inflateUI();

    }

    /**
     * Builds four sections: the title; mode, level, address, password and url; the two option
     * checkboxes; and favorite plus an optional parent zone. Each row's parent view is kept so
     * that whole rows can be hidden per mode.
     */
    @Override
    protected void inflateUI() {
        AHSection section;
        AHGenericSectionLayout sec;
        View pv1;
        View pv2;
        View pv3;
        View pv4;
        View pv5;

        // Title
        section = new AHSection(null, -1, false);
        // The view returned for each field is cast to the widget type its AHField declares, an
        // EditText for text fields and a CheckBox for check boxes.
        sec = inflateViewWithSection(section, entry);
        mTitleView = (EditText) inflateSectionWithField(sec, inflateTitle(), entry);

        // Cam data
        section = new AHSection(null, -1, false);
        sec = inflateViewWithSection(section, entry);

        mModalityView = (EditText) inflateSectionWithField(sec, inflateModality(), entry);

        mLevelView = (EditText) inflateSectionWithField(sec, inflateLevel(), entry);


        mAddressView = (EditText) inflateSectionWithField(sec, inflateAddress(), entry);

        mPasswordView = (EditText) inflateSectionWithField(sec, inflatePassword(), entry);

        mUrlView = (EditText) inflateSectionWithField(sec, inflateUrl(), entry);

        // pv1, pv2, pv3 and pv6 are the rows holding address, level, url and password; toggling
        // the parent hides the whole row, not just the edit box.
        pv1 = (View) mAddressView.getParent();
        pv2 = (View) mLevelView.getParent();
        pv3 = (View) mUrlView.getParent();
        View pv6 = (View) mPasswordView.getParent();

        // Extra data -- show stair light and show door lock buttons
        section = new AHSection(null, -1, false);
        sec = inflateViewWithSection(section, entry);

        mShowStairsLight = (CheckBox) inflateSectionWithField(sec, inflateShowStairsLight(), entry);
        mShowDoorLock = (CheckBox) inflateSectionWithField(sec, inflateShowDoorButton(), entry);

        // pv4 and pv5 are the rows of the two option checkboxes, shown in both BUS modes and
        // hidden in IP mode.
        pv4 = (View) mShowStairsLight.getParent();
        pv5 = (View) mShowDoorLock.getParent();

        // Favorite and parent zone
        section = new AHSection(null, -1, false);
        sec = inflateViewWithSection(section, entry);

        mFavoriteView = (CheckBox) inflateSectionWithField(sec, inflateFavorite(), entry);

        // Without a zone parent, mParentZoneView is not inflated by this method.
        if (hasZoneParent())
            mParentZoneView = (EditText) inflateSectionWithField(sec, inflateZoneParent(), entry);


        // Listeners for input of some one Edit Text
        mTitleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty title always disables Done. A non-empty one only enables it, and only
                // when the mode's second required field is also filled: address for BUS and
                // BUS_STREAM, url for IP. Example: in IP mode with an empty url, typing a title
                // leaves Done disabled.
                if (s.length() == 0) {
                    doneButton.setEnabled(false);
                } else {
                    // The mode comes from the cam held by entry, not from the text of the mode
                    // view.
                    AHCam cam = (AHCam) entry.mValue;

                    if (cam.getMode() == AHEntity.CamMode.CamModeBus) {
                        // Title && address are need
                        if (doneButton.isEnabled() == false && mAddressView.getText().length() != 0)
                            doneButton.setEnabled(true);
                    } else if (cam.getMode() == AHEntity.CamMode.CamModeIp) {
                        // In IP mode, this watcher requires the url along with the title.
                        if (doneButton.isEnabled() == false && mUrlView.getText().length() != 0)
                            doneButton.setEnabled(true);
                    } else if (cam.getMode() == AHEntity.CamMode.CamModeBusStreaming) {
                        if (doneButton.isEnabled() == false && mAddressView.getText().length() != 0)
                            doneButton.setEnabled(true);
                    }
                }

            }

            // beforeTextChanged and afterTextChanged are empty in all four watchers; every check
            // runs in onTextChanged.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The address controls Done only in BUS and BUS_STREAM mode. Other modes ignore it here.
        mAddressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the address disables Done only in the BUS modes, because in IP mode the
                // address is not required.
                if (s.length() == 0) {
                    AHCam cam = (AHCam) entry.mValue;

                    if (cam.getMode() == AHEntity.CamMode.CamModeBus || cam.getMode() == AHEntity.CamMode.CamModeBusStreaming)
                        doneButton.setEnabled(false);

                } else {
                    AHCam cam = (AHCam) entry.mValue;

                    if (cam.getMode() == AHEntity.CamMode.CamModeBus || cam.getMode() == AHEntity.CamMode.CamModeBusStreaming) {
                        // Title && address are need
                        if (doneButton.isEnabled() == false && mTitleView.getText().length() != 0)
                            doneButton.setEnabled(true);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Unlike the other watchers, this one recomputes Done from scratch and sets all six rows.
        // It reads the mode from the cam, so the layout follows whatever mode the cam holds when
        // the mode text changes.
        mModalityView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A ClassCastException, raised if entry.mValue is not an AHCam, is swallowed and
                // leaves the views as they were.
                try {
                    AHCam cam = (AHCam) entry.mValue;

                    // In BUS mode every row except url is shown, including the password row.
                    if (cam.getMode() == AHEntity.CamMode.CamModeBus) {
                        // Show address view and hide url view and show password
                        doneButton.setEnabled(mTitleView.getText().length() != 0 && mAddressView.getText().length() != 0);
                        pv1.setVisibility(View.VISIBLE);
                        pv2.setVisibility(View.VISIBLE);
                        pv3.setVisibility(View.GONE);
                        pv4.setVisibility(View.VISIBLE);
                        pv5.setVisibility(View.VISIBLE);
                        pv6.setVisibility(View.VISIBLE);
                    } else if (cam.getMode() == AHEntity.CamMode.CamModeIp) {
                        // Show url and hide address view
                        doneButton.setEnabled(mTitleView.getText().length() != 0 && mUrlView.getText().length() != 0);
                        pv1.setVisibility(View.GONE);
                        pv2.setVisibility(View.GONE);
                        pv3.setVisibility(View.VISIBLE);
                        pv4.setVisibility(View.GONE);
                        pv5.setVisibility(View.GONE);
                        pv6.setVisibility(View.GONE);
                    } else if (cam.getMode() == AHEntity.CamMode.CamModeBusStreaming) {
                        // Show address view and hide url and password views
                        doneButton.setEnabled(mTitleView.getText().length() != 0 && mAddressView.getText().length() != 0);
                        // BUS_STREAM differs from BUS only in hiding the password row.
                        pv1.setVisibility(View.VISIBLE);
                        pv2.setVisibility(View.VISIBLE);
                        pv3.setVisibility(View.GONE);
                        pv4.setVisibility(View.VISIBLE);
                        pv5.setVisibility(View.VISIBLE);
                        pv6.setVisibility(View.GONE);

                    }

                } catch (ClassCastException e) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // In IP mode the url plays the role the address plays in the BUS modes: emptying it
        // disables Done, and filling it enables Done when the title is set. Other modes ignore the
        // url.
        mUrlView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    AHCam cam = (AHCam) entry.mValue;

                    if (cam.getMode() == AHEntity.CamMode.CamModeIp)
                        doneButton.setEnabled(false);
                } else {
                    AHCam cam = (AHCam) entry.mValue;

                    if (cam.getMode() == AHEntity.CamMode.CamModeIp) {
                        // Title && url are need
                        if (doneButton.isEnabled() == false && mTitleView.getText().length() != 0)
                            doneButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Set visibility of elements
        AHCam cam = (AHCam) entry.mValue;
        // Applies the same layout and Done rule as the mode watcher once, so the screen matches
        // the loaded cam before any edit. A mode outside the three handled ones changes nothing.
        if (cam.getMode() == AHEntity.CamMode.CamModeBus) {
            // Show address view and hide url view and show password
            if (mTitleView.getText().length() != 0 && mAddressView.getText().length() != 0)
                doneButton.setEnabled(true);
            else
                doneButton.setEnabled(false);

            pv1.setVisibility(View.VISIBLE);
            pv2.setVisibility(View.VISIBLE);
            pv3.setVisibility(View.GONE);
            pv4.setVisibility(View.VISIBLE);
            pv5.setVisibility(View.VISIBLE);
            pv6.setVisibility(View.VISIBLE);
        } else if (cam.getMode() == AHEntity.CamMode.CamModeIp) {
            // Show url and hide address view
            if (mTitleView.getText().length() != 0 && mUrlView.getText().length() != 0)
                doneButton.setEnabled(true);
            else
                doneButton.setEnabled(false);

            pv1.setVisibility(View.GONE);
            pv2.setVisibility(View.GONE);
            pv3.setVisibility(View.VISIBLE);
            pv4.setVisibility(View.GONE);
            pv5.setVisibility(View.GONE);
            pv6.setVisibility(View.GONE);
        } else if (cam.getMode() == AHEntity.CamMode.CamModeBusStreaming) {
            if (mTitleView.getText().length() != 0 && mAddressView.getText().length() != 0)
                doneButton.setEnabled(true);
            else
                doneButton.setEnabled(false);

            pv1.setVisibility(View.VISIBLE);
            pv2.setVisibility(View.VISIBLE);
            pv3.setVisibility(View.GONE);
            pv4.setVisibility(View.VISIBLE);
            pv5.setVisibility(View.VISIBLE);
            pv6.setVisibility(View.GONE);
        }

    }

    /**
     * Inflate a Field of a checkbox for set a cam with stairs light
     */
    protected AHField inflateShowStairsLight() {
        // The key "showStairsLight" is the column that getAsBool and setAsBool map to a bit of the
        // cam's options.
        AHField f = new AHField("showStairsLight", AHFieldType.CHECK_BOX, R.string.showStairsLightButton);
        return f;
    }

    /**
     * Inflate a Field of a checkbox for set a cam with doors lock buttons
     */
    protected AHField inflateShowDoorButton() {
        // The key "showDoorLock" is the column that getAsBool and setAsBool map to another bit of
        // the cam's options.
        AHField f = new AHField("showDoorLock", AHFieldType.CHECK_BOX, R.string.showDoorButton);
        return f;
    }


    /*
     * Create the list of addresses 4000..4095, labelled starting from 0.
     */
    @Override
    protected List<? extends AHDictionary> createAddressList() {
        // Builds 96 entries, for 4000 through 4095 inclusive. The label counts from 0, while the
        // stored value keeps the full number, formatted with %04d. Example: num 4000 gives label
        // index 0 and value "4000"; num 4095 gives index 95 and value "4095".
        List<AHDictionary> list = new ArrayList<AHDictionary>();
        int num;

        for (num = 4000; num <= 4095; num++) {
            AHDictionary string = new AHStringDictionary(new String(getString(R.string.Address) + " " + (num - 4000)), String.format("%04d", num));
            list.add(string);
        }

        return list;

    }

    /**
     * Inflate a field for a choice of mode of cam
     */
    protected AHField inflateModality() {
        // The key "mode" is served by two pairs of accessors on entry: getAsInt/setAsInt use the
        // CamMode ordinal, and getAsString/setAsString use the localized label.
        AHField f = new AHField("mode", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Mode);

        f.inputType = InputType.TYPE_CLASS_TEXT;
        f.chooseList = createModalityList();
        f.titleChooseListRes = R.string.Mode;

        return f;

    }

    /**
     * Inflate a field for a password of cam
     */
    protected AHField inflatePassword() {
        AHField f = new AHField("password", AHFieldType.EDIT_TEXT, R.string.Password);

        // Adding the password variation to the text class masks the typed characters.
        f.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        f.titleChooseListRes = R.string.Password;

        return f;

    }

    /**
     * Inflate a field for a choice of level of cam
     */
    protected AHField inflateLevel() {
        // The key "level" maps to cam.level as a plain string, with its choices taken from
        // createLevelList.
        AHField f = new AHField("level", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Level);

        f.inputType = InputType.TYPE_CLASS_TEXT;
        f.chooseList = createLevelList();
        f.titleChooseListRes = R.string.Level;

        return f;

    }

    /**
     * Inflate a field for the url of cam
     */
    protected AHField inflateUrl() {
        AHField f = new AHField("url", AHFieldType.EDIT_TEXT, R.string.Url);

        f.inputType = InputType.TYPE_CLASS_TEXT;

        return f;

    }


    /**
     * Exactly two choices: the Private label with value "0" and the Public label with value "2".
     */
    protected List<? extends AHDictionary> createLevelList() {
        List<AHDictionary> list = new ArrayList<AHDictionary>();

        list.add(new AHStringDictionary(getString(R.string.Private), "0"));
        list.add(new AHStringDictionary(getString(R.string.Public), "2"));


        return list;
    }

    /**
     * Offers BUS and IP only, each keyed by its CamMode ordinal, which setAsInt turns back into a
     * mode through CamMode.values(). BUS_STREAM is not in this list, though the string accessors
     * and the watchers handle it.
     */
    protected List<? extends AHDictionary> createModalityList() {
        List<AHDictionary> list = new ArrayList<AHDictionary>();

        list.add(new AHIntDictionary(getString(R.string.BUS), AHEntity.CamMode.CamModeBus.ordinal()));
        list.add(new AHIntDictionary(getString(R.string.IP), AHEntity.CamMode.CamModeIp.ordinal()));


        return list;
    }

    /**
     * DeltaValue for the APPLICTEL cam object
     */
    @SuppressWarnings("rawtypes")
    protected void initDeltaValue() {
        // Each getter and setter matches the column name with compareTo. For an unknown column or
        // a null cam it returns a neutral value: -1, false or null. Setters return true only for a
        // column they handle.
        entry = new AHDeltaValue<AHCam>(R.string.Cam, R.drawable.apptelec_small_2x, false) {

            // Returns fixed numbers that depend only on the column name, never on the cam: 2 for
            // "hostname", 1 for "title", AHCam.typeColumn for the two type columns, and -1
            // otherwise.
            @Override
            public long getAsLong(String colName) {
                if (null != colName) {
                    if (colName.compareTo("hostname") == 0)
                        return 2L;
                    if (colName.compareTo("title") == 0)
                        return 1L;
                    if (colName.compareTo("description_type") == 0)
                        return AHCam.typeColumn;
                    if (colName.compareTo("option_type") == 0)
                        return AHCam.typeColumn;
                }

                return -1L;
            }

            @Override
            public int getAsInt(String colName) {
                if (mValue != null) {
                    AHCam temp = mValue;
                    if (null != colName) {
                        if (colName.compareTo("mode") == 0)
                            return temp.getMode().ordinal();
                    }
                }

                return -1;
            }

            // value is used as an index into CamMode.values(), so it must be a valid ordinal, such
            // as those in createModalityList; any other int throws ArrayIndexOutOfBoundsException.
            @Override
            public boolean setAsInt(String column, int value) {
                boolean ok = false;

                if (mValue != null) {
                    AHCam temp = mValue;
                    if (column != null) {
                        if (column.compareTo("mode") == 0) {
                            temp.setMode(AHEntity.CamMode.values()[value]);
                            ok = true;
                        }
                    }
                }

                return ok;
            }


            // favorite is read lazily. While it is FavoriteUnknown, one query looks for an
            // AHFavorite row with this cam's id, and the result is cached in temp.favorite as On
            // or Off, so later calls skip the database. A SQLException makes the method return
            // false without caching anything.
            @Override
            public boolean getAsBool(String colName) {
                try {
                    if (mValue != null) {
                        AHCam temp = mValue;
                        if (null != colName) {
                            if (colName.compareTo("favorite") == 0) {
                                if (temp.favorite == AHObjectEntity.Favorite.FavoriteUnknown) {
                                    Dao<AHFavorite, Integer> daoF = mActivity.getHelper().getFavoriteDao();
                                    QueryBuilder<AHFavorite, Integer> query = daoF.queryBuilder();

                                    List<AHFavorite> list = query.where().eq("cam_oid", temp.id).query();
                                    if (list.size() > 0) {
                                        temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
                                        return true;
                                    } else {
                                        temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
                                        return false;
                                    }

                                } else {
                                    if (temp.favorite == AHObjectEntity.Favorite.FavoriteOn)
                                        return true;
                                    if (temp.favorite == AHObjectEntity.Favorite.FavoriteOff)
                                        return false;
                                }
                            }
                            // The two option checkboxes each read a single bit of options; a null
                            // options counts as all bits clear.
                            if (colName.compareTo("showDoorLock") == 0) {
                                if (temp.options == null)
                                    return false;
                                // Example: if options holds both flags, masking with the door-lock
                                // flag gives a non-zero result, so the method returns true.
                                return ((temp.options & AHEntity.CamOptionFlags.CamOptionFlagsShowDoorLock.getVal()) != 0);
                            }
                            if (colName.compareTo("showStairsLight") == 0) {
                                if (temp.options == null)
                                    return false;
                                return ((temp.options & AHEntity.CamOptionFlags.CamOptionFlagsShowStairsLight.getVal()) != 0);
                            }
                        }
                    }
                } catch (SQLException e) {
                }

                return false;
            }


            // Returns the cam's own parentZone list, not a copy, so changes the caller makes reach
            // the cam.
            @Override
            public List<Integer> getAsIntArray(String column) {
                if (mValue != null) {
                    AHCam temp = mValue;
                    if (column != null) {
                        if (column.compareTo("parent_oid") == 0)
                            return temp.parentZone;
                    }
                }

                return null;
            }

            @Override
            public String getAsString(String colName) {
                if (mValue != null) {
                    AHCam temp = mValue;
                    if (null != colName) {
                        if (colName.compareTo("title") == 0)
                            return temp.title;
                        else if (colName.compareTo("address") == 0)
                            return temp.address;
                        else if (colName.compareTo("level") == 0)
                            return temp.level;
                        else if (colName.compareTo("url") == 0)
                            return temp.url;
                        else if (colName.compareTo("password") == 0)
                            return temp.password;
                        else if (colName.compareTo("parent_oid") == 0) {
                            // An empty parentZone is filled on first read. The "zoneId" fragment
                            // argument comes first, if present, then every environment linked to
                            // this cam through AHEnvironmentDevice rows. The list is stored only
                            // when something was found, so an empty result is looked up again on
                            // the next call.
                            if (temp.parentZone.size() == 0) {
                                try {
                                    List<Integer> parentId = new ArrayList<Integer>();
                                    int zon = -1;

                                    if (getArguments() != null)
                                        zon = getArguments().getInt("zoneId", -1);

                                    if (zon != -1)
                                        parentId.add(zon);

                                    if (temp.id != null) {
                                        Dao<AHEnvironmentDevice, Integer> daoEd = mActivity.getHelper().getEnvironmentDeviceDao();
                                        QueryBuilder<AHEnvironmentDevice, Integer> enQuery = daoEd.queryBuilder();
                                        List<AHEnvironmentDevice> elisto = enQuery.selectColumns("environment_oid").where().eq("cam_oid", temp.id).query();
                                        for (AHEnvironmentDevice dev : elisto) {
                                            parentId.add(dev.environment_oid);
                                        }
                                    }


                                    if (parentId.size() > 0) {
                                        temp.parentZone = parentId;
                                    }
                                } catch (java.sql.SQLException e) {

                                }

                                // With no parent zone from either source, the label is the None
                                // string rather than null.
                                if (temp.parentZone.size() == 0)
                                    return getString(R.string.None);
                            }

                            String ris = null;

                            // Join the titles of all parent zones
                            for (Integer id : temp.parentZone) {
                                try {
                                    // Ids whose environment row is missing are skipped. Example:
                                    // ids 3 and 5 titled "Kitchen" and "Hall" give "Kitchen,
                                    // Hall". If no id has a row, ris stays null, and a query error
                                    // returns null at once.
                                    AHEnvironment a = (AHEnvironment) mActivity.getHelper().getEnvironmentDao().queryForId(id);
                                    if (a != null) {
                                        if (ris == null)
                                            ris = new String();
                                        else
                                            ris = ris.concat(", ");

                                        ris = ris.concat(a.title);
                                    }

                                } catch (java.sql.SQLException e) {
                                    return null;
                                }
                            }

                            return ris;
                        } else if (colName.compareTo("mode") == 0) {
                            // Maps the mode to the same localized labels that setAsString matches,
                            // so a label read here can be written back.
                            switch (temp.getMode()) {
                                case CamModeBus:
                                    return getString(R.string.BUS);
                                case CamModeIp:
                                    return getString(R.string.IP);
                                case CamModeBusStreaming:
                                    return getString(R.string.BUS_STREAM);
                                default:
                                    break;
                            }
                        }
                    }
                }

                return null;
            }

            // The string-array, bool-array, long, long-array and byte-array accessors handle no
            // column for a cam and always return false or null.
            @Override
            public boolean setAsStringArray(String colName, List<String> value) {
                return false;
            }

            @Override
            public List<String> getAsStringArray(String colName) {
                return null;
            }

            @Override
            public boolean setAsBoolArray(String colName, List<Boolean> value) {
                return false;
            }

            @Override
            public boolean setAsIntArray(String colName, List<Integer> value) {
                if (mValue != null) {
                    AHCam temp = mValue;
                    if (colName != null) {
                        if (colName.compareTo("parent_oid") == 0) {
                            // The given list becomes the cam's parentZone as is. dbOperation works
                            // on a copy of it.
                            temp.parentZone = value;
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean setAsLongArray(String colName, List<Long> value) {
                return false;
            }

            // The mode is set from its localized label, so it compares against the same strings
            // that getAsString("mode") returns.
            @Override
            public boolean setAsString(String colName, String value) {
                if (mValue != null) {
                    AHCam temp = mValue;
                    if (null != colName) {
                        if (colName.compareTo("title") == 0) {
                            temp.title = value;
                            return true;
                        } else if (colName.compareTo("level") == 0) {
                            temp.level = value;
                            return true;
                        } else if (colName.compareTo("url") == 0) {
                            temp.url = value;
                            return true;
                        } else if (colName.compareTo("password") == 0) {
                            temp.password = value;
                            return true;
                        } else if (colName.compareTo("address") == 0) {
                            temp.address = value;

                            return true;
                        } else if (colName.compareTo("mode") == 0) {
                            if (value.compareTo(getString(R.string.BUS)) == 0) {
                                temp.setMode(AHEntity.CamMode.CamModeBus);

                                return true;
                            } else if (value.compareTo(getString(R.string.IP)) == 0) {
                                temp.setMode(AHEntity.CamMode.CamModeIp);

                                return true;
                            } else if (value.compareTo(getString(R.string.BUS_STREAM)) == 0) {
                                temp.setMode(AHEntity.CamMode.CamModeBusStreaming);

                                return true;
                            }

                            // Reached when value matches none of the three labels: the call still
                            // reports success and leaves the mode unchanged.
                            return true;
                        }
                    }
                }

                return false;
            }

            @Override
            public boolean setAsLong(String colName, long value) {
                return false;
            }

            // Setting favorite only marks the cam as On or Off; dbOperation later adds or removes
            // the AHFavorite row itself.
            @Override
            public boolean setAsBool(String colName, boolean value) {
                if (mValue != null) {
                    AHCam temp = mValue;
                    if (null != colName) {
                        if (colName.compareTo("favorite") == 0) {
                            if (value)
                                temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
                            else
                                temp.favorite = AHObjectEntity.Favorite.FavoriteOff;

                            return true;
                        }
                        if (colName.compareTo("showDoorLock") == 0) {
                            // Setting a flag ORs it in, or stores the bare flag when options is
                            // null. Clearing a flag ANDs with its complement and leaves a null
                            // options null. Other bits are kept: with both flags set, clearing
                            // door lock leaves only the stairs-light bit.
                            if (value) {
                                if (temp.options == null)
                                    temp.options = AHEntity.CamOptionFlags.CamOptionFlagsShowDoorLock.getVal();
                                else
                                    temp.options = temp.options | AHEntity.CamOptionFlags.CamOptionFlagsShowDoorLock.getVal();
                            } else {
                                if (temp.options != null)
                                    temp.options = temp.options & (~AHEntity.CamOptionFlags.CamOptionFlagsShowDoorLock.getVal());
                            }

                            return true;
                        }
                        if (colName.compareTo("showStairsLight") == 0) {
                            if (value) {
                                if (temp.options == null) {
                                    temp.options = AHEntity.CamOptionFlags.CamOptionFlagsShowStairsLight.getVal();
                                } else
                                    temp.options = temp.options | AHEntity.CamOptionFlags.CamOptionFlagsShowStairsLight.getVal();
                            } else {
                                if (temp.options != null)
                                    temp.options = temp.options & (~AHEntity.CamOptionFlags.CamOptionFlagsShowStairsLight.getVal());
                            }

                            return true;
                        }
                    }
                }

                return false;
            }

            // true means the cam DAO was obtained and the update was handed to UpdateDb. A null
            // cam, a failed load or a SQLException raised here gives false.
            @Override
            public boolean saveToDb() {
                boolean ris = true;

                if (mValue != null && !mLoadFailed) {
                    try {
                        // Save the temp object
                        new UpdateDb(R.string.saving).execute(new AHUpdateDbMessage(mActivity.getHelper().getCamDao(), mValue));
                    } catch (java.sql.SQLException e) {
                        ris = false;
                    }
                } else {
                    ris = false;
                }

                return ris;
            }

            @Override
            public byte[] getAsByteArray(String column) {
                return null;
            }

            @Override
            public boolean setAsByteArray(String column, byte[] value) {
                return false;
            }

            // Syncs the cam's favorite and zone link rows with its in-memory state. Every query
            // and insert uses mValue.id.
            @Override
            public boolean dbOperation() {
                boolean ris = false;
                try {

                    Dao<AHFavorite, Integer> daoFav = mActivity.getHelper().getFavoriteDao();
                    QueryBuilder<AHFavorite, Integer> queryFav = daoFav.queryBuilder();
                    List<AHFavorite> favList = queryFav.where().eq("cam_oid", ((AHCam) mValue).id).query();
                    // Favorite sync: if a row exists and the cam is Off, the first matching row is
                    // deleted; if there is no row and the cam is On, one is created.
                    // FavoriteUnknown changes nothing.
                    if (favList.size() > 0) {
                        if (((AHCam) mValue).favorite == AHObjectEntity.Favorite.FavoriteOff) {
                            daoFav.delete(favList.get(0));
                        }
                    } else if (((AHCam) mValue).favorite == AHObjectEntity.Favorite.FavoriteOn) {
                        AHFavorite favo = new AHFavorite();
                        favo.cam_oid = ((AHCam) mValue).id;
                        daoFav.create(favo);
                    }


                    Dao<AHEnvironmentDevice, Integer> daoEd = mActivity.getHelper().getEnvironmentDeviceDao();
                    QueryBuilder<AHEnvironmentDevice, Integer> edQuery = daoEd.queryBuilder();
                    List<AHEnvironmentDevice> enLis = edQuery.where().eq("cam_oid", ((AHCam) mValue).id).query();
                    // pz is a copy of the cam's parentZone list. Matched ids are removed from the
                    // copy below, so the cam still holds every chosen id afterwards.
                    List<Integer> pz = new ArrayList<Integer>(((AHCam) mValue).parentZone);

                    // Each existing link whose environment id is in pz is kept and consumes one
                    // entry of pz; links not found there are deleted. Example: with parentZone [3,
                    // 5] and links to 3 and 7, the link to 7 is deleted, the link to 3 is kept,
                    // and 5 stays in pz.
                    if (enLis != null) {
                        for (AHEnvironmentDevice dev : enLis) {
                            boolean exist = false;
                            for (int i = 0; i < pz.size(); i++) {
                                if (dev.environment_oid == null ? pz.get(i) == null : dev.environment_oid.equals(pz.get(i))) {
                                    exist = true;
                                    // remove(int) drops the entry by index, not by value, because
                                    // i is an int.
                                    pz.remove(i);
                                    break;
                                }
                            }
                            if (!exist)
                                daoEd.delete(dev);
                        }
                    }

                    // Ids left in pz have no link yet, and each gets a new AHEnvironmentDevice
                    // row. An id repeated in parentZone more times than it has existing links
                    // yields extra rows.
                    for (int i = 0; i < pz.size(); i++) {
                        AHEnvironmentDevice ed = new AHEnvironmentDevice();
                        ed.cam_oid = ((AHCam) mValue).id;
                        ed.environment_oid = pz.get(i);

                        daoEd.create(ed);
                    }
                    // true only if every query, delete and create above finished. A SQLException
                    // returns false, possibly after some rows were already changed.
                    ris = true;
                } catch (java.sql.SQLException e) {
                }

                return ris;
            }
        };
    }
}
