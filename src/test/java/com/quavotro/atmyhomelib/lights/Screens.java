package com.quavotro.atmyhomelib.lights;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.AHHomeGridItem;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEntity;

import org.robolectric.shadows.ShadowAlertDialog;

import static com.quavotro.atmyhomelib.AHTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the lists, editors and details of this section. */
final class Screens {

    private Screens() {
    }

    /** The stand-in started and the app set up on a plant at its port. */
    static AHMainActivity startOn(gateway.GatewayStandIn g) throws Exception {
        return start("127.0.0.1:" + g.start(), "12345");
    }

    static View view(AHMainActivity a, int id) {
        return current(a).getView().findViewById(id);
    }

    /** Presses the home-grid tile that opens this screen. */
    static void tile(AHMainActivity a, Class<?> screen) {
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (v instanceof AHHomeGridItem && ((AHHomeGridItem) v).getClassName() == screen) {
                grid.performItemClick(v, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError(screen.getName());
    }

    static void menu(AHMainActivity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    /** Opens a choice field's list and picks the entry with this title. */
    static void choose(AHMainActivity a, String label, String title) {
        field(a, label).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView ls = (ListView) d.findViewById(R.id.selectListView);
        for (int i = 0; i < ls.getCount(); i++) {
            if (((AHDictionary) ls.getItemAtPosition(i)).title.equals(title)) {
                ls.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(title);
    }

    /** Fills an object's editor (opened from the list's add item) and presses Done. */
    static void add(AHMainActivity a, int addItem, String title, String address, String mode, String timing)
            throws Exception {
        Fragment list = current(a);
        menu(a, addItem);
        field(a, "Title").setText(title);
        choose(a, "Address", address);
        choose(a, "Mode", mode);
        if (timing != null) {
            choose(a, "Timing", timing);
        }
        withText(current(a).getView(), "Accept").get(0).performClick();
        waitFor(() -> current(a) == list);
    }

    /** Opens the row with this title; returns the list. */
    static ListView row(AHMainActivity a, String title) {
        ListView list = (ListView) view(a, R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof AHEntity && title.equals(((AHEntity) item).title)) {
                list.performItemClick(null, i, 0);
                idle();
                return list;
            }
        }
        throw new AssertionError(title);
    }

    /** Waits until the detail's connection is ready: its progress hidden. */
    static void ready(AHMainActivity a) throws Exception {
        waitFor(() -> view(a, R.id.detail_progress).getVisibility() != View.VISIBLE);
    }

    /** Presses a detail button and waits for the frame and its answer. */
    static void press(AHMainActivity a, int button, gateway.GatewayStandIn g) throws Exception {
        int sent = g.received().size();
        view(a, button).performClick();
        waitFor(() -> g.received().size() > sent);
        ready(a);
    }

    /** The drawable resource a view's background was made from. */
    static int background(AHMainActivity a, int id) {
        return shadowOf(view(a, id).getBackground()).getCreatedFromResId();
    }
}
