/*
 * Lists every keyboard stored in the database as a generated button. Each button shows one icon if
 * a matching input method is installed and another if it is not. Tapping a button opens
 * KeyboardDetails with that keyboard's name and IME string. The back button returns to whichever
 * screen the "Parent" extra names.
 */
package com.lanrizo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class KeyboardSelectActivity extends Activity {


    /**
     * Comes from the "Parent" extra and defaults to 2. LandingScreen passes 1; any value other
     * than 1 or 2 makes the back button do nothing.
     */
    private int callingParent;
    private Database db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_select);
        Intent intent = getIntent();
        this.callingParent = intent.getIntExtra("Parent", 2);
        this.db = new Database(this);
        addListenerOnButton();

        AppConsts.setFont(this);

    }


    /**
     * Builds the whole list and wires the back button. It needs db to be set first, which onCreate
     * does before calling it.
     */
    public void addListenerOnButton() {
        Button back = (Button) findViewById(R.id.back);

        // If the database call throws, the list stays empty and no keyboard buttons are added.
        ArrayList<Integer> KBCount = new ArrayList<Integer>();
        try {
            KBCount = db.getKeyboardList();
        } catch (Exception e) {

            e.printStackTrace();
            Log.d("dbgm", "Database obj empty");
        }
        // Computed once before the loop, so each button's icon reflects the installed input
        // methods at the moment the screen was created.
        final ArrayList<Integer> installedKeyboards = keyboardstatus();
        final int[] is = new int[]{1, 2};
        final int[] drawable = new int[]{R.drawable.ic_get_app_white_24dp, R.drawable.ic_offline_pin_white_24dp};
        int IDimage = 0;


        LinearLayout keyboardListParent = (LinearLayout) findViewById(R.id.keyboardlist);

        // All buttons share this one LayoutParams object, so each gets a 5-pixel gap above and
        // below.
        LinearLayout.LayoutParams btn1params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        btn1params.setMargins(0, 5, 0, 5); //left,top,right,bottom


        for (int i = 0; i < KBCount.size(); i++) {
            final ContentValues kbFields = db.getKeyboardDetails(KBCount.get(i));
            final String title = kbFields.getAsString("keyboard_name");
            final String packagename = kbFields.getAsString("keyboard_ime_name");
            // Matching is by database ID. A keyboard whose ID is in the installed list gets the
            // second icon; all others get the first.
            if (installedKeyboards.contains(KBCount.get(i))) {
                IDimage = drawable[1];
            } else {
                IDimage = drawable[0];
            }


            Button button = new Button(this);
            button.setText(title);

            // setTextAlignment needs API 17 or higher, which is why the check is SDK_INT > 16.
            if (android.os.Build.VERSION.SDK_INT > 16) {

                button.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
            button.setBackgroundResource(R.drawable.orange_button);
            button.setCompoundDrawablePadding(10);


            // The getDrawable overload that takes a theme exists from API 21, so older versions
            // use the one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(IDimage, getApplicationContext().getTheme()), null,
                        getResources().getDrawable(R.drawable.ic_chevron_right_white_24dp, getApplicationContext().getTheme()), null);
            } else {

                button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(IDimage), null,
                        getResources().getDrawable(R.drawable.ic_chevron_right_white_24dp), null);

            }
            button.setTextSize(22);
            button.setTextColor(Color.WHITE);
            button.setWidth(100);
            button.setHeight(50);
            button.setLayoutParams(btn1params);

            // title and packagename are final per iteration, so each listener opens the keyboard
            // its own button was built for.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    goToKeyboardDetails(title, packagename);
                }
            });
            // Inserting at index i keeps the buttons in the order the database returned them.
            keyboardListParent.addView(button, i);
        }


        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (callingParent) {
                    case 1: {
                        Intent landingScreen = new Intent(".LandingScreen");
                        startActivity(landingScreen);
                        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                        break;
                    }
                    case 2: {
                        Intent dashboard = new Intent(".Dashboard");
                        startActivity(dashboard);
                        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                        break;
                    }
                }


            }

        });
    }


    /**
     * The extra keys must match those KeyboardDetails.onStart reads. A failure to start the
     * activity is caught and printed, so the tap does nothing.
     */
    private void goToKeyboardDetails(String kbname, String imename) {
        try {
            Intent next = new Intent(".KeyboardDetails");
            next.putExtra("keyboardname", kbname);
            next.putExtra("keyboardimename", imename);
            startActivity(next);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Maps each installed input method to a database ID by its package name alone. The result has
     * one entry per installed method, whether or not it matches a stored keyboard.
     */
    public ArrayList<Integer> keyboardstatus() {
        ArrayList<Integer> keyboardList = new ArrayList<Integer>();
        int kbID = -1;
        InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> installedList = imeManager.getInputMethodList();
        for (int i = 0; i < installedList.size(); i++) {
            kbID = db.getKeyboardId(installedList.get(i).getPackageName());
            keyboardList.add(kbID);
        }
        return keyboardList;
    }


}
