/*
 * Plays LTU on keyboard 3 through the chat screen and checks each phrase's feedback dialog against
 * the stored scores. send reads the dialog's label and value rows into a map, and checkScore
 * recomputes the new score from those rows and compares it with the currentscore preference,
 * tb_session and the phrase's tb_session_details row. The first test covers a penalty, resuming
 * after reopening, the accuracy bonus and the exit chart; the second moves the last visit back a
 * day to check the regularity bonus and types every phrase to see the session close.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LtuTest {

    /**
     * Keyboard 3's IME id, used both to install it and to hand it to KeyboardDetails.
     */
    private static final String IME = "select keyboard_ime_name from tb_keyboard where keyboard_id=3";

    /** Keyboard 3 installed, made the default and chosen on KeyboardDetails; then LTU as Dashboard starts it. */
    private static Activity startLtu() {
        AppDriver.installKeyboard(AppDriver.query(IME), true);
        Activity details = AppDriver.open(new Intent(".KeyboardDetails").putExtra("keyboardname", "SwiftKey")
                .putExtra("keyboardimename", AppDriver.query(IME)));
        // Tapping next in the play state saves keyboard 3 as selected; the Training intent it
        // starts is taken off and dropped.
        details.findViewById(R.id.next).performClick();
        AppDriver.nextStarted();
        return AppDriver.open(new Intent(".LTU").putExtra("keyboardid", 3));
    }

    /**
     * Returns the phrase text that the LTU details rows hold at that sequence number.
     */
    private static String phrase(int seq) {
        return AppDriver.query("select phr_text from tb_session_details join tb_phrases on sd_phr_id=phr_id"
                + " where sd_s_type=2 and sd_phr_seq_no=?", String.valueOf(seq));
    }

    /** Sends the text and returns the feedback dialog's rows, label to value; the dialog is then closed. */
    private static Map<String, Integer> send(Activity a, String text) throws InterruptedException {
        AppDriver.send(a, text, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TableLayout table = dialog.findViewById(R.id.commentstable);
        Map<String, Integer> rows = new HashMap<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            // Column 0 is the label and column 1 its integer value; a value that is not a number
            // throws.
            rows.put(((TextView) row.getChildAt(0)).getText().toString(), Integer.valueOf(((TextView) row.getChildAt(1)).getText().toString()));
        }
        dialog.dismiss();
        // Five seconds of looper time after closing lets the screen move on before the caller
        // reads the next phrase.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return rows;
    }

    /** The dialog's arithmetic holds, and the new score is what is stored. */
    private static void checkScore(Activity a, Map<String, Integer> rows, int seq) {
        // Rows that may be absent count as 0, while old score and CPM must be present; old 100,
        // CPM 40, penalty 5 and a zero-error bonus of 5 give 140.
        int expected = rows.get(a.getString(R.string.dialog_oldscore)) + rows.get(a.getString(R.string.dialog_cpm_for_this_sentence))
                - rows.getOrDefault(a.getString(R.string.dialog_penalty), 0)
                + rows.getOrDefault(a.getString(R.string.dialog_bonus_for_new_high_speed), 0)
                + rows.getOrDefault(a.getString(R.string.dialog_bonus_for_typing_x_phrases_zero_error), 0)
                + rows.getOrDefault(a.getString(R.string.dialog_bonus_for_typing_x_phrases_few_errors), 0);
        int score = rows.get(a.getString(R.string.dialog_newscore));
        assertEquals(expected, score);
        assertEquals(score, AppDriver.prefs().getInt("currentscore", -1));
        // s_score holds the running total, and so does the phrase's sd_score.
        assertEquals(String.valueOf(score), AppDriver.query("select s_score from tb_session where s_type=2 and s_key_id=3"));
        assertEquals(String.valueOf(score), AppDriver.query("select sd_score from tb_session_details where sd_s_type=2"
                + " and sd_keyboard_id=3 and sd_keyboard_attempt_no=1 and sd_phr_seq_no=?", String.valueOf(seq)));
    }

    @Test
    public void serverPhrasesScoredWithFeedbackResumedAndChartedOnExit() throws Exception {
        AppDriver.firstLaunch();
        Activity l = startLtu();

        String first = AppDriver.nextWord(l);
        assertEquals(phrase(1), first);
        AppDriver.switchKeyboardWhileTyping(l, 3);
        Map<String, Integer> rows = send(l, first);
        // The exact first phrase carries no penalty.
        assertEquals(0, (int) rows.getOrDefault(l.getString(R.string.dialog_penalty), 0));
        checkScore(l, rows, 1);

        // One letter missing: a penalty, and the edit distance stored.
        String second = AppDriver.nextWord(l);
        assertEquals(phrase(2), second);
        // Dropping the last character gives edit distance 1 and a penalty.
        rows = send(l, second.substring(0, second.length() - 1));
        assertTrue(rows.get(l.getString(R.string.dialog_penalty)) > 0);
        checkScore(l, rows, 2);
        assertEquals("1", AppDriver.query("select sd_edit_distance from tb_session_details where sd_s_type=2 and sd_phr_seq_no=2"));

        // Leaving and coming back goes on with the third phrase.
        l = AppDriver.open(new Intent(".LTU").putExtra("keyboardid", 3));
        assertTrue(AppDriver.chat(l).contains(second.substring(0, second.length() - 1)));
        // Five exact phrases in a row earn the accuracy bonus.
        for (int seq = 3; seq <= 7; seq++) {
            String p = AppDriver.nextWord(l);
            assertEquals(phrase(seq), p);
            rows = send(l, p);
            checkScore(l, rows, seq);
        }
        // After five exact phrases the zero-error bonus row reads 5.
        assertEquals(5, (int) rows.get(l.getString(R.string.dialog_bonus_for_typing_x_phrases_zero_error)));

        l.findViewById(R.id.exit).performClick();
        Dialog chart = ShadowDialog.getLatestDialog();
        assertTrue(chart.isShowing());
        List<? extends Entry> bars = ((CombinedChart) chart.findViewById(R.id.chart)).getData().getBarData().getDataSets().get(0).getEntries();
        // The phrase with a mistake is charted too (1 error in its length is under 20%).
        assertEquals(7, bars.size());
        // The last bar is the seventh phrase's score, equal to the final running score.
        assertEquals(AppDriver.prefs().getInt("currentscore", -1), (int) bars.get(6).getVal());
        assertNotEquals(0, ((CombinedChart) chart.findViewById(R.id.chart)).getData().getLineData().getDataSets().get(0).getEntries().size());
        chart.dismiss();
        // Each check takes one started intent off, so any started before Dashboard are passed
        // over.
        assertTrue(AppDriver.runUntil(() -> {
            Intent next = AppDriver.nextStarted();
            return next != null && ".Dashboard".equals(next.getAction());
        }, 5000));
    }

    /** Makes the user's last visit yesterday, on a streak of the given days. */
    private static void lastPlayed(int days) {
        // Writes straight to the app's database file, outside Database, to move the last visit
        // back.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(AppConsts.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update tb_userdetails set u_last_accessed=?, u_last_access_counter=? where u_id=?",
                new Object[]{System.currentTimeMillis() / 1000 - 86400, days, AppDriver.prefs().getLong("userid", -1)});
        db.close();
    }

    @Test
    public void regularityBonusPairsStreakWithPointsAndSessionClosesAfterLastPhrase() throws Exception {
        AppDriver.firstLaunch();
        // The third day in a row earns the points paired with 3; the twelfth, past the table, the last ones.
        lastPlayed(2);
        Activity l = startLtu();
        // A third day in a row sets currentscore to 2 and raises the counter from 2 to 3.
        assertEquals(2, AppDriver.prefs().getInt("currentscore", -1));
        assertEquals("3", AppDriver.query("select u_last_access_counter from tb_userdetails"));
        lastPlayed(11);
        l = AppDriver.open(new Intent(".LTU").putExtra("keyboardid", 3));
        assertEquals(12, AppDriver.prefs().getInt("currentscore", -1));

        // Every phrase of the server's list typed, two keys at a time: the session stays open up to the last one.
        EditText reply = l.findViewById(R.id.inputmessage);
        // last is the highest sequence number among the LTU details rows, so the loop covers the
        // whole list.
        int last = Integer.parseInt(AppDriver.query("select max(sd_phr_seq_no) from tb_session_details where sd_s_type=2"));
        for (int seq = 1; seq <= last; seq++) {
            String p = AppDriver.nextWord(l);
            if (seq == last) {
                assertEquals(phrase(last), p);
                // The session is still at status 1 while the last phrase is shown.
                assertEquals("1", AppDriver.query("select s_status from tb_session where s_type=2"));
            }
            reply.setText(p.substring(0, p.length() - 1));
            // The short sleep keeps the two edits apart in time.
            Thread.sleep(2);
            reply.append(p.substring(p.length() - 1));
            l.findViewById(R.id.send).performClick();
            // Each feedback dialog is closed before the next phrase.
            ShadowDialog.getLatestDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the last phrase the session is at status 2 and kb3 is 7.
        assertEquals("2", AppDriver.query("select s_status from tb_session where s_type=2"));
        assertEquals(7, AppDriver.prefs().getInt("kb3", -1));
    }
}
