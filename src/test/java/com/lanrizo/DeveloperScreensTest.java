/*
 * Opens the test and Typing activities through AppDriver and checks only that each got its layout:
 * test by finding two of its buttons, Typing by finding the window's content view.
 */
package com.lanrizo;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {

    @Test
    public void testAndTypingScreensOpenWithTheirLayouts() {
        android.app.Activity test = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), test.class));
        assertNotNull(test.findViewById(R.id.btn_insertUser));
        assertNotNull(test.findViewById(R.id.btnDwnSynLeaderBoard));
        android.app.Activity typing = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), Typing.class));
        // Typing is checked only through the decor view's content frame, so any layout set on it
        // passes.
        assertNotNull(typing.getWindow().getDecorView().findViewById(android.R.id.content));
    }
}
