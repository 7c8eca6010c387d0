/*
 * Acts as the start screen. Its start button routes by the saved user state, and other buttons
 * open the leaderboard and registration. A further button opens a dialog charting the chosen
 * keyboard's session results. On each create it loads speed benchmarks from XML if the database
 * table is empty. The chart depends on the "selectedkeyboardime" preference that KeyboardDetails
 * writes once a keyboard is the default.
 */
package com.lanrizo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;

public class LandingScreen extends Activity {

    int userState;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Database db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landingscreen);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        editor.apply();
        final Button startNow = (Button) findViewById(R.id.button_start);
        final Button leaderboard = (Button) findViewById(R.id.btn_leaderbaord);
        final Button registration = (Button) findViewById(R.id.btn_registration);
        final Button progress = (Button) findViewById(R.id.button_chart);
        this.db = new Database(this);

        startNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The state is read on each tap, not once in onCreate, so changes saved by other
                // screens are picked up.
                userState = preferences.getInt("userstate", 1);
                Log.d("dbgm", "User state: " + userState);


                try {
                    switch (userState) {

                        // Only state 2 goes to keyboard selection, with Parent 1 so its back
                        // button returns here. Every other value, including the default of 1, goes
                        // to the dashboard.
                        case 2: {
                            Intent Screen2_Keyboard_Select = new Intent(".KeyboardSelectActivity");
                            Screen2_Keyboard_Select.putExtra("Parent", 1);
                            Screen2_Keyboard_Select.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(Screen2_Keyboard_Select);
                            break;
                        }
                        default: {
                            Log.d("dbgm", "State set to beyond 'select keyboard'");
                            Intent Screen3_Dashboard = new Intent(".Dashboard");
                            startActivity(Screen3_Dashboard);
                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                            break;
                        }


                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });


        startNow.setVisibility(View.VISIBLE);
        startNow.setEnabled(true);
        leaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent Screen3_leaderboard = new Intent(".Leaderboard");
                startActivity(Screen3_leaderboard);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent Screen3_registration = new Intent(".Registration");
                startActivity(Screen3_registration);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog d = showSessionFeedback();
                d.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

                d.show();


            }
        });


        xmlParsers parser = new xmlParsers();

        // The XML is parsed only while the benchmark table has no rows, so later launches skip it.
        if (db.getBenchMarkTableCount() <= 0)
            parser.getSpeedbenchmarksFromXML(this);


        AppConsts.setFont(this);
    }

    /**
     * Builds the chart dialog but does not show it; the progress button's handler sets the fade
     * animation and calls show.
     */
    public AlertDialog showSessionFeedback() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
// Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

// Inflate and set the layout for the dialog
// Pass null as the parent view because its going in the dialog layout
        final View feedbackView = inflater.inflate(R.layout.session_performance_feedback, null);
        // The housekeeping call runs before any chart data is requested from the same class.
        showSessionFeedback.doHouseKeeping(getApplicationContext());


        CombinedChart sessionChart = (CombinedChart) feedbackView.findViewById(R.id.chart);

        long userID = preferences.getLong("userid", -1);
        // Only positive user IDs are queried; the default of -1 skips the call.
        if (userID > 0) {
            db.getLTUStatus(userID);
        }
        String kbIME = preferences.getString("selectedkeyboardime", "");
        // The keyboard saved by KeyboardDetails is mapped to its database ID, and that ID selects
        // the attempt numbers to chart.
        int kbID = db.getKeyboardId(kbIME);
        int[] kbAttemptNo = db.getAttemptNos(kbID);


        BarData barData = showSessionFeedback.getBarDataSet(kbID, kbAttemptNo);
        Log.d("chart", "Interval:  " + showSessionFeedback.intervalSize);
        CombinedData data = new CombinedData(showSessionFeedback.getXAxisValues());
        data.setData(showSessionFeedback.getLineDataSet2());
        data.setData(barData);


        sessionChart.setData(data); // set the data and list of lables into chart


        sessionChart.setDescriptionColor(Color.TRANSPARENT);
        sessionChart.setBackgroundColor(Color.TRANSPARENT);
        sessionChart.setDrawGridBackground(false);
        sessionChart.setDrawBorders(false);
        // Bars are drawn first, so the line series appears on top of them.
        sessionChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });

        XAxis xAxis = sessionChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAvoidFirstLastClipping(true);
        // Skipping intervalSize - 1 labels shows one label per interval; with an interval of 5,
        // four are skipped and every fifth is drawn.
        xAxis.setLabelsToSkip(showSessionFeedback.intervalSize - 1);
        xAxis.setTextSize(16f);

        xAxis.setDrawLimitLinesBehindData(true);

        YAxis leftAxis = sessionChart.getAxisLeft();
        leftAxis.setStartAtZero(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextSize(16f);

        YAxis rightAxis = sessionChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        // Only the left axis is shown, and it starts at zero.
        rightAxis.setEnabled(false);
        // The chart draws its data left to right over 2000 ms.
        sessionChart.animateX(2000);

        Log.d("chart", "Create the chart");
        builder.setView(feedbackView)
                .setNeutralButton(R.string.dialog_dismiss_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("chart", "Dismissed");
            }
        });

        return builder.create();

    }


    /**
     * Returns a float in the range from startsfrom up to startsfrom + range; for example range 10
     * and startsfrom 5 give a value from 5 up to 15.
     */
    private float getRandom(float range, float startsfrom) {
        return (float) (Math.random() * range) + startsfrom;
    }

}
