/*
 * Runs the whole app under Robolectric against a GatewayStandIn g. Tests give g meter frames with
 * g.bus, before the app starts or while it runs, and read back the requests the app sent through
 * g.received. startApp starts g, starts the main activity against its port and opens the energy
 * section. addAndOpen then adds a meter through the config screen and opens its detail, where the
 * tests press the period buttons and read list rows. The view helpers search the current
 * fragment's view tree by type, label or id, and tearDown stops g after each test.
 */
package com.quavotro.atmyhomelib.energy;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.quavotro.atmyhomelib.AHTestSupport;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.AHEnergyActivity;
import com.quavotro.atmyhomelib.activity.view.AHFavoriteActivity;
import com.quavotro.atmyhomelib.activity.view.detail.AHEnergyDetail;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEnergyMeter;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

import static com.quavotro.atmyhomelib.AHTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Energy meters from the app's start: added through their config screen, read in their detail. */
@RunWith(RobolectricTestRunner.class)
public class EnergyTest {
    /**
     * The port the app uses is the one g.start() returns in startApp, not this 0. "12345" is the
     * same value the app is started with.
     */
    private final GatewayStandIn g = new GatewayStandIn(0, "12345");
    private AHMainActivity a;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail.
        g.stop();
    }

    @Test
    public void meterOfEachModeShowsItsReading() throws Exception {
        // mode, status dimension, type in the update request, reading as shown
        String[][] modes = {{"Electricity", "113", "1", "2500 W"}, {"Gas", "1130", "2", "31 m3"},
                {"Water", "1134", "4", "41 m3"}, {"Hot water", "1134", "5", "51 m3"}, {"Heating cooling", "1132", "3", "61 W"}};
        // Gives g each meter's reading before the app starts. Meter i is at address 10 + i, so its
        // frames use where "51" + i, and the value is the number in the shown reading, such as 31
        // from "31 m3".
        for (int i = 0; i < modes.length; i++) {
            g.bus("*#18*51" + i + "*#" + modes[i][1] + "*" + modes[i][3].split(" ")[0] + "##");
        }
        startApp();
        for (int i = 0; i < modes.length; i++) {
            String[] m = modes[i];
            String where = "51" + i;
            View v = addAndOpen("M" + i, 10 + i, m[0]);
            waitFor(() -> text(v, R.id.instant).equals(m[3]) && ready(v));
            // Opening a detail must have asked for the gateway date, the request answered by a
            // frame shaped like DATE in EnergyRulesTest. It must also have sent the update request
            // for the meter's type ending in 255 and asked the status. For Gas these are
            // "*#18*511*#1200#2*255##" and "*#18*511*1130##".
            assertTrue(g.received().containsAll(Arrays.asList("*#13**1##",
                    "*#18*" + where + "*#1200#" + m[2] + "*255##", "*#18*" + where + "*" + m[1] + "##")));
            // Only electricity, i == 0 at where 510, is checked for a live update, and it arrives
            // without any new request.
            if (i == 0) {
                // the meter reports a new reading while the detail is open
                g.bus("*#18*510*#113*3140##");
                waitFor(() -> text(v, R.id.instant).equals("3140 W"));
            }
            a.onBackPressed();
            // Leaving the detail sends the same update request ending in 0, the counterpart of the
            // 255 sent on opening.
            waitFor(() -> g.received().contains("*#18*" + where + "*#1200#" + m[2] + "*0##"));
        }
    }

    @Test
    public void detailShowsTheDayMonthAndYearTheMeterReports() throws Exception {
        Calendar c = Calendar.getInstance();
        // Month and day go into the frames unpadded. The year is reduced to its last two digits
        // and zero-padded with %02d in the yearly requests, so year 2 of a century is sent as 02.
        int month = c.get(Calendar.MONTH) + 1, day = c.get(Calendar.DAY_OF_MONTH), year = c.get(Calendar.YEAR) % 100;
        g.bus("*#18*512*#113*2500##");
        startApp();
        View v = addAndOpen("Home", 12, "Electricity");
        waitFor(() -> text(v, R.id.instant).equals("2500 W") && ready(v));

        // The first press moves from the live view to the day view, asking the meter for today's
        // hourly totals.
        v.findViewById(R.id.btn_on).performClick();
        waitFor(() -> g.received().contains("*18*57#" + month + "#" + day + "*512##"));
        // Hour frames for hours 7 and 8. As in EnergyRulesTest, 1200 and 300 are shown divided by
        // a thousand.
        g.bus("*#18*512*#511#" + month + "#" + day + "*7*1200##");
        g.bus("*#18*512*#511#" + month + "#" + day + "*8*300##");
        // Row i is hour i + 1, so row 7 is 8:00. Waiting on the last frame's row means both frames
        // were handled.
        waitFor(() -> row(v, 7).equals("8:00 0.30 kWh"));
        assertEquals("7:00 1.20 kWh", row(v, 6));
        assertEquals("1:00 0.00 kWh", row(v, 0));
        // The day view opens on its chart, and pressing bnt_off switches to the table.
        assertEquals(View.VISIBLE, find(v, GraphView.class).getVisibility());
        v.findViewById(R.id.bnt_off).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.listViewLayout).getVisibility());

        // The next period opens on its chart, and its table is offered again.
        v.findViewById(R.id.btn_on).performClick();
        // The second press asks for the month's daily totals, naming only the month in the
        // request.
        waitFor(() -> g.received().contains("*18*59#" + month + "*512##"));
        g.bus("*#18*512*#513#" + month + "*" + day + "*4500##");
        // Row day - 1 is today's row, labelled with its weekday before ", day".
        waitFor(() -> row(v, day - 1).endsWith(", " + day + " 4.50 kWh"));
        assertEquals(View.GONE, v.findViewById(R.id.listViewLayout).getVisibility());
        v.findViewById(R.id.bnt_off).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.listViewLayout).getVisibility());

        v.findViewById(R.id.btn_on).performClick();
        // The third press asks for each month of the year separately. December is waited for, then
        // January's request is checked as well.
        waitFor(() -> g.received().contains("*#18*512*52#" + String.format("%02d", year) + "#12##"));
        assertTrue(g.received().contains("*#18*512*52#" + String.format("%02d", year) + "#1##"));
        g.bus("*#18*512*#52#" + String.format("%02d", year) + "#" + month + "*77000##");
        // Row month - 1 is the current month, holding 77000 shown as 77.00.
        waitFor(() -> row(v, month - 1).endsWith(" 77.00 kWh"));
        assertEquals(View.VISIBLE, find(v, GraphView.class).getVisibility());

        // Back through the years that may be asked, none with data: the table follows the year,
        // and the oldest offers no previous one while the chart/table toggle stays on.
        for (int back = 1; back <= 4; back++) {
            v.findViewById(R.id.btn_up).performClick();
            // Each up press steps one year back. Adding 100 before the modulo keeps the two-digit
            // year from going negative, so year 01 stepped back 3 gives (1 + 100 - 3) % 100 = 98.
            String asked = "*#18*512*52#" + String.format("%02d", (year + 100 - back) % 100) + "#12##";
            waitFor(() -> g.received().contains(asked) && ready(v));
        }
        // The 77000 total belongs to the current year only, so the older year's row no longer
        // shows it.
        assertFalse(row(v, month - 1).endsWith(" 77.00 kWh"));
        assertFalse(v.findViewById(R.id.btn_up).isEnabled());
        assertTrue(v.findViewById(R.id.bnt_off).isEnabled());
    }

    @Test
    public void aMeterInLitresKeepsItsUnitAndAsAFavouriteOpensItsDetail() throws Exception {
        startApp();
        // Same flow as addAndOpen, but with a unit chosen and Favorite checked, and without
        // opening the detail from the list.
        shadowOf(a).clickMenuItem(R.id.addEnergy);
        idle();
        View root = current().getView();
        ((EditText) field(root, "Title")).setText("Boiler");
        choose(field(root, "Address"), "Address 13");
        choose(field(root, "Mode"), "Gas");
        choose(field(root, "Unit measure"), "l");
        ((CheckBox) field(root, "Favorite")).setChecked(true);
        withText(root, "Accept").get(0).performClick();
        waitFor(() -> current() instanceof AHEnergyActivity);

        // The editor opened again from the list's Edit shows the unit saved.
        a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.edit) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Position 1 in the menu info is the meter's row in the section list, so Edit
                // opens this meter's editor.
                return new AdapterView.AdapterContextMenuInfo(null, 1, 0);
            }
        });
        idle();
        assertEquals("l", ((TextView) field(current().getView(), "Unit measure")).getText().toString());

        // The favourites screen lists the meter because Favorite was checked, and its row is again
        // at position 1.
        a.pushRootFragment(new AHFavoriteActivity(), null);
        idle();
        ((ListView) current().getView().findViewById(R.id.listview)).performItemClick(null, 1, 0);
        idle();
        assertTrue(current() instanceof AHEnergyDetail);
        assertEquals("Boiler", text(current().getView(), R.id.titleView));
        a.onBackPressed(); // its connection is left before the stand-in stops
        idle();
    }

    @Test
    public void unknownMeterShowsNoValueAndALostGatewayOffersRetry() throws Exception {
        g.bus("*#18*512*#113*2500##");
        startApp();
        // Address 99 gives where 599, for which g was given no reading, unlike 512 above.
        View v = addAndOpen("Garage", 99, "Electricity");
        waitFor(() -> g.received().contains("*#18*599*113##") && ready(v));
        // With no answer to its status request, the reading shows as "---" with the mode's unit.
        assertEquals("--- W", text(v, R.id.instant));

        // The latest dialog before the stop is the config screen's last chooser. Waiting for a
        // different one catches the connection error dialog.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        g.stop();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != chooser);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to connect to server", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // With the gateway lost, the period button stays disabled.
        assertFalse(v.findViewById(R.id.btn_on).isEnabled());
    }

    private void startApp() throws Exception {
        // g.start() returns the port to connect to, and the app gets it with the same "12345" that
        // g was built with.
        int port = g.start();
        a = start("127.0.0.1:" + port, "12345");
        // the section as its home tile opens it
        open(a, new AHEnergyActivity(), null);
    }

    /** Adds a meter through its config screen, then opens its detail from the list. */
    private View addAndOpen(String title, int address, String mode) throws Exception {
        // Each menu click and dialog pick is followed by idle() or waitFor, so the next view
        // lookup sees the screen it opened.
        shadowOf(a).clickMenuItem(R.id.addEnergy);
        idle();
        View root = current().getView();
        ((EditText) field(root, "Title")).setText(title);
        choose(field(root, "Address"), "Address " + address);
        choose(field(root, "Mode"), mode);
        withText(root, "Accept").get(0).performClick();
        // Accept returns to the section list, which is waited for before its rows are read.
        waitFor(() -> current() instanceof AHEnergyActivity);
        ListView list = (ListView) current().getView().findViewById(R.id.listview);
        // Every row whose meter has this title is clicked. Each test uses distinct titles, so only
        // one detail opens.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof AHEnergyMeter && title.equals(((AHEnergyMeter) item).title)) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
        return current().getView();
    }

    private Fragment current() {
        return AHTestSupport.current(a);
    }

    /** The connection has answered all it asked: the detail's buttons are enabled again. */
    private static boolean ready(View root) {
        return root.findViewById(R.id.btn_on).isEnabled();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A row of the detail's list as its three texts read. */
    private static String row(View root, int position) {
        // Takes the detail's first ListView in depth-first order. getView builds a fresh row for
        // position, with no view to reuse.
        ListView list = find(root, ListView.class);
        View r = list.getAdapter().getView(position, null, list);
        return text(r, R.id.unit) + " " + text(r, R.id.value) + " " + text(r, R.id.measure);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Searches depth-first, checking the view itself before its children. The first match
        // wins, and null means there is no match anywhere below.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** The input of the row shown with this label. */
    private static View field(View root, String label) {
        // Only a shown label with id textView counts, so the same text elsewhere or on a hidden
        // row is passed over.
        for (View v : withText(root, label)) {
            if (v.getId() == R.id.textView && v.isShown()) {
                View row = (View) v.getParent();
                // The row's input is the first it holds of an edit text, a content text used by
                // choice fields, or a check box.
                for (int id : new int[] {R.id.editText, R.id.textViewContent, R.id.checkBox}) {
                    if (row.findViewById(id) != null) return row.findViewById(id);
                }
            }
        }
        throw new AssertionError(label);
    }

    private static void choose(View field, String title) {
        // Clicking a choice field opens a dialog whose list holds AHDictionary items, and the item
        // is picked by its title.
        field.performClick();
        ListView ls = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.selectListView);
        for (int i = 0; i < ls.getCount(); i++) {
            if (((AHDictionary) ls.getItemAtPosition(i)).title.equals(title)) {
                ls.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(title);
    }
}
