/*
 * End-to-end voice tests. The app launched with the voice action starts AHVoiceRecognitionService,
 * which opens the speech recogniser. say() plays the recogniser's part by sending words through
 * the pending intent it was given, and the restarted service matches them against switches and
 * thermoregulation zones stored through the activity's helper. Matched commands reach the gateway
 * through AHOpenWebNetService, bound to a Robolectric-built instance, and replies come back as bus
 * frames. Each round ends with the recogniser opened again, unless the restart preference is
 * false.
 */
package com.quavotro.atmyhomelib.voice;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.model.AHSwitch;
import com.quavotro.atmyhomelib.model.AHThermoregulationZone;
import com.quavotro.atmyhomelib.service.AHOpenWebNetService;
import com.quavotro.atmyhomelib.service.AHVoiceRecognitionService;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.quavotro.atmyhomelib.AHTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GatewayStandIn g;
    private ServiceController<AHOpenWebNetService> plantService;

    @After
    public void stop() throws Exception {
        // g is null only when startOn was never reached.
        if (g != null) g.stop();
    }

    /** The app on a plant at the stand-in; the plant service is bound when asked, created then (BIND_AUTO_CREATE). */
    private AHMainActivity startOn(GatewayStandIn gateway) throws Exception {
        int port = (g = gateway).start();
        AHMainActivity a = start("127.0.0.1:" + port, "12345");
        plantService = Robolectric.buildService(AHOpenWebNetService.class);
        // onBind is called on the built service before its create(), so the binder exists before
        // the service's onCreate runs; the tests call create() only after the words are matched.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AHOpenWebNetService.class),
                plantService.get().onBind(null));
        return a;
    }

    /** The app started with the voice action, as the manifest resolves it; the service it starts runs. */
    private void voiceAction() {
        Intent voice = new Intent("action_voice_recognition").setPackage(app.getPackageName());
        // Fails when the manifest no longer routes this action to AHMainActivity.
        assertEquals(AHMainActivity.class.getName(),
                app.getPackageManager().resolveActivity(voice, 0).activityInfo.name);
        Robolectric.buildActivity(AHMainActivity.class, voice).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AHVoiceRecognitionService.class.getName(), started.getComponent().getClassName());
        // The service starts with startId 1; say() restarts it with startId 2.
        Robolectric.buildService(AHVoiceRecognitionService.class, started).create().startCommand(0, 1);
    }

    /** The recogniser is open; it hands its results to the service as its pending intent says. */
    private AHVoiceRecognitionService say(String... words) throws Exception {
        // Consumes the recogniser start, so each call to say() needs one fresh opening from the
        // previous round.
        Intent recogniser = shadowOf(app).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recogniser.getAction());
        PendingIntent results = recogniser.getParcelableExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT);
        // The fill-in intent carries the words as EXTRA_RESULTS; the pending intent routes them
        // back to the service, which is then run with that intent.
        results.send(app, 0, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(words))));
        Intent handed = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(AHVoiceRecognitionService.class, handed).create().startCommand(0, 2).get();
    }

    private boolean recogniserOpened() {
        // Peeks without consuming, so it can be polled by waitFor and the opening is still there
        // for the next say().
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next != null && RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(next.getAction());
    }

    @Test
    public void lightTurnedOnByVoice() throws Exception {
        AHMainActivity a = startOn(new GatewayStandIn(0, "12345"));
        assertNull(shadowOf(app).getNextStartedService()); // a plain start leaves the voice alone
        AHSwitch light = new AHSwitch();
        light.title = "Kitchen";
        light.address = "0202";
        // The stored title is what the spoken words are matched against, and the address decides
        // the frame sent below.
        a.getHelper().getSwitchDao().create(light);

        voiceAction();
        say("Turn on Light Kitchen", "turn on light kitchens");
        assertEquals("Voice command matched", ShadowToast.getTextOfLatestToast());
        // Created only after the match: the command reaches the gateway once the plant service
        // runs.
        plantService.create();
        waitFor(() -> "1".equals(g.state("1", "22")));
        // The two frames sent while opening, then the switch command.
        assertEquals("[*#13**15##, *#13**16##, *1*1*22##]", g.received().toString());
        // The gateway's change is the acknowledgement: the round ends and the recogniser opens again.
        waitFor(this::recogniserOpened);
    }

    @Test
    public void temperatureAskedByVoice() throws Exception {
        AHMainActivity a = startOn(new GatewayStandIn(0, "12345"));
        AHThermoregulationZone zone = new AHThermoregulationZone();
        zone.title = "Living room";
        zone.address = "1";
        a.getHelper().getThermoregulationZoneDao().create(zone);

        voiceAction();
        say("Temperature living room");
        plantService.create();
        // The zone's temperature request has been sent; the reply is pushed next.
        waitFor(() -> g.received().contains("*#4*1##"));
        // The zone's probe reports on the bus; the service shows and speaks it.
        g.bus("*#4*1*0*1035##");
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine does not initialise itself, so the test reports SUCCESS before
        // anything can be spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The expected text uses a comma as decimal separator, and both the toast and the speech
        // are checked against it.
        assertEquals("-3,5°", tts.getLastSpokenText());
        assertEquals("Temperature: -3,5°",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.heatingText)).getText().toString());
        // Spoken to the end, the round ends.
        waitFor(this::recogniserOpened);
    }

    @Test
    public void unmatchedAndEmptyWords() throws Exception {
        startOn(new GatewayStandIn(0, "12345"));
        voiceAction();
        say("Turn on Light Garage", "turn on light garages");
        // Words matching no stored device give "not matched"; an empty result list below gives
        // "failed".
        assertEquals("Voice command not matched", ShadowToast.getTextOfLatestToast());
        say();
        assertEquals("Voice command failed", ShadowToast.getTextOfLatestToast());
        // One recogniser opening is still pending after the two rounds, and consuming it leaves
        // none, so each round opens it exactly once.
        assertTrue(recogniserOpened());
        shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity()); // the recogniser opens once a round

        // commit() writes at once, so the service reads false in the next round. With it false,
        // the service stops itself after the round and no recogniser is opened.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("restartAfterEachVocalCommand", false).commit();
        voiceAction();
        AHVoiceRecognitionService s = say("Open the door");
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
