/*
 * Stores a typing-practice app's local data in one SQLite database: users, typing sessions and
 * their per-phrase details, phrases, keyboards, a leaderboard, locations, chat history, responses
 * and speed benchmarks. Most public methods follow the same pattern: call open() to get a writable
 * handle, run one query or write, copy the results into ContentValues, lists, maps or arrays, then
 * call close(). getData, getCurrentAttemptNo and getPhrase never open the database themselves and
 * rely on a handle that an earlier open() left in place; getPhrases depends on this when it calls
 * getPhrase in a loop. The handle comes from a process-wide DbHelper singleton, so every instance
 * of this class shares one underlying connection, and close() on any instance closes it for all of
 * them. Writes to synced tables set their *_synched column to AppConsts.NOTSYNCED, which lets
 * getUnsynchedRecordsFromTable find rows still waiting to be uploaded.
 */
package com.lanrizo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Database {

	/**
	 * Shared singleton helper taken from DbHelper.getInstance; it owns the database file and the
	 * connection that open() and close() act on.
	 */
	private DbHelper ourHelper;
	/**
	 * Kept to read string resources such as the header and phrase-level labels, which several
	 * queries compare against or insert as placeholders.
	 */
	private final Context context;
	/**
	 * Writable handle assigned by open(). It still refers to the old connection after close(), so
	 * methods that skip open() work only while some earlier open() is still in effect.
	 */
	private SQLiteDatabase ourDatabase;

	/**
	 * Only gets the shared helper; no database is opened until open() or a method that calls it
	 * runs.
	 */
	public Database(Context c) {
		context = c;
		ourHelper = DbHelper.getInstance(this.context);
	}

	/**
	 * On the first call in a fresh install, getWritableDatabase makes the helper run
	 * DbHelper.onCreate, which builds the tables. Returns this so a caller can chain a call that
	 * expects an open handle, such as getData.
	 */
	public Database open() {
		 ourDatabase = ourHelper.getWritableDatabase();		 
		 return this;
	}

	/**
	 * Closes the shared helper and with it the connection behind ourDatabase. Any cursor still
	 * held from that connection stops working after this.
	 */
	public void close() {
		 ourHelper.close();
	}

	/**
	 * Deletes every row but keeps the table. The name is spliced directly into the SQL, so it has
	 * to be an exact table name.
	 */
	public void emptyTable(String tablename) {
		open();
		ourDatabase.execSQL("Delete from " + tablename);
		close();
	}
	
	/**
	 * Returns a ContentValues with a single key, "total_records". It holds the Integer row count
	 * when at least one row matches and the String "0" when none does, so callers should read it
	 * with a converting getter rather than assuming one type.
	 */
	public ContentValues getUnsynchedRecordsFromTable(String tablename,String synchedColumnName) {
		
		open();

		String query = "Select * from " + tablename + " where "
				+ synchedColumnName + "=" + AppConsts.NOTSYNCED;

		Cursor cur = ourDatabase.rawQuery(query, null);

		ContentValues cv = new ContentValues();

		if (cur.moveToFirst()) {

			cv.put("total_records", cur.getCount());

		} else {

			cv.put("total_records", "0");

		}

		close();
		return cv;
	}

	/**
	 * The row id or -1 returned by insert is not passed back, so callers cannot tell whether the
	 * insert succeeded.
	 */
	public void insertData(String tablename, ContentValues cv) {

		open();

		ourDatabase.insert(tablename, null, cv);

		close();
	}

	/**
	 * Only columns present in cv change. The return value is the number of tb_userdetails rows
	 * whose u_id matched, and it is 0 when the user has no row.
	 */
	public int updateUserDetails(ContentValues cv, long userid) {

		open();
		String whereclause = "u_id='"
				+ String.valueOf(userid) + "'";
		int row_affected = ourDatabase.update("tb_userdetails", cv,
				whereclause, null);
		close();

		return row_affected;

	}
	/**
	 * Same contract as updateUserDetails, but applied to leaderboard rows keyed by lb_u_id. One
	 * user can own several leaderboard rows, so the count can be greater than 1.
	 */
	public int updateLB_UserDetails(ContentValues cv, long userid) {

		open();
		String lb_whereclause = "lb_u_id='"
				+ String.valueOf(userid) + "'";
		int row_affected_in_leaderboard = ourDatabase.update("tb_leader_board",
				cv, lb_whereclause, null);
		System.out.println("Rows affected" + row_affected_in_leaderboard);

		close();

		return row_affected_in_leaderboard;

	}

	

	/**
	 * Reads keyboards from tb_keyboard that appear in this user's tb_session rows with s_id above
	 * 1. The result is two parallel lists under "keyList" (names) and "keyIdList" (ids).
	 */
	public Map<String, ArrayList<String>> getUserKeyboardsFromLeaderboard(
			long userid) {

		open();

		String sqlQuery = "Select DISTINCT(keyboard_id),keyboard_name from tb_keyboard where keyboard_id in (select s_key_id from tb_session where s_u_id='"
				+ userid + "' and s_id>1)";

		ArrayList<String> your_array_list = new ArrayList<String>();

		ArrayList<String> your_array_list_id = new ArrayList<String>();

		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

		Cursor C_keyboards = ourDatabase.rawQuery(sqlQuery, null);

		// Both branches put the header label at index 0 with id "-1", so the lists are never
		// empty. For example, with two keyboards A (id 3) and B (id 5) the result is keyList
		// [header, A, B] and keyIdList ["-1", "3", "5"]. The "-1" id is the same sentinel that
		// doesDoesUserExistInGivenCombo matches against lb_keyboard_id when the header is
		// selected.
		if (C_keyboards.moveToFirst()) {
			your_array_list.add(context.getResources().getString(
					R.string.header_keyboard));
			your_array_list_id.add("-1");

			do {
				your_array_list.add(C_keyboards.getString(C_keyboards
						.getColumnIndex("keyboard_name")));
				your_array_list_id.add(C_keyboards.getString(C_keyboards
						.getColumnIndex("keyboard_id")));

			} while (C_keyboards.moveToNext());
		} else {
			your_array_list.add(context.getResources().getString(
					R.string.header_keyboard));
			your_array_list_id.add("-1");
		}

		map.put("keyList", your_array_list);
		map.put("keyIdList", your_array_list_id);
		System.out.println("Keylist:" + C_keyboards.getCount());
		System.out.println("query:" + sqlQuery);

		close();
		return map;

	}

	/**
	 * Looks up the location by id and copies loc_name and loc_district from the first matching
	 * row. If no location has that id, the returned ContentValues is empty.
	 */
	public ContentValues getLocationById(int loc) {

		open();

		String sqlQuery = "Select loc_name,loc_district from tb_location where loc_id = '"
				+ loc + "' order by loc_name";

		Cursor locDet = ourDatabase.rawQuery(sqlQuery, null);

		System.out.println("LocationNamelist:" + locDet.getCount());
		System.out.println("query:" + sqlQuery);

		ContentValues locCV = new ContentValues();

		if (locDet.moveToFirst()) {

			locCV.put("loc_district", locDet.getString(locDet
					.getColumnIndex("loc_district")));
			locCV.put("loc_name", locDet.getString(locDet
					.getColumnIndex("loc_name")));

		}

		close();
		return locCV;

	}

	/**
	 * Inverse of getLocationById, with both values passed as bound arguments. loc_id comes back as
	 * a String under "loc_id", or the ContentValues is empty when no row matches both name and
	 * district.
	 */
	public ContentValues getIdByLocation(String loc, String dist) {

		open();

		String sqlQuery = "Select loc_id from tb_location where loc_name = ? and loc_district = ? order by loc_id";

		Cursor locID = ourDatabase.rawQuery(sqlQuery, new String[] { loc, dist });

		System.out.println("LOCIDlist:" + locID.getCount());
		System.out.println("query:" + sqlQuery);

		ContentValues locCV = new ContentValues();

		if (locID.moveToFirst()) {

			locCV.put("loc_id", locID.getString(locID.getColumnIndex("loc_id")));

		}

		close();
		return locCV;

	}

	/**
	 * Returns distinct district names in alphabetical order, or an empty list when tb_location is
	 * empty. The first-level picker is filled from this, and getLocationsByDistricts then narrows
	 * by the chosen value.
	 */
	public ArrayList<String> getAllDistricts() {

		open();

		String sqlQuery = "Select DISTINCT(loc_district) from tb_location order by loc_district";

		Cursor disCur = ourDatabase.rawQuery(sqlQuery, null);

		System.out.println("all Districts:" + disCur.getCount());
		System.out.println("query:" + sqlQuery);

		ArrayList<String> disList = new ArrayList<String>();

		if (disCur.moveToFirst()) {

			do {

				disList.add(disCur.getString(0));

			} while (disCur.moveToNext());

		}

		close();
		return disList;

	}

	/**
	 * Returns distinct location names within one district, sorted by name. The district is passed
	 * as a bound argument, and an unknown district gives an empty list.
	 */
	public ArrayList<String> getLocationsByDistricts(String locDistrict) {

		open();

		String sqlQuery = "Select DISTINCT(loc_name) from tb_location where loc_district = ? order by loc_name";

		Cursor locList = ourDatabase.rawQuery(sqlQuery, new String[] { locDistrict });

		System.out.println("AllNames:" + locList.getCount());
		System.out.println("query:" + sqlQuery);

		ArrayList<String> disList = new ArrayList<String>();

		if (locList.moveToFirst()) {

			do {
				disList.add(locList.getString(0));

			} while (locList.moveToNext());

		}

		close();
		return disList;

	}

	/**
	 * Joins leaderboard and user rows on lb_location = u_location for this user, with LIMIT 1. The
	 * result therefore has the header entry (id "-1") plus at most one real location, under
	 * "locList" and "locIdList".
	 */
	public Map<String, ArrayList<String>> getLocationsFromLeaderboard(long userid) {

		open();

		String sqlQuery = " select u_location,lb_location_name from tb_leader_board,tb_userdetails where u_id="
				+ userid + " and lb_location=u_location limit 1";

		ArrayList<String> location_list = new ArrayList<String>();

		ArrayList<String> location_list_id = new ArrayList<String>();

		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

		Cursor C_locations = ourDatabase.rawQuery(sqlQuery, null);

		if (C_locations.moveToFirst()) {
			location_list.add(context.getResources().getString(
					R.string.header_location));
			location_list_id.add("-1");

			do {
				// A u_location of "0" is the schema default for a user with no location chosen, so
				// such a row adds nothing and only the header remains.
				if (!C_locations.getString(
						C_locations.getColumnIndex("u_location")).equals("0")) {
					location_list.add(C_locations.getString(C_locations
							.getColumnIndex("lb_location_name")));
					location_list_id.add(C_locations.getString(C_locations
							.getColumnIndex("u_location")));

				}

			} while (C_locations.moveToNext());
		} else {
			location_list.add(context.getResources().getString(
					R.string.header_location));
			location_list_id.add("-1");
		}

		map.put("locList", location_list);
		map.put("locIdList", location_list_id);

		System.out.println("LOClist:" + C_locations.getCount());

		close();
		return map;

	}

	/**
	 * Produces the phrase-level labels for this user's sessions with s_id above 1, one label per
	 * session row, with the header first under "phrList". Labels can repeat when several sessions
	 * fall in the same band.
	 */
	public Map<String, ArrayList<String>> getPhrasesCount(long userid) {

		open();

		// s_continue_from holds the number of the next phrase to type (setContinueFrom stores the
		// finished index plus one), so subtracting 1 gives the count already typed. A value of 0
		// is left as 0 so it never goes negative.
		String sqlQuery = " select case when s_continue_from>0 then s_continue_from-1 else s_continue_from end as phrases_typed from tb_session where s_u_id="
				+ userid + " and s_id>1 ";

		Cursor C_Phrases = ourDatabase.rawQuery(sqlQuery, null);

		ArrayList<String> phrase_level_list = new ArrayList<String>();

		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

		if (C_Phrases.moveToFirst()) {
			phrase_level_list.add(context.getResources().getString(
					R.string.header_phrases));

			do {

				int phrases_count = Integer.valueOf(C_Phrases.getString(C_Phrases
						.getColumnIndex("phrases_typed")));

				// Counts are bucketed in bands of 60: 1 to 60 is level 1, 61 to 120 is level 2,
				// and so on up to 241 to 300 at level 5. For example, s_continue_from 75 gives 74
				// typed, which is level 2. A count of 0 or one above 300 adds no label.
				if (phrases_count > 0 && phrases_count <= 60) {
					phrase_level_list.add(context.getResources().getString(
							R.string.phrase_level1));

				} else if (phrases_count >= 61 && phrases_count <= 120) {
					phrase_level_list.add(context.getResources().getString(
							R.string.phrase_level2));

				} else if (phrases_count >= 121 && phrases_count <= 180) {
					phrase_level_list.add(context.getResources().getString(
							R.string.phrase_level3));

				} else if (phrases_count >= 181 && phrases_count <= 240) {
					phrase_level_list.add(context.getResources().getString(
							R.string.phrase_level4));

				} else if (phrases_count >= 241 && phrases_count <= 300) {
					phrase_level_list.add(context.getResources().getString(
							R.string.phrase_level5));

				}

			} while (C_Phrases.moveToNext());
		} else {
			phrase_level_list.add(context.getResources().getString(
					R.string.header_phrases));
		}

		map.put("phrList", phrase_level_list);

		System.out.println("LOClist:" + C_Phrases.getCount());

		close();
		return map;

	}

	/**
	 * Returns true when userid is among the top ten leaderboard rows, by lb_score, that match the
	 * chosen phrase level, location and keyboard. Each argument is one of the display labels
	 * produced by the picker methods above.
	 */
	public boolean doesUserExistInGivenCombo(String keyboard, String loc,
			String phr_level, String userid) {

		open();

		String phr = phr_level;

		String phrClause = "";

		// Each phrase-level label maps back to the same numeric band used in getPhrasesCount. The
		// header label maps to the sentinel -1, which marks leaderboard rows that apply across all
		// levels.
		if (phr.equals(context.getResources().getString(R.string.phrase_level1))) {

			phrClause = "lb_phrases_typed > 0 and lb_phrases_typed<= 60";

		} else if (phr.equals(context.getResources().getString(
				R.string.phrase_level2))) {

			phrClause = "lb_phrases_typed >= 61 and lb_phrases_typed<= 120";

		} else if (phr.equals(context.getResources().getString(
				R.string.phrase_level3))) {

			phrClause = "lb_phrases_typed >=121 and lb_phrases_typed<= 180";

		} else if (phr.equals(context.getResources().getString(
				R.string.phrase_level4))) {

			phrClause = "lb_phrases_typed >=181 and lb_phrases_typed<= 240";

		} else if (phr.equals(context.getResources().getString(
				R.string.phrase_level5))) {

			phrClause = "lb_phrases_typed >=241 and lb_phrases_typed<= 300";

		} else if (phr.equals(context.getResources().getString(
				R.string.header_phrases))) {

			phrClause = "lb_phrases_typed = '-1'";

		}

		String keyClause = "";
		ArrayList<String> args = new ArrayList<String>();

		// Choosing the header means "any keyboard", which the leaderboard stores as -1. A specific
		// keyboard gets a placeholder so its value is bound rather than spliced into the SQL.
		if (keyboard.equals(context.getResources().getString(
				R.string.header_keyboard))) {

			keyClause = "lb_keyboard_id = '-1'";

		} else {
			keyClause = "lb_keyboard_id = ?";

		}

		String locClause = "";

		// Same header-to-sentinel mapping for location. A real location goes into args immediately
		// because its placeholder comes first in the final SQL.
		if (loc.equals(context.getResources()
				.getString(R.string.header_location))) {

			locClause = "lb_location = '-1'";

		} else {
			locClause = "lb_location = ?";
			args.add(loc);

		}

		// The keyboard argument is added only after the location one because SQLite binds the ?
		// marks in the order they appear, and locClause comes before keyClause in the query.
		// Swapping these steps would bind each value to the other column.
		if (keyClause.equals("lb_keyboard_id = ?")) {
			args.add(keyboard);
		}

		String sqlQuery = " select * from tb_leader_board where " + phrClause
				+ " and " + locClause + " and " + keyClause
				+ " order by lb_score DESC";

		Cursor C = ourDatabase.rawQuery(sqlQuery, args.toArray(new String[args.size()]));

		Log.v("data", "cursorCount:" + C.getCount());

		Boolean userExists = false;

		if (C.getCount() > 0) {

			// The loop starts from the cursor's before-first position and stops after ten rows, so
			// a user ranked eleventh or lower is reported as absent.
			for (int i = 0; C.moveToNext() && i < 10; i++) {

				// This is an exact string comparison, so userid must be formatted the same way as
				// the stored lb_u_id, as plain digits.
				if (C.getString(C.getColumnIndex("lb_u_id")).equals(userid)) {
					userExists = true;
					break;
				}

			}

		}

		close();

		return userExists;

	}

	/**
	 * whereclause is appended directly after the table name, so it must be empty or begin with a
	 * space, for example " where lb_keyboard_id = 3". Rows are read in descending score order.
	 */
	public Map<String, ArrayList<String>> cpmLeaderBoard(String whereclause,
			int sort, long userid) {

		open();

		String sqlQuery = " select * from tb_leader_board" + whereclause
				+ " order by lb_score DESC";

		ArrayList<String> usernamelist = new ArrayList<String>();

		ArrayList<String> cpmlist = new ArrayList<String>();

		ArrayList<String> ranklist = new ArrayList<String>();

		ArrayList<String> useridList = new ArrayList<String>();

		ArrayList<String> UserRank = new ArrayList<String>();

		ArrayList<String> UserCpm = new ArrayList<String>();

		ArrayList<String> UserUsername = new ArrayList<String>();

		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

		Log.v("data", "query:" + sqlQuery);

		Cursor C = ourDatabase.rawQuery(sqlQuery, null);

		Log.v("data", "cursorCount:" + C.getCount());

		if (C.moveToFirst()) {

			int i = 0;

			do {

				Log.v("data", "extractedData:"
						+ C.getString(C.getColumnIndex("lb_username")));

				System.out
						.println("userid:::" + C.getString(C.getColumnIndex("lb_u_id")) + "::cUser:" + userid + " score::" +
								C.getString(C.getColumnIndex("lb_score")));

				// The first four lists stay parallel and hold only the top ten rows, for the table
				// view. The User* lists are filled separately, below, from any position in the
				// ranking.
				if (i < 10) {
					usernamelist.add(C.getString(C.getColumnIndex("lb_username")));
					cpmlist.add(C.getString(C.getColumnIndex("lb_score")));
					ranklist.add(C.getString(C.getColumnIndex("lb_rank")));
					useridList.add(C.getString(C.getColumnIndex("lb_u_id")));

				}

				// Every row belonging to the current user is collected, including rows beyond the
				// top ten. This lets the caller show the user's own rank even when it is outside
				// the visible list. More than one entry appears when the user has several matching
				// rows.
				if (Long.valueOf(C.getString(C.getColumnIndex("lb_u_id"))) == userid) {

					UserRank.add(C.getString(C.getColumnIndex("lb_rank")));
					UserCpm.add(C.getString(C.getColumnIndex("lb_score")));
					UserUsername.add(C.getString(C.getColumnIndex("lb_username")));

				}

				i++;

			} while (C.moveToNext());

		}

		map.put("usernamelist", usernamelist);
		map.put("cpmlist", cpmlist);
		map.put("ranklist", ranklist);
		map.put("useridList", useridList);
		map.put("UserRank", UserRank);
		map.put("UserCpm", UserCpm);
		map.put("UserUsername", UserUsername);

		close();
		return map;

	}

	/**
	 * Diagnostic only: logs the row counts of seven tables to standard output and logcat, and
	 * changes nothing.
	 */
	public void printData() {

		open();

		Cursor user = ourDatabase.rawQuery(
				"select count(*) from tb_userdetails", null);

		if (user.moveToFirst()) {
			System.out.print("users:" + user.getString(0));
			Log.v("recordLogs", "users:" + user.getString(0));
		}

		Cursor session = ourDatabase.rawQuery("select count(*) from tb_session",
				null);

		if (session.moveToFirst()) {
			System.out.print("sessions:" + session.getString(0));
			Log.v("recordLogs", "sessions:" + session.getString(0));
		}

		Cursor sessionDet = ourDatabase.rawQuery(
				"select count(*) from tb_session_details", null);

		if (sessionDet.moveToFirst()) {
			System.out.print("sessionsDetails:" + sessionDet.getString(0));
			Log.v("recordLogs", "sessionsDetails:" + sessionDet.getString(0));
		}

		Cursor phrase = ourDatabase.rawQuery("select count(*) from tb_phrases",
				null);

		if (phrase.moveToFirst()) {
			System.out.print("Phhhrases:" + phrase.getString(0));
			Log.v("recordLogs", "Phhhrases:" + phrase.getString(0));
		}

		Cursor keyboard = ourDatabase.rawQuery("select count(*) from tb_keyboard",
				null);

		if (keyboard.moveToFirst()) {
			System.out.print("keyboard:" + keyboard.getString(0));
			Log.v("recordLogs", "keyboard:" + keyboard.getString(0));
		}

		Cursor lb = ourDatabase.rawQuery(
				"select count(*) from tb_leader_board", null);

		if (lb.moveToFirst()) {
			System.out.print("lb:" + lb.getString(0));
			Log.v("recordLogs", "lb:" + lb.getString(0));
		}

		Cursor loc = ourDatabase.rawQuery("select count(*) from tb_location",
				null);

		if (loc.moveToFirst()) {
			System.out.print("loc:" + loc.getString(0));
			Log.v("recordLogs", "loc:" + loc.getString(0));
		}

		close();

	}

	/**
	 * Unlike most methods here, this one neither opens nor closes the database, so call open()
	 * first and close the returned Cursor yourself. Each argument must be non-null because its
	 * length or emptiness is checked. Empty strings and empty arrays are turned into null so that
	 * query leaves that clause out, and an empty table name returns null without running any
	 * query.
	 */
	public Cursor getData(String tablename, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {

		Cursor result;

		if (tablename.isEmpty()) {
			result = null;
		} else {
			if (columns.length == 0)
				columns = null;
			if (selection.isEmpty())
				selection = null;
			if (selectionArgs.length == 0)
				selectionArgs = null;
			if (groupBy.isEmpty())
				groupBy = null;
			if (having.isEmpty())
				having = null;
			if (orderBy.isEmpty())
				orderBy = null;
			if (limit.isEmpty())
				limit = null;
	
			result = ourDatabase.query(tablename, columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);
		}
		return result;
	}

	/**
	 * Treats the phrase table as downloaded when its total row count reaches the expected count
	 * stored on the user row and is above zero. For example, 120 rows against an expected 100 is
	 * complete, while 0 rows against an expected 0 is not. If the user row is missing, the
	 * expected count stays 0, so any non-empty phrase table counts as complete.
	 */
	public boolean checkUserandPhrases(long userID) {
		boolean complete = false;

		open();

		int currentCount = 0, expectedCount = 0;
		Cursor cursor;
		cursor = ourDatabase.rawQuery("Select count(*) from tb_phrases", null);
		Log.d("dbgm", "Select count(*) from tb_phrases");
		if (cursor.moveToFirst()) {
			currentCount = cursor.getInt(0);
			System.out.print("Current row count in Phrase table:" + currentCount);
			Log.d("dbgm", "Current row count in Phrase table:" + currentCount);

			try {
				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			cursor = ourDatabase
					.rawQuery(
							"Select u_phrase_table_count from tb_userdetails where u_id ="
									+ userID, null);
			Log.d("dbgm", "Select u_phrase_table_count from tb_userdetails where u_id ="
								+ userID);
			if (cursor.moveToFirst()) {
				expectedCount = cursor.getInt(0);
				System.out.print("Expected row count in Phrase table:" + expectedCount);
				Log.d("dbgm","Expected row count in Phrase table:" + expectedCount);
			}else{
				Log.d("dbgm","Expected row count in Phrase table 0. ");
			}

			close();
			// Requiring currentCount > 0 keeps an empty table from passing when the expected count
			// was never set (default 0).
			if (currentCount >= expectedCount && currentCount > 0) {
				Log.d("dbgm", "Phrase table: COMPLETE ");
				complete = true;
			} else {
				Log.d("dbgm", "Phrase table: NOT COMPLETE ");
			}
		} else {
			Log.d("dbgm", "Current row count in Phrase table 0. ");
			close();
		}
		return complete;
	}

	/**
	 * Same check as checkUserandPhrases, but counts only this user's tb_session rows against
	 * u_session_table_count.
	 */
	public boolean isSessionTableDownloaded(long userID) {
		boolean complete = false;
		int currentCount = 0, expectedCount = 0;
		open();

		Cursor cursor;
		cursor = ourDatabase.rawQuery(
				"Select count(*) from tb_session where s_u_id =" + userID, null);
		Log.d("dbgm", "Select count(*) from tb_session where s_u_id =" + userID);

		if (cursor.moveToFirst()) {
			currentCount = cursor.getInt(0);
			System.out
					.print("Current row count in Session table:" + currentCount);
			Log.d("dbgm", "Current row count in Session table:" + currentCount);
		}else{
			Log.d("dbgm", "Current row count in Session table 0. ");
		}

		try {
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		cursor = ourDatabase
				.rawQuery(
						"Select u_session_table_count from tb_userdetails where u_id ="
								+ userID, null);
		Log.d("dbgm", "Select u_session_table_count from tb_userdetails where u_id ="
					+ userID);
		
		if (cursor.moveToFirst()) {
			expectedCount = cursor.getInt(0);
			System.out.print("Expected row count in Session table:"
					+ expectedCount);
			Log.d("dbgm", "Expected row count in Session table:"
							+ expectedCount);
		}else{
			Log.d("dbgm", "Expected row count in Session table 0. ");
		}

		close();
		// Same rule as for phrases: complete needs at least one row and at least as many rows as
		// expected.
		if (currentCount >= expectedCount && currentCount > 0) {
			Log.d("dbgm", "Session table: COMPLETE ");
			complete = true;
		} else {
			Log.d("dbgm", "Session table: NOT COMPLETE ");
		}
		return complete;
	}

	/**
	 * Same check for tb_session_details rows of this user against u_session_details_table_count.
	 */
	public boolean isSDTDownloaded(long userID) {
		boolean complete = false;
		int currentCount = 0, expectedCount = 0;
		open();

		Cursor cursor;
		cursor = ourDatabase.rawQuery(
				"Select count(*) from tb_session_details where sd_u_id ="
						+ userID, null);
		Log.d("dbgm",
				"Select count(*) from tb_session_details where sd_u_id ="
						+ userID);
		if (cursor.moveToFirst()) {
			currentCount = cursor.getInt(0);
			System.out.print("Current row count in Session Details table:"
					+ currentCount);
			Log.d("dbgm",
					"Current row count in Session Details table:"
							+ currentCount);
		} else{ 
			Log.d("dbgm", "Current row count in Session Details table 0. ");
		}

		try {
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		cursor = ourDatabase
				.rawQuery(
						"Select u_session_details_table_count from tb_userdetails where u_id ="
								+ userID, null);
		Log.d("dbgm",
				"Select u_session_details_table_count from tb_userdetails where u_id ="
						+ userID);
		
		if (cursor.moveToFirst()) {
			expectedCount = cursor.getInt(0);
			System.out.print("Expected row count in Session Details table:"
					+ expectedCount);
			Log.d("dbgm",
					"Expected row count in Session Details table:"
							+ expectedCount);
		}else{
			Log.d("dbgm", "Expected row count in Session Details table 0. ");
		}

		close();
		if (currentCount >= expectedCount && currentCount > 0) {
			Log.d("dbgm", "Session Details table: COMPLETE ");
			complete = true;
		} else {
			Log.d("dbgm", "Session Details table: NOT COMPLETE ");
		}
		return complete;
	}

	/**
	 * Counts the whole responses table, not only this user's rows, against
	 * u_tappoji_responses_count.
	 */
	public boolean isTRDownloaded(long userID) {
		boolean complete = false;
		int currentCount = 0, expectedCount = 0;
		open();

		Cursor cursor;
		cursor = ourDatabase
				.rawQuery("Select count(*) from tb_tappoji_responses", null);
		Log.d("dbgm", "Select count(*) from tb_tappoji_responses");
		
		if (cursor.moveToFirst()) {
			currentCount = cursor.getInt(0);
			System.out.print("Current row count in Tappoji Responses table:"
					+ currentCount);
			Log.d("dbgm",
					"Current row count in Tappoji Responses table:"
							+ currentCount);
		}else{
			Log.d("dbgm", "Current row count in Tappoji Responses table 0. ");
		}
		
		try {
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		cursor = ourDatabase
				.rawQuery(
						"Select u_tappoji_responses_count from tb_userdetails where u_id ="
								+ userID, null);
		Log.d("dbgm", "Select u_tappoji_responses_count from tb_userdetails where u_id ="
								+ userID);
		if (cursor.moveToFirst()) {
			expectedCount = cursor.getInt(0);
			System.out.print("Expected row count in Tappoji Responses table:"
					+ expectedCount);
			Log.d("dbgm","Expected row count in Tappoji Responses table:"
							+ expectedCount);
		}else{
			Log.d("dbgm", "Expected row count in Tappoji Responses table 0. ");
		}

		close();
		// Unlike the other download checks, there is no currentCount > 0 condition, so an empty
		// table with an expected count of 0 is reported as complete.
		if (currentCount >= expectedCount) {
			Log.d("dbgm", "Tappoji Responses table: COMPLETE ");
			complete = true;
		} else {
			Log.d("dbgm", "Tappoji Responses table: NOT COMPLETE ");
		}
		return complete;
	}

	/**
	 * Returns the highest u_id in tb_userdetails, or -1 when the table has no rows. The value is
	 * parsed from the column text as an int before being widened to long.
	 */
	public long getUserId() {
		open();

		String query = "Select u_id from tb_userdetails order by u_id DESC";

		Cursor c = ourDatabase.rawQuery(query, null);

		int rows = c.getCount();

		if (rows < 0) {
			rows = -1;
		} else {
			if (c.moveToFirst()) {
				rows = Integer.valueOf(c.getString(0));
			} else {
				rows = -1;
			}
		}

		close();
		return rows;
	}

	/**
	 * Copies six profile columns as strings from the user's row. When no row has this id, the
	 * ContentValues is empty, so callers should check for a key before reading it.
	 */
	public ContentValues getUserDetails(long u_id) {

		open();

		Cursor uCur = ourDatabase
				.rawQuery(
						"select * from tb_userdetails where u_id = "
								+ u_id + " order by u_id",
						null);

		ContentValues userCv = new ContentValues();

		if (uCur.moveToFirst()) {

			userCv.put("u_username", uCur.getString(uCur
					.getColumnIndex("u_username")));
			userCv.put("u_age",
					uCur.getString(uCur.getColumnIndex("u_age")));
			userCv.put("u_phone", uCur.getString(uCur
					.getColumnIndex("u_phone")));
			userCv.put("u_gender", uCur.getString(uCur
					.getColumnIndex("u_gender")));
			userCv.put("u_location", uCur.getString(uCur
					.getColumnIndex("u_location")));
			userCv.put("u_mac_address", uCur.getString(uCur
					.getColumnIndex("u_mac_address")));
		}

		close();
		
		return userCv;

	}

	public ContentValues getKeyboardDetails(int keyboardid) {

		open();
		ContentValues cv = new ContentValues();
		Cursor keyboarddetails = ourDatabase
				.rawQuery(
						"select keyboard_name,keyboard_ime_name from tb_keyboard where keyboard_id = "
								+ keyboardid, null);

		// The columns are read by position, matching the SELECT order: 0 is keyboard_name and 1 is
		// keyboard_ime_name.
		if (keyboarddetails.moveToFirst()) {
			System.out.print("keyboard:" + keyboarddetails.getString(0));
			Log.d("dbgm", "keyboard:" + keyboarddetails.getString(0));
			cv.put("keyboard_name", keyboarddetails.getString(0));
			cv.put("keyboard_ime_name", keyboarddetails.getString(1));
		}

		close();
		
		return cv;

	}

	/**
	 * Returns a raw ArrayList whose elements are Integer keyboard ids. moveToNext from the initial
	 * position also handles an empty table, giving an empty list.
	 */
	public ArrayList getKeyboardList() {

		open();
		ArrayList<Integer> cv = new ArrayList<Integer>();
		Cursor keyboarddetails = ourDatabase
				.rawQuery("Select distinct keyboard_id from tb_keyboard", null);

		while(keyboarddetails.moveToNext()) {
			System.out.print("keyboard id:" + keyboarddetails.getString(0));
			Log.d("dbgm", "keyboard:" + keyboarddetails.getString(0));
			cv.add(Integer.valueOf(keyboarddetails.getInt(0)));
		}

		close();
		
		return cv;

	}

	/**
	 * Matches keyboard_ime_name as a substring through LIKE with % on both sides, so the first row
	 * that contains keyboardime wins. Any % or _ inside the argument also acts as a wildcard. The
	 * result is 0 when nothing matches.
	 */
	public int getKeyboardId(String keyboardime) {

		open();
		int kbid = 0;
		String temp=keyboardime;
		Cursor keyboarddetails = ourDatabase
				.rawQuery(
						"select keyboard_id from tb_keyboard where keyboard_ime_name LIKE ?",
						new String[] { "%" + temp + "%" });
		Log.d("dbgm", "select keyboard_id from tb_keyboard where keyboard_ime_name LIKE '%"+temp+"%'");
		
		if (keyboarddetails.moveToFirst()) {
			System.out.print("keyboard:" + keyboarddetails.getString(0));
			Log.d("dbgm", "keyboard:" + keyboarddetails.getString(0));
			kbid = keyboarddetails.getInt(0);
		}else{
			Log.d("dbgm", "keyboard id not found for "+keyboardime);
		}

		close();
		
		return kbid;

	}

	/**
	 * Collects the distinct attempt numbers of sessions of type LTU_SESSION_TYPE_START on this
	 * keyboard, across all users. The array is sized from the cursor count before the loop, so it
	 * is filled exactly, in whatever order SQLite returns the rows.
	 */
	public int[] getAttemptNos(int keyboardid) {

		open();
		Cursor keyboarddetails = ourDatabase
				.rawQuery(
						"SELECT DISTINCT s_keyboard_attempt_no from tb_session where s_key_id = "
								+ keyboardid + " AND s_type = " + AppConsts.LTU_SESSION_TYPE_START,
						null);

		Log.d("dbgm",
						"SELECT DISTINCT s_keyboard_attempt_no from tb_session where s_key_id = "
								+ keyboardid);
		
		int kbAttemptNos[] = new int[keyboarddetails.getCount()];
		
		int index=0;
		
		while(keyboarddetails.moveToNext()) {
			
			System.out.print("keyboard:" + keyboarddetails.getInt(0));
			Log.d("dbgm", "keyboard:" + keyboarddetails.getInt(0));
			
			kbAttemptNos[index]=keyboarddetails.getInt(0);
			index++;
			
		}

		close();
		
		return kbAttemptNos;

	}
	public int getKeyboardCount() {

		open();
		int count=0;
		Cursor keyboarddetails = ourDatabase
				.rawQuery("Select COUNT( distinct keyboard_id) FROM tb_keyboard", null);
		
		if (keyboarddetails.moveToFirst()) {
			count = keyboarddetails.getInt(0);
			System.out.print("keyboard:" + count);
			Log.d("dbgm", "keyboard count:" + count);
		}

		close();
		
		return count;

	}

	// Expects the caller to have opened the database already
	public int getCurrentAttemptNo(int keyboardid, int sessionType) {
		
		// Returns one more than the highest completed (s_status 2) attempt number for this
		// keyboard and session type, counted across all users. For example, completed attempts 1
		// and 2 give 3, and no completed attempt gives 1. It differs from getNextKbAttemptNo,
		// which also filters by user and opens and closes the database itself.
		int kbAttemptNo;

		Cursor keyboarddetails = ourDatabase
				.rawQuery(
						"Select s_keyboard_attempt_no from tb_session where s_key_id = "
								+ keyboardid + " AND s_status=2" + " AND s_type=" + sessionType
								+ " ORDER BY s_keyboard_attempt_no DESC",
						null);

		if (keyboarddetails.moveToFirst()) {
			// Rows found for the last completed attempt
			System.out
					.print("last completed attempt No:" + keyboarddetails.getInt(0));
			Log.d("dbgm",
					"last completed attempt No:" + keyboarddetails.getInt(0));
			kbAttemptNo = keyboarddetails.getInt(0) + 1;
		}else{
			// No rows found
			// Current attempt is 1. Nothing is completed yet.
			kbAttemptNo = 1;
		}
		
		return kbAttemptNo;
	}

	/**
	 * Groups this user's training sessions by keyboard and status, leaving out status 0 (started).
	 * Each row of the result is [keyboard id, status, count, 0]; the fourth slot is never written.
	 * The result is null when there are none. Only the cursor is closed here, so the database
	 * stays open after return.
	 */
	public int[][] getTrainingStatus(long userID, int kbID) {

		open();
		String query = "SELECT s_key_id,s_status,COUNT(*) FROM tb_session WHERE s_u_id = "
				+ userID
				+ " AND s_type = "
				+ AppConsts.TRAINING_SESSIONTYPE
				+ " AND s_status <> 0 GROUP BY s_key_id,s_status ORDER BY s_end_time DESC,s_key_id,s_status";
		Cursor c = ourDatabase.rawQuery(query, null);

		Log.d("dbgm", "Training session status:" + query);
		int[][] statusCounts = null;
		int index = 0;
		if (c.getCount() > 0) {
			statusCounts = new int[c.getCount()][4];
			while (c.moveToNext()) {
				statusCounts[index][0] = c.getInt(0);
				statusCounts[index][1] = c.getInt(1);
				statusCounts[index][2] = c.getInt(2);
				index++;
			}
		}
		c.close();
		
		return statusCounts;
	}

	/**
	 * Same grouping as getTrainingStatus for sessions of type FTU_SESSIONNO. The result is null
	 * when none exist, and the database again stays open afterwards.
	 */
	public int[][] getFTUStatus(long userID) {

		open();
		String query = "SELECT s_key_id,s_status,COUNT(*) FROM tb_session WHERE s_u_id = "
				+ userID
				+ " AND s_type = "
				+ AppConsts.FTU_SESSIONNO
				+ " AND s_status <> 0 GROUP BY s_key_id,s_status ORDER BY s_end_time DESC,s_key_id,s_status";
		Cursor c = ourDatabase.rawQuery(query, null);

		Log.d("dbgm", "FTU session status:" + query);
		int[][] statusCounts = null;
		int index = 0;
		if (c.getCount() > 0) {
			statusCounts = new int[c.getCount()][4];
			while (c.moveToNext()) {
				statusCounts[index][0] = c.getInt(0);
				statusCounts[index][1] = c.getInt(1);
				statusCounts[index][2] = c.getInt(2);
				index++;
			}
		}
		c.close();
		
		return statusCounts;
	}

	/**
	 * Same grouping over the inclusive s_type range LTU_SESSION_TYPE_START to
	 * LTU_SESSION_TYPE_END. This covers every LTU stage at once, so counts from different stages
	 * of one keyboard are merged.
	 */
	public int[][] getLTUStatus(long userID) {

		open();
		String query = "SELECT s_key_id,s_status,COUNT(*) FROM tb_session WHERE s_u_id = "
				+ userID
				+ " AND s_type >= "
				+ AppConsts.LTU_SESSION_TYPE_START
				+ " AND s_type <= "
				+ AppConsts.LTU_SESSION_TYPE_END
				+ " AND s_status <> 0 GROUP BY s_key_id,s_status ORDER BY s_end_time DESC,s_key_id,s_status";
		Cursor c = ourDatabase.rawQuery(query, null);

		Log.d("dbgm", "LTU session status:" + query);

		int[][] statusCounts = null;
		int index = 0;
		if (c.getCount() > 0) {
			statusCounts = new int[c.getCount()][4];
			while (c.moveToNext()) {
				statusCounts[index][0] = c.getInt(0);
				statusCounts[index][1] = c.getInt(1);
				statusCounts[index][2] = c.getInt(2);
				index++;
			}
		}
		c.close();
		
		return statusCounts;
	}

	/**
	 * Returns s_continue_from of the first incomplete session matching user, type, keyboard and
	 * attempt, which is the number of the next phrase to type. -1 means no such session exists.
	 */
	public int getLastSuccessfulPhrase(long userId, int sessionType, int kbID,
			int kbAttemptNo) {
		int phraseNo = -1;

		open();
		String query = "SELECT s_continue_from FROM tb_session WHERE s_u_id= "
				+ userId
				+ " AND s_type="
				+ sessionType
				+ " AND s_key_id="
				+ kbID
				+ " AND s_keyboard_attempt_no="
				+ kbAttemptNo
				+ " AND s_status=1"; // Status = 1 for incomplete

		Log.d("dbgm", query);

		Cursor ourCursor = ourDatabase.rawQuery(query, null);

		if (ourCursor.getCount() == 0) {
			// No record found - we have to begin sessionType from phrase 1
			phraseNo = -1;
		} else {
			ourCursor.moveToFirst();
			phraseNo = ourCursor.getInt(0);
			// next phrase to start with
			close();
			Log.d("dbgm", "Continue from :" + phraseNo);
		}

		return phraseNo;
	}

	/**
	 * Returns [next phrase number, keyboard attempt number] from the first incomplete session of
	 * this type on this keyboard, or [-1, -1] when there is none. Unlike getLastSuccessfulPhrase,
	 * the attempt number is discovered here rather than supplied.
	 */
	public int[] getIncompleteSessionDetails(long userId, int sessionType, int kbID) {
		int continueFrom[] = new int[2];
		continueFrom[0] = -1;
		continueFrom[1] = -1;

		open();
		String query = "SELECT s_continue_from,s_keyboard_attempt_no FROM tb_session WHERE s_u_id= "
				+ userId + " AND s_type=" + sessionType + " AND s_key_id=" + kbID + " AND s_status=1"; // Status = 1 for incomplete
		Cursor ourCursor = ourDatabase.rawQuery(query, null);

		if (ourCursor.getCount() == 0) {
			// No record found - we have to begin sessionType from phrase 1

		} else {
			ourCursor.moveToFirst();
			continueFrom[0] = ourCursor.getInt(0); // next phrase to start with
			continueFrom[1] = ourCursor.getInt(1); // attempt no
			close();
		}

		return continueFrom;
	}

	/**
	 * Returns one [text, id] pair per training phrase, ordered by phr_id. An empty category gives
	 * a zero-length array, and the result is null only when the query itself throws.
	 */
	public String[][] getTrainingPhrases() {

		String query = "Select phr_text,phr_id from tb_phrases where phr_category = '"
				+ AppConsts.PHRASE_CATEGORY_TRAINING + "' ORDER by phr_id";

		Log.d("dbgm", query);
		String[][] phrases = null;
		int[] dimensions = new int[2];

		open();

		try {

			Cursor ourCursor = ourDatabase.rawQuery(query, null);

			int len = ourCursor.getCount();
			dimensions[0] = len;
			dimensions[1] = 2;
			// The array is sized from getCount before iteration, so every slot written in the loop
			// below is within bounds.
			phrases = new String[dimensions[0]][dimensions[1]];
			int i = 0;
			while (ourCursor.moveToNext()) {
				phrases[i][0] = ourCursor.getString(0);
				phrases[i][1] = ourCursor.getString(1);
				Log.d("xml", "phrase" + phrases[i][0] + ","
						+ phrases[i][1]);
				i++;
			}

			Log.d("xml", "resultlength" + len);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		close();
		
		return phrases;
	}

	/**
	 * Same as getTrainingPhrases, but each row also carries a difficulty code.
	 */
	public String[][] getFTUPhrases() {

		String query = "Select phr_text,phr_id,phr_type from tb_phrases where phr_category = '"
				+ AppConsts.PHRASE_CATEGORY_FTU + "' ORDER by phr_id";

		Log.d("dbgm", query);
		String[][] phrases = null;
		int[] dimensions = new int[2];

		open();

		try {

			Cursor ourCursor = ourDatabase.rawQuery(query, null);

			int len = ourCursor.getCount();
			dimensions[0] = len;
			dimensions[1] = 3;  
			phrases = new String[dimensions[0]][dimensions[1]];
			int i = 0;
			while (ourCursor.moveToNext()) {

				phrases[i][0] = ourCursor.getString(0);
				phrases[i][1] = ourCursor.getString(1);

				// Difficulty text is turned into a code: "easy" becomes "1", "medium" becomes "2",
				// and any other value becomes "3". getPhrase uses the same mapping, so codes from
				// both paths agree.
				if (ourCursor.getString(2).equals("easy")) {
					phrases[i][2] = "1";
				} else if (ourCursor.getString(2).equals("medium")) {
					phrases[i][2] = "2";
				} else {
					phrases[i][2] = "3";
				}

				Log.d("xml", "phrase" + phrases[i][0] + ","
						+ phrases[i][1] + "," + phrases[i][2]);
				i++;
			}

			Log.d("xml", "resultlength" + len);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		close();
		
		return phrases;
	}

	/**
	 * Rebuilds a session's phrase list in sd_phr_seq_no order in two passes. The first pass reads
	 * the phrase ids from session details; the second looks each one up with getPhrase. Each row
	 * of the result is [text, id, difficulty code].
	 */
	public String[][] getPhrases(long userId, int sessionType, int kbID,
			int kbAttemptNo) {
		// Return list of phrases
		String query = "Select sd_phr_id from tb_session_details where sd_u_id = "
				+ userId
				+ " AND sd_s_type = "
				+ sessionType
				+ " AND sd_keyboard_id = "
				+ kbID
				+ " AND sd_keyboard_attempt_no = "
				+ kbAttemptNo
				+ " ORDER by sd_phr_seq_no";

		Log.d("dbgm", query);
		String[][] phrases = null;
		int[] dimensions = new int[2];

		open();

		try {

			Cursor ourCursor = ourDatabase.rawQuery(query, null);

			int len = ourCursor.getCount();
			dimensions[0] = len;
			dimensions[1] = 3;
			phrases = new String[dimensions[0]][dimensions[1]];
			int[] phraseids = new int[len];
			FileOperations.write("# of phrases for the session: " + len); // Logging a message

			Log.d("dbgm", "phrases found:" + len);
			int i = 0;
			while (ourCursor.moveToNext()) {
				phraseids[i] = ourCursor.getInt(0);
				Log.d("xml", "phrase" + ourCursor.getInt(0));
				i++;
			}

			Log.d("xml", "phrases found in phrases table" + len);

			// getPhrase runs its query on the connection opened above and does not open one
			// itself, so this loop must finish before close(). A missing phrase leaves that row's
			// three entries null.
			for (i = 0; i < len; i++) {
				// get the PHRASE and fill the phrases.
				String phTmp[] = getPhrase(phraseids[i]);
				phrases[i][0] = phTmp[0];
				phrases[i][1] = phTmp[1];
				phrases[i][2] = phTmp[2];
				Log.d("xml", "phrase:" + phrases[i][0] + " level: "
						+ phrases[i][2]);
			}

			ourCursor.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		close();
		
		return phrases;
	}

	public int getPhrasesCompletedSoFar(long userId, int kbID,
			int kbAttemptNo, int sessionType) {
		// Return number of phrases completed
		int phraseCompleted = -1;

		// Counts phrases that got a last keystroke (sd_ltimestamp > 0) on their first attempt.
		// Retries (sd_attempt_no above 1) are therefore not counted twice. -1 is returned only if
		// no row comes back or the query throws.
		String query = "Select count(sd_phr_id) from tb_session_details where sd_u_id = "
				+ userId
				+ " AND sd_s_type = "
				+ sessionType
				+ " AND sd_keyboard_id = "
				+ kbID
				+ " AND sd_keyboard_attempt_no = "
				+ kbAttemptNo + " AND sd_ltimestamp > 0 " + " AND sd_attempt_no =1 "; // timestamp of the last keystroke. 
		Log.d("dbgm", query);
		open();
		try {
			Cursor ourCursor = ourDatabase.rawQuery(query, null);
			int len = ourCursor.getCount();
			Log.d("dbgm", "some phrases completed:" + len);
			if (ourCursor.moveToFirst()) {
				phraseCompleted = ourCursor.getInt(0);
			}else{
				phraseCompleted = -1;
			}
			Log.d("xml", "phrases completed" + phraseCompleted);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		close();
		
		return phraseCompleted;
	}

	/**
	 * MAX(s_score) is taken over all session rows for this keyboard attempt. By SQLite's rule for
	 * a bare column next to a single MAX, s_best_cpm comes from the row that holds that maximum.
	 * The result is [score, best cpm].
	 */
	public int[] getUserScore(long userID, int kbID, int kbAttemptNo) {

		int score[] = new int[2]; // score, bestcpm
		String query = "Select MAX(s_score), s_best_cpm from tb_session where s_u_id = "
				+ userID
				+ " AND s_key_id = "
				+ kbID
				+ " AND s_keyboard_attempt_no = " + kbAttemptNo;
		Log.d("score", "get user score:" + query);
		open();
		try {
			Cursor ourCursor = ourDatabase.rawQuery(query, null);
			int len = ourCursor.getCount();
			Log.d("dbgm", "User entry exists:" + len);
			if (ourCursor.moveToFirst()) {
				score[0] = ourCursor.getInt(0); 
				score[1] = ourCursor.getInt(1);
			}

			Log.d("score", "User score:" + score[0]);
			Log.d("score", "Best CPM:" + score[1]);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		close();
		
		return score;
	}

	// Chat history methods
	public void saveChatHistory(long userID, int sessionType, int kbID,
			int kbAttemptNo, long msgTimestamp, String message, int side) {

		// ch_sequence_no is not set, so as an INTEGER PRIMARY KEY it receives the next rowid. That
		// gives the insertion order that recoverChatHistory sorts by. The row is marked unsynced
		// for upload.
		open();
		ContentValues cv = new ContentValues();
		cv.put("ch_u_id", userID);
		cv.put("ch_session_type", sessionType);
		cv.put("ch_key_id", kbID);
		cv.put("ch_attempt_no", kbAttemptNo);
		cv.put("ch_timestamp", msgTimestamp);
		cv.put("ch_text", message);
		cv.put("ch_chat_side_id", side);
		cv.put("ch_synched", AppConsts.NOTSYNCED);

		int status = (int) ourDatabase.insert("tb_chat_history", null, cv);

		close();
		
		if (status < 0) {
			Log.d("dbgm", "Failed to save chat history.");
		}

	}

	public String[][] recoverChatHistory(long userID, int sessionType,
			int kbID, int kbAttemptNo) {

		String[][] chatHistory;
		// Selects this user's whole chat history in insertion order. Each row of the result is
		// [side id, text], and the result is null when there are no entries or the query throws.
		String query = "Select ch_chat_side_id,ch_text from tb_chat_history where "
				+ "ch_u_id = " + userID + " ORDER BY ch_sequence_no"; // sorted by time

		Log.d("score", "get user chat history:" + query);
		open();

		try {
			Cursor ourCursor = ourDatabase.rawQuery(query, null);
			int len = ourCursor.getCount();
			Log.d("dbgm", "User chat history has " + len + " entries so far");
			if (len <= 0) {
				chatHistory = null;
			}else{
				chatHistory = new String[len][2];
				int index = 0;
				
				while (ourCursor.moveToNext()) {
					chatHistory[index][0] = ourCursor.getString(0); // chat type
					chatHistory[index][1] = ourCursor.getString(1); // text
					index++;
				}
				close();
				
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			close();
			
			chatHistory = null;
		}

		return chatHistory;
	}

	public void updateUserScore(long userID, int kbID, int kbAttemptNo,
			int sType, int updatedScore) {

		open();
		// Overwrites s_score on every session row that matches user, keyboard, type and attempt,
		// and marks those rows unsynced. The key values are compared as quoted text, which SQLite
		// converts for the INTEGER columns.
		ContentValues cv = new ContentValues();
		cv.put("s_score", updatedScore); // updated Score
		cv.put("s_synched", AppConsts.NOTSYNCED);

		int status = ourDatabase.update("tb_session", cv, "s_u_id='" + userID
				+ "' AND s_key_id='" + kbID + "' AND s_type='" + sType
				+ "' AND s_keyboard_attempt_no='" + kbAttemptNo + "'", null);

		close();
		if (status < 0) {
			Log.d("dbgm", "Failed to update user score.");
		}
	}

	// Retrieve max CPM
	public int getBestCPM(long userID, int kbID, int kbAttemptNo) {
		// Speed per phrase is (characters typed - 1) / ((last timestamp - first timestamp) /
		// 60000.0), which treats the timestamps as milliseconds. For example, 31 characters over
		// 15000 ms gives 30 / 0.25 = 120 cpm. Only phrases whose edit distance is at most 20% of
		// the target phrase length count, and the highest such speed is returned, truncated to
		// int. -1 means no qualifying LTU phrase exists.
		int cpm=-1;
		open();
		try {
			String query = "Select * FROM ("
					+ "SELECT ((length(sd_phrase_typed)-1)/((sd_ltimestamp-sd_ftimestamp)/60000.0)) cpm,((sd_edit_distance/(length(phr_text)*1.0))*100.0) edPercentage FROM tb_session_details INNER JOIN tb_phrases ON sd_phr_id = phr_id where sd_u_id = "
					+ userID
					+ " AND sd_keyboard_attempt_no = "
					+ kbAttemptNo
					+ " AND sd_keyboard_id = "
					+ kbID
					+ " AND sd_s_type >= "
					+ AppConsts.LTU_SESSION_TYPE_START
					+ " AND sd_s_type <= "
					+ AppConsts.LTU_SESSION_TYPE_END
					+ "  ORDER BY cpm desc, edPercentage) a where "  + "edPercentage<= 20"
					+ " ORDER BY cpm desc LIMIT 0,1";

			Log.d("score", "best cpm:" + query);
			Cursor ourCursor = ourDatabase.rawQuery(query, null);
			if (ourCursor.getCount() == 0) {
				ourCursor.close();
				close();
				return cpm;
			}else{
				if (ourCursor.moveToFirst()) {
					cpm = ourCursor.getInt(0);
				}
				Log.d("score", "best cpm:" + cpm + ", "
						+ ourCursor.getInt(1));
				close();
			}
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return cpm;
	}

	/**
	 * Tracks consecutive days of use. It reads the stored last access (seconds) and streak
	 * counter, compares calendar dates, stores the new access time and counter, and returns the
	 * streak value to award, or 0 for no bonus.
	 */
	public int giveRegularityBonus(long userID) {
		Calendar today = Calendar.getInstance();
		int lastAccessedCounter = 0;
		long dayDiff = -1; 

		open();

		try {
			String query = "Select u_last_accessed,u_last_access_counter FROM tb_userdetails where u_id = "
					+ userID;
			Log.d("score", "last accessed:" + query);
			Cursor ourCursor = ourDatabase.rawQuery(query, null);

			// When the user row is missing, the method returns 0 here, before the access time is
			// recorded.
			if (ourCursor.getCount() == 0) {
				return lastAccessedCounter;
			}else{
				ourCursor.moveToFirst();
				// u_last_accessed is stored in seconds, as updateLastAppAccess writes it, so it is
				// scaled to milliseconds for Date.
				long TS = ourCursor.getInt(0) * 1000L;
				Log.d("score", "last accessed timestamp:" + TS);
				Date lastAccessedDate = new Date(TS);
				lastAccessedCounter = ourCursor.getInt(1);
				close();
				
				// Both moments are reduced to day, month and year and written back into calendars
				// that keep today's time of day. Their difference is therefore a whole number of
				// calendar days. For example, a last access at 23:00 yesterday and a current time
				// of 01:00 today give a dayDiff of 1, not 0.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				String accessDate, currentDate;
				accessDate = sdf.format(lastAccessedDate);
				currentDate = sdf.format(today.getTime());

				Log.d("score", "last accessed date:" + accessDate);
				Log.d("score", "current date:" + currentDate);
				Log.d("score", "last accessed counter:" + lastAccessedCounter);

				if (accessDate.length() > 0) {
					String[] date = accessDate.split("-");
					String[] todayzdate = currentDate.split("-");
					Calendar thatDay = (Calendar) today.clone();
					thatDay.set(Calendar.DAY_OF_MONTH,
							Integer.parseInt(date[0].trim()));
					thatDay.set(Calendar.MONTH,
							Integer.parseInt(date[1].trim()) - 1);
					thatDay.set(Calendar.YEAR,
							Integer.parseInt(date[2].trim()));

					today.set(Calendar.DAY_OF_MONTH,
							Integer.parseInt(todayzdate[0].trim()));
					today.set(Calendar.MONTH,
							Integer.parseInt(todayzdate[1].trim()) - 1);
					today.set(Calendar.YEAR,
							Integer.parseInt(todayzdate[2].trim()));

					long diff = today.getTime().getTime()
							- thatDay.getTime().getTime();
					dayDiff = diff / (24L * 60 * 60 * 1000);
					Log.d("score", "day diff last accessed:" + dayDiff);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Once the counter has reached the last threshold in SCORE_regularityBonusAt, it wraps to
		// 0 whatever the gap, which starts a new streak cycle.
		if (lastAccessedCounter == AppConsts.SCORE_regularityBonusAt[AppConsts.SCORE_regularityBonusAt.length - 1])
			lastAccessedCounter = 0;
		else {
			// The day after the last access extends the streak. A longer gap restarts it at 1 so
			// the first bonus is paid again. The same day (dayDiff 0) leaves the counter
			// unchanged.
			if (dayDiff == 1) {
				lastAccessedCounter++;
				Log.d("daydiff", "Increment reg counter");
			} else if (dayDiff > 1) {
				// Restart the counter. Give the 1st bonus.
				lastAccessedCounter = 1;
				Log.d("daydiff", "Reset reg counter");
			}
		}

		// The current time is saved on every call, even on the same day, so the next call measures
		// its gap from this visit.
		updateLastAppAccess(userID, System.currentTimeMillis() / 1000L,
				lastAccessedCounter);
		Log.d("score", "Update last accessed:" + (System.currentTimeMillis() / 1000L)
				+ "," + lastAccessedCounter);

		// The stored counter is kept, but a bonus is returned only when at least one calendar day
		// has passed. Repeated launches on the same day therefore return 0, and so does a wrap to
		// 0 at the last threshold.
		lastAccessedCounter = dayDiff > 0 ? lastAccessedCounter : 0; 
		
		return lastAccessedCounter;
	}

	/**
	 * Writes the access time (seconds) and streak counter to the user row and marks it unsynced.
	 */
	public void updateLastAppAccess(long userID, long timestamp, int counter) {
		open();
		Log.d("score", "Update last accessed:" + timestamp + "," + counter);
		ContentValues cv = new ContentValues();
		cv.put("u_last_accessed", timestamp); // updated accessed
		cv.put("u_last_access_counter", counter); // updated counter
		cv.put("u_synched", AppConsts.NOTSYNCED); 

		int status = ourDatabase.update("tb_userdetails", cv, "u_id='" + userID
				+ "'", null);
		close();
		
		if (status < 0) {
			Log.d("score", "Update to user table for lat access details failed");
		}
	}

	/**
	 * Counts this keyboard attempt's LTU detail rows that have a last keystroke. Unlike
	 * getPhrasesCompletedSoFar, it includes retries (every sd_attempt_no) and spans the whole LTU
	 * type range.
	 */
	public int getPhrasesDone(long userID, int kbID, int kbAttemptNo) {
		int phrasesDone= -1;
		
		open();
		try {
			String query = "Select count(*) FROM tb_session_details where sd_u_id = "
					+ userID
					+ " AND sd_keyboard_attempt_no = "
					+ kbAttemptNo
					+ " AND sd_keyboard_id = "
					+ kbID
					+ " AND sd_s_type >= "
					+ AppConsts.LTU_SESSION_TYPE_START
					+ " AND sd_s_type <= "
					+ AppConsts.LTU_SESSION_TYPE_END + " AND sd_ltimestamp >0";

			Log.d("score", "phrases done:" + query);
			Cursor ourCursor = ourDatabase.rawQuery(query, null);
			
			if (ourCursor.getCount() == 0) {
				return phrasesDone;
			}else{
				ourCursor.moveToFirst();
				phrasesDone = ourCursor.getInt(0);
				close();
			}

			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
		return phrasesDone;
		
	}

	/**
	 * Does not open the database. It must run while a caller such as getPhrases holds it open. It
	 * returns [text, id, difficulty code] using the same "easy"/"medium"/other mapping as
	 * getFTUPhrases, and all three entries stay null when the id is not found.
	 */
	public String[] getPhrase(int phraseId) {
		String query = "Select phr_text,phr_id,phr_type from tb_phrases where phr_id = "
				+ phraseId;
		String[] phrase = new String[3];

		try {
			Cursor ourCursor = ourDatabase.rawQuery(query, null);

			int len = ourCursor.getCount();

			if (len == 0) {
				FileOperations.write("Illegal state: Phrase for the phrase ID -" + phraseId + " not found.");
			}

			if (ourCursor.moveToFirst()) {

				phrase[0] = ourCursor.getString(0);
				phrase[1] = ourCursor.getString(1);
				if (ourCursor.getString(2).equals("easy")) {
					phrase[2] = "1";  
				} else if (ourCursor.getString(2).equals("medium")) {
					phrase[2] = "2";
				} else {
					phrase[2] = "3";
				}
			} else {
				FileOperations.write("Illegal state: Problem retrieving phrase for the phrase ID -" + phraseId + ".");
			}
			ourCursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return phrase;
	}

	/**
	 * Looks at sessions that are not complete (status 0 or 1) and sorts by status descending, so
	 * an incomplete session (1) wins over one that is only started (0). Returns [next phrase
	 * number, attempt number], or [-1, -1] when every session is complete or none exist.
	 */
	public int[] getLastSuccessfulFTUPhrase(long userId, int sessionType,
			int kbID) {
		int continueFrom[] = new int[2];

		continueFrom[0] = -1;
		continueFrom[1] = -1;

		open();
		try {
			String query = "SELECT s_continue_from,s_keyboard_attempt_no FROM tb_session WHERE s_u_id= "
					+ userId
					+ " AND s_key_id="
					+ kbID
					+ " AND s_type="
					+ sessionType
					+ " AND s_status<> 2 ORDER BY s_status desc,s_type"; // Status = not 2, select the highest status out of 0 and 1
			Cursor ourCursor = ourDatabase.rawQuery(query, null);

			
			if (ourCursor.getCount() == 0) {
				return continueFrom;
			}else{
				ourCursor.moveToFirst();
				continueFrom[0] = ourCursor.getInt(0); // next phrase to start with
				continueFrom[1] = ourCursor.getInt(1); // attempt no
				close();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return continueFrom;
	}

	/**
	 * LTU version of the lookup above over the whole LTU type range. Among rows of equal status,
	 * the lowest s_type comes first. The third entry returns which LTU stage the row belongs to,
	 * and all three entries are -1 when nothing matches.
	 */
	public int[] getLastSuccessfulLTUPhrase(long userId, int sessionType,
			int kbID) {
		int continueFrom[] = new int[3];

		continueFrom[0] = -1;
		continueFrom[1] = -1;
		continueFrom[2] = -1;

		open();

		try {

			String query = "SELECT s_continue_from,s_keyboard_attempt_no,s_type FROM tb_session WHERE s_u_id= "
					+ userId
					+ " AND s_key_id="
					+ kbID
					+ " AND s_type>="
					+ AppConsts.LTU_SESSION_TYPE_START
					+ " AND s_type<="
					+ AppConsts.LTU_SESSION_TYPE_END
					+ " AND s_status <> 2 ORDER BY s_status desc,s_type"; // Status = not 2, select the highest status out of 0 and 1

			Log.d("dbgm", "LTU query:" + query);
			Cursor ourCursor = ourDatabase.rawQuery(query, null);
			if (ourCursor.getCount() == 0) {
				return continueFrom;
			}else{
				ourCursor.moveToFirst();
				continueFrom[0] = ourCursor.getInt(0); // next phrase to start with
				continueFrom[1] = ourCursor.getInt(1); // attempt no
				continueFrom[2] = ourCursor.getInt(2); // session type

				close();

			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return continueFrom;
	}

	public int addTrainingEntry(long userID, int sessionType, int kbID) {

		int kbAttemptNo;
		
		// getNextKbAttemptNo opens and closes the database itself, so it has to run before this
		// method's own open(). Calling it after would leave this method with a closed handle.
		kbAttemptNo = getNextKbAttemptNo(userID, sessionType, kbID);

		open();

		ContentValues cv = new ContentValues();
		cv.put("s_u_id", userID);
 
		cv.put("s_type", sessionType);

		cv.put("s_key_id", kbID);
		cv.put("s_keyboard_attempt_no", kbAttemptNo);
		Log.d("logger", "kbAttemptNo"+kbAttemptNo);
		cv.put("s_status", 1); // 0 = started, 1 = incomplete, 2 = complete
		// insert returns -1 on failure. The failure is only logged, and the attempt number is
		// returned either way.
		if (ourDatabase.insert("tb_session", null, cv) == -1) {
			Log.d("severe",
					"Could not make a new training session entry for user:"
							+ userID + " KBID:" + kbID + " KBAttempt:"
							+ kbAttemptNo);
			FileOperations.write("Could not make a new training session entry for user:"
							+ userID + " KBID:" + kbID + " KBAttempt:" + kbAttemptNo);
		}

		close();
		
		return kbAttemptNo;
	}

	public int setKbIdSessionTableFTU(long userID, int kbID) {

		// Stamps the user's FTU session rows that are still at status 0 (started) with the
		// keyboard and its next attempt number, and marks them unsynced. Returns the attempt
		// number whether or not any row matched.
		int kbAttemptNo = getNextKbAttemptNo(userID, AppConsts.FTU_SESSIONNO, kbID);

		open();
		ContentValues cv = new ContentValues();
		cv.put("s_key_id", kbID);
		cv.put("s_keyboard_attempt_no", kbAttemptNo);
		cv.put("s_synched", AppConsts.NOTSYNCED);

		int status = ourDatabase.update("tb_session", cv,
				"s_u_id='" + userID + "' AND s_type=" + AppConsts.FTU_SESSIONNO
						+ " AND s_status=0", null);
		Log.d("test", "Update clause1: " + kbAttemptNo 
				+ ",s_u_id='" + userID + "' AND s_type=" + AppConsts.FTU_SESSIONNO + " AND s_status=0");

		if (status < 0) {
			Log.d("dbgm", " setKbIdSessionTableFTU failed");
		}
		close();
		
		return kbAttemptNo;
	}

	public int setKbIdSessionTableLTU(long userID, int kbID) {

		// The attempt number is computed for LTU_SESSION_TYPE_START only. It is then written to
		// every started row in the LTU type range, so all LTU stages of this run share one attempt
		// number.
		int kbAttemptNo = getNextKbAttemptNo(userID, AppConsts.LTU_SESSION_TYPE_START,
				kbID); // LTU

		Log.d("test", "Update clause4: " + kbAttemptNo);

		open();

		ContentValues cv = new ContentValues();
		cv.put("s_key_id", kbID);
		cv.put("s_keyboard_attempt_no", kbAttemptNo);
		cv.put("s_synched", AppConsts.NOTSYNCED);

		int status = ourDatabase.update("tb_session", cv, "s_u_id='" + userID
				+ "' AND s_type>=" + AppConsts.LTU_SESSION_TYPE_START
				+ " AND s_type<=" + AppConsts.LTU_SESSION_TYPE_END
				+ " AND s_status=0", null);
		close();
		
		if (status < 0) {
			Log.d("dbgm", " setKbIdSessionTableLTU failed");
		}

		return kbAttemptNo;
	}

	public int setKbIdSDTFTU(long userID, int kbID) {
		// Applies the same keyboard and attempt stamp to every FTU detail row of the user, without
		// any status filter. It should therefore use the same attempt number as
		// setKbIdSessionTableFTU so that details and sessions line up.
		int kbAttemptNo = getNextKbAttemptNo(userID, AppConsts.FTU_SESSIONNO, kbID);

		Log.d("test", "Update clause2: " + kbAttemptNo);

		open();

		ContentValues cv = new ContentValues();
		cv.put("sd_keyboard_id", kbID);
		cv.put("sd_keyboard_attempt_no", kbAttemptNo);
		cv.put("sd_synched", AppConsts.NOTSYNCED);

		int status = ourDatabase.update("tb_session_details", cv, "sd_u_id='"
				+ userID + "' AND sd_s_type=" + AppConsts.FTU_SESSIONNO + "", null);
		close();
		
		if (status < 0) {
			Log.d("dbgm", " setKbIdSDTFTU failed");
		}

		return kbAttemptNo;
	}

	public int setKbIdSDTLTU(long userID, int kbID) {
		// LTU detail counterpart of setKbIdSDTFTU, covering the whole LTU type range.
		int kbAttemptNo = getNextKbAttemptNo(userID, AppConsts.LTU_SESSION_TYPE_START,
				kbID); // LTU
 
		Log.d("test", "Update clause3: " + kbAttemptNo);

		open();

		ContentValues cv = new ContentValues();
		cv.put("sd_keyboard_id", kbID);
		cv.put("sd_keyboard_attempt_no", kbAttemptNo);
		cv.put("sd_synched", AppConsts.NOTSYNCED);

		int status = ourDatabase.update("tb_session_details", cv, "sd_u_id='"
				+ userID + "' AND sd_s_type>=" + AppConsts.LTU_SESSION_TYPE_START
				+ " AND sd_s_type<=" + AppConsts.LTU_SESSION_TYPE_END, null);
		close();
		
		if (status < 0) {
			Log.d("dbgm", " setKbIdSDTLTU failed");
		}

		// Unlike its sibling setters, this returns the number of updated rows, not the attempt
		// number.
		return status;
	}

	/**
	 * Returns one more than this user's highest completed (status 2) attempt number for the type
	 * and keyboard, or 1 when none is complete. For example, completed attempts 1 and 2 give 3.
	 */
	public int getNextKbAttemptNo(long userID, int sessionType, int kbID) {

		int kbAttemptNo = 1;

		open();

		String query = "Select distinct s_keyboard_attempt_no from tb_session where s_u_id = "
				+ userID
				+ " AND s_type="
				+ sessionType
				+ " AND s_key_id="
				+ kbID
				+ " AND s_status=2 order by s_keyboard_attempt_no desc LIMIT 0,1";

		Log.d("test", "getnextKBAttemptNo:" + query);

		Cursor ourCursor = ourDatabase.rawQuery(query, null);

		int len = ourCursor.getCount();

		if (len == 0) {
			close();
			kbAttemptNo = 1;
			FileOperations.write("Illegal state: There should more than 1 entry in the session table for the user. Should not need to create new ones.");
			Log.d("test", "No rows found.");
		} else {
			ourCursor.moveToFirst();
			int id = ourCursor.getInt(0);
			close();
			kbAttemptNo = id + 1;
			Log.d("test", "Last KBattemptNo found:" + id);
		}

		return kbAttemptNo;
	}

	public int updateSTEntry(long userId, int sessionType, int kbID, int kbAttemptNo,
			int rating, long sessionStartTS, long sessionEndTS,
			int sessionstatus) {
		// Updates rating and timestamps for ST table.
		 
		int status = 0;
		open();
		ContentValues cv = new ContentValues();
		// A rating or timestamp of 0 means "leave the stored value unchanged". Status and the
		// unsynced flag are always written, so cv is never empty and the update always runs. The
		// return value is the number of session rows changed.
		if (rating != 0) {
			cv.put("s_rating", rating);
		}
		if (sessionStartTS != 0) {
			cv.put("s_start_time", sessionStartTS);
		}
		if (sessionEndTS != 0) {
			cv.put("s_end_time", sessionEndTS);
		}
		cv.put("s_status", sessionstatus);
		cv.put("s_synched", AppConsts.NOTSYNCED);
		if (cv.size() > 0) {
			Log.d("db",
					"Update ST entry:s_u_id='" + userId + "' AND s_type="
							+ sessionType + " AND s_key_id=" + kbID
							+ " AND s_keyboard_attempt_no=" + kbAttemptNo);
			status = ourDatabase.update("tb_session", cv, "s_u_id='" + userId
					+ "' AND s_type=" + sessionType + " AND s_key_id=" + kbID
					+ " AND s_keyboard_attempt_no=" + kbAttemptNo, null);
		}
		close();
		
		return status;
	}

	public long addTrainingDetails(long userID, int sessionType, int kbID,
			int kbAttemptNo, int userPhraseNo, int userPhraseID, long startTS,
			long endTS, String phraseTyped, String log, int editDist,
			int attempt) {

		open();

		// An attempt number of -1 is the "not found" value from the lookup methods above. The same
		// -1 that insert returns on failure is returned here, so callers check a single value.
		if (kbAttemptNo == -1) {
			FileOperations.write("Illegal state: kbAttemptNo is -1");
			return -1l;
		}

		ContentValues cv = new ContentValues();
		cv.put("sd_u_id", userID);
		cv.put("sd_s_type", sessionType);
		cv.put("sd_keyboard_id", kbID);
		cv.put("sd_keyboard_attempt_no", kbAttemptNo);
		cv.put("sd_attempt_no", attempt);
		cv.put("sd_phr_seq_no", userPhraseNo);
		cv.put("sd_phr_id", userPhraseID);
		cv.put("sd_ftimestamp", startTS);
		cv.put("sd_ltimestamp", endTS);
		cv.put("sd_phrase_typed", phraseTyped);
		cv.put("sd_keystroke_logs", log);
		cv.put("sd_edit_distance", editDist);
		cv.put("sd_synched", AppConsts.NOTSYNCED);

		// On success this is the new row id of the detail row, which is marked unsynced for
		// upload.
		long status = ourDatabase.insert("tb_session_details", null, cv);

		close();
		return status;
	}

	public int setContinueFrom(long userId, int sessionType, int kbID, int kbAttemptNo,
			int continueFrom) {

		int status = 0;
		// Stores the finished phrase index plus one, which is the next phrase to type. For
		// example, finishing phrase 5 stores 6. getPhrasesCount subtracts the 1 again to get the
		// count typed.
		int total = continueFrom + 1;
		open();

		ContentValues cv = new ContentValues();
		cv.put("s_continue_from", total);
		cv.put("s_synched", AppConsts.NOTSYNCED);
		status = ourDatabase.update("tb_session", cv, "s_u_id='" + userId
				+ "' AND s_type=" + sessionType + " AND s_key_id=" + kbID
				+ " AND s_keyboard_attempt_no=" + kbAttemptNo, null);

		close();
		
		return status;
	}

	/**
	 * Counts completed training sessions on this keyboard for all users. A count of 0 and an empty
	 * cursor both give false.
	 */
	public boolean isAtleastOneTrainingDone(int kbID) {
		boolean trainingDone = false;
		int trainingsCompletedCount;

		open();
		Cursor ourCursor;
		String query = "Select  count(*) c from tb_session where s_type="
				+ AppConsts.TRAINING_SESSIONTYPE + " AND s_key_id=" + kbID
				+ " AND s_status=2";
		Log.d("dbgm", "Is atleast one training done:" + query);
		ourCursor = ourDatabase.rawQuery(query, null);

		int len = ourCursor.getCount();
		if (len == 0) {
			close();
			FileOperations.write("No training completed yet for KB with KB id." + kbID);
		} else {

			ourCursor.moveToFirst();
			trainingsCompletedCount = ourCursor.getInt(0);
			close();
			
			if (trainingsCompletedCount > 0) {
				trainingDone = true;
			}
		}

		return trainingDone;
	}

	/**
	 * Same check for completed FTU sessions on the keyboard.
	 */
	public boolean isAtleastOneFTUDone(int kbID) {
		boolean ftuDone = false;
		int ftuCompletedCount;

		open();
		Cursor ourCursor;
		String query = "Select  count(*) c from tb_session where s_type="
				+ AppConsts.FTU_SESSIONNO + " AND s_key_id=" + kbID
				+ " AND s_status=2";
		Log.d("dbgm", "Is atleast one FTU done:" + query);
		ourCursor = ourDatabase.rawQuery(query, null);

		int len = ourCursor.getCount();
		if (len == 0) {
			close();
			FileOperations.write("No FTU completed yet for KB with KB id." + kbID);
			Log.d("dbgm", "No FTU completed yet for KB with KB id." + kbID);
		} else {

			ourCursor.moveToFirst();
			ftuCompletedCount = ourCursor.getInt(0);
			close();
			
			Log.d("dbgm", "FTU completed count:" + ftuCompletedCount);
			if (ftuCompletedCount > 0) {
				ftuDone = true;
			}
		}

		return ftuDone;
	}

	/**
	 * Only sessions of type LTU_SESSION_TYPE_END count, so LTU is treated as done only when its
	 * final stage is complete.
	 */
	public boolean isAtleastOneLTUDone(int kbID) {
		boolean ltuDone = false;

		int ltuCompletedCount;

		open();
		Cursor ourCursor;
		String query = "Select  count(*) c from tb_session where s_type = "
				+ AppConsts.LTU_SESSION_TYPE_END + " AND s_key_id=" + kbID
				+ " AND s_status=2";
		Log.d("dbgm", "Is atleast one LTU done:" + query);
		ourCursor = ourDatabase.rawQuery(query, null);

		int len = ourCursor.getCount();
		if (len == 0) {
			close();
			FileOperations.write("No LTU completed yet for KB with KB id." + kbID);
		} else {

			ourCursor.moveToFirst();
			ltuCompletedCount = ourCursor.getInt(0);
			close();
			
			if (ltuCompletedCount > 0) {
				ltuDone = true;
			}
		}

		return ltuDone;
	}

	public int updateSessionDetails(long userID, int sessionType, int phraseid,
			long startTS, long endTS, String textTyped, String log,
			int editDist, int attempt, int kbID, int kbAttemptNo, int score) {

		open();
		ContentValues cv = new ContentValues();
		// Only positive timestamps, edit distance and score, and non-empty text and log overwrite
		// stored values. This means an edit distance or score of 0 cannot be written by this
		// method. textTyped and log must be non-null.
		if (startTS > 0)
			cv.put("sd_ftimestamp", startTS);

		if (endTS > 0)
			cv.put("sd_ltimestamp", endTS);

		if (textTyped.length() > 0)
			cv.put("sd_phrase_typed", textTyped);

		if (log.length() > 0)
			cv.put("sd_keystroke_logs", log);
		if (editDist > 0)
			cv.put("sd_edit_distance", editDist);

		if (score > 0)
			cv.put("sd_score", score);

		cv.put("sd_synched", AppConsts.NOTSYNCED);

		Log.d("test", "update session clause: sd_u_id=" + userID
				+ " AND sd_s_type=" + sessionType + " AND sd_phr_id = "
				+ phraseid + " AND sd_attempt_no = " + attempt
				+ " AND sd_keyboard_id = " + kbID
				+ " AND sd_keyboard_attempt_no = " + kbAttemptNo);

		// The row is found by user, type, phrase id, phrase attempt, keyboard and keyboard attempt
		// together. Returns the number of updated rows, which is 0 when that detail row does not
		// exist yet.
		int status = ourDatabase
				.update("tb_session_details",
						cv,
						"sd_u_id=" + userID + " AND sd_s_type=" + sessionType
								+ " AND sd_phr_id = " + phraseid + "" + " AND"
								+ " sd_attempt_no = " + attempt
								+ " AND sd_keyboard_id = " + kbID
								+ " AND sd_keyboard_attempt_no = "
								+ kbAttemptNo, null);
		Log.d("test", "local update sd::" + status);
		close();
		
		return status;
	}

	public long insertBenchMarkValues(int session_type, int sequenceNumber,
			int keyboardid, int score) {
		// Only the sequence number and speed value are stored; the keyboard and type columns of
		// tb_speed_benchmark stay NULL.
		ContentValues cv = new ContentValues();
		cv.put("speed_sequence_number", sequenceNumber);
		cv.put("speed_cpm_value", score);

		open();

		long status = ourDatabase.insert("tb_speed_benchmark", null, cv);

		close();
		
		return status;
	}

	public long getBenchMarkTableCount() {

		long status = -1;

		// Returns the benchmark row count, or -1 if no row could be read.
		String query = "SELECT count(*) c FROM tb_speed_benchmark";

		Log.d("speed", query);

		open();

		Cursor ourCursor = ourDatabase.rawQuery(query, null);

		if (ourCursor.moveToFirst()) {
			status = ourCursor.getInt(0);
		}

		close();
		
		return status;

	}

	public HashMap getBenchmarkValues(int keyboardid) {

		HashMap<Integer, Integer> speeds2 = new HashMap<Integer, Integer>();

		// Maps sequence number to benchmark cpm over the whole table. If a sequence number appears
		// twice, the later row overwrites the earlier one. The returned HashMap keeps no order, so
		// callers should sort by key if order matters.
		String query = "SELECT speed_sequence_number, speed_cpm_value FROM tb_speed_benchmark ORDER BY speed_sequence_number";

		Log.d("speed", query);

		open();

		Cursor ourCursor = ourDatabase.rawQuery(query, null);

		while (ourCursor.moveToNext()) {
			speeds2.put(ourCursor.getInt(0), ourCursor.getInt(1));
		}

		close();
		
		return speeds2;
	}

	public HashMap getMySpeedValues(int keyboardid, int attemptNo) {
		HashMap<Integer, Integer> speeds2 = new HashMap<Integer, Integer>();

		// Maps phrase sequence number to the stored score for LTU detail rows of this keyboard
		// attempt that were started (sd_ftimestamp > 0). This runs across all users.
		String query = "SELECT sd_phr_seq_no,sd_score, LENGTH(phr_text) ptext,sd_edit_distance"
				+ " FROM tb_session_details INNER JOIN tb_phrases ON phr_id = sd_phr_id WHERE sd_keyboard_id = "
				+ keyboardid
				+ " AND sd_keyboard_attempt_no = "
				+ attemptNo
				+ " AND sd_ftimestamp > 0 AND sd_s_type >="
				+ AppConsts.LTU_SESSION_TYPE_START
				+ " AND sd_s_type <="
				+ AppConsts.LTU_SESSION_TYPE_END
				+ " ORDER BY sd_phr_seq_no";

		Log.d("speed", query);

		open();

		Cursor ourCursor = ourDatabase.rawQuery(query, null);

		while (ourCursor.moveToNext()) {
			// The error rate is edit distance over target phrase length, as a percentage. For
			// example, 3 edits on a 20-character phrase give 15% and are kept, while 5 edits give
			// 25% and are dropped. The cut is strictly below 20, whereas getBestCPM also accepts
			// exactly 20%.
			double edPercent = ((ourCursor.getInt(3) * 1.0) / ourCursor
					.getInt(2)) * 100.0;
			Log.d("speed", "xml:my error:" + edPercent);

			if (edPercent < 20.0) {
				int score = ourCursor.getInt(1);
				speeds2.put(ourCursor.getInt(0), score);
				Log.d("speed",
						"xml:this added " + ourCursor.getInt(0) + ","
								+ ourCursor.getInt(1));
			}
		}

		close();
		return speeds2;
	}

	/**
	 * Lazily created singleton for database "lanrizo_db" at schema version 1. Raising the version
	 * triggers onUpgrade.
	 */
	public static class DbHelper extends SQLiteOpenHelper {
		/**
		 * The first Context passed in is the one the helper keeps; later getInstance calls return
		 * the same helper and ignore their argument.
		 */
		private static DbHelper sInstance;

		private DbHelper(Context context) {
			// The database file is named "lanrizo_db" and created with no cursor factory.
			super(context, "lanrizo_db", null, 1);

		}

		public static DbHelper getInstance(Context context) {

			if (sInstance == null) {
				sInstance = new DbHelper(context);
			}
			return sInstance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Each table is created inside its own try. If one CREATE fails, the error is logged
			// and the remaining tables are still created.
			try {
				// Table user details
				db.execSQL("CREATE TABLE tb_userdetails (u_id INTEGER, u_mac_address TEXT , u_fname TEXT , u_lname TEXT , u_username TEXT , u_age TEXT , u_gender TEXT , u_location INTEGER DEFAULT 0 , u_phone TEXT, u_email TEXT, u_screensize TEXT, u_last_updated TEXT , u_reinstall_flag INTEGER DEFAULT 0, u_synched INTEGER DEFAULT 0, u_last_accessed INTEGER DEFAULT 0, u_last_access_counter INTEGER DEFAULT 0, u_data_stable_flag INTEGER DEFAULT 0, u_phrase_table_count INTEGER DEFAULT 0, u_tappoji_responses_count INTEGER DEFAULT 0, u_session_table_count INTEGER DEFAULT 0, u_session_details_table_count INTEGER DEFAULT 0 ) ;");
			} catch (Exception ex) {
				Log.e("logger", "Table tb_userdetails is not created");
				ex.printStackTrace();
			}

			try {
				// Table session
				db.execSQL("CREATE TABLE tb_session (s_u_id INTEGER, s_id INTEGER DEFAULT 0, s_type INTEGER, s_key_id INTEGER, s_keyboard_attempt_no INTEGER, s_rating INTEGER , s_start_time INTEGER DEFAULT 0, s_end_time INTEGER DEFAULT 0, s_continue_from INTEGER DEFAULT 1, s_last_updated TEXT , s_status INTEGER DEFAULT 0, s_synched INTEGER DEFAULT 0, s_row_id INTEGER DEFAULT 0, s_best_cpm INTEGER DEFAULT 0, s_score INTEGER DEFAULT 0);");
			} catch (Exception ex) {
				Log.e("logger", "Table tb_session is not created");
				ex.printStackTrace();
			}
			try {
				// Table session details
				db.execSQL("CREATE TABLE tb_session_details (sd_u_id INTEGER, sd_s_id INTEGER DEFAULT 0, sd_s_type INTEGER, sd_phr_seq_no INTEGER, sd_phr_id INTEGER , sd_ftimestamp INTEGER DEFAULT 0, sd_ltimestamp INTEGER DEFAULT 0, sd_phrase_typed TEXT , sd_keystroke_logs TEXT , sd_edit_distance INTEGER , sd_attempt_no INTEGER , sd_last_updated TEXT, sd_keyboard_attempt_no INTEGER, sd_keyboard_id INTEGER, sd_row_id INTEGER DEFAULT 0, sd_score INTEGER DEFAULT 0, sd_synched INTEGER DEFAULT 0);");
			} catch (Exception ex) {
				Log.e("logger", "Table tb_session_details is not created");
				ex.printStackTrace();
			}
			try {
				// Table phrases
				db.execSQL("CREATE TABLE tb_phrases (phr_id INTEGER, phr_type TEXT, phr_category TEXT, phr_text TEXT, phr_last_updated TEXT, phr_synched INTEGER DEFAULT 0);");
				
			} catch (Exception ex) {
				Log.e("logger", "Table tb_phrases is not created");
				ex.printStackTrace();
			}

			try {
				// Table Keyboard
				db.execSQL("CREATE TABLE tb_keyboard (keyboard_id INTEGER, keyboard_name TEXT, keyboard_ime_name TEXT, keyboard_last_updated TEXT, keyboard_record_id TEXT, keyboard_synched INTEGER DEFAULT 0);");
				
			} catch (Exception ex) {
				Log.e("logger", "Table tb_keyboard is not created");
				ex.printStackTrace();
			}

			try {
				// Table leaderboard
				db.execSQL("CREATE TABLE tb_leader_board (lb_id INTEGER DEFAULT 0, lb_row_id INTEGER DEFAULT 0, lb_u_id INTEGER DEFAULT 0, lb_username TEXT, lb_keyboard_id INTEGER DEFAULT 0, lb_keyboard_name TEXT, lb_keyboard_attempt_no INTEGER DEFAULT 0, lb_score INTEGER DEFAULT 0, lb_rank INTEGER DEFAULT 0, lb_phrases_typed INTEGER DEFAULT 0, lb_location TEXT, lb_location_name TEXT, lb_last_updated TEXT, lb_created_date TEXT, lb_synched INTEGER DEFAULT 0);");
				
			} catch (Exception ex) {
				Log.e("logger", "Table tb_leader_board is not created");
				ex.printStackTrace();
			}
			// ch_sequence_no INTEGER PRIMARY KEY becomes the rowid, so inserts that leave it out
			// are numbered automatically in insertion order.
			try {
				// Table Chat History
				db.execSQL("CREATE TABLE tb_chat_history (ch_u_id INTEGER, ch_session_type INTEGER, ch_key_id INTEGER, ch_attempt_no INTEGER, ch_timestamp INTEGER DEFAULT 0 , ch_sequence_no INTEGER PRIMARY KEY, ch_text TEXT , ch_chat_side_id INTEGER , ch_last_updated TEXT,ch_created_date TEXT,ch_synched INTEGER DEFAULT 0);");
				
			} catch (Exception ex) {
				Log.e("logger", "Table tb_chat_history is not created");
				ex.printStackTrace();
			}
			try {
				// Table Tappoji Responses
				db.execSQL("CREATE TABLE tb_tappoji_responses (tr_r_id INTEGER, tr_r_type INTEGER, tr_star_value INTEGER, tr_response_text TEXT , tr_last_updated TEXT,tr_created_date TEXT,tr_synched INTEGER DEFAULT 0);");
				
			} catch (Exception ex) {
				Log.e("logger", "Table tb_tappoji_responses is not created");
				ex.printStackTrace();
			}
			try {
				// Table Locations
				db.execSQL("CREATE TABLE tb_location (loc_id INTEGER, loc_name TEXT, loc_district TEXT, loc_pin TEXT , loc_description TEXT , loc_synched INTEGER DEFAULT 0);");
				
			} catch (Exception ex) {
				Log.e("logger", "Table tb_location is not created");
				ex.printStackTrace();
			}

			try {
				// Table SpeedBenchmark
				db.execSQL("CREATE TABLE tb_speed_benchmark (speed_keyboardid INTEGER, speed_sequence_number INTEGER, speed_stype INTEGER, speed_cpm_value INTEGER DEFAULT 0);");
				
			} catch (Exception ex) {
				Log.e("logger", "Table tb_speed_benchmark is not created");
				ex.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// An upgrade throws away all local data and rebuilds the schema through onCreate.
			// tb_speed_benchmark is not in this list, so its CREATE in onCreate fails on the
			// existing table and is caught, leaving that table's rows in place.
			db.execSQL("DROP TABLE IF EXISTS tb_userdetails");

			db.execSQL("DROP TABLE IF EXISTS tb_session");

			db.execSQL("DROP TABLE IF EXISTS tb_session_details");

			db.execSQL("DROP TABLE IF EXISTS tb_phrases");

			db.execSQL("DROP TABLE IF EXISTS tb_keyboard");

			db.execSQL("DROP TABLE IF EXISTS tb_leader_board");

			db.execSQL("DROP TABLE IF EXISTS tb_chat_history");

			db.execSQL("DROP TABLE IF EXISTS tb_tappoji_responses");

			db.execSQL("DROP TABLE IF EXISTS tb_location");

			onCreate(db);

		}

	}

}
