/*
 * Turns a spoken phrase into one home-automation frame, sends it through a bound
 * AHOpenWebNetService and reports the outcome. A start without recognizer results launches the
 * system speech recognizer, whose results come back as a new start of this service through a
 * PendingIntent. prepareFrameAndAck matches the phrases against titles stored in the database and
 * fills mFrame and mAck. The service then binds, listens for "message" and "status" broadcasts,
 * and sends mFrame once the plant reports connected. It ends on a matching acknowledgement, a
 * spoken temperature reading, a connection error or a ten-second timeout, and stopMySelf decides
 * whether to ask for speech again or stop.
 */
package com.quavotro.atmyhomelib.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.model.AHAutomation;
import com.quavotro.atmyhomelib.model.AHCommand;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHEntity.ScenarioMode;
import com.quavotro.atmyhomelib.model.AHEntity.SwitchMode;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionAutomation;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionAutomation.OpenWebNetAutomationCommand;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionCenPlusScenario;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionImprovedScenario;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionScenario;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSoundAmbient;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSoundAmbient.OpenWebNetSoundAmbientCommand;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSoundAmplifier;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierCommand;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSwitch;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionSwitch.OpenWebNetLightCommand;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoExternalProbe;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoSlaveProbe;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionThermoZone;
import com.quavotro.atmyhomelib.model.AHScenario;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmbient;
import com.quavotro.atmyhomelib.model.AHSoundSystemAmplifier;
import com.quavotro.atmyhomelib.model.AHSoundSystemSource;
import com.quavotro.atmyhomelib.model.AHSwitch;
import com.quavotro.atmyhomelib.model.AHThermoregulationExternalProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationSlaveProbe;
import com.quavotro.atmyhomelib.model.AHThermoregulationZone;
import com.quavotro.atmyhomelib.service.AHOpenWebNetPlantConnection.MHPlantStatus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the receiver's delegate for frames and plant status and as the TextToSpeech init and
 * utterance-completed listener, so every callback lands on this one instance and shares its
 * fields.
 */
public class AHVoiceRecognitionService extends Service implements
        AHOpenWebNetReceiverDelegate, OnInitListener,
        OnUtteranceCompletedListener {

    /**
     * Created and registered on the first matched command and unregistered in onDestroy; null
     * means there is no registration to undo.
     */
    private AHOpenWebNetReceiver broadcastReceiver = null;
    /**
     * Set and cleared only by the binding callbacks; statusDidChange sends through it, so it must
     * be non-null by the time a connected status arrives.
     */
    private AHOpenWebNetService mBoundService;

    /**
     * True from the bindService call until the unbind, so doUnbindService unbinds only once and
     * onDestroy can call it whatever stage the command reached.
     */
    private boolean mIsBound = false;

    /**
     * Target of sendFrame; while it is null that method does nothing.
     */
    private AHOpenWebNetPlantConnection mPlant;

    /**
     * Candidate transcriptions from the recognizer, in the order it returned them;
     * prepareFrameAndAck reads all of them, both for the device title and for the verb.
     */
    private ArrayList<String> mMatches;
    /**
     * Frame chosen by prepareFrameAndAck or prepareSpecialFrameAndAck and sent when the plant
     * reports connected.
     */
    private String mFrame = null;
    /**
     * Reply that ends the command: analyzeFrame stops when an incoming frame equals it and uses it
     * as the prefix of a temperature reply. An empty value turns both checks off. It stays null
     * until a match is prepared.
     */
    private String mAck = null;
    /**
     * Passed as the duration argument of every Toast.makeText call in this class.
     */
    private final int TOAST_LENGHT = 2;

    /**
     * Created lazily by speechText on the first reading and stopped and shut down in onDestroy.
     */
    private TextToSpeech mTts = null;
    /**
     * Text waiting to be spoken; kept in a field because the first reading is spoken from onInit,
     * after the engine finishes starting.
     */
    private String mTextToSpeech;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the service, and the timeout runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Timeout body posted by doBindService: if no ack, reading or error ended the command within
     * the delay, it ends it through the same path as a normal finish.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            stopMySelf();
        }
    };

    /**
     * Shared exit after each command. When the restartAfterEachVocalCommand preference is on, and
     * it counts as on when it was never set, the recognizer is launched again, which itself stops
     * this instance; otherwise the service just stops.
     */
    private void stopMySelf() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(prefs.getBoolean("restartAfterEachVocalCommand", true))
            _startService();
        else
            stopSelf();
    }

    /**
     * Binding callbacks for AHOpenWebNetService. They only store or clear the service reference
     * and nothing waits on them, so the frame is sent later, from statusDidChange.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service. Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            setBoundService(((AHOpenWebNetService.MHOpenWebNetServiceBinder) service)
                    .getService());
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            setBoundService(null);
        }
    };

    /**
     * Empty public constructor the system uses to create the service.
     */
    public AHVoiceRecognitionService() {
    }

    public AHOpenWebNetService getBoundService() {
        return mBoundService;
    }

    public void setBoundService(AHOpenWebNetService mBoundService) {
        this.mBoundService = mBoundService;
    }

    /**
     * Two kinds of start reach here: a plain start, or the recognizer firing the PendingIntent
     * from _startService with its result list attached. START_STICKY lets the system restart the
     * service with a null intent, which the first branch also treats as a plain start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, or one without results, means there is no speech to process yet, so the
        // recognizer is launched instead.
        if (intent == null
                || !intent.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
            _startService();
            return START_STICKY;
        }
        // Each element is one full alternative transcription; for example two results such as "A B
        // C" and "A B D" give two rows, each tried in order by prepareFrameAndAck.
        mMatches = intent
                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // A null or empty list means nothing usable was heard.
        if (mMatches != null && mMatches.size() > 0) {
            startSecondService();
        } else {
            // Failure toast, then the normal exit, which by default asks for speech again.
            Toast.makeText(this, R.string.voice_command_failed,
                    TOAST_LENGHT).show();
            stopMySelf();
        }
        // Returned on both paths, so the system may restart the service later with a null intent.
        return START_STICKY;
    }

    /**
     * Launches the free-form recognizer with a help prompt and asks it to deliver its results
     * through a PendingIntent that starts this same service class, so the results arrive in
     * onStartCommand. The current instance stops right away; the delivery of the results starts a
     * fresh one.
     */
    private void _startService() {
        Intent i = new Intent(
                this.getApplication().getApplicationContext(),
                AHVoiceRecognitionService.class);
        // Request code 0 and flags 0: repeated calls hand the recognizer an equivalent
        // PendingIntent for the same service Intent, and the recognizer adds the results as extras
        // when it fires it.
        PendingIntent result = PendingIntent.getService(this
                .getApplication().getApplicationContext(), 0, i, 0);
        // Free-form model, since the phrases name user-chosen device titles rather than a fixed
        // web-search vocabulary.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                this.getString(R.string.voice_command_help));
        // Needed because the activity is started from a service context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT, result);
        startActivity(intent);
        // Stopping here runs onDestroy, which releases the binding, the receiver and the speech
        // engine of this instance before the results come back.
        stopSelf();
    }

    /**
     * Clients cannot bind to this service; it is only ever started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by the receiver for each frame broadcast. An exact match with mAck finishes the
     * command; any other frame is tried as a temperature reply. With mAck empty, as for stored
     * commands, every frame is ignored and only the timeout ends the service.
     */
    @Override
    public void analyzeFrame(String msg) {
        if (mAck.length() != 0) {
            if (msg.compareTo(mAck) == 0) {
                // The plant confirmed the command, so the timeout is not needed; onDestroy removes
                // it.
                stopMySelf();
            } else {
                // The result is not used: frames that are neither the ack nor a reading are simply
                // dropped.
                processTemperatureValue(msg);
            }
        }
    }

    /**
     * Reads a temperature from a frame that starts with mAck and ends in "##": the text between
     * them is split on '*', and its field count must equal lenghtMax. The first field must have
     * four characters: a sign digit ('0' positive, '1' negative), two integer digits and one tenth
     * digit. Example: mAck + "0215##" gives parts ["0215"], p1 21, p2 5, t 21.5, shown and spoken
     * as "21,5°". Returns true only after showing and speaking a value.
     */
    private boolean processTemperatureValue(String temperatureRead) {
        if (temperatureRead.startsWith(mAck) && (temperatureRead.endsWith("##"))) {
            // Searches the whole frame, so the value text ends at the first "##" found anywhere in
            // it.
            int index = temperatureRead.indexOf("##");
            String temperatureValues = temperatureRead.substring(mAck.length(),
                    index);
            // The split pattern is escaped because '*' is a regex quantifier; an empty value text
            // yields a single empty field.
            String[] parts = temperatureValues.split("\\*");
            Double tmpAcquiredTemperature = null;
            // Expected field count: one for acks ending in "*0*", two for acks ending in "*15*1*",
            // and one for any other ack.
            int lenghtMax = 1;
            if (mAck.startsWith("*#4*") && mAck.endsWith("*0*")) {
                lenghtMax = 1;
            } else {
                if (mAck.startsWith("*#4*") && mAck.endsWith("*15*1*")) {
                    lenghtMax = 2;
                }
            }
            // Any other field count means the frame is not the expected reading, and false is
            // returned; in the two-field case only the first field is read.
            if (parts.length == lenghtMax) {
                String temperature = parts[0];
                // Fields of any other length fall through to false.
                if (temperature.length() == 4) {
                    // Characters 1 and 2 form the whole degrees, character 3 the tenths; a
                    // non-digit here throws NumberFormatException out of this method.
                    Double p1 = Double.parseDouble(temperature.substring(1, 3));
                    Double p2 = Double.parseDouble(temperature.substring(3, 4));
                    // Whole degrees plus tenths: "0215" gives 21 + 5/10 = 21.5, and "1050" gives 5
                    // + 0/10 = 5.0 before the sign is applied.
                    Double t = p1 + p2 / 10;
                    // The first character carries the sign: '0' keeps the value, '1' negates it,
                    // so "1050" becomes -5.0.
                    if (temperature.charAt(0) == '0') {
                        tmpAcquiredTemperature = t.doubleValue();
                    } else if (temperature.charAt(0) == '1') {
                        tmpAcquiredTemperature = -t;
                    }
                    // Comma decimal separator regardless of locale, one decimal place and a degree
                    // sign after the number.
                    DecimalFormatSymbols ds = new DecimalFormatSymbols();
                    ds.setDecimalSeparator(',');
                    DecimalFormat temperatureFormatter = new DecimalFormat("0.0°", ds);
                    // With this prefix -5.0 formats as "-5,0°" and 21.5 as "21,5°".
                    temperatureFormatter.setNegativePrefix("-");
                    String temp = temperatureFormatter.format(tmpAcquiredTemperature);
                    // The localized Temperature label is put in front for the toast only; the
                    // speech gets the bare value.
                    displayTemperatureText(this.getString(R.string.Temperature)
                            + ": " + temp);
                    // The same formatted text is spoken, and the service stops after the utterance
                    // completes, through onUtteranceCompleted.
                    speechText(temp);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the reading in a long toast built from a custom layout; the text goes into its
     * heatingText view.
     */
    private void displayTemperatureText(String temperatureText) {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(
                R.layout.vocal_command_temperature_toast_layout, null);
        TextView text = (TextView) layout.findViewById(R.id.heatingText);
        text.setText(temperatureText);
        // A Toast built with new needs setView before show, which the layout above provides.
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Stores the text, then speaks it: the first call creates the engine and the speaking waits
     * for onInit; later calls speak at once on the existing engine.
     */
    private void speechText(String text) {
        mTextToSpeech = text;
        if (mTts == null) {
            // This instance is both context and init listener, so onInit below receives the
            // engine's start result.
            mTts = new TextToSpeech(this, this);
        } else {
            speak();
        }
    }

    @Override
    public void analyzeComponents(String[] components) {

    }

    /**
     * Releases everything this instance may hold: the pending timeout, the speech engine, the
     * binding and the broadcast receiver. Each step checks its own flag or null, so onDestroy
     * works at any stage the command reached, including a stop before any match.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            // Drops a pending timeout so stopMySelf does not run after the service is gone.
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
        if (mTts != null) {
            mTts.stop();
            // stop then shutdown: any queued speech is cut and the engine's resources are
            // released.
            mTts.shutdown();
        }
        doUnbindService();
        // The receiver was registered with two filters; one unregister call removes both
        // registrations.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Handles plant status broadcasts: a connected status sends the prepared frame through the
     * bound service, and an error disconnect shows a toast and stops. All other statuses are
     * ignored.
     */
    @Override
    public void statusDidChange(MHPlantStatus status) {
        if (status == MHPlantStatus.MHPlantStatusConnected) {
            // Relies on the binding having delivered mBoundService before the connected status
            // arrives; the reply to this frame then comes back through analyzeFrame.
            mBoundService.sendFrame(mFrame);
        } else {
            // Both the plain error and the fatal error disconnect are treated the same way.
            if (status == MHPlantStatus.MHPlantStatusDisconnectedWithError
                    || status == MHPlantStatus.MHPlantStatusDisconnectedWithFatalError) {
                Toast.makeText(this, R.string.voice_command_not_process,
                        TOAST_LENGHT).show();
                // Calls stopSelf directly, so unlike stopMySelf it never launches the recognizer
                // again.
                stopSelf();
            }
        }

    }

    /**
     * Runs once per recognizer result: builds the frame and ack, and on a match binds to
     * AHOpenWebNetService and listens for its broadcasts; a miss shows a toast and goes through
     * the normal exit.
     */
    void startSecondService() {
        boolean found;
        // Fills mFrame and mAck as a side effect when it returns true.
        found = prepareFrameAndAck();

        if (!found) {
            Toast.makeText(this, R.string.voice_command_not_matched,
                    TOAST_LENGHT).show();
            stopMySelf();
        } else {
            // The matched toast is shown before any frame is sent, so it only reports that a
            // device and verb were recognized.
            Toast.makeText(this, R.string.voice_command_matched, TOAST_LENGHT)
                    .show();
            // Binding also starts the ten-second timeout.
            doBindService();

            // Registered at most once per instance; the receiver calls back into analyzeFrame and
            // statusDidChange.
            if (broadcastReceiver == null) {
                // register the broadcast receiver

                IntentFilter iffMessage = new IntentFilter(
                        "message");
                // One filter for frame text and one for plant status, both routed to the same
                // receiver.
                IntentFilter iffStatus = new IntentFilter("status");
                broadcastReceiver = new AHOpenWebNetReceiver(this);
                registerReceiver(broadcastReceiver, iffMessage);
                registerReceiver(broadcastReceiver, iffStatus);
            }
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE so the connection service is created if needed; the service
     * reference arrives later in mConnection, and mIsBound tells doUnbindService that an unbind is
     * owed.
     */
    void doBindService() {
        bindService(new Intent(this, AHOpenWebNetService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        mIsBound = true;

        // Removing before posting keeps at most one timeout pending; it runs stopMySelf after
        // 10000 ms, that is ten seconds.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 10000);
    }

    /**
     * Unbinds at most once per bind; further calls do nothing until the next bind.
     */
    void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Splits a transcription on whitespace into tokens: verb first, then the category word, then
     * the title words. In exactly the en, en_GB and en_US default locales, a two-word verb is
     * merged when the first two tokens together equal the TurnOn or TurnOff string, ignoring case.
     * Example: tokens [A, B, C, D] with "A B" equal to TurnOn become ["A B", C, D].
     */
    private String[] checkForRow(String matchRow) {
        String[] ret = matchRow.split("\\s+");
        // Locale.equals compares language, country and variant, so other English locales such as
        // en_AU skip the merge.
        if ((Locale.getDefault().equals(Locale.ENGLISH))
                || (Locale.getDefault().equals(Locale.UK))
                || (Locale.getDefault().equals(Locale.US))) {
            if (ret.length >= 2) {
                // it could be I have to check for two term
                String tmp = String.format("%s %s", ret[0], ret[1]);
                if (tmp.compareToIgnoreCase(this.getString(R.string.TurnOff)) == 0
                        || tmp.compareToIgnoreCase(this
                                .getString(R.string.TurnOn)) == 0) {
                    // tmp is correct. But I have to copy other token
                    String[] ss = new String[ret.length - 1];
                    ss[0] = tmp;
                    // Copies C and D of the example into positions 1 and 2.
                    for (int i = 2; i < ret.length; i++) {
                        ss[i - 1] = ret[i];
                    }

                    return ss;
                }
            }
        }
        // Without a merge the raw split is returned; a row with leading whitespace yields an empty
        // first token, and an empty row yields one empty token, so callers always get at least one
        // element.
        return ret;
    }

    /**
     * Forwards a frame to mPlant; does nothing while mPlant is null.
     */
    public void sendFrame(String message){
        if(mPlant!=null){
            mPlant.sendFrame(message);
        }
    }

    /**
     * Searches the transcriptions for a command and fills mFrame and mAck, returning whether one
     * was found. A row whose first token is the Temperature word goes to
     * prepareSpecialFrameAndAck; otherwise a row of at least three tokens needs a known category
     * word in position 1. The title is the rest of that row, and the verb comes from the first
     * token of the first row, scanning all rows, that the category accepts. The first device whose
     * title matches is used.
     */
    private boolean prepareFrameAndAck() {
        // create ack and frame
        boolean found = false;
        String what;
        // Helper obtained for the application context; every DAO used below comes from it.
        AHDatabaseHelper dbH = AHDatabaseHelper.getHelper(this
                .getApplicationContext());
        // Source titles are loaded first because a sound source title can take the place of a
        // category word, which checkForSources tests.
        ArrayList<String> sourcesName = new ArrayList<String>();
        Dao<AHSoundSystemSource, Integer> source_dao = null;
        try {
            // If this lookup throws, the SQLException is swallowed and sourcesName stays empty, so
            // no row can match a source.
            source_dao = dbH.getSoundsystemSourceDao();
            List<AHSoundSystemSource> sources = source_dao.queryBuilder()
                    .selectColumns("title").query();
            for (int i = 0; i < sources.size(); i++) {
                sourcesName.add(sources.get(i).title);
            }
        } catch (SQLException e) {
        }

        // Rows are tried in recognizer order; the first that yields a frame ends the search.
        for (int i = 0; i < mMatches.size(); i++) {
            String matchRow = mMatches.get(i);
            // Tokens of this row: verb at 0, category at 1, title words from 2 on.
            String cols[] = checkForRow(matchRow);
            // check for temperature or other special frames
            if (canBeSpecialFrame(cols)) {
                // A temperature row stops the search only when a probe or zone matches; otherwise
                // later rows are still tried.
                found = prepareSpecialFrameAndAck(i, cols, dbH);
                if (found) {
                    break;
                }
            } else {
                // Fewer than three tokens cannot hold verb, category and title, so the row is
                // skipped.
                if (cols.length >= 3) {
                    // Category word, compared ignoring case against the localized strings and the
                    // source titles.
                    String who = cols[1];
                    // first check who they ask:
                    if ((who.compareToIgnoreCase(this.getString(R.string.Light)) == 0)
                            || (who.compareToIgnoreCase(this
                                    .getString(R.string.Amplifier)) == 0)
                            || (who.compareToIgnoreCase(this
                                    .getString(R.string.Automation)) == 0)
                            || (who.compareToIgnoreCase(this
                                    .getString(R.string.Automatism)) == 0)
                            || (who.compareToIgnoreCase(this
                                    .getString(R.string.Scenario)) == 0)
                            || (who.compareToIgnoreCase(this
                                    .getString(R.string.Command)) == 0)
                            || checkForSources(sourcesName, who)) {

                        // Each pass of this loop rereads row i and rebuilds the title from it,
                        // while the verb loops inside scan every row.
                        for (int j = 0; j < mMatches.size(); j++) {
                            matchRow = mMatches.get(i);
                            cols = checkForRow(matchRow);
                            if (cols.length >= 3) {
                                // Title is token 2 onward joined by single spaces; example [V, C,
                                // Kitchen, Lamp] gives "Kitchen Lamp".
                                what = cols[2];
                                if (cols.length > 3) {
                                    for (int k = 3; k < cols.length; k++) {
                                        what = what.concat(" " + cols[k]);
                                    }
                                }
                                if (what != null) {
                                    // check for light things
                                    if (who.compareToIgnoreCase(this
                                            .getString(R.string.Light)) == 0) {
                                        List<AHSwitch> switchs;

                                        Dao<AHSwitch, Integer> switch_dao;
                                        try {
                                            switch_dao = dbH.getSwitchDao();
                                            QueryBuilder<AHSwitch, Integer> qb_switch = switch_dao
                                                    .queryBuilder();

                                            // LIKE gets the spoken title with no wildcards added,
                                            // so the stored title must match the whole spoken
                                            // title as a pattern.
                                            switchs = qb_switch.where()
                                                    .like("title", what)
                                                    .query();
                                            // No switch with that title: only the General word is
                                            // handled, choosing between two fixed frames by the
                                            // verb.
                                            if (switchs.isEmpty()) {

                                                // check if what is global
                                                if (what.compareToIgnoreCase(this
                                                        .getString(R.string.General)) == 0) {
                                                    // The verb is looked for across all rows, not only
                                                    // row i: the first row of at least three tokens
                                                    // whose first token is TurnOn or TurnOff decides.
                                                    for (int ii = 0; ii < mMatches.size(); ii++) {
                                                        matchRow = mMatches.get(ii);
                                                        cols = checkForRow(matchRow);
                                                        if (cols.length >= 3) {
                                                            what = cols[0];
                                                            if (what.compareToIgnoreCase(this
                                                                    .getString(R.string.TurnOn)) == 0) {
                                                                // Frame and ack are the same string, so the service
                                                                // stops when the plant sends the frame back.
                                                                mFrame = "*1*1*0##";
                                                                mAck = "*1*1*0##";
                                                                found = true;
                                                                break;
                                                            } else if (what
                                                                    .compareToIgnoreCase(this
                                                                            .getString(R.string.TurnOff)) == 0) {
                                                                mFrame = "*1*0*0##";
                                                                mAck = "*1*0*0##";
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                            } else {
                                                // Only the first matching switch is used when
                                                // several titles match.
                                                AHSwitch sw = switchs.get(0);
                                                String frame;
                                                String ack;
                                                // Verb scan over all rows: TurnOn and TurnOff work
                                                // for any switch, the other verbs only for switches
                                                // in dimmer mode.
                                                for (int ii = 0; ii < mMatches.size(); ii++) {
                                                    matchRow = mMatches.get(ii);
                                                    cols = checkForRow(matchRow);
                                                    if (cols.length >= 3) {
                                                        // Only the first token is read in this scan; rows
                                                        // whose verb is unknown are passed over.
                                                        what = cols[0];
                                                        if (what.compareToIgnoreCase(this
                                                                .getString(R.string.TurnOn)) == 0) {
                                                            // AHOpenWebNetConnectionSwitch builds both the frame
                                                            // to send and the reply expected for this switch and
                                                            // command; the second Pair element carries a value
                                                            // only for the level command.
                                                            Pair<String, String> pair = AHOpenWebNetConnectionSwitch
                                                                    .getMessageAndAck(
                                                                            sw,
                                                                            new Pair<OpenWebNetLightCommand, String>(
                                                                                    AHOpenWebNetConnectionSwitch.OpenWebNetLightCommand.OpenWebNetLightCommandOn,
                                                                                    ""));
                                                            frame = pair.first;
                                                            ack = pair.second;
                                                            mFrame = frame;
                                                            mAck = ack;
                                                            found = true;
                                                            break;
                                                        } else if (what
                                                                .compareToIgnoreCase(this
                                                                        .getString(R.string.TurnOff)) == 0) {
                                                            // Same as the on case with the off command; the
                                                            // break leaves the verb scan at the first row whose
                                                            // verb is known.
                                                            Pair<String, String> pair = AHOpenWebNetConnectionSwitch
                                                                    .getMessageAndAck(
                                                                            sw,
                                                                            new Pair<OpenWebNetLightCommand, String>(
                                                                                    AHOpenWebNetConnectionSwitch.OpenWebNetLightCommand.OpenWebNetLightCommandOff,
                                                                                    ""));
                                                            frame = pair.first;
                                                            ack = pair.second;
                                                            mFrame = frame;
                                                            mAck = ack;
                                                            found = true;
                                                            break;
                                                        }
                                                        // check for dimmer
                                                        try {
                                                            // Increment/Up, Decrement/Down and numeric levels
                                                            // apply only to switches in dimmer mode; for other
                                                            // switches these verbs are passed over and the scan
                                                            // goes on.
                                                            if (sw.getMode() == SwitchMode.LightModeDimmer) {
                                                                if (what.compareToIgnoreCase(this
                                                                        .getString(R.string.Increment)) == 0
                                                                        || what.compareToIgnoreCase(this
                                                                                .getString(R.string.Up)) == 0) {
                                                                    // Raise the dimmer one step; Increment and Up are
                                                                    // synonyms.
                                                                    Pair<String, String> pair = AHOpenWebNetConnectionSwitch
                                                                            .getMessageAndAck(
                                                                                    sw,
                                                                                    new Pair<OpenWebNetLightCommand, String>(
                                                                                            AHOpenWebNetConnectionSwitch.OpenWebNetLightCommand.OpenWebNetLightCommandMore,
                                                                                            ""));
                                                                    frame = pair.first;
                                                                    ack = pair.second;
                                                                    mFrame = frame;
                                                                    mAck = ack;
                                                                    found = true;
                                                                    break;
                                                                } else if (what.compareToIgnoreCase(this
                                                                        .getString(R.string.Decrement)) == 0
                                                                        || what.compareToIgnoreCase(this
                                                                                .getString(R.string.Down)) == 0) {
                                                                    // Lower the dimmer one step; Decrement and Down are
                                                                    // synonyms.
                                                                    Pair<String, String> pair = AHOpenWebNetConnectionSwitch
                                                                            .getMessageAndAck(
                                                                                    sw,
                                                                                    new Pair<OpenWebNetLightCommand, String>(
                                                                                            AHOpenWebNetConnectionSwitch.OpenWebNetLightCommand.OpenWebNetLightCommandLess,
                                                                                            ""));
                                                                    frame = pair.first;
                                                                    ack = pair.second;
                                                                    mFrame = frame;
                                                                    mAck = ack;
                                                                    found = true;
                                                                    break;
                                                                } else {
                                                                    try {
                                                                        // A numeric verb is a level: 2 to 10 inclusive are
                                                                        // accepted and passed on as text, for example "7";
                                                                        // 0, 1, 11 or non-numbers fall through to the next
                                                                        // row.
                                                                        int liv = Integer
                                                                                .parseInt(what);
                                                                        if (liv > 1
                                                                                && liv < 11) {
                                                                            Pair<String, String> pair = AHOpenWebNetConnectionSwitch
                                                                                    .getMessageAndAck(
                                                                                            sw,
                                                                                            new Pair<OpenWebNetLightCommand, String>(
                                                                                                    AHOpenWebNetConnectionSwitch.OpenWebNetLightCommand.OpenWebNetLightCommandTo,
                                                                                                    what));
                                                                            frame = pair.first;
                                                                            ack = pair.second;
                                                                            mFrame = frame;
                                                                            mAck = ack;
                                                                            found = true;
                                                                            break;
                                                                        }
                                                                    } catch (NumberFormatException e) {
                                                                        // ok not a dimmer command
                                                                    }
                                                                }
                                                            }
                                                        } catch (NumberFormatException e) {
                                                        }
                                                    }
                                                }

                                            }
                                        } catch (SQLException e) {
                                        }
                                    } else {
                                        // check if what is for amplifier
                                        List<AHSoundSystemAmplifier> amplifiers = null;
                                        // The amplifier branch follows the light branch, but the
                                        // volume verbs apply to every amplifier and the General
                                        // word selects fixed frames.
                                        if (who
                                                .compareToIgnoreCase(this
                                                        .getString(R.string.Amplifier)) == 0) {
                                            Dao<AHSoundSystemAmplifier, Integer> amplifiers_dao;
                                            try {
                                                amplifiers_dao = dbH.getSoundsystemAmplifierDao();
                                                QueryBuilder<AHSoundSystemAmplifier, Integer> qb_amplifiers = amplifiers_dao
                                                        .queryBuilder();
                                                amplifiers = qb_amplifiers
                                                        .where()
                                                        .like("title", what)
                                                        .query();
                                                // No amplifier title matched: the General word
                                                // selects one of several fixed frames, each used as
                                                // both frame and ack.
                                                if (amplifiers.isEmpty()) {
                                                    // check if what is global
                                                    if (what.compareToIgnoreCase(this
                                                            .getString(R.string.General)) == 0) {
                                                        for (int ii = 0; ii < mMatches
                                                                .size(); ii++) {
                                                            matchRow = mMatches.get(ii);
                                                            cols = checkForRow(matchRow);
                                                            if (cols.length >= 3) {
                                                                what = cols[0];
                                                                if (what.compareToIgnoreCase(this
                                                                        .getString(R.string.TurnOn)) == 0) {
                                                                    // TurnOn and TurnOff each map to their own fixed
                                                                    // general frame.
                                                                    mFrame = "*16*3*0##";
                                                                    mAck = "*16*3*0##";
                                                                    found = true;
                                                                    break;
                                                                } else if (what
                                                                        .compareToIgnoreCase(this
                                                                                .getString(R.string.TurnOff)) == 0) {
                                                                    mFrame = "*16*13*0##";
                                                                    mAck = "*16*13*0##";
                                                                    found = true;
                                                                    break;
                                                                } else if (what
                                                                        .compareToIgnoreCase(this
                                                                                .getString(R.string.Increment)) == 0
                                                                        || what.compareToIgnoreCase(this
                                                                                .getString(R.string.Up)) == 0) {
                                                                    // Increment/Up and Decrement/Down map to two more
                                                                    // fixed general frames.
                                                                    mFrame = "*16*1001*0##";
                                                                    mAck = "*16*1001*0##";
                                                                    found = true;
                                                                    break;
                                                                } else if (what
                                                                        .compareToIgnoreCase(this
                                                                                .getString(R.string.Decrement)) == 0
                                                                        || what.compareToIgnoreCase(this
                                                                                .getString(R.string.Down)) == 0) {
                                                                    mFrame = "*16*1101*0##";
                                                                    mAck = "*16*1101*0##";
                                                                    found = true;
                                                                    break;
                                                                } else {
                                                                    try {
                                                                        // A numeric verb from 0 to 31 is inserted into a
                                                                        // general volume frame; for example 12 gives
                                                                        // "*#16*0*#1*12##".
                                                                        int liv = Integer
                                                                                .parseInt(what);
                                                                        if (liv >= 0
                                                                                && liv < 32) {
                                                                            mFrame = String
                                                                                    .format("*#16*0*#1*%d##",
                                                                                            liv);
                                                                            mAck = String
                                                                                    .format("*#16*0*#1*%d##",
                                                                                            liv);
                                                                            found = true;
                                                                            break;
                                                                        }
                                                                    } catch (NumberFormatException e) {
                                                                        // ok
                                                                        // it's
                                                                        // not a
                                                                        // volume
                                                                        // value
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                } else {
                                                    // First matching amplifier;
                                                    // AHOpenWebNetConnectionSoundAmplifier builds the
                                                    // frame and ack for each verb.
                                                    AHSoundSystemAmplifier ampl = amplifiers
                                                            .get(0);
                                                    String frame;
                                                    String ack;
                                                    for (int ii = 0; ii < mMatches
                                                            .size(); ii++) {
                                                        matchRow = mMatches.get(ii);
                                                        cols = checkForRow(matchRow);
                                                        if (cols.length >= 3) {
                                                            what = cols[0];
                                                            if (what.compareToIgnoreCase(this
                                                                    .getString(R.string.TurnOn)) == 0) {
                                                                // On, Off, More and Less carry no value; only the
                                                                // volume command passes the spoken number.
                                                                Pair<String, String> pair = AHOpenWebNetConnectionSoundAmplifier
                                                                        .getMessageAndAck(
                                                                                ampl,
                                                                                new Pair<OpenWebNetSoundAmplifierCommand, String>(
                                                                                        AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierCommand.OpenWebNetSoundAmplifierCommandOn,
                                                                                        ""));
                                                                frame = pair.first;
                                                                ack = pair.second;
                                                                mFrame = frame;
                                                                mAck = ack;
                                                                found = true;
                                                                break;
                                                            } else if (what
                                                                    .compareToIgnoreCase(this
                                                                            .getString(R.string.TurnOff)) == 0) {
                                                                Pair<String, String> pair = AHOpenWebNetConnectionSoundAmplifier
                                                                        .getMessageAndAck(
                                                                                ampl,
                                                                                new Pair<OpenWebNetSoundAmplifierCommand, String>(
                                                                                        AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierCommand.OpenWebNetSoundAmplifierCommandOff,
                                                                                        ""));
                                                                frame = pair.first;
                                                                ack = pair.second;
                                                                mFrame = frame;
                                                                mAck = ack;
                                                                found = true;
                                                                break;
                                                            } else if (what
                                                                    .compareToIgnoreCase(this
                                                                            .getString(R.string.Increment)) == 0
                                                                    || what.compareToIgnoreCase(this
                                                                            .getString(R.string.Up)) == 0) {
                                                                Pair<String, String> pair = AHOpenWebNetConnectionSoundAmplifier
                                                                        .getMessageAndAck(
                                                                                ampl,
                                                                                new Pair<OpenWebNetSoundAmplifierCommand, String>(
                                                                                        AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierCommand.OpenWebNetSoundAmplifierCommandMore,
                                                                                        ""));
                                                                frame = pair.first;
                                                                ack = pair.second;
                                                                mFrame = frame;
                                                                mAck = ack;
                                                                found = true;
                                                                break;
                                                            } else if (what
                                                                    .compareToIgnoreCase(this
                                                                            .getString(R.string.Decrement)) == 0
                                                                    || what.compareToIgnoreCase(this
                                                                            .getString(R.string.Down)) == 0) {
                                                                Pair<String, String> pair = AHOpenWebNetConnectionSoundAmplifier
                                                                        .getMessageAndAck(
                                                                                ampl,
                                                                                new Pair<OpenWebNetSoundAmplifierCommand, String>(
                                                                                        AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierCommand.OpenWebNetSoundAmplifierCommandLess,
                                                                                        ""));
                                                                frame = pair.first;
                                                                ack = pair.second;
                                                                mFrame = frame;
                                                                mAck = ack;
                                                                found = true;
                                                                break;
                                                            } else {
                                                                try {
                                                                    // Volume levels 0 to 31 inclusive are accepted here,
                                                                    // a wider range than the dimmer's 2 to 10.
                                                                    int liv = Integer
                                                                            .parseInt(what);
                                                                    if (liv >= 0
                                                                            && liv < 32) {
                                                                        Pair<String, String> pair = AHOpenWebNetConnectionSoundAmplifier
                                                                                .getMessageAndAck(
                                                                                        ampl,
                                                                                        new Pair<OpenWebNetSoundAmplifierCommand, String>(
                                                                                                AHOpenWebNetConnectionSoundAmplifier.OpenWebNetSoundAmplifierCommand.OpenWebNetSoundAmplifierCommandTo,
                                                                                                what));
                                                                        frame = pair.first;
                                                                        ack = pair.second;
                                                                        mFrame = frame;
                                                                        mAck = ack;
                                                                        found = true;
                                                                        break;
                                                                    }
                                                                } catch (NumberFormatException e) {
                                                                    // ok
                                                                    // it's
                                                                    // not a
                                                                    // volume
                                                                    // value
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            } catch (SQLException e) {
                                            }
                                        } else {
                                            // Automation and Automatism are two category words for
                                            // the same device table.
                                            if ((who
                                                    .compareToIgnoreCase(this
                                                    .getString(R.string.Automation)) == 0)
                                                    || (who
                                                    .compareToIgnoreCase(this
                                                    .getString(R.string.Automatism)) == 0)) {

                                                List<AHAutomation> automations;

                                                Dao<AHAutomation, Integer> automation_Dao;
                                                try {
                                                    automation_Dao = dbH
                                                            .getAutomationDao();
                                                    QueryBuilder<AHAutomation, Integer> qb_automation = automation_Dao
                                                            .queryBuilder();

                                                    automations = qb_automation
                                                            .where()
                                                            .like("title", what)
                                                            .query();

                                                    // No matching automation gives no frame; this
                                                    // category has no General case.
                                                    if (!automations.isEmpty()) {

                                                        AHAutomation aut = automations
                                                                .get(0);
                                                        String frame;
                                                        String ack;
                                                        for (int ii = 0; ii < mMatches
                                                                .size(); ii++) {
                                                            matchRow = mMatches
                                                                    .get(ii);
                                                            cols = checkForRow(matchRow);
                                                            if (cols.length >= 3) {
                                                                what = cols[0];
                                                                // Verb groups: TurnOn, open or Up give the up/on
                                                                // command, TurnOff, stop or stop2 give stop/off, and
                                                                // Down or close give down.
                                                                if (what.compareToIgnoreCase(this
                                                                        .getString(R.string.TurnOn)) == 0
                                                                        || what.compareToIgnoreCase(this
                                                                                .getString(R.string.open)) == 0
                                                                        || what.compareToIgnoreCase(this
                                                                                .getString(R.string.Up)) == 0) {
                                                                    // The value element is empty for every automation
                                                                    // command.
                                                                    Pair<String, String> pair = AHOpenWebNetConnectionAutomation
                                                                            .getMessageAndAck(
                                                                                    aut,
                                                                                    new Pair<OpenWebNetAutomationCommand, String>(
                                                                                            AHOpenWebNetConnectionAutomation.OpenWebNetAutomationCommand.OpenWebNetAutomationCommandUpOn,
                                                                                            ""));
                                                                    frame = pair.first;
                                                                    ack = pair.second;
                                                                    mFrame = frame;
                                                                    mAck = ack;
                                                                    found = true;
                                                                    break;
                                                                } else if (what
                                                                        .compareToIgnoreCase(this
                                                                                .getString(R.string.TurnOff)) == 0
                                                                        || what.compareToIgnoreCase(this
                                                                                .getString(R.string.stop)) == 0
                                                                        || what.compareToIgnoreCase(this
                                                                                .getString(R.string.stop2)) == 0) {
                                                                    Pair<String, String> pair = AHOpenWebNetConnectionAutomation
                                                                            .getMessageAndAck(
                                                                                    aut,
                                                                                    new Pair<OpenWebNetAutomationCommand, String>(
                                                                                            AHOpenWebNetConnectionAutomation.OpenWebNetAutomationCommand.OpenWebNetAutomationCommandStopOff,
                                                                                            ""));
                                                                    frame = pair.first;
                                                                    ack = pair.second;
                                                                    mFrame = frame;
                                                                    mAck = ack;
                                                                    found = true;
                                                                    break;
                                                                } else if (what
                                                                        .compareToIgnoreCase(this
                                                                                .getString(R.string.Down)) == 0
                                                                        || what.compareToIgnoreCase(this
                                                                                .getString(R.string.close)) == 0) {
                                                                    Pair<String, String> pair = AHOpenWebNetConnectionAutomation
                                                                            .getMessageAndAck(
                                                                                    aut,
                                                                                    new Pair<OpenWebNetAutomationCommand, String>(
                                                                                            AHOpenWebNetConnectionAutomation.OpenWebNetAutomationCommand.OpenWebNetAutomationCommandDown,
                                                                                            ""));
                                                                    frame = pair.first;
                                                                    ack = pair.second;
                                                                    mFrame = frame;
                                                                    mAck = ack;
                                                                    found = true;
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                    }
                                                } catch (SQLException e) {
                                                    // fatal error
                                                }
                                            } else {
                                                if (who
                                                        .compareToIgnoreCase(this
                                                        .getString(R.string.Scenario)) == 0) {
                                                    // Scenarios choose both the connection class and the
                                                    // accepted verbs from the scenario's mode.
                                                    List<AHScenario> scenarios;

                                                    Dao<AHScenario, Integer> scenario_dao;
                                                    try {
                                                        scenario_dao = dbH.getScenarioDao();
                                                        QueryBuilder<AHScenario, Integer> qb_scenario = scenario_dao
                                                                .queryBuilder();

                                                        scenarios = qb_scenario
                                                                .where()
                                                                .like("title", what)
                                                                .query();
                                                        // No matching scenario gives no frame and the row
                                                        // search continues.
                                                        if (!scenarios.isEmpty()) {
                                                            AHScenario scen = scenarios
                                                                    .get(0);
                                                            String frame;
                                                            String ack;
                                                            for (int ii = 0; ii < mMatches
                                                                    .size(); ii++) {
                                                                matchRow = mMatches.get(ii);
                                                                cols = checkForRow(matchRow);
                                                                if (cols.length >= 3) {
                                                                    what = cols[0];
                                                                    // Normal-mode scenarios accept only start or active;
                                                                    // the other modes checked below also accept Enable,
                                                                    // Disable and stop, stop2 or disactive.
                                                                    if (scen.getMode() == ScenarioMode.ScenarioModeNormal) {

                                                                        if (what.compareToIgnoreCase(this
                                                                                .getString(R.string.start)) == 0
                                                                                || what.compareToIgnoreCase(this
                                                                                        .getString(R.string.active)) == 0) {
                                                                            Pair<String, String> pair = AHOpenWebNetConnectionScenario
                                                                                    .getMessageAndAck(
                                                                                            scen,
                                                                                            new Pair<OpenWebNetScenarioCommand, String>(
                                                                                                    AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStart,
                                                                                                    ""));
                                                                            frame = pair.first;
                                                                            ack = pair.second;
                                                                            mFrame = frame;
                                                                            mAck = ack;
                                                                            found = true;
                                                                            break;
                                                                        }
                                                                    } else if (scen.getMode() == ScenarioMode.ScenarioModeImproved) {
                                                                        if (what.compareToIgnoreCase(this
                                                                                .getString(R.string.Enable)) == 0) {
                                                                            // Improved and CenPlus modes share the command enum
                                                                            // of the normal scenario class but build their
                                                                            // frames through their own connection classes.
                                                                            Pair<String, String> pair = AHOpenWebNetConnectionImprovedScenario
                                                                                    .getMessageAndAck(
                                                                                            scen,
                                                                                            new Pair<OpenWebNetScenarioCommand, String>(
                                                                                                    AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandEnable,
                                                                                                    ""));
                                                                            frame = pair.first;
                                                                            ack = pair.second;
                                                                            mFrame = frame;
                                                                            mAck = ack;
                                                                            found = true;
                                                                            break;
                                                                        } else if (what.compareToIgnoreCase(this
                                                                                .getString(R.string.Disable)) == 0) {
                                                                            Pair<String, String> pair = AHOpenWebNetConnectionImprovedScenario
                                                                                    .getMessageAndAck(
                                                                                            scen,
                                                                                            new Pair<OpenWebNetScenarioCommand, String>(
                                                                                                    AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandDisable,
                                                                                                    ""));
                                                                            frame = pair.first;
                                                                            ack = pair.second;
                                                                            mFrame = frame;
                                                                            mAck = ack;
                                                                            found = true;
                                                                            break;
                                                                        } else if (what.compareToIgnoreCase(this
                                                                                .getString(R.string.start)) == 0
                                                                                || what.compareToIgnoreCase(this
                                                                                        .getString(R.string.active)) == 0) {
                                                                            Pair<String, String> pair = AHOpenWebNetConnectionImprovedScenario
                                                                                    .getMessageAndAck(
                                                                                            scen,
                                                                                            new Pair<OpenWebNetScenarioCommand, String>(
                                                                                                    AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStart,
                                                                                                    ""));
                                                                            frame = pair.first;
                                                                            ack = pair.second;
                                                                            mFrame = frame;
                                                                            mAck = ack;
                                                                            found = true;
                                                                            break;
                                                                        } else if (what.compareToIgnoreCase(this
                                                                                .getString(R.string.stop)) == 0
                                                                                || what.compareToIgnoreCase(this
                                                                                        .getString(R.string.stop2)) == 0
                                                                                || what.compareToIgnoreCase(this
                                                                                        .getString(R.string.disactive)) == 0) {
                                                                            Pair<String, String> pair = AHOpenWebNetConnectionImprovedScenario
                                                                                    .getMessageAndAck(
                                                                                            scen,
                                                                                            new Pair<OpenWebNetScenarioCommand, String>(
                                                                                                    AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStop,
                                                                                                    ""));
                                                                            frame = pair.first;
                                                                            ack = pair.second;
                                                                            mFrame = frame;
                                                                            mAck = ack;
                                                                            found = true;
                                                                            break;
                                                                        }
                                                                    } else if (scen.getMode() == ScenarioMode.ScenarioModeCenPlus) {
                                                                        if (what.compareToIgnoreCase(this
                                                                                .getString(R.string.Enable)) == 0) {
                                                                            Pair<String, String> pair = AHOpenWebNetConnectionCenPlusScenario
                                                                                    .getMessageAndAck(
                                                                                            scen,
                                                                                            new Pair<OpenWebNetScenarioCommand, String>(
                                                                                                    AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandEnable,
                                                                                                    ""));
                                                                            frame = pair.first;
                                                                            ack = pair.second;
                                                                            mFrame = frame;
                                                                            mAck = ack;
                                                                            found = true;
                                                                            break;
                                                                        } else if (what.compareToIgnoreCase(this
                                                                                .getString(R.string.Disable)) == 0) {
                                                                            Pair<String, String> pair = AHOpenWebNetConnectionCenPlusScenario
                                                                                    .getMessageAndAck(
                                                                                            scen,
                                                                                            new Pair<OpenWebNetScenarioCommand, String>(
                                                                                                    AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandDisable,
                                                                                                    ""));
                                                                            frame = pair.first;
                                                                            ack = pair.second;
                                                                            mFrame = frame;
                                                                            mAck = ack;
                                                                            found = true;
                                                                            break;
                                                                        } else if (what.compareToIgnoreCase(this
                                                                                .getString(R.string.start)) == 0
                                                                                || what.compareToIgnoreCase(this
                                                                                        .getString(R.string.active)) == 0) {
                                                                            Pair<String, String> pair = AHOpenWebNetConnectionCenPlusScenario
                                                                                    .getMessageAndAck(
                                                                                            scen,
                                                                                            new Pair<OpenWebNetScenarioCommand, String>(
                                                                                                    AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStart,
                                                                                                    ""));
                                                                            frame = pair.first;
                                                                            ack = pair.second;
                                                                            mFrame = frame;
                                                                            mAck = ack;
                                                                            found = true;
                                                                            break;
                                                                        } else if (what.compareToIgnoreCase(this
                                                                                .getString(R.string.stop)) == 0
                                                                                || what.compareToIgnoreCase(this
                                                                                        .getString(R.string.stop2)) == 0
                                                                                || what.compareToIgnoreCase(this
                                                                                        .getString(R.string.disactive)) == 0) {
                                                                            Pair<String, String> pair = AHOpenWebNetConnectionCenPlusScenario
                                                                                    .getMessageAndAck(
                                                                                            scen,
                                                                                            new Pair<OpenWebNetScenarioCommand, String>(
                                                                                                    AHOpenWebNetConnectionScenario.OpenWebNetScenarioCommand.OpenWebNetScenarioCommandStop,
                                                                                                    ""));
                                                                            frame = pair.first;
                                                                            ack = pair.second;
                                                                            mFrame = frame;
                                                                            mAck = ack;
                                                                            found = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    } catch (SQLException e) {
                                                        // fatal error
                                                    }
                                                } else {
                                                    // Stored commands carry their own frame and are sent
                                                    // unchanged.
                                                    if (who
                                                            .compareToIgnoreCase(this
                                                                    .getString(R.string.Command)) == 0) {
                                                        List<AHCommand> commands;

                                                        Dao<AHCommand, Integer> command_dao;
                                                        try {
                                                            command_dao = dbH.getCommandDao();
                                                            QueryBuilder<AHCommand, Integer> qb_command = command_dao
                                                                    .queryBuilder();

                                                            commands = qb_command.where()
                                                                    .like("title", what)
                                                                    .query();
                                                            // Only the first command whose title matches is
                                                            // used.
                                                            if (!commands.isEmpty()) {
                                                                AHCommand com = commands
                                                                        .get(0);
                                                                for (int ii = 0; ii < mMatches
                                                                        .size(); ii++) {
                                                                    matchRow = mMatches
                                                                            .get(ii);
                                                                    cols = checkForRow(matchRow);
                                                                    if (cols.length >= 3) {
                                                                        what = cols[0];

                                                                        // Only start or active triggers a stored command.
                                                                        if (what.compareToIgnoreCase(this
                                                                                .getString(R.string.start)) == 0
                                                                                || what.compareToIgnoreCase(this
                                                                                        .getString(R.string.active)) == 0) {
                                                                            // The stored frame is sent as it is, with no
                                                                            // connection class involved.
                                                                            mFrame = com.frame;
                                                                            // Empty ack: analyzeFrame ignores every reply for
                                                                            // this command, so the ten-second timeout ends it.
                                                                            mAck = "";
                                                                            found = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                }

                                                            }
                                                        } catch (SQLException e) {
                                                            // fatal error
                                                        }
                                                    } else {
                                                        // check for source
                                                        // (SoundSystem)
                                                        if (checkForSources(
                                                                sourcesName, who)) {
                                                            // Source branch: the category token is a source
                                                            // title and the rest of the row names an ambient;
                                                            // start or active switches that ambient to the
                                                            // source's address.
                                                            List<AHSoundSystemSource> src;
                                                            try {
                                                                // source_dao is set here, since checkForSources can
                                                                // only pass when the earlier title query succeeded
                                                                // and filled sourcesName.
                                                                QueryBuilder<AHSoundSystemSource, Integer> qb_src = source_dao
                                                                        .queryBuilder();
                                                                // The source is looked up by the category token,
                                                                // which already matched one of the loaded titles
                                                                // ignoring case.
                                                                src = qb_src.where()
                                                                        .like("title", who)
                                                                        .query();
                                                                if (!src.isEmpty()) {
                                                                    AHSoundSystemSource com = src
                                                                            .get(0);
                                                                    List<AHSoundSystemAmbient> ambients;
                                                                    Dao<AHSoundSystemAmbient, Integer> soundSystemAmbient_Dao = dbH
                                                                            .getSoundsystemAmbientDao();
                                                                    QueryBuilder<AHSoundSystemAmbient, Integer> qb_ambient = soundSystemAmbient_Dao
                                                                            .queryBuilder();

                                                                    // The ambient is looked up by the spoken title.
                                                                    ambients = qb_ambient.where()
                                                                            .like("title", what)
                                                                            .query();
                                                                    if (!ambients.isEmpty()) {
                                                                        AHSoundSystemAmbient amb = ambients
                                                                                .get(0);
                                                                        String frame;
                                                                        String ack;
                                                                        for (int ii = 0; ii < mMatches
                                                                                .size(); ii++) {
                                                                            matchRow = mMatches
                                                                                    .get(ii);
                                                                            cols = checkForRow(matchRow);
                                                                            if (cols.length >= 3) {
                                                                                what = cols[0];
                                                                                if (what.compareToIgnoreCase(this
                                                                                        .getString(R.string.start)) == 0
                                                                                        || what.compareToIgnoreCase(this
                                                                                                .getString(R.string.active)) == 0) {
                                                                                    // The source's address is the value passed with the
                                                                                    // switch-source command for this ambient.
                                                                                    Pair<String, String> pair = AHOpenWebNetConnectionSoundAmbient
                                                                                            .getMessageAndAck(
                                                                                                    amb,
                                                                                                    new Pair<OpenWebNetSoundAmbientCommand, String>(
                                                                                                            AHOpenWebNetConnectionSoundAmbient.OpenWebNetSoundAmbientCommand.OpenWebNetSoundAmbientCommandSwitchSource,
                                                                                                            com.address));
                                                                                    frame = pair.first;
                                                                                    ack = pair.second;
                                                                                    mFrame = frame;
                                                                                    mAck = ack;
                                                                                    found = true;
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }

                                                                    }
                                                                }
                                                            } catch (SQLException e) {
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // A match found in a verb scan ends this loop here and the row loop
                            // just below.
                            if (found) {
                                break;
                            }
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
        }
        // False when no row matched; mFrame and mAck then keep whatever they held before.
        return found;
    }

    /**
     * Linear, case-insensitive comparison of the category token against the preloaded source
     * titles; an empty list always yields false.
     */
    private boolean checkForSources(ArrayList<String> sourcesName, String who) {
        for (int i = 0; i < sourcesName.size(); i++) {
            if (sourcesName.get(i).equalsIgnoreCase(who)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a first token equal to the Temperature word, ignoring case, marks a row as special;
     * checkForRow always returns at least one element, so cols[0] exists even for an empty row.
     */
    private boolean canBeSpecialFrame(String[] cols) {
        String what = cols[0];
        if (what.compareToIgnoreCase(this
                .getString(R.string.Temperature)) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Handles rows of the form Temperature followed by a place name: the name is token 1 onward
     * joined by spaces, looked up first among external probes, then slave probes, then zones. The
     * first hit sets mFrame and mAck from its connection class and returns true; no hit, or an SQL
     * error, returns false.
     */
    private boolean prepareSpecialFrameAndAck(int index, String[] cols,
                                              AHDatabaseHelper dbH) {
        String what = cols[0];
        if (what.compareToIgnoreCase(this
                .getString(R.string.Temperature)) == 0) {
            for (int j = 0; j < mMatches.size(); j++) {
                // Reads the row at the given index on every pass, so each pass repeats the same
                // lookup.
                String matchRow = mMatches.get(index);
                String[] ss = checkForRow(matchRow);
                // At least two tokens are needed: the Temperature word and a place.
                if (ss.length >= 2) {
                    String where = ss[1];
                    // Example: [Temperature, Living, Room] gives where "Living Room".
                    if (ss.length > 2) {
                        for (int k = 2; k < ss.length; k++) {
                            where = where.concat(" " + ss[k]);
                        }
                    }
                    if (where != null) {
                        try {
                            Dao<AHThermoregulationExternalProbe, Integer> externalProbe_dao;
                            Dao<AHThermoregulationSlaveProbe, Integer> slaveProbe_dao;
                            Dao<AHThermoregulationZone, Integer> zone_dao;
                            List<AHThermoregulationExternalProbe> externalProbes;
                            List<AHThermoregulationSlaveProbe> slaveProbes;
                            externalProbe_dao = dbH.getThermoregulationExternalProbeDao();
                            QueryBuilder<AHThermoregulationExternalProbe, Integer> qb_externalProbe = externalProbe_dao.queryBuilder();
                            externalProbes = qb_externalProbe.where().like("title", where).query();
                            // The lookup order sets priority when the same title exists in more
                            // than one table: external probe, then slave probe, then zone.
                            if (!externalProbes.isEmpty()) {
                                AHThermoregulationExternalProbe exProbe = externalProbes.get(0);
                                Pair<String, String> pair = AHOpenWebNetConnectionThermoExternalProbe
                                        .getMessageAndAck(exProbe);

                                // The ack later serves as the prefix that processTemperatureValue
                                // strips from the reply.
                                mFrame = pair.first;
                                mAck = pair.second;
                                return true;
                            } else {
                                slaveProbe_dao = dbH
                                        .getThermoregulationSlaveProbeDao();
                                QueryBuilder<AHThermoregulationSlaveProbe, Integer> qb_slaveProbe = slaveProbe_dao
                                        .queryBuilder();
                                slaveProbes = qb_slaveProbe.where()
                                        .like("title", where).query();
                                // Slave probes are only searched when no external probe matched.
                                if (!slaveProbes.isEmpty()) {
                                    AHThermoregulationSlaveProbe slProbe = slaveProbes.get(0);
                                    Pair<String, String> pair = AHOpenWebNetConnectionThermoSlaveProbe
                                            .getMessageAndAck(slProbe);
                                    mFrame = pair.first;
                                    mAck = pair.second;
                                    return true;
                                } else {
                                    List<AHThermoregulationZone> zones;
                                    zone_dao = dbH.getThermoregulationZoneDao();
                                    QueryBuilder<AHThermoregulationZone, Integer> qb_zone = zone_dao
                                            .queryBuilder();
                                    zones = qb_zone.where().like("title", where)
                                            .query();
                                    // Zones are the last table tried; no zone match leaves this
                                    // pass without a frame.
                                    if (!zones.isEmpty()) {
                                        AHThermoregulationZone zz = zones
                                                .get(0);
                                        Pair<String, String> pair = AHOpenWebNetConnectionThermoZone
                                                .getMessageAndAck(zz);
                                        mFrame = pair.first;
                                        mAck = pair.second;
                                        return true;
                                    }
                                }
                            }
                        } catch (SQLException e) {
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Engine ready: registers for completion so the service can stop after speaking, then speaks
     * the stored text. On failure the reading stays on screen only and the service takes the
     * normal exit.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            mTts.setOnUtteranceCompletedListener(this);
            speak();
        } else {
            // if tts is not correct initialization, service is stopped
            stopMySelf();
        }

    }

    /**
     * An utterance id is required for the completion callback to fire; QUEUE_ADD appends the text
     * behind anything already queued.
     */
    private void speak() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
        mTts.speak(mTextToSpeech, TextToSpeech.QUEUE_ADD, params);
    }

    /**
     * Ends the command once the reading has been spoken, whatever the utterance id.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // when speak has completed, stop service
        stopMySelf();
    }
}
