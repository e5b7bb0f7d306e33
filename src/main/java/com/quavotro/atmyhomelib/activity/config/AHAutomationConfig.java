/*
 * Loads one automation record and lets the user edit it on a form, creating a new record on the
 * current page when there is no id or the id is not found. onActivityCreated must build the
 * adapter (initDeltaValue) before loading, because the load's finally block hands the model to
 * entry. After that it inflates the form. Form fields read and write the model only through the
 * adapter's getters and setters, keyed by column name ("title", "mode", "timing", "parent_oid" and
 * others). These convert between display strings, enum ordinals and lists of zone ids. saveToDb
 * passes the model to a background UpdateDb task, and dbOperation makes the favorite and zone-link
 * rows match the model's favorite flag and parentZone list.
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
import com.quavotro.atmyhomelib.model.AHAutomation;
import com.quavotro.atmyhomelib.model.AHAutomationPage;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHIntDictionary;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHUpdateDbMessage;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the model for the whole screen; the anonymous adapter built in initDeltaValue reads and
 * writes it through entry.mValue.
 */
public class AHAutomationConfig extends AHPlantObjectBaseConfig {
    //Model
    private AHAutomation automation = null;
    // Set when the stored automation cannot be read; saveToDb then refuses, so no duplicate is created.
    private boolean mLoadFailed = false;

    /**
     * The order matters: entry must exist before the load's finally calls entry.setValue, and both
     * inflate steps need entry to hold a model, even after a failed read.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLittleIcon(R.drawable.icon_mov);
        setTitle(R.string.Automatisms);
        //init
        initDeltaValue();
        //retrive model
        try
        {
            // An id of -1 means there is no stored object to load. queryForId can also return null
            // for an unknown id, and the finally block then builds a new model.
            if(getObjectId()!=-1)automation = mActivity.getHelper().getAutomationDao().queryForId(getObjectId());
        }catch (SQLException ex){mLoadFailed = true;}
        //Create model if null
        finally{
            // Runs even after an SQLException, so entry always holds a model. A new one is placed
            // on the current page (after an SQLException it is never saved).
            if(automation==null){automation = new AHAutomation();automation.page_oid=getPageId();}
            //set delta value
            entry.setValue(automation);
        }
        //inflate view
        inflate();

        // Builds the editable sections after the generic ones; every field below binds to entry,
        // so it reads and writes the model loaded above.
        inflateUI();
    }

    public void inflateUI()
    {
        // The base class builds its own fields first; mTitleView, used by the watchers below,
        // comes from there, since this method never assigns it.
        super.inflateUI();
        //Info Section
        AHSection section = new AHSection(null,-1,false);
        // The casts below depend on the widget that each field type produces: text fields give an
        // EditText and the favorite field gives a CheckBox.
        AHGenericSectionLayout sec = inflateViewWithSection(section,entry);
        mInterfaceView = (EditText)inflateSectionWithField(sec,inflateInterface(),entry);
        mAddressView = (EditText)inflateSectionWithField(sec,inflateAddress(),entry);
        mModalityView = (EditText)inflateSectionWithField(sec,inflateModality(),entry);
        mTimerView = (EditText)inflateSectionWithField(sec,inflateTimer(),entry);
        // Visibility is toggled on the timer field's parent view, not on the EditText, so the
        // whole container around it appears or disappears.
        final View pv = (View) mTimerView.getParent();

        //Favorite Section
        section = new AHSection(null,-1,false);
        sec = inflateViewWithSection(section,entry);
        mFavoriteView = (CheckBox)inflateSectionWithField(sec,inflateFavorite(),entry);

        // The zone-parent field is added only when hasZoneParent() says so; otherwise
        // mParentZoneView is not assigned here.
        if(hasZoneParent())mParentZoneView = (EditText)inflateSectionWithField(sec,inflateZoneParent(),entry);
        /* text view listeners */
        mTitleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Done stays enabled only while both title and address are non-empty. Example:
                // clearing the title disables it, and typing one letter enables it again only if
                // the address already has text.
                if(s.length()==0)doneButton.setEnabled(false);
                else if(!doneButton.isEnabled() && mAddressView.getText().length()!=0) doneButton.setEnabled(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This mirrors the title watcher: an empty address disables Done, and it is enabled again
        // only when the title is non-empty too.
        mAddressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()==0)doneButton.setEnabled(false);
                else if(!doneButton.isEnabled() && mTitleView.getText().length()!=0) doneButton.setEnabled(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mModalityView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The mode is read from the model, not from s, so the timer row follows whatever
                // mode the model holds when the text changes. If mValue is not an AHAutomation,
                // the ClassCastException is caught and visibility stays as it was.
                try
                {
                    AHAutomation aut = (AHAutomation) entry.mValue;
                    if(aut.getMode()==AHEntity.AutomationMode.AutomationModeLock||
                            aut.getMode()==AHEntity.AutomationMode.AutomationModeIrrigation||
                            aut.getMode()==AHEntity.AutomationMode.AutomationModeFan||
                            aut.getMode()==AHEntity.AutomationMode.AutomationModeControlled)
                    {
                        // These four modes are exactly the ones for which setAsInt("mode") does
                        // not reset timing to None.
                        pv.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        pv.setVisibility(View.GONE);
                    }
                }
                catch(ClassCastException ex){}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watchers fire only on later edits, so the button's starting state is set here from
        // the text the fields already show.
        if(mTitleView.getText().length()==0||mAddressView.getText().length()==0)doneButton.setEnabled(false);
        else doneButton.setEnabled(true);

        // The starting visibility uses the same four-mode rule as the mode watcher, so a stored
        // gate or shutter opens with its timer row hidden.
        AHAutomation aut = (AHAutomation) entry.mValue;
        if(aut.getMode()==AHEntity.AutomationMode.AutomationModeLock||
                aut.getMode()==AHEntity.AutomationMode.AutomationModeIrrigation||
                aut.getMode()==AHEntity.AutomationMode.AutomationModeFan||
                aut.getMode()==AHEntity.AutomationMode.AutomationModeControlled)
        {
            pv.setVisibility(View.VISIBLE);
        }
        else
        {
            pv.setVisibility(View.GONE);
        }
    }

    /**
     * A single-choice field bound to column "mode"; the chosen entry goes back to the model
     * through the adapter's mode setters.
     */
    protected AHField inflateModality()
    {
        AHField field = new AHField("mode",AHFieldType.TEXT_VIEW_SINGLE_CHOICE,R.string.Mode);
        field.inputType = InputType.TYPE_CLASS_TEXT;
        field.chooseList = createModalityList();
        return field;
    }

    /**
     * Builds eight choices in the order Shutter, Curtain, Gate, Tilting, Lock, Fan, Irrigation,
     * Controlled socket. Each value is the enum ordinal, which setAsInt("mode") turns back with
     * AutomationMode.values()[value], and each label is the same string that getAsString("mode")
     * returns.
     */
    protected List<? extends AHDictionary> createModalityList()
    {
        List<AHDictionary> list = new ArrayList<AHDictionary>();
        AHIntDictionary dic = new AHIntDictionary(getString(R.string.Shutter),AHEntity.AutomationMode.AutomationModeShutter.ordinal());
        dic.resId = R.drawable.appmov_small_black;
        list.add(dic);
        AHIntDictionary dic1 = new AHIntDictionary(getString(R.string.Curtain),AHEntity.AutomationMode.AutomationModeTent.ordinal());
        dic1.resId = R.drawable.apptend_small_black;
        list.add(dic1);
        AHIntDictionary dic2 = new AHIntDictionary(getString(R.string.Gate),AHEntity.AutomationMode.AutomationModeGate.ordinal());
        dic2.resId = R.drawable.appcanc_small_black;
        list.add(dic2);
        AHIntDictionary dic3 = new AHIntDictionary(getString(R.string.Tilting),AHEntity.AutomationMode.AutomationModeTilting.ordinal());
        dic3.resId = R.drawable.appamb11_small_black;
        list.add(dic3);
        AHIntDictionary dic4 = new AHIntDictionary(getString(R.string.Lock),AHEntity.AutomationMode.AutomationModeLock.ordinal());
        dic4.resId = R.drawable.appkey_small_black;
        list.add(dic4);
        AHIntDictionary dic5 = new AHIntDictionary(getString(R.string.Fan),AHEntity.AutomationMode.AutomationModeFan.ordinal());
        dic5.resId = R.drawable.appvent_small_black;
        list.add(dic5);
        AHIntDictionary dic6 = new AHIntDictionary(getString(R.string.Irrigation),AHEntity.AutomationMode.AutomationModeIrrigation.ordinal());
        dic6.resId = R.drawable.appirrig_small_black;
        list.add(dic6);
        AHIntDictionary dic7 = new AHIntDictionary(getString(R.string.ControlledSocket),AHEntity.AutomationMode.AutomationModeControlled.ordinal());
        dic7.resId = R.drawable.apppresa_small_black;
        list.add(dic7);
        return list;
    }

    protected void initDeltaValue()
    {
        // Every column the form uses is handled by this anonymous adapter; a column it does not
        // know gives null, -1 or false from the getters and false from the setters.
        entry = new AHObjectAHBaseConfig.AHDeltaValue<AHAutomation>(R.string.Automation,R.drawable.appmov_small_2x,true)
        {
            @Override
            public String getAsString(String column) {
                // Handles title, address, interface, parent_oid, page_oid, mode and timing. Any
                // other column, or no model, gives null.
                AHAutomation temp;
                //check if exist
                temp = mValue;
                if(temp == null) return null;
                //check if column=null
                if(column==null) return null;
                //check column
                if(column.compareTo("title")==0) return temp.title;
                else if(column.compareTo("address")==0) return temp.address;
                else if(column.compareTo("interface")==0) return temp.inter;
                else if(column.compareTo("parent_oid")==0)
                {
                    // An empty parentZone is filled lazily: first from the "zoneId" argument, then
                    // from the link rows for this automation. Example: argument 4 and link rows
                    // for zones 2 and 9 give [4, 2, 9].
                    if(temp.parentZone.size()==0)
                    {

                        try
                        {
                            List<Integer> parentId = new ArrayList<Integer>();
                            int zon = -1;
                            if(getArguments()!=null)zon = getArguments().getInt("zoneId",-1);
                            if(zon!=-1)parentId.add(zon);
                            // A null id means the automation was never saved, so it can have no
                            // link rows to query.
                            if(temp.id!=null)
                            {
                                // Only environment_oid is selected, since that is the only column
                                // read from the returned rows.
                                QueryBuilder<AHEnvironmentDevice, Integer> builder = mActivity.getHelper().getEnvironmentDeviceDao().queryBuilder();
                                List<AHEnvironmentDevice> environmentDevices = builder.selectColumns("environment_oid").
                                        where().
                                        eq("automation_oid", temp.id).query();
                                for(AHEnvironmentDevice dev : environmentDevices)
                                {
                                    parentId.add(dev.environment_oid);
                                }
                            }
                            // The list is replaced only when something was found, so an empty
                            // result keeps parentZone empty and the "None" label is shown. An
                            // SQLException here is ignored and leads to the same label.
                            if(parentId.size()>0) temp.parentZone = parentId;
                        }
                        catch (SQLException ex){}

                        if(temp.parentZone.size()==0)return getString(R.string.None);
                    }



                    // Joins the titles of the zones that still exist with ", ". Example: zones
                    // titled Kitchen and Hall give "Kitchen, Hall". Ids with no zone are skipped,
                    // so if none is found the result is null. An SQLException on any lookup makes
                    // the whole result null.
                    String s = null;
                    for(Integer zoneId : temp.parentZone)
                    {
                        try
                        {
                            AHEnvironment env = mActivity.getHelper().getEnvironmentDao().queryForId(zoneId);
                            if(env!=null)
                            {
                                String strRes;
                                if(s==null) strRes = new String();
                                else strRes = s.concat(", ");
                                s = strRes.concat(env.title);
                            }
                        }
                        catch(SQLException ex) { return null;}
                    }
                    return s;
                }
                else if(column.compareTo("page_oid")==0)
                {
                    // The page label comes from getPageId(), not from the model's page_oid. No
                    // page id gives the Main string.
                    if(getPageId()==null) return getResources().getString(R.string.Main);
                    String s = null;
                    try
                    {
                        // If the page row is missing the result stays null; an SQLException also
                        // returns null, because s has not been set when the query throws.
                        AHAutomationPage swPage = mActivity.getHelper().getAutomationPageDao().queryForId(getPageId());
                        if(swPage!=null) s = swPage.title;
                    }
                    catch(SQLException ex) { return s;}
                    return s;
                }
                else if(column.compareTo("mode")==0)
                {
                    String s = null;
                    // Each of the eight modes maps to the label that createModalityList uses and
                    // setAsString("mode") matches. A mode not listed here gives null.
                    switch(temp.getMode())
                    {
                        case AutomationModeShutter:
                            s = getString(R.string.Shutter);
                            break;
                        case AutomationModeTent:
                            s = getString(R.string.Curtain);
                            break;
                        case AutomationModeGate:
                            s = getString(R.string.Gate);
                            break;
                        case AutomationModeTilting:
                            s = getString(R.string.Tilting);
                            break;
                        case AutomationModeLock:
                            s = getString(R.string.Lock);
                            break;
                        case AutomationModeFan:
                            s = getString(R.string.Fan);
                            break;
                        case AutomationModeIrrigation:
                            s = getString(R.string.Irrigation);
                            break;
                        case AutomationModeControlled:
                            s = getString(R.string.ControlledSocket);
                            break;
                    }

                    return s;
                }
                else if(column.compareTo("timing")==0)
                {
                    String s = null;
                    // The timing index follows the switch order: None is 0 and 15m is 8, so
                    // timing_list needs at least nine entries. setAsString("timing") uses the same
                    // positions to convert back.
                    String[] ar = getResources().getStringArray(R.array.timing_list);
                    switch(temp.getTiming())
                    {
                        case LightTimingNone:
                            s = ar[0];
                            break;
                        case LightTiming500ms:
                            s = ar[1];
                            break;
                        case LightTiming30s:
                            s = ar[2];
                            break;
                        case LightTiming1m:
                            s = ar[3];
                            break;
                        case LightTiming2m:
                            s = ar[4];
                            break;
                        case LightTiming3m:
                            s = ar[5];
                            break;
                        case LightTiming4m:
                            s = ar[6];
                            break;
                        case LightTiming5m:
                            s = ar[7];
                            break;
                        case LightTiming15m:
                            s = ar[8];
                            break;
                    }

                    return s;
                }

                return null;
            }

            @Override
            public long getAsLong(String column) {
                // The results are fixed numbers and do not depend on the model's fields; the model
                // is only checked for null. hostname gives 2, title gives 1, and both type columns
                // give AHAutomation.typeColumn.
                AHAutomation mValue = this.mValue;
                if(mValue == null)return -1;
                //check if column=null
                if(column==null)return -1;
                //check column
                if(column.compareTo("hostname")==0) return 2;
                else if(column.compareTo("title")==0) return 1;
                else if(column.compareTo("description_type")==0) return AHAutomation.typeColumn;
                else if(column.compareTo("option_type")==0) return AHAutomation.typeColumn;
                return -1;
            }

            @Override
            public boolean getAsBool(String column) {
                try
                {
                    // Only "favorite" is answered; any other column, a null model or an
                    // SQLException gives false.
                    AHAutomation temp;
                    //check if exist
                    temp = mValue;
                    if(temp == null) return false;
                    //check if column=null
                    if(column==null) return false;
                    //check column
                    if(column.compareTo("favorite")==0)
                    {
                        // FavoriteUnknown means the favorite table has not been checked yet. One
                        // query for rows with this automation_oid caches On or Off in the model,
                        // so later calls skip the database. After an SQLException the state stays
                        // Unknown and the next call queries again.
                        if(temp.favorite == AHObjectEntity.Favorite.FavoriteUnknown)
                        {
                            //create dao
                            Dao<AHFavorite, Integer> dao = mActivity.getHelper().getFavoriteDao();
                            //Create list
                            QueryBuilder<AHFavorite, Integer> builder = dao.queryBuilder();
                            List<AHFavorite> slist = builder.where().eq("automation_oid", temp.id).query();
                            if(slist.size()>0)
                            {
                                temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
                                return true;
                            }
                            temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
                            return false;
                        }
                        else if(temp.favorite == AHObjectEntity.Favorite.FavoriteOn) return true;
                        else if(temp.favorite == AHObjectEntity.Favorite.FavoriteOff) return false;
                    }
                }
                catch (SQLException ex) {}

                return false;
            }

            @Override
            public byte[] getAsByteArray(String column) {
                // Only "image" is readable; the model's array is returned itself, so changes to it
                // change the model.
                AHAutomation temp;
                //check if exist
                temp = mValue;
                if(temp == null) return null;
                //check if column=null
                if(column==null) return null;
                //check column
                if(column.compareTo("image")==0) return temp.image;
                return null;
            }

            @Override
            public boolean saveToDb() {
                // Without a model, or after a failed load, nothing is scheduled and false is
                // returned.
                if(mValue!=null && !mLoadFailed)
                {
                    try
                    {
                        // Returns false only with no model, a failed load or when this call throws SQLException.
                        // Otherwise it returns true without reporting how the update ends.
                        new UpdateDb(R.string.saving).execute(new AHUpdateDbMessage(mActivity.getHelper().getAutomationDao(),mValue));
                    }
                    catch (SQLException ex){return false;}
                }
                else return false;
                return true;
            }

            @Override
            public boolean dbOperation() {

                // Favorite state is synced first, then zone links; an SQLException at any step
                // stops the method there and returns false.
                try
                {
                    //ADD OR REMOVE FAVORITE //
                    //create dao
                    Dao<AHFavorite, Integer> favDao = mActivity.getHelper().getFavoriteDao();
                    //Create list
                    QueryBuilder<AHFavorite, Integer> builder = favDao.queryBuilder();
                    // Finds the favorite rows that point to this automation's id; their count
                    // decides whether a row is deleted, created or left alone.
                    List<AHFavorite> favList = builder.where().eq("automation_oid", ((AHAutomation)mValue).id).query();
            /*Check mFavorite item*/
                    if(favList.size()>0)
                    {
                        // Only the first favorite row is deleted when the flag is Off.
                        // FavoriteUnknown causes neither a delete nor a create.
                        if(((AHAutomation)mValue).favorite==AHObjectEntity.Favorite.FavoriteOff)favDao.delete(favList.get(0));
                    }
                    else if(((AHAutomation)mValue).favorite==AHObjectEntity.Favorite.FavoriteOn)
                    {
                        // A favorite row carries only the automation id; it is created only when
                        // none exists and the flag is On.
                        AHFavorite fav = new AHFavorite();
                        fav.automation_oid = ((AHAutomation)mValue).id;
                        favDao.create(fav);
                    }

                    //ENVIRONMENT OPERATION//
                    Dao<AHEnvironmentDevice,Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
                    QueryBuilder<AHEnvironmentDevice,Integer> builder2 = envDao.queryBuilder();
                    // Syncs the link rows to parentZone. pz is a copy of the model's list, so ids that
                    // already have a row are removed from the copy only as they match. Example: existing
                    // links to zones 3 and 5 with parentZone [5, 7] deletes the row for 3, keeps 5
                    // and creates 7. Only the first equal entry is removed, so [5, 5] against one
                    // row for 5 creates a second row for 5.
                    List<AHEnvironmentDevice> enLis = builder2.where().eq("automation_oid",((AHAutomation)mValue).id).query();
                    List<Integer> pz = new ArrayList<Integer>(((AHAutomation)mValue).parentZone);
                    if(enLis!=null)
                    {
                        for(AHEnvironmentDevice dev : enLis)
                        {
                            boolean exist = false;
                            for(int i=0;i<pz.size();i++)
                            {
                                // Compares with equals, with a null check, instead of ==, because
                                // Integer objects outside the small cached range (for example 200)
                                // need not be identical even when equal.
                                if(dev.environment_oid == null ? pz.get(i) == null : dev.environment_oid.equals(pz.get(i)))
                                {
                                    pz.remove(i);
                                    exist = true;
                                    break;
                                }
                            }
                            if(!exist) envDao.delete(dev);
                        }
                    }

                    // Whatever is left in pz has no row yet, so each left-over id gets a new link
                    // row with this automation's id.
                    for(int i=0;i<pz.size();i++)
                    {
                        AHEnvironmentDevice ed = new AHEnvironmentDevice();
                        ed.automation_oid = ((AHAutomation)mValue).id;
                        ed.environment_oid = pz.get(i);
                        envDao.create(ed);
                    }

                }
                catch(SQLException ex)
                {
                    // The deletes and creates done before the failing call are not undone in this
                    // method.
                    return false;
                }
                return true;
            }

            @Override
            public boolean setAsString(String column, String value) {
                // title, interface and address are stored as given, null included. timing and mode
                // call compareTo on value, so they need a non-null value.
                AHAutomation temp;
                //check if exist
                temp = mValue;
                if(temp== null) return false;
                //check if column=null
                if(column==null) return false;
                //check column
                if(column.compareTo("title")==0)
                {
                    temp.title = value;
                    return true;
                }
                else if(column.compareTo("interface")==0)
                {
                    temp.inter = value;
                    return true;
                }
                else if(column.compareTo("address")==0)
                {
                    temp.address = value;
                    return true;
                }
                else if(column.compareTo("timing")==0)
                {
                    // Matches the display string against timing_list, position for position, with
                    // the same nine entries that getAsString("timing") uses.
                    String[] tempArray = getResources().getStringArray(R.array.timing_list);
                    if(value.compareTo(tempArray[0])==0)
                    {
                        temp.setTiming(AHEntity.SwitchTiming.LightTimingNone);
                        return true;
                    }
                    else if(value.compareTo(tempArray[1])==0)
                    {
                        temp.setTiming(AHEntity.SwitchTiming.LightTiming500ms);
                        return true;
                    }
                    else if(value.compareTo(tempArray[2])==0)
                    {
                        temp.setTiming(AHEntity.SwitchTiming.LightTiming30s);
                        return true;
                    }
                    else if(value.compareTo(tempArray[3])==0)
                    {
                        temp.setTiming(AHEntity.SwitchTiming.LightTiming1m);
                        return true;
                    }
                    else if(value.compareTo(tempArray[4])==0)
                    {
                        temp.setTiming(AHEntity.SwitchTiming.LightTiming2m);
                        return true;
                    }
                    else if(value.compareTo(tempArray[5])==0)
                    {
                        temp.setTiming(AHEntity.SwitchTiming.LightTiming3m);
                        return true;
                    }
                    else if(value.compareTo(tempArray[6])==0)
                    {
                        temp.setTiming(AHEntity.SwitchTiming.LightTiming4m);
                        return true;
                    }
                    else if(value.compareTo(tempArray[7])==0)
                    {
                        temp.setTiming(AHEntity.SwitchTiming.LightTiming5m);
                        return true;
                    }
                    else if(value.compareTo(tempArray[8])==0)
                    {
                        temp.setTiming(AHEntity.SwitchTiming.LightTiming15m);
                        return true;
                    }
                    // A string that matches no entry still returns true and leaves the timing
                    // unchanged.
                    return true;
                }
                else if(column.compareTo("mode")==0)
                {
                    // Matches the localized mode labels; changing the label strings in resources
                    // changes what this accepts.
                    if(value.compareTo(getString(R.string.ControlledSocket))==0)
                    {
                        temp.setMode(AHEntity.AutomationMode.AutomationModeControlled);
                        return true;
                    }
                    else if(value.compareTo(getString(R.string.Fan))==0)
                    {
                        temp.setMode(AHEntity.AutomationMode.AutomationModeFan);
                        return true;
                    }
                    else if(value.compareTo(getString(R.string.Gate))==0)
                    {
                        temp.setMode(AHEntity.AutomationMode.AutomationModeGate);
                        return true;
                    }
                    else if(value.compareTo(getString(R.string.Irrigation))==0)
                    {
                        temp.setMode(AHEntity.AutomationMode.AutomationModeIrrigation);
                        return true;
                    }
                    else if(value.compareTo(getString(R.string.Lock))==0)
                    {
                        temp.setMode(AHEntity.AutomationMode.AutomationModeLock);
                        return true;
                    }
                    else if(value.compareTo(getString(R.string.Shutter))==0)
                    {
                        temp.setMode(AHEntity.AutomationMode.AutomationModeShutter);
                        return true;
                    }
                    else if(value.compareTo(getString(R.string.Curtain))==0)
                    {
                        temp.setMode(AHEntity.AutomationMode.AutomationModeTent);
                        return true;
                    }
                    else if(value.compareTo(getString(R.string.Tilting))==0)
                    {
                        temp.setMode(AHEntity.AutomationMode.AutomationModeTilting);
                        return true;
                    }
                    // An unmatched label returns true and leaves the mode unchanged. Unlike
                    // setAsInt, this path never resets timing.
                    return true;
                }

                return false;
            }

            @Override
            public boolean setAsBool(String column, boolean value) {
                // Only "favorite" is writable; any other column, or no model, returns false.
                AHAutomation temp;
                //check if exist
                temp = mValue;
                if(temp== null) return false;
                //check if column=null
                if(column==null) return false;
                //check column
                if(column.compareTo("favorite")==0)
                {
                    // The flag is only set to On or Off here, never back to Unknown; dbOperation
                    // later turns it into a created or deleted favorite row.
                    if(value==true) temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
                    else temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
                    return true;
                }
                return false;
            }

            @Override
            public boolean setAsLong(String column, long value) {
                // No long column is writable, so this always returns false.
                return false;
            }

            @Override
            public boolean setAsByteArray(String column, byte[] value) {
                // Only "image" is accepted; the array is stored as passed, without a copy.
                AHAutomation temp;
                //check if exist
                temp = mValue;
                if(temp== null) return false;
                //check if column=null
                if(column==null) return false;
                //check column
                if(column.compareTo("image")==0)
                {
                    temp.image = value;
                    return true;
                }
                return false;
            }

            @Override
            public int getAsInt(String column) {
                // page_oid here comes from the model, while getAsString("page_oid") uses
                // getPageId(). mode and timing return their enum ordinals, the same numbers that
                // setAsInt expects back.
                AHAutomation temp;
                //check if exist
                temp = mValue;
                if(temp == null) return -1;
                //check if column=null
                if(column==null) return -1;
                //check column
                if(column.compareTo("page_oid")==0) return temp.page_oid;
                else if(column.compareTo("mode")==0) return temp.getMode().ordinal();
                else if(column.compareTo("timing")==0) return temp.getTiming().ordinal();
                return -1;
            }

            @Override
            public boolean setAsInt(String column, int value) {
                AHAutomation temp;
                //check if exist
                temp = mValue;
                if(temp== null) return false;
                //check if column=null
                if(column==null) return false;
                //check column
                if(column.compareTo("timing")==0)
                {
                    // The value is used as an index into values(), so it must lie between 0 and
                    // the number of constants minus 1. Example: 2 selects the third SwitchTiming
                    // constant.
                    temp.setTiming(AHEntity.SwitchTiming.values()[value]);
                    return true;
                }
                else if(column.compareTo("mode")==0)
                {
                    // Setting gate, shutter, curtain or tilting also resets timing to None, so
                    // those modes never keep a timer value, matching the hidden timer row.
                    temp.setMode(AHEntity.AutomationMode.values()[value]);
                    if(temp.getMode()==AHEntity.AutomationMode.AutomationModeGate||temp.getMode()==AHEntity.AutomationMode.AutomationModeShutter||
                            temp.getMode()==AHEntity.AutomationMode.AutomationModeTent||temp.getMode()==AHEntity.AutomationMode.AutomationModeTilting)
                    {
                        temp.setTiming(AHEntity.SwitchTiming.LightTimingNone);
                    }
                    return true;
                }
                else if(column.compareTo("page_oid")==0)
                {
                    // The passed value is ignored; page_oid is always set from getPageId().
                    temp.page_oid = getPageId();
                    return true;
                }
                return false;
            }

            @Override
            public boolean setAsIntArray(String column, List<Integer> value) {
                // Only "parent_oid" is accepted; any other column, or no model, returns false.
                AHAutomation temp;
                //check if exist
                temp = mValue;
                if(temp== null) return false;
                //check if column=null
                if(column==null) return false;
                //check column
                if(column.compareTo("parent_oid")==0)
                {
                    // The list is stored as passed, not copied. dbOperation works on a copy of it.
                    temp.parentZone = value;
                    return true;
                }
                return false;
            }

            @Override
            public boolean setAsStringArray(String column, List<String> value) {
                // No string-list column is writable, so this always returns false.
                return false;
            }

            @Override
            public boolean setAsBoolArray(String column, List<Boolean> value) {
                // No boolean-list column is writable, so this always returns false.
                return false;
            }

            @Override
            public boolean setAsLongArray(String column, List<Long> value) {
                // No long-list column is writable, so this always returns false.
                return false;
            }

            @Override
            public List<Integer> getAsIntArray(String column) {
                // The model's own parentZone list is returned, not a copy. It can still be empty
                // if getAsString("parent_oid") has not filled it yet.
                AHAutomation temp;
                //check if exist
                temp = mValue;
                if(temp== null) return null;
                //check if column=null
                if(column==null) return null;
                //check column
                if(column.compareTo("parent_oid")==0) return temp.parentZone;
                return null;
            }

            @Override
            public List<String> getAsStringArray(String column) {
                // No string-list column is readable, so this always returns null.
                return null;
            }
        };
    }
}
