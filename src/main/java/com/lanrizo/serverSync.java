/*
 * Keeps a local SQLite database and a remote HTTP service in step, table by table, with each step
 * started from the callback of the previous asynchronous request. Uploads walk user details, then
 * sessions, then session details: unsynched rows go out as a JSON array, acknowledged rows are
 * flagged synched, and a table repeats until it is drained or a batch is wholly rejected.
 * Downloads page through users, sessions, session details, phrases, keyboards, tappoji responses,
 * locations and the leader board, upserting each row. One AlertDialog threads through the whole
 * chain, onlyThis stops it after one table, and open()/close() reopen the shared ourDatabase
 * around every step.
 */
package com.lanrizo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class serverSync {
    /**
     * Opens the single database file; every query in this class goes through the database it hands
     * back when open() is called.
     */
    private DbHelper ourHelper;
    /**
     * Replaced by each open() call and closed by close(). Several lookup helpers use it without
     * opening it first, so they only work between an open() and the next close().
     */
    public SQLiteDatabase ourDatabase;
    /**
     * Passed to DbHelper; because DbHelper.onUpgrade does nothing, raising this number would
     * change the stored version without touching any table.
     */
    private static final int DATABASE_VERSION = 1;
    private final Context context;
    AlertDialog prgDialog1;
    /**
     * Holds whichever dialog the session upload steps were handed, so that same instance is passed
     * on to the next upload step.
     */
    AlertDialog prgDialog2;
    AlertDialog prgDialog3;
    /**
     * Quote characters that escapeString prefixes with a backslash and unescapeString turns back
     * into the bare character, processed in this order.
     */
    public String[] escapeCharacters = new String[] {"'","\"" };
    /**
     * Page size. Sent as the limit of each paged download, compared with the rows value the server
     * returns to decide whether another page is needed, and added to the offset to form the next
     * page's offset.
     */
    public int LIMIT=100;
    /**
     * Default shared preferences; they hold the upload target switch, the current userid and the
     * physical_competition_done value written while syncing.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * upsynchFile names the upload script; dbSelected is appended to every request URL right after
     * the script name; returnActivity is read when a full download ends to pick the screen that is
     * started.
     */
    public String upsynchFile,dbSelected,returnActivity;
    /**
     * When true, the upload and leader board steps hide the dialog instead of showing it, isOnline
     * skips its toast, and the leader board step ends the chain without starting checkRecordCounts
     * or an activity.
     */
    public boolean hideDialog;
    private class ResponseContainer{
        public boolean resContainerResult;
    }
    /**
     * Builds the helper and reads the preferences once, so a later change to
     * upsyn_to_production_database only takes effect for a new instance.
     */
    public serverSync(Context c)
    {
    context=c;
        ourHelper=new DbHelper(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference reads as 1, so the production target is the default; only an
        // explicit 0 selects the test target.
        if(prefs.getInt("upsyn_to_production_database",1)==0){
            dbSelected=AppConsts.TEST_DB;
        }else{
            dbSelected=AppConsts.PROD_DB;
        }
        // A single editor is kept and reused by every response handler; each handler calls apply()
        // after its puts.
        editor = prefs.edit();
        // Defaults for the upload and completion steps; they are plain fields, so a caller may
        // overwrite them before starting a sync.
        upsynchFile="upSync.php";
        returnActivity=".Dashboard";
        hideDialog=false;
    }
    /**
     * Field initialisers run before the constructor body, so url is set before any method can run;
     * each request URL is url, then a script name, then dbSelected.
     */
    public String url=AppConsts.URL;
    public String getPHP="getData.php";
    public String postPHP="upSync.php";

    /**
     * Returns false both when there is no active network and when one exists but is not connected,
     * showing a long toast in that case unless hideDialog is set. It checks only the local link,
     * not whether the server answers.
     */
    public boolean isOnline() {
        boolean connSTatus=true;
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which the null test below
        // treats the same as a disconnected network.
        NetworkInfo ninfo = cm.getActiveNetworkInfo();
        if (ninfo == null || !ninfo.isConnected()) {
            connSTatus=false;
            if(!hideDialog) {
                Toast.makeText(context,context.getResources().getString(R.string.no_net_connection), Toast.LENGTH_LONG).show();
            }
        }
        return connSTatus;
    }

    /**
     * Fetches the helper's writable database into ourDatabase and returns this so calls can be
     * chained; calling it again after close() reopens the file.
     */
    public serverSync open()
    {
        ourDatabase=ourHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database the helper handed out, so ourDatabase must not be queried again until
     * open() runs; the asynchronous handlers therefore reopen it before touching any table.
     */
    public void close()
    {
        ourHelper.close();
    }

    /**
     * Logs the row count of eight tables to standard output and the verbose log. It opens and
     * closes the database itself, so a caller that had it open finds it closed afterwards and must
     * call open() again before any further query.
     */
    public void printData(){
        open();
        Cursor user=ourDatabase.rawQuery("select count(*) from tb_userdetails",null);
        if(user.moveToFirst()){
            System.out.print("users:"+user.getString(0));
            Log.v("recordLogs","users:"+user.getString(0));
        }
        Cursor session=ourDatabase.rawQuery("select count(*) from tb_session",null);
        if(session.moveToFirst()){
            System.out.print("sessions:"+session.getString(0));
            Log.v("recordLogs","sessions:"+session.getString(0));
        }
        Cursor sessionDet=ourDatabase.rawQuery("select count(*) from tb_session_details",null);
        if(sessionDet.moveToFirst()){
            System.out.print("sessionsDetails:"+sessionDet.getString(0));
            Log.v("recordLogs","sessionsDetails:"+sessionDet.getString(0));
        }
        Cursor phrase=ourDatabase.rawQuery("select count(*) from tb_phrases",null);
        if(phrase.moveToFirst()){
            System.out.print("Phhhrases:"+phrase.getString(0));
            Log.v("recordLogs","Phhhrases:"+phrase.getString(0));
        }
        Cursor keyboard=ourDatabase.rawQuery("select count(*) from tb_keyboard",null);
        if(keyboard.moveToFirst()){
            System.out.print("keyboard:"+keyboard.getString(0));
            Log.v("recordLogs","keyboard:"+keyboard.getString(0));
        }
        Cursor lb=ourDatabase.rawQuery("select count(*) from tb_leader_board",null);
        if(lb.moveToFirst()){
            System.out.print("lb:"+lb.getString(0));
            Log.v("recordLogs","lb:"+lb.getString(0));
        }

        Cursor tr=ourDatabase.rawQuery("select count(*) from tb_tappoji_responses",null);
        if(tr.moveToFirst()){
            System.out.print("tr:"+tr.getString(0));
            Log.v("recordLogs","tr:"+tr.getString(0));
        }

        Cursor loc=ourDatabase.rawQuery("select count(*) from tb_location",null);
        if(loc.moveToFirst()){
            System.out.print("loc:"+loc.getString(0));
            Log.v("recordLogs","loc:"+loc.getString(0));
        }
        close();
    }

    /**
     * Starts first-time registration: shows the dialog and sends the device MAC address in a GET
     * to getUserId.php, tagged with fetch_flag physical_competition, so that handler code 8 can
     * store the returned user and begin the download chain.
     */
    public void makeNewUser(String MAC_ADD,AlertDialog prg){
        Log.d("dbgm","MAke new user");
        prg.show();
        // As everywhere in this class, dbSelected is appended directly after the script name to
        // choose the server database.
        String l_url=url+"getUserId.php"+dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListUser = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("u_mac_address", MAC_ADD);//check that this value is set
        map.put("tablename","tb_userdetails");
        map.put("fetch_flag","physical_competition");
        wordListUser.add(map);
        String jsonUser = gson.toJson(wordListUser);
        System.out.println("Json:::"+jsonUser);
        // Code 8 routes the reply to userIdGetResponse, which reads only the response and the
        // dialog; the empty userid and user_status passed here are not read by it.
        getDataWithAsyncHttpAndUpdateResponse(l_url,jsonUser,8,"",prg,"",false);

    }

    /**
     * Entry point for an upload. flag is only passed along; the upload chain always begins with
     * the user details table, whatever its value.
     */
    public void onUpSync(int flag,AlertDialog prDialog1) {
        System.out.print("inside sync");
        upsyncUserDetails(flag,prDialog1);
    }

    /**
     * Despite its name, returns a cursor over every matching row rather than a count; callers take
     * getCount() from it. whereclause is appended verbatim after WHERE, which is how the session
     * uploads attach a limit of 50. The database is opened here and left open for the caller to
     * close.
     */
    public Cursor getCountOfUnsynchedRows(String tablename,String whereclause) {
        open();
        String selectUserQuery = "SELECT * FROM " + tablename + " where "+ whereclause;
        Cursor cursorUser = ourDatabase.rawQuery(selectUserQuery, null);
        return  cursorUser;
    }

    /**
     * Uploads every user row whose u_synched is '0' in one POST. Rows are copied into maps with
     * u_synched set to '1' and a tablename entry, so the server receives them already marked; the
     * local flag changes only later, in userPostResponse, for rows the server accepts. With
     * nothing pending it moves straight to the session table.
     */
    public void upsyncUserDetails(final int flag,AlertDialog prDialog1){
        prDialog1.setMessage(context.getResources().getString(R.string.synch));
        if(hideDialog){
            prDialog1.hide();
        }
        open();
        String l_url=url+upsynchFile+dbSelected;
        Gson gson = new GsonBuilder().create();
        try {
            ArrayList<HashMap<String, String>> wordListUser = new ArrayList<>();
            // The flag is stored as text, so the comparison is with the string '0'.
            String where="u_synched= '0'";
            Cursor cursorUser = getCountOfUnsynchedRows("tb_userdetails",where);
            int totalUsers=0;
            System.out.println("this is countofUser:" + cursorUser);
            String[] ss = new String[]{"'","<",">"};
            // Example: three unsynched users produce a three-element JSON array and totalUsers 3,
            // which userPostResponse later compares with the number of rows it manages to mark
            // synched.
            if (cursorUser.getCount() > 0) {
                if (cursorUser.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("u_id", cursorUser.getString(cursorUser.getColumnIndex("u_id")));
                        map.put("u_mac_address", cursorUser.getString(cursorUser.getColumnIndex("u_mac_address")));
                        map.put("u_fname", cursorUser.getString(cursorUser.getColumnIndex("u_fname")));
                        map.put("u_lname", cursorUser.getString(cursorUser.getColumnIndex("u_lname")));
                        map.put("u_username", cursorUser.getString(cursorUser.getColumnIndex("u_username")));
                        map.put("u_age", cursorUser.getString(cursorUser.getColumnIndex("u_age")));
                        map.put("u_gender", cursorUser.getString(cursorUser.getColumnIndex("u_gender")));
                        map.put("u_location", cursorUser.getString(cursorUser.getColumnIndex("u_location")));
                        map.put("u_phone", cursorUser.getString(cursorUser.getColumnIndex("u_phone")));
                        map.put("u_email", cursorUser.getString(cursorUser.getColumnIndex("u_email")));
                        map.put("u_screensize", cursorUser.getString(cursorUser.getColumnIndex("u_screensize")));
                        map.put("u_last_accessed", cursorUser.getString(cursorUser.getColumnIndex("u_last_accessed")));
                        map.put("u_last_access_counter", cursorUser.getString(cursorUser.getColumnIndex("u_last_access_counter")));
                        map.put("u_last_updated", cursorUser.getString(cursorUser.getColumnIndex("u_last_updated")));
                        map.put("u_reinstall_flag", cursorUser.getString(cursorUser.getColumnIndex("u_reinstall_flag")));
                        // The copy sent to the server always says synched, while the local row
                        // stays '0' until the server's answer is processed.
                        map.put("u_synched","1");
                        map.put("tablename","tb_userdetails");
                        wordListUser.add(map);
                    } while (cursorUser.moveToNext());
                    // Set only after the loop, from the cursor's row count, so it equals the
                    // number of maps added.
                    totalUsers = cursorUser.getCount();
                }
                if (wordListUser.size() > 0) {
                    String jsonUserTable = gson.toJson(wordListUser);
                    System.out.println("this is user json:" + jsonUserTable);
                    // Code 1 sends the reply to userPostResponse, which decides whether to upload
                    // users again or move on to sessions.
                    postDataWithAsyncHttpAndUpdateResponse(l_url, jsonUserTable, 1, totalUsers,flag,prDialog1);
                }
                // Closed as soon as the request is queued; the reply arrives later on the async
                // callback, and the handler opens the database again before updating rows.
                close();
            }else{
                // Nothing to upload for users, so the dialog is dismissed and the session upload
                // starts at once with the same dialog.
                prDialog1.dismiss();
                onUpSyncSessionTable(flag,prDialog1);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Second upload step: sends at most 50 tb_session rows with s_synched '0' per request, each
     * tagged s_synched '1' with its tablename. sessionPostResponse calls back into this method
     * until no rows remain or a batch is wholly rejected, then hands over to the session details
     * step.
     */
    public void onUpSyncSessionTable(final int flag,AlertDialog prDialog1){
        prDialog1.setMessage(context.getResources().getString(R.string.synch));
        // The dialog is kept in prgDialog2 so the post and the empty-table branch both use the
        // same instance.
        prgDialog2=prDialog1;
        if(hideDialog){
            prgDialog2.hide();
        }
        open();
        String l_url=url+upsynchFile+dbSelected;
        Gson gson = new GsonBuilder().create();
        try {
            ArrayList<HashMap<String, String>> wordListSessTable = new ArrayList<>();
            // The limit rides on the WHERE text because getCountOfUnsynchedRows appends it
            // verbatim. Example: 120 pending rows take three posts of 50, 50 and 20, provided each
            // batch is accepted.
            String where="s_synched= '0' limit 50";
            Cursor cursorSessTable = getCountOfUnsynchedRows("tb_session",where);
            int totalSessTable=0;
            if (cursorSessTable.getCount() > 0) {
                if (cursorSessTable.moveToFirst()) {
                    do {
                        HashMap<String, String> map1 = new HashMap<>();
                        // Column 1 is read by position only for this log line; the values actually
                        // sent are looked up by column name.
                        Log.d("sessionTable", "sessionTable array keys::::::::::::::" + cursorSessTable.getInt(1));
                        map1.put("s_u_id", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_u_id")));
                        map1.put("s_id", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_id")));
                        map1.put("s_type", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_type")));
                        map1.put("s_key_id", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_key_id")));
                        map1.put("s_keyboard_attempt_no", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_keyboard_attempt_no")));
                        map1.put("s_rating", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_rating")));
                        map1.put("s_start_time", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_start_time")));
                        map1.put("s_end_time", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_end_time")));
                        map1.put("s_continue_from", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_continue_from")));
                        map1.put("s_last_updated", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_last_updated")));
                        map1.put("s_status", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_status")));
                        map1.put("s_score", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_score")));
                        map1.put("s_best_cpm", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_best_cpm")));
                        map1.put("s_row_id", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_row_id")));
                        map1.put("s_synched","1");
                        map1.put("tablename","tb_session");
                        wordListSessTable.add(map1);
                    } while (cursorSessTable.moveToNext());
                    // Never more than 50 here because of the limit in the WHERE text.
                    totalSessTable=cursorSessTable.getCount();
                }
                if (wordListSessTable.size() > 0) {
                    String jsonSessTable = gson.toJson(wordListSessTable);
                    System.out.println("this is session table json:" + jsonSessTable);
                    // Code 2 sends the reply to sessionPostResponse.
                    postDataWithAsyncHttpAndUpdateResponse(l_url, jsonSessTable, 2,totalSessTable,flag,prgDialog2);
                }
                close();
            }else{
                // No pending sessions, so the dialog is dismissed and the session details upload
                // runs immediately.
                prgDialog2.dismiss();
                onUpSyncSessionDetailsTable(flag,prgDialog2);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Tells the server that a downloaded table has arrived by posting one map to
     * downSyncCompleted.php. flag picks the table and key: 1 users by u_id, 2 sessions by s_u_id,
     * 3 session details by sd_u_id, 4 to 6 whole tables with no user key; any other flag sends an
     * empty object. The reply goes to callToNextLoad with the same flag, which starts the next
     * table.
     */
    public void sendConfirmation(final int flag,final String userid,final String user_status, AlertDialog prDialog1, final Boolean onlyThis){
        prDialog1.show();
        open();
        String l_url=url+"downSyncCompleted.php"+dbSelected;
        Gson gson = new GsonBuilder().create();
        try {
            ArrayList<HashMap<String, String>> wordListSessTable = new ArrayList<>();
            HashMap<String, String> map1 = new HashMap<>();
            // Each branch sets the table's synched column to '1' in the request; nothing local is
            // changed here.
            if(flag==1){
                map1.put("u_id", userid);
                map1.put("u_synched","1");
                map1.put("tablename","tb_userdetails");
            }else if(flag==2){
                map1.put("s_u_id", userid);
                map1.put("s_synched","1");
                map1.put("tablename","tb_session");
            }else if(flag==3){
                map1.put("sd_u_id", userid);
                map1.put("sd_synched","1");
                map1.put("tablename","tb_session_details");
            }else if(flag==4){
                map1.put("phr_synched","1");
                map1.put("tablename","tb_phrases");
            }else if(flag==5){
                map1.put("keyboard_synched","1");
                map1.put("tablename","tb_keyboard");
            }else if(flag==6){
                map1.put("lb_synched","1");
                map1.put("tablename","tb_leader_board");
            }

            wordListSessTable.add(map1);
            if (wordListSessTable.size() > 0) {
                String jsonComptedDownSync = gson.toJson(wordListSessTable);
                System.out.println("this is jsonComptedDownSync json:" + jsonComptedDownSync);
                // The same flag is passed as func, so callToNextLoad knows which table was just
                // confirmed and which to load next.
                postDataConfirmDownSync(l_url, jsonComptedDownSync,userid,user_status,flag,prDialog1,onlyThis);
            }
            close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Puts a backslash before every single and double quote, so it's becomes it\'s. Null and empty
     * text are returned untouched. Used on the free-text session detail columns before they are
     * serialised for upload.
     */
    public String escapeString(String text){
        for (int i = 0; i < escapeCharacters.length; i++) {
            if (text != null && text.length() > 0 && text.contains(escapeCharacters[i])) {
                text=text.replace(escapeCharacters[i], ("\\"+escapeCharacters[i]));
            }
        }
        return text;
    }

    /**
     * Reverses escapeString by turning each backslash-quote pair back into the bare quote; a quote
     * with no backslash before it is left as it is, so text that was never escaped passes through
     * unchanged.
     */
    public String unescapeString(String text){
        for (int i = 0; i < escapeCharacters.length; i++) {
            if (text.contains(escapeCharacters[i])) {
                text = text.replace(("\\"+escapeCharacters[i]),escapeCharacters[i]);
            }
        }
        return text;
    }

    /**
     * Third upload step: sends at most 50 tb_session_details rows with sd_synched '0' per request,
     * escaping quotes in the typed phrase and keystroke log. sessionDetailsPostResponse loops back
     * here until the table is drained or a batch is rejected. When nothing is pending, the
     * database is closed and the leader board download starts for the first local user id.
     */
    public void onUpSyncSessionDetailsTable(final int flag,AlertDialog prDialog3){
        prgDialog2=prDialog3;
        if(hideDialog){
            prgDialog2.hide();
        }
        open();
        String l_url=url+upsynchFile+dbSelected;
        Gson gson = new GsonBuilder().create();
        try {
            ArrayList<HashMap<String, String>> wordListSessDet = new ArrayList<>();
            // As in the session step, the limit of 50 is carried inside the WHERE text.
            String where="sd_synched='0' limit 50";
            Cursor cursorSessDet = getCountOfUnsynchedRows("tb_session_details",where);
            int totalSessDetails=0;
            if (cursorSessDet.getCount() > 0) {
                if (cursorSessDet.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<>();

                        map.put("sd_u_id", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_u_id")));
                        map.put("sd_s_id", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_s_id")));
                        map.put("sd_s_type", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_s_type")));
                        map.put("sd_phr_seq_no", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_phr_seq_no")));
                        map.put("sd_phr_id", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_phr_id")));
                        map.put("sd_score", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_score")));
                        map.put("sd_ftimestamp", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_ftimestamp")));
                        map.put("sd_ltimestamp", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_ltimestamp")));
                        // Only this column and the keystroke log below pass through escapeString;
                        // every other value is sent exactly as stored.
                        map.put("sd_phrase_typed", escapeString(cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_phrase_typed"))));
                        map.put("sd_keystroke_logs", escapeString(cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_keystroke_logs"))));
                        map.put("sd_edit_distance", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_edit_distance")));
                        map.put("sd_attempt_no", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_attempt_no")));
                        map.put("sd_keyboard_attempt_no", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_keyboard_attempt_no")));
                        map.put("sd_keyboard_id", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_keyboard_id")));
                        map.put("sd_row_id", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_row_id")));
                        map.put("sd_synched", "1");
                        map.put("tablename","tb_session_details");

                        wordListSessDet.add(map);
                    } while (cursorSessDet.moveToNext());
                    totalSessDetails=cursorSessDet.getCount();
                }
                if (wordListSessDet.size() > 0) {
                    String jsonSessDet = gson.toJson(wordListSessDet);
                    System.out.println("this is session details json:" + jsonSessDet);
                    postDataWithAsyncHttpAndUpdateResponse(l_url, jsonSessDet, 3, totalSessDetails,flag,prgDialog2);
                }
                close();
            }else{
                // getUserId, called just below, opens the database again, so closing it here does
                // not break the query it runs.
                close();
                prgDialog2.setMessage(context.getResources().getString(R.string.synch));
                // user_status '0' and onlyThis false make this a full run: after the leader board
                // is stored, checkRecordCounts follows unless hideDialog is set.
                loadLeaderBoard(String.valueOf(getUserId()),prgDialog2,"0","","0",false);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Reads the first element of the confirmation reply. A status of yes starts the next table for
     * flag f: 1 sessions, 2 session details, 3 phrases, 4 keyboards, 5 leader board, while 6 logs
     * counts and starts an activity. With onlyThis set, a yes only closes the dialog. Any other
     * status closes the dialog and ends the chain, with a toast for flags 2 and 3.
     */
    public void callToNextLoad(String response, String userid,String user_status,int f,AlertDialog prg,Boolean onlyThis){
        // Drops anything printed before the first '['. With no '[' at all indexOf gives -1, max
        // turns that into 0 and the whole text is parsed, so a reply that is not an array ends in
        // the JSONException branch below.
        String s=response.substring(Math.max(0, response.indexOf('[')));
        JSONObject obj=null;
        try {
            JSONArray arr = new JSONArray(s);
            obj = (JSONObject) arr.get(0);
            if(f==1){
                // get returns the parsed value, and only the string yes counts as success;
                // anything else, including true, takes the failure branch.
                if (obj.get("status").equals("yes")) {
                    if(onlyThis){
                        if(prg.isShowing()){
                            prg.dismiss();
                        }
                    }else {
                        Log.d("progressDialog", "1:Load session");
                        loadSessions(userid, prg, user_status, "", "0",onlyThis);
                    }
                }else{
                    if(prg.isShowing()){
                        prg.dismiss();}
                    Log.d("progressDialog","1:user not updated");
                }
            }else if(f==2){
                if (obj.get("status").equals("yes")) {
                    if(onlyThis){
                        if(prg.isShowing()){
                            prg.dismiss();}
                    }else{
                        Log.d("progressDialog","2:Load session details");
                        loadSessionDetails(userid,prg,user_status,"","0",onlyThis);
                    }

                } else {
                    if(prg.isShowing()){
                        prg.dismiss();}

                    Log.d("progressDialog","2:session not updated");
                    Toast.makeText(context,context.getResources().getText(R.string.session_not_updated),Toast.LENGTH_LONG).show();
                }
            }else if(f==3){
                if (obj.get("status").equals("yes")) {
                    if(onlyThis){
                        if(prg.isShowing()){
                            prg.dismiss();}
                        Toast.makeText(context,"Session Details dowload complete",Toast.LENGTH_LONG).show();
                    }else {
                        Log.d("progressDialog", "3:Load phrases");
                        loadPhrases(userid, prg, user_status, "", "0",onlyThis);
                    }

                } else {
                    if(prg.isShowing()){
                        prg.dismiss();}
                    Log.d("progressDialog","3:session details not updated");
                    Toast.makeText(context,context.getResources().getText(R.string.session_details_not_updated),Toast.LENGTH_LONG).show();
                }
            }else if(f==4){
                // For flags 4 to 6 onlyThis is part of the condition, so with onlyThis set a yes
                // takes the else branch, which only closes the dialog.
                if (obj.get("status").equals("yes") && !onlyThis) {
                    if(prg.isShowing()){
                        prg.dismiss();}
                    Log.d("progressDialog","4:Load Keyboard");
                    loadKeyboards(userid, prg,user_status,"","0",onlyThis);
                } else {
                    if(prg.isShowing()){
                        prg.dismiss();}
                    Log.d("progressDialog","4:phrases not updated");
                }
            }else if(f==5){
                if (obj.get("status").equals("yes") && !onlyThis) {
                    if(prg.isShowing()){
                        prg.dismiss();}
                    Log.d("progressDialog","5:Load Leader board");
                    loadLeaderBoard(userid, prg,user_status,"","0",onlyThis);
                }else{
                    if(prg.isShowing()){
                        prg.dismiss();}
                    Log.d("progressDialog","5:keyboard not updated");
                }
            }else if(f==6){
                if (obj.get("status").equals("yes") && !onlyThis) {
                    if(prg.isShowing()){
                        prg.dismiss();}
                    prg.dismiss();
                    Log.d("progressDialog","6:Load Leader board");
                    // printData opens and closes the database just to log table sizes before the
                    // screen changes.
                    printData();
                    Intent intent = new Intent();
                    // CLEAR_TOP removes activities above an existing instance of the target, and
                    // NEW_TASK lets the start work from a context that is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(returnActivity==".Leaderboard") {
                        intent.setClass(context, Leaderboard.class);
                    }else{
                        intent.setClass(context, FirstActivity.class);

                    }
                    context.startActivity(intent);
                }else{
                    if(prg.isShowing()){
                        prg.dismiss();}
                    Log.d("progressDialog","6:leaderboard not updated");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prg.dismiss();
        }
    }
    /**
     * POSTs json as the form field JSON and hands the reply to callToNextLoad. A failure only
     * closes the dialog, so the download chain stops at the table being confirmed.
     */
    public void postDataConfirmDownSync(String uri, String json,final String userid,final String user_status, final int func,final AlertDialog prg, final Boolean onlyThis){
        prg.show();
        // Create AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        // 30000 ms is 30 seconds.
        client.setTimeout(30000);
        RequestParams params=new RequestParams();
        params.put("JSON",json);
        client.post(context,uri,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset before parsing.
                String response=new String(responseBody);
                int f=func;
                System.out.println(func+"::this is response from the server:"+response);
                callToNextLoad(response,userid,user_status,f,prg,onlyThis);
            }
            @Override
            public void onFinish() {
                Log.d("progressDialog","Dismiss now");
            }
            @Override
            public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error){
                System.out.println("Failure:::::"+statusCode+" err:::"+error+" content::::"+String.valueOf(responseBody));
                Log.d("progressDialog","Dismiss now");
                if(prg.isShowing()){
                    prg.hide();
                    prg.dismiss();
                }
            }
        });
        // Runs right after the request is queued, not after it completes; it only closes pooled
        // connections that have already expired.
        client.getHttpClient().getConnectionManager().closeExpiredConnections();
    }

    /**
     * Upload counterpart of the GET helper: POSTs json as the form field JSON with a 30 second
     * timeout. On success func picks the handler, 1 users, 2 sessions, 3 session details, and
     * count is the number of rows that were sent. On failure the dialog closes and the upload
     * chain stops, leaving the rows unsynched for a later run.
     */
    public  void postDataWithAsyncHttpAndUpdateResponse(String uri, String json, final int func,final int count,final int flag,final AlertDialog prg){
        System.out.println("this is json:"+json+">>this is uri:"+uri);
        // hideDialog keeps background uploads silent; otherwise the dialog is shown for the
        // duration of the request.
        if(hideDialog){
            prg.hide();
        }else{
            prg.show();
        }
        // Create AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        RequestParams params=new RequestParams();
        params.put("JSON",json);
        client.post(context,uri,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response=new String(responseBody);
                int f=func;
                System.out.println(func+"::this is response from the server:"+response);

                // Any func other than 1 to 3 matches no branch, so the reply is only printed.
                if(f==1){
                    Log.d("progressDialog","User table");
                    userPostResponse(response,f,count,prg);}
                else if(f==2){
                    Log.d("progressDialog","Session table");
                    sessionPostResponse(response,f,count,prg);}
                else if(f==3){
                    Log.d("progressDialog","Session details table");
                    sessionDetailsPostResponse(response,f,count,prg);}
            }
            @Override
            public void onFinish() {
                Log.d("progressDialog","Dismiss now");
            }
            @Override
            public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error){
                Log.d("progressDialog","Dismiss now");
                if(prg.isShowing()){
                    prg.hide();
                    prg.dismiss();
                }
            }
        });
        client.getHttpClient().getConnectionManager().closeExpiredConnections();
    }
    /**
     * Marks each user the server answered yes for as u_synched 1 by u_id, opening and closing the
     * database around each update. It then re-queries pending users: if none remain, or none were
     * accepted this round, it moves on to sessions, which prevents an endless loop when the server
     * rejects every row; otherwise it uploads users again. Returns whether every sent row was
     * accepted.
     */
    protected boolean userPostResponse(String response, int f,int count,AlertDialog prg)
    {
        int total=0;
        try {
            String s=response.substring(Math.max(0, response.indexOf('[')));
            JSONArray arr = new JSONArray(s);
            Log.v("system", "array:" + arr.toString());
            // status and ID keep one entry per reply element so the failure log can refer to them.
            String[] status = new String[arr.length()];
            String[] ID = new String[arr.length()];
            for(int i=0; i<arr.length(); i++)
            {
                JSONObject obj = (JSONObject) arr.get(i);
                System.out.println("ID::"+obj.get("u_id").toString());
                status[i]=obj.get("status").toString();
                ID[i]=obj.get("u_id").toString();
                String stat = status[i].toString();
                // Only an exact yes marks the row; any other status leaves it at '0' so a later
                // upload sends it again.
                if(stat.equals("yes"))
                {
                    open();
                    ContentValues cv=new ContentValues();
                    cv.put("u_synched","1");
                    String[] tID={ID[i].toString()};
                    ourDatabase.update("tb_userdetails", cv, "u_id=?", tID);
                    total++;
                    cv.clear();
                    close();
                }else{
                    System.out.println("Did not insert in userdetails"+status.toString()+"::::ID:"+ID.toString());
                }
            }
            String where="u_synched='0'";
            Cursor cursorUser = getCountOfUnsynchedRows("tb_userdetails",where);
            // Example: 5 sent and all 5 accepted leaves none, so sessions follow; 5 sent and 0
            // accepted also moves on; 5 sent, 2 accepted and 3 still pending uploads users again.
            if(cursorUser.getCount()==0 || total==0) {
                prg.dismiss();
                onUpSyncSessionTable(2, prg);
            }else{
                prg.dismiss();
                upsyncUserDetails(1,prg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The parse error is also written through FileOperations.write before the chain stops
            // with the dialog closed.
            FileOperations.write("Syncing exception:"+e.getMessage());
            prg.dismiss();
        }
        return total==count;
    }

    /**
     * For each accepted row sets sd_synched 1. A row flagged training_row is matched by user,
     * session, type, keyboard and keyboard attempt and also receives the server's sd_row_id; any
     * other row is matched by user and sd_row_id. When nothing is pending, or nothing was
     * accepted, the leader board download follows; otherwise the next batch of 50 is sent.
     */
    protected boolean sessionDetailsPostResponse(String response, int f,int count,AlertDialog prg)
    {
        int total=0;
        try {
            String s=response.substring(Math.max(0, response.indexOf('[')));
            JSONArray arr = new JSONArray(s);
            for(int i=0; i<arr.length(); i++)
            {
                JSONObject obj = (JSONObject) arr.get(i);
                if(f==3)
                {
                    String stat = obj.get("status").toString();
                    if(stat.equals("yes"))
                    {
                        open();
                        ContentValues cv=new ContentValues();
                        cv.put("sd_synched","1");
                        // Boolean.valueOf on the text is true only for true in any letter case, so
                        // a value such as 1 selects the plain user and row id match.
                        if(Boolean.valueOf(obj.get("training_row").toString())) {
                            cv.put("sd_row_id",obj.get("sd_row_id").toString());
                            String[] tempID = {obj.get("sd_u_id").toString(), obj.get("sd_s_id").toString(), obj.get("sd_s_type").toString(),obj.get("sd_keyboard_id").toString(),obj.get("sd_keyboard_attempt_no").toString()};
                            long l = ourDatabase.update("tb_session_details", cv, "sd_u_id=? AND sd_s_id=? AND sd_s_type=? AND sd_keyboard_id=? AND sd_keyboard_attempt_no=? ", tempID);
                        }else{
                            String[] tempID = {obj.get("sd_u_id").toString(),obj.get("sd_row_id").toString()};
                            long l = ourDatabase.update("tb_session_details", cv, "sd_u_id=? AND sd_row_id=? ", tempID);
                        }
                        total++;
                        cv.clear();
                        close();
                    }else{
                        System.out.println("Did not insert in session details table:"+obj.get("status").toString()+"::::ID:"+obj.get("sd_u_id").toString());
                    }
                }
            }
            String where="sd_synched='0'";
            Cursor cursorSess = getCountOfUnsynchedRows("tb_session_details",where);
            // Stopping when total is 0 prevents an endless loop on a batch the server rejects
            // entirely.
            if(cursorSess.getCount()==0 || total==0) {
                prg.setMessage(context.getResources().getString(R.string.synch));
                // The stored userid defaults to -1, giving "-1"; loadLeaderBoard replaces it with
                // the first local user id whenever tb_userdetails has a row.
                String userid=String.valueOf(prefs.getLong("userid",-1));
                loadLeaderBoard(userid,prg,"0","","0",false);
            }else {
                if(prg.isShowing()){
                    prg.dismiss();}
                onUpSyncSessionDetailsTable(3,prg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FileOperations.write("Syncing exception:"+e.getMessage());
            prg.dismiss();
        }
        return total==count;
    }

    /**
     * Marks accepted session rows s_synched 1 and stores the server's s_id in them. training_row
     * rows are matched by the five-column key and also take the server's s_row_id; other rows are
     * matched by user and s_row_id. It then repeats the session upload, or starts the session
     * details upload when nothing is pending or nothing was accepted.
     */
    protected boolean sessionPostResponse(String response, int f,int count,AlertDialog prg)
    {
        int total=0;
        try {
            String s=response.substring(Math.max(0, response.indexOf('[')));
            JSONArray arr = new JSONArray(s);
            for(int i=0; i<arr.length(); i++)
            {
                JSONObject obj = (JSONObject) arr.get(i);
                if(f==2)
                {
                    if(obj.get("status").toString().equals("yes"))
                    {
                        open();
                        ContentValues cv=new ContentValues();
                        cv.put("s_synched","1");
                        // s_id is overwritten with the value the server returns for the row, in
                        // both match branches.
                        cv.put("s_id",obj.get("s_id").toString());
                        long cnt;
                        // Boolean.valueOf is true only for the text true, so any other value uses
                        // the user and s_row_id match.
                        if(Boolean.valueOf(obj.get("training_row").toString())) {
                            cv.put("s_row_id", obj.get("s_row_id").toString());
                            String[] tempID = {obj.get("s_u_id").toString(), obj.get("s_id").toString(), obj.get("s_type").toString(), obj.get("s_key_id").toString(), obj.get("s_keyboard_attempt_no").toString()};
                            cnt = ourDatabase.update("tb_session", cv, "s_u_id=? AND s_id=? AND s_type=? AND s_key_id=? AND s_keyboard_attempt_no=? ", tempID);
                        }else{
                            String[] tempID = {obj.get("s_u_id").toString(),obj.get("s_row_id").toString()};
                            cnt = ourDatabase.update("tb_session", cv, "s_u_id=? AND s_row_id=? ", tempID);
                        }
                        // cnt is the number of local rows changed and is only logged; total counts
                        // the reply as accepted even when cnt is 0.
                        Log.d("updated","updated row ::"+cnt);
                        total++;
                        cv.clear();
                        close();
                    }else{
                        System.out.println("Did not insert in session table:"+obj.get("status").toString()+"::::ID:"+obj.get("s_id").toString());
                    }
                }
            }
            String where="s_synched='0'";
            Cursor cursorSess = getCountOfUnsynchedRows("tb_session",where);
            // Same stop rule as the user step: nothing left, or nothing accepted, moves on to
            // session details.
            if(cursorSess.getCount()==0 || total==0) {
                prg.dismiss();
                onUpSyncSessionDetailsTable(3,prg);
            }else {
                if(prg.isShowing()){
                    prg.dismiss();}
                onUpSyncSessionTable(2,prg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FileOperations.write("Syncing exception:"+e.getMessage());
            prg.dismiss();
        }
        return total==count;
    }

    /**
     * Handles a page of downloaded users. Each element is inserted into tb_userdetails, or updated
     * when its u_id already exists, with u_synched forced to 1 and the server's table counts
     * stored alongside. It then either requests the next page or sends confirmation flag 1, which
     * leads on to the session download.
     */
    public void userGetResponse(String response,String user_status,int f,AlertDialog prg,Boolean onlyThis) {
        open();
        String u_rows[]=null;
        String u_offset[]=null;
        String userid=null;
        System.out.print("inside response " + response);
        String s=response.substring(Math.max(0, response.indexOf('[')));//to remove first wrong content
        try {
            JSONArray arr = new JSONArray(s);
            System.out.print("users data:::" + arr.toString());
            u_rows=new String[arr.length()];
            u_offset=new String[arr.length()];
            Log.d("user_table", "This is user table" + f);
            for(int i=0;i<arr.length();i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                if(f ==1) {
                    u_rows[i]=obj.get("rows").toString();
                    u_offset[i]=obj.get("offset").toString();
                    String selectQuery = "Select u_id from tb_userdetails where u_id=?";
                    Cursor user = ourDatabase.rawQuery(selectQuery, new String[]{obj.get("u_id").toString()});
                    ContentValues map = new ContentValues();
                    map.put("u_id", obj.get("u_id").toString());
                    map.put("u_mac_address", obj.get("u_mac_address").toString());
                    map.put("u_fname", obj.get("u_fname").toString());
                    map.put("u_lname", obj.get("u_lname").toString());
                    map.put("u_username", obj.get("u_username").toString());
                    map.put("u_age", obj.get("u_age").toString());
                    map.put("u_gender", obj.get("u_gender").toString());
                    map.put("u_location", obj.get("u_location").toString());
                    map.put("u_phone", obj.get("u_phone").toString());
                    map.put("u_email", obj.get("u_email").toString());
                    map.put("u_screensize", obj.get("u_screensize").toString());
                    map.put("u_last_updated", obj.get("u_last_updated").toString());
                    map.put("u_last_accessed", obj.get("u_last_accessed").toString());
                    map.put("u_last_access_counter",obj.get("u_last_access_counter").toString());
                    map.put("u_session_details_table_count",obj.get("u_session_details_table_count").toString());
                    map.put("u_phrase_table_count",obj.get("u_phrase_table_count").toString());
                    map.put("u_session_table_count",obj.get("u_session_table_count").toString());
                    map.put("u_tappoji_responses_count",obj.get("u_tappoji_responses_count").toString());
                    map.put("u_reinstall_flag", obj.get("u_reinstall_flag").toString());
                    map.put("u_synched", "1");
                    // Every element overwrites userid here and the stored preference below, so
                    // with several users in a page the last one wins.
                    userid=map.get("u_id").toString();
                    // An empty cursor means the u_id is new, so it is inserted; otherwise every
                    // column in map is overwritten in place.
                    if (user.getCount()==0) {
                        ourDatabase.insert("tb_userdetails", null, map);
                        System.out.print(" inserted:: " + map.get("u_id").toString());
                    } else {
                        String whereClause="u_id=?";
                        long l=ourDatabase.update("tb_userdetails", map, whereClause, new String[]{obj.get("u_id").toString()});
                        System.out.print(" updataed:: " + map.get("u_id").toString());
                    }
                    // Long.parseLong needs a numeric u_id; the value becomes the userid later
                    // handlers read from preferences.
                    editor.putLong("userid",Long.parseLong(obj.get("u_id").toString()));
                    editor.apply();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            close();
            prg.dismiss();
            return;
        }
        close();
        // An empty page skips paging and confirms straight away.
        if(u_rows.length>0){
            // rows is read from the first element only. Example: rows 80 is within LIMIT 100 and
            // finishes the table; rows 250 at offset 0 asks for the next page at offset 100.
            if(Integer.valueOf(u_rows[0])<=LIMIT){
                printData();
                sendConfirmation(1,userid,user_status,prg,onlyThis);
            }else{
                int fs;
                int getOffset=Integer.valueOf(u_offset[0]);
                if(Integer.valueOf(u_rows[0])<LIMIT){
                    fs=getOffset+Integer.valueOf(u_rows[0]);
                }else{
                    fs=getOffset+LIMIT;
                }
                String sesOffset=String.valueOf(fs);
                loadUsers(userid,prg,user_status,"",sesOffset,onlyThis);
            }
        }else{
            printData();
            sendConfirmation(1,userid,user_status,prg,onlyThis);
        }
    }
    /**
     * Sends json as the query parameter sendJSON in a GET and routes the reply by func: 1 users, 2
     * sessions, 3 session details, 4 phrases, 5 keyboards, 6 leader board, 7 inserted-sessions
     * check, 8 new user id, 9 tappoji responses, 10 locations, 11 record count check, 12 retrieved
     * state. Every download step and its follow-up starts from here, so each load method's func
     * must match its handler.
     */
    public void getDataWithAsyncHttpAndUpdateResponse(String uri, String json, final int func,final String userid,final AlertDialog prg,final String user_status,final Boolean onlyThis){
        System.out.println("this is json:"+json+">>this is uri:"+uri);
        AsyncHttpClient client = new AsyncHttpClient();
        // 300000 ms is five minutes, ten times the 30 second timeout used for uploads.
        client.setTimeout(300000);
        RequestParams params=new RequestParams();
        // Downloads use the parameter name sendJSON, while uploads use JSON.
        params.put("sendJSON",json);
        client.get(context,uri,params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                String response=new String(responseBytes);
                System.out.println(response);
                if(func==1){
                    userGetResponse(response,user_status,func,prg,onlyThis);}
                else if(func==2){
                    sessionGetResponse(response,userid,user_status,func,prg,onlyThis);
                }else if(func==3){
                    sessionDetailsGetResponse(response,userid,user_status,func,prg,onlyThis);
                }else if(func==4){
                    phraseGetResponse(response,user_status,func,prg,onlyThis);
                }else if(func==5) {
                    keyboardGetResponse(response,user_status, func, prg, onlyThis);
                }else if(func==6){
                    leaderBoardGetResponse(response,userid,user_status,func,prg,onlyThis);
                }else if(func ==7){
                    sessionsInsertedGetResponse(response,userid,user_status,func,prg,onlyThis);
                }else if(func==8){
                    userIdGetResponse(response,prg);
                }else if(func==9){
                    tappojiGetResponse(response, user_status, func, prg, onlyThis);
                }else if(func==10){
                    locationGetResponse(response, user_status, func, prg, onlyThis);
                }else if(func==11){
                    checkRecordCntResponse(response, user_status, func, prg, onlyThis);
                }else if(func==12){
                    retrieveStateGetResponse(response,userid, user_status, func, prg, onlyThis);
                }


            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Completed the request (either success or failure)
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,  byte[] content, Throwable error){
                if(prg.isShowing()){
                    prg.hide();
                    prg.dismiss();
                }
                // To handle requested page resource not found because of wrong URL
                if(statusCode  == 404){
                    System.out.println("Requested resource not found");
                }
                // To handle when internal server error occurs in the server
                else if(statusCode  == 500){
                    System.out.println("Something went wrong at server end");
                }
                // To handle all other errors
                else{
                    System.out.println("Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]");
                }

            }
        });
        client.getHttpClient().getConnectionManager().closeExpiredConnections();
    }

    /**
     * Returns true when no tb_session_details row has this user and sd_row_id, meaning the caller
     * should insert rather than update. It uses ourDatabase as it is, so it must run while the
     * database is open.
     */
    public boolean getSessionDetails(String user_id, String row_id){
        String query="select * from tb_session_details where sd_u_id=? AND sd_row_id=?";
        Cursor c=ourDatabase.rawQuery(query, new String[]{String.valueOf(user_id), String.valueOf(row_id)});
        int rows=c.getCount();
        if (rows<=0)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true when tb_session has no row for this user and s_row_id, telling the caller to
     * insert; it needs the database already open.
     */
    public boolean getSessionTable(String user_id, String row_id){
        String query="select * from tb_session where s_u_id=? AND s_row_id=?";
        Cursor c=ourDatabase.rawQuery(query, new String[]{String.valueOf(user_id), String.valueOf(row_id)});
        int rows=c.getCount();
        if (rows<=0)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true when no phrase has this phr_id, so the caller inserts; the database must
     * already be open.
     */
    public boolean getPhraseTable(String phr_id){
        String query="select * from tb_phrases where phr_id=?";
        Cursor c=ourDatabase.rawQuery(query, new String[]{String.valueOf(phr_id)});
        int rows=c.getCount();
        if (rows<=0)
        {
            return true;
        }
        return false;
    }
    /**
     * General form of the existence checks: true when tablename has no row whose str_row_id column
     * equals id. Table and column names are concatenated into the SQL and only the value is bound,
     * so both names must be fixed literals, as every call here passes.
     */
    public boolean checkTableRowById(String id,String tablename,String str_row_id){
        String query="select * from "+tablename+" where "+str_row_id+"=?";
        Cursor c=ourDatabase.rawQuery(query, new String[]{String.valueOf(id)});
        int rows=c.getCount();
        if (rows<=0)
        {
            return true;
        }
        return false;
    }

    /**
     * True when tablename has no row matching whereclause, which is pasted into the SQL with no
     * bound arguments.
     */
    public boolean checkLeaderTableUniqueRow(String whereclause,String tablename) {
        String query = "select * from " + tablename + " where "+whereclause;
        Cursor c = ourDatabase.rawQuery(query, null);
        int rows = c.getCount();
        if (rows <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Bound-argument form used by leaderBoardGetResponse; true when no row matches the clause and
     * its arguments.
     */
    private boolean checkLeaderTableUniqueRow(String whereclause,String[] whereArgs,String tablename) {
        String query = "select * from " + tablename + " where "+whereclause;
        Cursor c = ourDatabase.rawQuery(query, whereArgs);
        return c.getCount() <= 0;
    }


    /**
     * Returns the first u_id in ascending order, or 0 when tb_userdetails is empty. It opens the
     * database itself and leaves it open.
     */
    public long getUserId(){
        open();
        String query="select u_id from tb_userdetails order by u_id asc";
        Cursor c=ourDatabase.rawQuery(query, null);
        int rows=c.getCount();
        long id=0;
        if (c.moveToFirst()){
            id=Long.valueOf(c.getString(0));
        }
        return id;
    }

    /**
     * Returns the total number of rows in tb_keyboard; the database must already be open.
     */
    public int getKeyboardTable(String key_id){
        String query="Select * from tb_keyboard";
        Cursor c=ourDatabase.rawQuery(query, null);
        int rows=c.getCount();
        return rows;
    }

    /**
     * Returns the total number of rows in tb_userdetails; the database must already be open.
     */
    public int getUserTable(String user_id){
        String query="Select * from tb_userdetails";
        Cursor c=ourDatabase.rawQuery(query, null);
        int rows=c.getCount();
        return rows;
    }

    /**
     * Handles the reply to checkRecordCounts: every element whose status is missing, null or false
     * sets u_data_stable_flag to -1 on that user. Afterwards it logs counts and closes the dialog;
     * unless onlyThis is set it also starts the return screen in a new task, which is where a full
     * download run ends.
     */
    public void checkRecordCntResponse(String response,String user_status,int f,AlertDialog prg,Boolean onlyThis) {
        open();
        System.out.print("inside response " + response);
        String s=response.substring(Math.max(0, response.indexOf('[')));
        try {
            JSONArray arr = new JSONArray(s);
            System.out.print("users data:::" + arr.toString());
            Log.d("user_table", "This is user table" + f);
            for(int i=0;i<arr.length();i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                // isNull is tested first because getBoolean throws on a missing key; org.json
                // getBoolean also accepts the strings true and false.
                if (obj.isNull("status") || !obj.getBoolean("status")) {
                    ContentValues map = new ContentValues();
                    map.put("u_data_stable_flag", "-1");
                    String whereClause="u_id=?";
                    long l=ourDatabase.update("tb_userdetails", map, whereClause, new String[]{obj.get("u_id").toString()});
                    System.out.print(" updated:: " + obj.get("u_id").toString());
                }
            }
            // printData closes the database, and the final close() below runs after it; no query
            // is made in between.
            printData();
            if(onlyThis){
                if(prg.isShowing()){
                    prg.dismiss();}
            }else {
                if(prg.isShowing()){
                    prg.dismiss();}
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(returnActivity==".Leaderboard") {
                    intent.setClass(context, Leaderboard.class);
                }else{
                    intent.setClass(context, FirstActivity.class);

                }
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prg.dismiss();
        }
        close();
    }

    /**
     * Handles the getState.php reply. A true status clears every value in the default preferences,
     * including the stored userid, then restarts the whole download from the user table at offset
     * 0. A false status only shows a toast and leaves the dialog as it is.
     */
    public void retrieveStateGetResponse(String response,String userid,String user_status,int f,AlertDialog prg,Boolean onlyThis){
        System.out.print("inside response " + response);
        String s=response.substring(Math.max(0, response.indexOf('[')));
        try {
            JSONArray arr = new JSONArray(s);
            System.out.print("retreival data :::" + arr.toString());
            JSONObject obj = (JSONObject) arr.get(0);
            if(obj.getBoolean("status")){
                // editor.clear() followed by apply() removes every key, not just the sync ones,
                // before any new value is written.
                editor.clear();
                editor.apply();
                Toast.makeText(context,"all well",Toast.LENGTH_SHORT).show();
                loadUsers(userid, prg, "0", "", "0",false);
            }else{
                Toast.makeText(context,context.getResources().getText(R.string.server_synch_interrupted),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prg.dismiss();
        }
    }

    /**
     * Stores a page of downloaded session details. Fields that arrive as JSON null are stored as
     * empty strings. Each row is upserted by user id and sd_row_id with sd_synched 1, then either
     * the next page is requested or confirmation flag 3 is sent, whose yes reply starts the phrase
     * download.
     */
    public void sessionDetailsGetResponse(String response,String userid,String user_status,int f,AlertDialog prg,Boolean onlyThis){
        open();
        prg.show();
        String rows[]=null;
        String offset[]=null;
        Boolean result;
        String s=response.substring(Math.max(0, response.indexOf('[')));
        try {
            JSONObject obj;
            JSONArray arr = new JSONArray(s);
            System.out.print("sessionta details table data:::"+arr.toString());
            String row_id[]=new String[arr.length()];
            String u_id[]=new String[arr.length()];
            String s_id[]=new String[arr.length()];
            String session_type[]=new String[arr.length()];
            String phrase_no[]=new String[arr.length()];
            String phrase_xml_id[]=new String[arr.length()];
            String f_timestamp[]=new String[arr.length()];
            String l_timestamp[]=new String[arr.length()];
            String phrase_typed[]=new String[arr.length()];
            String edit_distance[]=new String[arr.length()];
            String attempt_number[]=new String[arr.length()];
            String key_attempt_no[]=new String[arr.length()];
            String act[] =new String[arr.length()];
            rows=new String[arr.length()];
            offset=new String[arr.length()];
            for(int i=0; i<arr.length(); i++)
            {
                obj = (JSONObject) arr.get(i);
                row_id[i]=obj.get("sd_row_id").toString();
                u_id[i]=obj.get("sd_u_id").toString();
                s_id[i]=obj.get("sd_s_id").toString();
                session_type[i]=obj.get("sd_s_type").toString();
                phrase_no[i]=obj.get("sd_phr_seq_no").toString();
                phrase_xml_id[i]=obj.get("sd_phr_id").toString();
                // org.json renders a JSON null as the text null, which is what this compares
                // against; a real string "null" from the server is blanked the same way.
                if(obj.get("sd_ftimestamp").toString().equals("null")){
                    f_timestamp[i]="";
                }else{
                    f_timestamp[i]=obj.get("sd_ftimestamp").toString();
                }
                if(obj.get("sd_ltimestamp").toString().equals("null")){
                    l_timestamp[i]="";
                }else{
                    l_timestamp[i]=obj.get("sd_ltimestamp").toString();}
                if(obj.get("sd_phrase_typed").toString().equals("null")){
                    phrase_typed[i]="";
                }else{
                    phrase_typed[i]=obj.get("sd_phrase_typed").toString();
                }
                if(obj.get("sd_edit_distance").toString().equals("null")){
                    edit_distance[i]="";
                }else{
                    edit_distance[i]=obj.get("sd_edit_distance").toString();
                }
                if(obj.get("sd_attempt_no").toString().equals("null")){
                    attempt_number[i]="";
                }else{
                    attempt_number[i]=obj.get("sd_attempt_no").toString();
                }
                if(obj.get("sd_keyboard_attempt_no").toString().equals("null")){
                    key_attempt_no[i]="";
                }else{
                    key_attempt_no[i]=obj.get("sd_keyboard_attempt_no").toString();
                }
                // act is optional in the reply, so its slot stays null when the key is absent.
                if(obj.has("act")) {
                    act[i] = obj.get("act").toString();
                }
                rows[i]=obj.get("rows").toString();
                offset[i]=obj.get("offset").toString();

                result=getSessionDetails(u_id[i], row_id[i]);
                ContentValues cv = new ContentValues();
                cv.put("sd_s_type", session_type[i]);
                cv.put("sd_ftimestamp", f_timestamp[i]);
                cv.put("sd_ltimestamp", l_timestamp[i]);
                cv.put("sd_phrase_typed", phrase_typed[i]);
                cv.put("sd_edit_distance", edit_distance[i]);
                cv.put("sd_attempt_no", attempt_number[i]);
                cv.put("sd_keyboard_attempt_no", key_attempt_no[i]);
                cv.put("sd_keyboard_id", obj.get("sd_keyboard_id").toString());
                cv.put("sd_last_updated", obj.get("sd_last_updated").toString());
                cv.put("sd_s_id", s_id[i]);
                cv.put("sd_phr_seq_no", phrase_no[i]);
                cv.put("sd_phr_id", phrase_xml_id[i]);
                cv.put("sd_score", obj.get("sd_score").toString());
                cv.put("sd_synched","1");
                // The key columns sd_u_id and sd_row_id are written only on insert; an update
                // leaves them alone and uses them in the WHERE clause.
                if(result){
                    Log.d("sessionDetailsTable", "sessionDetailsTable insert::" + result + " userid" + u_id[i] + " s_id:" + row_id[i] + " phrase_xml_id:"+phrase_xml_id[i] + "\n");
                    cv.put("sd_u_id",u_id[i]);
                    cv.put("sd_row_id",row_id[i]);
                    ourDatabase.insert("tb_session_details", null, cv);
                    cv.clear();
                }else{
                    Log.d("sessionDetailsTable", "sessionDetailsTable update::" + result + " userid" + u_id[i] + " s_id:" + s_id[i] + " phrase_xml_id:"+phrase_xml_id[i] + "\n");
                    String[] tempID = {String.valueOf(u_id[i]),String.valueOf(row_id[i])};
                    ourDatabase.update("tb_session_details", cv, "sd_u_id=? AND sd_row_id=? ", tempID);
                    cv.clear();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prg.dismiss();
            return;
        }
        // Same paging rule as the user table: rows 120 at offset 0 asks for offset 100 next, while
        // rows 90 confirms with flag 3.
        if(rows.length>0){
            if(Integer.valueOf(rows[0])<=LIMIT){
                printData();
                sendConfirmation(3,userid,user_status,prg,onlyThis);
            }else{
                int fs;
                int getOffset=Integer.valueOf(offset[0]);
                if(Integer.valueOf(rows[0])<LIMIT){
                    fs=getOffset+Integer.valueOf(rows[0]);
                }else{
                    fs=getOffset+LIMIT;
                }
                String sesDetOffset=String.valueOf(fs);
                loadSessionDetails(userid, prg, user_status, "", sesDetOffset,onlyThis);
            }
        }else{
            printData();
            sendConfirmation(3,userid,user_status,prg,onlyThis);
        }
    }
    /**
     * Checks the reply to phrases_insert.php for a new user: if any element has status 3 it starts
     * the session download at offset 0. Otherwise, including when the reply cannot be parsed, it
     * closes the dialog and shows the interrupted-sync toast.
     */
    public void sessionsInsertedGetResponse(String response,String userid,String user_status,int f,AlertDialog prg,Boolean onlyThis){
        prg.show();
        open();
        int k=0;
        String s=response.substring(Math.max(0, response.indexOf('[')));
        JSONObject obj;
        try{
            JSONArray arr = new JSONArray(s);
            System.out.print("json insert"+arr.toString());
            for(int i=0; i<arr.length(); i++)
            {
                obj = (JSONObject) arr.get(i);
                String stat = obj.get("status").toString();
                if (stat.equals("3")) {
                    k=3;
                }
            }

        }catch (JSONException e)
        {
            // A parse error is only printed; k stays 0, so the failure branch below runs.
            e.printStackTrace();
        }
        if(k==3) {
            loadSessions(userid,prg,user_status,"","0",onlyThis);}
        else {
            prg.dismiss();
            Log.d("Synch", "sessionsInsertedGetResponse::sessions on server not inserted completely");
            Toast.makeText(context, context.getResources().getText(R.string.server_synch_interrupted), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For code 7 replies, writes each element into tb_session_details with sd_synched 0, upserted
     * by user and sd_row_id, and makes sure a tb_session row exists for each session id. The first
     * element with a given s_id inserts a session row with s_synched 0; later elements with that
     * s_id update rows by user and s_type instead. FTUSessions only remembers ids seen during this
     * call.
     */
    public void jsonSessionGetResponse(String response,int f,AlertDialog prg){
        open();
        ArrayList<String> FTUSessions=new ArrayList<String>();
        JSONObject obj;
        Boolean result;
        String s=response.substring(Math.max(0, response.indexOf('[')));
        String row_id[]=null;
        String u_id[]=null;
        String s_id[]=null;
        String session_type[]=null;
        String phrase_no[]=null;
        String phrase_xml_id[]=null;
        String attempt_number[]=null;
        String key_attempt_no[]=null;
        try {
            JSONArray arr = new JSONArray(s);
            // Arrays are allocated only for code 7; any other code also skips the loop body that
            // fills them.
            if(f ==7) {
                System.out.print("sessionta details table data:::" + arr.toString());
                row_id=new String[arr.length()];
                u_id=new String[arr.length()];
                s_id=new String[arr.length()];
                session_type=new String[arr.length()];
                phrase_no=new String[arr.length()];
                phrase_xml_id=new String[arr.length()];
                String f_timestamp[]=new String[arr.length()];
                attempt_number=new String[arr.length()];
                key_attempt_no=new String[arr.length()];
            }
            for(int i=0;i<arr.length();i++) {
                obj = (JSONObject) arr.get(i);
                if (f ==7) {
                    u_id[i]=obj.get("sd_u_id").toString();
                    row_id[i]=obj.get("sd_row_id").toString();
                    s_id[i]=obj.get("sd_s_id").toString();
                    session_type[i]=obj.get("sd_s_type").toString();
                    phrase_no[i]=obj.get("sd_phr_seq_no").toString();
                    phrase_xml_id[i]=obj.get("sd_phr_id").toString();
                    String s1=u_id[i];
                    if(obj.get("sd_attempt_no").toString().equals("null")){
                        attempt_number[i]="";
                    }else{
                        attempt_number[i]=obj.get("sd_attempt_no").toString();
                    }
                    if(obj.get("sd_keyboard_attempt_no").toString().equals("null")){
                        key_attempt_no[i]="";
                    }else{
                        key_attempt_no[i]=obj.get("sd_keyboard_attempt_no").toString();
                    }
                    result=getSessionDetails(u_id[i], row_id[i]);
                    Log.d("sessionDetailsTable", "sessionDetailsTable insert::" + u_id[i].toString()+ "\n");
                    ContentValues cvSess=new ContentValues();
                    cvSess.put("s_type",session_type[i]);
                    cvSess.put("s_u_id",u_id[i]);
                    cvSess.put("s_synched","0");
                    ContentValues cv = new ContentValues();
                    cv.put("sd_s_type", session_type[i]);
                    cv.put("sd_attempt_no",attempt_number[i]);
                    cv.put("sd_keyboard_attempt_no",key_attempt_no[i]);
                    cv.put("sd_keyboard_id", obj.get("sd_keyboard_id").toString());
                    cv.put("sd_s_id", s_id[i]);
                    cv.put("sd_phr_seq_no", phrase_no[i]);
                    cv.put("sd_phr_id", phrase_xml_id[i]);
                    cv.put("sd_score", obj.get("sd_score").toString());
                    cv.put("sd_synched", "0");
                    if(result) {
                        cv.put("sd_u_id", u_id[i]);
                        cv.put("sd_row_id", row_id[i]);
                        ourDatabase.insert("tb_session_details", null, cv);
                        cv.clear();
                    }else{
                        Log.d("sessionDetailsTable", "sessionDetailsTable update::" + u_id[i].toString() + "\n");
                        String[] tempID = {String.valueOf(u_id[i]),String.valueOf(row_id[i])};
                        ourDatabase.update("tb_session_details", cv, "sd_u_id=? AND sd_row_id=? ", tempID);
                        cv.clear();
                    }
                    // Example: elements with s_id 1, 1, 2 insert session 1, update it on the
                    // second element, then insert session 2.
                    if (FTUSessions.contains(s_id[i])) {
                        String[] tempID = {String.valueOf(u_id[i]), String.valueOf(session_type[i])};
                        ourDatabase.update("tb_session", cvSess, "s_u_id=? AND s_type=?", tempID);
                    } else {
                        cvSess.put("s_id",s_id[i]);
                        ourDatabase.insert("tb_session", null, cvSess);
                        FTUSessions.add(s_id[i]);
                    }
                    cvSess.clear();
                }
            }
        } catch (JSONException e) {
            // A parse error still falls through to the count log and dismissal below.
            e.printStackTrace();
        }
        Cursor cSD=ourDatabase.rawQuery("Select count(*) from tb_session_details",null);
        Cursor cS=ourDatabase.rawQuery("Select count(*) from tb_session",null);
        cSD.moveToFirst();
        cS.moveToFirst();
        Log.v("session",cS.getString(0));
        Log.v("sessionDet", cSD.getString(0));
        prg.setMessage(context.getResources().getString(R.string.completed_session_downloads));
        prg.dismiss();
    }
    /**
     * Stores a page of downloaded sessions, upserted by s_u_id and s_row_id with s_synched 1.
     * After the page it either requests the next offset or sends confirmation flag 2, whose yes
     * reply starts the session details download.
     */
    public void sessionGetResponse(String response,String userid,String user_status,int f, AlertDialog prg,Boolean onlyThis){
        open();
        prg.show();
        JSONObject obj;
        String offset[]=null;
        String rows[]=null;
        Boolean result;
        String s=response.substring(Math.max(0, response.indexOf('[')));
        try {
            JSONArray arr=new JSONArray(s);
            System.out.print("sessiontable array length:::"+arr.length()+s.toString());
            rows=new String[arr.length()];
            offset=new String[arr.length()];
            for(int i=0; i<arr.length();i++)
            {
                obj = (JSONObject) arr.get(i);
                rows[i]=obj.get("rows").toString();
                offset[i]=obj.get("offset").toString();
                // true means no local row yet, so the insert branch also writes the key columns.
                result=getSessionTable(obj.get("s_u_id").toString(),obj.get("s_row_id").toString());
                ContentValues cv=new ContentValues();
                cv.put("s_rating", obj.get("s_rating").toString());
                cv.put("s_start_time", obj.get("s_start_time").toString());
                cv.put("s_end_time", obj.get("s_end_time").toString());
                cv.put("s_continue_from", obj.get("s_continue_from").toString());
                cv.put("s_status", obj.get("s_status").toString());
                cv.put("s_last_updated", obj.get("s_last_updated").toString());
                cv.put("s_id", obj.get("s_id").toString());
                cv.put("s_type", obj.get("s_type").toString());
                cv.put("s_key_id", obj.get("s_key_id").toString());
                cv.put("s_keyboard_attempt_no", obj.get("s_keyboard_attempt_no").toString());
                cv.put("s_score", obj.get("s_score").toString());
                cv.put("s_best_cpm", obj.get("s_best_cpm").toString());
                cv.put("s_synched", "1");
                if (result) {
                    Log.d("sessionTable", "sessionTable inserted:: userid" + obj.get("s_u_id").toString() + " s_id:" + obj.get("s_row_id").toString() + "\n");
                    cv.put("s_u_id", obj.get("s_u_id").toString());
                    cv.put("s_row_id", obj.get("s_row_id").toString());
                    ourDatabase.insert("tb_session", null, cv);
                    System.out.print(" inserted:: " + cv.get("s_u_id").toString());
                } else {
                    Log.d("sessionTable", "sessionTable updated:: userid" + obj.get("s_u_id").toString() + " s_id:" + obj.get("s_id").toString() + "\n");
                    String[] tempID = {obj.get("s_u_id").toString(), obj.get("s_row_id").toString()};
                    ourDatabase.update("tb_session", cv, "s_u_id=? AND s_row_id=?", tempID);
                }
                cv.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prg.dismiss();
            return;
        }
        // An empty page goes straight to confirmation; otherwise rows from the first element
        // decides between confirming and paging by LIMIT.
        if(rows.length>0){
            if(Integer.valueOf(rows[0])<=LIMIT){
                printData();
                sendConfirmation(2,userid,user_status,prg,onlyThis);
            }else{
                int fs;
                int getOffset=Integer.valueOf(offset[0]);
                if(Integer.valueOf(rows[0])<LIMIT){
                    fs=getOffset+Integer.valueOf(rows[0]);
                }else{
                    fs=getOffset+LIMIT;
                }
                String sesOffset=String.valueOf(fs);
                loadSessions(userid,prg,user_status,"",sesOffset,onlyThis);
            }
        }else{
            printData();
            sendConfirmation(2,userid,user_status,prg,onlyThis);
        }
    }
    /**
     * Stores a page of phrases keyed by phr_id with phr_synched 1. Unlike users and sessions, no
     * confirmation is sent: once the last page is stored it goes straight to the keyboard
     * download, or only closes the dialog when onlyThis is set. This and the later table requests
     * pass an empty userid.
     */
    public void phraseGetResponse(String response,String user_status,int f,AlertDialog prg,Boolean onlyThis){
        prg.show();
        open();
        JSONObject obj;
        String rows[]=null;
        String offset[]=null;
        Boolean result;
        String s=response.substring(Math.max(0, response.indexOf('[')));
        try {
            JSONArray arr = new JSONArray(s);
            System.out.print("sessiontable data:::" + arr.toString());
            rows=new String[arr.length()];
            offset=new String[arr.length()];
            for(int i=0;i<arr.length();i++) {
                obj = (JSONObject) arr.get(i);
                rows[i]=obj.get("rows").toString();
                offset[i]=obj.get("offset").toString();
                result = checkTableRowById(obj.get("phr_id").toString(),"tb_phrases","phr_id");
                ContentValues cv = new ContentValues();
                cv.put("phr_type",obj.get("phr_type").toString());
                cv.put("phr_category",obj.get("phr_category").toString());
                cv.put("phr_text",obj.get("phr_text").toString());
                cv.put("phr_last_updated", obj.get("phr_last_updated").toString());
                cv.put("phr_synched", "1");
                if(result){
                    Log.d("phraseTable", "phraseTable insert:: phraseid" + obj.get("phr_id").toString()+ "\n");
                    cv.put("phr_id",obj.get("phr_id").toString());
                    ourDatabase.insert("tb_phrases",null, cv);
                    cv.clear();
                }else {
                    Log.d("phraseTable", "phraseTable update:: phraseid" + obj.get("phr_id").toString() + "\n");
                    String[] tempID = {obj.get("phr_id").toString()};
                    ourDatabase.update("tb_phrases", cv, "phr_id=?", tempID);
                    cv.clear();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prg.dismiss();
            return;
        }
        // Example: rows 40 stores the page and moves on to keyboards; rows 300 at offset 100
        // requests offset 200.
        if(rows.length>0){
            if(Integer.valueOf(rows[0])<=LIMIT){
                printData();
                if(!onlyThis) {
                    loadKeyboards("", prg,user_status,"","0",onlyThis);
                }else{
                    if(prg.isShowing()){
                        prg.dismiss();}
                }
            }else{
                int fs;
                int getOffset=Integer.valueOf(offset[0]);
                if(Integer.valueOf(rows[0])<LIMIT){
                    fs=getOffset+Integer.valueOf(rows[0]);
                }else{
                    fs=getOffset+LIMIT;
                }
                String phrOffset=String.valueOf(fs);
                loadPhrases("",prg,user_status,"",phrOffset,onlyThis);
            }
        }else{
            printData();
            if(!onlyThis) {
                loadKeyboards("", prg, user_status, "", "0",onlyThis);
            }else{
                if(prg.isShowing()){
                    prg.dismiss();}
            }
        }
    }
    /**
     * Handles the reply to makeNewUser. The first element gives u_id, MAC address and user_status,
     * and with user_status 1 the full profile is stored too. u_id and physical_competition_done go
     * into preferences and the row is inserted or updated. Status 1 continues with the normal
     * session download; any other status goes through loadJSONSessionDetails first.
     */
    public void userIdGetResponse(String response,AlertDialog prg){
        prg.show();
        open();
        JSONObject obj;
        String userID="";
        int user_status=0;
        String s=response.substring(Math.max(0, response.indexOf('[')));
        try {
            JSONArray arr = new JSONArray(s);
            System.out.print("user id data:::" + arr.toString());
            obj = (JSONObject) arr.get(0);
            user_status=Integer.valueOf(obj.get("user_status").toString());
            Boolean result = checkTableRowById(obj.get("u_id").toString(),"tb_userdetails","u_id");
            ContentValues cv=new ContentValues();
            cv.put("u_id", obj.get("u_id").toString());
            cv.put("u_synched","1");
            cv.put("u_mac_address", obj.get("u_mac_address").toString());
            // With any other user_status only the id, MAC address and synched flag are written, so
            // an existing row keeps its other columns.
            if(user_status==1) {
                cv.put("u_fname", obj.get("u_fname").toString());
                cv.put("u_lname", obj.get("u_lname").toString());
                cv.put("u_username", obj.get("u_username").toString());
                cv.put("u_age", obj.get("u_age").toString());
                cv.put("u_gender", obj.get("u_gender").toString());
                cv.put("u_location", obj.get("u_location").toString());
                cv.put("u_phone", obj.get("u_phone").toString());
                cv.put("u_email", obj.get("u_email").toString());
                cv.put("u_screensize", obj.get("u_screensize").toString());
                cv.put("u_last_updated", obj.get("u_last_updated").toString());
                cv.put("u_reinstall_flag", obj.get("u_reinstall_flag").toString());
            }
            userID=obj.get("u_id").toString();
            editor.putLong("userid",Long.parseLong(userID));
            // flag_value is stored as an int, so it must be numeric text.
            editor.putInt("physical_competition_done",Integer.valueOf(obj.get("flag_value").toString()));
            editor.apply();
            if(result){
                cv.put("u_id", obj.get("u_id").toString());
                ourDatabase.insert("tb_userdetails",null, cv );
                cv.clear();
            }else {
                String[] tempID={obj.get("u_id").toString()};
                ourDatabase.update("tb_userdetails",cv,"u_id=?",tempID);
                cv.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.print("user status:::"+user_status);
        // userID stays empty when parsing failed before it was assigned, which ends the chain with
        // a toast.
        if(userID.isEmpty()||userID==""){
            prg.dismiss();
            Log.d("Synch","userIdGetResponse::user id is empty");
            Toast.makeText(context,context.getResources().getText(R.string.synch_interrupted),Toast.LENGTH_LONG).show();
        }
        else if(user_status==1){
            // user_status is passed on as text so the server can tailor the session pages.
            loadSessions(userID, prg,String.valueOf(user_status),"","0",false);
        }else{
            loadJSONSessionDetails(userID,prg,String.valueOf(user_status),"",false);
        }
    }
    /**
     * Stores a page of keyboards keyed by keyboard_record_id with keyboard_synched 1; after the
     * last page it starts the tappoji response download, or only closes the dialog when onlyThis
     * is set.
     */
    public void keyboardGetResponse(String response,String user_status,int f,AlertDialog prg,Boolean onlyThis){
        prg.show();
        open();
        JSONObject obj;
        String rows[]=null;
        String offset[]=null;
        Boolean result;
        String s=response.substring(Math.max(0, response.indexOf('[')));
        try {
            JSONArray arr = new JSONArray(s);
            System.out.print("sessiontable data:::" + arr.toString());
            rows=new String[arr.length()];
            offset=new String[arr.length()];
            for(int i=0;i<arr.length();i++) {
                obj = (JSONObject) arr.get(i);
                rows[i]=obj.get("rows").toString();
                offset[i]=obj.get("offset").toString();
                result = checkTableRowById(obj.get("keyboard_record_id").toString(),"tb_keyboard","keyboard_record_id");
                ContentValues cv = new ContentValues();
                cv.put("keyboard_id",obj.get("keyboard_id").toString());
                cv.put("keyboard_name",obj.get("keyboard_name").toString());
                cv.put("keyboard_ime_name",obj.get("keyboard_ime_name").toString());
                cv.put("keyboard_last_updated", obj.get("keyboard_last_updated").toString());
                cv.put("keyboard_synched", "1");
                if(result){
                    Log.d("keyboardTable", "keyboardTable insert:: key_id" + obj.get("keyboard_record_id").toString()+ "\n");
                    cv.put("keyboard_record_id",obj.get("keyboard_record_id").toString());
                    ourDatabase.insert("tb_keyboard",null, cv);
                    cv.clear();
                }else {
                    Log.d("keyboardTable", "keyboardTable update:: key_id" + obj.get("keyboard_record_id").toString() + "\n");
                    String[] tempID = {obj.get("keyboard_record_id").toString()};
                    ourDatabase.update("tb_keyboard", cv, "keyboard_record_id=?", tempID);
                    cv.clear();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prg.dismiss();
            return;
        }
        // Same paging rule as the other tables: rows within LIMIT moves on, larger values request
        // the offset plus LIMIT.
        if(rows.length>0){
            if(Integer.valueOf(rows[0])<=LIMIT){
                printData();
                if (!onlyThis) {
                    loadTappojiResponses("",prg,user_status,"","0",onlyThis);
                }else{
                    if(prg.isShowing()){
                        prg.dismiss();}
                }
            }else{
                int fs;
                int getOffset=Integer.valueOf(offset[0]);
                if(Integer.valueOf(rows[0])<LIMIT){
                    fs=getOffset+Integer.valueOf(rows[0]);
                }else{
                    fs=getOffset+LIMIT;
                }
                String keyOffset=String.valueOf(fs);
                loadKeyboards("",prg,user_status,"",keyOffset,onlyThis);
            }
        }else{
            printData();
            if (!onlyThis) {
                loadTappojiResponses("",prg,user_status,"","0",onlyThis);
            }else{
                if(prg.isShowing()){
                    prg.dismiss();}
            }
        }
    }

    /**
     * Replaces the local leader board: every row is deleted first, then each element is inserted
     * unless an identical user, keyboard, location, phrases typed and rank row was already
     * inserted from this same reply. When the reply is not larger than LIMIT it closes the dialog
     * and, unless hideDialog is set, opens the Leaderboard screen for onlyThis or continues with
     * checkRecordCounts.
     */
    public void leaderBoardGetResponse(String response,String userid,String user_status,int f,AlertDialog prg,Boolean onlyThis){
        open();
        if(hideDialog){
            prg.hide();
        }else{
            prg.show();}

        JSONObject obj;
        Boolean result;
        // The clause 1 matches every row; the delete runs before parsing, so a reply that fails to
        // parse leaves the table empty.
        ourDatabase.delete("tb_leader_board","1",null);
        String s=response.substring(Math.max(0, response.indexOf('[')));
        try {
            JSONArray arr = new JSONArray(s);
            String rows[] = new String[arr.length()];
            String offset[] = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                obj = (JSONObject) arr.get(i);
                String whrCls="lb_u_id=?"
                        +" and lb_keyboard_id=?"
                        +" and lb_location=?"
                        +" and lb_phrases_typed=?"
                        +" and lb_rank=?";
                String[] whrArgs={obj.get("lb_u_id").toString(),
                        obj.get("lb_keyboard_id").toString(),
                        obj.get("lb_location").toString(),
                        obj.get("lb_phrases_typed").toString(),
                        obj.get("lb_rank").toString()};
                // Because the table was emptied above, only a duplicate earlier in this same reply
                // makes this false, and that element is then skipped rather than updated.
                result=checkLeaderTableUniqueRow(whrCls, whrArgs, "tb_leader_board");
                ContentValues cv=new ContentValues();
                cv.put("lb_id",obj.get("lb_id").toString());
                cv.put("lb_row_id",obj.get("lb_row_id").toString());
                cv.put("lb_username",obj.get("lb_username").toString());
                cv.put("lb_keyboard_id",obj.get("lb_keyboard_id").toString());
                cv.put("lb_keyboard_attempt_no",obj.get("lb_keyboard_attempt_no").toString());
                cv.put("lb_keyboard_name",obj.get("lb_keyboard_name").toString());
                cv.put("lb_location",obj.get("lb_location").toString());
                cv.put("lb_location_name",obj.get("lb_location_name").toString());
                cv.put("lb_score",obj.get("lb_score").toString());
                cv.put("lb_rank",obj.get("lb_rank").toString());
                cv.put("lb_phrases_typed",obj.get("lb_phrases_typed").toString());
                cv.put("lb_last_updated",obj.get("lb_last_updated").toString());
                cv.put("lb_created_date",obj.get("lb_created_date").toString());
                cv.put("lb_synched","1");
                if(result){
                    cv.put("lb_u_id",obj.get("lb_u_id").toString());
                    ourDatabase.insert("tb_leader_board",null,cv);
                    cv.clear();
                    System.out.print("inserted::lb_u_id\n");
                }else{
                    cv.clear();
                    System.out.print("updated::lb_u_id\n");
                }
            }
            // Uses the element count of the reply, not a rows field from the server; a reply of 10
            // elements, the limit loadLeaderBoard sends, is within LIMIT and ends the table.
            if(arr.length()>0){
                if (arr.length() <= LIMIT) {
                    printData();
                    try{
                        if(prg.isShowing()){prg.dismiss();}
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    // With hideDialog set nothing follows the leader board, so a background run
                    // ends here.
                    if(!hideDialog) {
                        if (onlyThis) {
                            if (prg.isShowing()) {
                                prg.dismiss();
                            }
                            Intent intentL = new Intent();
                            // NEW_TASK together with CLEAR_TASK replaces the whole task with the
                            // Leaderboard screen.
                            intentL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentL.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intentL.setClass(context, Leaderboard.class);
                            context.startActivity(intentL);
                        } else {
                            checkRecordCounts(userid, prg, user_status, "", "0", false);
                        }
                    }
                } else {
                    int fs;
                    int getOffset = Integer.valueOf(offset[0]);
                    if (Integer.valueOf(rows[0]) < LIMIT) {
                        fs = getOffset + Integer.valueOf(rows[0]);
                    } else {
                        fs = getOffset + LIMIT;
                    }
                    String lbOffset = String.valueOf(fs);
                    loadLeaderBoard(userid, prg, user_status, "", lbOffset, onlyThis);
                }
            }else{
                printData();
                if(!hideDialog) {
                    if(onlyThis){
                        if(prg.isShowing()){
                            prg.dismiss();}
                        Intent intentL = new Intent();
                        intentL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentL.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intentL.setClass(context, Leaderboard.class);
                        context.startActivity(intentL);
                    }else{
                        checkRecordCounts(userid,prg,user_status,"","0",false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prg.dismiss();
        }
    }

    /**
     * Stores a page of tappoji responses keyed by tr_r_id with tr_synched 1; after the last page
     * it starts the location download, or only closes the dialog when onlyThis is set.
     */
    public void tappojiGetResponse(String response, String user_status, int f, final AlertDialog prg, Boolean onlyThis) {
        prg.show();
        open();
        JSONObject obj;
        String rows[] = null;
        String offset[] = null;
        Boolean result;
        String s = response.substring(Math.max(0, response.indexOf('[')));
        try {
            JSONArray arr = new JSONArray(s);
            System.out.print("tappojiresponses data:::" + arr.toString());
            rows = new String[arr.length()];
            offset = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                obj = (JSONObject) arr.get(i);
                rows[i]=obj.get("rows").toString();
                offset[i] = obj.get("offset").toString();
                // true when tr_r_id is not stored yet, choosing insert over update.
                result = checkTableRowById(obj.get("tr_r_id").toString(), "tb_tappoji_responses", "tr_r_id");
                ContentValues cv = new ContentValues();
                cv.put("tr_r_id", obj.get("tr_r_id").toString());
                cv.put("tr_r_type", obj.get("tr_r_type").toString());
                cv.put("tr_star_value", obj.get("tr_star_value").toString());
                cv.put("tr_response_text", obj.get("tr_response_text").toString());
                cv.put("tr_last_updated", obj.get("tr_last_updated").toString());
                cv.put("tr_created_date", obj.get("tr_created_date").toString());
                cv.put("tr_synched", "1");
                if (result) {
                    Log.d("TR Table", "TR insert:: TR_id" + obj.get("tr_r_id").toString() + "\n");
                    cv.put("tr_r_id", obj.get("tr_r_id").toString());
                    ourDatabase.insert("tb_tappoji_responses", null, cv);
                    cv.clear();
                } else {
                    Log.d("TR Table", "TR Table update:: TR_id" + obj.get("tr_r_id").toString() + "\n");
                    String[] tempID = {obj.get("tr_r_id").toString()};
                    ourDatabase.update("tb_tappoji_responses", cv, "tr_r_id=?", tempID);
                    cv.clear();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prg.dismiss();
            return;
        }
        // Same paging rule as the other tables, stepping the offset by LIMIT while rows exceeds
        // it.
        if (rows.length > 0) {
            if (Integer.valueOf(rows[0]) <= LIMIT) {
                printData();
                if (!onlyThis) {
                    loadLocations("", prg, user_status, "", "0",onlyThis);
                } else {
                    if(prg.isShowing()){
                        prg.dismiss();}
                }
            } else {
                int fs;
                int getOffset = Integer.valueOf(offset[0]);
                if (Integer.valueOf(rows[0]) < LIMIT) {
                    fs = getOffset + Integer.valueOf(rows[0]);
                } else {
                    fs = getOffset + LIMIT;
                }
                String keyOffset = String.valueOf(fs);
                loadTappojiResponses("", prg, user_status, "", keyOffset,onlyThis);
            }
        } else {
            printData();
            if (!onlyThis) {
                loadLocations("", prg, user_status, "", "0",onlyThis);
            } else {
                if(prg.isShowing()){
                    prg.dismiss();}
            }
        }
    }


    /**
     * Stores a page of locations keyed by loc_id with loc_synched 1. After the last page it starts
     * the leader board download with an empty userid, which loadLeaderBoard replaces with the
     * first local user id; with onlyThis set it only closes the dialog.
     */
    public void locationGetResponse(String response, String user_status, int f, AlertDialog prg, Boolean onlyThis) {
        prg.show();
        open();
        JSONObject obj;
        String rows[] = null;
        String offset[] = null;
        Boolean result;
        String s = response.substring(Math.max(0, response.indexOf('[')));
        try {
            JSONArray arr = new JSONArray(s);
            System.out.print("location data:::" + arr.toString());
            rows = new String[arr.length()];
            offset = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                obj = (JSONObject) arr.get(i);
                rows[i]=obj.get("rows").toString();
                offset[i] = obj.get("offset").toString();
                result = checkTableRowById(obj.get("loc_id").toString(), "tb_location", "loc_id");
                ContentValues cv = new ContentValues();
                cv.put("loc_id", obj.get("loc_id").toString());
                cv.put("loc_name", obj.get("loc_name").toString());
                cv.put("loc_district", obj.get("loc_district").toString());
                cv.put("loc_pin", obj.get("loc_pin").toString());
                cv.put("loc_description", obj.get("loc_description").toString());
                cv.put("loc_synched", "1");
                if (result) {
                    Log.d("LOC Table", "LOC insert:: LOC_id" + obj.get("loc_id").toString() + "\n");
                    cv.put("loc_id", obj.get("loc_id").toString());
                    ourDatabase.insert("tb_location", null, cv);
                    cv.clear();
                } else {
                    Log.d("LOC Table", "LOC Table update:: LOC_id" + obj.get("loc_id").toString() + "\n");
                    String[] tempID = {obj.get("loc_id").toString()};
                    ourDatabase.update("tb_location", cv, "loc_id=?", tempID);
                    cv.clear();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prg.dismiss();
            return;
        }
        if (rows.length > 0) {
            if (Integer.valueOf(rows[0]) <= LIMIT) {
                printData();
                if (!onlyThis) {
                    // The leader board is the last table of the download; its handler then moves
                    // on to the record count check.
                    loadLeaderBoard("", prg, user_status, "", "0",onlyThis);
                } else {
                    if(prg.isShowing()){
                    prg.dismiss();}
                }
            } else {
                int fs;
                int getOffset = Integer.valueOf(offset[0]);
                if (Integer.valueOf(rows[0]) < LIMIT) {
                    fs = getOffset + Integer.valueOf(rows[0]);
                } else {
                    fs = getOffset + LIMIT;
                }
                String keyOffset = String.valueOf(fs);
                loadLocations("", prg, user_status, "", keyOffset,onlyThis);
            }
        } else {
            printData();
            if (!onlyThis) {
                loadLeaderBoard("", prg, user_status, "", "0",onlyThis);
            } else {
                if(prg.isShowing()){
                    prg.dismiss();}
            }
        }
    }

    /**
     * Builds, without sending, a GET URL for the user table download: url, getPHP and dbSelected,
     * then ?sendJSON= and a one-element JSON array asking for synched users. It returns an empty
     * string when any row in userdetails, session_details_table or session_table still has synched
     * '0'.
     */
    public String downSync( ){
        open();
        String s = "";
        String selectUserQuery = "SELECT _id FROM userdetails where synched = '0'";
        String selectSessionDetailsQuery = "SELECT u_id FROM session_details_table where synched = '0'";
        String selectSessionTableQuery = "SELECT u_id FROM session_table where synched = '0'";
        Cursor cursorUser = ourDatabase.rawQuery(selectUserQuery, null);
        Cursor cursorSessDet=ourDatabase.rawQuery(selectSessionDetailsQuery,null);
        Cursor cursorSessTable=ourDatabase.rawQuery(selectSessionTableQuery,null);
        // These three table names and their synched column differ from the tb_ tables used by the
        // upload methods.
        if((cursorUser.getCount()>0)||(cursorSessDet.getCount()>0)||(cursorSessTable.getCount()>0)) {
            close();
        }
        else{
            String l_url = url + getPHP+dbSelected;
            Gson gson = new GsonBuilder().create();
            ArrayList<HashMap<String, String>> wordListUser = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("u_synched", "1");
            map.put("action", "get");
            map.put("tablename","tb_userdetails");
            wordListUser.add(map);
            String jsonUserTable = gson.toJson(wordListUser);
            // The JSON text is appended to the URL as it is produced by Gson.
            s=l_url+"?sendJSON=" + jsonUserTable ;
            close();
        }
        return s;
    }


    /**
     * Sends only the user id to phrases_insert.php; reply code 7 goes to
     * sessionsInsertedGetResponse, which starts the session download when any element reports
     * status 3.
     */
    public void loadJSONSessionDetails(String userid,AlertDialog prg,String user_status,String imename,Boolean onlyThis){
        open();
        prg.show();
        String l_url = url + "phrases_insert.php"+dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListSessDet = new ArrayList<>();
        HashMap<String, String> map_st = new HashMap<>();
        map_st.put("u_id", userid);
        wordListSessDet.add(map_st);
        String jsonSessDetailsTable = gson.toJson(wordListSessDet);
        getDataWithAsyncHttpAndUpdateResponse(l_url, jsonSessDetailsTable, 7, userid, prg, user_status,onlyThis);
        close();
    }

    /**
     * Requests one page of tb_session_details for sd_u_id from the getPHP script with limit,
     * offset and user_status; reply code 3 goes to sessionDetailsGetResponse, which stores the
     * page and either pages on or confirms.
     */
    public void loadSessionDetails(String userid,AlertDialog prg,String user_status,String imename,String offset,Boolean onlyThis){
        open();
        prg.show();
        String l_url = url + getPHP+dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListSessDet = new ArrayList<>();
        HashMap<String, String> map_st = new HashMap<>();
        map_st.put("action","get");
        // act insert is sent only with session detail requests.
        map_st.put("act","insert");
        map_st.put("limit",String.valueOf(LIMIT));
        map_st.put("offset",offset);
        map_st.put("user_status",user_status);
        map_st.put("tablename","tb_session_details");
        map_st.put("sd_u_id", userid);
        wordListSessDet.add(map_st);
        String jsonSessDetailsTable = gson.toJson(wordListSessDet);
        getDataWithAsyncHttpAndUpdateResponse(l_url,jsonSessDetailsTable,3,userid,prg,user_status,onlyThis);
        close();
    }

    /**
     * Requests one page of tb_session for s_u_id with limit, offset and user_status; reply code 2
     * goes to sessionGetResponse.
     */
    public void loadSessions(String userid,AlertDialog prg,String user_status,String imename,String offset,Boolean onlyThis){
        open();
        prg.show();
        String l_url = url + getPHP+dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListSessTable = new ArrayList<>();
        HashMap<String, String> map_st = new HashMap<>();
        map_st.put("action","get");
        map_st.put("offset",offset);
        map_st.put("limit",String.valueOf(LIMIT));
        map_st.put("user_status",user_status);
        map_st.put("tablename","tb_session");
        map_st.put("s_u_id",userid);
        wordListSessTable.add(map_st);
        String jsonSessTable = gson.toJson(wordListSessTable);
        getDataWithAsyncHttpAndUpdateResponse(l_url, jsonSessTable, 2, userid, prg, user_status,onlyThis);
        close();
    }

    /**
     * Requests one page of tb_userdetails for u_id with limit, offset and user_status; reply code
     * 1 goes to userGetResponse, which stores the page and then pages on or confirms with flag 1.
     */
    public void loadUsers(String userid,AlertDialog prg,String user_status,String state_number,String offset,Boolean onlyThis) {
        open();
        String l_url = url + getPHP + dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListUser = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("action","get");
        map.put("limit",String.valueOf(LIMIT));
        map.put("offset",offset);
        map.put("user_status",user_status);
        map.put("tablename","tb_userdetails");
        map.put("u_id", userid);
        wordListUser.add(map);
        String jsonUserTable = gson.toJson(wordListUser);
        System.out.println(jsonUserTable);
        prg.show();
        getDataWithAsyncHttpAndUpdateResponse(l_url, jsonUserTable, 1, userid, prg, user_status,onlyThis);
        close();
    }

    /**
     * Asks getState.php about this user, state_number and MAC address; reply code 12 goes to
     * retrieveStateGetResponse, which on success clears preferences and restarts the download from
     * loadUsers.
     */
    public void retrieveState(String userid,AlertDialog prg,String user_status,String state_number,String mac_add,String offset,Boolean onlyThis) {
        open();
        String l_url = url + "getState.php" + dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListUser = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("action","get");
        map.put("tablename","tb_userdetails");
        map.put("u_id", userid);
        map.put("state_number",state_number);
        map.put("u_mac_address",mac_add);
        wordListUser.add(map);
        String jsonUserTable = gson.toJson(wordListUser);
        System.out.println(jsonUserTable);
        prg.show();
        getDataWithAsyncHttpAndUpdateResponse(l_url, jsonUserTable, 12, userid, prg, user_status,onlyThis);
        close();
    }

    /**
     * Counts the rows of any table by name; the name is concatenated into the SQL, and the
     * database must already be open.
     */
    public int getRecordsCount(String tablename){
        String qry="select count(*) as cnt from "+tablename;
        Cursor cnt=ourDatabase.rawQuery(qry,null);
        int count=0;
        if(cnt.moveToFirst()){
            count=cnt.getInt(0);
        }
        return count;
    }

    /**
     * Sends the local row counts of four tables with the user id to check_record_count.php; reply
     * code 11 goes to checkRecordCntResponse, which flags the user when the server's status is
     * false or missing and then ends the run.
     */
    public void checkRecordCounts(String userid,AlertDialog prg,String user_status,String imename,String offset,Boolean onlyThis){
        open();
        String l_url = url + "check_record_count.php"+dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListUser = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("action","get");
        // getRecordsCount queries ourDatabase, which the open() above has just made usable.
        map.put("u_session_details_table_count",String.valueOf(getRecordsCount("tb_session_details")));
        map.put("u_session_table_count",String.valueOf(getRecordsCount("tb_session")));
        map.put("u_phrase_table_count",String.valueOf(getRecordsCount("tb_phrases")));
        map.put("u_tappoji_responses_count",String.valueOf(getRecordsCount("tb_tappoji_responses")));
        map.put("tablename","tb_userdetails");
        map.put("u_id", userid);
        wordListUser.add(map);
        String jsonUserTable = gson.toJson(wordListUser);
        System.out.println(jsonUserTable);
        prg.show();
        getDataWithAsyncHttpAndUpdateResponse(l_url, jsonUserTable, 11, userid, prg, user_status,onlyThis);
        close();
    }

    /**
     * Requests a page of the whole phrase table; no user filter or user_status is sent. Reply code
     * 4 goes to phraseGetResponse.
     */
    public void loadPhrases(String userid,AlertDialog prg,String user_status,String imename,String offset,Boolean onlyThis){
        open();
        prg.show();
        String l_url = url + getPHP+dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListPhrases = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("action","get");
        map.put("limit",String.valueOf(LIMIT));
        map.put("offset",offset);
        map.put("tablename","tb_phrases");
        wordListPhrases.add(map);
        String jsonPhrasesTable = gson.toJson(wordListPhrases);
        prg.show();
        getDataWithAsyncHttpAndUpdateResponse(l_url,jsonPhrasesTable,4,userid,prg,user_status,onlyThis);
        close();
    }

    /**
     * Requests a page of the whole keyboard table; reply code 5 goes to keyboardGetResponse.
     */
    public void loadKeyboards(String userid,AlertDialog prg,String user_status,String imename,String offset,Boolean onlyThis) {
        open();
        prg.show();
        String l_url = url + getPHP + dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListKeyboard = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("action","get");
        map.put("limit",String.valueOf(LIMIT));
        map.put("offset",offset);
        map.put("tablename","tb_keyboard");
        wordListKeyboard.add(map);
        String jsonKeyboardTable = gson.toJson(wordListKeyboard);
        prg.show();
        getDataWithAsyncHttpAndUpdateResponse(l_url,jsonKeyboardTable,5,userid,prg,user_status,onlyThis);
        close();
    }

    /**
     * Builds the leader board request from local data instead of paging: location_id from the
     * first user's u_location, and for that user's sessions with s_id '2' a comma list of s_key_id
     * plus a matching list of phrases typed. A fixed limit of 10 is sent with no offset; reply
     * code 6 goes to leaderBoardGetResponse.
     */
    public void loadLeaderBoard(String userid,AlertDialog prg,String user_status,String imename,String offset,Boolean onlyThis){
        open();
        if(hideDialog){
            prg.hide();
        }else{
            prg.show();}

        String l_url = url+"getLeaderBoard.php"+dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListLeaderBoard = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        String uKey,comma="",key_ids="",uLoc,phrs_typed="";
        // Only the first user in u_id order is read.
        String getUsersQuery="select * from tb_userdetails order by u_id asc limit 1";
        Cursor cUsers=ourDatabase.rawQuery(getUsersQuery, null);
        if ((cUsers.moveToFirst())&&(cUsers.getCount()>0)){
            uLoc=cUsers.getString(cUsers.getColumnIndex("u_location"));
            // The userid argument is replaced here whenever the table has a row, so the caller's
            // value matters only when tb_userdetails is empty.
            userid=cUsers.getString(cUsers.getColumnIndex("u_id"));
            System.out.println("uLoc:"+uLoc);
            // Any u_location that is empty or contains the text null is sent as location_id 0.
            if(!(uLoc.isEmpty())&&(!uLoc.contains("null"))&&(!uLoc.equals("null"))&&(!uLoc.startsWith("null"))) {
                map.put("location_id", uLoc);}
            else {
                map.put("location_id","0");
            }
        }else{
            map.put("location_id","0");
        }

        String getUserSessionQuery="select * from tb_session where s_u_id=? and s_id = '2'";
        Cursor cUserSess=ourDatabase.rawQuery(getUserSessionQuery, new String[]{String.valueOf(userid)});
        if((cUserSess.moveToFirst())&&(cUserSess.getCount()>0))
        {
            do{
                uKey=cUserSess.getString(cUserSess.getColumnIndex("s_key_id"));
                String phrases=cUserSess.getString(cUserSess.getColumnIndex("s_continue_from"));
                // comma is empty for the first row and a comma afterwards, so neither list has a
                // leading separator. Example: rows with key 3 continue_from 5 and key 7
                // continue_from 0 give lb_keyboard_id 3,7 and phrases_typed 4,0.
                key_ids=key_ids+comma+uKey;
                // s_continue_from minus one is sent, floored at 0 for zero or negative values.
                if(Integer.valueOf(phrases)>0){
                    phrs_typed=phrs_typed+comma+String.valueOf(Integer.valueOf(phrases)-1);
                } else{
                    phrs_typed=phrs_typed+comma+"0";
                }
                comma=",";
            }
            while((cUserSess.moveToNext()));
            map.put("lb_keyboard_id", key_ids);
            map.put("phrases_typed", phrs_typed);
        }else{
            map.put("lb_keyboard_id", "");
            map.put("phrases_typed", "");
        }
        map.put("action","get");
        // The leader board asks for a fixed 10 rows rather than LIMIT.
        map.put("limit","10");
        map.put("tablename","tb_leader_board");
        map.put("lb_u_id", userid);
        wordListLeaderBoard.add(map);
        String jsonLBTable = gson.toJson(wordListLeaderBoard);
        getDataWithAsyncHttpAndUpdateResponse(l_url,jsonLBTable,6,userid,prg,user_status,onlyThis);
        close();
    }

    /**
     * Requests a page of the whole location table; reply code 10 goes to locationGetResponse.
     */
    public void loadLocations(String userid,AlertDialog prg,String user_status,String imename,String offset,Boolean onlyThis){
        open();
        prg.show();

        String l_url = url + getPHP+dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListLeaderBoard = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("action","get");
        map.put("limit",String.valueOf(LIMIT));
        map.put("offset",offset);
        map.put("tablename","tb_location");
        wordListLeaderBoard.add(map);
        String jsonLBTable = gson.toJson(wordListLeaderBoard);
        prg.show();
        getDataWithAsyncHttpAndUpdateResponse(l_url,jsonLBTable,10,userid,prg,user_status,onlyThis);
        close();
    }

    /**
     * Requests a page of the whole tappoji response table; reply code 9 goes to
     * tappojiGetResponse.
     */
    public void loadTappojiResponses(String userid,AlertDialog prg,String user_status,String imename,String offset,Boolean onlyThis){
        open();

        prg.show();

        String l_url = url + getPHP+dbSelected;
        Gson gson = new GsonBuilder().create();
        ArrayList<HashMap<String, String>> wordListLeaderBoard = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("action","get");
        map.put("limit",String.valueOf(LIMIT));
        map.put("offset",offset);
        map.put("tablename","tb_tappoji_responses");
        wordListLeaderBoard.add(map);
        String jsonLBTable = gson.toJson(wordListLeaderBoard);
        prg.show();
        getDataWithAsyncHttpAndUpdateResponse(l_url,jsonLBTable,9,userid,prg,user_status,onlyThis);
        close();
    }


    /**
     * Returns true when session_table or session_details_table hold a row for this user with
     * synched '0'. The int id is concatenated into the SQL; these table names differ from the tb_
     * tables the upload methods read.
     */
    public boolean checkUnsychedSessions(int userid){
        open();
        ArrayList<String> wordListSessTable = new ArrayList<>();
        ArrayList<String> wordListSessDet = new ArrayList<>();
        boolean sessionPushed=false;
        String selectSessionTableQuery = "SELECT * FROM session_table where u_id='"+userid+"' and synched = '0'";
        String selectSessionDetailsQuery = "SELECT * FROM session_details_table where u_id='"+userid+"' and synched = '0'";
        Cursor cursorSessTable = ourDatabase.rawQuery(selectSessionTableQuery, null);
        Cursor cursorSessDetTable=ourDatabase.rawQuery(selectSessionDetailsQuery,null);
        if(cursorSessTable.getCount()>0||cursorSessDetTable.getCount()>0){
            sessionPushed=true;
        }
        close();
        return sessionPushed;
    }


    /**
     * Opens the database file named in its constructor at DATABASE_VERSION. onCreate and onUpgrade
     * do nothing, so opening never creates or changes a table, and every query in this class
     * relies on the tables already existing in the file.
     */
    public static class DbHelper extends SQLiteOpenHelper
    {
        public DbHelper(Context context) {
            // A null cursor factory makes queries return the default cursor type.
            super(context, "lanrizo_db", null, DATABASE_VERSION);
        }
        /**
         * Runs only when the file does not exist yet, and here leaves it without tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
