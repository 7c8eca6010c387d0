/*
 * Activity screen whose buttons drive a local Database and a serverSync helper. onCreate builds
 * one Database, one serverSync and two progress dialogs, then wires five buttons to insert sample
 * user and session rows, log stored user rows, start an upload sync, and register a server user
 * from the Wi-Fi MAC address. Network actions first call checkConnectivity, which shows a toast
 * and returns false when no connected network exists. Four of the five buttons are hidden at the
 * end, so only downSyncBtn can be pressed.
 */
package com.lanrizo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class test extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        final Context c=this.getApplicationContext();
        final Database db=new Database(c);
        final serverSync ss=new serverSync(c);
        // prgDialog is handed to onUpSync and prgDialog2 to makeNewUser; with setCancelable(false)
        // the back key cannot dismiss them, so they close only when code dismisses them.
        final AlertDialog prgDialog = new AlertDialog.Builder(this).create();
        final AlertDialog prgDialog2 = new AlertDialog.Builder(this).create();
        prgDialog.setMessage("UpSynch in progress...");
        prgDialog.setCancelable(false);
        prgDialog2.setMessage("down ssync in progress...");
        prgDialog2.setCancelable(false);

        final Button insBtn = (Button) findViewById(R.id.btn_insertUser);
        Button getBtn = (Button) findViewById(R.id.btn_getUser);
        Button upSyncBtn = (Button) findViewById(R.id.btn_upsyncUser);
        Button downSyncBtn = (Button) findViewById(R.id.downSyncBtn);
        Button btnDwnSynLeaderBoard = (Button) findViewById(R.id.btnDwnSynLeaderBoard);


        insBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Each handler that touches the database opens it first and closes it after its
                // work, so no handler leaves it open between clicks.
                db.open();

                ContentValues usercv=new ContentValues();
                ContentValues sesscv = new ContentValues();

                // Fixed sample values, all stored as strings; u_last_updated is empty and
                // u_synched starts at "0".
                usercv.put("u_mac_address","74:73:93:93:90:93");
                usercv.put("u_fname","अमित");
                usercv.put("u_lname","वर्मा");
                usercv.put("u_age","32");
                usercv.put("u_gender","M/F");
                usercv.put("u_location","456321");
                usercv.put("u_phone","4561239870");
                usercv.put("u_email","test.user@mail.example");
                usercv.put("u_screensize","65x45");
                usercv.put("u_last_updated","");
                usercv.put("u_synched","0");

                db.insertData("tb_userdetails",usercv);

                // The bound i<=10 runs 11 times, for i from 0 to 10, giving 11 session rows. The
                // same sesscv is reused, and each put overwrites its key, so row i differs from
                // the others only in s_keyboard_attempt_no, which equals i.
                for ( int i=0;i<=10;i++) {
                    sesscv.put("s_u_id", "4");
                    sesscv.put("s_type", "11");
                    sesscv.put("s_key_id", "2");
                    sesscv.put("s_keyboard_attempt_no", i);
                    sesscv.put("s_rating", "4");
                    sesscv.put("s_start_time", "4561239872");
                    sesscv.put("s_end_time", "45612398703");
                    sesscv.put("s_continue_from", "20");
                    sesscv.put("s_status", "0");
                    sesscv.put("s_synched", "0");

                    db.insertData("tb_session", sesscv);
                }
                db.close();

            }
        });

        getBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                db.open();
                String clNms[];
                String sa[]=new String[0];
                Cursor dataCursor=db.getData("tb_userdetails",sa,"",sa,"","","","");

                // moveToFirst returns false on an empty table, so nothing is logged but the cursor
                // is still closed. Each row read uses getString on columns 0 to 3, so the result
                // needs at least four columns.
                if( dataCursor.moveToFirst() ){
                    clNms=dataCursor.getColumnNames();
                    Log.v("system","columns:"+clNms);
                    do{
                        Log.v("data","extractedData:"+dataCursor.getString(0)+":"+dataCursor.getString(1)+":"+dataCursor.getString(2)+":"+dataCursor.getString(3)
                        );
                    }while(dataCursor.moveToNext());

                }
                dataCursor.close();

                db.close();

            }
        });

        upSyncBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Upload starts only when checkConnectivity returns true; otherwise its toast is
                // the only effect.
                if(checkConnectivity())ss.onUpSync(1,prgDialog);

            }
        });

        btnDwnSynLeaderBoard.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                db.open();
                // The branch is empty, so this click only opens and closes the database and, when
                // offline, shows the toast.
                if(checkConnectivity()){
                }
                db.close();
            }
        });

        downSyncBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                db.open();
                if(checkConnectivity()){

                    // The MAC address of the current Wi-Fi connection is passed to makeNewUser
                    // together with prgDialog2.
                    WifiManager wm =  (WifiManager) getSystemService(Context.WIFI_SERVICE);

                    WifiInfo wi = wm.getConnectionInfo();
                    String macAddress = wi.getMacAddress();
                    ss.makeNewUser(macAddress,prgDialog2);

                }
                db.close();

            }
        });


        // The hidden buttons keep their listeners but cannot be clicked while invisible.
        insBtn.setVisibility(View.INVISIBLE);
        upSyncBtn.setVisibility(View.INVISIBLE);
        getBtn.setVisibility(View.INVISIBLE);
        btnDwnSynLeaderBoard.setVisibility(View.INVISIBLE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test, menu);
        return true;
    }

    /**
     * Returns true unless the active network is null or not connected; in either of those cases it
     * shows a long toast and returns false.
     */
    public boolean checkConnectivity() {
        boolean enabled = true;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(getBaseContext(), "No network is available !!!", Toast.LENGTH_LONG).show();
            enabled = false;
        }

        return enabled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled without any action; other items go
            // to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
