package com.quavotro.atmyhomelib.scenes;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.AHTestSupport;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.AHCommandActivity;
import com.quavotro.atmyhomelib.activity.view.AHFavoriteActivity;
import com.quavotro.atmyhomelib.activity.view.AHScenarioActivity;
import com.quavotro.atmyhomelib.activity.view.AHZoneActivity;
import com.quavotro.atmyhomelib.activity.view.detail.AHCommandDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHScenarioDetail;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHFavorite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import gateway.GatewayStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AHScenesTest {

    /**
     * Started anew by begin in each test; press reads what it has received.
     */
    private GatewayStandIn gateway;

    @After
    public void stop() throws Exception {
        if (gateway != null) gateway.stop();
    }

    @Test
    public void normalImprovedAndCenPlusScenariosSendTheirFrames() throws Exception {
        AHMainActivity a = begin();
        AHTestSupport.open(a, new AHScenarioActivity(), null);
        // The key choices are titled like Command 5, so the key number is appended to this prefix.
        String command = a.getString(R.string.Command) + " ";

        shadowOf(a).clickMenuItem(R.id.addScenario);
        // A null mode leaves the scenario Normal. The address is chosen from the entry titled
        // Address 7.
        View form = form(a, "Evening", null, a.getString(R.string.Address) + " 7");
        choose(field(form, a.getString(R.string.Key)), command + "5");
        done(a, form);
        View detail = open(a, 1, "Evening");
        // With key 5 and address 7 the normal start frame is *0*5*07##.
        press(detail, R.id.btn_start, "*0*5*07##");
        // A normal scenario's detail has no stop button in its layout.
        assertNull(detail.findViewById(R.id.btn_stop));

        a.onBackPressed();
        shadowOf(a).clickMenuItem(R.id.addScenario);
        // Choosing Interface 2 adds #4#02 to each improved frame below.
        form = form(a, "Night", a.getString(R.string.Improved), a.getString(R.string.Address) + " 7");
        choose(field(form, a.getString(R.string.Interface)), a.getString(R.string.Interface) + " 2");
        // Keys 1 to 4 go to enable, start, stop and disable, which gives the key fields 01 to 04
        // in the four improved frames.
        keys(a, form, command);
        done(a, form);
        detail = open(a, 2, "Night");
        press(detail, R.id.btn_enable, "*15*01*07#4#02##");
        press(detail, R.id.btn_start, "*15*02*07#4#02##");
        press(detail, R.id.btn_stop, "*15*03*07#4#02##");
        press(detail, R.id.btn_disable, "*15*04*07#4#02##");

        // the limited version holds two scenarios: the first becomes a CEN+ one by editing
        a.onBackPressed();
        shadowOf(a).clickMenuItem(R.id.addScenario);
        // The alert only exists after the main looper has run.
        AHTestSupport.idle();
        assertEquals(a.getString(R.string.ThisIsALimitedVersionOnlyOneItemIsAllowed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The alert is dismissed so that the context-menu selection reaches the list, not the
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Row 1 is Evening, which is edited from Normal to CEN+ instead of adding a third
        // scenario.
        context(a, 1, R.id.edit);
        form = form(a, "Evening", a.getString(R.string.CenPlus), a.getString(R.string.Address) + " 25");
        keys(a, form, command);
        done(a, form);
        detail = open(a, 1, "Evening");
        // Only the digit after # changes from button to button: 1 to 4, in the same order as the
        // keys chosen.
        press(detail, R.id.btn_enable, "*25*21#1*225##");
        press(detail, R.id.btn_start, "*25*21#2*225##");
        press(detail, R.id.btn_stop, "*25*21#3*225##");
        press(detail, R.id.btn_disable, "*25*21#4*225##");
    }

    @Test
    public void commandSendsItsStoredFramesOneAfterTheOther() throws Exception {
        AHMainActivity a = begin();
        // The command field takes both frames as a single string.
        View detail = addCommand(a, "Hall", "*1*1*22##*1*1*23##");
        // two frames in one command: the second goes when the first is answered
        press(detail, R.id.btn_start, "*1*1*23##");
        assertEquals(Arrays.asList("*1*1*22##", "*1*1*23##"), gateway.received());
        assertEquals("1", gateway.state("1", "22"));
        // Once the last answer is in, both the progress view and the overlay that blocks the
        // buttons are hidden again.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.detail_progress).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.disableView).getVisibility());
    }

    @Test
    public void favoriteOpensItsDetail() throws Exception {
        AHMainActivity a = begin();
        AHTestSupport.open(a, new AHScenarioActivity(), null);
        shadowOf(a).clickMenuItem(R.id.addScenario);
        View form = form(a, "Evening", null, a.getString(R.string.Address) + " 7");
        choose(field(form, a.getString(R.string.Key)), a.getString(R.string.Command) + " 5");
        ((CheckBox) field(form, a.getString(R.string.Favorite))).setChecked(true);
        done(a, form);
        // Reopening the editor shows the box ticked, so the favourite flag was stored, not just
        // left on the screen.
        context(a, 1, R.id.edit);
        assertTrue(((CheckBox) field(current(a).getView(), a.getString(R.string.Favorite))).isChecked());

        AHFavorite ambient = new AHFavorite(); // a sound ambient's favourite is not listed
        // An oid of 1 links this favourite to a sound ambient; no command or scenario is set on
        // it.
        ambient.soundsystem_ambient_oid = 1;
        a.getHelper().getFavoriteDao().create(ambient);
        a.pushRootFragment(new AHFavoriteActivity(), null);
        AHTestSupport.idle();
        // The count of 2 is taken with the ambient's favourite in the database, which this list
        // does not show.
        assertEquals(2, ((ListView) current(a).getView().findViewById(R.id.listview)).getAdapter().getCount());
        View detail = open(a, 1, "Evening");
        // Tapping a favourite opens the detail of the object it points to, here a scenario detail.
        assertTrue(current(a) instanceof AHScenarioDetail);
        press(detail, R.id.btn_start, "*0*5*07##");
    }

    @Test
    public void objectAddedToARoomOpensItsDetailAndKeepsItsNameThere() throws Exception {
        AHMainActivity a = begin();
        addCommand(a, "Hall", "*1*1*22##");
        // Rooms made and removed before: the next room's id is 128, past the Integers Java caches.
        for (int i = 0; i < 127; i++) a.getHelper().getEnvironmentDao().create(new AHEnvironment());
        // A delete builder with no where clause removes every room. Only the id counter carries
        // over, which the assertion on id 128 below confirms.
        a.getHelper().getEnvironmentDao().deleteBuilder().delete();
        a.pushRootFragment(new AHZoneActivity(), null);
        AHTestSupport.idle();
        shadowOf(a).clickMenuItem(R.id.addZone);
        AHTestSupport.idle();
        View form = current(a).getView();
        ((EditText) field(form, a.getString(R.string.Title))).setText("Kitchen");
        // The list class given to done is the room list, since the form was opened from there.
        done(a, form, AHZoneActivity.class);
        ((ListView) current(a).getView().findViewById(R.id.listview)).performItemClick(null, 1, 0);
        AHTestSupport.idle();

        // Adding an object to the room takes three choices: the object type, the first option of
        // the follow-up alert, then the existing command by its title.
        shadowOf(a).clickMenuItem(R.id.addObject);
        AHTestSupport.idle();
        pick(ShadowDialog.getLatestDialog(), a.getString(R.string.Command));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // an existing one
        AHTestSupport.idle();
        pick(ShadowDialog.getLatestDialog(), "Hall");
        // Row 1 of the room is the command just linked. Its editor here renames it for this room
        // only.
        context(a, 1, R.id.edit); // named in the room
        View form2 = current(a).getView();
        ((EditText) field(form2, a.getString(R.string.Title))).setText("Hall lamp");
        button(form2, a.getString(R.string.accept)).performClick();
        AHTestSupport.idle();
        // The detail shows the name given in the room, not the command's own title.
        View detail = open(a, 1, "Hall lamp");
        assertTrue(current(a) instanceof AHCommandDetail);
        press(detail, R.id.btn_start, "*1*1*22##");

        // Saved unchanged in its own editor, the object keeps its link and its name in room 128.
        assertEquals(Integer.valueOf(128), a.getHelper().getEnvironmentDao().queryForAll().get(0).id);
        // The command is edited from its own list and saved unchanged. Reopening the room
        // afterwards checks that the link and the room name are still there.
        AHTestSupport.open(a, new AHCommandActivity(), null);
        context(a, 1, R.id.edit);
        done(a, current(a).getView(), AHCommandActivity.class);
        a.pushRootFragment(new AHZoneActivity(), null);
        AHTestSupport.idle();
        ((ListView) current(a).getView().findViewById(R.id.listview)).performItemClick(null, 1, 0);
        AHTestSupport.idle();
        // open asserts the title, so this fails if the room row lost its Hall lamp name.
        open(a, 1, "Hall lamp");
    }

    private AHMainActivity begin() throws Exception {
        gateway = new GatewayStandIn(0, "12345");
        // start returns the bound port, which goes into the gateway address the app connects to.
        return AHTestSupport.start("127.0.0.1:" + gateway.start(), "12345");
    }

    /**
     * Adds a command with this title and frame text from the command list, then opens it. Opening
     * row 1 assumes the new command is the list's first entry.
     */
    private static View addCommand(AHMainActivity a, String title, String frame) throws Exception {
        AHTestSupport.open(a, new AHCommandActivity(), null);
        shadowOf(a).clickMenuItem(R.id.addCommand);
        AHTestSupport.idle();
        View form = current(a).getView();
        ((EditText) field(form, a.getString(R.string.Title))).setText(title);
        ((EditText) field(form, a.getString(R.string.Command))).setText(frame);
        done(a, form, AHCommandActivity.class);
        return open(a, 1, title);
    }

    /** Picks an entry of the list row's context menu. */
    static void context(AHMainActivity a, int row, int id) {
        // The activity reads the row from the item's menu info, so this item returns an
        // AdapterContextMenuInfo for the given position with no view and id 0.
        a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, row, 0);
            }
        });
        AHTestSupport.idle();
    }

    /** Taps the entry with this title in a dialog's list. */
    static void pick(Dialog dialog, String title) {
        // Entries are either AHDictionary or AHEntity objects, and both carry a title. The first
        // entry whose title equals the one asked for is tapped; if none matches, the test fails
        // with an AssertionError.
        ListView ls = (ListView) dialog.findViewById(R.id.selectListView);
        for (int i = 0; i < ls.getAdapter().getCount(); i++) {
            Object o = ls.getAdapter().getItem(i);
            if (title.equals(o instanceof AHDictionary ? ((AHDictionary) o).title : ((AHEntity) o).title)) {
                ls.performItemClick(null, i, 0);
                AHTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** The config screen with title, mode (null keeps Normal) and address filled. */
    private static View form(AHMainActivity a, String title, String mode, String address) {
        // The main looper is run first so that the config fragment opened by the menu click is the
        // current one.
        AHTestSupport.idle();
        View form = current(a).getView();
        ((EditText) field(form, a.getString(R.string.Title))).setText(title);
        if (mode != null) choose(field(form, a.getString(R.string.Mode)), mode);
        choose(field(form, a.getString(R.string.Address)), address);
        return form;
    }

    private static void keys(AHMainActivity a, View form, String command) {
        // Each of the four key fields gets its own choice: the prefix plus 1, 2, 3 or 4.
        choose(field(form, a.getString(R.string.KeyEnable)), command + "1");
        choose(field(form, a.getString(R.string.KeyStart)), command + "2");
        choose(field(form, a.getString(R.string.KeyStop)), command + "3");
        choose(field(form, a.getString(R.string.KeyDisable)), command + "4");
    }

    private static void done(AHMainActivity a, View form) throws Exception {
        done(a, form, AHScenarioActivity.class);
    }

    private static void done(AHMainActivity a, View form, Class<?> list) throws Exception {
        // The accept button has to be enabled already. After the click the test waits until the
        // given list class is the current fragment again.
        Button done = button(form, a.getString(R.string.accept));
        assertTrue(done.isEnabled());
        done.performClick();
        AHTestSupport.waitFor(() -> list.isInstance(current(a)));
    }

    /** Taps the list row and waits for the detail's connection. */
    private static View open(AHMainActivity a, int row, String title) throws Exception {
        // The detail is current right after the tap. Its title must match, and enabled start is
        // taken as the sign that its connection is ready.
        ListView list = (ListView) current(a).getView().findViewById(R.id.listview);
        list.performItemClick(null, row, 0);
        AHTestSupport.idle();
        View detail = current(a).getView();
        assertEquals(title, ((TextView) detail.findViewById(R.id.titleView)).getText().toString());
        View start = detail.findViewById(R.id.btn_start);
        AHTestSupport.waitFor(start::isEnabled);
        return detail;
    }

    private void press(View detail, int id, String frame) throws Exception {
        View button = detail.findViewById(id);
        assertTrue(button.isEnabled());
        button.performClick();
        AHTestSupport.waitFor(() -> gateway.received().contains(frame) && button.isEnabled());
    }

    static Fragment current(AHMainActivity a) {
        // The fragment currently in the main container, the one whose view the helpers search.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The input of the visible row labelled so. */
    static View field(View root, String label) {
        // Rows that are not VISIBLE are skipped along with their children, so a hidden row with
        // the same label cannot match. A row matches when its own direct textView child holds the
        // label. Its input is the first of content text, edit text or check box found under it.
        // The search is depth-first and returns the first match.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            View l = g.findViewById(R.id.textView);
            if (l != null && l.getParent() == g && label.equals(((TextView) l).getText().toString())) {
                for (int id : new int[] {R.id.textViewContent, R.id.editText, R.id.checkBox}) {
                    if (g.findViewById(id) != null) return g.findViewById(id);
                }
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = field(g.getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    static Button button(View root, String text) {
        // Depth-first: the first Button in the tree whose text equals the given text, or null.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Taps a choice field and picks the entry with this title. */
    static void choose(View field, String title) {
        // Clicking a choice row opens an alert with a list, and pick taps the entry with this
        // title there.
        field.performClick();
        AHTestSupport.idle();
        pick(ShadowAlertDialog.getLatestAlertDialog(), title);
    }
}
