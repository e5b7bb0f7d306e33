/*
 * Shows and drives one automation device. It loads the record by id and picks a header, a title
 * and a skin-specific control layout from the device mode. It then wires three buttons to commands
 * sent over an automation connection. The connection is built lazily in connect() from the first
 * stored plant and the record's address; it is opened on resume and closed on pause, with this
 * fragment registered as its observer. Reports come back through update(): connection-state
 * changes lock or unlock the controls, and device-state changes repaint the buttons in
 * updateStatus(). Each button's tag, written during a repaint, decides which command its next
 * click sends.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.view.AHGeneralObjectActivity;
import com.quavotro.atmyhomelib.model.AHAutomation;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHObserverMessage;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionAutomation;
import com.quavotro.atmyhomelib.model.AHPlant;

import java.sql.SQLException;
import java.util.Observable;

/**
 * Fragment to detail Automation
 */
public class AHAutomationDetail extends AHBaseDetail<AHAutomation> {

    // ivar
    private AHOpenWebNetConnectionAutomation connection;

    /**
     * Root of the skin- and mode-specific layout, inflated in onActivityCreated and added to the
     * content container. Besides holding the controls, it is disabled together with the three
     * buttons while the connection is busy or has failed, and enabled again when the connection
     * reports ready.
     */
    private FrameLayout section;
    // View
    private TextView titleView;
    /**
     * Button with id btn_on. Its tag is an Integer set by updateStatus: 1 means it currently shows
     * a stop icon, so upAction sends StopOff; 0 means a click sends UpOn. The tag is read at click
     * time, so a repaint changes what the button does without touching its listener.
     */
    private ImageButton upButton;
    /**
     * Button with id bnt_off. Tag 1 makes downAction send StopOff and tag 0 makes it send Down.
     * For the switch modes (irrigation, lock, fan, controlled socket) updateStatus always writes
     * 1, so there this button only stops or switches off; it may also be made invisible for the
     * 500 ms timing.
     */
    private ImageButton downButton;
    /**
     * Middle button with id btn_light, mostly used to show the device state as a picture. Its tag
     * is 1 only for the four moving modes on group addresses, and only then does stopAction send
     * StopOff; with tag 0 a click has no effect.
     */
    private ImageButton stateButton;
    /**
     * Overlay shown whenever the controls are locked, that is while the connection is busy or
     * after it has reported an error, and hidden again when the connection reports ready. It
     * starts hidden at the end of view setup.
     */
    private View disabledView;

    // cycle life
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Builds the detail view in one pass: header title and icon, then the record, then the
        // mode-specific section, then the button wiring and a first repaint. The order matters,
        // because updateStatus reads the record's mode, timing and address and paints the buttons.
        // It therefore has to run after the record has loaded and the buttons have been looked up.
        // If the record cannot be loaded, setup stops before any view beyond the header is
        // touched.
        super.onActivityCreated(savedInstanceState);

        // Without arguments, or when the device-string argument is absent, the header falls back
        // to the automations title and icon. When the caller did pass that string, the header
        // comes instead from the caller's type argument checked just below. The same argument test
        // later decides which text fills the title line.
        if (getArguments() == null || getArguments().getString(" environment_device") == null) {
            setTitle(R.string.Automatisms);
            setLittleIcon(R.drawable.appmov_small);
        }
        else {
            if (getArguments() != null) {
                // The type argument holds an ordinal of AHGeneralObjectActivity.Type and defaults
                // to Unknown's ordinal when missing. Only Zones and Favorites change the header
                // here. Any other value, Unknown included, leaves the header untouched by this
                // method. For example, type equal to Favorites' ordinal gives the Favorites title
                // with the apppref_small icon.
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

        // The record is fetched through the activity's helper DAO by the id supplied by
        // getObjectId(). Any exception from the lookup, or a missing row, ends setup early. In
        // that case no section is inflated, no listeners are attached and no first repaint runs.
        // Later lifecycle calls cope with this because connect() returns at once when there is no
        // record, and disconnect() does nothing while connection is null.
        try {
            object = mActivity.getHelper().getAutomationDao().queryForId(getObjectId());
            if (object == null) return; //Object not found in DB...
        } catch (java.lang.Exception e) {
            return;
        }

        // The mode fixes three things together: the small detail icon, the detail title and which
        // family of layouts is inflated. Within each family the skin picks the variant, and a skin
        // outside the seven listed falls back to the default variant. Because inflate is called
        // with attachToRoot false, it returns the root of the inflated layout itself, which is why
        // the result can be cast to FrameLayout and is added to mContent explicitly afterwards.
        if (object.getMode() == AHEntity.AutomationMode.AutomationModeShutter) {
            mIconDetail.setImageResource(R.drawable.appmov_small);
            mTitle.setText(R.string.Shutter);
            switch (skin) {
                case Default : section = (FrameLayout) mInflater.inflate(R.layout.default_automation_shutter_detail, mContent, false); break;
                case Arteor : section = (FrameLayout) mInflater.inflate(R.layout.arteor_automation_shutter_detail, mContent, false); break;
                case Polyx : section = (FrameLayout) mInflater.inflate(R.layout.polyx_automation_shutter_detail, mContent, false); break;
                case Glass : section = (FrameLayout) mInflater.inflate(R.layout.glass_automation_shutter_detail, mContent, false); break;
                case Rainbow : section = (FrameLayout) mInflater.inflate(R.layout.rainbow_automation_shutter_detail, mContent, false); break;
                case Axolute_Light : section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_automation_shutter_detail, mContent, false); break;
                case Axolute_Dark : section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_automation_shutter_detail, mContent, false); break;
                default : section = (FrameLayout) mInflater.inflate(R.layout.default_automation_shutter_detail, mContent, false); break;
            }
        }
        else if (object.getMode() == AHEntity.AutomationMode.AutomationModeTent) {
            // Tent mode is shown under the curtain title and uses the automation_curtain layouts.
            // Later, updateStatus gives it open and close icons in place of the arrows used for
            // the shutter. Its tag scheme is the same as that of the other moving modes: tag 1 on
            // the up or down button whenever that button currently shows stop.
            mIconDetail.setImageResource(R.drawable.apptend_small);
            mTitle.setText(R.string.Curtain);
            switch (skin) {
                case Default : section = (FrameLayout) mInflater.inflate(R.layout.default_automation_curtain_detail, mContent, false); break;
                case Arteor : section = (FrameLayout) mInflater.inflate(R.layout.arteor_automation_curtain_detail, mContent, false); break;
                case Polyx : section = (FrameLayout) mInflater.inflate(R.layout.polyx_automation_curtain_detail, mContent, false); break;
                case Glass : section = (FrameLayout) mInflater.inflate(R.layout.glass_automation_curtain_detail, mContent, false); break;
                case Rainbow : section = (FrameLayout) mInflater.inflate(R.layout.rainbow_automation_curtain_detail, mContent, false); break;
                case Axolute_Light : section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_automation_curtain_detail, mContent, false); break;
                case Axolute_Dark : section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_automation_curtain_detail, mContent, false); break;
                default : section = (FrameLayout) mInflater.inflate(R.layout.default_automation_curtain_detail, mContent, false); break;
            }
        }
        else if (object.getMode() == AHEntity.AutomationMode.AutomationModeTilting) {
            // The small header icon chosen here for tilting differs from the large default picture
            // that setImageDetail uses for the same mode. The two resources are picked separately,
            // so changing one does not change the other.
            mIconDetail.setImageResource(R.drawable.appamb11_small);
            mTitle.setText(R.string.Tilting);
            switch (skin) {
                case Default : section = (FrameLayout) mInflater.inflate(R.layout.default_automation_tilting_detail, mContent, false); break;
                case Arteor : section = (FrameLayout) mInflater.inflate(R.layout.arteor_automation_tilting_detail, mContent, false); break;
                case Polyx : section = (FrameLayout) mInflater.inflate(R.layout.polyx_automation_tilting_detail, mContent, false); break;
                case Glass : section = (FrameLayout) mInflater.inflate(R.layout.glass_automation_tilting_detail, mContent, false); break;
                case Rainbow : section = (FrameLayout) mInflater.inflate(R.layout.rainbow_automation_tilting_detail, mContent, false); break;
                case Axolute_Light : section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_automation_tilting_detail, mContent, false); break;
                case Axolute_Dark : section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_automation_tilting_detail, mContent, false); break;
                default : section = (FrameLayout) mInflater.inflate(R.layout.default_automation_tilting_detail, mContent, false); break;
            }
        }
        else if (object.getMode() == AHEntity.AutomationMode.AutomationModeGate) {
            // Gate mode uses the automation_gate layouts. Like the curtain, its buttons are later
            // painted with open and close icons. Its middle button shows the gate-specific canc
            // pictures rather than the shutter ones.
            mIconDetail.setImageResource(R.drawable.appcanc_small);
            mTitle.setText(R.string.Gate);
            switch (skin) {
                case Default : section = (FrameLayout) mInflater.inflate(R.layout.default_automation_gate_detail, mContent, false); break;
                case Arteor : section = (FrameLayout) mInflater.inflate(R.layout.arteor_automation_gate_detail, mContent, false); break;
                case Polyx : section = (FrameLayout) mInflater.inflate(R.layout.polyx_automation_gate_detail, mContent, false); break;
                case Glass : section = (FrameLayout) mInflater.inflate(R.layout.glass_automation_gate_detail, mContent, false); break;
                case Rainbow : section = (FrameLayout) mInflater.inflate(R.layout.rainbow_automation_gate_detail, mContent, false); break;
                case Axolute_Light : section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_automation_gate_detail, mContent, false); break;
                case Axolute_Dark : section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_automation_gate_detail, mContent, false); break;
                default : section = (FrameLayout) mInflater.inflate(R.layout.default_automation_gate_detail, mContent, false); break;
            }
        }
        else if (object.getMode() == AHEntity.AutomationMode.AutomationModeIrrigation) {
            // Irrigation, lock, fan and controlled socket use the switch_* layout families, not
            // the automation_* ones. From here on they are handled as switches: updateStatus
            // paints on/start and off/stop buttons chosen by the timing setting, and always gives
            // the down button tag 1, in place of the up/down movement pair.
            mIconDetail.setImageResource(R.drawable.appirrig_small);
            mTitle.setText(R.string.Irrigation);
            switch (skin) {
                case Default : section = (FrameLayout) mInflater.inflate(R.layout.default_switch_irrigation_detail, mContent, false); break;
                case Arteor : section = (FrameLayout) mInflater.inflate(R.layout.arteor_switch_irrigation_detail, mContent, false); break;
                case Polyx : section = (FrameLayout) mInflater.inflate(R.layout.polyx_switch_irrigation_detail, mContent, false); break;
                case Glass : section = (FrameLayout) mInflater.inflate(R.layout.glass_switch_irrigation_detail, mContent, false); break;
                case Rainbow : section = (FrameLayout) mInflater.inflate(R.layout.rainbow_switch_irrigation_detail, mContent, false); break;
                case Axolute_Light : section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_switch_irrigation_detail, mContent, false); break;
                case Axolute_Dark : section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_switch_irrigation_detail, mContent, false); break;
                default : section = (FrameLayout) mInflater.inflate(R.layout.default_switch_irrigation_detail, mContent, false); break;
            }
        }
        else if (object.getMode() == AHEntity.AutomationMode.AutomationModeLock) {
            mIconDetail.setImageResource(R.drawable.appkey_small);
            mTitle.setText(R.string.Lock);
            switch (skin) {
                case Default : section = (FrameLayout) mInflater.inflate(R.layout.default_switch_lock_detail, mContent, false); break;
                case Arteor : section = (FrameLayout) mInflater.inflate(R.layout.arteor_switch_lock_detail, mContent, false); break;
                case Polyx : section = (FrameLayout) mInflater.inflate(R.layout.polyx_switch_lock_detail, mContent, false); break;
                case Glass : section = (FrameLayout) mInflater.inflate(R.layout.glass_switch_lock_detail, mContent, false); break;
                case Rainbow : section = (FrameLayout) mInflater.inflate(R.layout.rainbow_switch_lock_detail, mContent, false); break;
                case Axolute_Light : section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_switch_lock_detail, mContent, false); break;
                case Axolute_Dark : section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_switch_lock_detail, mContent, false); break;
                default : section = (FrameLayout) mInflater.inflate(R.layout.default_switch_lock_detail, mContent, false); break;
            }
        }
        else if (object.getMode() == AHEntity.AutomationMode.AutomationModeFan) {
            mIconDetail.setImageResource(R.drawable.appvent_small);
            mTitle.setText(R.string.Fan);
            switch (skin) {
                case Default : section = (FrameLayout) mInflater.inflate(R.layout.default_switch_fan_detail, mContent, false); break;
                case Arteor : section = (FrameLayout) mInflater.inflate(R.layout.arteor_switch_fan_detail, mContent, false); break;
                case Polyx : section = (FrameLayout) mInflater.inflate(R.layout.polyx_switch_fan_detail, mContent, false); break;
                case Glass : section = (FrameLayout) mInflater.inflate(R.layout.glass_switch_fan_detail, mContent, false); break;
                case Rainbow : section = (FrameLayout) mInflater.inflate(R.layout.rainbow_switch_fan_detail, mContent, false); break;
                case Axolute_Light : section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_switch_fan_detail, mContent, false); break;
                case Axolute_Dark : section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_switch_fan_detail, mContent, false); break;
                default : section = (FrameLayout) mInflater.inflate(R.layout.default_switch_fan_detail, mContent, false); break;

            }
        }
        else if (object.getMode() == AHEntity.AutomationMode.AutomationModeControlled) {
            mIconDetail.setImageResource(R.drawable.apppresa_small);
            mTitle.setText(R.string.ControlledSocket);
            switch (skin) {
                case Default : section = (FrameLayout) mInflater.inflate(R.layout.default_switch_controlled_socket_detail, mContent, false); break;
                case Arteor : section = (FrameLayout) mInflater.inflate(R.layout.arteor_switch_controlled_socket_detail, mContent, false); break;
                case Polyx : section = (FrameLayout) mInflater.inflate(R.layout.polyx_switch_controlled_socket_detail, mContent, false); break;
                case Glass : section = (FrameLayout) mInflater.inflate(R.layout.glass_switch_controlled_socket_detail, mContent, false); break;
                case Rainbow : section = (FrameLayout) mInflater.inflate(R.layout.rainbow_switch_controlled_socket_detail, mContent, false); break;
                case Axolute_Light : section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_switch_controlled_socket_detail, mContent, false); break;
                case Axolute_Dark : section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_switch_controlled_socket_detail, mContent, false); break;
                default : section = (FrameLayout) mInflater.inflate(R.layout.default_switch_controlled_socket_detail, mContent, false); break;
            }
        }

        // The section set by whichever of the eight mode branches matched is added under the
        // header inside the content container. From then on, section is the view that
        // connectionChangeStatus and connectionNotAvailable enable and disable along with the
        // buttons.
        mContent.addView(section);

        // The title line is looked up in the full detail layout, not in the section. Its text
        // depends on how the fragment was opened, as decided just below.
        titleView = (TextView) detailLayout.findViewById(R.id.titleView);

        // The title shows the record's own title unless the caller passed the device string, in
        // which case that string is shown instead. The test repeats the header check at the start
        // of this method, so the header and the title line always come from the same branch of the
        // arguments.
        if (getArguments() == null || getArguments().getString(" environment_device") == null) {
            titleView.setText(((AHAutomation)object).title);
        } else {
            if (getArguments() != null) {
                titleView.setText(getArguments().getString(" environment_device"));
            }
        }

        // Called only after the record is known, because the picture comes either from the
        // record's stored bytes or, failing that, from a default drawable chosen by the record's
        // mode.
        setImageDetail();

        // The three buttons and the overlay are looked up from the full detail layout by ids that
        // are shared by every mode's section. The same three listeners therefore serve shutters
        // and switches alike. What a click does is not fixed here: it is decided by each button's
        // tag at the moment of the click.
        upButton = (ImageButton) detailLayout.findViewById(R.id.btn_on);
        downButton = (ImageButton) detailLayout.findViewById(R.id.bnt_off);
        stateButton = (ImageButton) detailLayout.findViewById(R.id.btn_light);
        disabledView = (LinearLayout)detailLayout.findViewById(R.id.disableView);
        // The overlay starts hidden, so the controls look usable until the connection reports busy
        // or an error. The buttons themselves are also left enabled by the first repaint below.
        disabledView.setVisibility(View.INVISIBLE);

        // Each listener only forwards to an action method. That method reads the button's current
        // tag and checks for a live connection, so updateStatus can change a button's meaning on
        // every repaint without rewiring listeners.
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upAction();
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downAction();
            }
        });

        stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAction();
            }
        });

        // First paint with the unknown status. For the moving modes on non-group addresses this
        // reaches each mode's default case: neutral icons, and all tags 0. Before any device
        // report arrives, up therefore sends UpOn, down sends Down and the middle button does
        // nothing. On group addresses the status is ignored and the fixed per-mode icons and tags
        // apply.
        updateStatus(AHOpenWebNetConnectionAutomation.OpenWebNetAutomationStatus.OpenWebNetAutomationStatusUnknow);
        // Clearing the field makes the next connect(), run from onResume, build a fresh connection
        // from the record just loaded instead of reusing any instance the field still held.
        connection = null;

    }

    /**
     * Creates the connection on first use from the first plant row's hostname and password and the
     * record's inter, address, mode and timing. It then registers this fragment as observer and
     * opens the connection. With no record, a database error, or an empty plant table (get(0) on
     * an empty list throws IndexOutOfBoundsException), the method ends without a connection. Every
     * action method then skips its command, because each one checks connection for null.
     */
    private void connect() {
        if (object == null) return;
        if (connection == null) {
            try {
                // Only the first row returned by queryForAll is used. With several plants stored,
                // which plant is used depends on the order in which the query returns its rows.
                AHPlant plant = mActivity.getHelper().getPlantDao().queryForAll().get(0);
                connection = new AHOpenWebNetConnectionAutomation(
                        plant.hostname,
                        plant.password,
                        15000,
                        ((AHAutomation)object).inter,
                        ((AHAutomation)object).address,
                        object.getMode(),
                        object.getTiming()
                );
            } catch (SQLException e) {
                // Both failures are only printed. The field stays null, and the null check before
                // the observer registration turns that into a quiet return with no connection
                // opened.
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }


        }
        // Runs on every call, so an existing connection is reconnected rather than rebuilt. The
        // observer is registered before connect() so the first status reports reach update().
        if (connection == null) return;
        connection.addObserver(this);
        connection.connect();
    }

    /**
     * Counterpart of connect(). The observer is removed before the connection is closed, so
     * reports produced while or after closing no longer reach update() and the views of a paused
     * fragment. When no connection was ever built, because there is no record or no plant, this
     * does nothing.
     */
    private void disconnect() {
        if (connection != null) {
            connection.deleteObserver(this);
            connection.disconnect();
        }
    }

    /**
     * Fills the large detail picture. Bytes stored on the record take precedence, and
     * BitmapFactory.decodeByteArray returns null for data it cannot decode, which leaves the image
     * view empty instead of falling back to a drawable. Without stored bytes, the mode chooses a
     * bundled default picture. A mode other than the eight listed keeps whatever picture the view
     * already had.
     */
    @Override
    protected void setImageDetail() {
        byte[] photoBytes = ((AHAutomation)object).image;
        if (photoBytes != null) {
            Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            mImageDetail.setImageBitmap(photo);
        }
        else {
            // Default large pictures per mode. These are separate from the small header icons set
            // in onActivityCreated; for example, tilting shows appgara here but appamb11_small in
            // the header.
            if (object.getMode() == AHEntity.AutomationMode.AutomationModeShutter) mImageDetail.setImageResource(R.drawable.appmov);
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeTent) mImageDetail.setImageResource(R.drawable.apptend);
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeTilting) mImageDetail.setImageResource(R.drawable.appgara);
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeGate) mImageDetail.setImageResource(R.drawable.appcanc);
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeIrrigation) mImageDetail.setImageResource(R.drawable.appirrig);
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeLock) mImageDetail.setImageResource(R.drawable.appkey);
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeFan) mImageDetail.setImageResource(R.drawable.appvent);
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeControlled) mImageDetail.setImageResource(R.drawable.apppresa);
        }
        // Enabled in every path, whether the picture came from stored bytes, from a default
        // drawable or from neither.
        mImageDetail.setEnabled(true);
    }

    /**
     * The connection's lifetime follows the fragment's foreground state: connect() runs on every
     * resume and disconnect() on every pause. A paused fragment therefore never keeps its
     * connection open or receives reports.
     */
    @Override
    public void onResume() {
        super.onResume();
        connect();
    }

    /**
     * super.onPause() runs first and the connection is closed afterwards. Because disconnect()
     * detaches the observer before closing, a report that arrives late cannot repaint views while
     * the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        disconnect();
    }

    /**
     * Nothing extra is released here, since the fragment lifecycle runs onPause, and so
     * disconnect(), before onDestroy. The field still holds the closed connection instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Observer callback for the connection. The message's what field selects the handler: 1 is a
     * connection-state change, handed to connectionChangeStatus, and 2 is a device-state change,
     * which leads to a repaint through updateStatus. Other codes are ignored. A payload that is
     * not an AHObserverMessage, or whose connection is not of the cast type, is dropped as well,
     * because the ClassCastException is caught and discarded.
     */
    @Override
    public void update(Observable observable, Object o) {
        try {
            AHObserverMessage msg = (AHObserverMessage) o;
            switch (msg.what) {
                case 1 :
                    // The local variable shadows the field, so the handler works on the connection
                    // carried in the message and not on the fragment's field. Only the base
                    // connection type is needed, because connectionChangeStatus reads nothing
                    // beyond getStatus() and disconnect().
                    AHOpenWebNetBaseConnection connection = (AHOpenWebNetBaseConnection) msg.connection;
                    connectionChangeStatus(connection);
                    break;
                case 2 :
                    // Cast to the automation subclass because deviceStatus, which the repaint
                    // needs, is read from that type.
                    AHOpenWebNetConnectionAutomation aut = (AHOpenWebNetConnectionAutomation) msg.connection;
                    connectionChangeLightStatus(aut);
                    break;
                default:
                    break;
            }
        }
        catch (ClassCastException ignored) {

        }
    }

    // utility
    @SuppressWarnings("deprecation")
    private void connectionChangeStatus(AHOpenWebNetBaseConnection connection) {
        // Maps the connection state onto the control lock. Busy shows the progress bar and the
        // overlay and disables the section and all three buttons, so clicks cannot send commands
        // while it lasts. Ready undoes each of those steps. Error closes the connection and opens
        // the retry dialog. Any other state leaves the views as they are.
        switch (connection.getStatus()) {
            case OpenWebNetConnectionStatusBusy:
                mProgressBar.setVisibility(View.VISIBLE);
                upButton.setEnabled(false);
                downButton.setEnabled(false);
                stateButton.setEnabled(false);
                section.setEnabled(false);
                disabledView.setVisibility(View.VISIBLE);
                break;

            case OpenWebNetConnectionStatusReady:
                mProgressBar.setVisibility(View.INVISIBLE);
                upButton.setEnabled(true);
                downButton.setEnabled(true);
                stateButton.setEnabled(true);
                section.setEnabled(true);
                disabledView.setVisibility(View.INVISIBLE);
                break;

            case OpenWebNetConnectionStatusError:
                // The connection is closed before the dialog appears, but this fragment stays
                // registered as its observer. A Retry that calls connect() reopens the same
                // instance, and because java.util.Observable keeps each observer at most once,
                // adding the observer again does not double the callbacks.
                connection.disconnect();
                connectionNotAvailable();
                break;

            default:
                break;
        }
    }

    /**
     * Locks the controls exactly like the busy state except that the progress bar is hidden, then
     * asks whether to retry. setCancelable(false) stops the back key and outside touches from
     * dismissing the dialog, so it closes only through Retry or Cancel.
     */
    private void connectionNotAvailable() {
        mProgressBar.setVisibility(View.INVISIBLE);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        stateButton.setEnabled(false);
        section.setEnabled(false);
        disabledView.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.UnableToConnectToServer))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Retry goes through connect(). The field already holds a connection, so
                        // the same instance is reused and reopened. The controls stay locked until
                        // that connection reports Ready through update().
                        AHAutomationDetail.this.connect();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog. The buttons stay disabled and the overlay
                        // stays visible until a later resume reconnects and the connection reports
                        // Ready.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Repaints the three buttons from the record's mode and timing, the given device status and
     * the skin. It also writes each button's tag, which upAction, downAction and stopAction read:
     * 1 means the click sends StopOff, and 0 means it sends the move or switch command. There are
     * two regimes. For addresses that the base connection class classifies as a light-automation
     * group, status is ignored and each mode gets fixed icons. For other addresses the icons
     * follow the reported status. Visibility and enable state are collected in flags and applied
     * once at the end.
     */
    @SuppressWarnings("deprecation")
    private void updateStatus(AHOpenWebNetConnectionAutomation.OpenWebNetAutomationStatus status) {
        // Visibility flags start at shown. Of the three, only downButtonHidden is ever set below,
        // and only for the 500 ms timing on the switch-style branches.
        boolean upButtonHidden = false;
        boolean downButtonHidden = false;
        boolean stopButtonHidden = false;

        // Enable flags start true and nothing below changes them. Each repaint therefore ends with
        // all three buttons enabled, whatever connectionChangeStatus last set.
        boolean upButtonEnabled = true;
        boolean downButtonEnabled = true;
        boolean stopButtonEnabled = true;

        // Group branch. The down button's icon and tag depend on the mode, and for the
        // switch-style modes also on the timing. The middle button gets tag 1 and the stopmovs
        // picture only for the four moving modes. The up button always gets tag 0, so an up click
        // here always sends UpOn.
        if (AHOpenWebNetBaseConnection.addressIsGroupForLightAutomation(((AHAutomation)object).address)) {
            if (object.getMode() == AHEntity.AutomationMode.AutomationModeTent ||
                    object.getMode() == AHEntity.AutomationMode.AutomationModeGate) {
                // Curtain and gate close with the down button. Tag 0 makes a down click send Down.
                downButton.setTag(0);
                switch (skin) {
                    case Default : downButton.setBackgroundResource(R.drawable.default_bt_close); break;
                    case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_close); break;
                    case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_close); break;
                    case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_close); break;
                    case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_close); break;
                    case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_close); break;
                    case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_close); break;
                    default : downButton.setBackgroundResource(R.drawable.default_bt_close); break;
                }
            }
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeShutter ||
                    object.getMode() == AHEntity.AutomationMode.AutomationModeTilting) {
                // Shutter and tilting show the down arrow. Tag 0 again means a down click sends
                // Down.
                downButton.setTag(0);
                switch (skin) {
                    case Default : downButton.setBackgroundResource(R.drawable.default_bt_dw); break;
                    case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_dw); break;
                    case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_dw); break;
                    case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_dw); break;
                    case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_dw); break;
                    case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_dw); break;
                    case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_dw); break;
                    default : downButton.setBackgroundResource(R.drawable.default_bt_dw); break;
                }
            }
            else {
                // Every other mode, in practice the switch-style ones. Tag 1 makes each down click
                // send StopOff. The timing picks the icon: none shows off, 500 ms hides the button
                // entirely, and any other timing shows stop. For example, a fan with 500 ms timing
                // on a group address ends with the down button INVISIBLE.
                downButton.setTag(1);
                //conf per tutti gli altri led
                if (object.getTiming() == AHEntity.SwitchTiming.LightTimingNone) {
                    switch (skin) {
                        case Default : downButton.setBackgroundResource(R.drawable.default_bt_off); break;
                        case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_off); break;
                        case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_off); break;
                        case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_off); break;
                        case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_off); break;
                        case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_off); break;
                        case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_off); break;
                        default : downButton.setBackgroundResource(R.drawable.default_bt_off); break;
                    }
                }
                else if (object.getTiming() == AHEntity.SwitchTiming.LightTiming500ms) downButtonHidden = true;
                else {
                    switch (skin) {
                        case Default : downButton.setBackgroundResource(R.drawable.default_bt_stop); break;
                        case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_stop); break;
                        case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_stop); break;
                        case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_stop); break;
                        case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_stop); break;
                        case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_stop); break;
                        case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop); break;
                        default : downButton.setBackgroundResource(R.drawable.default_bt_stop); break;
                    }
                }
            }

            // The four moving modes all get the stopmovs picture with tag 1. This is the only
            // place where the middle button gets tag 1, and so the only case in which pressing it
            // sends StopOff.
            if (object.getMode() == AHEntity.AutomationMode.AutomationModeTent) {
                stateButton.setTag(1);
                switch (skin) {
                    case Default : stateButton.setBackgroundResource(R.drawable.default_stopmovs); break;
                    case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_stopmovs); break;
                    case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_stopmovs); break;
                    case Glass : stateButton.setBackgroundResource(R.drawable.glass_stopmovs); break;
                    case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_stopmovs); break;
                    case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_stopmovs); break;
                    case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_stopmovs); break;
                    default : stateButton.setBackgroundResource(R.drawable.default_stopmovs); break;
                }
            }
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeGate) {
                stateButton.setTag(1);
                switch (skin) {
                    case Default : stateButton.setBackgroundResource(R.drawable.default_stopmovs); break;
                    case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_stopmovs); break;
                    case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_stopmovs); break;
                    case Glass : stateButton.setBackgroundResource(R.drawable.glass_stopmovs); break;
                    case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_stopmovs); break;
                    case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_stopmovs); break;
                    case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_stopmovs); break;
                    default : stateButton.setBackgroundResource(R.drawable.default_stopmovs); break;
                }
            }
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeShutter) {
                stateButton.setTag(1);
                switch (skin) {
                    case Default : stateButton.setBackgroundResource(R.drawable.default_stopmovs); break;
                    case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_stopmovs); break;
                    case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_stopmovs); break;
                    case Glass : stateButton.setBackgroundResource(R.drawable.glass_stopmovs); break;
                    case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_stopmovs); break;
                    case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_stopmovs); break;
                    case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_stopmovs); break;
                    default : stateButton.setBackgroundResource(R.drawable.default_stopmovs); break;
                }
            }
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeTilting) {
                stateButton.setTag(1);
                switch (skin) {
                    case Default : stateButton.setBackgroundResource(R.drawable.default_stopmovs); break;
                    case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_stopmovs); break;
                    case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_stopmovs); break;
                    case Glass : stateButton.setBackgroundResource(R.drawable.glass_stopmovs); break;
                    case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_stopmovs); break;
                    case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_stopmovs); break;
                    case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_stopmovs); break;
                    default : stateButton.setBackgroundResource(R.drawable.default_stopmovs); break;
                }
            }
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeFan) {
                // From here on the switch-style modes get a fixed picture with tag 0, so the
                // middle button only displays and its click sends nothing. The picture does not
                // change with the device status, because status is not consulted in this branch.
                stateButton.setTag(0);
                switch (skin) {
                    case Default : stateButton.setBackgroundResource(R.drawable.default_ventoff); break;
                    case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_ventoff); break;
                    case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_ventoff); break;
                    case Glass : stateButton.setBackgroundResource(R.drawable.glass_ventoff); break;
                    case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_ventoff); break;
                    case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_ventoff); break;
                    case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_ventoff); break;
                    default : stateButton.setBackgroundResource(R.drawable.default_ventoff); break;
                }
            }
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeLock) {
                stateButton.setTag(0);
                switch (skin) {
                    case Default : stateButton.setBackgroundResource(R.drawable.default_funcautom); break;
                    case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_funcautom); break;
                    case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_funcautom); break;
                    case Glass : stateButton.setBackgroundResource(R.drawable.glass_funcautom); break;
                    case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_funcautom); break;
                    case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_funcautom); break;
                    case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_funcautom); break;
                    default : stateButton.setBackgroundResource(R.drawable.default_funcautom); break;
                }
            }
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeControlled) {
                stateButton.setTag(0);
                switch (skin) {
                    case Default : stateButton.setBackgroundResource(R.drawable.default_caricooff); break;
                    case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_caricooff); break;
                    case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_caricooff); break;
                    case Glass : stateButton.setBackgroundResource(R.drawable.glass_caricooff); break;
                    case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_caricooff); break;
                    case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_caricooff); break;
                    case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_caricooff); break;
                    default : stateButton.setBackgroundResource(R.drawable.default_caricooff); break;
                }
            }
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeIrrigation) {
                // Irrigation on a group address always shows the idrooff picture. It differs from
                // the status branch, where an Up status would switch the picture to idroon.
                stateButton.setTag(0);
                switch (skin) {
                    case Default : stateButton.setBackgroundResource(R.drawable.default_idrooff); break;
                    case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_idrooff); break;
                    case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_idrooff); break;
                    case Glass : stateButton.setBackgroundResource(R.drawable.glass_idrooff); break;
                    case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_idrooff); break;
                    case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_idrooff); break;
                    case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_idrooff); break;
                    default : stateButton.setBackgroundResource(R.drawable.default_idrooff); break;
                }

            }

            // Up icon by mode: open for curtain and gate, up arrow for shutter and tilting. For
            // the remaining modes it is on when there is no timing and start for any other timing,
            // 500 ms included. The status branch differs here: it shows on for the 500 ms timing
            // too.
            upButton.setTag(0);
            if (object.getMode() == AHEntity.AutomationMode.AutomationModeTent ||
                    object.getMode() == AHEntity.AutomationMode.AutomationModeGate) {
                switch (skin) {
                    case Default : upButton.setBackgroundResource(R.drawable.default_bt_open); break;
                    case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_open); break;
                    case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_open); break;
                    case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_open); break;
                    case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_open); break;
                    case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_open); break;
                    case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_open); break;
                    default : upButton.setBackgroundResource(R.drawable.default_bt_open); break;
                }
            }
            else if (object.getMode() == AHEntity.AutomationMode.AutomationModeShutter ||
                    object.getMode() == AHEntity.AutomationMode.AutomationModeTilting) {
                switch (skin) {
                    case Default : upButton.setBackgroundResource(R.drawable.default_bt_up); break;
                    case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_up); break;
                    case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_up); break;
                    case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_up); break;
                    case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_up); break;
                    case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_up); break;
                    case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_up); break;
                    default : upButton.setBackgroundResource(R.drawable.default_bt_up); break;
                }
            }
            else {
                //conf per tutti gli altri led
                if (object.getTiming() == AHEntity.SwitchTiming.LightTimingNone) {
                    switch (skin) {
                        case Default : upButton.setBackgroundResource(R.drawable.default_bt_on); break;
                        case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_on); break;
                        case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_on); break;
                        case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_on); break;
                        case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_on); break;
                        case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_on); break;
                        case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_on); break;
                        default : upButton.setBackgroundResource(R.drawable.default_bt_on); break;
                    }
                }
                else {
                    switch (skin) {
                        case Default : upButton.setBackgroundResource(R.drawable.default_bt_start); break;
                        case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_start); break;
                        case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_start); break;
                        case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_start); break;
                        case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_start); break;
                        case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_start); break;
                        case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_start); break;
                        default : upButton.setBackgroundResource(R.drawable.default_bt_start); break;
                    }
                }
            }
        }
        else {
            // Status branch: icons and tags follow the last reported device status. For the four
            // moving modes, Up turns the up button into stop with tag 1, Down turns the down
            // button into stop with tag 1, and any other status, the initial unknown one included,
            // gives the resting pair with all tags 0. In this branch the middle button always has
            // tag 0, so it only shows a status picture.
            switch (object.getMode()) {
                case AutomationModeShutter : {
                    switch (status) {
                        // Example: a shutter reporting Up gets up set to bt_stop with tag 1,
                        // middle set to tappao with tag 0, and down set to bt_dw with tag 0. An up
                        // click then sends StopOff, while a down click sends Down without an
                        // explicit stop first.
                        case OpenWebNetAutomationStatusUp: {
                            downButton.setTag(0);
                            stateButton.setTag(0);
                            upButton.setTag(1);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.default_tappao);
                                    downButton.setBackgroundResource(R.drawable.default_bt_dw);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.arteor_tappao);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_dw);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.polyx_tappao);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_dw);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.glass_tappao);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_dw);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_tappao);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_dw);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_tappao);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_dw);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_tappao);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_dw);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.default_tappao);
                                    downButton.setBackgroundResource(R.drawable.default_bt_dw);
                                    break;
                                }
                            }
                            break;
                        }
                        // Mirror of the Up case. A shutter reporting Down shows bt_stop on the
                        // down button with tag 1 and the tappac picture in the middle. The next
                        // down click sends StopOff, while an up click sends UpOn.
                        case OpenWebNetAutomationStatusDown : {
                            downButton.setTag(1);
                            stateButton.setTag(0);
                            upButton.setTag(0);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.default_tappac);
                                    downButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.arteor_tappac);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_stop);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.polyx_tappac);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_stop);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.glass_tappac);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_stop);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_tappac);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_stop);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_tappac);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_stop);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_tappac);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.default_tappac);
                                    downButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    break;
                                }
                            }
                            break;
                        }
                        // Any status other than Up and Down resets all three tags to 0 and shows
                        // the resting icons with the tappa picture. With the unknown status this
                        // is what the first paint shows for a shutter on a non-group address.
                        default : {
                            downButton.setTag(0);
                            upButton.setTag(0);
                            stateButton.setTag(0);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.default_tappa);
                                    downButton.setBackgroundResource(R.drawable.default_bt_dw);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.arteor_tappa);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_dw);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.polyx_tappa);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_dw);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.glass_tappa);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_dw);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_tappa);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_dw);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_tappa);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_dw);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_tappa);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_dw);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.default_tappa);
                                    downButton.setBackgroundResource(R.drawable.default_bt_dw);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                // The curtain follows the shutter pattern, with open and close icons in place of
                // arrows and tenda pictures in the middle. The tag values for Up, Down and other
                // statuses match the shutter exactly.
                case AutomationModeTent : {
                    switch (status) {
                        case OpenWebNetAutomationStatusUp: {
                            downButton.setTag(0);
                            upButton.setTag(1);
                            stateButton.setTag(0);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.default_tendao);
                                    downButton.setBackgroundResource(R.drawable.default_bt_close);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.arteor_tendao);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_close);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.polyx_tendao);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_close);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.glass_tendao);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_close);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_tendao);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_close);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_tendao);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_close);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_tendao);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_close);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.default_tendao);
                                    downButton.setBackgroundResource(R.drawable.default_bt_close);
                                    break;
                                }
                            }
                            break;
                        }
                        // Curtain reporting Down: down shows stop with tag 1, so a down click
                        // sends StopOff, and up shows open with tag 0, so an up click sends UpOn.
                        case OpenWebNetAutomationStatusDown : {
                            downButton.setTag(1);
                            stateButton.setTag(0);
                            upButton.setTag(0);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.default_tendac);
                                    downButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.arteor_tendac);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_stop);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.polyx_tendac);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_stop);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.glass_tendac);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_stop);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_tendac);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_stop);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_tendac);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_stop);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_tendac);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.default_tendac);
                                    downButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    break;
                                }
                            }
                            break;
                        }
                        // Resting curtain: open and close icons with all tags 0, and the plain
                        // tenda picture in the middle.
                        default : {
                            downButton.setTag(0);
                            stateButton.setTag(0);
                            upButton.setTag(0);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.default_tenda);
                                    downButton.setBackgroundResource(R.drawable.default_bt_close);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.arteor_tenda);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_close);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.polyx_tenda);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_close);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.glass_tenda);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_close);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_tenda);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_close);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_tenda);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_close);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_tenda);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_close);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.default_tenda);
                                    downButton.setBackgroundResource(R.drawable.default_bt_close);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                // Tilting uses the same arrow icons and tag pattern as the shutter, with its own
                // garage pictures for the middle button: garageo for Up, garagec for Down, and
                // garage otherwise.
                case AutomationModeTilting : {
                    switch (status) {
                        case OpenWebNetAutomationStatusUp: {
                            downButton.setTag(0);
                            stateButton.setTag(0);
                            upButton.setTag(1);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.default_garageo);
                                    downButton.setBackgroundResource(R.drawable.default_bt_dw);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.arteor_garageo);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_dw);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.polyx_garageo);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_dw);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.glass_garageo);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_dw);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_garageo);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_dw);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_garageo);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_dw);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_garageo);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_dw);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.default_garageo);
                                    downButton.setBackgroundResource(R.drawable.default_bt_dw);
                                    break;
                                }
                            }
                            break;
                        }
                        // Tilting reporting Down: the down button shows stop with tag 1, the up
                        // button shows the arrow with tag 0.
                        case OpenWebNetAutomationStatusDown : {
                            downButton.setTag(1);
                            stateButton.setTag(0);
                            upButton.setTag(0);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.default_garagec);
                                    downButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.arteor_garagec);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_stop);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.polyx_garagec);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_stop);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.glass_garagec);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_stop);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_garagec);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_stop);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_garagec);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_stop);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_garagec);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.default_garagec);
                                    downButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    break;
                                }
                            }
                            break;
                        }
                        // Resting tilting: arrows with all tags 0, and the plain garage picture in
                        // the middle.
                        default : {
                            downButton.setTag(0);
                            stateButton.setTag(0);
                            upButton.setTag(0);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.default_garage);
                                    downButton.setBackgroundResource(R.drawable.default_bt_dw);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.arteor_garage);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_dw);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.polyx_garage);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_dw);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.glass_garage);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_dw);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_garage);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_dw);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_garage);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_dw);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_garage);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_dw);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_up);
                                    stateButton.setBackgroundResource(R.drawable.default_garage);
                                    downButton.setBackgroundResource(R.drawable.default_bt_dw);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                // The gate uses open and close icons like the curtain, with canco, cancc and canc
                // in the middle for Up, Down and any other status. The tags follow the same
                // pattern as the other moving modes.
                case AutomationModeGate : {
                    switch (status) {
                        case OpenWebNetAutomationStatusUp: {
                            downButton.setTag(0);
                            stateButton.setTag(0);
                            upButton.setTag(1);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.default_canco);
                                    downButton.setBackgroundResource(R.drawable.default_bt_close);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.arteor_canco);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_close);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.polyx_canco);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_close);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.glass_canco);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_close);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_canco);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_close);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_canco);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_close);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_canco);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_close);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    stateButton.setBackgroundResource(R.drawable.default_canco);
                                    downButton.setBackgroundResource(R.drawable.default_bt_close);
                                    break;
                                }
                            }
                            break;
                        }
                        // Example: a gate reporting Down gets up set to bt_open with tag 0, middle
                        // set to cancc with tag 0, and down set to bt_stop with tag 1. A down
                        // click sends StopOff and an up click sends UpOn.
                        case OpenWebNetAutomationStatusDown : {
                            downButton.setTag(1);
                            upButton.setTag(0);
                            stateButton.setTag(0);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.default_cancc);
                                    downButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.arteor_cancc);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_stop);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.polyx_cancc);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_stop);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.glass_cancc);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_stop);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_cancc);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_stop);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_cancc);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_stop);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_cancc);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.default_cancc);
                                    downButton.setBackgroundResource(R.drawable.default_bt_stop);
                                    break;
                                }
                            }
                            break;
                        }
                        // Resting gate: open and close icons with all tags 0, and the plain canc
                        // picture in the middle.
                        default : {
                            downButton.setTag(0);
                            upButton.setTag(0);
                            stateButton.setTag(0);
                            switch (skin) {
                                case Default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.default_canc);
                                    downButton.setBackgroundResource(R.drawable.default_bt_close);
                                    break;
                                }
                                case Arteor : {
                                    upButton.setBackgroundResource(R.drawable.arteor_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.arteor_canc);
                                    downButton.setBackgroundResource(R.drawable.arteor_bt_close);
                                    break;
                                }
                                case Polyx : {
                                    upButton.setBackgroundResource(R.drawable.polyx_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.polyx_canc);
                                    downButton.setBackgroundResource(R.drawable.polyx_bt_close);
                                    break;
                                }
                                case Glass : {
                                    upButton.setBackgroundResource(R.drawable.glass_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.glass_canc);
                                    downButton.setBackgroundResource(R.drawable.glass_bt_close);
                                    break;
                                }
                                case Rainbow : {
                                    upButton.setBackgroundResource(R.drawable.rainbow_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.rainbow_canc);
                                    downButton.setBackgroundResource(R.drawable.rainbow_bt_close);
                                    break;
                                }
                                case Axolute_Light : {
                                    upButton.setBackgroundResource(R.drawable.axolute_light_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.axolute_light_canc);
                                    downButton.setBackgroundResource(R.drawable.axolute_light_bt_close);
                                    break;
                                }
                                case Axolute_Dark : {
                                    upButton.setBackgroundResource(R.drawable.axolute_dark_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.axolute_dark_canc);
                                    downButton.setBackgroundResource(R.drawable.axolute_dark_bt_close);
                                    break;
                                }
                                default : {
                                    upButton.setBackgroundResource(R.drawable.default_bt_open);
                                    stateButton.setBackgroundResource(R.drawable.default_canc);
                                    downButton.setBackgroundResource(R.drawable.default_bt_close);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                // The switch-style modes in the status branch share one down rule with the group
                // branch. Down gets tag 1, so every down click sends StopOff, and the timing picks
                // its icon: none gives off, 500 ms hides it, and any other timing gives stop. Lock
                // differs from the other three in that its middle picture is fixed and ignores
                // status.
                case AutomationModeLock : {
                    downButton.setTag(1);
                    if (object.getTiming() == AHEntity.SwitchTiming.LightTimingNone) {
                        switch (skin) {
                            case Default : downButton.setBackgroundResource(R.drawable.default_bt_off); break;
                            case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_off); break;
                            case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_off); break;
                            case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_off); break;
                            case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_off); break;
                            case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_off); break;
                            case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_off); break;
                            default : downButton.setBackgroundResource(R.drawable.default_bt_off); break;
                        }
                    }
                    else if (object.getTiming() == AHEntity.SwitchTiming.LightTiming500ms) downButtonHidden = true;
                    else {
                        switch (skin) {
                            case Default : downButton.setBackgroundResource(R.drawable.default_bt_stop); break;
                            case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_stop); break;
                            case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_stop); break;
                            case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_stop); break;
                            case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_stop); break;
                            case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_stop); break;
                            case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop); break;
                            default : downButton.setBackgroundResource(R.drawable.default_bt_stop); break;
                        }
                    }

                    // The lock's middle button always shows funcautom with tag 0, for every
                    // status, so pressing it never sends anything.
                    stateButton.setTag(0);
                    switch (skin) {
                        case Default : stateButton.setBackgroundResource(R.drawable.default_funcautom); break;
                        case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_funcautom); break;
                        case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_funcautom); break;
                        case Glass : stateButton.setBackgroundResource(R.drawable.glass_funcautom); break;
                        case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_funcautom); break;
                        case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_funcautom); break;
                        case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_funcautom); break;
                        default : stateButton.setBackgroundResource(R.drawable.default_funcautom); break;
                    }

                    upButton.setTag(0);
                    // The up button shows on when there is no timing and also for 500 ms, and
                    // start for any other timing; its tag 0 means every up click sends UpOn.
                    // Example: a lock with 500 ms timing shows on with the down button hidden, so
                    // UpOn is the only command left available.
                    if (object.getTiming() == AHEntity.SwitchTiming.LightTimingNone || object.getTiming() == AHEntity.SwitchTiming.LightTiming500ms) {
                        switch (skin) {
                            case Default : upButton.setBackgroundResource(R.drawable.default_bt_on); break;
                            case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_on); break;
                            case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_on); break;
                            case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_on); break;
                            case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_on); break;
                            case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_on); break;
                            case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_on); break;
                            default : upButton.setBackgroundResource(R.drawable.default_bt_on); break;
                        }
                    }
                    else {
                        //conf per tutti gli altri led
                        switch (skin) {
                            case Default : upButton.setBackgroundResource(R.drawable.default_bt_start); break;
                            case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_start); break;
                            case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_start); break;
                            case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_start); break;
                            case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_start); break;
                            case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_start); break;
                            case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_start); break;
                            default : upButton.setBackgroundResource(R.drawable.default_bt_start); break;
                        }
                    }
                    break;
                }
                // Irrigation uses the same down and up rules as the lock. Its middle picture
                // follows the status: Up chooses idroon, and every other status, unknown included,
                // chooses idrooff.
                case AutomationModeIrrigation : {
                    downButton.setTag(1);
                    if (object.getTiming() == AHEntity.SwitchTiming.LightTimingNone) {
                        switch (skin) {
                            case Default : downButton.setBackgroundResource(R.drawable.default_bt_off); break;
                            case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_off); break;
                            case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_off); break;
                            case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_off); break;
                            case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_off); break;
                            case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_off); break;
                            case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_off); break;
                            default : downButton.setBackgroundResource(R.drawable.default_bt_off); break;
                        }
                    }
                    else if (object.getTiming() == AHEntity.SwitchTiming.LightTiming500ms) downButtonHidden = true;
                    else {
                        switch (skin) {
                            case Default : downButton.setBackgroundResource(R.drawable.default_bt_stop); break;
                            case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_stop); break;
                            case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_stop); break;
                            case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_stop); break;
                            case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_stop); break;
                            case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_stop); break;
                            case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop); break;
                            default : downButton.setBackgroundResource(R.drawable.default_bt_stop); break;
                        }
                    }

                    // The tag is written before the status switch, so the middle button stays
                    // display-only whichever picture is chosen.
                    stateButton.setTag(0);
                    switch (status) {
                        case OpenWebNetAutomationStatusUp: {
                            switch (skin) {
                                case Default : stateButton.setBackgroundResource(R.drawable.default_idroon); break;
                                case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_idroon); break;
                                case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_idroon); break;
                                case Glass : stateButton.setBackgroundResource(R.drawable.glass_idroon); break;
                                case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_idroon); break;
                                case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_idroon); break;
                                case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_idroon); break;
                                default : stateButton.setBackgroundResource(R.drawable.default_idroon); break;
                            }
                            break;
                        }
                        default: {
                            switch (skin) {
                                case Default : stateButton.setBackgroundResource(R.drawable.default_idrooff); break;
                                case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_idrooff); break;
                                case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_idrooff); break;
                                case Glass : stateButton.setBackgroundResource(R.drawable.glass_idrooff); break;
                                case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_idrooff); break;
                                case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_idrooff); break;
                                case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_idrooff); break;
                                default : stateButton.setBackgroundResource(R.drawable.default_idrooff); break;
                            }
                            break;
                        }
                    }

                    // Same up rule as the lock: on for no timing and for 500 ms, start otherwise,
                    // with tag 0 so the click sends UpOn.
                    upButton.setTag(0);
                    if (object.getTiming() == AHEntity.SwitchTiming.LightTimingNone || object.getTiming() == AHEntity.SwitchTiming.LightTiming500ms) {
                        switch (skin) {
                            case Default : upButton.setBackgroundResource(R.drawable.default_bt_on); break;
                            case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_on); break;
                            case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_on); break;
                            case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_on); break;
                            case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_on); break;
                            case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_on); break;
                            case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_on); break;
                            default : upButton.setBackgroundResource(R.drawable.default_bt_on); break;
                        }
                    }
                    else {
                        //conf per tutti gli altri led
                        switch (skin) {
                            case Default : upButton.setBackgroundResource(R.drawable.default_bt_start); break;
                            case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_start); break;
                            case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_start); break;
                            case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_start); break;
                            case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_start); break;
                            case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_start); break;
                            case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_start); break;
                            default : upButton.setBackgroundResource(R.drawable.default_bt_start); break;
                        }
                    }
                    break;
                }
                // The fan repeats the irrigation rules, with venton for an Up status and ventoff
                // for every other status in the middle.
                case AutomationModeFan : {
                    downButton.setTag(1);
                    if (object.getTiming() == AHEntity.SwitchTiming.LightTimingNone) {
                        switch (skin) {
                            case Default : downButton.setBackgroundResource(R.drawable.default_bt_off); break;
                            case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_off); break;
                            case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_off); break;
                            case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_off); break;
                            case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_off); break;
                            case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_off); break;
                            case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_off); break;
                            default : downButton.setBackgroundResource(R.drawable.default_bt_off); break;
                        }
                    }
                    else if (object.getTiming() == AHEntity.SwitchTiming.LightTiming500ms) downButtonHidden = true;
                    else {
                        switch (skin) {
                            case Default : downButton.setBackgroundResource(R.drawable.default_bt_stop); break;
                            case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_stop); break;
                            case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_stop); break;
                            case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_stop); break;
                            case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_stop); break;
                            case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_stop); break;
                            case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop); break;
                            default : downButton.setBackgroundResource(R.drawable.default_bt_stop); break;
                        }
                    }

                    // The middle button keeps tag 0 for both pictures, so a click on it never
                    // reaches a command.
                    stateButton.setTag(0);
                    switch (status) {
                        case OpenWebNetAutomationStatusUp: {
                            switch (skin) {
                                case Default : stateButton.setBackgroundResource(R.drawable.default_venton); break;
                                case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_venton); break;
                                case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_venton); break;
                                case Glass : stateButton.setBackgroundResource(R.drawable.glass_venton); break;
                                case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_venton); break;
                                case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_venton); break;
                                case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_venton); break;
                                default : stateButton.setBackgroundResource(R.drawable.default_venton); break;
                            }
                            break;
                        }
                        default: {
                            switch (skin) {
                                case Default : stateButton.setBackgroundResource(R.drawable.default_ventoff); break;
                                case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_ventoff); break;
                                case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_ventoff); break;
                                case Glass : stateButton.setBackgroundResource(R.drawable.glass_ventoff); break;
                                case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_ventoff); break;
                                case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_ventoff); break;
                                case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_ventoff); break;
                                default : stateButton.setBackgroundResource(R.drawable.default_ventoff); break;
                            }
                            break;
                        }
                    }

                    // Up icon by timing as for the other switch modes; tag 0 makes the click send
                    // UpOn.
                    upButton.setTag(0);
                    if (object.getTiming() == AHEntity.SwitchTiming.LightTimingNone || object.getTiming() == AHEntity.SwitchTiming.LightTiming500ms) {
                        switch (skin) {
                            case Default : upButton.setBackgroundResource(R.drawable.default_bt_on); break;
                            case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_on); break;
                            case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_on); break;
                            case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_on); break;
                            case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_on); break;
                            case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_on); break;
                            case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_on); break;
                            default : upButton.setBackgroundResource(R.drawable.default_bt_on); break;
                        }
                    }
                    else {
                        //conf per tutti gli altri led
                        switch (skin) {
                            case Default : upButton.setBackgroundResource(R.drawable.default_bt_start); break;
                            case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_start); break;
                            case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_start); break;
                            case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_start); break;
                            case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_start); break;
                            case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_start); break;
                            case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_start); break;
                            default : upButton.setBackgroundResource(R.drawable.default_bt_start); break;
                        }
                    }
                    break;
                }
                // The controlled socket repeats the irrigation rules, with caricoon for an Up
                // status and caricooff otherwise.
                case AutomationModeControlled : {
                    downButton.setTag(1);
                    if (object.getTiming() == AHEntity.SwitchTiming.LightTimingNone) {
                        switch (skin) {
                            case Default : downButton.setBackgroundResource(R.drawable.default_bt_off); break;
                            case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_off); break;
                            case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_off); break;
                            case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_off); break;
                            case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_off); break;
                            case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_off); break;
                            case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_off); break;
                            default : downButton.setBackgroundResource(R.drawable.default_bt_off); break;
                        }
                    }
                    else if (object.getTiming() == AHEntity.SwitchTiming.LightTiming500ms) downButtonHidden = true;
                    else {
                        switch (skin) {
                            case Default : downButton.setBackgroundResource(R.drawable.default_bt_stop); break;
                            case Arteor : downButton.setBackgroundResource(R.drawable.arteor_bt_stop); break;
                            case Polyx : downButton.setBackgroundResource(R.drawable.polyx_bt_stop); break;
                            case Glass : downButton.setBackgroundResource(R.drawable.glass_bt_stop); break;
                            case Rainbow : downButton.setBackgroundResource(R.drawable.rainbow_bt_stop); break;
                            case Axolute_Light : downButton.setBackgroundResource(R.drawable.axolute_light_bt_stop); break;
                            case Axolute_Dark : downButton.setBackgroundResource(R.drawable.axolute_dark_bt_stop); break;
                            default : downButton.setBackgroundResource(R.drawable.default_bt_stop); break;
                        }
                    }

                    // Only an Up status shows caricoon; Down and unknown both fall to caricooff.
                    // The tag stays 0 in either case.
                    stateButton.setTag(0);
                    switch (status) {
                        case OpenWebNetAutomationStatusUp: {
                            switch (skin) {
                                case Default : stateButton.setBackgroundResource(R.drawable.default_caricoon); break;
                                case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_caricoon); break;
                                case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_caricoon); break;
                                case Glass : stateButton.setBackgroundResource(R.drawable.glass_caricoon); break;
                                case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_caricoon); break;
                                case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_caricoon); break;
                                case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_caricoon); break;
                                default : stateButton.setBackgroundResource(R.drawable.default_caricoon); break;
                            }
                            break;
                        }
                        default: {
                            switch (skin) {
                                case Default : stateButton.setBackgroundResource(R.drawable.default_caricooff); break;
                                case Arteor : stateButton.setBackgroundResource(R.drawable.arteor_caricooff); break;
                                case Polyx : stateButton.setBackgroundResource(R.drawable.polyx_caricooff); break;
                                case Glass : stateButton.setBackgroundResource(R.drawable.glass_caricooff); break;
                                case Rainbow : stateButton.setBackgroundResource(R.drawable.rainbow_caricooff); break;
                                case Axolute_Light : stateButton.setBackgroundResource(R.drawable.axolute_light_caricooff); break;
                                case Axolute_Dark : stateButton.setBackgroundResource(R.drawable.axolute_dark_caricooff); break;
                                default : stateButton.setBackgroundResource(R.drawable.default_caricooff); break;
                            }
                            break;
                        }
                    }

                    // Up icon by timing as for the other switch modes; tag 0 makes the click send
                    // UpOn.
                    upButton.setTag(0);
                    if (object.getTiming() == AHEntity.SwitchTiming.LightTimingNone || object.getTiming() == AHEntity.SwitchTiming.LightTiming500ms) {
                        switch (skin) {
                            case Default : upButton.setBackgroundResource(R.drawable.default_bt_on); break;
                            case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_on); break;
                            case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_on); break;
                            case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_on); break;
                            case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_on); break;
                            case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_on); break;
                            case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_on); break;
                            default : upButton.setBackgroundResource(R.drawable.default_bt_on); break;
                        }
                    }
                    else {
                        //conf per tutti gli altri led
                        switch (skin) {
                            case Default : upButton.setBackgroundResource(R.drawable.default_bt_start); break;
                            case Arteor : upButton.setBackgroundResource(R.drawable.arteor_bt_start); break;
                            case Polyx : upButton.setBackgroundResource(R.drawable.polyx_bt_start); break;
                            case Glass : upButton.setBackgroundResource(R.drawable.glass_bt_start); break;
                            case Rainbow : upButton.setBackgroundResource(R.drawable.rainbow_bt_start); break;
                            case Axolute_Light : upButton.setBackgroundResource(R.drawable.axolute_light_bt_start); break;
                            case Axolute_Dark : upButton.setBackgroundResource(R.drawable.axolute_dark_bt_start); break;
                            default : upButton.setBackgroundResource(R.drawable.default_bt_start); break;
                        }
                    }
                    break;
                }
            }
        }

        // Visibility is applied after all branches, so each button is set exactly once per
        // repaint. A button hidden by an earlier repaint becomes visible again when the current
        // flags say so. INVISIBLE keeps the button's layout space, so hiding the down button does
        // not shift the other two.
        if (downButtonHidden) downButton.setVisibility(View.INVISIBLE);
        else downButton.setVisibility(View.VISIBLE);

        if (stopButtonHidden) stateButton.setVisibility(View.INVISIBLE);
        else stateButton.setVisibility(View.VISIBLE);

        if (upButtonHidden) upButton.setVisibility(View.INVISIBLE);
        else upButton.setVisibility(View.VISIBLE);

        // Enable state is applied last. With the flags as they start, these calls enable all three
        // buttons on every repaint.
        downButton.setEnabled(downButtonEnabled);
        stateButton.setEnabled(stopButtonEnabled);
        upButton.setEnabled(upButtonEnabled);
    }

    /**
     * Device-status reports carry the new state on the connection object itself. This reads
     * deviceStatus and repaints from it. It does not touch the overlay or the progress bar, which
     * only connectionChangeStatus and connectionNotAvailable manage.
     */
    private void connectionChangeLightStatus(AHOpenWebNetConnectionAutomation connection) {
        updateStatus(connection.deviceStatus);
    }

    /**
     * Tag 1 means the up button currently shows stop, so the click sends StopOff; any other tag
     * sends UpOn. The cast to Integer matches the int values that updateStatus boxes into the tag.
     * Without a connection nothing happens, play() included; with one, play() runs just before the
     * command is sent.
     */
    private void upAction() {
        if ((Integer)upButton.getTag() == 1) {
            if (connection != null) {
                play();
                connection.sendDeviceCommand(AHOpenWebNetConnectionAutomation.OpenWebNetAutomationCommand.OpenWebNetAutomationCommandStopOff);
            }
        }
        else {
            if (connection != null) {
                play();
                connection.sendDeviceCommand(AHOpenWebNetConnectionAutomation.OpenWebNetAutomationCommand.OpenWebNetAutomationCommandUpOn);
            }
        }
    }

    /**
     * Same scheme as upAction: tag 1 sends StopOff and tag 0 sends Down. For the switch-style
     * modes the down tag is always 1, so there this button only ever sends StopOff. For the moving
     * modes it sends Down unless a Down report has just turned it into stop.
     */
    private void downAction() {
        if ((Integer)downButton.getTag() == 1) {
            if (connection != null) {
                play();
                connection.sendDeviceCommand(AHOpenWebNetConnectionAutomation.OpenWebNetAutomationCommand.OpenWebNetAutomationCommandStopOff);
            }
        }
        else {
            if (connection != null) {
                play();
                connection.sendDeviceCommand(AHOpenWebNetConnectionAutomation.OpenWebNetAutomationCommand.OpenWebNetAutomationCommandDown);
            }
        }
    }

    /**
     * The middle button sends StopOff only when its tag is 1, which happens only for the four
     * moving modes on group addresses. In every other case, including a tag of 0 or a missing
     * connection, the click is ignored.
     */
    private void stopAction() {
        if ((Integer)stateButton.getTag() == 1) {
            if (connection != null) {
                play();
                connection.sendDeviceCommand(AHOpenWebNetConnectionAutomation.OpenWebNetAutomationCommand.OpenWebNetAutomationCommandStopOff);
            }
        }
    }
}
