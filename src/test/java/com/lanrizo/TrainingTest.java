/*
 * Walks through a practice session on keyboard 3. Only a reply equal to the shown word enables
 * send and is saved. Progress survives reopening Training. After ten words the session is marked
 * complete, and the start button leads to the dashboard.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    @Test
    public void onlyExactRepliesAreSentSavedAndResumedUntilDashboard() throws Exception {
        AppDriver.firstLaunch();
        // Keyboard 3 on its first attempt: swapped id and attempt columns would read 1 and 3.
        AppDriver.installKeyboard(AppDriver.query("select keyboard_ime_name from tb_keyboard where keyboard_id=3"), true);
        Intent intent = new Intent(".Training").putExtra("keyboardid", 3);
        Activity t = AppDriver.open(intent);
        // sd_s_type 0 picks out the practice replies.
        String countSent = "select count(*) from tb_session_details where sd_s_type=0";

        String word = AppDriver.nextWord(t);
        // The first word shown is the first practicewords phrase by phr_id.
        assertEquals(AppDriver.query("select phr_text from tb_phrases where phr_category='practicewords' order by phr_id"), word);
        // Switches keyboards while typing, then types one character too many. Send stays disabled,
        // and clicking it anyway saves nothing and adds nothing to the chat.
        AppDriver.switchKeyboardWhileTyping(t, 3);
        AppDriver.type((EditText) t.findViewById(R.id.inputmessage), word + "क");
        assertFalse(t.findViewById(R.id.send).isEnabled());
        t.findViewById(R.id.send).performClick();
        assertEquals("0", AppDriver.query(countSent));
        assertFalse(AppDriver.chat(t).contains(word + "क"));

        AppDriver.type((EditText) t.findViewById(R.id.inputmessage), word);
        assertTrue(t.findViewById(R.id.send).isEnabled());
        // Only an exact copy enables send, and sending saves exactly one row.
        AppDriver.send(t, word, 6);
        assertEquals("1", AppDriver.query(countSent));
        for (int i = 2; i <= 4; i++)
            AppDriver.send(t, AppDriver.nextWord(t), 6);

        // Leaving and coming back starts at the fifth word, with the chat so far restored.
        t = AppDriver.open(intent);
        assertTrue(AppDriver.chat(t).contains(word));
        // Offset 4 is the fifth phrase, since four words were sent before leaving.
        assertEquals(AppDriver.query("select phr_text from tb_phrases where phr_category='practicewords' order by phr_id limit 1 offset 4"),
                AppDriver.nextWord(t));
        for (int i = 5; i <= 10; i++)
            AppDriver.send(t, AppDriver.nextWord(t), 6);

        assertEquals("10", AppDriver.query(countSent));
        // All ten rows must have keyboard 3, attempt 1, typed text equal to the phrase, a
        // non-empty keystroke log, and a first timestamp that is positive and not after the last.
        assertEquals("10", AppDriver.query("select count(*) from tb_session_details d join tb_phrases p on d.sd_phr_id=p.phr_id"
                + " where sd_s_type=0 and sd_keyboard_id=3 and sd_keyboard_attempt_no=1 and sd_phrase_typed=p.phr_text"
                + " and sd_keystroke_logs<>'' and sd_ltimestamp>=sd_ftimestamp and sd_ftimestamp>0"));
        // The finished session row has s_status 2, and the chat shows the completion message.
        assertEquals("2", AppDriver.query("select s_status from tb_session where s_type=0 and s_key_id=3 and s_keyboard_attempt_no=1"));
        assertTrue(AppDriver.chat(t).contains(t.getString(R.string.training_completed1)));

        t.findViewById(R.id.startchat).performClick();
        // The start button now opens the dashboard, and kb3 is left at 4.
        assertEquals(".Dashboard", AppDriver.nextStarted().getAction());
        assertEquals(4, AppDriver.prefs().getInt("kb3", -1));
    }
}
