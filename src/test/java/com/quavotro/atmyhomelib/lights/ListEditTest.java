package com.quavotro.atmyhomelib.lights;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.AHSwitchActivity;
import com.quavotro.atmyhomelib.model.AHEntity;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.quavotro.atmyhomelib.AHTestSupport.*;
import static com.quavotro.atmyhomelib.lights.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ListEditTest {
    private GatewayStandIn g;

    @After
    public void stop() throws Exception {
        if (g != null) g.stop();
    }

    /**
     * Position 0 is not an entity and shows as "| ", so two switches give "| Hall Porch ".
     */
    private static String titles(ListView list) {
        String s = "";
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            s += item instanceof AHEntity ? ((AHEntity) item).title + " " : "| ";
        }
        return s;
    }

    /**
     * The x is the grip's horizontal centre. The y adds the row's top to the grip's centre within
     * the row, which places the touch at the grip of whichever row is passed.
     */
    private static void touch(ListView list, int action, View grip, View row) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, grip.getLeft() + grip.getWidth() / 2f,
                row.getTop() + grip.getTop() + grip.getHeight() / 2f, 0));
    }

    @Test
    public void dragAndDropIsStored() throws Exception {
        AHMainActivity a = startOn(g = new GatewayStandIn(0, "12345"));
        tile(a, AHSwitchActivity.class);
        add(a, R.id.addSwitch, "Hall", "Address 2.2", "Normal", null);
        add(a, R.id.addSwitch, "Porch", "Address 2.3", "Normal", null);
        ListView list = (ListView) view(a, R.id.listview);
        assertEquals("| Hall Porch ", titles(list));

        // Porch dragged by its grip onto Hall's row.
        View grip = list.getChildAt(2).findViewById(R.id.icon);
        // Child 2 is Porch's row, behind the non-entity child 0 and Hall. The gesture presses on
        // its grip, moves to Hall's row and releases there.
        touch(list, MotionEvent.ACTION_DOWN, grip, list.getChildAt(2));
        touch(list, MotionEvent.ACTION_MOVE, grip, list.getChildAt(1));
        touch(list, MotionEvent.ACTION_UP, grip, list.getChildAt(1));
        idle();
        assertEquals("| Porch Hall ", titles(list));

        // Stored when the screen is left: the list opens again in the new order.
        a.onBackPressed();
        idle();
        tile(a, AHSwitchActivity.class);
        assertEquals("| Porch Hall ", titles((ListView) view(a, R.id.listview)));
    }

    @Test
    public void editModeContextMenuDeletes() throws Exception {
        AHMainActivity a = startOn(g = new GatewayStandIn(0, "12345"));
        tile(a, AHSwitchActivity.class);
        add(a, R.id.addSwitch, "Hall", "Address 2.2", "Normal", null);
        add(a, R.id.addSwitch, "Porch", "Address 2.3", "Normal", null);
        ListView list = (ListView) view(a, R.id.listview);

        // A long press on Hall: Edit, Delete.
        assertTrue(list.showContextMenuForChild(list.getChildAt(1)));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the long-press menu is Delete; clicking it removes Hall from the list and
        // from the database.
        assertEquals("Delete", menu.getItemAtPosition(1).toString());
        menu.performItemClick(null, 1, 0);
        idle();
        assertEquals("| Porch ", titles((ListView) view(a, R.id.listview)));
        assertEquals(1, a.getHelper().getSwitchDao().countOf());

        // Out of edit mode: no grip, no context menu.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("editmode", false).commit();
        a.onBackPressed();
        idle();
        tile(a, AHSwitchActivity.class);
        list = (ListView) view(a, R.id.listview);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.icon).getVisibility());
        assertFalse(list.showContextMenuForChild(list.getChildAt(1)));
    }
}
