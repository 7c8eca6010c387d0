/*
 * Covers the test-database mode and the saved states. Choosing the test database on SelectDatabase
 * sends the first launch's rows to the server's test store. TestCases saves the current data under
 * a name. GetState lists and restores it, and the restore empties the local tables and then fills
 * them again. A second test hands non-JSON replies straight to the download callbacks of
 * serverSync and StatesDatabase, and checks that each one closes its dialog. serverRows asks the
 * sync server's getData.php directly, so its row counts do not depend on the app.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Job 13: the test database chosen, a state saved, listed and restored. */
@RunWith(RobolectricTestRunner.class)
public class TestStatesTest {

    @Before
    public void newProcess() {
        AppDriver.newProcess();
    }

    @Test
    public void testDatabaseChosenThenStateSavedListedAndRestored() throws Exception {
        AppDriver.freshSyncServer();
        Activity select = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), SelectDatabase.class));
        select.findViewById(R.id.goToTest).performClick();
        // With a default of 1, a missing key fails the check; only a written 0 passes.
        assertEquals(0, AppDriver.prefs().getInt("upsyn_to_production_database", 1));
        Activity screen = AppDriver.followTo(LandingScreen.class);
        String user = String.valueOf(AppDriver.prefs().getLong("userid", -1));
        // Server-side s_id values are used here, so the restore must bring back the same ids, not
        // just the same number of rows.
        String sessions = AppDriver.query("select group_concat(s_id) from tb_session where s_u_id=?", user);
        String details = AppDriver.query("select count(*) from tb_session_details where sd_u_id=?", user);
        // the device's rows are in the stand-in's test store only
        assertEquals(details, serverRows("test", "sd_u_id", user));
        assertEquals("0", serverRows("prod", "sd_u_id", user));

        TestCases cases = (TestCases) AppDriver.open(new Intent(".TestCases"));
        cases.saveState.performClick();
        // With an empty name, saving is refused and the error is set on the name field.
        assertEquals("Please enter a name", String.valueOf(cases.txtStateDesc.getError()));
        cases.txtStateDesc.setText("after first launch");
        cases.saveState.performClick();
        // Saving runs behind prgDialog, and the dialog closing marks that it is done.
        assertTrue(AppDriver.runUntil(() -> !cases.prgDialog.isShowing(), 10000));
        cases.getState.performClick();
        GetState states = (GetState) AppDriver.follow(10000);
        assertEquals(2, states.comboBox1.getCount());
        // The saved state appears at position 1 in the form id--name.
        assertEquals("1--after first launch", states.comboBox1.getItemAtPosition(1));

        states.comboBox1.setSelection(1);
        // Idling lets the spinner's selection be delivered before the button reads it.
        shadowOf(Looper.getMainLooper()).idle();
        states.btnRetreiveState.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The restore asks for confirmation first, and only the positive button goes on with it.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after confirming, the local session table is empty: the old rows are removed
        // before the saved ones are fetched.
        assertEquals("0", AppDriver.query("select count(*) from tb_session"));
        screen = AppDriver.followTo(LandingScreen.class);
        assertTrue(screen instanceof LandingScreen);
        assertEquals(user, String.valueOf(AppDriver.prefs().getLong("userid", -1)));
        // The same s_id list as before the save, in the same order.
        assertEquals(sessions, AppDriver.query("select group_concat(s_id) from tb_session where s_u_id=?", user));
        assertEquals(details, AppDriver.query("select count(*) from tb_session_details where sd_u_id=?", user));
    }

    /** A reply that is not the JSON asked for, a server's error page or a cut one, ends the download with its dialog closed. */
    @Test
    public void downloadRepliesThatAreNotJsonCloseTheDialog() {
        Activity screen = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), SelectDatabase.class));
        serverSync sync = new serverSync(screen);
        StatesDatabase states = new StatesDatabase(screen);
        ProgressDialog progress = new ProgressDialog(screen);
        // Two bodies are tried: an HTML error page and a JSON array cut off mid-object.
        for (String reply : new String[]{"<html>503 Service Unavailable</html>", "[{\"rows\":"}) {
            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(screen).create();
            // The dialog is shown first, so finding it closed can only come from the callback.
            dialog.show();
            sync.userGetResponse(reply, "0", 1, dialog, false);
            assertFalse(dialog.isShowing());
            states.userGetResponse(reply, "1", progress, "1");
            assertFalse(progress.isShowing());
            states.sessionGetResponse(reply, "1", progress, "1");
            assertFalse(progress.isShowing());
            states.sessionDetailsGetResponse(reply, "1", progress, "1");
            assertFalse(progress.isShowing());
        }
    }

    /** How many session detail rows one store of the stand-in holds for the user. */
    private static String serverRows(String db, String column, String user) throws Exception {
        // The request is one object naming the table, the filter column and its value, with offset
        // 0 and limit 1. For user 42 it reads ..."sd_u_id":"42"....
        String json = "[{\"tablename\":\"tb_session_details\",\"" + column + "\":\"" + user + "\",\"offset\":\"0\",\"limit\":\"1\"}]";
        // db picks the store to read, test or prod. The JSON goes URL-encoded in the sendJSON
        // query parameter.
        URL url = new URL(AppDriver.syncServer.baseUrl() + "getData.php?db=" + db + "&sendJSON=" + URLEncoder.encode(json, "UTF-8"));
        try (InputStream in = url.openStream()) {
            JSONArray rows = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // An empty array means the store has no rows for the user, returned as "0" to compare
            // with the count(*) strings from the app's database.
            return rows.length() == 0 ? "0" : rows.getJSONObject(0).get("rows").toString();
        }
    }
}
