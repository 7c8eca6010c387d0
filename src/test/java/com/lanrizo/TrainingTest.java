package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /** Taps start and returns the word the screen presents. */
    private static String nextWord(Activity a) {
        a.findViewById(R.id.startchat).performClick();
        return ((TextView) a.findViewById(R.id.presentedtext)).getText().toString();
    }

    private static void send(Activity a, String text) {
        AppDriver.type((EditText) a.findViewById(R.id.inputmessage), text);
        a.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static String chat(Activity a) {
        ListView chat = a.findViewById(R.id.chat);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chat.getAdapter().getCount(); i++)
            sb.append(((ChatMessage) chat.getAdapter().getItem(i)).message).append('\n');
        return sb.toString();
    }

    @Test
    public void onlyExactRepliesAreSentSavedAndResumedUntilDashboard() throws Exception {
        AppDriver.firstLaunch();
        // Keyboard 3 on its first attempt: swapped id and attempt columns would read 1 and 3.
        AppDriver.installKeyboard(AppDriver.query("select keyboard_ime_name from tb_keyboard where keyboard_id=3"), true);
        Intent intent = new Intent(".Training").putExtra("keyboardid", 3);
        Activity t = AppDriver.open(intent);
        String countSent = "select count(*) from tb_session_details where sd_s_type=0";

        String word = nextWord(t);
        assertEquals(AppDriver.query("select phr_text from tb_phrases where phr_category='practicewords' order by phr_id"), word);
        AppDriver.type((EditText) t.findViewById(R.id.inputmessage), word + "क");
        assertFalse(t.findViewById(R.id.send).isEnabled());
        t.findViewById(R.id.send).performClick();
        assertEquals("0", AppDriver.query(countSent));
        assertFalse(chat(t).contains(word + "क"));

        AppDriver.type((EditText) t.findViewById(R.id.inputmessage), word);
        assertTrue(t.findViewById(R.id.send).isEnabled());
        send(t, word);
        assertEquals("1", AppDriver.query(countSent));
        for (int i = 2; i <= 4; i++)
            send(t, nextWord(t));

        // Leaving and coming back starts at the fifth word, with the chat so far restored.
        t = AppDriver.open(intent);
        assertTrue(chat(t).contains(word));
        assertEquals(AppDriver.query("select phr_text from tb_phrases where phr_category='practicewords' order by phr_id limit 1 offset 4"),
                nextWord(t));
        for (int i = 5; i <= 10; i++)
            send(t, nextWord(t));

        assertEquals("10", AppDriver.query(countSent));
        assertEquals("10", AppDriver.query("select count(*) from tb_session_details d join tb_phrases p on d.sd_phr_id=p.phr_id"
                + " where sd_s_type=0 and sd_keyboard_id=3 and sd_keyboard_attempt_no=1 and sd_phrase_typed=p.phr_text"
                + " and sd_keystroke_logs<>'' and sd_ltimestamp>=sd_ftimestamp and sd_ftimestamp>0"));
        assertEquals("2", AppDriver.query("select s_status from tb_session where s_type=0 and s_key_id=3 and s_keyboard_attempt_no=1"));
        assertTrue(chat(t).contains(t.getString(R.string.training_completed1)));

        t.findViewById(R.id.startchat).performClick();
        assertEquals(".Dashboard", AppDriver.nextStarted().getAction());
        assertEquals(4, AppDriver.prefs().getInt("kb3", -1));
    }
}
