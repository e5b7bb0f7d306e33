package com.quavotro.atmyhomelib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHPlant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app started as Android starts it, a plant, and waiting. */
public final class AHTestSupport {

    private AHTestSupport() {
    }

    /** Starts the manifest's launcher activity (with no database helper left by an earlier test). */
    public static AHMainActivity start() {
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

    /** Points the current plant at host ("127.0.0.1:PORT") with this password. */
    public static AHPlant plant(AHMainActivity activity, String host, String password) throws Exception {
        List<AHPlant> plants = activity.getHelper().getPlantDao().queryForAll();
        AHPlant plant = plants.isEmpty() ? new AHPlant() : plants.get(0);
        plant.title = "Home";
        plant.hostname = host;
        plant.password = password;
        activity.getHelper().getPlantDao().createOrUpdate(plant);
        return plant;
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
