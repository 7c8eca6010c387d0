/*
 * Keeps a local SQLite database of users, sessions and session details in step with a PHP server,
 * sending JSON built with Gson through AsyncHttpClient. Uploads page through tb_session and then
 * tb_session_details, LIMIT rows at a time. Each page is posted by sendStateData, and its response
 * handler looks for a further page and calls the upload method again with a larger offset.
 * Downloads run as a chain of GET requests through getStateData: users, then sessions, then
 * session details, each paged until the server's "rows" value fits in one page; preferences are
 * then set and FirstActivity starts. The ProgressDialog passed in, the prgDialog2 field,
 * ourDatabase and the shared preferences editor are carried across these asynchronous steps.
 */
package com.lanrizo;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatesDatabase
{
	/**
	 * Used for the database helper, preferences, string resources, toasts and starting activities.
	 */
	private final Context context;
	
	/**
	 * Base server address. Each request URL is this string with a script name appended, for
	 * example url + postPHP for every upload.
	 */
	public String url;
	public String getPHP;
	public String postPHP;
	/**
	 * Characters that escapeString prefixes with a backslash before row text is sent.
	 */
	public String[] escapeCharacters = {"'", "\""};
	/**
	 * state_description is sent with the user row and with every uploaded session row. state_id is
	 * set from the server's reply in sessionPostResponse and then attached to every uploaded
	 * session details row.
	 */
	public String state_description, state_id;
	/**
	 * Page size for both directions: each query reads at most this many rows, and each next offset
	 * moves on by this amount.
	 */
	public int LIMIT = 60;
	
	/**
	 * Holds "userid", which is read for uploads and written during the user download, plus the
	 * flags set when a download finishes. The editor is made once and reused, and its changes are
	 * committed with apply.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	public StatesDatabase(Context c)
	{
		context = c;
		// The helper is built here so that open() can be called at any later point.
		ourHelper = new DbHelper(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		state_description = "default";
		
		//URL is the URL of the server where the PHP files are hosted.
		url     = AppConsts.URL;
		getPHP  = "getState.php";
		postPHP = "saveState.php";
	}
	
	/**
	 * Gets the writable database into ourDatabase and returns this so calls can be chained. Every
	 * query below goes through ourDatabase, so this must run before any of them.
	 */
	public StatesDatabase open()
	{
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Passed to DbHelper. onUpgrade does nothing, so raising this changes no schema.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private DbHelper ourHelper;
	/**
	 * Null until open() runs. Callers read it directly for insert, update and rawQuery.
	 */
	public SQLiteDatabase ourDatabase;

	/**
	 * Closing the helper also closes the database got from getWritableDatabase. Request methods
	 * call this right after queueing an HTTP call, so each response handler calls open() again
	 * before it touches the database.
	 */
	public void close()
	{
		ourHelper.close();
	}

	
	/**
	 * Names the database file "lanrizo_db". onCreate and onUpgrade are empty, so this helper
	 * creates no tables; every query in this class expects its tables to exist already.
	 */
	public static class DbHelper extends SQLiteOpenHelper
	{
		public DbHelper(Context context)
		{
			super(context, "lanrizo_db", null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){}
	}

	/**
	 * Uploads a single row made of the stored user id and state_description. The flag is forwarded
	 * to sendStateData, where 3 routes the reply to saveStatePostResponse.
	 */
	public void saveStateOnServer(int flag, ProgressDialog prDialog1, int offset)
	{
		prDialog1.setMessage("Sessions upsynch");
		// Kept in the field so that later steps of the same upload reuse this dialog.
		prgDialog2 = prDialog1;

		this.open();

		String l_url = url + postPHP;

		Gson gson = new GsonBuilder().create();

		try
		{
			ArrayList<HashMap<String, String>> wordListSessTable = new ArrayList<HashMap<String, String>>();

			String s;
			s = " limit " + LIMIT + " OFFSET " + offset;
			// Falls back to 0 when no user id has been stored yet.
			long userID = prefs.getLong("userid", 0);

			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("u_id", String.valueOf(userID));
			map1.put("state_description", state_description);
			wordListSessTable.add(map1);

			if (wordListSessTable.size() > 0)
			{
				String jsonSessTable = gson.toJson(wordListSessTable);

				System.out.println("this is session table json:" + jsonSessTable);
				// The request is only queued here, so the close() that follows runs before any
				// reply arrives; sendStateData does not use the database.
				sendStateData(l_url, jsonSessTable, flag, prgDialog2, offset);
			}
			this.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Posts one page of tb_session rows. sessionPostResponse then calls this again with a larger
	 * offset, or switches to session details once no rows remain.
	 */
	public void onUpSyncSessionTable(int flag, ProgressDialog prDialog1, int offset)
	{
		prDialog1.setMessage("Sessions upsynch");
		prgDialog2 = prDialog1;
		
		this.open();
		
		String l_url = url + postPHP;
		
		Gson gson = new GsonBuilder().create();
		
		try
		{
			ArrayList<HashMap<String, String>> wordListSessTable = new ArrayList<HashMap<String, String>>();
			Cursor cursorSessTable;
			
			String where, s;
			// With offset 120 this gives " limit 60 OFFSET 120", which getAllRows appends to
			// "select * from tb_session" to read rows 121 to 180.
			s = " limit " + LIMIT + " OFFSET " + offset ;
			where = s;
			cursorSessTable = getAllRows("tb_session", where);
			if(cursorSessTable.getCount() > 0)
			{
				if (cursorSessTable.moveToFirst())
				{
					do
					{
						HashMap<String, String> map1 = new HashMap<String, String>();
						String keyid;
						
						// Column index 1 is read only for the log line below.
						keyid = String.valueOf(cursorSessTable.getInt(1));
						Log.d("sessionTable", "sessionTable array keys::::::::::::::" + keyid);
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
						map1.put("s_row_id", cursorSessTable.getString(cursorSessTable.getColumnIndex("s_row_id")));
						// Every uploaded row is marked unsynched, and "tablename" tells the server
						// which table the row belongs to.
						map1.put("s_synched", "0");
						map1.put("tablename", "tb_session");
						map1.put("state_description", state_description);
						
						wordListSessTable.add(map1);
					
					} while (cursorSessTable.moveToNext()); // go to next row
					cursorSessTable.getCount();
				}
					
				if (wordListSessTable.size() > 0)
				{
					String jsonSessTable = gson.toJson(wordListSessTable);
					
					System.out.println("this is session table json:" + jsonSessTable);
					sendStateData(l_url, jsonSessTable, flag, prgDialog2, offset);
				}
				this.close();
			}
			else
			{
				// An empty page ends the upload chain here, so no request is sent.
				prgDialog2.dismiss();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();

		}
	}

	/**
	 * Posts one page of tb_session_details rows, with flag 2 routing each reply to
	 * sessionDetailsPostResponse, which pages on from here.
	 */
	public void onUpSyncSessionDetailsTable(int flag, ProgressDialog prDialog1, int offset )
	{
		prDialog1.setMessage("Session details upsynch");
		prgDialog2 = prDialog1;

		this.open();

		String l_url = url + postPHP;

		Gson gson = new GsonBuilder().create();

		try
		{
			ArrayList<HashMap<String, String>> wordListSessDet = new ArrayList<HashMap<String, String>>();
			Cursor cursorSessDet;

			String where;
			String s;
			s = " limit " + LIMIT + " OFFSET " + offset;
			where = s;
			cursorSessDet = getAllRows("tb_session_details", where);

			if(cursorSessDet.getCount() > 0)
			{
				if (cursorSessDet.moveToFirst())
				{
					do
					{
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("sd_s_id", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_s_id")));
						map.put("sd_s_type", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_s_type")));
						map.put("sd_phr_seq_no", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_phr_seq_no")));
						map.put("sd_phr_id", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_phr_id")));
						map.put("sd_ftimestamp", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_ftimestamp")));
						map.put("sd_ltimestamp", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_ltimestamp")));
						// Quotes in the typed phrase are escaped before Gson serialises the row.
						map.put("sd_phrase_typed", escapeString(cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_phrase_typed"))));
						// A null log is sent as an empty string, because escapeString hands null
						// back unchanged.
						if(cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_keystroke_logs")) == null)
							map.put("sd_keystroke_logs", "");
						else
							map.put("sd_keystroke_logs", escapeString(cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_keystroke_logs"))));
						
						map.put("sd_edit_distance", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_edit_distance")));
						map.put("sd_attempt_no", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_attempt_no")));
						map.put("sd_keyboard_attempt_no", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_keyboard_attempt_no")));
						map.put("sd_keyboard_id", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_keyboard_id")));
						map.put("sd_row_id", cursorSessDet.getString(cursorSessDet.getColumnIndex("sd_row_id")));
						map.put("sd_synched", "0");
						map.put("tablename", "tb_session_details");
						// Set by the sessionPostResponse reply that came before; it is still null
						// if no session row was accepted.
						map.put("state_id", state_id);

						wordListSessDet.add(map);
					} while (cursorSessDet.moveToNext()); // go to next row
					cursorSessDet.getCount();
				}
				if (wordListSessDet.size() > 0)
				{
					String jsonSessDet = gson.toJson(wordListSessDet);

					System.out.println("this is session details json:" + jsonSessDet);
					sendStateData(l_url, jsonSessDet, flag, prgDialog2, offset);
				}

				this.close();
			}
			else
			{
				// Reached when the page at this offset is empty, for example when
				// tb_session_details has no rows and sessionPostResponse starts this at offset 0.
				this.close();
				prgDialog2.dismiss();
			    Toast.makeText(context, context.getResources().getString(R.string.no_records_to_sync), Toast.LENGTH_LONG).show();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Asks getStateData.php for the list of saved states. func 4 sends the reply to
	 * statesGetResponse, which opens GetState.
	 */
	public void getStates(String userid, ProgressDialog prg, String offset, String state_number)
	{
		this.open();
		prg.show();
		String l_url = this.url + "getStateData.php";

		Gson gson = new GsonBuilder().create();

		ArrayList<HashMap<String, String>> wordListSessTable = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> map_st = new HashMap<String, String>();
		map_st.put("action", "get");
		map_st.put("tablename", "tb_teststate");

		wordListSessTable.add(map_st);

		String jsonSessTable = gson.toJson(wordListSessTable);

		getStateData(l_url, jsonSessTable, 4, prg, userid, state_number);

		this.close();
	}
	
	/**
	 * First step of the download chain: requests a page of tb_userdetails for this user and state.
	 * func 1 routes the reply to userGetResponse, which either asks for the next user page or
	 * moves on to loadSessions.
	 */
	public void loadUsers(String userid, ProgressDialog prg, String offset, String state_number)
	{
		this.open();
		prg.show();
		String l_url = this.url + "getState.php";
		
		Gson gson = new GsonBuilder().create();
		
		ArrayList<HashMap<String, String>> wordListSessTable = new ArrayList<HashMap<String, String>>();
		
	    HashMap<String, String> map_st = new HashMap<String, String>();
	    map_st.put("action", "get");
	    map_st.put("offset", offset);
	    map_st.put("limit", String.valueOf(LIMIT));
	    map_st.put("u_id", userid);
	    map_st.put("tablename", "tb_userdetails");
	    map_st.put("state_number", state_number);
	    
	    wordListSessTable.add(map_st);
		
		String jsonSessTable = gson.toJson(wordListSessTable);
		
		getStateData(l_url, jsonSessTable, 1, prg, userid, state_number);
		
		this.close();
	}
	
	/**
	 * Same request as loadUsers without u_id, for tb_session. func 2 routes the reply to
	 * sessionGetResponse.
	 */
	public void loadSessions(String userid, ProgressDialog prg, String offset, String state_number)
	{
		this.open();
		prg.show();
		String l_url = this.url + "getState.php";
		
		Gson gson = new GsonBuilder().create();
		
		ArrayList<HashMap<String, String>> wordListSessTable = new ArrayList<HashMap<String, String>>();
		
	    HashMap<String, String> map_st = new HashMap<String, String>();
	    map_st.put("action", "get");
	    map_st.put("offset", offset);
	    map_st.put("limit", String.valueOf(LIMIT));
	    map_st.put("tablename", "tb_session");
	    map_st.put("state_number", state_number);
	    
	    wordListSessTable.add(map_st);
		
		String jsonSessTable = gson.toJson(wordListSessTable);
		
		getStateData(l_url, jsonSessTable, 2, prg, userid, state_number);
		
		this.close();
	}
	
	/**
	 * Requests a page of tb_session_details through getPHP, adding "act":"insert". func 3 routes
	 * the reply to sessionDetailsGetResponse, the last step of the chain.
	 */
	public void loadSessionDetails(String userid, ProgressDialog prg, String offset, String state_number)
	{
		this.open();
		prg.show();
		String l_url = this.url + getPHP;
		
		Gson gson = new GsonBuilder().create();
		
		ArrayList<HashMap<String, String>> wordListSessDet = new ArrayList<HashMap<String, String>>();
		
	    HashMap<String, String> map_st = new HashMap<String, String>();
	    map_st.put("action", "get");
	    map_st.put("act", "insert");
	    map_st.put("limit", String.valueOf(LIMIT));
	    map_st.put("offset", offset);
	    map_st.put("tablename", "tb_session_details");
	    map_st.put("state_number", state_number);
	    
	    wordListSessDet.add(map_st);
		
		String jsonSessDetailsTable = gson.toJson(wordListSessDet);
		
		getStateData(l_url, jsonSessDetailsTable, 3, prg, userid, state_number);
		
		this.close();
	}
	
	/**
	 * prgDialog2 is written by the upload methods. getStateData declares a local prgDialog1 that
	 * hides the field of the same name.
	 */
	ProgressDialog prgDialog1, prgDialog2, prgDialog3;
	
	/**
	 * Posts json as form field "JSON" and hands the reply to a handler chosen by flag: 1 goes to
	 * sessionPostResponse, 2 to sessionDetailsPostResponse and 3 to saveStatePostResponse. Any
	 * other flag logs the reply and leaves the dialog showing.
	 */
	public void sendStateData(String uri, String json, int flag, ProgressDialog prg, int offset)
	{
		prg.show();
		AsyncHttpClient client = new AsyncHttpClient();
		// Value is in milliseconds: 30 * 1000 = 30000 ms.
		client.setTimeout(30*1000);    // 30 seconds timeout
		RequestParams params = new RequestParams();
		params.put("JSON", json);
		client.post(uri, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String response = new String(responseBody);
				System.out.println(flag + "::this is response from the server:"+response);
				
				// Only flags 1 to 3 reach a handler; each handler decides whether to send the next
				// page.
				if(flag == 1)
				{
					Log.d("progressDialog", "User table");
					sessionPostResponse(response, flag, prg, offset);
				}
				else if(flag == 2)
				{
					Log.d("progressDialog", "Session table");
					sessionDetailsPostResponse(response, flag, prg, offset);
				}
				else if(flag == 3)
				{
					Log.d("progressDialog", "Session table");
					saveStatePostResponse(response, flag, prg, offset);
				}
				
			}
			
			@Override
			public void onFinish()
			{           	 
				Log.d("progressDialog", "Dismiss now");

			}
			
			// A failed post ends the upload chain. The dialog is dismissed only if it is still
			// showing, so a dialog that was already dismissed is not touched again.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Log.d("progressDialog", "Dismiss now");
				if(prg.isShowing())
				{
					prg.hide();
			    	prg.dismiss();	
				}
			}
		});
		// Runs right after the post is queued, not after it completes.
		client.getHttpClient().getConnectionManager().closeExpiredConnections();
	}
	
	/**
	 * Sends json as query parameter "sendJSON" on a GET request and routes the reply by func: 1 to
	 * userGetResponse, 2 to sessionGetResponse, 3 to sessionDetailsGetResponse and 4 to
	 * statesGetResponse.
	 */
	public void getStateData(String uri, String json, final int func, ProgressDialog prg, final String userid, final String state_number)
	{
		System.out.println("this is json:" + json +">>this is uri:"+uri);
		AsyncHttpClient client = new AsyncHttpClient();
		// 300 * 1000 = 300000 ms.
		client.setTimeout(300*1000);  //300 seconds timeout for the line to get state data. 
		// A final local, so the anonymous handler below can capture the dialog.
		final ProgressDialog prgDialog1;

		prgDialog1 = prg;

		RequestParams params = new RequestParams();
		params.put("sendJSON",json);

		client.get(uri, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] hd, byte[] responseBytes)
			{
				String response = new String(responseBytes);

				System.out.println(response);
				
				if(func == 1)
				{
					userGetResponse(response, userid, prgDialog1, state_number);
				}
				else if(func == 2)
				{
					sessionGetResponse(response, userid, prgDialog1, state_number);
				}
				else if(func == 3)
				{
					sessionDetailsGetResponse(response, userid, prgDialog1, state_number);
				}
				else if(func == 4)
				{
					statesGetResponse(response, userid, prgDialog1, state_number);
				}
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] hd, byte[] content, Throwable error)
			{
				if(prgDialog1.isShowing())
				{
					prgDialog1.hide();
			    	prgDialog1.dismiss();	
				}
				
				// The status code only chooses which message is printed; the chain stops in every
				// case.
				if(statusCode == 404)
				{
					System.out.println("Requested resource not found");
				}
				else if(statusCode == 500)
				{
					System.out.println("Something went wrong at server end");
				}
				else
				{
					System.out.println("Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]");
				}
			}
		});
		client.getHttpClient().getConnectionManager().closeExpiredConnections();
	}

	/**
	 * Reads u_status, s_status and sd_status from each object and prints them. A missing key
	 * raises JSONException, which is written through FileOperations. The dialog check sits outside
	 * the try, so it runs on success and on failure alike.
	 */
	protected void saveStatePostResponse(String response, int f, ProgressDialog prg, int offset)
	{
		try
		{
			// Everything before the first '[' is dropped so that only the JSON array is parsed. A
			// response with no '[' is parsed whole and fails as JSON, like any other malformed
			// one.
			String s = response.substring(Math.max(0, response.indexOf('[')));
			JSONArray arr = new JSONArray(s);
			
			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject)arr.get(i);
				String u_stat = obj.get("u_status").toString();
				String s_stat = obj.get("s_status").toString();
				String sd_stat = obj.get("sd_status").toString();
				System.out.println(u_stat + "::" + s_stat +"::"+sd_stat);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			FileOperations.write("Syncing exception:"+e.getMessage());
		}
		if(prg.isShowing())
		{
			prg.dismiss();
		}
	}
	
	/**
	 * Handles one posted tb_session page. Each "yes" object sets state_id from its state_number,
	 * so the last accepted row wins. It then probes the next page and either posts it or moves on
	 * to session details.
	 */
	protected void sessionPostResponse(String response, int f, ProgressDialog prg, int offset)
	{
		int total = 0;
		try
		{
			String s = response.substring(Math.max(0, response.indexOf('[')));
			JSONArray arr = new JSONArray(s);
			
			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject)arr.get(i);
				
				if(f == 1)
				{
					// The key test is only made when f is 1, the flag onUpSyncSessionTable is
					// started with in this chain.
					if(obj.get("status").toString().equals("yes"))
					{
						this.open();
						this.state_id = obj.get("state_number").toString();
						
						total++;
						this.close();
					}
					else
					{
						System.out.println("Did not insert in session table:"+obj.get("status").toString() + "::::ID:" + obj.get("s_id").toString());
					}
				}
			}
			// For offset 0 this gives "60", so the probe reads " limit 60 offset 60".
			String getOffset = String.valueOf(LIMIT + offset);
			
			String where;
			String s1;
			s1 = " limit " + LIMIT + " offset " + getOffset;
			where = s1;
			Cursor cursorSess = getAllRows("tb_session", where);
			
			if(cursorSess.getCount() == 0)
			{
				prg.dismiss();
				// tb_session is exhausted, so session details are uploaded from offset 0 with flag
				// 2.
				onUpSyncSessionDetailsTable(2, prg, 0 );
			}
			else {
				if(prg.isShowing())
				{
					prg.dismiss();
				}
				// The same f is passed on so that sendStateData routes the next reply back here.
				onUpSyncSessionTable(f, prg, Integer.valueOf(getOffset));
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			FileOperations.write("Syncing exception:"+e.getMessage());
			// Malformed JSON stops the chain after the error is logged.
			prg.dismiss();
		}
	}
	
	/**
	 * Handles one posted tb_session_details page: counts the "yes" objects, probes the next page
	 * and keeps posting with flag 2 until a probe finds no rows.
	 */
	protected void sessionDetailsPostResponse(String response, int f, ProgressDialog prg, int offset)
	{
		int total = 0;
		try
		{
			String s = response.substring(Math.max(0, response.indexOf('[')));
			JSONArray arr = new JSONArray(s);
			
			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject)arr.get(i);
				
				if(f == 2)
				{
					if(obj.get("status").toString().equals("yes"))
					{
						this.open();
						ContentValues cv = new ContentValues();
						cv.put("sd_synched", "1");
						
						total++;
						cv.clear();
						this.close();
					}
					else
					{
						System.out.println("Did not insert in session details table:"+obj.get("status").toString() + "::::ID:" + obj.get("sd_u_id").toString());
					}
				}
			}
			String getOffset = String.valueOf(LIMIT + offset);

			String where, s1;
			s1 = " limit " + LIMIT + " offset " + getOffset ;
			where = s1;
			Cursor cursorSess = getAllRows("tb_session_details", where);
			System.out.println("this is the count::" + cursorSess.getCount());
			// No rows at the next offset: dismissing the dialog ends the upload.
			if(cursorSess.getCount() == 0)
			{
				prg.dismiss();
			}
			else
			{
				if(prg.isShowing())
				{
					prg.dismiss();
				}
				onUpSyncSessionDetailsTable(2, prg, Integer.valueOf(getOffset) );
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			FileOperations.write("Syncing exception:"+e.getMessage());
			prg.dismiss();
		}
	}
	
	/**
	 * Builds two parallel lists for GetState. Index 0 is a "select"/"0" placeholder, so each real
	 * state sits at the same index in both lists.
	 */
	public void statesGetResponse(String response, String userid, ProgressDialog prg, String state_number)
	{
		this.open();
		prg.show();
		ArrayList<String> arrDesc = new ArrayList<String>();
		ArrayList<String> arrIDs = new ArrayList<String>();
		arrDesc.add("select");
		arrIDs.add("0");
		// The same '[' trimming is used here.
		String s = response.substring(Math.max(0, response.indexOf('[')));
		try
		{
			JSONArray arr = new JSONArray(s);
			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject)arr.get(i);
				// For state_number 5 and description "lab" the label is "5--lab", while arrIDs
				// receives "5".
				arrDesc.add(obj.get("state_number").toString() + "--" + obj.get("state_description").toString());
				arrIDs.add(obj.get("state_number").toString());
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// The dialog is dismissed and GetState is started even when parsing failed, in which case
		// the lists hold only the placeholder.
		if(prg.isShowing())
		{
			prg.dismiss();
		}
		
		Intent intentShow = new Intent();
		intentShow.putStringArrayListExtra("arrDesc", arrDesc);
		intentShow.putStringArrayListExtra("arrIDs", arrIDs);
		intentShow.setClass(context, GetState.class);
		context.startActivity(intentShow);
	}
	
	/**
	 * Inserts each user object from the reply into tb_userdetails, then uses the first object's
	 * "rows" and "offset" to request more users or start loading sessions.
	 */
	public void userGetResponse(String response, String userid, ProgressDialog prg, String state_number)
	{
		this.open();
		prg.show();
		String[] offset = null;
		String[] rows = null;
		
		String s = response.substring(Math.max(0, response.indexOf('[')));
		
		try
		{
			JSONArray arr = new JSONArray(s);
			System.out.print("sessiontable array length:::" + arr.length() + s.toString());

			rows = new String[arr.length()];
			offset = new String[arr.length()];

			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject)arr.get(i);
				
				rows[i] = obj.get("rows").toString();
				
				offset[i] = obj.get("offset").toString();
				// Long.parseLong throws NumberFormatException for a non-numeric userid, which the
				// JSONException catch below does not handle.
				editor.putLong("userid", Long.parseLong(userid));
				editor.apply();
				
				ContentValues cv = new ContentValues();
				// The id comes from the method argument, not from the server reply.
				cv.put("u_id", userid);
				cv.put("u_mac_address", obj.get("u_mac_address").toString());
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
				cv.put("u_synched", "0");
				Log.d("userTable", "user Table inserted:: userid" + userid + "\n");
				// Inserted without any check for an existing row, unlike sessions and session
				// details.
				this.ourDatabase.insert("tb_userdetails", null, cv);
				System.out.print(" inserted:: " + userid);
				cv.clear();
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			prg.dismiss();
			// Returning here means rows is non-null whenever the paging code below runs.
			return;
		}
		
		if(rows.length > 0)
		{
			// When the count fits in one page, users are done and sessions are loaded from offset
			// "0".
			if(Integer.valueOf(rows[0]) <= LIMIT)
			{
				if(prg.isShowing())
				{
					prg.dismiss();
				}
				loadSessions(userid, prg, "0", state_number);
			}
			else
			{
				String sesOffset;
				// For offset "0" and rows "150" the next user page is requested at offset "60".
				int fs = Integer.valueOf( offset[0]);
				if(Integer.valueOf(rows[0]) < LIMIT)
				{
					fs = fs + Integer.valueOf(rows[0]);
				}
				else
					fs = fs + LIMIT;
				sesOffset = String.valueOf(fs);

				loadUsers(userid, prg, sesOffset, state_number);
			}
		}
		else
		{
			if(prg.isShowing())
			{
				prg.dismiss();
			}
			// An empty array also moves straight on to sessions.
			loadSessions(userid, prg, "0", state_number);
		}
	}
	
	/**
	 * Inserts or updates tb_session rows from the reply, keyed by user id and s_row_id. It then
	 * pages through sessions in the same way userGetResponse pages users, and finally moves on to
	 * loadSessionDetails.
	 */
	public void sessionGetResponse(String response, String userid, ProgressDialog prg, String state_number)
	{
		this.open();
		prg.show();
		String[] offset = null;
		String[] rows = null;

		String s = response.substring(Math.max(0, response.indexOf('[')));
		
		try
		{
			JSONArray arr = new JSONArray(s);
			System.out.print("sessiontable array length:::" + arr.length() + s.toString());

			rows = new String[arr.length()];
			offset = new String[arr.length()];

			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject)arr.get(i);

				rows[i] = obj.get("rows").toString();
				offset[i] = obj.get("offset").toString();
				
				// true means no local row has this user and s_row_id yet, so the row is inserted;
				// otherwise the existing row is updated.
				Boolean result = getSessionTable(userid, obj.get("s_row_id").toString());
				
				ContentValues cv = new ContentValues();
				cv.put("s_rating", obj.get("s_rating").toString());
				cv.put("s_start_time", obj.get("s_start_time").toString());
				cv.put("s_end_time", obj.get("s_end_time").toString());
				cv.put("s_continue_from", obj.get("s_continue_from").toString());
				cv.put("s_status", obj.get("s_status").toString());
				cv.put("s_last_updated", obj.get("s_last_updated").toString());
				cv.put("s_synched", "0");
				cv.put("s_u_id", userid);
				cv.put("s_id", obj.get("s_id").toString());
				cv.put("s_type", obj.get("s_type").toString());
				cv.put("s_key_id", obj.get("s_key_id").toString());
				cv.put("s_keyboard_attempt_no", obj.get("s_keyboard_attempt_no").toString());
				
				if(result)
				{
					// s_row_id is only set on insert, because on update it is already the row's
					// key in the where clause.
					cv.put("s_row_id", obj.get("s_row_id").toString());
					Log.d("sessionTable", "sessionTable inserted:: userid" + obj.get("s_u_id").toString() + " s_id:"+ obj.get("s_id").toString() + "\n");
					this.ourDatabase.insert("tb_session", null, cv);
					System.out.print(" inserted:: " + cv.get("s_u_id").toString());
				}
				else
				{
					Log.d("sessionTable", "sessionTable updated:: userid" + obj.get("s_u_id").toString() + " s_id:"+ obj.get("s_id").toString() + "\n");
					String[] tempID = new String[]{userid, obj.get("s_row_id").toString()};
					this.ourDatabase.update("tb_session", cv , "s_u_id=? AND s_row_id=? ", tempID);
				}
				cv.clear();
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			prg.dismiss();
			return;
		}
		
		if(rows.length > 0)
		{
			// Sessions are done once the count fits in one page, and session details start at
			// offset "0".
			if(Integer.valueOf(rows[0]) <= LIMIT)
			{
				if(prg.isShowing())
				{
					prg.dismiss();
				}
				loadSessionDetails(userid, prg, "0", state_number);
			}
			else
			{
				String sesOffset;
				// Next offset is offset plus LIMIT: offset "60" with rows "150" gives "120".
				int fs = Integer.valueOf( offset[0]);
				if(Integer.valueOf(rows[0]) < LIMIT)
				{
					fs = fs + Integer.valueOf(rows[0]);
				}
				else
					fs = fs + LIMIT;
				sesOffset = String.valueOf(fs);

				loadSessions(userid, prg, sesOffset, state_number);
			}
		}
		else
		{
			if(prg.isShowing())
			{
				prg.dismiss();
			}
			loadSessionDetails(userid, prg, "0", state_number);
		}		
	}
	
	/**
	 * Copies each session details object into tb_session_details, inserting or updating by user id
	 * and sd_row_id. After the last page it sets the download-finished preferences and opens
	 * FirstActivity.
	 */
	public void sessionDetailsGetResponse(String response, String userid, ProgressDialog prg, String state_number)
	{
		this.open();
		prg.show();
		String[] rows = null;
		String[] offset = null;

		String s = response.substring(Math.max(0, response.indexOf('[')));
		
		try
		{
			JSONArray arr = new JSONArray(s);
			System.out.print("sessionta details table data:::" + arr.toString());
			
			// One slot per array element. Each slot is filled at index i and read back when the
			// ContentValues for that row are built.
			String[] u_id = new String[arr.length()];
			String[] s_id = new String[arr.length()];
			String[] session_type = new String[arr.length()];
			String[] phrase_no = new String[arr.length()];
			String[] phrase_xml_id = new String[arr.length()];
			String[] f_timestamp = new String[arr.length()];
			String[] l_timestamp = new String[arr.length()];
			String[] phrase_typed = new String[arr.length()];
			String[] ss = new String[arr.length()];
			String[] edit_distance = new String[arr.length()];
			String[] attempt_number = new String[arr.length()];
			String[] key_attempt_no = new String[arr.length()];
			String[] act = new String[arr.length()];

			rows = new String[arr.length()];
			offset = new String[arr.length()];

			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject)arr.get(i);

				u_id[i] = userid;
				s_id[i] = obj.get("sd_s_id").toString();
				session_type[i] = obj.get("sd_s_type").toString();
				phrase_no[i] = obj.get("sd_phr_seq_no").toString();
				phrase_xml_id[i] = obj.get("sd_phr_id").toString();
				
				// JSONObject.get returns JSONObject.NULL for a JSON null, whose toString is
				// "null", so such fields are stored as "".
				if(obj.get("sd_ftimestamp").toString().equals("null"))
				{
					f_timestamp[i] = "";
				}
				else
					f_timestamp[i] = obj.get("sd_ftimestamp").toString();

				if(obj.get("sd_ltimestamp").toString().equals("null"))
				{
					l_timestamp[i] = "";
				}
				else
					l_timestamp[i] = obj.get("sd_ltimestamp").toString();

				if(obj.get("sd_phrase_typed").toString().equals("null"))
				{
					phrase_typed[i] = "";
				}
				else
					phrase_typed[i] = obj.get("sd_phrase_typed").toString();
				
				if(obj.get("sd_edit_distance").toString().equals("null"))
				{
					edit_distance[i] = "";
				}
				else
					edit_distance[i] = obj.get("sd_edit_distance").toString();
				
				if(obj.get("sd_attempt_no").toString().equals("null"))
				{
					attempt_number[i] = "";
				}
				else
					attempt_number[i] = obj.get("sd_attempt_no").toString();

				if(obj.get("sd_keyboard_attempt_no").toString().equals("null"))
				{
					key_attempt_no[i] = "";
				}
				else
					key_attempt_no[i] = obj.get("sd_keyboard_attempt_no").toString();
				// "act" is optional and stays null when absent; it is not put into the stored row.
				if(obj.has("act"))
				{
					act[i] = obj.get("act").toString();
				}
				
				rows[i] = obj.get("rows").toString();
				offset[i] = obj.get("offset").toString();
				// Same test as getSessionTable: true means no row yet, so insert.
				Boolean result = getSessionDetails(u_id[i] , obj.get("sd_row_id").toString());
				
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
				cv.put("sd_synched", "0");
				cv.put("sd_u_id", u_id[i]);
				cv.put("sd_s_id", s_id[i]);
				cv.put("sd_phr_seq_no", phrase_no[i]);
				cv.put("sd_phr_id", phrase_xml_id[i]);
					if(result)
					{
						Log.d("sessionDetailsTable", "sessionDetailsTable insert::" + result + " userid" + u_id[i] + " s_id:" + s_id[i] + " phrase_xml_id:" + phrase_xml_id[i] + " rowid:" + obj.get("sd_row_id").toString() + "\n");
						cv.put("sd_row_id", obj.get("sd_row_id").toString());
						this.ourDatabase.insert("tb_session_details", null, cv);
						cv.clear();
					}
					else
					{
						Log.d("sessionDetailsTable", "sessionDetailsTable update::" + result + " userid" + u_id[i] + " s_id:" + s_id[i] + " phrase_xml_id:" + phrase_xml_id[i] + " rowid:" + obj.get("sd_row_id").toString() + "\n");
						String[] tempID = new String[]{String.valueOf(u_id[i]) , obj.get("sd_row_id").toString()};
						this.ourDatabase.update("tb_session_details", cv, "sd_u_id=? AND sd_row_id=? ", tempID);
						cv.clear();
					}
			}
		} 
		catch(JSONException e)
		{
			e.printStackTrace();
			prg.dismiss();
			return;
		}

		// Its printData is called on both finishing paths below.
		Database db = new Database(context);

		if(rows.length > 0)
		{
			// The last page ends the download chain: prefs are updated, then FirstActivity starts.
			if(Integer.valueOf(rows[0]) <= LIMIT)
			{
				db.printData();
				prg.dismiss();

				Log.d("dbgm", "Keyboard selected, jump to keyboard details screen");

				// userstate 1 and upsyn_to_production_database 0 are applied before FirstActivity
				// starts.
				editor.putInt("userstate", 1);
				editor.putInt("upsyn_to_production_database", 0);
				editor.apply();

				Map<String, ?> allEntries = prefs.getAll();

				for(Map.Entry<String, ?> entry : allEntries.entrySet()) {
					Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
				}
				Intent intent = new Intent();
				intent.setClass(context, FirstActivity.class);
				context.startActivity(intent);

			}
			else
			{
				String sesDetOffset;
				// Same paging rule as sessions: offset "120" with rows "200" requests the next
				// page at "180".
				int fs = Integer.valueOf( offset[0]);
				if(Integer.valueOf(rows[0]) < LIMIT)
				{
					fs = fs + Integer.valueOf(rows[0]);
				}
				else
					fs = fs + LIMIT;
				sesDetOffset = String.valueOf(fs);

				loadSessionDetails(userid, prg, sesDetOffset, state_number);
			}
		}
		else
		{
			// An empty reply finishes the chain the same way as the last page.
			db.printData();
			prg.dismiss();

			Log.d("dbgm", "Keyboard selected, jump to keyboard details screen");

			editor.putInt("userstate", 1);
			editor.putInt("upsyn_to_production_database", 0);
			editor.apply();

			Map<String, ?> allEntries = prefs.getAll();

			for(Map.Entry<String, ?> entry : allEntries.entrySet()) {
				Log.d("map values", entry.getKey() + ": " + entry.getValue());
			}
			Intent intent = new Intent();
			intent.setClass(context, FirstActivity.class);
			context.startActivity(intent);
		}
	}
	
	///db functions 
	public Cursor getAllRows(String tablename, String whereclause)
	{
		// Opens the database and runs "select * from" plus tablename plus whereclause as raw SQL.
		// Callers pass a clause such as " limit 60 OFFSET 0", and the caller owns the returned
		// cursor.
		this.open();
		
		String query = "select * from "+tablename + " "+ whereclause;
		
		System.out.print(query);
		Cursor	result = this.ourDatabase.rawQuery(query, null);

		return result;
	}
	
	// Returns true when no session row exists yet for this user and row id.
	public boolean getSessionTable(String user_id, String row_id)
	{
		// Both values are bound to the ? placeholders; any match makes the count greater than zero
		// and the result false.
		String query = "select * from tb_session where s_u_id=? AND s_row_id=?";
		Cursor	result = this.ourDatabase.rawQuery(query, new String[]{String.valueOf(user_id), String.valueOf(row_id)});
		int rows;
		rows = result.getCount();
		
		if(rows > 0)
		{
			return false;
		}
		return true;
	}
	
	// Returns true when no session details row exists yet for this user and row id.
	public boolean getSessionDetails(String user_id, String row_id)
	{
		// Same existence test as getSessionTable, on tb_session_details by sd_u_id and sd_row_id.
		String query = "select * from tb_session_details where sd_u_id=? AND sd_row_id=?";
		Cursor	result = this.ourDatabase.rawQuery(query, new String[]{String.valueOf(user_id), String.valueOf(row_id)});
		int rows;
		rows = result.getCount();

		if(rows > 0)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Prefixes each quote character with a backslash: it's becomes it\'s, and say "hi" becomes say
	 * \"hi\". Null or empty text is returned as it is.
	 */
	public String escapeString(String text)
	{
		for(int i = 0; i < escapeCharacters.length; i++)
		{
			// The null and length checks come first, so null text is never dereferenced.
			if(text != null && text.length() > 0 && text.contains(escapeCharacters[i]) )
				text = text.replace(escapeCharacters[i], "\\" + escapeCharacters[i]);
		}
		return text;
	}
}
