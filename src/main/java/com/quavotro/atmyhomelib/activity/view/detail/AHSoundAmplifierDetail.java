/*
 * Shows the detail screen for one sound amplifier row and, when a matching sound ambient exists, a
 * second panel for that ambient's sources. onActivityCreated loads the amplifier through the DAO
 * helper, picks and fills the ambient, inflates skin-specific layouts and wires the button
 * listeners. onResume opens the amplifier connection and reopens the ambient connection, and
 * onPause closes both. Both connections report back through update, which sends each message code
 * to handlers that repaint the volume buttons or the source panel, or switch the controls between
 * enabled and disabled and show a retry dialog on error. The fields connection, soundConnection
 * and ambient carry this state between the lifecycle callbacks, the click listeners and the
 * observer handlers.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.view.AHGeneralObjectActivity;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHObserverMessage;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSoundAmbient;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSoundAmplifier;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmbient;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmplifier;
import com.quavotro.atmyhomelib.model.AHSoundSystemSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Observable;

/**
 * Detail about a sound amplifier
 */
public class AHSoundAmplifierDetail extends AHBaseDetail<AHSoundSystemAmplifier> {
    /**
     * Widgets looked up in detailLayout once the skin layouts are attached. They stay null if
     * onActivityCreated returns before building the panels, and the three sound-related ones stay
     * null whenever no ambient is chosen. titleSoundView is assigned twice during setup and ends
     * up pointing at the source title view, not the ambient title view.
     */
    private TextView titleView, titleSoundView, infoSoundLabel;
    /**
     * The first four belong to the amplifier panel and send the On, Off, More and Less commands.
     * cycleSoundButton, avantiSoundButton and onSoundButton belong to the ambient panel and are
     * found only when an ambient was chosen, so code that touches them must run only after that
     * panel was built.
     */
    private ImageButton offButton, onButton, incrementButton, decrementButton, cycleSoundButton, avantiSoundButton, onSoundButton;
    /**
     * Overlays laid over the amplifier controls and the ambient controls. Each starts hidden, is
     * shown on the busy and error paths of its status handler, and is hidden again when its
     * connection reports ready.
     */
    private View disabledView, disabledSoundView;
    /**
     * Root views of the skin-specific amplifier and ambient layouts, inflated into mContent and
     * mContentPlus. The status handlers toggle their enabled state together with the buttons they
     * contain.
     */
    private FrameLayout section, sectionPlus;

    /**
     * Amplifier connection, created lazily in connect() and kept across pause and resume. It stays
     * null until the first connect() succeeds in building it, and the four amplifier button
     * handlers send nothing while it is null.
     */
    private AHOpenWebNetConnectionSoundAmplifier connection;
    /**
     * Ambient connection, built by soundConnect() only after an ambient was chosen. A non-null
     * value is what tells onResume to reopen it, so it must stay null when there is no ambient.
     */
    private AHOpenWebNetConnectionSoundAmbient soundConnection;
    /**
     * Ambient whose sources feed the second panel. It is chosen once in onActivityCreated and then
     * read by soundConnect, which passes it to the connection, and by avantiSoundAction, which
     * walks its source list.
     */
    AHSoundSystemAmbient ambient = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class builds the view first; mIconDetail and mTitle are used only after it
        // returns, so they come from that view.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Header defaults for an amplifier; onActivityCreated may later set a different title and
        // small icon from the arguments.
        mIconDetail.setImageResource(R.drawable.appsamp_small);
        mTitle.setText(R.string.Amplifier);

        return v;
    }

    /**
     * Builds the screen in a fixed order: header from the arguments, the amplifier row, the
     * optional ambient panel with its own connection, the amplifier panel with its listeners, and
     * a first neutral paint through updateStatus. The amplifier connection is not opened here; it
     * is reset to null and onResume opens it through connect().
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The argument key is used exactly as written, leading space included, here and again
        // where the panel title is set. With it present, the header follows the type argument:
        // Zones and Favorites each set their own title and small icon, and any other type, Unknown
        // included by default, leaves the header as onCreateView set it.
        if (getArguments() != null && getArguments().getString(" environment_device") != null) {
            if (getArguments() != null) {
                if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Zones.ordinal()) {
                    setTitle(R.string.Zones);
                    setLittleIcon(R.drawable.appamb_small);
                } else if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Favorites.ordinal()) {
                    setTitle(R.string.Favorites);
                    setLittleIcon(R.drawable.apppref_small);
                }
            }
        }
        else {
            // Without the device argument the header always shows the sound system title and its
            // small icon, whatever the type argument holds.
            setTitle(R.string.SoundSystem);
            setLittleIcon(R.drawable.appamb20_small);
        }

        try {
            // Loads the amplifier by the id from getObjectId(). On a null result or on any
            // exception the method returns before any layout is inflated, so section, titleView
            // and all buttons stay null; with object null, the connect() call in onResume also
            // returns at its first check.
            object = mActivity.getHelper().getSoundsystemAmplifierDao().queryForId(getObjectId());
            if (object == null)
                return;
        } catch (Exception e) {
            return;
        }

        //set players if present
        try {
            // All ambient rows are read here. Any exception in this block, whether from the DAO, a
            // string index or a missing view, is caught and ignored further down: the ambient
            // panel then stays as far as it got, and the amplifier panel below is still built.
            List<AHSoundSystemAmbient> ambients = mActivity.getHelper().getSoundsystemAmbientDao().queryForAll();
            // Because && binds tighter than ||, the test inside the parentheses reads as (first
            // ambient is Multi and the address is not exactly "0") or (there is exactly one
            // ambient and it is Mono), guarded by the non-empty check. Examples: Multi with
            // address "15" passes, Multi with address "0" is skipped, two rows whose first is Mono
            // are skipped, and an empty list is skipped.
            if(!ambients.isEmpty() && (ambients.get(0).getMode()== AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMulti && ((AHSoundSystemAmplifier) object).address.compareTo("0")!=0 || ambients.size()==1 &&  ambients.get(0).getMode() == AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMono)){

                // Within the guard, a first ambient that is not Mono means the Multi case was
                // taken. The ambient is matched by the first character of the amplifier address,
                // so address "23" gives area "2", which selects the ambient whose address is
                // exactly "2". An empty address makes substring throw, which the outer catch
                // swallows.
                if(ambients.get(0).getMode() != AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMono){
                    String area = ((AHSoundSystemAmplifier) object).address.substring(0,1);
                    for (AHSoundSystemAmbient amb : ambients) {
                        // The loop stops at the first ambient with the matching address, so a
                        // later row with the same address is never used. If no row matches,
                        // ambient stays null and the panel is skipped below.
                        if(amb.address.compareTo(area)==0){
                            ambient = amb;
                             // Sources are loaded only into the matched ambient, and only after
                             // the match, so unmatched ambients receive nothing.
                             popolateSources(this.ambient);
                            break;
                        }
                    }
                }
                else{
                    // In the single-Mono case the one ambient row is used whatever the amplifier's
                    // address is, and it receives every source row.
                    ambient = ambients.get(0);
                    popolateSources(this.ambient);
                }

                // Null here only when the Multi search found no matching address; then no ambient
                // view, listener or connection is created and soundConnection stays null, which
                // keeps onResume from trying to reopen it.
                if(this.ambient!=null){
                    // actionLayoutPlus, mContentPlus and detailLayout come from the base class.
                    // The layout is inflated with attachToRoot false, so the call returns the
                    // layout's own root, which is cast to FrameLayout and added to mContentPlus
                    // explicitly afterwards.
                    actionLayoutPlus.setVisibility(View.VISIBLE);
                    // Each named skin has its own ambient layout; the default case uses the
                    // Default skin's layout, so an unlisted skin looks the same as Default.
                    switch(skin){
                        case Default:
                            sectionPlus = (FrameLayout) mInflater.inflate(R.layout.default_sound_ambient_detail, mContentPlus, false);
                            break;
                        case Arteor:
                            sectionPlus = (FrameLayout) mInflater.inflate(R.layout.arteor_sound_ambient_detail, mContentPlus, false);
                            break;
                        case Polyx:
                            sectionPlus = (FrameLayout) mInflater.inflate(R.layout.polyx_sound_ambient_detail, mContentPlus, false);
                            break;
                        case Glass:
                            sectionPlus = (FrameLayout) mInflater.inflate(R.layout.glass_sound_ambient_detail, mContentPlus, false);
                            break;
                        case Rainbow:
                            sectionPlus = (FrameLayout) mInflater.inflate(R.layout.rainbow_sound_ambient_detail, mContentPlus, false);
                            break;
                        case Axolute_Light:
                            sectionPlus = (FrameLayout) mInflater.inflate(R.layout.axolute_light_sound_ambient_detail, mContentPlus, false);
                            break;
                        case Axolute_Dark:
                            sectionPlus = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_sound_ambient_detail, mContentPlus, false);
                            break;
                        default:
                            sectionPlus = (FrameLayout) mInflater.inflate(R.layout.default_sound_ambient_detail, mContentPlus, false);
                            break;
                    }
                    // Attaching the inflated root is what puts the ambient panel on screen; the
                    // view lookups that follow run only after this step.
                    mContentPlus.addView(sectionPlus);


                    // The ambient's title goes into titleViewPlus, and then the field is pointed
                    // at sound_source_title. From then on titleSoundView holds the current
                    // source's title, which updateSoundStatus rewrites on every ambient update,
                    // while titleViewPlus keeps the ambient title.
                    titleSoundView = (TextView) detailLayout.findViewById(R.id.titleViewPlus);
                    titleSoundView.setText(this.ambient.title);

                    // Each lookup result is used without a null check. If an id were missing, the
                    // first call on it would throw NullPointerException, which the outer catch
                    // swallows, leaving the panel partly wired and possibly without a connection.
                    onSoundButton = (ImageButton) detailLayout.findViewById(R.id.bnt_sound_on);
                    avantiSoundButton = (ImageButton) detailLayout.findViewById(R.id.btn_avanti);
                    cycleSoundButton = (ImageButton) detailLayout.findViewById(R.id.btn_cycle);

                    titleSoundView = (TextView) detailLayout.findViewById(R.id.sound_source_title);
                    // The info label is made visible once here, whatever the source mode;
                    // updateSoundStatus only changes its text, clearing it for sources that carry
                    // no extra information.
                    infoSoundLabel = (TextView) detailLayout.findViewById(R.id.optionalText);
                    infoSoundLabel.setVisibility(View.VISIBLE);

                    // The forward button moves the connection to the next source of the ambient,
                    // wrapping round to the first; each handler checks soundConnection itself, so
                    // a tap before the connection exists does nothing.
                    avantiSoundButton.setOnClickListener( new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) { avantiSoundAction();  }
                    });

                    // The cycle button asks the connection for a station change on the current
                    // source and does nothing while there is no current source.
                    cycleSoundButton.setOnClickListener( new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) { cycleSoundAction();  }
                    });


                    // Stored as a View after a LinearLayout cast. It starts hidden and is shown by
                    // the busy and error branches of connectionSoundChangeStatus and by
                    // soundConnectionNotAvailable.
                    disabledSoundView = (LinearLayout) detailLayout.findViewById(R.id.disableSoundView);
                    disabledSoundView.setVisibility(View.INVISIBLE);

                    // The sound on button re-sends the current source's address through
                    // switchSource; updateSoundStatus decides whether it is visible and which
                    // drawable it shows.
                    onSoundButton.setOnClickListener( new android.view.View.OnClickListener() { @Override
                        public void onClick(View v) { onSoundAction();  }
                    });

                    // Cleared so that soundConnect() builds a fresh ambient connection for the
                    // ambient chosen above. onResume later reuses that same object rather than
                    // building another.
                    soundConnection = null;
                    // onActivityCreated runs before onResume, so the ambient connection is opened
                    // at creation, unlike the amplifier one. On the first resume soundConnect()
                    // runs again on this object, repeating addObserver and connect().
                    soundConnect();
                }
            }
        } catch(Exception ex){
        }

        // The amplifier panel is built once the row is loaded, whether or not the ambient block
        // above succeeded. Every named skin has its own layout and the default case uses the
        // Default layout.
        switch(skin){
            case Default:
                section = (FrameLayout) mInflater.inflate(R.layout.default_sound_amplifier_detail, mContent, false);
                break;
            case Arteor:
                section = (FrameLayout) mInflater.inflate(R.layout.arteor_sound_amplifier_detail, mContent, false);
                break;
            case Polyx:
                section = (FrameLayout) mInflater.inflate(R.layout.polyx_sound_amplifier_detail, mContent, false);
                break;
            case Glass:
                section = (FrameLayout) mInflater.inflate(R.layout.glass_sound_amplifier_detail, mContent, false);
                break;
            case Rainbow:
                section = (FrameLayout) mInflater.inflate(R.layout.rainbow_sound_amplifier_detail, mContent, false);
                break;
            case Axolute_Light:
                section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_sound_amplifier_detail, mContent, false);
                break;
            case Axolute_Dark:
                section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_sound_amplifier_detail, mContent, false);
                break;
            default:
                section = (FrameLayout) mInflater.inflate(R.layout.default_sound_amplifier_detail, mContent, false);
                break;
        }
        // The layout root is added explicitly because it was inflated with attachToRoot false; the
        // lookups below follow this step.
        mContent.addView(section);

        // With the device argument present, the panel title shows that argument's text; otherwise
        // it shows the amplifier row's own title. The header title set earlier is separate from
        // this view.
        this.titleView = (TextView)this.detailLayout.findViewById(R.id.titleView);

        if (getArguments() != null && getArguments().getString(" environment_device") != null) {
            this.titleView.setText(getArguments().getString(" environment_device"));
        }
        else{
            this.titleView.setText(((AHSoundSystemAmplifier)object).title);
        }

        // The override below replaces the base detail image with the amplifier image and adjusts
        // its bottom padding.
        this.setImageDetail();

        // decrementButton takes the sx id and incrementButton the dx id, matching the sx and dx
        // drawables that updateStatus assigns to each. The off button's id is bnt_off as it
        // stands.
        this.onButton = (ImageButton) this.detailLayout.findViewById(R.id.btn_on);
        this.offButton = (ImageButton) this.detailLayout.findViewById(R.id.bnt_off);
        this.decrementButton = (ImageButton) this.detailLayout.findViewById(R.id.btn_sound_amplifier_sx);
        this.incrementButton = (ImageButton) this.detailLayout.findViewById(R.id.btn_sound_amplifier_dx);

        // Each volume button sends one More or Less command per tap. The drawables showing the
        // level change only when the connection reports back through update, not at the tap
        // itself.
        this.incrementButton.setOnClickListener( new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) { incrementAction(); }
        });

        this.decrementButton.setOnClickListener( new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) { decrementAction(); }
        });

        // Starts hidden; the busy and error paths of connectionChangeStatus and
        // connectionNotAvailable show it over the amplifier controls, and the ready path hides it
        // again.
        this.disabledView = (LinearLayout) this.detailLayout.findViewById(R.id.disableView);
        this.disabledView.setVisibility(View.INVISIBLE);

        // On and Off send a single command each; like the volume buttons they are ignored while
        // connection is still null.
        this.onButton.setOnClickListener( new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) { onAction(); }
        });

        this.offButton.setOnClickListener( new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) { offAction(); }
        });

        // Paints the buttons before any status arrives. A group address gets the group drawables,
        // and any other address falls into the last branch of updateStatus, which draws an Unknown
        // status as On at level 1.
        this.updateStatus(
                AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierStatus.OpenWebNetSoundAmplifierStatusUnknow,
                AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolumeUnknown
        );

        // No amplifier connection exists until onResume runs connect(), so button taps before then
        // do nothing.
        connection = null;
    }

    /**
     * Builds the amplifier connection lazily from the first plant and this amplifier's address,
     * then opens it. On SQLException or with no plant row nothing is created or opened.
     */
    private void connect() {
        // Without an amplifier row there is no address to connect with; this covers
        // onActivityCreated having found no row.
        if (object == null)
            return;
        if (connection == null) {
            try {
                // The first plant row supplies host and password. With no plant row, get(0) throws
                // IndexOutOfBoundsException and nothing is created or opened.
                AHPlant plant = mActivity.getHelper().getPlantDao().queryForAll().get(0);
                // The connection is built from the plant's host name and password and this
                // amplifier's address. The last argument, 15000, is passed unchanged, and the
                // ambient connection receives the same value.
                connection = new AHOpenWebNetConnectionSoundAmplifier(plant.hostname, ((AHSoundSystemAmplifier)object).address, plant.password, 15000);
            } catch (SQLException e) {
                return;
            } catch (IndexOutOfBoundsException e) {
                return;
            }
        }

        // Reached both for a fresh connection and for one kept from an earlier call; the retry
        // dialog relies on this to reconnect the existing object. disconnect() removes the
        // observer but keeps the object, so the observer is added on every call.
        connection.addObserver(this);
        connection.connect();
    }

    /**
     * Builds the ambient connection lazily for this.ambient, paints its current state and opens
     * it. On SQLException or with no plant row nothing is created or opened.
     */
    private void soundConnect() {
        // There is no null check on ambient. Callers reach this only with ambient set:
        // onActivityCreated after its null check, onResume only when soundConnection already
        // exists, and the retry dialog that appears only after an error from an existing ambient
        // connection.
        if (soundConnection == null) {
            try {
                // Same first-plant rule as connect(): an empty plant table throws
                // IndexOutOfBoundsException, and nothing is created or opened.
                AHPlant plant = mActivity.getHelper().getPlantDao().queryForAll().get(0);
                soundConnection = new AHOpenWebNetConnectionSoundAmbient(plant.hostname, plant.password, 15000, this.ambient);
                // Paints the source panel from the new connection's state before connect() is
                // called, so the title, info label and on button reflect that state before the
                // first message arrives.
                this.updateSoundStatus(soundConnection);
            } catch (SQLException e) {
                return;
            } catch (IndexOutOfBoundsException e) {
                return;
            }
        }


        // Also reached with the existing connection from onResume and from the retry dialog, so
        // the observer is added again after disconnect() removed it.
        soundConnection.addObserver(this);
        soundConnection.connect();

    }

    /**
     * Detaches this fragment as observer before closing each connection, so status changes caused
     * by the close are no longer routed to update. Both objects are kept, which is what lets
     * onResume and the retry dialogs reuse them.
     */
    private void disconnect() {
        if (connection != null) {
            connection.deleteObserver(this);
            connection.disconnect();
        }
        if (soundConnection != null) {
            soundConnection.deleteObserver(this);
            soundConnection.disconnect();
        }
    }

    @Override
    public void onResume() {
        // connect() runs on every resume; on the first one it builds the amplifier connection, on
        // later ones it reopens the existing object.
        super.onResume();

        this.connect();
        // The ambient connection is reopened only if it was built. soundConnect() would otherwise
        // construct one even when no ambient was chosen, passing a null ambient to the connection.
        if (this.soundConnection != null)
            this.soundConnect();
    }

    @Override
    public void onPause() {
        // Both connections are closed on every pause and reopened by onResume, so no observer
        // callbacks reach this fragment while it is paused.
        this.disconnect();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Adds nothing to the base behaviour; both connections were already closed in onPause.
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
        // Message codes are local constants. Code 1 is handled as a connection status change from
        // either connection, codes 3 and 4 as amplifier state, and code 5 as ambient state. Any
        // other code, 2 included, matches no case and is ignored.
        final int notifyConnectionChangeStatus = 1;
        final int notifyConnectionChangeSoundAmplifierStatus = 3;
        final int notifyConnectionChangeSoundAmplifierVolume = 4;
        final int notifyConnectionChangeSoundAmbientStatus = 5;
        AHObserverMessage message;

        try {
            // Data that is not an AHObserverMessage makes the cast throw ClassCastException, and
            // such a notification is dropped.
            message = (AHObserverMessage)data;
        } catch (ClassCastException e) {
            return;
        }

        // Each case casts message.connection to the type it expects and returns quietly when the
        // cast fails, so a message with a mismatched sender changes nothing on screen.
        switch(message.what) {
            // Codes 3 and 4 lead to the same repaint, which reads both the current status and the
            // current volume, so a volume message also refreshes the on/off look and a status
            // message also refreshes the level.
            case notifyConnectionChangeSoundAmplifierStatus:
                try {
                    AHOpenWebNetConnectionSoundAmplifier connectionSoundAmplifierStatus = (AHOpenWebNetConnectionSoundAmplifier)message.connection;
                    this.connectionChangeSoundAmplifierStatus(connectionSoundAmplifierStatus);
                } catch (ClassCastException e) {
                    return;
                }
                break;
            case notifyConnectionChangeSoundAmplifierVolume:
                try {
                    AHOpenWebNetConnectionSoundAmplifier connectionSoundAmplifierVolume = (AHOpenWebNetConnectionSoundAmplifier)message.connection;
                    this.connectionChangeSoundAmplifierStatus(connectionSoundAmplifierVolume);
                } catch (ClassCastException e) {
                    return;
                }
                break;
            // Code 5 repaints the ambient panel's title, info label and on button from the ambient
            // connection's current source.
            case notifyConnectionChangeSoundAmbientStatus:

                try {
                    AHOpenWebNetConnectionSoundAmbient connectionSoundAmbientStatus = (AHOpenWebNetConnectionSoundAmbient)message.connection;
                    this.connectionChangeSoundAmbientStatus(connectionSoundAmbientStatus);
                } catch (ClassCastException e) {
                    return;
                }
                break;
            // Code 1 is shared by both connections. The amplifier cast is tried first; a
            // ClassCastException means the sender is treated as the ambient connection, whose
            // status then drives the ambient controls. If both casts fail the message is dropped.
            case notifyConnectionChangeStatus:
                try {
                    AHOpenWebNetConnectionSoundAmplifier connectionAmplifierStatus = (AHOpenWebNetConnectionSoundAmplifier)message.connection;
                    this.connectionChangeStatus(connectionAmplifierStatus);
                } catch (ClassCastException e) {
                    try {
                        AHOpenWebNetConnectionSoundAmbient connectionSoundAmbientStatus = (AHOpenWebNetConnectionSoundAmbient)message.connection;
                        this.connectionSoundChangeStatus(connectionSoundAmbientStatus);
                    } catch (ClassCastException f) {
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Handler for code 5; the whole source panel is repainted from the connection's current
     * values.
     */
    private void connectionChangeSoundAmbientStatus(AHOpenWebNetConnectionSoundAmbient connection) {
        this.updateSoundStatus(connection);
    }

    /**
     * Maps the amplifier connection's status onto the amplifier controls. Ready hides the progress
     * bar and overlay and enables the four buttons and the panel; Busy shows both and disables
     * them; Error closes the connection and shows the retry dialog. Any other status leaves the
     * screen unchanged.
     */
    private void connectionChangeStatus(AHOpenWebNetBaseConnection connection) {
        switch (connection.getStatus()) {
            case OpenWebNetConnectionStatusReady:
                // mProgressBar is the base class's progress indicator; only this amplifier handler
                // touches it, the ambient handler leaves it alone.
                mProgressBar.setVisibility(View.INVISIBLE);
                this.onButton.setEnabled(true);
                this.offButton.setEnabled(true);
                this.decrementButton.setEnabled(true);
                this.incrementButton.setEnabled(true);
                this.section.setEnabled(true);
                this.disabledView.setVisibility(View.INVISIBLE);
                break;
            case OpenWebNetConnectionStatusBusy:
                mProgressBar.setVisibility(View.VISIBLE);
                this.onButton.setEnabled(false);
                this.offButton.setEnabled(false);
                this.decrementButton.setEnabled(false);
                this.incrementButton.setEnabled(false);
                this.section.setEnabled(false);
                this.disabledView.setVisibility(View.VISIBLE);
                break;
            case OpenWebNetConnectionStatusError:
                // disconnect() is called here without deleteObserver, so this fragment stays
                // registered on the object. A retry then calls connect(), which adds the observer
                // and opens the same connection again.
                connection.disconnect();
                this.connectionNotAvailable();
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as connectionChangeStatus for the ambient controls, without the progress bar.
     * Ready enables the three sound buttons and sectionPlus, Busy disables them behind
     * disabledSoundView, and Error closes the ambient connection and shows its retry dialog.
     */
    private void connectionSoundChangeStatus(AHOpenWebNetBaseConnection connection) {
        switch (connection.getStatus()) {
            case OpenWebNetConnectionStatusReady:
                this.onSoundButton.setEnabled(true);
                this.avantiSoundButton.setEnabled(true);
                this.cycleSoundButton.setEnabled(true);
                this.sectionPlus.setEnabled(true);
                this.disabledSoundView.setVisibility(View.INVISIBLE);
                break;
            case OpenWebNetConnectionStatusBusy:
                this.onSoundButton.setEnabled(false);
                this.avantiSoundButton.setEnabled(false);
                this.cycleSoundButton.setEnabled(false);
                this.sectionPlus.setEnabled(false);
                this.disabledSoundView.setVisibility(View.VISIBLE);
                break;
            case OpenWebNetConnectionStatusError:
                // As in the amplifier handler, the observer stays registered after this
                // disconnect, and the retry's soundConnect() adds it again on the same object.
                connection.disconnect();
                this.soundConnectionNotAvailable();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves the amplifier controls disabled behind the overlay, hides the progress bar and asks
     * the user to retry. A new dialog is created and shown on every call, so each error status
     * shows its own dialog.
     */
    private void connectionNotAvailable() {
        mProgressBar.setVisibility(View.INVISIBLE);
        this.onButton.setEnabled(false);
        this.offButton.setEnabled(false);
        this.decrementButton.setEnabled(false);
        this.incrementButton.setEnabled(false);
        this.section.setEnabled(false);
        this.disabledView.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // setCancelable(false) keeps the dialog from closing on back or outside taps, so one of
        // the two buttons must be chosen. Retry calls connect(), which reuses the existing
        // connection object; Cancel only closes the dialog, and the controls stay disabled until a
        // later Ready status.
        builder.setMessage(getString(R.string.UnableToConnectToServer)).setCancelable(false).setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The reconnect is started before the dialog is cancelled; a further error status
                // from it leads back to this method and a new dialog.
                AHSoundAmplifierDetail.this.connect();
                dialog.cancel();
            }
        }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Ambient counterpart of connectionNotAvailable: it disables the three sound buttons and
     * sectionPlus, shows disabledSoundView, and offers the same non-cancellable dialog.
     */
    private void soundConnectionNotAvailable() {
        this.onSoundButton.setEnabled(false);
        this.avantiSoundButton.setEnabled(false);
        this.cycleSoundButton.setEnabled(false);
        this.sectionPlus.setEnabled(false);
        this.disabledSoundView.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(getString(R.string.UnableToConnectToServer)).setCancelable(false).setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Retry calls soundConnect(), which finds soundConnection set and so re-adds the
                // observer and reconnects the existing ambient connection.
                AHSoundAmplifierDetail.this.soundConnect();
                dialog.cancel();
            }
        }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Chooses the amplifier button backgrounds from the address kind, status, volume and skin. A
     * group address always gets the group drawables, whatever status and volume say, and it is the
     * only case where on and off backgrounds are set in this class. Any other address keeps the
     * layout's on and off backgrounds and paints the decrement and increment buttons with a
     * matching off_N or on_N pair, N from 0 to 8.
     */
    private void updateStatus(AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierStatus status, AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume volume) {
        // object is non-null here: the startup call runs only after the row was loaded, and later
        // calls come from amplifier messages, which need a connection that connect() only builds
        // when object is set.
        if (AHOpenWebNetBaseConnection.addressIsGroupForSound(((AHSoundSystemAmplifier)object).address)) {
            // Every skin switch in this method has the same shape: each named skin picks its own
            // drawables and the default case uses the Default skin's set.
            switch(skin){
                case Default:
                    this.onButton.setBackgroundResource(R.drawable.default_bt_on);
                    this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_group_sx_on);
                    this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_group_dx_on);
                    this.offButton.setBackgroundResource(R.drawable.default_bt_off);
                    break;
                case Arteor:
                    this.onButton.setBackgroundResource(R.drawable.arteor_bt_on);
                    this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_group_sx_on);
                    this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_group_dx_on);
                    this.offButton.setBackgroundResource(R.drawable.arteor_bt_off);
                    break;
                case Polyx:
                    this.onButton.setBackgroundResource(R.drawable.polyx_bt_on);
                    this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_group_sx_on);
                    this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_group_dx_on);
                    this.offButton.setBackgroundResource(R.drawable.polyx_bt_off);
                    break;
                case Glass:
                    this.onButton.setBackgroundResource(R.drawable.glass_bt_on);
                    this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_group_sx_on);
                    this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_group_dx_on);
                    this.offButton.setBackgroundResource(R.drawable.glass_bt_off);
                    break;
                case Rainbow:
                    this.onButton.setBackgroundResource(R.drawable.rainbow_bt_on);
                    this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_group_sx_on);
                    this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_group_dx_on);
                    this.offButton.setBackgroundResource(R.drawable.rainbow_bt_off);
                    break;
                case Axolute_Light:
                    this.onButton.setBackgroundResource(R.drawable.axolute_light_bt_on);
                    this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_group_sx_on);
                    this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_group_dx_on);
                    this.offButton.setBackgroundResource(R.drawable.axolute_light_bt_off);
                    break;
                case Axolute_Dark:
                    this.onButton.setBackgroundResource(R.drawable.axolute_dark_bt_on);
                    this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_group_sx_on);
                    this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_group_dx_on);
                    this.offButton.setBackgroundResource(R.drawable.axolute_dark_bt_off);
                    break;
                default:
                    this.onButton.setBackgroundResource(R.drawable.default_bt_on);
                    this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_group_sx_on);
                    this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_group_dx_on);
                    this.offButton.setBackgroundResource(R.drawable.default_bt_off);
                    break;
            }
        } else {
            // Off status: the volume level selects the matching off_N pair. For example Off with
            // Volume3 and skin Polyx gives polyx_bt_sound_amplifier_sx_off_3 for decrement and
            // dx_off_3 for increment.
            if (status == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierStatus.OpenWebNetSoundAmplifierStatusOff) {
                if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume0) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_0);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_0);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_off_0);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_off_0);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_off_0);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_off_0);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_off_0);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_off_0);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_off_0);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_off_0);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_off_0);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_off_0);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_off_0);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_off_0);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_0);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_0);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume1) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_1);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_off_1);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_off_1);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_off_1);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_off_1);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_off_1);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_off_1);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_1);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume2) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_2);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_2);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_off_2);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_off_2);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_off_2);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_off_2);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_off_2);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_off_2);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_off_2);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_off_2);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_off_2);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_off_2);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_off_2);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_off_2);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_2);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_2);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume3) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_3);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_3);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_off_3);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_off_3);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_off_3);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_off_3);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_off_3);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_off_3);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_off_3);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_off_3);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_off_3);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_off_3);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_off_3);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_off_3);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_3);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_3);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume4) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_4);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_4);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_off_4);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_off_4);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_off_4);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_off_4);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_off_4);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_off_4);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_off_4);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_off_4);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_off_4);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_off_4);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_off_4);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_off_4);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_4);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_4);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume5) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_5);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_5);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_off_5);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_off_5);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_off_5);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_off_5);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_off_5);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_off_5);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_off_5);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_off_5);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_off_5);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_off_5);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_off_5);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_off_5);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_5);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_5);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume6) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_6);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_6);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_off_6);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_off_6);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_off_6);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_off_6);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_off_6);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_off_6);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_off_6);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_off_6);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_off_6);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_off_6);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_off_6);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_off_6);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_6);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_6);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume7) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_7);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_7);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_off_7);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_off_7);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_off_7);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_off_7);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_off_7);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_off_7);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_off_7);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_off_7);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_off_7);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_off_7);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_off_7);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_off_7);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_7);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_7);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume8) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_8);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_8);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_off_8);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_off_8);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_off_8);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_off_8);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_off_8);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_off_8);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_off_8);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_off_8);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_off_8);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_off_8);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_off_8);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_off_8);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_8);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_8);
                            break;
                    }
                } else {
                    // Any volume outside 0 to 8 in the Off state, such as the Unknown volume, is
                    // shown with the off_1 pair.
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_1);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_off_1);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_off_1);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_off_1);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_off_1);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_off_1);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_off_1);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_off_1);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_off_1);
                            break;
                    }
                }
            } else if (status == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierStatus.OpenWebNetSoundAmplifierStatusOn) {
                // On status mirrors the Off branch with the on_N drawables. For example On with
                // Volume8 and skin Rainbow gives rainbow_bt_sound_amplifier_sx_on_8 and dx_on_8.
                if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume0) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_0);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_0);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_on_0);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_on_0);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_on_0);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_on_0);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_on_0);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_on_0);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_on_0);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_on_0);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_on_0);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_on_0);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_on_0);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_on_0);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_0);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_0);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume1) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_1);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_on_1);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_on_1);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_on_1);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_on_1);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_on_1);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_on_1);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_1);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume2) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_2);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_2);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_on_2);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_on_2);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_on_2);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_on_2);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_on_2);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_on_2);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_on_2);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_on_2);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_on_2);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_on_2);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_on_2);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_on_2);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_2);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_2);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume3) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_3);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_3);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_on_3);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_on_3);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_on_3);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_on_3);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_on_3);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_on_3);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_on_3);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_on_3);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_on_3);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_on_3);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_on_3);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_on_3);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_3);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_3);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume4) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_4);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_4);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_on_4);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_on_4);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_on_4);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_on_4);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_on_4);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_on_4);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_on_4);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_on_4);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_on_4);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_on_4);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_on_4);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_on_4);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_4);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_4);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume5) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_5);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_5);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_on_5);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_on_5);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_on_5);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_on_5);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_on_5);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_on_5);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_on_5);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_on_5);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_on_5);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_on_5);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_on_5);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_on_5);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_5);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_5);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume6) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_6);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_6);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_on_6);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_on_6);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_on_6);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_on_6);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_on_6);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_on_6);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_on_6);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_on_6);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_on_6);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_on_6);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_on_6);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_on_6);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_6);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_6);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume7) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_7);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_7);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_on_7);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_on_7);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_on_7);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_on_7);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_on_7);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_on_7);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_on_7);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_on_7);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_on_7);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_on_7);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_on_7);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_on_7);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_7);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_7);
                            break;
                    }
                } else if (volume == AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume8) {
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_8);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_8);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_on_8);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_on_8);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_on_8);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_on_8);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_on_8);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_on_8);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_on_8);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_on_8);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_on_8);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_on_8);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_on_8);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_on_8);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_8);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_8);
                            break;
                    }
                } else {
                    // As in the Off branch, a volume outside 0 to 8 is shown as level 1, here with
                    // the on_1 pair.
                    switch(skin){
                        case Default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_1);
                            break;
                        case Arteor:
                            this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_on_1);
                            break;
                        case Polyx:
                            this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_on_1);
                            break;
                        case Glass:
                            this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_on_1);
                            break;
                        case Rainbow:
                            this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_on_1);
                            break;
                        case Axolute_Light:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_on_1);
                            break;
                        case Axolute_Dark:
                            this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_on_1);
                            break;
                        default:
                            this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_1);
                            this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_1);
                            break;
                    }
                }
            } else {
                // Any status other than Off or On, including the Unknown status painted at
                // startup, is drawn as On at level 1 regardless of the volume.
                switch(skin){
                    case Default:
                        this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_1);
                        this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_1);
                        break;
                    case Arteor:
                        this.decrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_sx_on_1);
                        this.incrementButton.setBackgroundResource(R.drawable.arteor_bt_sound_amplifier_dx_on_1);
                        break;
                    case Polyx:
                        this.decrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_sx_on_1);
                        this.incrementButton.setBackgroundResource(R.drawable.polyx_bt_sound_amplifier_dx_on_1);
                        break;
                    case Glass:
                        this.decrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_sx_on_1);
                        this.incrementButton.setBackgroundResource(R.drawable.glass_bt_sound_amplifier_dx_on_1);
                        break;
                    case Rainbow:
                        this.decrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_sx_on_1);
                        this.incrementButton.setBackgroundResource(R.drawable.rainbow_bt_sound_amplifier_dx_on_1);
                        break;
                    case Axolute_Light:
                        this.decrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_sx_on_1);
                        this.incrementButton.setBackgroundResource(R.drawable.axolute_light_bt_sound_amplifier_dx_on_1);
                        break;
                    case Axolute_Dark:
                        this.decrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_sx_on_1);
                        this.incrementButton.setBackgroundResource(R.drawable.axolute_dark_bt_sound_amplifier_dx_on_1);
                        break;
                    default:
                        this.decrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_sx_on_1);
                        this.incrementButton.setBackgroundResource(R.drawable.default_bt_sound_amplifier_dx_on_1);
                        break;
                }
            }
        }
    }

    private void connectionChangeSoundAmplifierStatus(AHOpenWebNetConnectionSoundAmplifier connection) {
        // Used for message codes 3 and 4; deviceStatus and deviceVolume are read from the
        // connection when the message is handled, so the repaint shows the latest values rather
        // than anything carried in the message.
        this.updateStatus(connection.deviceStatus, connection.deviceVolume);
    }

    /**
     * Each action does nothing while connection is null, which holds before the first connect()
     * builds it and whenever the plant query failed. Otherwise play() from the base class runs
     * first and then one command is sent; the screen changes only when the connection later
     * reports a new status or volume.
     */
    private void onAction() {
        if (connection != null) {
            this.play();
            this.connection.sendDeviceCommand(AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierCommand.OpenWebNetSoundAmplifierCommandOn);
        }
    }

    /**
     * Off follows the same pattern as On; the buttons keep their look until the status message
     * arrives.
     */
    private void offAction() {
        if (connection != null) {
            this.play();
            this.connection.sendDeviceCommand(AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierCommand.OpenWebNetSoundAmplifierCommandOff);
        }
    }

    /**
     * One More command per tap; repeated taps send repeated commands, with no limit checked here
     * against the displayed level 8.
     */
    private void incrementAction() {
        if (connection != null) {
            this.play();
            this.connection.sendDeviceCommand(AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierCommand.OpenWebNetSoundAmplifierCommandMore);
        }
    }

    /**
     * One Less command per tap; as with More, the level limit, 0 at the bottom, is not checked
     * here.
     */
    private void decrementAction() {
        if (connection != null) {
            this.play();
            this.connection.sendDeviceCommand(AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierCommand.OpenWebNetSoundAmplifierCommandLess);
        }
    }

    /**
     * Replaces the base detail image with the amplifier image and changes only the bottom padding,
     * to 20 pixels, since View.setPadding takes pixels; left, top and right keep their current
     * values. The image is enabled afterwards.
     */
    @Override
    protected void setImageDetail() {
        this.mImageDetail.setImageResource(R.drawable.appsamp);
        this.mImageDetail.setPadding(this.mImageDetail.getPaddingLeft(), this.mImageDetail.getPaddingTop(), this.mImageDetail.getPaddingRight(), 20);
        this.mImageDetail.setEnabled(true);
    }


    /**
     * Needs both a connection and a current source; without either, the tap is ignored and play()
     * is not called.
     */
    private void onSoundAction() {
        if (this.soundConnection != null && this.soundConnection.getSource() != null) {
            this.play();
            // The current source's own address is sent back through switchSource.
            this.soundConnection.switchSource(this.soundConnection.getSource().address);

        }
    }

    /**
     * Asks for a station change on the current source, passing its address and mode; ignored,
     * without play(), when there is no connection or no current source.
     */
    private void cycleSoundAction() {
        if (this.soundConnection != null && this.soundConnection.getSource() != null) {
            this.play();
            this.soundConnection.switchStation(this.soundConnection.getSource().address, this.soundConnection.getSource().getMode());
        }
    }

    /**
     * Moves the ambient connection to the next source in the ambient's list, wrapping round. With
     * three sources and the current one at index 2, that index equals count - 1, so index 0 is
     * chosen; at index 0, index 1 is chosen. With no current source the first one is chosen.
     * play() runs even when the ambient has no sources, and then nothing else happens.
     */
    private void avantiSoundAction() {
        if (this.soundConnection != null) {
            this.play();
            if (this.ambient.getSourcesCount() > 0) {
                if (this.soundConnection.getSource() != null) {
                    // The index is taken from the ambient's own list, the same list
                    // getSourceAtIndex reads, so the step stays within the sources that
                    // popolateSources added.
                    int i = this.ambient.getIndexOfSource(this.soundConnection.getSource());
                    if (i == this.ambient.getSourcesCount() - 1) {
                        this.soundConnection.setSource(this.ambient.getSourceAtIndex(0));
                    } else {
                        this.soundConnection.setSource(this.ambient.getSourceAtIndex(i + 1));
                    }
                } else {
                    this.soundConnection.setSource(this.ambient.getSourceAtIndex(0));
                }
            }

        }
    }




    /**
     * Repaints the source panel from the ambient connection: source title, info label, and the on
     * button's visibility, enabled state and drawable. Radio, Aux and Multimedia sources show and
     * enable the button with their own drawable; any other mode, and a missing source, hide and
     * disable it while still giving it the radio drawable. Called from soundConnect when the
     * connection is built and for message code 5.
     */
    private void updateSoundStatus(AHOpenWebNetConnectionSoundAmbient connection) {
        if(connection.getSource()!=null){
            this.titleSoundView.setText(connection.getSource().title);
            if(connection.getSource().getMode() == AHEntity.SoundSystemSourceMode.SoundSystemSourceModeRadio){
                this.onSoundButton.setEnabled(true);
                this.onSoundButton.setVisibility(View.VISIBLE);
                // Radio info text: with RDS text and frequency both present the label reads "RDS (
                // FREQ )", so RDS "NEWS" and frequency "101.5" give "NEWS ( 101.5 )"; with only
                // one present, that one is shown alone; with neither, the label is emptied.
                if(connection.getRds()!=null && connection.getFrequency() != null )
                    this.infoSoundLabel.setText( String.format("%s ( %s )",connection.getRds(),connection.getFrequency()));
                else if (connection.getRds()!=null && connection.getFrequency() == null)
                    this.infoSoundLabel.setText(connection.getRds());
                else if (connection.getRds()==null && connection.getFrequency() != null)
                    this.infoSoundLabel.setText(connection.getFrequency());
                else
                    this.infoSoundLabel.setText("");

                // Radio sources get the radio drawable; as in every skin switch here, unlisted
                // skins use the Default drawable.
                switch(skin){
                    case Default:
                        this.onSoundButton.setBackgroundResource(R.drawable.default_bt_radio_on);
                        break;
                    case Arteor:
                        this.onSoundButton.setBackgroundResource(R.drawable.arteor_bt_radio_on);
                        break;
                    case Polyx:
                        this.onSoundButton.setBackgroundResource(R.drawable.polyx_bt_radio_on);
                        break;
                    case Glass:
                        this.onSoundButton.setBackgroundResource(R.drawable.glass_bt_radio_on);
                        break;
                    case Rainbow:
                        this.onSoundButton.setBackgroundResource(R.drawable.rainbow_bt_radio_on);
                        break;
                    case Axolute_Light:
                        this.onSoundButton.setBackgroundResource(R.drawable.axolute_light_bt_radio_on);
                        break;
                    case Axolute_Dark:
                        this.onSoundButton.setBackgroundResource(R.drawable.axolute_dark_bt_radio_on);
                        break;
                    default:
                        this.onSoundButton.setBackgroundResource(R.drawable.default_bt_radio_on);
                        break;
                }

            }
            else if(connection.getSource().getMode() == AHEntity.SoundSystemSourceMode.SoundSystemSourceModeAux){
                // Aux sources carry no RDS or frequency, so the label is cleared and the button
                // gets the aux drawable.
                this.infoSoundLabel.setText("");
                this.onSoundButton.setEnabled(true);
                this.onSoundButton.setVisibility(View.VISIBLE);

                switch(skin){
                    case Default:
                        this.onSoundButton.setBackgroundResource(R.drawable.default_bt_aux_on);
                        break;
                    case Arteor:
                        this.onSoundButton.setBackgroundResource(R.drawable.arteor_bt_aux_on);
                        break;
                    case Polyx:
                        this.onSoundButton.setBackgroundResource(R.drawable.polyx_bt_aux_on);
                        break;
                    case Glass:
                        this.onSoundButton.setBackgroundResource(R.drawable.glass_bt_aux_on);
                        break;
                    case Rainbow:
                        this.onSoundButton.setBackgroundResource(R.drawable.rainbow_bt_aux_on);
                        break;
                    case Axolute_Light:
                        this.onSoundButton.setBackgroundResource(R.drawable.axolute_light_bt_aux_on);
                        break;
                    case Axolute_Dark:
                        this.onSoundButton.setBackgroundResource(R.drawable.axolute_dark_bt_aux_on);
                        break;
                    default:
                        this.onSoundButton.setBackgroundResource(R.drawable.default_bt_aux_on);
                        break;
                }
            }
            else if(connection.getSource().getMode() == AHEntity.SoundSystemSourceMode.SoundSystemSourceModeMultimedia){
                // Multimedia sources also clear the label, and the button gets the mm drawable.
                this.infoSoundLabel.setText("");
                this.onSoundButton.setEnabled(true);
                this.onSoundButton.setVisibility(View.VISIBLE);
                switch(skin){
                    case Default:
                        this.onSoundButton.setBackgroundResource(R.drawable.default_bt_mm_on);
                        break;
                    case Arteor:
                        this.onSoundButton.setBackgroundResource(R.drawable.arteor_bt_mm_on);
                        break;
                    case Polyx:
                        this.onSoundButton.setBackgroundResource(R.drawable.polyx_bt_mm_on);
                        break;
                    case Glass:
                        this.onSoundButton.setBackgroundResource(R.drawable.glass_bt_mm_on);
                        break;
                    case Rainbow:
                        this.onSoundButton.setBackgroundResource(R.drawable.rainbow_bt_mm_on);
                        break;
                    case Axolute_Light:
                        this.onSoundButton.setBackgroundResource(R.drawable.axolute_light_bt_mm_on);
                        break;
                    case Axolute_Dark:
                        this.onSoundButton.setBackgroundResource(R.drawable.axolute_dark_bt_mm_on);
                        break;
                    default:
                        this.onSoundButton.setBackgroundResource(R.drawable.default_bt_mm_on);
                        break;
                }
            }
            else{
                // Source modes other than radio, aux and multimedia hide and disable the on
                // button, clear the label, and still assign the radio drawable.
                this.infoSoundLabel.setText("");
                this.onSoundButton.setEnabled(false);
                this.onSoundButton.setVisibility(View.INVISIBLE);

                switch(skin){
                    case Default:
                        this.onSoundButton.setBackgroundResource(R.drawable.default_bt_radio_on);
                        break;
                    case Arteor:
                        this.onSoundButton.setBackgroundResource(R.drawable.arteor_bt_radio_on);
                        break;
                    case Polyx:
                        this.onSoundButton.setBackgroundResource(R.drawable.polyx_bt_radio_on);
                        break;
                    case Glass:
                        this.onSoundButton.setBackgroundResource(R.drawable.glass_bt_radio_on);
                        break;
                    case Rainbow:
                        this.onSoundButton.setBackgroundResource(R.drawable.rainbow_bt_radio_on);
                        break;
                    case Axolute_Light:
                        this.onSoundButton.setBackgroundResource(R.drawable.axolute_light_bt_radio_on);
                        break;
                    case Axolute_Dark:
                        this.onSoundButton.setBackgroundResource(R.drawable.axolute_dark_bt_radio_on);
                        break;
                    default:
                        this.onSoundButton.setBackgroundResource(R.drawable.default_bt_radio_on);
                        break;
                }
            }
        }else{
            // No current source: the source title and the info label are both cleared, and the on
            // button is hidden and disabled with the radio drawable.
            this.titleSoundView.setText("");
            this.infoSoundLabel.setText("");
            this.onSoundButton.setEnabled(false);
            this.onSoundButton.setVisibility(View.INVISIBLE);

            switch(skin){
                case Default:
                    this.onSoundButton.setBackgroundResource(R.drawable.default_bt_radio_on);
                    break;
                case Arteor:
                    this.onSoundButton.setBackgroundResource(R.drawable.arteor_bt_radio_on);
                    break;
                case Polyx:
                    this.onSoundButton.setBackgroundResource(R.drawable.polyx_bt_radio_on);
                    break;
                case Glass:
                    this.onSoundButton.setBackgroundResource(R.drawable.glass_bt_radio_on);
                    break;
                case Rainbow:
                    this.onSoundButton.setBackgroundResource(R.drawable.rainbow_bt_radio_on);
                    break;
                case Axolute_Light:
                    this.onSoundButton.setBackgroundResource(R.drawable.axolute_light_bt_radio_on);
                    break;
                case Axolute_Dark:
                    this.onSoundButton.setBackgroundResource(R.drawable.axolute_dark_bt_radio_on);
                    break;
                default:
                    this.onSoundButton.setBackgroundResource(R.drawable.default_bt_radio_on);
                    break;
            }
        }

    }

    /**
     * Adds every source row in the table to the given ambient, with no filtering by ambient, in
     * the order queryForAll returns them. A null or empty list adds nothing, and an SQLException
     * is swallowed, leaving the ambient with the sources it already had. It is called once per
     * onActivityCreated, for the chosen ambient only.
     */
    private void popolateSources(AHSoundSystemAmbient ambient){
        try {
            List<AHSoundSystemSource> sources = mActivity.getHelper().getSoundsystemSourceDao().queryForAll();

            if(sources != null){
                if(sources.size()!=0){
                    for(int i=0;i<sources.size();i++){
                        // Each row goes through the ambient's addSource, which owns how sources
                        // are stored and indexed for getSourceAtIndex and getIndexOfSource.
                        ambient.addSource(sources.get(i));
                    }
                }
            }
        } catch (SQLException e) {
        }
    }

}
