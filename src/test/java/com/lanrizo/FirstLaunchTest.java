package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Test
    public void launcherOpensFirstActivity() {
        Activity first = AppDriver.open(AppDriver.launcherIntent());
        assertEquals(FirstActivity.class, first.getClass());
        View reload = first.findViewById(R.id.btnReload);
        assertNotNull(reload);
        assertEquals(View.GONE, reload.getVisibility());
    }
}
