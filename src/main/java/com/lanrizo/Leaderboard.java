/*
 * Shows a ranked score leaderboard filtered by three spinners: keyboard, location and phrase
 * level. onCreate loads each spinner's choices from Database for the stored user id and preselects
 * a combination the user appears in. It then calls generateData, which builds a SQL where clause
 * from the current selections, asks Database for ranked rows and refills the four lists the
 * CustomLeaderboardList adapter was built on. Each later spinner change reruns generateData and
 * notifies the adapter, so those lists must be refilled in place rather than replaced. The sync
 * button and the settings menu item both start the same serverSync upload with the shared progress
 * dialog.
 */
package com.lanrizo;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Leaderboard extends AppCompatActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {
    /**
     * Keyboard, location and phrase-level spinners, in that order; generateData reads both their
     * selected text and their selected position.
     */
    private Spinner comboBox,comboBox2,comboBox3;
    private ListView lv;
    private TextView tv;
    public Database db;
    public serverSync ss;
    public AlertDialog prgDialog;
    private Toolbar toolbar,toolbar2;
    TextView txtName,txtCPM,txtRank;
    /**
     * Parallel row lists: index i in each of the four describes one leaderboard row. The adapter
     * keeps these same instances, so generateData clears and refills them instead of assigning new
     * lists.
     */
    ArrayList<String> usernamelist = new ArrayList<String>();
    ArrayList<String> cpmlist = new ArrayList<String>();
    ArrayList<String> ranklist = new ArrayList<String>();
    ArrayList<String> useridList = new ArrayList<String>();
    ArrayList<String> phrase_level_list= new ArrayList<String>();
    ArrayList<String> phrase_level_list_id= new ArrayList<String>();
    /**
     * Keyboard names shown in the spinner and their ids, matched by index, so spinner position p
     * maps to your_array_list_id.get(p).
     */
    ArrayList<String> your_array_list= new ArrayList<String>();
    ArrayList<String> your_array_list_id= new ArrayList<String>();
    /**
     * Location names and ids, paired by index in the same way as the keyboard lists.
     */
    ArrayList<String> location_list= new ArrayList<String>();
    ArrayList<String> location_list_id= new ArrayList<String>();

    CustomLeaderboardList adapter;
    int rank=0;
    String cpm="";
    String username="";
    long userid=Long.valueOf(0);
    private Button changeKB,start,level2,level3,profile,play,synch,editProfile;
    /**
     * Static fields, so they are shared by every instance of this activity; preferences is
     * assigned in onCreate before any click can read it.
     */
    private static int userState;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    private RecyclerView recycleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        toolbar =(Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // db must exist before the spinner data and user details below are loaded from it.
        db = new Database(this);
        ss=new serverSync(this);

        //Ready progress dialog ..
        prgDialog = new AlertDialog.Builder(this).create();
        prgDialog.setMessage(getApplicationContext().getResources().getString(R.string.synch));

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to 0 when no "userid" preference is stored. The value filters the spinner
        // choices, the preselection and the player's own row.
        userid=preferences.getLong("userid",0);
        profile=(Button) findViewById(R.id.profile);
        synch=(Button) findViewById(R.id.synch);
        profile.setOnClickListener(this);
        synch.setOnClickListener(this);

        AppConsts.setFont(this);
        txtName = (TextView) findViewById(R.id.txtUsername);
        txtCPM = (TextView) findViewById(R.id.txtMyScore);
        txtRank= (TextView) findViewById(R.id.txtMyRank);
        lv = (ListView) findViewById(R.id.listView1);

        comboBox=(Spinner)findViewById(R.id.comboBox);
        comboBox2=(Spinner)findViewById(R.id.comboBox2);
        comboBox3=(Spinner)findViewById(R.id.comboBox3);

        Map<String, ArrayList<String>> map_key;
        // Each returned map is read by fixed keys. A missing key yields null, and the toString
        // calls below would then throw.
        map_key = db.getUserKeyboardsFromLeaderboard(userid);
        your_array_list=map_key.get("keyList");
        your_array_list_id=map_key.get("keyIdList");

        Map<String, ArrayList<String>> map_locations;
        map_locations =  db.getLocationsFromLeaderboard(userid);
        location_list=map_locations.get("locList");
        location_list_id=map_locations.get("locIdList");

        Map<String, ArrayList<String>> map_phrases;
        // Only the phrase-level names are kept. generateData turns the chosen name into a numeric
        // range itself.
        map_phrases =   db.getPhrasesCount(userid);
        phrase_level_list=map_phrases.get("phrList");

        System.out.println(location_list.toString());
        System.out.println(your_array_list.toString());
        System.out.println(phrase_level_list.toString());
        //Preselect the spinner field
        Map<String, String> map1 = new HashMap<>();
        // Tries every keyboard × location × phrase-level combination and asks the database whether
        // this user has an entry in it. The break leaves only the innermost loop, so later matches
        // overwrite the stored indexes and the last match in loop order wins. With no match, map1
        // stays empty and each spinner keeps its first item.
        for (int i = 0; i < your_array_list.size(); i++)
        {
            for (int k = 0; k < location_list.size(); k++)
            {
                for (int j = 0; j < phrase_level_list.size(); j++) {
                    // Keyboard and location are passed as ids through the id lists, while the
                    // phrase level is passed as its display name.
                    Boolean userExists =  getSelectedItems(your_array_list_id.get(i),location_list_id.get(k),phrase_level_list.get(j));
                    if(userExists == true)
                    {
                        map1.put("keySelected",String.valueOf(i));
                        map1.put("locSelected",String.valueOf(k));
                        map1.put("phrSelected",String.valueOf(j));
                        break;
                    }
                }
            }
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, your_array_list);
        ArrayAdapter<String> locationArrayAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, location_list);
        ArrayAdapter<String> phrasesArrayAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, phrase_level_list);


        // Each selection is applied before its listener is attached.
        comboBox3.setAdapter(phrasesArrayAdapter);
        if(map1.size()> 0 ){
            comboBox3.setSelection(Integer.valueOf(map1.get("phrSelected")));
        }
        comboBox3.setOnItemSelectedListener(this);


        comboBox2.setAdapter(locationArrayAdapter);
        if(map1.size()> 0 ){
            comboBox2.setSelection(Integer.valueOf(map1.get("locSelected")));
        }
        comboBox2.setOnItemSelectedListener(this);

        comboBox.setAdapter(arrayAdapter);
        if(map1.size()> 0 ){
            comboBox.setSelection(Integer.valueOf(map1.get("keySelected")));
        }
        comboBox.setOnItemSelectedListener(this);

        // Fills the row lists for the preselected values before the adapter is built over them.
        // generateData never touches adapter, so it is safe to call while adapter is still null.
        generateData(comboBox,comboBox2,comboBox3);

        // The adapter receives the same list objects that generateData refills, plus the user id
        // as a string.
        adapter = new CustomLeaderboardList(this, R.layout.list_single, usernamelist,cpmlist,ranklist,useridList,String.valueOf(userid));

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id)
            {
            }
        });



        // If the stored username is null, the literal text "null" or empty, a tooltip points at
        // the profile button. Per its close policy it closes on a touch inside or outside, or
        // after 10000 ms. It appears after a 2000 ms delay.
        ContentValues cv = db.getUserDetails(userid);
        if(cv.size() > 0)
        {
            if(cv.get("u_username") == null || cv.get("u_username").toString().equals("null") || cv.get("u_username").toString().equals("")   )
            {
                Tooltip.make(this,
                        new Tooltip.Builder(101)
                                .anchor(profile, Tooltip.Gravity.TOP)
                                .closePolicy(new Tooltip.ClosePolicy()
                                                .insidePolicy(true, false)
                                                .outsidePolicy(true, false)
                                        , 10000)
                                .activateDelay(700)
                                .showDelay(2000)
                                .text(getString(R.string.pop_up_for_profile))
                                .maxWidth(600)
                                .withArrow(true)
                                .withOverlay(true)
                                .build()
                ).show();
            }
        }

    }




    /**
     * Wraps the database check for the current user; userid is sent as a string.
     */
    private boolean getSelectedItems(String keyboard, String loc, String phrLevel) {
        Boolean value = db.doesUserExistInGivenCombo (keyboard,loc,phrLevel,String.valueOf(userid));
        return value;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_leaderboard, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true only for the settings item, which is handled here; every other item is passed
        // to the superclass.
        boolean flag=true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Runs the same upload as the sync button. hideDialog is cleared first, and nothing
            // happens when isOnline reports false.
            ss.hideDialog=false;
            if(ss.isOnline()==true)
            {
                ss.returnActivity=".Leaderboard";
                ss.onUpSync(1,prgDialog);
            }

        }
        else
        {
            flag=super.onOptionsItemSelected(item);
        }

        return flag;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
        // Any of the three spinners triggers a rebuild from all three selections. The adapter is
        // then told that its shared lists changed.
        generateData(comboBox,comboBox2,comboBox3);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {


    }



    /**
     * Builds one condition per spinner, joins them into a where clause and copies the ranked rows
     * into the shared lists. Choosing a spinner's header text matches the column against '-1'
     * instead of a real value.
     */
    public void generateData(Spinner keyboard,Spinner location,Spinner phrase_level)
    {

        // getSelectedItem returns null on an empty spinner, and toString would then throw.
        String keyText = keyboard.getSelectedItem().toString();
        String locText = location.getSelectedItem().toString();
        String phrText = phrase_level.getSelectedItem().toString();

        // The lists are cleared in place so the adapter keeps pointing at the same objects.
        usernamelist.clear();
        cpmlist.clear();
        ranklist.clear();
        useridList.clear();

        //TODO check this query...
        ArrayList<String> mylist = new ArrayList<String>();
        System.out.println("keyText:"+keyText);
        if (keyText.equals(getApplicationContext().getResources().getString(R.string.header_keyboard)))
        {
            // What to do if a keyboard is not selected?
            mylist.add("lb_keyboard_id = '-1'");
        }
        else{
            // The selected position indexes the id list, so the spinner items and the ids must
            // stay in the same order.
            mylist.add("lb_keyboard_id = '" + your_array_list_id.get(keyboard.getSelectedItemPosition()) + "'");
        }

        if (locText.equals(getApplicationContext().getResources().getString(R.string.header_location)))
        {
            // What to do if a location is not selected?
            mylist.add("lb_location = '-1'");
        }
        else{
            mylist.add("lb_location = '" + location_list_id.get(location.getSelectedItemPosition()) + "'");
        }

        if (phrText.equals(getApplicationContext().getResources().getString(R.string.header_phrases)))
        {
            // What to do if a phrase count is not selected?

            mylist.add("lb_phrases_typed = '-1'");
        }
        else{

            // The five levels map to lb_phrases_typed ranges 1–60, 61–120, 121–180, 181–240 and
            // 241–300. For example, a user with 90 phrases falls in level 2. A name matching none
            // of them leaves phrClause empty.
            String phr=phrText;
            String phrClause = "";
            if(phr.equals(getApplicationContext().getResources().getString(R.string.phrase_level1))){

                phrClause = "lb_phrases_typed > 0 and lb_phrases_typed<= 60";
            }
            else if(phr.equals(getApplicationContext().getResources().getString(R.string.phrase_level2)))
            {
                phrClause = "lb_phrases_typed >= 61 and lb_phrases_typed<= 120";
            }
            else if(phr.equals(getApplicationContext().getResources().getString(R.string.phrase_level3)))
            {
                phrClause = "lb_phrases_typed >=121 and lb_phrases_typed<= 180";
            }
            else if(phr.equals(getApplicationContext().getResources().getString(R.string.phrase_level4)))
            {
                phrClause = "lb_phrases_typed >=181 and lb_phrases_typed<= 240";
            }
            else if(phr.equals(getApplicationContext().getResources().getString(R.string.phrase_level5)))
            {
                phrClause = "lb_phrases_typed >=241 and lb_phrases_typed<= 300";
            }
            mylist.add(phrClause);
        }

        String whereclause = "";
        String delimiter = "";
        System.out.println("List:" + mylist.size() + mylist);
        // Conditions are joined with " and ". For example, keyboard id 7, location id 3 and level
        // 2 give " where lb_keyboard_id = '7' and lb_location = '3' and lb_phrases_typed >= 61 and
        // lb_phrases_typed<= 120".
        if(mylist.size() > 0 )
        {
            whereclause = " where ";
            for(int j = 0; j< mylist.size(); j++ )
            {
                whereclause = whereclause + delimiter + mylist.get(j);
                delimiter = " and ";
            }
        }
        System.out.println("clause::" + whereclause);
        Map<String, ArrayList<String>> map;
        map = db.cpmLeaderBoard(whereclause,1,userid);

        // The loop count comes from usernamelist, so the other three returned lists must be at
        // least as long.
        for (int i = 0; i < map.get("usernamelist").size(); i++)
        {
            usernamelist.add(map.get("usernamelist").get(i));
            cpmlist.add(map.get("cpmlist").get(i));
            ranklist.add(map.get("ranklist").get(i));
            useridList.add(map.get("useridList").get(i));
        }
        ArrayList<String> UserRank = map.get("UserRank");
        ArrayList<String> UserCpm = map.get("UserCpm");
        ArrayList<String> UserUsername = map.get("UserUsername");
        // The player's own rank, name and score are taken from the first element of each list, so
        // each must hold at least one entry. A name of "null" or empty shows the unknown-player
        // string instead.
        txtRank.setText(UserRank.get(0));
        txtName.setText(!UserUsername.get(0).equals("null") && !UserUsername.get(0).equals("") ? UserUsername.get(0) : getString(R.string.unknown_player));
        txtCPM.setText(UserCpm.get(0));
        // The returned map is emptied only after its values have been copied into the row lists.
        map.clear();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_start:

                // Check state. We want to send the user back to the next page IN THE WIZARD from the one he last completed
                userState = preferences.getInt("userstate",1);
                Log.d("dbgm", "User state: "+userState);

                try {
                    Intent i = new Intent(".Leaderboard");
                    switch (userState) {
                        // State 2 sets the "first_time" flag, then opens keyboard selection.
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of
                        // it in the task.
                        case 2:
                        {
                            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor edi = pre.edit();
                            edi.putBoolean("first_time", true);
                            edi.apply();
                            Intent intent = new Intent(".KeyboardSelectActivity");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break; // Keyboard not selected yet. To allow the user to select the keyboard and location
                        }
                        // Every other state opens the Dashboard.
                        default: {
                            Log.d("dbgm", "State set to beyond 'select keyboard'");
                            Intent intentD = new Intent(".Dashboard");
                            startActivity(intentD);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case R.id.profile:

                ContentValues userData = new ContentValues();
                userData.put("u_synched", "0");
                // Opens registration, where the user can set the username that the tooltip in
                // onCreate asks for.
                Intent intent1 = new Intent(".Registration");
                startActivity(intent1);
                break;

            case R.id.synch:
                // Same steps as the settings menu item: allow the dialog, then upload only when
                // isOnline reports true.
                ss.hideDialog=false;
                if(ss.isOnline()==true)
                {
                    ss.returnActivity=".Leaderboard";
                    ss.onUpSync(1,prgDialog);
                }
                break;
        }
    }

}
