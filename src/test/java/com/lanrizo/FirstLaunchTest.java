/*
 * Drives a fresh install through AppDriver.firstLaunch and checks where it ends and what it leaves
 * behind: the landing screen, the userstate preference, and the keyboard and non-sentence phrase
 * rows downloaded into the local database.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Test
    public void newDeviceRegistersDownloadsAndLands() throws Exception {
        Activity screen = AppDriver.firstLaunch();
        assertTrue(screen instanceof LandingScreen);
        assertEquals(2, AppDriver.prefs().getInt("userstate", -1));
        assertEquals("6", AppDriver.query("select count(*) from tb_keyboard"));
        assertEquals("30", AppDriver.query("select count(*) from tb_phrases where phr_category!='sentence'"));
    }
}
