/*
 * Rewrites the brace groups of a text by finding each with a regular expression and putting one of
 * its parts in its place. The part is chosen from a counter in the default shared preferences, and
 * the counter moves on once per group. The preferences are fetched once in the constructor and
 * shared by every call.
 */
package com.lanrizo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks one of the alternatives a Tappoji comment offers: each "{first|second|third}" group is
 * replaced by one of its parts, taken in turn from the counter kept under the "nextrandom"
 * preference, so the same comment reads differently from one time to the next. Text without such
 * a group, which includes every phrase and every typed reply, comes back unchanged, and the result
 * holds no group, so a second pass changes nothing.
 * Alternatives within a group must hold the same ';' placeholders, since createComment counts
 * them after this replacement.
 */
public class AlternativesParser {
    /**
     * A group needs at least one '|' and may not hold braces, so "{abc}" and nested groups never
     * match and stay as written.
     */
    private static final Pattern GROUP = Pattern.compile("\\{([^{}|]*(\\|[^{}|]*)+)\\}");
    private final SharedPreferences prefs;

    public AlternativesParser(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String replaceAlternatives(String text) {
        Matcher m = GROUP.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // The -1 limit keeps empty parts, so "{a|}" has two parts, the second empty.
            String[] parts = m.group(1).split("\\|", -1);
            int next = prefs.getInt(AppConsts.SHARED_PREFS_RANDOM_NEXT_COMMENT, 0);
            // apply updates the in-memory value at once, so a second group in the same text
            // already reads next + 1.
            prefs.edit().putInt(AppConsts.SHARED_PREFS_RANDOM_NEXT_COMMENT, next + 1).apply();
            // For example, with the counter at 4, "{a|b|c}" becomes "b". quoteReplacement keeps a
            // '$' or '\' in a part as plain text.
            m.appendReplacement(sb, Matcher.quoteReplacement(parts[next % parts.length]));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
