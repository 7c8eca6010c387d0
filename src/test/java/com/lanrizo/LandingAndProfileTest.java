/*
 * Covers the landing screen and the profile screen. The first test checks which activity each
 * landing button starts, with the start button's target chosen by the userstate preference, then
 * stores three LTU scores through playLtu and expects the progress chart to show them as bars over
 * a benchmark line. The second test expects a two-letter name to be refused with hints and nothing
 * stored, then saves a full profile and finds it in tb_userdetails, tb_leader_board and the
 * Leaderboard that opens next. playLtu is package-visible and also used by LeaderboardSyncTest.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 3 and 4: the landing screen and the profile. */
@RunWith(RobolectricTestRunner.class)
public class LandingAndProfileTest {

    @Test
    public void landingStartsByUserstateOpensScreensAndShowsProgressChart() throws Exception {
        Activity landing = AppDriver.firstLaunch();
        long user = AppDriver.prefs().getLong("userid", -1);
        AppDriver.drain();

        // With the userstate left by first launch the start button opens keyboard selection; after
        // userstate is set to 3 it opens Dashboard.
        landing.findViewById(R.id.button_start).performClick();
        assertEquals(KeyboardSelectActivity.class.getName(), startedScreen());
        AppDriver.prefs().edit().putInt("userstate", 3).commit();
        landing.findViewById(R.id.button_start).performClick();
        assertEquals(Dashboard.class.getName(), startedScreen());
        landing.findViewById(R.id.btn_leaderbaord).performClick();
        assertEquals(Leaderboard.class.getName(), startedScreen());
        landing.findViewById(R.id.btn_registration).performClick();
        assertEquals(Registration.class.getName(), startedScreen());

        // LTU played on the chosen keyboard: three phrases scored 40, 50, 60
        playLtu(user, 1, 40, 50, 60);
        // The chart is expected to show keyboard 1's results once selectedkeyboardime names
        // keyboard 1, matching the keyboard passed to playLtu.
        AppDriver.prefs().edit().putString("selectedkeyboardime", AppDriver.query("select keyboard_ime_name from tb_keyboard where keyboard_id=1")).commit();
        // The benchmark table must hold 300 rows, which feed the chart's line.
        assertEquals("300", AppDriver.query("select count(*) from tb_speed_benchmark"));

        landing.findViewById(R.id.button_chart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CombinedChart chart = dialog.findViewById(R.id.chart);
        List<BarEntry> bars = chart.getData().getBarData().getDataSets().get(0).getEntries();
        assertEquals(3, bars.size());
        // Bar x indexes follow the phrase sequence numbers, so the second bar sits at 2 with score
        // 50.
        assertEquals(2, bars.get(1).getXIndex());
        assertEquals(50f, bars.get(1).getVal(), 0);
        List<Entry> line = chart.getData().getLineData().getDataSets().get(0).getEntries();
        assertTrue(line.size() >= 50);
        // The benchmark line must have at least 50 points and start at 22.
        assertEquals(22f, line.get(0).getVal(), 0);
    }

    @Test
    public void profileRefusesShortNameThenSavesAndShowsOnLeaderboard() throws Exception {
        Activity landing = AppDriver.firstLaunch();
        String user = String.valueOf(AppDriver.prefs().getLong("userid", -1));
        AppDriver.drain();
        landing.findViewById(R.id.btn_registration).performClick();
        Registration profile = (Registration) AppDriver.follow(5000);

        EditText name = profile.findViewById(R.id.screenname);
        EditText age = profile.findViewById(R.id.age);
        AppDriver.type(name, "Ab");
        profile.findViewById(R.id.button_1).performClick();
        // The refused name is cleared and its hint replaced by the three-character message; the
        // empty age field gets its own hint.
        assertEquals("", name.getText().toString());
        assertEquals(profile.getString(R.string.min_3_chars), name.getHint().toString());
        assertEquals(profile.getString(R.string.enter_age), age.getHint().toString());
        // ifnull turns a missing username into an empty string so one value can be compared.
        assertEquals("", AppDriver.query("select ifnull(u_username,'') from tb_userdetails where u_id=?", user));
        // A refused profile starts no screen.
        assertNull(AppDriver.nextStarted());

        AppDriver.type(name, "Meera");
        AppDriver.type(age, "24");
        AppDriver.type((EditText) profile.findViewById(R.id.phone), "9876543210");
        profile.findViewById(R.id.female).performClick();
        select(profile.findViewById(R.id.location), "Pune");
        // select idles the main looper after each choice, so any listener on the first spinner
        // runs before the second is set.
        select(profile.findViewById(R.id.location_name), "Shirur");
        profile.findViewById(R.id.button_1).performClick();

        // Fields are joined with bars so one query checks the whole saved profile, including the
        // location stored as 3.
        assertEquals("Meera|24|9876543210|Female|3", AppDriver.query(
                "select u_username||'|'||u_age||'|'||u_phone||'|'||u_gender||'|'||u_location from tb_userdetails where u_id=?", user));
        assertEquals("Meera", AppDriver.query("select lb_username from tb_leader_board where lb_u_id=?", user));
        Activity board = AppDriver.follow(5000);
        assertTrue(board instanceof Leaderboard);
        assertEquals("Meera", ((TextView) board.findViewById(R.id.txtUsername)).getText().toString());
        // This user is the only one on the board, so the rank is 1 and the list's first row is
        // theirs.
        assertEquals("1", ((TextView) board.findViewById(R.id.txtMyRank)).getText().toString());
        ListView list = board.findViewById(R.id.listView1);
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.txtUname);
        assertEquals("Meera", row.getText().toString());
    }

    /** Scores LTU phrases on a keyboard through the app's Database, as LTU does. */
    static void playLtu(long user, int keyboard, int... scores) {
        // Calls run in order: the session row, then its details rows, whose phrase ids are read
        // back below, then each phrase's score, then where to resume and the total.
        Database db = new Database(RuntimeEnvironment.getApplication());
        db.setKbIdSessionTableLTU(user, keyboard);
        db.setKbIdSDTLTU(user, keyboard);
        int total = 0;
        for (int seq = 1; seq <= scores.length; seq++) {
            // Phrase ids come from the new type 2 details rows by sequence number; parseInt throws
            // if a sequence has no row.
            int phrase = Integer.parseInt(AppDriver.query("select sd_phr_id from tb_session_details where sd_u_id=? and sd_s_type=2 and sd_phr_seq_no=?",
                    String.valueOf(user), String.valueOf(seq)));
            // Times are set from the sequence number: seq 2 gives 2000 to 2900.
            db.updateSessionDetails(user, 2, phrase, 1000L * seq, 1000L * seq + 900, "typed", "log", 0, 1, keyboard, 1, scores[seq - 1]);
            total += scores[seq - 1];
        }
        // The resume point is the number of scores given, 3 for three.
        db.setContinueFrom(user, 2, keyboard, 1, scores.length);
        // The total is the sum of the scores, 150 for 40, 50 and 60.
        db.updateUserScore(user, keyboard, 1, 2, total);
    }

    /**
     * Sets the spinner to the item equal to the given text (the last one if it repeats), idles the
     * main looper so listeners run, and fails if no item matched.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(item))
                spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItem());
    }

    /**
     * Resolves the next started intent to an activity class name, so intents started by action and
     * by class compare alike; it throws if nothing was started or nothing resolves.
     */
    private static String startedScreen() {
        Intent next = AppDriver.nextStarted();
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name;
    }
}
