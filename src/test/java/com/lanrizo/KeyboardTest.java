/*
 * Walks from the landing screen to the keyboard choice list and into the details screen for a
 * keyboard in each install state, checking the step label and what the next button launches. The
 * input method state is changed between taps through installKeyboard and the shadow
 * InputMethodManager while the same details activity stays open, so each next tap must read the
 * state afresh. The last state ends with Training started for keyboard 2 and its name and IME id
 * saved in preferences.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /**
     * Looks up a keyboard's IME id in tb_keyboard by its keyboard_id.
     */
    private static String ime(int id) {
        return AppDriver.query("select keyboard_ime_name from tb_keyboard where keyboard_id=?", String.valueOf(id));
    }

    /** Taps the details screen's next button and returns the step button's label. */
    private static String next(Activity details) {
        details.findViewById(R.id.next).performClick();
        return ((Button) details.findViewById(R.id.step)).getText().toString();
    }

    @Test
    public void choiceMarksInstalledKeyboardsAndDetailsFollowTheirState() throws Exception {
        Activity landing = AppDriver.firstLaunch();
        // Keyboard 2 is installed but not made the default, which fixes the icons expected below
        // and the select label later.
        AppDriver.installKeyboard(ime(2), false);
        landing.findViewById(R.id.button_start).performClick();
        // Picks up the activity the start button launched, which must be the keyboard choice list.
        Activity select = AppDriver.follow(5000);
        assertTrue(select instanceof KeyboardSelectActivity);

        // One button per tb_keyboard row, in its order; only the installed one carries the installed mark.
        LinearLayout list = select.findViewById(R.id.keyboardlist);
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < 6; i++) {
            Button b = (Button) list.getChildAt(i);
            assertEquals(AppDriver.query("select keyboard_name from tb_keyboard where keyboard_id=?", String.valueOf(i + 1)), b.getText().toString());
            // Index 1 is keyboard 2, the only one installed, so only it shows the offline-pin
            // icon; the other five show the download icon.
            assertEquals(i == 1 ? R.drawable.ic_offline_pin_white_24dp : R.drawable.ic_get_app_white_24dp,
                    shadowOf(b.getCompoundDrawables()[0]).getCreatedFromResId());
        }

        // Not installed: download, and next opens the store page by package.
        list.getChildAt(0).performClick();
        Activity details = AppDriver.follow(5000);
        assertEquals(select.getString(R.string.download), next(details));
        Intent store = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link's id is the IME id up to its first slash.
        assertEquals("https://play.google.com/store/apps/details?id=" + ime(1).split("/")[0], store.getDataString());

        // Installed and enabled, not the default: select, and next shows the picker instead of leaving.
        list.getChildAt(1).performClick();
        details = AppDriver.follow(5000);
        assertEquals(select.getString(R.string.select), next(details));
        // Nothing is started here: the picker is shown in place.
        assertNull(AppDriver.nextStarted());
        // Installed but not enabled: enable, and the step button, like next, opens the input method settings.
        InputMethodManager imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
        // Emptying the enabled list makes keyboard 2 installed but disabled without leaving the
        // details screen.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.emptyList());
        assertEquals(select.getString(R.string.enable), next(details));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, AppDriver.nextStarted().getAction());
        // The step button must reach the same settings screen as next did.
        details.findViewById(R.id.step).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, AppDriver.nextStarted().getAction());

        // The default input method: play, the keyboard saved, and next opens Training for it.
        AppDriver.installKeyboard(ime(2), true);
        assertEquals(select.getString(R.string.play), next(details));
        Intent training = AppDriver.nextStarted();
        assertEquals(".Training", training.getAction());
        assertEquals(2, training.getIntExtra("keyboardid", -1));
        // selectedkeyboard holds keyboard 2's display name and selectedkeyboardime its IME id,
        // both written by the next tap.
        assertEquals("Sparsh", AppDriver.prefs().getString("selectedkeyboard", null));
        assertEquals(ime(2), AppDriver.prefs().getString("selectedkeyboardime", null));
    }
}
