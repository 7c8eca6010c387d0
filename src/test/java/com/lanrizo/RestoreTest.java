/*
 * Drives the whole app through AppDriver to check two ways of recovering. In the first test, a
 * device the sync server already knows has its local data wiped and is launched again; it must get
 * back its user id, its state, its session rows and the keyboards. In the second test, the sync
 * server is stopped during the first download, which must leave a reload button; pressing it
 * clears the partial data and runs the download again to completion. Before each test, AppDriver's
 * process state is reset, so no database helper from an earlier test is reused.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: a known device restored from the sync server, and a download cut short. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    /** A new process: the app's database helper singleton is made again for this test's app. */
    @Before
    public void newProcess() {
        AppDriver.newProcess();
    }

    @Test
    public void knownDeviceWithClearedDataIsRestored() throws Exception {
        AppDriver.firstLaunch();
        // The user id is a long pref. A missing pref gives "-1", which would match no row in the
        // queries below.
        String user = String.valueOf(AppDriver.prefs().getLong("userid", -1));
        // group_concat returns all of the device's session row ids as one comma-joined string, so
        // the check after the restore needs both the same ids and the same order.
        String sessions = AppDriver.query("select group_concat(s_row_id) from tb_session where s_u_id=?", user);
        String details = AppDriver.query("select count(*) from tb_session_details where sd_u_id=?", user);
        // The baseline is 0 here, so a 1 after the restore can only come from the server's copy of
        // the row.
        assertEquals("0", AppDriver.query("select u_last_updated is not null from tb_userdetails where u_id=?", user));

        // the app's data cleared, as the system's "clear data" does
        Database.DbHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        // commit, not apply, clears the prefs at once, before the relaunch reads them.
        AppDriver.prefs().edit().clear().commit();
        RuntimeEnvironment.getApplication().deleteDatabase(AppConsts.DATABASE_NAME);

        // With no prefs and no database, the relaunch itself must find this device on the server
        // and reach LandingScreen.
        Activity screen = AppDriver.launchTo(LandingScreen.class);
        assertTrue(screen instanceof LandingScreen);
        assertEquals(user, String.valueOf(AppDriver.prefs().getLong("userid", -1)));
        // This is the same userstate 2 that the second test reaches once its download completes.
        assertEquals(2, AppDriver.prefs().getInt("userstate", -1));
        // the user row as the server knows it: user_status 1 copies it, a new user's row has no u_last_updated
        assertEquals("1", AppDriver.query("select u_last_updated is not null from tb_userdetails where u_id=?", user));
        assertEquals(sessions, AppDriver.query("select group_concat(s_row_id) from tb_session where s_u_id=?", user));
        assertEquals(details, AppDriver.query("select count(*) from tb_session_details where sd_u_id=?", user));
        // Six keyboards, the same count that a full first download gives in the second test.
        assertEquals("6", AppDriver.query("select count(*) from tb_keyboard"));
    }

    @Test
    public void cutShortDownloadShowsReloadWhichStartsOver() throws Exception {
        AppDriver.freshSyncServer();
        AppDriver.open(AppDriver.launcherIntent());
        // Waits until at least one session row has arrived, so the server stops in the middle of
        // the download rather than before it starts.
        assertTrue(AppDriver.runUntil(() -> !"0".equals(AppDriver.query("select count(*) from tb_session")), 30000));
        AppDriver.syncServer.stop();
        // the download goes on until its next request finds no server
        assertTrue(AppDriver.runUntil(() -> !FirstActivity.prgDialog.isShowing(), 30000));
        // No keyboard rows arrived, so the download stopped before it reached that table.
        assertEquals("0", AppDriver.query("select count(*) from tb_keyboard"));

        AppDriver.drain();
        Activity next = AppDriver.open(AppDriver.launcherIntent());
        // Relaunching reads the userstate 16 that the cut-short download left, and shows the
        // reload button instead of moving on.
        assertEquals(16, AppDriver.prefs().getInt("userstate", -1));
        View reload = next.findViewById(R.id.btnReload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        // No next activity is started: the app waits for the user to press reload.
        assertTrue(AppDriver.nextStarted() == null);

        AppDriver.freshSyncServer();
        reload.performClick();
        // The click clears the data at once: the sessions and the user id are gone before any new
        // screen opens.
        assertEquals("0", AppDriver.query("select count(*) from tb_session"));
        assertFalse(AppDriver.prefs().contains("userid"));
        // FirstActivity opens within 5 s, which means the download starts over from the beginning.
        Activity screen = AppDriver.follow(5000);
        assertTrue(screen instanceof FirstActivity);
        assertTrue(AppDriver.followTo(LandingScreen.class) instanceof LandingScreen);
        assertEquals(2, AppDriver.prefs().getInt("userstate", -1));
        // Two sessions and six keyboards show that the repeated download completed.
        assertEquals("2", AppDriver.query("select count(*) from tb_session"));
        assertEquals("6", AppDriver.query("select count(*) from tb_keyboard"));
    }
}
