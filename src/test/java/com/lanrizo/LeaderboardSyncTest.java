/*
 * Posts eleven other players to the sync server, records this user's own LTU score and place, then
 * opens the Leaderboard, taps sync and checks the upload and the ranks that come back. The other
 * players' rows are posted in the JSON form the app's upload uses, so after sync this user is
 * expected to rank twelfth overall. The three filter spinners are then driven through showList,
 * which sets all of them and idles the main looper before reading the list size and the displayed
 * rank.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Jobs 11 and 12: the upload sync as the Leaderboard starts it, and the Leaderboard's lists. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardSyncTest {

    @Test
    public void syncUploadsScoreAndLeaderboardRanksAndFilters() throws Exception {
        Activity landing = AppDriver.firstLaunch();
        long user = AppDriver.prefs().getLong("userid", -1);
        String uid = String.valueOf(user);
        // eleven other players ahead, on another keyboard, place (Nashik) and phrase level
        StringBuilder others = new StringBuilder("[");
        for (int i = 1; i <= 11; i++)
            others.append(i > 1 ? "," : "").append("{\"tablename\":\"tb_userdetails\",\"u_id\":\"").append(100 + i)
                    .append("\",\"u_username\":\"Player").append(i).append("\",\"u_location\":\"4\"},")
                    .append("{\"tablename\":\"tb_session\",\"s_u_id\":\"").append(100 + i).append("\",\"s_row_id\":\"0\",\"s_id\":\"2\",")
                    .append("\"s_type\":\"2\",\"s_key_id\":\"2\",\"s_continue_from\":\"70\",\"s_score\":\"").append(300 + i).append("\"}");
        // post fails the test unless the server answers 200.
        post("upSync.php?db=prod", others.append("]").toString());

        // this user played LTU on Swarachakra (keyboard 1) for 250 and lives in Pune (place 1)
        LandingAndProfileTest.playLtu(user, 1, 80, 80, 90);
        ContentValues place = new ContentValues();
        place.put("u_location", 1);
        // The ContentValues carries only u_location, so only that column is updated.
        new Database(RuntimeEnvironment.getApplication()).updateUserDetails(place, user);

        AppDriver.drain();
        landing.findViewById(R.id.btn_leaderbaord).performClick();
        Activity board = AppDriver.follow(5000);
        // no name yet: the tooltip at the profile button, which opens the profile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(board.getString(R.string.pop_up_for_profile), ((TextView) ((ViewGroup) tip.getContentView()).getChildAt(0)).getText().toString());
        board.findViewById(R.id.profile).performClick();
        assertEquals(Registration.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(AppDriver.nextStarted(), 0).activityInfo.name);

        board.findViewById(R.id.synch).performClick();
        // The screen after sync must again be a Leaderboard.
        board = AppDriver.follow(30000);
        assertTrue(board instanceof Leaderboard);
        // The three unsynced counts are added so one query checks that every flag was cleared.
        assertEquals("0", AppDriver.query("select (select count(*) from tb_userdetails where u_synched=0)"
                + "+(select count(*) from tb_session where s_synched=0)+(select count(*) from tb_session_details where sd_synched=0)"));
        // The -1 columns pick the unfiltered board; 250 behind eleven scores from 301 to 311 gives
        // rank 12.
        assertEquals("250|12", AppDriver.query("select lb_score||'|'||lb_rank from tb_leader_board where lb_u_id=?"
                + " and lb_keyboard_id='-1' and lb_location='-1' and lb_phrases_typed='-1'", uid));

        Spinner keyboard = board.findViewById(R.id.comboBox), location = board.findViewById(R.id.comboBox2), level = board.findViewById(R.id.comboBox3);
        assertEquals(2, keyboard.getCount());
        assertEquals("Pune", location.getItemAtPosition(1));
        assertEquals(board.getString(R.string.phrase_level1), level.getItemAtPosition(1));
        // all players: the top ten, and this user's own name, score and rank below them
        showList(board, 0, 0, 0, 10, "12");
        // Player11 has the highest score, 311, so it heads the list.
        assertEquals("Player11", row(board, 0));
        // No username has been saved, so the unknown player label is shown.
        assertEquals(board.getString(R.string.unknown_player), ((TextView) board.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("250", ((TextView) board.findViewById(R.id.txtMyScore)).getText().toString());
        // one keyboard, one place or one phrase level: this user alone
        showList(board, 1, 0, 0, 1, "1");
        showList(board, 0, 1, 0, 1, "1");
        showList(board, 0, 0, 1, 1, "1");
    }

    /**
     * Sets the three filter spinners by position and idles the main looper so the list and rank
     * refresh before they are read.
     */
    private static void showList(Activity board, int keyboard, int location, int level, int rows, String rank) {
        ((Spinner) board.findViewById(R.id.comboBox)).setSelection(keyboard);
        ((Spinner) board.findViewById(R.id.comboBox2)).setSelection(location);
        ((Spinner) board.findViewById(R.id.comboBox3)).setSelection(level);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, ((ListView) board.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals(rank, ((TextView) board.findViewById(R.id.txtMyRank)).getText().toString());
    }

    /**
     * Builds the row view at the position through the adapter and reads its name, without the list
     * being laid out.
     */
    private static String row(Activity board, int position) {
        ListView list = board.findViewById(R.id.listView1);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtUname)).getText().toString();
    }

    /** Sends rows to the sync stand-in as another device's app does. */
    private static void post(String script, String json) throws Exception {
        // The body is one form field, JSON, whose value is the URL-encoded array.
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.syncServer.baseUrl() + script).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("JSON=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; the response body is then closed.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
