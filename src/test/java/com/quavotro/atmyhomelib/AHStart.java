/*
 * Starts the app under Robolectric the way the launcher does, can push one more screen named by a
 * system property, draws the whole window into a 720 by 1280 bitmap saved as a PNG, and prints
 * every visible, non-empty text. start() resolves the launcher activity from the package manager
 * and builds it. It drains the main looper so any pushed fragment is attached before the window is
 * measured, laid out and drawn. printTexts then walks that same view tree, indenting by depth.
 */
package com.quavotro.atmyhomelib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavotro.atmyhomelib.activity.IMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app under Robolectric as Android starts it (the manifest's launcher
 * activity), optionally opens one screen, keeps a screenshot as a PNG and prints the texts shown.
 *
 *   mvn -q test -Dtest=AHStart -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen=FRAGMENT_CLASS] [-Dshot=FILE]
 *
 * FRAGMENT_CLASS is a screen's class name, e.g. activity.view.AHSwitchActivity (the package of
 * the app may be left out). The screenshot goes to FILE, by default target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AHStart {

    @Test
    public void start() throws Exception {
        // Limiting the intent to the app's own package makes resolveActivity return the manifest's
        // launcher activity and no other app's.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity, so the
        // screenshot is always of a real activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Robolectric's setup() runs the activity through create, start, resume and visible, as a
        // real launch would.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            // A name starting with "com." is used as it is; otherwise the app's package is put in
            // front, so "activity.view.AHSwitchActivity" becomes
            // "com.quavotro.atmyhomelib.activity.view.AHSwitchActivity". The cast requires the
            // launcher activity to implement IMainActivity.
            String name = screen.startsWith("com.") ? screen : "com.quavotro.atmyhomelib." + screen;
            ((IMainActivity) activity).pushFragment((Fragment) Class.forName(name).newInstance(), null);
        }
        // The fragment transaction is posted, not run at once; idling the main looper commits it
        // before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView().getRootView();
        // EXACTLY specs force the tree to 720 by 1280 whatever the views ask for, matching the
        // bitmap so the drawing is neither clipped nor padded.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("shot", "target/screen.png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getTitle() + " -> " + file.getAbsolutePath());
        printTexts(root, "");
    }

    /**
     * A view that is INVISIBLE or GONE is skipped together with its whole subtree. Each level of
     * nesting adds two spaces of indent, so the printout mirrors the view hierarchy.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent + "  ");
        }
    }
}
