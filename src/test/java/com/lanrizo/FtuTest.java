/*
 * Plays the first-time usability session end to end on keyboard 3: twenty main words, each sent
 * through AppDriver with its score, star sound and tb_session_details row checked along the way. A
 * mistyped word is asked once more and only the second try changes the score, so the currentscore
 * preference is what ties the scoreboard text and the database rows together. The session must end
 * with tb_session status 2, the completed message in the chat, kb3 set to 6, and the chat button
 * starting Dashboard.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FtuTest {

    @Test
    public void twentyWordsTwoTriesEachScoredWithStarsUntilDone() throws Exception {
        AppDriver.firstLaunch();
        // Keyboard 3 is installed and made the default before the activity opens, since the screen
        // is started for that keyboard id.
        AppDriver.installKeyboard(AppDriver.query("select keyboard_ime_name from tb_keyboard where keyboard_id=3"), true);
        // As Dashboard's finalise dialog starts it.
        Activity f = AppDriver.open(new Intent(".FirstTimeUsability").putExtra("keyboardid", 3));
        // The activity's private sounds field is read by reflection so the test can ask which raw
        // sound resources were played.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(f, "sounds"));

        // An exact word, typed fast: five stars, its sound, and a score.
        String word = AppDriver.nextWord(f);
        // The first word shown must be the first mainwords phrase by phr_id.
        assertEquals(AppDriver.query("select phr_text from tb_phrases where phr_category='mainwords' order by phr_id"), word);
        AppDriver.switchKeyboardWhileTyping(f, 3);
        AppDriver.send(f, word, 4);
        int score = AppDriver.prefs().getInt("currentscore", 0);
        assertTrue(score > 0);
        assertTrue(sounds.wasResourcePlayed(R.raw.five));
        assertTrue(((TextView) f.findViewById(R.id.scoreboard)).getText().toString().endsWith(" " + score));
        // The preference score must equal the stored score for word 1, first attempt, on keyboard
        // 3's first keyboard attempt, so preference and database stay in step.
        assertEquals(String.valueOf(score), AppDriver.query("select sd_score from tb_session_details where sd_s_type=1"
                + " and sd_phr_seq_no=1 and sd_attempt_no=1 and sd_keyboard_id=3 and sd_keyboard_attempt_no=1"));

        AppDriver.send(f, AppDriver.nextWord(f), 4);
        // The third word mistyped twice: the first try is kept and the word asked again, the second is scored.
        score = AppDriver.prefs().getInt("currentscore", 0);
        word = AppDriver.nextWord(f);
        // Two extra letters give edit distance 2; the score is unchanged because this first try is
        // stored but not scored.
        AppDriver.send(f, word + "कक", 4);
        assertEquals(score, AppDriver.prefs().getInt("currentscore", 0));
        assertEquals("2", AppDriver.query("select sd_edit_distance from tb_session_details where sd_s_type=1 and sd_phr_seq_no=3 and sd_attempt_no=1"));
        // The same word is asked again instead of moving on.
        assertEquals(word, AppDriver.nextWord(f));
        AppDriver.send(f, word + "क", 4);
        assertEquals("1", AppDriver.query("select sd_edit_distance from tb_session_details where sd_s_type=1 and sd_phr_seq_no=3 and sd_attempt_no=2"));
        assertEquals(word + "क", AppDriver.query("select sd_phrase_typed from tb_session_details where sd_s_type=1 and sd_phr_seq_no=3 and sd_attempt_no=2"));
        // The chat reports the second try's single mistake, and four stars are played for it.
        assertTrue(AppDriver.chat(f).contains("Mistakes: 1."));
        assertTrue(sounds.wasResourcePlayed(R.raw.four));
        assertTrue(AppDriver.prefs().getInt("currentscore", 0) > score);

        // A later mistake gets another error comment than the first one's.
        String firstError = f.getString(R.string.ftu_word1_post_comment_error);
        AppDriver.send(f, AppDriver.nextWord(f) + "क", 4);
        // indexOf equal to lastIndexOf means the first error comment appears at most once in the
        // chat, so the fourth word's mistake did not repeat its text.
        assertEquals(AppDriver.chat(f).indexOf(firstError), AppDriver.chat(f).lastIndexOf(firstError));
        for (int i = 4; i <= 20; i++)
            AppDriver.send(f, AppDriver.nextWord(f), 4);

        assertEquals("2", AppDriver.query("select s_status from tb_session where s_type=1 and s_key_id=3 and s_keyboard_attempt_no=1"));
        assertEquals(AppDriver.prefs().getInt("currentscore", 0) + "", AppDriver.query("select s_score from tb_session where s_type=1"));
        // Only 18 of the 20 first attempts match their word with a positive score, because words 3
        // and 4 were mistyped on the first try.
        assertEquals("18", AppDriver.query("select count(*) from tb_session_details join tb_phrases on sd_phr_id=phr_id"
                + " where sd_s_type=1 and sd_attempt_no=1 and sd_phrase_typed=phr_text and phr_category='mainwords' and sd_score>0"));
        assertTrue(AppDriver.chat(f).contains(f.getString(R.string.ftu_completed)));
        // Completion leaves kb3 at 6 in preferences.
        assertEquals(6, AppDriver.prefs().getInt("kb3", -1));
        f.findViewById(R.id.startchat).performClick();
        // The chat button must start the Dashboard action.
        assertEquals(".Dashboard", AppDriver.nextStarted().getAction());
    }
}
