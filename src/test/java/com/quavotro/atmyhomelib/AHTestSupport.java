package com.quavotro.atmyhomelib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.config.AHPlantConfig;
import com.quavotro.atmyhomelib.activity.view.AHHomeGridActivity;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app started as Android starts it, a plant, and waiting. */
public final class AHTestSupport {

    private AHTestSupport() {
    }

    /**
     * Starts the app as {@link #launch()} does. A first start shows the plant set-up: it is filled
     * in as a user would (title "Home", host "127.0.0.1:PORT", password) and accepted, and the
     * home grid follows.
     */
    public static AHMainActivity start(String host, String password) throws Exception {
        AHMainActivity activity = launch();
        if (current(activity) instanceof AHPlantConfig) {
            field(activity, "Title").setText("Home");
            field(activity, "Address").setText(host);
            field(activity, "Password").setText(password);
            withText(current(activity).getView(), "Accept").get(0).performClick();
            waitFor(() -> current(activity) instanceof AHHomeGridActivity);
        }
        return activity;
    }

    /** Starts the manifest's launcher activity (with no database helper left by an earlier test). */
    public static AHMainActivity launch() {
        AHDatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).close();
        // The host decodes no media: the click sound is made known to its media player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.click), new ShadowMediaPlayer.MediaInfo(100, 0));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        if (!name.equals(AHMainActivity.class.getName())) throw new AssertionError(name);
        AHMainActivity activity = Robolectric.buildActivity(AHMainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    public static Fragment current(AHMainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The input of the editor row with this label. */
    public static EditText field(AHMainActivity a, String label) {
        for (View v : withText(current(a).getView(), label)) {
            if (v.getId() == R.id.textView) {
                View row = (View) v.getParent();
                View e = row.findViewById(R.id.editText);
                return (EditText) (e != null ? e : row.findViewById(R.id.textViewContent));
            }
        }
        throw new AssertionError(label);
    }

    public static ArrayList<View> withText(View root, String text) {
        ArrayList<View> out = new ArrayList<View>();
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out;
    }

    /** Opens a screen as the app does, on top of the current one. */
    public static <F extends Fragment> F open(AHMainActivity activity, F fragment, Bundle arguments) {
        activity.pushFragment(fragment, arguments);
        idle();
        return fragment;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
