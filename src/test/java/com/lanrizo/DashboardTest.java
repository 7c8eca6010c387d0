/*
 * End-to-end check of the Dashboard's level buttons through one user's progress. After a first
 * launch it switches to the test database, makes keyboard 2 the default, opens KeyboardDetails and
 * plays ten training rounds. At each stage it checks which levels are enabled and drawn like level
 * 1. It checks that the test tools are refused until every session and its details are uploaded.
 * It checks that finalising starts FirstTimeUsability on keyboard 2.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Checks both the enabled flag and the colour of levels 2 and 3, and that the change-keyboard
     * button is enabled at every stage.
     */
    private static void assertLevels(Activity dashboard, boolean level2, boolean level3) {
        assertEquals(level2, dashboard.findViewById(R.id.level2).isEnabled());
        assertEquals(level3, dashboard.findViewById(R.id.level3).isEnabled());
        // A locked level is drawn unlike level 1, which is always open.
        assertEquals(level2, colour(dashboard, R.id.level2) == colour(dashboard, R.id.level1));
        assertEquals(level3, colour(dashboard, R.id.level3) == colour(dashboard, R.id.level1));
        assertTrue(dashboard.findViewById(R.id.lb_chgkeyboard).isEnabled());
    }

    private static int colour(Activity dashboard, int button) {
        // The background's current state drawable is cast to GradientDrawable, so a button with
        // any other background fails the test with a ClassCastException.
        return ((GradientDrawable) dashboard.findViewById(button).getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /** The intent the app started for the action, passing over the upload's own restart of the app. */
    private static Intent started(String action) {
        // Intents with other actions, such as the relaunch after an upload, are taken and skipped;
        // the result is null if none matches.
        for (Intent next; (next = AppDriver.nextStarted()) != null; )
            if (action.equals(next.getAction()))
                return next;
        return null;
    }

    @Test
    public void levelsFollowStateFinaliseLeadsToFtuAndTestToolsNeedAnUpload() throws Exception {
        AppDriver.firstLaunch();
        // The test database, chosen on SelectDatabase, which relaunches the app against it.
        Activity screen = AppDriver.open(new Intent().setClassName("com.lanrizo", "com.lanrizo.SelectDatabase"));
        // goToTest picks the test database, and the app restarts and is followed back to
        // LandingScreen.
        screen.findViewById(R.id.goToTest).performClick();
        screen = AppDriver.followTo(LandingScreen.class);
        // Choosing the test database must store 0 here; -1 would mean the key was never written.
        assertEquals(0, AppDriver.prefs().getInt("upsyn_to_production_database", -1));

        String ime = AppDriver.query("select keyboard_ime_name from tb_keyboard where keyboard_id=2");
        AppDriver.installKeyboard(ime, true);
        Activity details = AppDriver.open(new Intent(".KeyboardDetails").putExtra("keyboardname", "Sparsh").putExtra("keyboardimename", ime));
        // next starts training, but that intent is opened only after the dashboard is checked, so
        // the dashboard first sees the state before any play.
        details.findViewById(R.id.next).performClick();
        Intent toTraining = AppDriver.nextStarted();

        // Keyboard chosen, nothing played: only the first level.
        Activity dashboard = AppDriver.open(new Intent(".Dashboard"));
        assertLevels(dashboard, false, false);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.testing).getVisibility());

        Activity training = AppDriver.open(toTraining);
        // Ten rounds of typing the presented text exactly and sending it. The next start click
        // must be followed within five seconds by the app opening the Dashboard.
        for (int i = 0; i < 10; i++) {
            training.findViewById(R.id.startchat).performClick();
            AppDriver.type((EditText) training.findViewById(R.id.inputmessage),
                    ((TextView) training.findViewById(R.id.presentedtext)).getText().toString());
            training.findViewById(R.id.send).performClick();
        }
        training.findViewById(R.id.startchat).performClick();
        dashboard = AppDriver.follow(5000);

        // Training done: finalising the keyboard is open, the sentences are not.
        assertLevels(dashboard, true, false);

        // The test tools wait for an upload of the training.
        dashboard.findViewById(R.id.testing).performClick();
        // The toast that blocks the test tools while unsynced data exists.
        assertEquals("Upsynch first, before changes to any state", ShadowToast.getTextOfLatestToast());
        // No activity starts while the upload is still outstanding.
        assertNull(AppDriver.nextStarted());
        dashboard.findViewById(R.id.upsynch).performClick();
        // Waits up to 30 seconds for the upload to mark every session and every session detail as
        // synced.
        assertTrue(AppDriver.runUntil(() -> "0".equals(AppDriver.query("select count(*) from tb_session where s_synched=0"))
                && "0".equals(AppDriver.query("select count(*) from tb_session_details where sd_synched=0")), 30000));
        dashboard.findViewById(R.id.testing).performClick();
        // started() passes over the app's own restart after the upload to find TestCases.
        assertNotNull(started(".TestCases"));

        dashboard.findViewById(R.id.lb_chgkeyboard).performClick();
        Intent change = started(".KeyboardSelectActivity");
        assertEquals(2, change.getIntExtra("Parent", -1));

        dashboard.findViewById(R.id.level2).performClick();
        AlertDialog finalise = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.finalisekeyboard), shadowOf(finalise).getTitle());
        // Confirming the dialog and idling the looper lets the dashboard start FTU on keyboard 2
        // and store 5 under "kb2".
        finalise.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ftu = started(".FirstTimeUsability");
        assertEquals(2, ftu.getIntExtra("keyboardid", -1));
        assertEquals(5, AppDriver.prefs().getInt("kb2", -1));

        // FTU, then LTU, started on the keyboard: it is the finalised one.
        ((EditText) AppDriver.open(ftu).findViewById(R.id.inputmessage)).append("क");
        // The finalised name is checked on reopening the Dashboard after one key in FTU. The same
        // holds after LTU, when userstate must be 6.
        AppDriver.open(new Intent(".Dashboard"));
        assertEquals("Sparsh", AppDriver.prefs().getString("finalisedkeyboard", null));
        ((EditText) AppDriver.open(new Intent(".LTU").putExtra("keyboardid", 2)).findViewById(R.id.inputmessage)).append("क");
        AppDriver.open(new Intent(".Dashboard"));
        assertEquals(6, AppDriver.prefs().getInt("userstate", -1));
        assertEquals("Sparsh", AppDriver.prefs().getString("finalisedkeyboard", null));
    }
}
