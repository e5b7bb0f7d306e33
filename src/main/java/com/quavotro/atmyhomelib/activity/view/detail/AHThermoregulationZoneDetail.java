/*
 * Shows and controls a single thermoregulation zone in a detail fragment. onActivityCreated loads
 * the zone by id with ORMLite, fills in its plant title and mode, inflates three skin-specific
 * pages and wires the buttons. onResume then opens a zone connection built from the first stored
 * plant, and onPause detaches from it and closes it. The connection reports back through update:
 * status messages toggle a busy overlay or raise a retry dialog, and zone messages redraw the
 * temperature, status image, set point and knob labels. Button handlers switch pages, step a local
 * set point by 0.5, and send commands only once a connection exists.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.view.AHGeneralObjectActivity;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHObserverMessage;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoZone;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationZone;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Observable;

/**
 * Receives connection messages through update, because connect() registers this fragment as an
 * observer. Fields such as skin, section, detailLayout, setTemperature, the temperature formatter
 * and the seven knob labels are not declared here and are inherited through
 * AHThermoregulationBaseDetail, so every method below reads and writes that shared state rather
 * than local copies.
 */
public class AHThermoregulationZoneDetail extends AHThermoregulationBaseDetail<AHThermoregulationZone>
{
    /**
     * Stays null until a connect() call finds a stored plant. onActivityCreated sets it back to
     * null, and each command method checks it, so any button pressed before a connection exists
     * sends nothing. onPause keeps the instance, so the next onResume or a Retry reconnects the
     * same object instead of building a new one.
     */
    private AHOpenWebNetConnectionThermoZone connection;

    /**
     * These are the button rows of the three pages. Page n is linearLayout n shown together with
     * its scroll container (scrollContent, scrollContent2, scrollContent3). Every page-switch
     * method sets all six visibilities, so exactly one pair is visible at a time and no earlier
     * state leaks through.
     */
    private LinearLayout linearLayout1;
    private LinearLayout linearLayout2;
    private LinearLayout linearLayout3;
    /**
     * In 99-zone plant mode, only one of editButton and unlockButton is visible, chosen by whether
     * the zone's frame knob is locked. In any other plant mode, edit becomes INVISIBLE and still
     * takes its layout space, while unlock becomes GONE and takes none.
     */
    private ImageButton editButton;
    private ImageButton unlockButton;
    private ImageButton autoButton;
    private ImageButton okButton;
    private ImageButton backButton1;
    private ImageButton backButton2;
    private ImageButton nextButton;
    private ImageButton plusButton;
    private ImageButton minusButton;
    private ImageButton offButton;
    private ImageButton antigeloButton;
    /**
     * Made visible together with disabledView while the connection reports busy, and hidden again
     * when it reports ready. It starts hidden in onActivityCreated.
     */
    private ImageButton disabledRightButton;

    //****************************************************************************************************************************************
    //region Costruttori
    //****************************************************************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only mImageDetail is looked up here. mIconDetail, mTitle and knobLayout are used
        // directly, so the base onCreateView must already have assigned them, or these calls
        // throw.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The knob offset row starts hidden. Only updateOffsetLabelsWithKnobPosition shows it
        // again, when a zone message carries a knob position other than off or protection while
        // the zone is on.
        mImageDetail = (ImageView) v.findViewById(R.id.imageDetail);
        mIconDetail.setImageResource(R.drawable.apptemp_small);
        mTitle.setText(R.string.Zone);

//	inizializzazione elementi comuni
        knobLayout.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A non-null value under the key " environment_device" switches the small title and icon
        // to the list they came from. The int "type" argument, which defaults to Unknown's
        // ordinal, picks Zones or Favorites. Any other type leaves the title and icon unchanged.
        // Without that key, the plant title and plant icon are used instead.
        if (getArguments() != null && getArguments().getString(" environment_device") != null) {
            if (getArguments() != null) {
                if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Zones.ordinal()) {
                    setTitle(R.string.Zones);
                    setLittleIcon(R.drawable.appamb_small);
                }
                else if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Favorites.ordinal()) {
                    setTitle(R.string.Favorites);
                    setLittleIcon(R.drawable.apppref_small);
                }
            }
        }
        else {
            setTitle(R.string.Plant);
            setLittleIcon(R.drawable.icon_impt);
        }
        // The pattern gives a two-digit day, the full month name and a four-digit year, in the
        // default locale. Nothing in this file formats with it.
        dateFormatter = new SimpleDateFormat("dd MMMM yyyy");

        try {
            // queryForId returns null when no row has this id, and the method then returns before
            // any layout is inflated. Any exception from the DAO lookup or from popolateObject
            // also nulls object and returns. connect() returns at once on a null object, so no
            // observer is attached and updates never reach the views that were not built.
            Dao<AHThermoregulationZone, Integer> dao = mActivity.getHelper().getThermoregulationZoneDao();

            object = dao.queryForId(getObjectId());

            if (object == null)
                return;

            // This runs only for a zone that was found, so plantTitle and plantMode are filled
            // before titleView and connectionChangeZoneStatus read them.
            popolateObject();

        } catch (Exception e) {
            object = null;
            return;
        }

        //****************************************************************************************

        LinearLayout lay1;
        LinearLayout lay2;

        // Each skin inflates three layouts: the main section for mContent and pages 2 and 3 for
        // scrollContent2 and scrollContent3. Inflating with attachToRoot false takes layout
        // parameters from the given parent without attaching the view, so the addView calls below
        // are what place the views. Default and any unlisted skin value both end up with the
        // default layout set.
        switch (skin) {
            case Default:
                section = (FrameLayout)mInflater.inflate(R.layout.default_thermo_zone_detail, mContent, false);
                lay1 = (LinearLayout)mInflater.inflate(R.layout.default_thermo_zone_detail2, scrollContent2, false);
                lay2 = (LinearLayout)mInflater.inflate(R.layout.default_thermo_zone_detail3, scrollContent3, false);
                break;
            case Arteor:
                section = (FrameLayout)mInflater.inflate(R.layout.arteor_thermo_zone_detail, mContent, false);
                lay1 = (LinearLayout)mInflater.inflate(R.layout.arteor_thermo_zone_detail2, scrollContent2, false);
                lay2 = (LinearLayout)mInflater.inflate(R.layout.arteor_thermo_zone_detail3, scrollContent3, false);
                break;
            case Polyx:
                section = (FrameLayout)mInflater.inflate(R.layout.polyx_thermo_zone_detail, mContent, false);
                lay1 = (LinearLayout)mInflater.inflate(R.layout.polyx_thermo_zone_detail2, scrollContent2, false);
                lay2 = (LinearLayout)mInflater.inflate(R.layout.polyx_thermo_zone_detail3, scrollContent3, false);
                break;
            case Glass:
                section = (FrameLayout)mInflater.inflate(R.layout.glass_thermo_zone_detail, mContent, false);
                lay1 = (LinearLayout)mInflater.inflate(R.layout.glass_thermo_zone_detail2, scrollContent2, false);
                lay2 = (LinearLayout)mInflater.inflate(R.layout.glass_thermo_zone_detail3, scrollContent3, false);
                break;
            case Rainbow:
                section = (FrameLayout)mInflater.inflate(R.layout.rainbow_thermo_zone_detail, mContent, false);
                lay1 = (LinearLayout)mInflater.inflate(R.layout.rainbow_thermo_zone_detail2, scrollContent2, false);
                lay2 = (LinearLayout)mInflater.inflate(R.layout.rainbow_thermo_zone_detail3, scrollContent3, false);
                break;
            case Axolute_Light:
                section = (FrameLayout)mInflater.inflate(R.layout.axolute_light_thermo_zone_detail, mContent, false);
                lay1 = (LinearLayout)mInflater.inflate(R.layout.axolute_light_thermo_zone_detail2, scrollContent2, false);
                lay2 = (LinearLayout)mInflater.inflate(R.layout.axolute_light_thermo_zone_detail3, scrollContent3, false);
                break;
            case Axolute_Dark:
                section = (FrameLayout)mInflater.inflate(R.layout.axolute_dark_thermo_zone_detail, mContent, false);
                lay1 = (LinearLayout)mInflater.inflate(R.layout.axolute_dark_thermo_zone_detail2, scrollContent2, false);
                lay2 = (LinearLayout)mInflater.inflate(R.layout.axolute_dark_thermo_zone_detail3, scrollContent3, false);
                break;

            default:
                // DEFAULT LAYOUT as DEFAULT
                section = (FrameLayout)mInflater.inflate(R.layout.default_thermo_zone_detail, mContent, false);
                lay1 = (LinearLayout)mInflater.inflate(R.layout.default_thermo_zone_detail2, scrollContent2, false);
                lay2 = (LinearLayout)mInflater.inflate(R.layout.default_thermo_zone_detail3, scrollContent3, false);
                break;
        }

        // Every findViewById on detailLayout below comes after these three addView calls. Until
        // then, the freshly inflated views belong to no view tree.
        mContent.addView(section);
        scrollContent2.addView(lay1);
        scrollContent3.addView(lay2);

        statusImage = (ImageView) detailLayout.findViewById(R.id.statusImage);
        titleLabel = (TextView) detailLayout.findViewById(R.id.titleLabel);

        // The screen opens on page 1, with only scrollContent and linearLayout1 visible. The
        // linearLayout visibilities set a few lines below match this choice.
        scrollContent.setVisibility(View.VISIBLE);
        scrollContent2.setVisibility(View.GONE);
        scrollContent3.setVisibility(View.GONE);

        linearLayout1 = (LinearLayout) detailLayout.findViewById(R.id.linearLayout1);
        linearLayout2 = (LinearLayout) detailLayout.findViewById(R.id.linearLayout2);
        linearLayout3 = (LinearLayout) detailLayout.findViewById(R.id.linearLayout3);
        // setTemperatureText shows the local set point that plus and minus change and okAction
        // sends. It starts from the inherited setTemperature value, and nextAction later resets
        // that value to 21.0. setPointTemperatureText, which is made visible next, shows the set
        // point the zone reports instead.
        setTemperatureText = (TextView) detailLayout.findViewById(R.id.manual_temperature);
        setTemperatureText.setVisibility(View.VISIBLE);

        setTemperatureText.setText(temperatureFormatter.format(setTemperature));
        setPointTemperatureText.setVisibility(View.VISIBLE);

        linearLayout1.setVisibility(View.VISIBLE);
        linearLayout2.setVisibility(View.GONE);
        linearLayout3.setVisibility(View.GONE);

        // Every button only forwards to a private action method. All eleven ids are looked up in
        // detailLayout, so each skin's layouts must define them, or the setOnClickListener call on
        // a null result throws.
        editButton = (ImageButton) detailLayout.findViewById(R.id.btn_zone_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAction();
            }
        });

        // Unlock sends a command but does not change the page, unlike the other command buttons.
        unlockButton = (ImageButton)detailLayout.findViewById(R.id.btn_zone_unlock);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unlockAction();
            }
        });

        // Auto, ok, off and antigelo all return to page 1 through backAction before their command
        // is sent.
        autoButton = (ImageButton)detailLayout.findViewById(R.id.btn_zone_auto);
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoAction();
            }
        });

        okButton = (ImageButton)detailLayout.findViewById(R.id.btn_zone_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okAction();
            }
        });
        // backButton1 returns to page 1, and backButton2 returns from page 3 to page 2.
        backButton1 = (ImageButton)detailLayout.findViewById(R.id.btn_zone_lf1);
        backButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backAction();
            }
        });
        backButton2 = (ImageButton)detailLayout.findViewById(R.id.btn_zone_lf2);
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backAction2();
            }
        });
        // Next opens page 3 and resets the local set point, so the edit starts from 21.0 each
        // time.
        nextButton = (ImageButton)detailLayout.findViewById(R.id.btn_zone_rg);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAction();
            }
        });
        plusButton = (ImageButton)detailLayout.findViewById(R.id.btn_zone_plus);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plusAction();
            }
        });
        minusButton = (ImageButton)detailLayout.findViewById(R.id.btn_zone_minus);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minusAction();
            }
        });
        offButton = (ImageButton)detailLayout.findViewById(R.id.btn_zone_off);
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offAction();
            }
        });
        antigeloButton = (ImageButton)detailLayout.findViewById(R.id.btn_zone_antigelo);
        antigeloButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                antigeloAction();
            }
        });

        // A placeholder until the first zone message arrives. connectionChangeZoneStatus then
        // replaces it with the formatted reading, or with an empty string when no temperature was
        // acquired.
        temperatureView.setText("--,-°");
        temperatureView.setVisibility(View.VISIBLE);
        // plantTitle comes from popolateObject. When that lookup did not match exactly one plant,
        // it keeps whatever the loaded zone held.
        titleView.setText(object.plantTitle);

        // The environment_device argument, when present, takes priority over the zone's own title
        // for the label.
        if (getArguments() != null && getArguments().getString(" environment_device") != null) {
            if (getArguments() != null) {
                titleLabel.setText(getArguments().getString(" environment_device"));
            }
        }
        else {
            titleLabel.setText(object.title);
        }
        //************************************************************

        setImageDetail();

        // The overlay starts hidden. connectionChangeStatus shows it while busy, and
        // connectionNotAvailable shows it after an error. In this file, only a Ready status hides
        // it again.
        disabledView = (LinearLayout)detailLayout.findViewById(R.id.disableView);
        disabledView.setBackgroundColor(getResources().getColor(R.color.disabled));
        disabledView.setVisibility(View.INVISIBLE);

        disabledRightButton = (ImageButton)detailLayout.findViewById(R.id.disableRightButton);
        disabledRightButton.setVisibility(View.INVISIBLE);

        // Clearing the field here means the first onResume after the activity is created builds a
        // connection from the current plant row instead of reusing an older one.
        connection = null;
    }

    /**
     * Reads only the title and mode columns of the plant whose oid equals the zone's plant_oid.
     * The two zone fields are set only when exactly one row matches, so zero or several matches
     * leave them unchanged. A SQLException is printed and otherwise ignored. plantMode later
     * decides which branch connectionChangeZoneStatus takes.
     */
    private void popolateObject(){
        try {
            QueryBuilder<AHThermoregulationPlant, Integer> qb = mActivity.getHelper().getThermoregulationPlantDao().queryBuilder();
            List<AHThermoregulationPlant> plants = qb.selectColumns("title", "mode").where().eq("oid", object.plant_oid).query();
            if (plants.size() == 1) {
                object.plantTitle = plants.get(0).title;
                object.plantMode = plants.get(0).getMode();
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }
    /**
     * Returns without connecting when the zone failed to load. A database error or an empty plant
     * table also returns quietly and leaves connection null. Every command is then ignored, and no
     * status ever reaches the screen, so the overlay and dialog never appear either.
     */
    private void connect(){

        if (object == null)
            return;

        // The connection is built once and then reused. Later calls only call connect() again on
        // the same instance, and the observer is added again on each call.
        if (connection == null) {
            try {
                Dao<AHPlant, Integer> dao = mActivity.getHelper().getPlantDao();
                List<AHPlant> plants = dao.queryForAll();
                // Every zone uses the first stored AHPlant for host name and password. With an
                // empty list get(0) throws and no connection attempt is made.
                AHPlant plant = plants.get(0);
                connection = new AHOpenWebNetConnectionThermoZone(plant.hostname, plant.password, 15000, object);
            } catch (SQLException e) {
                return;
            } catch (IndexOutOfBoundsException e) {
                return;
            }
        }

        // The observer is attached before connect() is called, so any status the connection
        // publishes from that call onward is delivered to update.
        connection.addObserver(this);
        connection.connect();
    }

    /**
     * Removes the observer first, so a paused fragment receives no further updates, and then
     * closes the link while keeping the instance for the next connect(). It does nothing if
     * connect() never built a connection.
     */
    private void disconnect(){
        if (connection != null) {
            connection.deleteObserver(this);
            connection.disconnect();
        }
    }

    @Override
    protected void setImageDetail() {
        mImageDetail.setImageResource(R.drawable.appzona);
        mImageDetail.setEnabled(true);
    }

    //****************************************************************************************************************************************
    //endregion
    //****************************************************************************************************************************************

    //****************************************************************************************************************************************
    //region Override
    //****************************************************************************************************************************************

    @Override
    public void onResume() {
        // connect runs after super.onResume, and disconnect runs before super.onPause. The
        // connection is therefore live only while the fragment is resumed.
        super.onResume();
        connect();

    }

    @Override
    public void onPause() {
        // Detaching here, before the base pause, stops status or zone messages from touching views
        // while the fragment is in the background.
        disconnect();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // No extra cleanup is done here, because the connection was already detached and closed in
        // onPause.
        super.onDestroy();
    }

    //****************************************************************************************************************************************

    @Override
    public void update(Observable observable, Object data) {

        // Only AHObserverMessage payloads are handled. what 1 carries a connection status, and
        // what 10 carries fresh zone data. Other codes are ignored. A ClassCastException, raised
        // when the payload or its connection is of another class, ends the update silently. For
        // example, what 10 with an AHOpenWebNetConnectionThermoZone leads to a full zone redraw.
        try {
            AHObserverMessage message = (AHObserverMessage) data;
            switch (message.what) {
                // The connection is read from the message itself, not from the connection field,
                // so the status handler acts on whatever object sent it.
                case 1: {
                    AHOpenWebNetBaseConnection connectionStatus = (AHOpenWebNetBaseConnection) message.connection;
                    connectionChangeStatus(connectionStatus);
                }
                break;

                // The cast to the zone connection type is what limits zone redraws to this kind of
                // connection. Any other sender falls into the ClassCastException handler.
                case 10:
                    // TRASFERIRE I DATI AGLI OGGETTI INTERESSATI
                {
                    AHOpenWebNetConnectionThermoZone connectionZone = (AHOpenWebNetConnectionThermoZone) message.connection;
                    connectionChangeZoneStatus(connectionZone);
                }
                break;

                default:
                    break;
            }
        }
        catch (ClassCastException exception) {
        }
    }

    //****************************************************************************************************************************************
    //endregion
    //****************************************************************************************************************************************

    //****************************************************************************************************************************************
    //region Private
    //****************************************************************************************************************************************

    private void connectionChangeStatus(AHOpenWebNetBaseConnection connection) {

        // Busy shows the progress bar, the right-side blocker and the overlay, and disables the
        // section. Ready reverses all four. Error leads to the retry dialog. Any other status
        // changes nothing.
        switch (connection.getStatus()) {
            case OpenWebNetConnectionStatusBusy:
                mProgressBar.setVisibility(View.VISIBLE);
                disabledRightButton.setVisibility(View.VISIBLE);
                section.setEnabled(false);
                disabledView.setVisibility(View.VISIBLE);
                break;

            case OpenWebNetConnectionStatusReady:
                mProgressBar.setVisibility(View.INVISIBLE);
                section.setEnabled(true);
                disabledRightButton.setVisibility(View.INVISIBLE);
                disabledView.setVisibility(View.INVISIBLE);
                break;

            case OpenWebNetConnectionStatusError:
                // Closes the connection that reported the error but leaves the observer and the
                // field set. Retry in connectionNotAvailable can therefore call connect() on the
                // same stored instance.
                connection.disconnect();
                connectionNotAvailable();
                break;

            default:
                break;
        }
    }
    /**
     * Shows a dialog that cannot be dismissed by back, over a disabled section. Retry reuses the
     * existing connection through connect().
     */
    private void connectionNotAvailable() {

        // Cancel leaves the section disabled and the overlay up. In this file, only a later Ready
        // status clears them.
        mProgressBar.setVisibility(View.INVISIBLE);
        section.setEnabled(false);
        disabledView.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.UnableToConnectToServer))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reconnecting also adds the observer again, and then the dialog is
                        // closed.
                        connect();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
    //------------------------------------------------------------------------------------------------------------
    //method specific click action image
    //------------------------------------------------------------------------------------------------------------

    private void editAction(){

        // Opens page 2. This uses the same six visibilities as backAction2, so edit and the back
        // button on page 3 lead to the same screen.
        scrollContent.setVisibility(View.GONE);
        scrollContent2.setVisibility(View.VISIBLE);
        scrollContent3.setVisibility(View.GONE);

        linearLayout1.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.VISIBLE);
        linearLayout3.setVisibility(View.GONE);

        play();

    }

    /**
     * The sound plays before the command. The page stays as it is, and the command is dropped when
     * connection is null.
     */
    private void unlockAction(){
        play();
        commandUnlock();

    }

    /**
     * Shows page 1. Each command action calls this first, so the user always lands back on the
     * overview after ok, auto, off or antigelo.
     */
    private void backAction(){
        scrollContent.setVisibility(View.VISIBLE);
        scrollContent2.setVisibility(View.GONE);
        scrollContent3.setVisibility(View.GONE);

        linearLayout1.setVisibility(View.VISIBLE);
        linearLayout2.setVisibility(View.GONE);
        linearLayout3.setVisibility(View.GONE);

        play();

    }

    /**
     * Returns from page 3 to page 2. The local set point is not reset, so a later visit to page 3
     * through nextAction resets it anyway.
     */
    private void backAction2(){
        scrollContent.setVisibility(View.GONE);
        scrollContent2.setVisibility(View.VISIBLE);
        scrollContent3.setVisibility(View.GONE);

        linearLayout1.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.VISIBLE);
        linearLayout3.setVisibility(View.GONE);

        play();

    }

    /**
     * Shows page 3 and sets the local set point to 21.0 every time. Any value reached by plus or
     * minus on a previous visit is discarded.
     */
    private void nextAction(){
        scrollContent.setVisibility(View.GONE);
        scrollContent2.setVisibility(View.GONE);
        scrollContent3.setVisibility(View.VISIBLE);

        linearLayout1.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.GONE);
        linearLayout3.setVisibility(View.VISIBLE);

        play();

        setTemperature  = 21.0;
        setTemperatureText.setText(temperatureFormatter.format(setTemperature));
    }

    /**
     * Raises the set point by 0.5 while it is below 30.0. For example, 29.5 becomes 30.0, and a
     * further press changes nothing and plays no sound. From 21.0, eighteen presses reach the cap.
     * The label is refreshed whether or not the value changed.
     */
    private void plusAction(){

        if(setTemperature < 30.0){
            play();
            setTemperature = setTemperature + 0.5;
        }
        setTemperatureText.setText(temperatureFormatter.format(setTemperature));

    }

    /**
     * Lowers the set point by 0.5 while it is above 3.0. For example, 3.5 becomes 3.0, and a
     * further press does nothing and stays silent. From 21.0, thirty-six presses reach the floor.
     * The text is refreshed either way.
     */
    private void minusAction(){

        if(setTemperature > 3.0){
            play();
            setTemperature = setTemperature - 0.5;
        }
        setTemperatureText.setText(temperatureFormatter.format(setTemperature));

    }

    /**
     * Each command action first returns to page 1 and then sends its command. Commands are dropped
     * while connect() has not built the connection.
     */
    private void okAction(){
        backAction();
        play();
        // Sends the value currently shown in setTemperatureText, so whatever plus and minus left
        // behind is what the zone receives.
        commandManualTo(setTemperature);
    }

    private void autoAction(){
        backAction();
        play();
        commandAuto();
    }

    private void offAction(){
        backAction();
        play();
        commandOff();

    }

    private void antigeloAction(){
        backAction();
        play();
        commandProtection();
    }

    /**
     * Each command helper forwards one call to the connection. The null check covers the time
     * before connect() succeeds, including after a failed plant lookup.
     */
    private void commandUnlock(){
        if (connection == null)
            return;
        connection.sendCommandUnlock();
    }

    private void commandOff(){
        if (connection == null)
            return;
        connection.sendCommandOff();
    }

    private void commandAuto(){
        if (connection == null)
            return;
        connection.sendCommandAuto();
    }

    private void commandProtection(){
        if (connection == null)
            return;
        connection.sendCommandProtection();
    }

    private void commandManualTo(Double temperature){
        if (connection == null)
            return;
        connection.sendManualTo(temperature);
    }

    //------------------------------------------------------------------------------------------------------------
    //update method view
    //------------------------------------------------------------------------------------------------------------

    private void connectionChangeZoneStatus(AHOpenWebNetConnectionThermoZone connectionZone) {

        // A missing reading clears the placeholder to an empty string instead of leaving the
        // dashes.
        if (connectionZone.acquiredTemperature != null) {
            temperatureView.setText(temperatureFormatter.format(connectionZone.acquiredTemperature));
        } else {
            temperatureView.setText("");
        }

        // In 99-zone plant mode, the frame knob's lock state and position can override the
        // reported zone status. Any other plant mode skips to the else branch, which maps
        // zoneStatus alone.
        if (object.plantMode == AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode99Zones) {
            // A locked knob swaps the edit button for unlock, so the user must unlock before
            // editing.
            if (connectionZone.lockedFrameKnob) {
                editButton.setVisibility(View.GONE);
                unlockButton.setVisibility(View.VISIBLE);
            }
            else {
                editButton.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.GONE);
            }

//******************************************************************************************************************************************************
            if ((connectionZone.knobPosition == AHOpenWebNetConnectionThermoZone.OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobOff) && connectionZone.lockedFrameKnob) {
                // Reached only when a locked knob is at off. The off image wins whatever
                // zoneStatus says. For example, a locked knob at off with status OnAutomatic still
                // shows the off image, a blank set point and a hidden offset row.
                switch (skin) {
                    case Default:
                        statusImage.setBackgroundResource(R.drawable.default_sondaoff);
                        break;
                    case Arteor:
                        statusImage.setBackgroundResource(R.drawable.arteor_sondaoff);
                        break;
                    case Polyx:
                        statusImage.setBackgroundResource(R.drawable.polyx_sondaoff);
                        break;
                    case Glass:
                        statusImage.setBackgroundResource(R.drawable.glass_sondaoff);
                        break;
                    case Rainbow:
                        statusImage.setBackgroundResource(R.drawable.rainbow_sondaoff);
                        break;
                    case Axolute_Light:
                        statusImage.setBackgroundResource(R.drawable.axolute_light_sondaoff);
                        break;
                    case Axolute_Dark:
                        statusImage.setBackgroundResource(R.drawable.axolute_dark_sondaoff);
                        break;

                    default:
                        statusImage.setBackgroundResource(R.drawable.default_sondaoff);
                        break;
                }
                setPointTemperatureText.setText("");
                knobLayout.setVisibility(View.INVISIBLE);
            }
            else
                if ((connectionZone.knobPosition == AHOpenWebNetConnectionThermoZone.OpenWebNetThermoregulationZoneKnob.OpenWebNetThermoregulationZoneKnobProtection) && connectionZone.lockedFrameKnob) {
                    // Locked knob at protection: the antigelo image, a blank set point and a
                    // hidden offset row, again regardless of zoneStatus.
                    switch (skin) {
                        case Default:
                            statusImage.setBackgroundResource(R.drawable.default_sondaantigelo);
                            break;
                        case Arteor:
                            statusImage.setBackgroundResource(R.drawable.arteor_sondaantigelo);
                            break;
                        case Polyx:
                            statusImage.setBackgroundResource(R.drawable.polyx_sondaantigelo);
                            break;
                        case Glass:
                            statusImage.setBackgroundResource(R.drawable.glass_sondaantigelo);
                            break;
                        case Rainbow:
                            statusImage.setBackgroundResource(R.drawable.rainbow_sondaantigelo);
                            break;
                        case Axolute_Light:
                            statusImage.setBackgroundResource(R.drawable.axolute_light_sondaantigelo);
                            break;
                        case Axolute_Dark:
                            statusImage.setBackgroundResource(R.drawable.axolute_dark_sondaantigelo);
                            break;
                        default:
                            statusImage.setBackgroundResource(R.drawable.default_sondaantigelo);
                            break;
                    }
                    setPointTemperatureText.setText("");
                    knobLayout.setVisibility(View.INVISIBLE);
                }
                else {
                    // When the knob is unlocked, or locked in some other position, the reported
                    // status decides. For example, an unlocked knob at off with status OnManual
                    // shows the manual image and the set point, and
                    // updateOffsetLabelsWithKnobPosition then hides the row because the knob is
                    // off.
                    switch (connectionZone.zoneStatus) {
                        case OpenWebNetThermoregulationZoneStatusOff:
                            switch (skin) {
                                case Default:
                                    statusImage.setBackgroundResource(R.drawable.default_sondaoff);
                                    break;
                                case Arteor:
                                    statusImage.setBackgroundResource(R.drawable.arteor_sondaoff);
                                    break;
                                case Polyx:
                                    statusImage.setBackgroundResource(R.drawable.polyx_sondaoff);
                                    break;
                                case Glass:
                                    statusImage.setBackgroundResource(R.drawable.glass_sondaoff);
                                    break;
                                case Rainbow:
                                    statusImage.setBackgroundResource(R.drawable.rainbow_sondaoff);
                                    break;
                                case Axolute_Light:
                                    statusImage.setBackgroundResource(R.drawable.axolute_light_sondaoff);
                                    break;
                                case Axolute_Dark:
                                    statusImage.setBackgroundResource(R.drawable.axolute_dark_sondaoff);
                                    break;
                                default:
                                    statusImage.setBackgroundResource(R.drawable.default_sondaoff);
                                    break;
                            }
                            setPointTemperatureText.setText("");
                            knobLayout.setVisibility(View.INVISIBLE);
                            break;

                        case OpenWebNetThermoregulationZoneStatusProtection:
                            switch (skin) {
                                case Default:
                                    statusImage.setBackgroundResource(R.drawable.default_sondaantigelo);
                                    break;
                                case Arteor:
                                    statusImage.setBackgroundResource(R.drawable.arteor_sondaantigelo);
                                    break;
                                case Polyx:
                                    statusImage.setBackgroundResource(R.drawable.polyx_sondaantigelo);
                                    break;
                                case Glass:
                                    statusImage.setBackgroundResource(R.drawable.glass_sondaantigelo);
                                    break;
                                case Rainbow:
                                    statusImage.setBackgroundResource(R.drawable.rainbow_sondaantigelo);
                                    break;
                                case Axolute_Light:
                                    statusImage.setBackgroundResource(R.drawable.axolute_light_sondaantigelo);
                                    break;
                                case Axolute_Dark:
                                    statusImage.setBackgroundResource(R.drawable.axolute_dark_sondaantigelo);
                                    break;
                                default:
                                    statusImage.setBackgroundResource(R.drawable.default_sondaantigelo);
                                    break;
                            }
                            setPointTemperatureText.setText("");
                            knobLayout.setVisibility(View.INVISIBLE);
                            break;

                        // Manual shows the reported set point, or blank when none was received,
                        // and lets the knob position drive the offset row.
                        case OpenWebNetThermoregulationZoneStatusOnManual:
                            switch (skin) {
                                case Default:
                                    statusImage.setBackgroundResource(R.drawable.default_manuale);
                                    break;
                                case Arteor:
                                    statusImage.setBackgroundResource(R.drawable.arteor_manuale);
                                    break;
                                case Polyx:
                                    statusImage.setBackgroundResource(R.drawable.polyx_manuale);
                                    break;
                                case Glass:
                                    statusImage.setBackgroundResource(R.drawable.glass_manuale);
                                    break;
                                case Rainbow:
                                    statusImage.setBackgroundResource(R.drawable.rainbow_manuale);
                                    break;
                                case Axolute_Light:
                                    statusImage.setBackgroundResource(R.drawable.axolute_light_manuale);
                                    break;
                                case Axolute_Dark:
                                    statusImage.setBackgroundResource(R.drawable.axolute_dark_manuale);
                                    break;
                                default:
                                    statusImage.setBackgroundResource(R.drawable.default_manuale);
                                    break;
                            }
                            if (connectionZone.setPointTemperature != null) {
                                setPointTemperatureText.setText((temperatureFormatter.format(connectionZone.setPointTemperature)));
                            } else {
                                setPointTemperatureText.setText("");
                            }
                            // TODO: FARE VEDERE OFFSET CON INTERPOLAZIONE?
                            updateOffsetLabelsWithKnobPosition(connectionZone.knobPosition);
                            break;

                        // Automatic and temporary use the same zona image and the same set point
                        // and knob handling. Only manual has its own image among the on states.
                        case OpenWebNetThermoregulationZoneStatusOnAutomatic:
                            switch (skin) {
                                case Default:
                                    statusImage.setBackgroundResource(R.drawable.default_zona);
                                    break;
                                case Arteor:
                                    statusImage.setBackgroundResource(R.drawable.arteor_zona);
                                    break;
                                case Polyx:
                                    statusImage.setBackgroundResource(R.drawable.polyx_zona);
                                    break;
                                case Glass:
                                    statusImage.setBackgroundResource(R.drawable.glass_zona);
                                    break;
                                case Rainbow:
                                    statusImage.setBackgroundResource(R.drawable.rainbow_zona);
                                    break;
                                case Axolute_Light:
                                    statusImage.setBackgroundResource(R.drawable.axolute_light_zona);
                                    break;
                                case Axolute_Dark:
                                    statusImage.setBackgroundResource(R.drawable.axolute_dark_zona);
                                    break;
                                default:
                                    statusImage.setBackgroundResource(R.drawable.default_zona);
                                    break;
                            }
                            if (connectionZone.setPointTemperature != null) {
                                setPointTemperatureText.setText(temperatureFormatter.format(connectionZone.setPointTemperature));
                            } else {
                                setPointTemperatureText.setText("");
                            }
                            // TODO: FARE VEDERE OFFSET CON INTERPOLAZIONE?
                            updateOffsetLabelsWithKnobPosition(connectionZone.knobPosition);
                            break;

                        case OpenWebNetThermoregulationZoneStatusOnTemporary:
                            switch (skin) {
                                case Default:
                                    statusImage.setBackgroundResource(R.drawable.default_zona);
                                    break;
                                case Arteor:
                                    statusImage.setBackgroundResource(R.drawable.arteor_zona);
                                    break;
                                case Polyx:
                                    statusImage.setBackgroundResource(R.drawable.polyx_zona);
                                    break;
                                case Glass:
                                    statusImage.setBackgroundResource(R.drawable.glass_zona);
                                    break;
                                case Rainbow:
                                    statusImage.setBackgroundResource(R.drawable.rainbow_zona);
                                    break;
                                case Axolute_Light:
                                    statusImage.setBackgroundResource(R.drawable.axolute_light_zona);
                                    break;
                                case Axolute_Dark:
                                    statusImage.setBackgroundResource(R.drawable.axolute_dark_zona);
                                    break;
                                default:
                                    statusImage.setBackgroundResource(R.drawable.default_zona);
                                    break;
                            }
                            if (connectionZone.setPointTemperature != null) {
                                setPointTemperatureText.setText((temperatureFormatter.format(connectionZone.setPointTemperature)));
                            } else {
                                setPointTemperatureText.setText("");
                            }
                            // TODO: FARE VEDERE OFFSET CON INTERPOLAZIONE?
                            updateOffsetLabelsWithKnobPosition(connectionZone.knobPosition);
                            break;

                        // An unlisted status keeps the previous status image but blanks the set
                        // point and hides the offset row.
                        default:
                            setPointTemperatureText.setText("");
                            knobLayout.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
        }
        //-------
        else {
            // Outside 99-zone mode, the user gets neither edit nor unlock. INVISIBLE keeps edit's
            // space in the row, while GONE removes unlock.
            editButton.setVisibility(View.INVISIBLE);
            unlockButton.setVisibility(View.GONE);
//******************************************************************************************************************************************************

            switch (connectionZone.zoneStatus) {
                // This is the same status mapping as the 99-zone path, minus the lock overrides.
                // For example, a knob at off with status OnAutomatic still shows the zona image
                // and the set point, and only the offset row is hidden.
                case OpenWebNetThermoregulationZoneStatusOff:
                    switch (skin) {
                        case Default:
                            statusImage.setBackgroundResource(R.drawable.default_sondaoff);
                            break;
                        case Arteor:
                            statusImage.setBackgroundResource(R.drawable.arteor_sondaoff);
                            break;
                        case Polyx:
                            statusImage.setBackgroundResource(R.drawable.polyx_sondaoff);
                            break;
                        case Glass:
                            statusImage.setBackgroundResource(R.drawable.glass_sondaoff);
                            break;
                        case Rainbow:
                            statusImage.setBackgroundResource(R.drawable.rainbow_sondaoff);
                            break;
                        case Axolute_Light:
                            statusImage.setBackgroundResource(R.drawable.axolute_light_sondaoff);
                            break;
                        case Axolute_Dark:
                            statusImage.setBackgroundResource(R.drawable.axolute_dark_sondaoff);
                            break;
                        default:
                            statusImage.setBackgroundResource(R.drawable.default_sondaoff);
                            break;
                    }
                    setPointTemperatureText.setText("");
                    knobLayout.setVisibility(View.INVISIBLE);
                    break;

                case OpenWebNetThermoregulationZoneStatusProtection:
                    switch (skin) {
                        case Default:
                            statusImage.setBackgroundResource(R.drawable.default_sondaantigelo);
                            break;
                        case Arteor:
                            statusImage.setBackgroundResource(R.drawable.arteor_sondaantigelo);
                            break;
                        case Polyx:
                            statusImage.setBackgroundResource(R.drawable.polyx_sondaantigelo);
                            break;
                        case Glass:
                            statusImage.setBackgroundResource(R.drawable.glass_sondaantigelo);
                            break;
                        case Rainbow:
                            statusImage.setBackgroundResource(R.drawable.rainbow_sondaantigelo);
                            break;
                        case Axolute_Light:
                            statusImage.setBackgroundResource(R.drawable.axolute_light_sondaantigelo);
                            break;
                        case Axolute_Dark:
                            statusImage.setBackgroundResource(R.drawable.axolute_dark_sondaantigelo);
                            break;
                        default:
                            statusImage.setBackgroundResource(R.drawable.default_sondaantigelo);
                            break;
                    }
                    setPointTemperatureText.setText("");
                    knobLayout.setVisibility(View.INVISIBLE);
                    break;

                case OpenWebNetThermoregulationZoneStatusOnManual:
                    switch (skin) {
                        case Default:
                            statusImage.setBackgroundResource(R.drawable.default_manuale);
                            break;
                        case Arteor:
                            statusImage.setBackgroundResource(R.drawable.arteor_manuale);
                            break;
                        case Polyx:
                            statusImage.setBackgroundResource(R.drawable.polyx_manuale);
                            break;
                        case Glass:
                            statusImage.setBackgroundResource(R.drawable.glass_manuale);
                            break;
                        case Rainbow:
                            statusImage.setBackgroundResource(R.drawable.rainbow_manuale);
                            break;
                        case Axolute_Light:
                            statusImage.setBackgroundResource(R.drawable.axolute_light_manuale);
                            break;
                        case Axolute_Dark:
                            statusImage.setBackgroundResource(R.drawable.axolute_dark_manuale);
                            break;
                        default:
                            statusImage.setBackgroundResource(R.drawable.default_manuale);
                            break;
                    }
                    if (connectionZone.setPointTemperature != null) {
                        setPointTemperatureText.setText((temperatureFormatter.format(connectionZone.setPointTemperature)));
                    } else {
                        setPointTemperatureText.setText("");
                    }
                    // TODO: FARE VEDERE OFFSET CON INTERPOLAZIONE?
                    updateOffsetLabelsWithKnobPosition(connectionZone.knobPosition);
                    break;

                case OpenWebNetThermoregulationZoneStatusOnAutomatic:
                    switch (skin) {
                        case Default:
                            statusImage.setBackgroundResource(R.drawable.default_zona);
                            break;
                        case Arteor:
                            statusImage.setBackgroundResource(R.drawable.arteor_zona);
                            break;
                        case Polyx:
                            statusImage.setBackgroundResource(R.drawable.polyx_zona);
                            break;
                        case Glass:
                            statusImage.setBackgroundResource(R.drawable.glass_zona);
                            break;
                        case Rainbow:
                            statusImage.setBackgroundResource(R.drawable.rainbow_zona);
                            break;
                        case Axolute_Light:
                            statusImage.setBackgroundResource(R.drawable.axolute_light_zona);
                            break;
                        case Axolute_Dark:
                            statusImage.setBackgroundResource(R.drawable.axolute_dark_zona);
                            break;
                        default:
                            statusImage.setBackgroundResource(R.drawable.default_zona);
                            break;
                    }
                    if (connectionZone.setPointTemperature != null) {
                        setPointTemperatureText.setText(temperatureFormatter.format(connectionZone.setPointTemperature));
                    } else {
                        setPointTemperatureText.setText("");
                    }
                    // TODO: FARE VEDERE OFFSET CON INTERPOLAZIONE?
                    updateOffsetLabelsWithKnobPosition(connectionZone.knobPosition);
                    break;

                case OpenWebNetThermoregulationZoneStatusOnTemporary:
                    switch (skin) {
                        case Default:
                            statusImage.setBackgroundResource(R.drawable.default_zona);
                            break;
                        case Arteor:
                            statusImage.setBackgroundResource(R.drawable.arteor_zona);
                            break;
                        case Polyx:
                            statusImage.setBackgroundResource(R.drawable.polyx_zona);
                            break;
                        case Glass:
                            statusImage.setBackgroundResource(R.drawable.glass_zona);
                            break;
                        case Rainbow:
                            statusImage.setBackgroundResource(R.drawable.rainbow_zona);
                            break;
                        case Axolute_Light:
                            statusImage.setBackgroundResource(R.drawable.axolute_light_zona);
                            break;
                        case Axolute_Dark:
                            statusImage.setBackgroundResource(R.drawable.axolute_dark_zona);
                            break;
                        default:
                            statusImage.setBackgroundResource(R.drawable.default_zona);
                            break;
                    }
                    if (connectionZone.setPointTemperature != null) {
                        setPointTemperatureText.setText((temperatureFormatter.format(connectionZone.setPointTemperature)));
                    } else {
                        setPointTemperatureText.setText("");
                    }
                    // TODO: FARE VEDERE OFFSET CON INTERPOLAZIONE?
                    updateOffsetLabelsWithKnobPosition(connectionZone.knobPosition);
                    break;

                // As in the 99-zone branch, an unlisted status leaves the image unchanged and
                // clears the set point and the offset row.
                default:
                    setPointTemperatureText.setText("");
                    knobLayout.setVisibility(View.INVISIBLE);
                    break;
            }
//******************************************************************************************************************************************************
        }
    }

    //****************************************************************************************************************************************
    //endregion
    //****************************************************************************************************************************************

    private void updateOffsetLabelsWithKnobPosition(AHOpenWebNetConnectionThermoZone.OpenWebNetThermoregulationZoneKnob frameKnobPosition) {

        // Highlights one of seven offset labels in white and paints the rest dark gray. Off and
        // protection hide the whole row, and unknown shows it with nothing highlighted. For
        // example, Plus2 makes plus2 white and the other six dark gray, with the row visible.
        switch (frameKnobPosition) {
            // Unknown keeps the row visible but highlights none, so no offset is implied.
            case OpenWebNetThermoregulationZoneKnobUnknow:
                knobLayout.setVisibility(View.VISIBLE);
                minus3.setTextColor(Color.DKGRAY);
                minus2.setTextColor(Color.DKGRAY);
                minus1.setTextColor(Color.DKGRAY);
                zero.setTextColor(Color.DKGRAY);
                plus1.setTextColor(Color.DKGRAY);
                plus2.setTextColor(Color.DKGRAY);
                plus3.setTextColor(Color.DKGRAY);
                break;

            // At off the row is hidden, and every label is reset to gray, so a later visible
            // position starts from a clean state.
            case OpenWebNetThermoregulationZoneKnobOff:
                knobLayout.setVisibility(View.INVISIBLE);
                minus3.setTextColor(Color.DKGRAY);
                minus2.setTextColor(Color.DKGRAY);
                minus1.setTextColor(Color.DKGRAY);
                zero.setTextColor(Color.DKGRAY);
                plus1.setTextColor(Color.DKGRAY);
                plus2.setTextColor(Color.DKGRAY);
                plus3.setTextColor(Color.DKGRAY);
                break;

            // From here through Plus3, each case makes the row visible and whitens exactly the
            // label matching the position.
            case OpenWebNetThermoregulationZoneKnobMinus3:
                knobLayout.setVisibility(View.VISIBLE);
                minus3.setTextColor(Color.WHITE);
                minus2.setTextColor(Color.DKGRAY);
                minus1.setTextColor(Color.DKGRAY);
                zero.setTextColor(Color.DKGRAY);
                plus1.setTextColor(Color.DKGRAY);
                plus2.setTextColor(Color.DKGRAY);
                plus3.setTextColor(Color.DKGRAY);
                break;
            case OpenWebNetThermoregulationZoneKnobMinus2:
                knobLayout.setVisibility(View.VISIBLE);
                minus3.setTextColor(Color.DKGRAY);
                minus2.setTextColor(Color.WHITE);
                minus1.setTextColor(Color.DKGRAY);
                zero.setTextColor(Color.DKGRAY);
                plus1.setTextColor(Color.DKGRAY);
                plus2.setTextColor(Color.DKGRAY);
                plus3.setTextColor(Color.DKGRAY);
                break;
            case OpenWebNetThermoregulationZoneKnobMinus1:
                knobLayout.setVisibility(View.VISIBLE);
                minus3.setTextColor(Color.DKGRAY);
                minus2.setTextColor(Color.DKGRAY);
                minus1.setTextColor(Color.WHITE);
                zero.setTextColor(Color.DKGRAY);
                plus1.setTextColor(Color.DKGRAY);
                plus2.setTextColor(Color.DKGRAY);
                plus3.setTextColor(Color.DKGRAY);
                break;
            case OpenWebNetThermoregulationZoneKnob0:
                knobLayout.setVisibility(View.VISIBLE);
                minus3.setTextColor(Color.DKGRAY);
                minus2.setTextColor(Color.DKGRAY);
                minus1.setTextColor(Color.DKGRAY);
                zero.setTextColor(Color.WHITE);
                plus1.setTextColor(Color.DKGRAY);
                plus2.setTextColor(Color.DKGRAY);
                plus3.setTextColor(Color.DKGRAY);
                break;

            case OpenWebNetThermoregulationZoneKnobPlus1:
                knobLayout.setVisibility(View.VISIBLE);
                minus3.setTextColor(Color.DKGRAY);
                minus2.setTextColor(Color.DKGRAY);
                minus1.setTextColor(Color.DKGRAY);
                zero.setTextColor(Color.DKGRAY);
                plus1.setTextColor(Color.WHITE);
                plus2.setTextColor(Color.DKGRAY);
                plus3.setTextColor(Color.DKGRAY);
                break;
            case OpenWebNetThermoregulationZoneKnobPlus2:
                knobLayout.setVisibility(View.VISIBLE);
                minus3.setTextColor(Color.DKGRAY);
                minus2.setTextColor(Color.DKGRAY);
                minus1.setTextColor(Color.DKGRAY);
                zero.setTextColor(Color.DKGRAY);
                plus1.setTextColor(Color.DKGRAY);
                plus2.setTextColor(Color.WHITE);
                plus3.setTextColor(Color.DKGRAY);
                break;
            case OpenWebNetThermoregulationZoneKnobPlus3:
                knobLayout.setVisibility(View.VISIBLE);
                minus3.setTextColor(Color.DKGRAY);
                minus2.setTextColor(Color.DKGRAY);
                minus1.setTextColor(Color.DKGRAY);
                zero.setTextColor(Color.DKGRAY);
                plus1.setTextColor(Color.DKGRAY);
                plus2.setTextColor(Color.DKGRAY);
                plus3.setTextColor(Color.WHITE);
                break;

            // Protection hides the row and resets the colours, matching the hidden row that the
            // status handler sets for protection states.
            case OpenWebNetThermoregulationZoneKnobProtection:
                knobLayout.setVisibility(View.INVISIBLE);
                minus3.setTextColor(Color.DKGRAY);
                minus2.setTextColor(Color.DKGRAY);
                minus1.setTextColor(Color.DKGRAY);
                zero.setTextColor(Color.DKGRAY);
                plus1.setTextColor(Color.DKGRAY);
                plus2.setTextColor(Color.DKGRAY);
                plus3.setTextColor(Color.DKGRAY);
                break;

            // An unlisted knob value leaves both the colours and the row visibility as they were.
            default:
                break;
        }
    }
}
