/*
 * Checks rules that need no screens: the edit distance used to compare typed text, the
 * characters-a-minute figure from NumberCruncher, and how AlternativesParser and
 * AppConsts.createComment turn a string resource and a semicolon-separated list of values into the
 * comment the user reads.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The first key is at 1000 ms and the last at 1000 + millis, with one word, so millis is the
     * time typing took. For example, 31 characters over 15000 ms give 30 / (15000 / 60000) = 120.
     */
    private static double cpm(int length, long millis) {
        NumberCruncher n = new NumberCruncher();
        n.setFirstCharTime(1000);
        n.setLastCharTime(1000 + millis);
        n.setTextLength(length);
        n.setWordCount(1);
        return n.getCPM();
    }

    @Test
    public void editDistanceSpeedAndComments() {
        // Every cost is 1, so each result is a count of edits. "ab" to "ba" is 1 because a swap of
        // neighbours counts as one edit, not as two substitutions.
        DamerauLevenshteinAlgorithm ed = new DamerauLevenshteinAlgorithm(1, 1, 1, 1);
        assertEquals(0, ed.execute("पुस्तक", "पुस्तक"));
        assertEquals(1, ed.execute("ab", "ba"));
        assertEquals(1, ed.execute("घर", "घरक"));
        assertEquals(1, ed.execute("घर", "घ"));
        assertEquals(1, ed.execute("आई", "आए"));
        // An empty source needs one insertion for each character: 3 for "abc".
        assertEquals(3, ed.execute("", "abc"));

        // The speed is (length - 1) characters a minute between first and last key, as Database.getBestCPM's SQL has it.
        assertEquals(120.0, cpm(31, 15000), 1e-9);
        // A gap of zero must give 0, not an infinite or undefined speed.
        assertEquals(0.0, cpm(31, 0), 1e-9);
        // An in-memory SQLite database evaluates the SQL form of the formula. 8317 - 1000 = 7317
        // ms, the same gap passed to cpm, so both sides must agree on the same text.
        try (Cursor c = SQLiteDatabase.create(null).rawQuery(
                "SELECT ((length(?)-1)/((? - ?)/60000.0))", new String[]{"मित्र येतो पुस्तक", "8317", "1000"})) {
            c.moveToFirst();
            assertEquals(c.getDouble(0), cpm("मित्र येतो पुस्तक".length(), 7317), 1e-9);
        }

        Application app = RuntimeEnvironment.getApplication();
        AlternativesParser alt = new AlternativesParser(app);
        assertEquals("झाड खेळतो मित्र", alt.replaceAlternatives("झाड खेळतो मित्र"));
        // Alternatives are taken in turn, so the same comment reads differently the next time.
        assertEquals("a x d", alt.replaceAlternatives("{a|b} x {c|d}"));
        // One counter runs across groups and across calls: "a" was choice 0 and "d" was choice 1,
        // so this call takes choice 2, "c".
        assertEquals("c", alt.replaceAlternatives("{a|b|c}"));
        // Values fill the placeholders in order; a #...# part is dropped; an alternative is chosen first.
        assertEquals("Speed: 120 characters a minute. Mistakes: 1. Good",
                AppConsts.createComment(app, R.string.ftu_post_comment_cpm_accuracy, "120;1;Good", alt));
        assertEquals("So close! After 4 perfect sentences, one more would have earned you 5 bonus points.",
                AppConsts.createComment(app, R.string.just_missed_bonus1, "4;5;30", alt));
        // The opening word comes from an alternative chosen by the parser's count so far, so only
        // the pattern is checked.
        String accurate = AppConsts.createComment(app, R.string.accurate1, "3;50", alt);
        assertTrue(accurate, accurate.matches("(Perfect!|Spot on!) 3 more sentences like that and you earn 50 bonus points\\."));
    }
}
