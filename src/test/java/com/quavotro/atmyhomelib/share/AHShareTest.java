/*
 * Covers sharing a configuration over HTTP, fetching it on another activity, and exporting and
 * importing database files. share opens Options, taps Share configurations, and waits until the
 * screen reports sharing active and the fixed port accepts connections. Its activity is recorded
 * in sharing so that the @After can pop each share screen. The tests read the server with get, or
 * drive AHConfigurationListActivity, AHExportDatabase and AHImportDatabase. dialogText and the
 * enumerated database names show the outcome, and new database files are opened with
 * AHSQLiteDatabaseHelper at version 39.
 */
package com.quavotro.atmyhomelib.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.AHTestSupport;
import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHMainActivity;
import com.quavotro.atmyhomelib.activity.view.AHConfigurationListActivity;
import com.quavotro.atmyhomelib.activity.view.AHOptionActivity;
import com.quavotro.atmyhomelib.activity.view.AHPlantActivity;
import com.quavotro.atmyhomelib.activity.view.AHShareActivity;
import com.quavotro.atmyhomelib.model.AHCommand;
import com.quavotro.atmyhomelib.model.AHConfiguration;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.model.AHSQLiteDatabaseHelper;
import com.quavotro.atmyhomelib.task.AHExportDatabase;
import com.quavotro.atmyhomelib.task.AHImportDatabase;
import com.quavotro.atmyhomelib.util.AHConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share a configuration over HTTP, fetch it on another instance, export and import a file. */
@RunWith(RobolectricTestRunner.class)
public class AHShareTest {

    /**
     * Every sharer listens on the same constant port, so one test's share screen has to be left
     * before the next one starts.
     */
    private static final String HOST = "127.0.0.1:" + AHConstants.WEB_SERVER_PORT;
    /**
     * Activities whose share screen is open and has to be popped after the test.
     */
    private final List<AHMainActivity> sharing = new ArrayList<>();

    /** JmDNS announces on this machine's loopback address only. */
    @Before
    public void mdnsOnLoopback() {
        System.setProperty("net.mdns.interface", "127.0.0.1");
    }

    /** The share screen is left, which stops its server for the next test. */
    @After
    public void leaveShare() {
        // popBackStackImmediate removes the top fragment at once, which is the share screen that
        // share left open.
        for (AHMainActivity a : sharing) a.getSupportFragmentManager().popBackStackImmediate();
        AHTestSupport.idle();
    }

    /** Options, "Share configurations": the share screen, its server answering. */
    private Fragment share(AHMainActivity a) throws Exception {
        AHOptionActivity options = AHTestSupport.open(a, new AHOptionActivity(), null);
        ListView list = options.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared as strings with the menu title. Every matching item is clicked,
            // with i passed as both position and id.
            if (a.getString(R.string.ShareConfigurations).equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        AHTestSupport.idle();
        sharing.add(a);
        Fragment screen = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(screen instanceof AHShareActivity);
        // The announce over mDNS takes some seconds and ends the same way whether or not the
        // network lets it through; the server answers meanwhile.
        long end = System.currentTimeMillis() + 30000;
        // Each pass runs the main looper and sleeps 50 ms. The test fails once 30 seconds have
        // gone by without the active text.
        while (!text(screen, R.id.firstText).equals(a.getString(R.string.SharingActive))) {
            assertTrue("no announce", System.currentTimeMillis() < end);
            AHTestSupport.idle();
            Thread.sleep(50);
        }
        // The wait succeeds as soon as a plain TCP connection to the port is accepted.
        AHTestSupport.waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", AHConstants.WEB_SERVER_PORT)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        return screen;
    }

    /** Status, then the body, of a GET on the sharing server. */
    private static Object[] get(String path) throws Exception {
        // For codes of 400 and above the body is read from the error stream, since getInputStream
        // throws for those.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + path).openConnection();
        int code = c.getResponseCode();
        // Returns the code as an Integer and the body as bytes.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Object[] { code, in.readAllBytes() };
        }
    }

    private static String text(Object[] answer) {
        // Gives text such as 200 followed by the body, so one string assertion can check both.
        return answer[0] + " " + new String((byte[]) answer[1]);
    }

    /** The text of the last dialog shown with the warning or progress layout. */
    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string when there is no dialog or the dialog has no R.id.text view, so
        // waits on it simply keep polling.
        return d == null || d.findViewById(R.id.text) == null ? "" : ((TextView) d.findViewById(R.id.text)).getText().toString();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void shareScreenServesListAndDownload() throws Exception {
        AHMainActivity a = AHTestSupport.start("127.0.0.1:20000", "12345");
        String db = AHDatabaseHelper.getDbName(a);
        share(a);

        String list = text(get("/list"));
        // The list is XML. The Home plant appears under its database file name with type db.
        assertTrue(list, list.startsWith("200 <?xml") && list.contains("<configuration><title>Home</title><name>" + db
                + "</name><type>db</type></configuration>"));
        Object[] file = get("/download/" + db);
        assertEquals(200, file[0]);
        // The download is byte for byte the database file the share screen serves.
        assertArrayEquals(Files.readAllBytes(a.getDatabasePath(db).toPath()), (byte[]) file[1]);
        // (?s) lets .* span line breaks in the error body.
        assertTrue(text(get("/nothing")).matches("(?s)404 .*Not Found.*"));
        assertTrue(text(get("/download/missing.db")).matches("(?s)404 .*Not Found.*"));
    }

    @Test
    public void fetchScreenDownloadsAndImports() throws Exception {
        AHMainActivity fetching = AHTestSupport.start("127.0.0.1:20000", "12345");
        Bundle args = new Bundle();
        args.putString("HOST", HOST);

        // Nobody shares yet: the list cannot be read.
        AHTestSupport.open(fetching, new AHConfigurationListActivity(), args);
        // Moves the main looper's clock one second ahead so that delayed work posted by the screen
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AHTestSupport.waitFor(() -> dialogText().equals(fetching.getString(R.string.ImportFailed)));
        // The positive button closes the failure dialog before the second attempt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AHTestSupport.idle();

        // A second instance of the app shares; the list shows its plant, picked and imported.
        share(AHTestSupport.start("127.0.0.1:20000", "12345"));
        // The bundle is copied for the new screen rather than handing over the one given to the
        // first screen.
        AHConfigurationListActivity fetch = AHTestSupport.open(fetching, new AHConfigurationListActivity(), new Bundle(args));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = fetch.getView().findViewById(R.id.configurationList);
        AHTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Home", list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        // The positive button confirms the import of the tapped configuration.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AHTestSupport.waitFor(() -> dialogText().equals(fetching.getString(R.string.ImportSuccess)));

        List<String> dbs = AHDatabaseHelper.enumerateDatabases(fetching);
        assertEquals(2, dbs.size());
        // Of the two databases, the one that is not the fetching activity's own is the file the
        // fetch created.
        String fetched = dbs.get(0).equals(AHDatabaseHelper.getDbName(fetching)) ? dbs.get(1) : dbs.get(0);
        AHSQLiteDatabaseHelper imported = new AHSQLiteDatabaseHelper(fetched, 39, fetching);
        assertEquals("Home", imported.selectTitle("plant"));
        // selectImported returns 1 for the plant, which marks the fetched plant as imported.
        assertEquals(Integer.valueOf(1), imported.selectImported("plant"));
        imported.close();
    }

    /** A configuration gone from the sharer once listed: the fetch screen cannot download it. */
    @Test
    public void fetchOfAConfigurationGoneFromTheSharerFails() throws Exception {
        AHMainActivity fetching = AHTestSupport.start("127.0.0.1:20000", "12345");
        File gone = fetching.getDatabasePath("gone.db");
        // The copy sits in the same database directory the sharer lists, so the fetch screen shows
        // two configurations.
        Files.copy(fetching.getDatabasePath(AHDatabaseHelper.getDbName(fetching)).toPath(), gone.toPath());
        share(AHTestSupport.start("127.0.0.1:20000", "12345"));
        Bundle args = new Bundle();
        args.putString("HOST", HOST);
        AHConfigurationListActivity fetch = AHTestSupport.open(fetching, new AHConfigurationListActivity(), args);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = fetch.getView().findViewById(R.id.configurationList);
        AHTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);

        // The file is removed after it was listed and before it is picked, so the download request
        // is the first step to find it gone.
        gone.delete();
        List<String> before = AHDatabaseHelper.enumerateDatabases(fetching);
        // The list order is not fixed, so the row is picked by its configuration name.
        list.performItemClick(null, ((AHConfiguration) list.getAdapter().getItem(0)).name.equals("gone.db") ? 0 : 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String failed = fetching.getString(R.string.UnableToDownloadTheConfiguration);
        AHTestSupport.waitFor(() -> failed.equals(text(fetch, R.id.progress_bar_text)));
        // A failed download leaves the set of database files as it was.
        assertEquals(before, AHDatabaseHelper.enumerateDatabases(fetching));
    }

    /** Export from the plant list's context menu, then import the file written. */
    @Test
    public void exportThenImportKeepsTheRows() throws Exception {
        AHMainActivity a = AHTestSupport.start("127.0.0.1:20000", "12345");
        AHCommand command = new AHCommand();
        command.title = "Gate";
        command.frame = "*1*1*22##";
        a.getHelper().getCommandDao().create(command);
        String db = AHDatabaseHelper.getDbName(a);

        AHPlantActivity plants = AHTestSupport.open(a, new AHPlantActivity(), null);
        ListView list = plants.getView().findViewById(R.id.listview);
        // Each round opens the context menu of row 1 and picks item 2, the export entry. It then
        // waits until the dialog text no longer ends in an ellipsis, meaning the task has
        // finished.
        for (int round = 0; round < 2; round++) {
            list.showContextMenuForChild(list.getChildAt(1));
            AHTestSupport.idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            AHTestSupport.waitFor(() -> !dialogText().endsWith("..."));
        }
        // The second export finds the file there and leaves it.
        assertEquals(a.getString(R.string.ExportFailed) + "\n" + a.getString(R.string.fileAlreadyExist), dialogText());
        // The export is written to the app's external files directory under the database's own
        // name, with identical bytes.
        File exported = new File(a.getExternalFilesDir(null), db);
        assertArrayEquals(Files.readAllBytes(a.getDatabasePath(db).toPath()), Files.readAllBytes(exported.toPath()));

        new AHImportDatabase(a, null).execute(exported.getAbsolutePath());
        AHTestSupport.waitFor(() -> dialogText().equals(a.getString(R.string.ImportSuccess)));
        List<String> dbs = AHDatabaseHelper.enumerateDatabases(a);
        assertEquals(2, dbs.size());
        // Removing the app's own database leaves only the imported one.
        dbs.remove(db);
        AHSQLiteDatabaseHelper imported = new AHSQLiteDatabaseHelper(dbs.get(0), 39, a);
        assertEquals("Home", imported.selectTitle("plant"));
        assertEquals("127.0.0.1:20000", imported.selectHostName("plant"));
        assertEquals(Integer.valueOf(1), imported.selectImported("plant"));
        // selectAll returns one list per row, holding the asked-for columns in order.
        assertEquals("[[Gate, *1*1*22##]]", imported.selectAll("command", new String[] { "title", "frame" }).toString());
        imported.close();
    }

    /** A version 26 file: its favourites and room links are converted with the rest. */
    @Test
    public void anImportOfAVersion26FileKeepsItsFavorites() throws Exception {
        AHMainActivity a = AHTestSupport.start("127.0.0.1:20000", "12345");
        String db = AHDatabaseHelper.getDbName(a);
        File old = new File(a.getExternalFilesDir(null), "old.db");
        Files.copy(a.getDatabasePath(db).toPath(), old.toPath());
        SQLiteDatabase file = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // These rows are written into the copied file before it is marked as version 26. The
        // import has to carry them over into its newer tables.
        file.execSQL("INSERT INTO favorite (oid, sort, command_oid) VALUES (?, ?, ?)", new Object[] { 4, 1, 7 });
        file.execSQL("INSERT INTO environment_device (oid, environment_oid, command_oid) VALUES (?, ?, ?)", new Object[] { 5, 2, 7 });
        file.setVersion(26);
        file.close();

        new AHImportDatabase(a, null).execute(old.getAbsolutePath());
        AHTestSupport.waitFor(() -> dialogText().equals(a.getString(R.string.ImportSuccess)));
        List<String> dbs = AHDatabaseHelper.enumerateDatabases(a);
        dbs.remove(db);
        AHSQLiteDatabaseHelper imported = new AHSQLiteDatabaseHelper(dbs.get(0), 39, a);
        assertEquals("[[4, 7]]", imported.selectAll("favorite", new String[] { "oid", "command_oid" }).toString());
        // The environment_device row keeps its room and command links; its oid is not checked.
        assertEquals("[[2, 7]]", imported.selectAll("environment_device", new String[] { "environment_oid", "command_oid" }).toString());
        imported.close();
    }

    /** A file that is no database, or one with no version, is refused and leaves the plant list as it was. */
    @Test
    public void anImportOfAFileThatIsNoDatabaseFails() throws Exception {
        AHMainActivity a = AHTestSupport.start("127.0.0.1:20000", "12345");
        List<String> before = AHDatabaseHelper.enumerateDatabases(a);
        File text = new File(a.getExternalFilesDir(null), "text.db");
        // Plain text fails as a database. The second file is an empty SQLite database, so its
        // version is SQLite's default of 0.
        Files.write(text.toPath(), "no database".getBytes());
        File unversioned = new File(a.getExternalFilesDir(null), "unversioned.db");
        SQLiteDatabase.openOrCreateDatabase(unversioned, null).close();
        for (File f : new File[] { text, unversioned }) {
            new AHImportDatabase(a, null).execute(f.getAbsolutePath());
            AHTestSupport.waitFor(() -> dialogText().equals(a.getString(R.string.ImportFailed)));
            // Each failure dialog is closed before the next import runs.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        assertEquals(before, AHDatabaseHelper.enumerateDatabases(a));
        AHPlantActivity plants = AHTestSupport.open(a, new AHPlantActivity(), null);
        // The plant list still shows the same two rows as before the failed imports.
        assertEquals(2, ((ListView) plants.getView().findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void missingFile() throws Exception {
        AHMainActivity a = AHTestSupport.start("127.0.0.1:20000", "12345");
        File dir = a.getExternalFilesDir(null);
        // The source is given without an extension. The failure message names gone.db, and nothing
        // of that name is written to the cache directory.
        new AHExportDatabase(a, null).execute(new File(dir, "gone").getAbsolutePath(), a.getCacheDir().getAbsolutePath());
        AHTestSupport.waitFor(() -> dialogText().startsWith(a.getString(R.string.ExportFailed) + "\n"));
        assertTrue(dialogText(), dialogText().contains("gone.db"));
        assertTrue(!new File(a.getCacheDir(), "gone.db").exists());

        List<String> before = AHDatabaseHelper.enumerateDatabases(a);
        // Neither a missing .db file nor a missing .txt file imports, and no database is added.
        for (String name : new String[] { "gone.db", "gone.txt" }) {
            new AHImportDatabase(a, null).execute(new File(dir, name).getAbsolutePath());
            AHTestSupport.waitFor(() -> dialogText().equals(a.getString(R.string.ImportFailed)));
        }
        assertEquals(before, AHDatabaseHelper.enumerateDatabases(a));
    }
}
