/*
 * Drives the heating section of the app under Robolectric against a GatewayStandIn g, which
 * start() brings up before each test on its own port, with the app opened on that section. Tests
 * build plants, units, zones and probes with add(), which goes through the options menu and the
 * config screen. They then open these by title, press buttons on the detail, and check the
 * requests g received, in order, and the state g.state reports. Every helper looks up views in the
 * fragment currently in fragment_container, so each step that changes screens is followed by
 * idle() or waitFor before the next lookup.
 */
package com.quavotro.atmyhomelib.heating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.AHTestSupport;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.AHHeatingActivity;
import com.quavotro.atmyhomelib.model.AHEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import gateway.GatewayStandIn;

import static com.quavotro.atmyhomelib.AHTestSupport.idle;
import static com.quavotro.atmyhomelib.AHTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The heating section from the app's start: plants, units, zones and probes set up on their screens. */
@RunWith(RobolectricTestRunner.class)
public class AHHeatingTest {
    /**
     * The retry test replaces it with a new server on the same port, so stop() stops whichever one
     * is current.
     */
    private GatewayStandIn g;
    private AHMainActivity a;
    /**
     * Kept so the retry test can bring a server back where the app expects it.
     */
    private int port;

    @Before
    public void start() throws Exception {
        g = new GatewayStandIn(0, "12345");
        port = g.start();
        a = AHTestSupport.start("127.0.0.1:" + port, "12345");
        AHTestSupport.open(a, new AHHeatingActivity(), null);
    }

    @After
    public void stop() throws Exception {
        g.stop();
    }

    @Test
    public void unitChangesModeAndProgramme() throws Exception {
        // Config choices are label and row pairs, here Mode row 1 for the plant.
        add(R.id.addHeatingPlant, "Home", "Mode", 1);
        open("Home");
        add(R.id.addUnit, "Central");
        // Gives g the unit's status before it is opened, and the detail shows it as program1.
        g.bus("*4*1101*#0##");
        open("Central");
        waitFor(() -> text(R.id.modeDescriptionText).equals(a.getString(R.string.program1)) && ready());
        // Edit, then off: the mode description hides and the status image switches to the off
        // drawable.
        click(R.id.btn_unit_edit, R.id.btn_unit_off);
        waitFor(() -> view(R.id.modeDescriptionText).getVisibility() == View.GONE && ready());
        assertEquals(R.drawable.default_sondaoff, shadowOf(view(R.id.statusImage).getBackground()).getCreatedFromResId());
        // g now holds 103 for the unit, set by the "*4*303*#0##" command in the list below.
        assertEquals("103", g.state("4", "#0"));
        click(R.id.btn_unit_edit, R.id.btn_unit_rgsettimanale);
        ViewGroup programmes = (ViewGroup) ((ViewGroup) view(R.id.scrollContent5)).getChildAt(0);
        // The weekly programme strip holds one image per programme. Child 1 is the second, and
        // choosing it sends "*4*3102*#0##", leaving 1102 in g.
        programmes.getChildAt(1).findViewById(R.id.unitProgramImage).performClick();
        waitFor(() -> text(R.id.modeDescriptionText).equals(a.getString(R.string.program2)));
        assertEquals("1102", g.state("4", "#0"));
        // Exact order: the status request and three further reads on opening, then the two
        // commands, with no status request between them.
        assertEquals(Arrays.asList("*#4*#0##", "*#4*#0*30##", "*#4*#0*31##", "*#4*#0*32##", "*4*303*#0##", "*4*3102*#0##"),
                g.received());
    }

    @Test
    public void zoneShowsAndChangesItsSetPoint() throws Exception {
        add(R.id.addHeatingPlant, "Home", "Mode", 1);
        open("Home");
        // Address row 4 gives a zone that the frames below address as 5.
        add(R.id.addZone, "Living", "Address", 4);
        g.bus("*4*1*5##");
        g.bus("*#4*5*0*0215##");
        g.bus("*#4*5*14*0190*3##");
        open("Living");
        // Temperatures show one decimal after a comma, so 0215 arrives as 21,5° and 0190 as 19,0°.
        waitFor(() -> text(R.id.tempText).equals("21,5°") && text(R.id.setTempText).equals("19,0°") && ready());
        click(R.id.btn_zone_edit, R.id.btn_zone_rg);
        for (int i = 0; i < 20; i++) {
            click(R.id.btn_zone_plus);
        }
        assertEquals("30,0°", text(R.id.manual_temperature));
        click(R.id.btn_zone_ok);
        // Confirming sends the set point in the same four-digit form, 30,0° as 0300, then reads
        // the zone's status again, making three requests.
        waitFor(() -> text(R.id.setTempText).equals("30,0°") && g.received().size() == 3);
        a.onBackPressed();
        idle();
        // Reopening reads the status once more and shows the 30,0° that g now holds.
        open("Living");
        waitFor(() -> text(R.id.setTempText).equals("30,0°"));
        assertEquals(Arrays.asList("*#4*5##", "*#4*#5*#14*0300*3##", "*#4*5##", "*#4*5##"), g.received());
    }

    /** The gateway goes away: the zone stops its progress and offers to retry, which reconnects. */
    @Test
    public void zoneOffersToRetryWhenTheGatewayGoesAway() throws Exception {
        add(R.id.addHeatingPlant, "Home", "Mode", 1);
        open("Home");
        add(R.id.addZone, "Living", "Address", 4);
        open("Living");
        waitFor(this::ready);
        g.stop();
        // Waits until the dialog is showing, not just created.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.UnableToConnectToServer), shadowOf(dialog).getMessage().toString());
        // The progress is hidden again, while disableView covers the detail.
        assertTrue(ready());
        assertEquals(View.VISIBLE, view(R.id.disableView).getVisibility());
        // A new server on the saved port, since the app reconnects to the address it was started
        // with.
        g = new GatewayStandIn(port, "12345");
        g.start();
        // Retry reconnects, and the cover goes back to INVISIBLE, not GONE.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ready() && view(R.id.disableView).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void probesShowTheirReadings() throws Exception {
        add(R.id.addExternalProbe, "Garden", "Address", 4);
        // The uncontrolled zone takes an address row and a slave address row.
        add(R.id.addUncontrolledZone, "Cellar", "Address", 2, "Slave address", 0);
        // Readings are given before opening: the probe's frame shows as -5,2° and the zone's 0198
        // as 19,8°.
        g.bus("*#4*500*15*1*1052*1##");
        g.bus("*#4*103*0*0198##");
        open("Garden");
        waitFor(() -> text(R.id.tempText).equals("-5,2°"));
        a.onBackPressed();
        idle();
        open("Cellar");
        waitFor(() -> text(R.id.tempText).equals("19,8°") && ready());
        // A later frame updates the open detail to 20,1° with no new request, so only the two
        // opening requests appear.
        g.bus("*#4*103*0*0201##");
        waitFor(() -> text(R.id.tempText).equals("20,1°"));
        assertEquals(Arrays.asList("*#4*500*15#1##", "*#4*103*0##"), g.received());
    }

    @Test
    public void fourZonePlantRefusesAZoneSetPoint() throws Exception {
        // Mode row 0 here, unlike row 1 in the other tests.
        add(R.id.addHeatingPlant, "Home", "Mode", 0);
        open("Home");
        add(R.id.addZone, "Living", "Address", 1);
        g.bus("*4*1*2##");
        g.bus("*#4*2*14*0190*3##");
        open("Living");
        waitFor(() -> text(R.id.setTempText).equals("19,0°") && ready());
        // Edit, set-point mode, one plus and OK, with idle() after each press.
        click(R.id.btn_zone_edit, R.id.btn_zone_rg, R.id.btn_zone_plus, R.id.btn_zone_ok);
        a.onBackPressed();
        idle();
        open("Living");
        // Only the two status requests reach g, one per opening, and the set point stays 19,0°, so
        // no set-point command is sent for this plant.
        waitFor(() -> g.received().size() == 2 && text(R.id.setTempText).equals("19,0°"));
        assertEquals(Arrays.asList("*#4*2##", "*#4*2##"), g.received());
    }

    private Fragment top() {
        // The fragment now in fragment_container, which changes as details open and close.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int... ids) {
        for (int id : ids) {
            // Calls idle() after every press, so the next id is found in the view the press left.
            view(id).performClick();
            idle();
        }
    }

    /** The connection is answered and idle: no progress shown. */
    private boolean ready() {
        // INVISIBLE and GONE both count as ready.
        return view(R.id.detail_progress).getVisibility() != View.VISIBLE;
    }

    /** Opens a list row by its title. */
    private void open(String title) {
        ListView list = (ListView) view(R.id.listview);
        // Rows that are not AHEntity are skipped. The first whose title matches is opened,
        // otherwise the test fails naming the title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AHEntity && title.equals(((AHEntity) item).title)) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError(title);
    }

    /** Picks a menu entry, fills the config screen (title, then label/row pairs of its choice fields) and presses Done. */
    private void add(int menu, String title, Object... choices) {
        // The options menu item opens the config screen.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(menu));
        idle();
        field(a.getString(R.string.Title)).setText(title);
        for (int i = 0; i < choices.length; i += 2) {
            // Each choice label opens a select dialog, and the given row is clicked along with the
            // view its adapter builds for it.
            field((String) choices[i]).performClick();
            idle();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.selectListView);
            int row = (Integer) choices[i + 1];
            list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
            idle();
        }
        // Done is found by its accept text and must be enabled once the fields are filled.
        Button done = find(top().getView(), Button.class, a.getString(R.string.accept));
        assertTrue(done.isEnabled());
        done.performClick();
        idle();
    }

    /** The input of the config row labelled so. */
    private EditText field(String label) {
        // The label's parent holds the input. Choice fields are found as EditText too, and
        // clicking one opens its select dialog.
        TextView tag = find(top().getView(), TextView.class, label);
        return find((View) tag.getParent(), EditText.class, null);
    }

    private static <V extends View> V find(View view, Class<V> type, String text) {
        // With text given, the view is cast to TextView to compare, so type must be TextView or a
        // subclass of it; with null, type alone decides. The search is depth-first with the view
        // before its children, the first match wins, and it returns null if nothing matches.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
