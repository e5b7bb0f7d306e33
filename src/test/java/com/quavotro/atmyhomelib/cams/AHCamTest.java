/*
 * Drives the camera screens of a started app against a local gateway and a local HTTP camera. The
 * tests add a camera through its form, open its detail, and check image loading, timed refresh,
 * the credentials prompt and the frames sent to the gateway. setUp starts the gateway on a free
 * port and the app set up for it; tearDown stops the gateway and any camera. The helpers reach
 * views as a user would: they find form rows by their label text, pick values from the app's
 * selection dialog, and walk view trees.
 */
package com.quavotro.atmyhomelib.cams;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.AHTestSupport;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.AHCamActivity;
import com.quavotro.atmyhomelib.activity.view.detail.AHCamDetail;
import com.quavotro.atmyhomelib.model.AHCam;
import com.quavotro.atmyhomelib.model.AHDictionary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gateway.CameraStandIn;
import gateway.GatewayStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cameras from the app's start: an IP camera's image, its authentication, a bus camera's commands. */
@RunWith(RobolectricTestRunner.class)
public class AHCamTest {

	/**
	 * Started on a free port for every test; its received() list of frames is checked by the bus
	 * camera tests.
	 */
	private GatewayStandIn gateway;
	/**
	 * Only the IP camera tests create it; JUnit makes a new instance for each test, so it stays
	 * null otherwise, which tearDown checks.
	 */
	private CameraStandIn camera;
	private AHMainActivity activity;

	@Before
	public void setUp() throws Exception {
		gateway = new GatewayStandIn(0, "12345");
		int port = gateway.start();
		activity = AHTestSupport.start("127.0.0.1:" + port, "12345");
	}

	@After
	public void tearDown() throws Exception {
		gateway.stop();
		if (camera != null) camera.stop();
	}

	@Test
	public void ipCameraShowsTheImageRefreshedAsThePreferenceSays() throws Exception {
		camera = new CameraStandIn(0, null, null);
		String url = "http://127.0.0.1:" + camera.start() + "/image.jpg";
		// "updatecams" set to "5" sets the 5 s interval that the timed-refresh checks below rely
		// on.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("updatecams", "5").commit();
		addCamera(R.string.IP, url, -1);
		View detail = openDetail();
		Gallery gallery = detail.findViewById(R.id.gallery);
		// Opening the detail fetches one image; its width must equal CameraStandIn.WIDTH, which
		// proves the bitmap came from the camera.
		AHTestSupport.waitFor(() -> gallery.getCount() == 1);
		Bitmap image = ((BitmapDrawable) ((ImageView) gallery.getAdapter().getView(0, null, gallery)).getDrawable()).getBitmap();
		assertEquals(CameraStandIn.WIDTH, image.getWidth());
		assertEquals(View.VISIBLE, gallery.getVisibility());

		// Start: one more image now, then one every 5 s until stop.
		View progress = detail.findViewById(R.id.detail_progress);
		// A refresh adds a second image, and the wait also requires the progress view to be hidden
		// again, so the fetch has finished.
		detail.findViewById(R.id.btn_refresh).performClick();
		AHTestSupport.waitFor(() -> gallery.getCount() == 2 && progress.getVisibility() != View.VISIBLE);
		// idleFor advances the looper clock: 4900 ms stays just under the 5 s interval, and 200 ms
		// more passes it, which shows the progress view for the third fetch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(View.INVISIBLE, progress.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, progress.getVisibility());
		AHTestSupport.waitFor(() -> gallery.getCount() == 3 && progress.getVisibility() != View.VISIBLE);
		// After btn_start is pressed, 10 s of looper time bring no new fetch, so the progress view
		// stays invisible.
		detail.findViewById(R.id.btn_start).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.INVISIBLE, progress.getVisibility());
	}

	@Test
	public void unauthorisedCameraAsksForCredentialsAndKeepsThem() throws Exception {
		// This camera only answers with the user "admin" and the password "secret".
		camera = new CameraStandIn(0, "admin", "secret");
		String url = "http://127.0.0.1:" + camera.start() + "/image.jpg";
		addCamera(R.string.IP, url, -1);

		// A wrong password typed in the dialog is refused and not kept: the next opening asks again.
		openDetail();
		// With the wrong password the gallery is hidden (GONE), and the camera has served no
		// image.
		AlertDialog dialog = waitForCredentialsDialog(null);
		View detail = answer(dialog, "admin", "wrong");
		Gallery gallery = detail.findViewById(R.id.gallery);
		AHTestSupport.waitFor(() -> gallery.getVisibility() == View.GONE);
		assertEquals(0, camera.frames());
		back();
		openDetail();
		// Passing the earlier dialog makes the wait look for a new prompt, not the one already
		// answered.
		dialog = waitForCredentialsDialog(dialog);

		// The right ones bring the image and are used, without asking, on the next opening.
		View again = answer(dialog, "admin", "secret");
		Gallery shown = again.findViewById(R.id.gallery);
		AHTestSupport.waitFor(() -> shown.getCount() == 1);
		back();
		View third = openDetail();
		Gallery thirdGallery = third.findViewById(R.id.gallery);
		AHTestSupport.waitFor(() -> thirdGallery.getCount() == 1);
		// The latest dialog is still the second one, so the third opening did not ask again; two
		// images were served, one each for the second and third openings.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals(2, camera.frames());
	}

	@Test
	public void busCameraCommandsReachTheGateway() throws Exception {
		// A BUS camera has no url; address 5 also enables the door and stairs-light buttons.
		addCamera(R.string.BUS, null, 5);
		View detail = openDetail();
		// The detail sends "*6*0*4005#2##" when it opens; the buttons are awaited until enabled
		// before any press.
		AHTestSupport.waitFor(() -> gateway.received().contains("*6*0*4005#2##"));
		View door = detail.findViewById(R.id.btn_stop);
		View light = detail.findViewById(R.id.btn_save);
		AHTestSupport.waitFor(() -> door.isEnabled() && light.isEnabled());
		press(light, "*6*12*4005#2##");
		press(door, "*6*10*4005#2##");
		List<String> frames = gateway.received();
		// From the first "*6*11*4005#2##" on, exactly these three frames must arrive, in this
		// order, so each press sent its frame once.
		assertEquals(Arrays.asList("*6*11*4005#2##", "*6*12*4005#2##", "*6*10*4005#2##"),
				frames.subList(frames.indexOf("*6*11*4005#2##"), frames.size()));
	}

	@Test
	public void doneFollowsTheFieldTheChosenModeNeeds() throws Exception {
		// With BUS mode, level and address set, Done is enabled; switching the mode to IP disables
		// it until a url is given.
		AHTestSupport.open(activity, new AHCamActivity(), null);
		shadowOf(activity).clickMenuItem(R.id.addCam);
		AHTestSupport.idle();
		View config = current().getView();
		Button done = null;
		for (Button button : all(config, Button.class)) {
			if (activity.getString(R.string.accept).contentEquals(button.getText())) done = button;
		}
		type(field(config, R.string.Title), "Gate");
		choose(field(config, R.string.Mode), activity.getString(R.string.BUS));
		choose(field(config, R.string.Level), activity.getString(R.string.Public));
		choose(field(config, R.string.Address), activity.getString(R.string.Address) + " " + 5);
		assertTrue(done.isEnabled());
		// An IP camera needs its url, which is still empty.
		choose(field(config, R.string.Mode), activity.getString(R.string.IP));
		assertFalse(done.isEnabled());
	}

	/** Presses until the gateway has the frame: a press while a command is unanswered is dropped, as written. */
	private void press(View button, String frame) throws Exception {
		// Clicks only while the frame is missing and re-checks after each click, about every 20
		// ms, within waitFor's 10 s limit.
		AHTestSupport.waitFor(() -> {
			if (!gateway.received().contains(frame)) button.performClick();
			return gateway.received().contains(frame);
		});
	}

	/** From the cameras list: Add, fill the fields as a user, Done. */
	private void addCamera(int mode, String url, int address) throws Exception {
		// Opens the cameras list and its Add menu item, then fills the form row by row.
		AHTestSupport.open(activity, new AHCamActivity(), null);
		shadowOf(activity).clickMenuItem(R.id.addCam);
		AHTestSupport.idle();
		View config = current().getView();
		type(field(config, R.string.Title), "Gate");
		choose(field(config, R.string.Mode), activity.getString(mode));
		if (url != null) type(field(config, R.string.Url), url);
		if (address >= 0) {
			choose(field(config, R.string.Level), activity.getString(R.string.Public));
			choose(field(config, R.string.Address), activity.getString(R.string.Address) + " " + address);
			((CheckBox) field(config, R.string.showDoorButton)).setChecked(true);
			((CheckBox) field(config, R.string.showStairsLightButton)).setChecked(true);
		}
		// The form screen is kept so the wait below ends only when Done has replaced it.
		Fragment screen = current();
		for (Button button : all(config, Button.class)) {
			if (activity.getString(R.string.accept).contentEquals(button.getText())) button.performClick();
		}
		AHTestSupport.waitFor(() -> current() != screen);
	}

	private View openDetail() {
		// Clicks each row that holds an AHCam in the first ListView; the tests add a single
		// camera, so its detail is pushed.
		ListView list = all(current().getView(), ListView.class).get(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof AHCam) list.performItemClick(null, i, i);
		}
		AHTestSupport.idle();
		assertTrue(current() instanceof AHCamDetail);
		return current().getView();
	}

	private AlertDialog waitForCredentialsDialog(Dialog previous) throws Exception {
		// getLatestDialog returns the most recent dialog even after it is dismissed, hence the
		// isShowing check.
		AHTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types the credentials, keeps them in the keychain and accepts; returns the detail's view. */
	private View answer(AlertDialog dialog, String user, String password) {
		// The first EditText takes the user and the second the password; the first CheckBox asks
		// for them to be kept.
		View content = dialog.getWindow().getDecorView();
		type(all(content, EditText.class).get(0), user);
		type(all(content, EditText.class).get(1), password);
		all(content, CheckBox.class).get(0).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AHTestSupport.idle();
		return current().getView();
	}

	private void back() {
		// popBackStack is asynchronous; idling runs it before the next step.
		activity.getSupportFragmentManager().popBackStack();
		AHTestSupport.idle();
	}

	private Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static void type(View field, String text) {
		((EditText) field).setText(text);
	}

	/**
	 * Clicking the field opens the app's selection dialog. The entry whose AHDictionary title
	 * equals the item is clicked, and idling applies the choice to the form.
	 */
	private void choose(View field, String item) {
		field.performClick();
		AHTestSupport.idle();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.selectListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(((AHDictionary) list.getAdapter().getItem(i)).title)) list.performItemClick(null, i, i);
		}
		AHTestSupport.idle();
	}

	/** The input of the row labelled with this text. */
	private View field(View root, int label) {
		// A row's label is a TextView with id textView; its input is the first sibling that is not
		// the label. An AssertionError names the label when no row matches.
		String text = activity.getString(label);
		for (TextView title : all(root, TextView.class)) {
			if (title.getId() == R.id.textView && text.contentEquals(title.getText())) {
				ViewGroup row = (ViewGroup) title.getParent();
				for (int i = 0; i < row.getChildCount(); i++) {
					if (row.getChildAt(i) != title) return row.getChildAt(i);
				}
			}
		}
		throw new AssertionError(text);
	}

	/**
	 * Collects depth-first in pre-order, so the root comes first and children keep their on-screen
	 * order; an index such as get(0) relies on that.
	 */
	private static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}
}
