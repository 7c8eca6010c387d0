/*
 * Shows one keyboard's preview and moves the user through installing, enabling, selecting and then
 * training with it. onStart reads the keyboard's name and IME string from the launching intent and
 * maps the IME string to a database ID. checkKBStatus runs on every window-focus change and again
 * on each click. It compares that ID with the system's default, enabled and installed input
 * methods, then stores the resulting state and relabels the step button. onClick branches on that
 * stored state to open a store page, the input-method settings, the keyboard picker or the
 * training screen.
 */
package com.lanrizo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class KeyboardDetails extends Activity implements View.OnClickListener {
    public Button back, step, next;
    public ImageView img;
    public String kbname, imename;
    private TextView tv;
    private LinearLayout bottomBar;
    /**
     * status holds the last state found by keyboardstatus; kbID is the database ID of the IME
     * string passed in the intent, and every status check compares against it.
     */
    private int status, kbID;
    private Database db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConsts.setFont(this);
    }

    /**
     * Sets the screenshot and description for database IDs 1 to 6. For any other ID the switch
     * matches nothing, so the image and text keep whatever the layout gave them.
     */
    public void changeKBPreview(final int KBID) {
        switch (KBID) {
            case 1: {
                img.setBackgroundResource(R.drawable.swcscreenshot);
                tv.setText(R.string.swarachakra);
                break;
            }
            case 2: {
                img.setBackgroundResource(R.drawable.sparsh);
                tv.setText(R.string.sparsh);
                break;
            }
            case 3: {
                img.setBackgroundResource(R.drawable.swiftkey);
                tv.setText(R.string.swiftkey);
                break;
            }
            case 4: {
                img.setBackgroundResource(R.drawable.inscript);
                tv.setText(R.string.cdac);
                break;
            }
            case 5: {
                img.setBackgroundResource(R.drawable.panini);
                tv.setText(R.string.panini);
                break;
            }
            case 6: {
                img.setBackgroundResource(R.drawable.google);
                tv.setText(R.string.google);

                break;
            }
        }
    }

    /**
     * Refreshes status and the step button label. The label names the next action: download,
     * enable, select, or play once the keyboard is the default.
     */
    public void checkKBStatus() {
        try {
            // The view is looked up again here because this can run from onWindowFocusChanged as
            // well as from onClick.
            step = (Button) findViewById(R.id.step);
            status = keyboardstatus(imename.trim());
            switch (status) {
                case AppConsts.KEYBOARD_IS_NOT_INSTALLED: {
                    Log.d("dbgm", "Keyboard: " + kbname + " is not installed.");
                    step.setText(getResources().getString(R.string.download));
                    break;
                }
                case AppConsts.KEYBOARD_IS_INSTALLED: {
                    Log.d("dbgm", "Keyboard: " + kbname + " is installed on the phone.");
                    step.setText(getResources().getString(R.string.enable));
                    break;
                }
                case AppConsts.KEYBOARD_IS_ENABLED: {
                    Log.d("dbgm", "Keyboard: " + kbname + " is enabled on the phone.");
                    step.setText(getResources().getString(R.string.select));
                    break;
                }
                case AppConsts.KEYBOARD_IS_DEFAULT: {
                    Log.d("dbgm", "Keyboard: " + kbname + " is the default keyboard.");
                    step.setText(getResources().getString(R.string.play));
                    break;
                }
                // A status outside the four known states leaves the button label as it was.
                default:
                    break;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Returns 1 = not installed, 2 = installed, 3 = enabled, 4 = current default keyboard
    public int keyboardstatus(String kbname) {


        // The result starts as not installed, so it stays that way when neither list yields a
        // match.
        int status = AppConsts.KEYBOARD_IS_NOT_INSTALLED, currentKBID = -1;
        InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        String currentDefaultKB = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        Log.d("chat", "Current default KB:" + currentDefaultKB);

        // The secure setting's component string is mapped through the same database lookup as the
        // intent's IME string, so both sides compare as database IDs.
        currentKBID = db.getKeyboardId(currentDefaultKB);
        // The default check comes first, so a keyboard that is both enabled and default reports
        // only as default.
        if (currentKBID == kbID) {

            return AppConsts.KEYBOARD_IS_DEFAULT;
        } else {
            List<InputMethodInfo> EnabledList = imeManager.getEnabledInputMethodList();
            boolean match = false;
            // The enabled list is searched before the installed list because an enabled keyboard
            // is also installed and must report the higher state.
            for (int i = 0; i < EnabledList.size(); i++) {
                Log.d("dbgm", "IMEname:" + kbname + "," + EnabledList.get(i).getPackageName() + "/" + EnabledList.get(i).getServiceName());
                // Match enabled input methods by package and service name.
                if (this.kbID == db.getKeyboardId(EnabledList.get(i).getPackageName() + "/" + EnabledList.get(i).getServiceName())) {
                    match = true;
                    Log.d("dbgm", "IMEname match:" + kbname + "," + EnabledList.get(i).getPackageName() + "/" + EnabledList.get(i).getServiceName());
                    break;
                }
            }
            if (match) {
                return AppConsts.KEYBOARD_IS_ENABLED;
            }


            // This is reached only when no enabled input method matched. It reuses match, which is
            // still false at this point.
            List<InputMethodInfo> installedList = imeManager.getInputMethodList();
            for (int i = 0; i < installedList.size(); i++) {
                Log.d("dbgm", "IMEname:" + kbname + "," + installedList.get(i).getPackageName() + "/" + installedList.get(i).getServiceName());

                // The loop has no break, so it scans the whole list; a single match is enough to
                // set the installed state.
                if (this.kbID == db.getKeyboardId(installedList.get(i).getPackageName() + "/" + installedList.get(i).getServiceName())) {
                    match = true;
                    Log.d("dbgm", "IMEname match:" + kbname + "," + installedList.get(i).getPackageName() + "/" + installedList.get(i).getServiceName());

                }


            }
            if (match) {
                status = AppConsts.KEYBOARD_IS_INSTALLED;
            }
        }
        return status;

    }

    /**
     * The buttons must already be found by onStart before this runs, or setOnClickListener would
     * be called on null.
     */
    public void addListenerOnButton() {
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        step.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The layout, views and database are rebuilt on every start, including a return from the
        // settings screen or the store.
        setContentView(R.layout.activity_keyboard);
        Intent intent = getIntent();
        this.imename = intent.getStringExtra("keyboardimename");
        this.kbname = intent.getStringExtra("keyboardname");
        back = (Button) findViewById(R.id.back);
        step = (Button) findViewById(R.id.step);
        img = (ImageView) findViewById(R.id.screenshot);
        next = (Button) findViewById(R.id.next);
        tv = (TextView) findViewById(R.id.description);
        this.bottomBar = (LinearLayout) findViewById(R.id.bottombar);

        addListenerOnButton();
        this.db = new Database(this);
        // The ID looked up from the intent's IME string drives both the preview and every later
        // status comparison.
        this.kbID = db.getKeyboardId(imename);
        changeKBPreview(this.kbID);
        // Resetting to 0 clears any stale state until the next focus change calls checkKBStatus.
        this.status = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("dbgm", "onresume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("dbgm", "onrestart");

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("dbgm", "focuschanged");
        // Focus comes back when the picker dialog or a settings screen closes. Rechecking here
        // keeps the button label in step with changes made outside the app.
        checkKBStatus();

        Log.d("dbgm", "focuschanged:" + step.getText());


    }

    @Override
    public boolean hasWindowFocus() {
        Log.d("dbgm", "has focus");
        return super.hasWindowFocus();

    }


    @Override
    public void onClick(View v) {

        Bundle info = new Bundle();

        int currentKBID = -1;
        // The current default is read once, before the switch. Only the enabled branch uses it, to
        // skip the picker when this keyboard is already the default.
        String currentDefaultKB = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        currentKBID = db.getKeyboardId(currentDefaultKB);
        switch (v.getId()) {
            case R.id.back: {
                // CLEAR_TOP with an action string returns to the keyboard list and passes this
                // keyboard's ID back as an extra.
                Intent i_Back = new Intent(".KeyboardSelectActivity");
                i_Back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i_Back.putExtra("keyboardid", kbID);
                startActivity(i_Back);
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

                break;
            }

            // Step and next share one handler, so both run the same state check and act on the
            // same state.
            case R.id.step:
            case R.id.next: {
                Log.d("test", "Go to training");

                // The state is recomputed on the click itself, so the action matches the device's
                // settings at that moment.
                checkKBStatus();
                if (status == AppConsts.KEYBOARD_IS_NOT_INSTALLED) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The IME string's text before "/" is used as the package name in the store
                    // link; for example "com.example.kb/.ImeService" gives "com.example.kb".
                    String[] kbarray = imename.split("/");
                    // The keyboard with ID 4 is sent to a fixed store page instead of the
                    // package-based one.
                    if (kbID == 4) {
                        i.setData(Uri.parse("https://www.apps.mgov.gov.in/descp.do?appid=605"));
                        Log.d("dbgm", "https://www.apps.mgov.gov.in/descp.do?appid=605");

                    } else {
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + kbarray[0]));
                        Log.d("dbgm", "https://play.google.com/store/apps/details?id=" + kbarray[0]);

                    }
                    startActivity(i);
                } else if (status == AppConsts.KEYBOARD_IS_INSTALLED) {
                    // The picker lists only enabled keyboards, so enabling is done in the settings.
                    startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));

                } else if (status == AppConsts.KEYBOARD_IS_ENABLED) {
                    // The picker opens only when this keyboard is enabled but is not the current
                    // default.
                    if (currentKBID != kbID) {
                        InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imeManager.showInputMethodPicker();
                    }


                } else if (status == AppConsts.KEYBOARD_IS_INSTALLED) {
                    Intent training = new Intent(".Training");
                    training.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    training.putExtra("keyboardid", kbID);
                    startActivity(training);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);


                } else if (status == AppConsts.KEYBOARD_IS_DEFAULT) {

                    // These keys are saved only once the keyboard is the default. LandingScreen
                    // reads "selectedkeyboardime" back to find the keyboard for its progress
                    // chart.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("selectedkeyboard", kbname);
                    editor.putString("selectedkeyboardime", imename);

                    editor.apply();
                    // CLEAR_TOP drops any activities above an existing training screen before the
                    // keyboard ID is handed over.
                    Intent training = new Intent(".Training");
                    training.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    training.putExtra("keyboardid", kbID);
                    startActivity(training);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                break;
            }

        }
    }


}
