/*
 * Main hub screen after login: it opens the local database, works out the user's progress state
 * from training, FTU and LTU session records, stores that state and per-keyboard markers in
 * default shared preferences, then enables or disables the level and change-keyboard buttons from
 * it. checkUserStates must run before processUserState, because the latter reads the "userstate"
 * value that the former writes. Clicks launch the Training, FirstTimeUsability and LTU screens by
 * action name for a result, and each result triggers a silent upsync through serverSync. The
 * preferences, editor, database, sync object and progress dialog are static, so other code can
 * share them.
 */
package com.lanrizo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

public class Dashboard extends Activity implements View.OnClickListener{
	
	private Button level2, level3, changeKB, back, testing, play, upsynch, check_db_state,editProfile;
	private long userID;
	
	private int kbID;
	private TextView tv;

	private static int userState;
	/**
	 * Each status row is {keyboard id, status, count}, where status 1 means started and 2 means
	 * completed; levelsUnlocked holds the unlocked level, from 0 to 3, for each keyboard id.
	 */
	private int[][] trainingCount,ftuCount,ltuCount;
	private int[] levelsUnlocked;
	
	private RelativeLayout levelParent;
	public static SharedPreferences preferences;  
    public static SharedPreferences.Editor editor;
    public static serverSync ss;
    public static Database db;
    /**
     * A non-cancelable message dialog that is handed to every sync call.
     */
    public static AlertDialog prgDialog;
    private Button toggle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		
		check_db_state=(Button)findViewById(R.id.check);
		
		upsynch=(Button)findViewById(R.id.upsynch);
		editProfile = (Button)findViewById(R.id.lb_editprofile);
		testing=(Button)findViewById(R.id.testing);
		
		play = (Button) findViewById(R.id.level1);
		level2 =  (Button) findViewById(R.id.level2);
		level3 =  (Button) findViewById(R.id.level3);
		changeKB =  (Button) findViewById(R.id.lb_chgkeyboard);
		back =  (Button) findViewById(R.id.back);
		tv = (TextView) findViewById(R.id.lb_tv);
		
		check_db_state.setOnClickListener(this);
		// The check button keeps its listener but starts hidden.
		check_db_state.setVisibility(View.INVISIBLE);
		
		upsynch.setOnClickListener(this);
		editProfile.setOnClickListener(this);
		testing.setOnClickListener(this);
		play.setOnClickListener(this);
		level2.setOnClickListener(this);
		level3.setOnClickListener(this);
		changeKB.setOnClickListener(this);
		back.setOnClickListener(this);
		
		levelParent = (RelativeLayout) findViewById(R.id.levelParent);

		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		
		db = new Database(this);
		ss = new serverSync(getApplicationContext());
		
		AppConsts.setFont(this);
		prgDialog = new AlertDialog.Builder(this).create();
		prgDialog.setMessage(getResources().getText(R.string.synch));
		prgDialog.setCancelable(false);
		
		// The database must be open before the keyboard-id and status queries below; a failure
		// here is only printed.
		try {db.open();
		} catch (Exception e) {e.printStackTrace(); }
		
		tv.setText(getResources().getString(R.string.selected_keyboard)+": "+preferences.getString("selectedkeyboard", ""));
		// kbID is fixed at creation and serves both as the index into levelsUnlocked and in the
		// "kb"+kbID preference keys.
		kbID = db.getKeyboardId(preferences.getString("selectedkeyboardime",""));
		userID = preferences.getLong("userid",-1);
		// The testing button shows only when this preference is 0; a missing key defaults to 1 and
		// hides it.
		if(preferences.getInt("upsyn_to_production_database", 1) == 0)
			testing.setVisibility(View.VISIBLE);
		else
			testing.setVisibility(View.INVISIBLE);

		checkUserStates();
		processUserState();
		
	}
        
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Derives the state code (2 select keyboard, 3 training, 4 finalise, 5 FTU started, 6 LTU
	 * started, 7 or 8 LTU finished) and saves it as "userstate", filling levelsUnlocked on the
	 * way.
	 */
	public void checkUserStates(){		
		
		// This stored value goes into the static field, but processUserState reads the preference
		// again, after this method has updated it.
		userState = preferences.getInt("userstate",2);
		// isThisFirstAttemptOnGame always returns true, so the full calculation runs on every
		// creation.
		boolean thisIsFirstAttempt = isThisFirstAttemptOnGame(userID);
		if(thisIsFirstAttempt){
			Log.d("dbgm","This is first attempt");
			//retrieve user's training count from db
			trainingCount =  db.getTrainingStatus(userID,kbID);
			// With no training rows, levelsUnlocked is never built and the state stays 2.
			if(trainingCount == null || trainingCount.length == 0 ){
				Log.d("dbgm", "****STATE 2:SELECT KEYBOARD****");
				editor.putInt("userstate",2);
				editor.apply();
			}
			else{
	    		int arraySize = trainingCount.length;
				int completedTrainings = 0;
				
				// The array is sized one past the keyboard count so keyboard ids index it
				// directly; for example 3 keyboards give length 4, with ids 1 to 3 used.
				levelsUnlocked = new int[db.getKeyboardCount() + 1];
				Log.d("dbgm","Keyboard count:" + levelsUnlocked.length);
	    		for(int i=0; i<arraySize; i++){
	    			//check the counts
	    			//if at least one keyboard has been completed, set level = 2. 
	    			if(trainingCount[i][1] == 2 && (trainingCount[i][2] >= 1)){
	    				completedTrainings ++;
	    				levelsUnlocked[trainingCount[i][0]] = 2;
	    			}
	    			else if(trainingCount[i][1] == 1 && (trainingCount[i][2] >= 1)){
	    				levelsUnlocked[trainingCount[i][0]] = 1;
	    			}	
	    		}
				if(completedTrainings == 0){
					Log.d("dbgm", "****STATE 3:TRAINING ONGOING****");
					editor.putInt("userstate",3);
					editor.apply();
	    		}
				else{
					//retrieve FTU count data from DB if there is at least one completed training
					int completedFTU=0;
					ftuCount = db.getFTUStatus(userID);
					// completedTrainings is always above zero in this branch, so a missing FTU
					// record alone yields state 4.
					if(completedTrainings > 0 && ftuCount == null){
						Log.d("dbgm", "****STATE 4:FINALISE KEYBOARD****");
						editor.putInt("userstate",4);
						editor.apply();
					}
					else{
						arraySize = ftuCount.length;
						int i;
						// Stops at the first row with a started or completed FTU. That keyboard
						// gets level 3 (completed) or 2 (started), and every other keyboard is
						// cleared to 0. The marker written is 6 or 5, keyed by kbID rather than by
						// the row's keyboard id.
						for(i = 0; i< arraySize; i++){
							if(ftuCount[i][1] == 2 && (ftuCount[i][2] >= 1)){
								completedFTU++;
								Log.d("dbgm", "atleast one ftu completed"+ i);
								Log.d("dbgm", "on this keybd id "+ ftuCount[i][0]);
								levelsUnlocked[ftuCount[i][0]] = 3;
								
								editor.putInt("kb"+kbID, 6);
								disableOtherKeyboards(ftuCount[i][0]);//disable other keyboards that were selected when change keyboard was unlocked
								break;//exit for statement
							}
							else if(ftuCount[i][1] == 1 && (ftuCount[i][2] >= 1)){
								Log.d("dbgm", "ftu started not completed");
								levelsUnlocked[ftuCount[i][0]] = 2;
								editor.putInt("kb"+kbID, 5);
								disableOtherKeyboards(ftuCount[i][0]);//disable other keyboards that were selected when change keyboard was unlocked
								break;//exit for statement
							}										
						}
						// commit writes the marker synchronously before the keyboard detail
						// lookup.
						editor.commit();
						
						// i still indexes the row that ended the loop, and that row's keyboard
						// name and IME are saved as the finalised keyboard.
						ContentValues cv =  db.getKeyboardDetails(ftuCount[i][0]);
						editor.putString("finalisedkeyboard",cv.getAsString("keyboard_name"));
						editor.putString("finalisedkeyboardime",cv.getAsString("keyboard_ime_name"));
						editor.apply();
						//retrieve ltu details
	
						ltuCount = db.getLTUStatus(userID);
						//if ltu has not started, you are in state 5
						if(ltuCount == null){
								Log.d("dbgm", "****STATE 5:STARTED FTU****");
	
								editor.putInt("userstate",5);
								editor.apply();
						}
						//check for completion of at least one ltu. if yes state 7 or 8
						//if no, state 6
						
						else{
							arraySize = ltuCount.length;
							int completedLTU = 0;
							for(i = 0; i< arraySize; i++){
								// LTU counts as complete only with status 2 and a count covering
								// every session type from START to END inclusive; if START were 1
								// and END 4, the count would have to be at least 4.
								if(ltuCount[i][1] == 2 && (ltuCount[i][2] >= (AppConsts.LTU_SESSION_TYPE_END - AppConsts.LTU_SESSION_TYPE_START +1))){
									completedLTU++;
									
									// States 8 and 7 both return at once, which skips the state 6
									// and finalised-keyboard writes below.
									if(isPhysicalCompetitionDone()){
										//unlock all keyboards
										enableAllKeyboards();
										Log.d("dbgm", "****STATE 8:FINISHED LTU POST 2016 COMPETITION****");
										editor.putInt("userstate",8);
										editor.putInt("kb"+kbID, 8);
										editor.apply();
									}
									else{
										Log.d("dbgm", "****STATE 7:FINISHED LTU PRE 2016 COMPETITION****");
										editor.putInt("userstate",7);
										editor.putInt("kb"+kbID, 7);
										editor.apply();
									}
									return;
								}
								else if(ltuCount[i][1] == 1 && (ltuCount[i][2] >= 1)){//just started
									levelsUnlocked[ltuCount[i][0]]=3;
									editor.putInt("kb"+kbID, 6);
									editor.apply();
									disableOtherKeyboards(ltuCount[i][0]);
									break;
								}
							}
							// Reached when no row had a completed LTU; the keyboard of the row at
							// i is saved as finalised and the state becomes 6.
							Log.d("dbgm", "****STATE 6:STARTED LTU****");
							ContentValues cv2 =  db.getKeyboardDetails(ltuCount[i][0]);
							editor.putString("finalisedkeyboard",cv2.getAsString("keyboard_name"));
							editor.putString("finalisedkeyboardime",cv2.getAsString("keyboard_ime_name"));
							editor.putInt("userstate",6);
							editor.apply();
							}
					}
				}
			}
		}
	}
	
	/**
	 * Maps the saved state onto button enabled flags, using the selected keyboard id read again
	 * from preferences. Any exception is printed and leaves the buttons as they were.
	 */
	private void processUserState(){
		int userState = preferences.getInt("userstate", 2);
		int selectedKeyboardID = db.getKeyboardId(preferences.getString("selectedkeyboardime", ""));
		
		try{
			switch(userState){
			case 2://Selecting keyboard
				Log.d("dbgm", "State 2: State set to Keyboard selected");
				// State 2 changes the buttons only when a keyboard name has been saved.
				if(preferences.getString("selectedkeyboard", "").length() > 0){
					Log.d("dbgm", "Keyboard selected, jump to keyboard details screen");
					//disable play levels and unlock change keyboard
					changeKB.setEnabled(true);
					level2.setEnabled(false);
					level3.setEnabled(false);
				}
				else{
					Log.d("dbgm", "Illegal state: State set to Keyboard selected, but keyboardname not found in shared preferences");
				}
				break;
			case 3://training ongoing
				Log.d("dbgm", "Training ongoing");
				changeKB.setEnabled(true);
				// The loop acts only when selectedKeyboardID lies between 1 and length-1, so it
				// works as a range check: with length 4 and id 2 the buttons are set once, and
				// with id -1 nothing changes.
				for(int i=1; i< levelsUnlocked.length; i++){
					if(selectedKeyboardID == i){
						level2.setEnabled(false);
						level3.setEnabled(false);
					}
				}
				break;
			case 4://finalise keyboard
				Log.d("dbgm","Finalise keyboard");
				changeKB.setEnabled(true);
				for(int i=1; i< levelsUnlocked.length; i++){
					if(selectedKeyboardID == i){
						level2.setEnabled(true);
						level3.setEnabled(false);
					}
				}
				break;
			case 5://started FTU
				Log.d("dbgm","Selected keyboard id "+selectedKeyboardID);
				//lock changekb screen
				changeKB.setEnabled(false);
				for(int i=1; i< levelsUnlocked.length; i++){
					Log.d("dbgm","level unlocked by KBID " + i + "::" + levelsUnlocked[i]);
					if(selectedKeyboardID == i){
						Log.d("dbgm","curr selected keyb ID " + i + "::" + levelsUnlocked[i]);
						// In state 5 the stored level decides which button opens: 2 enables FTU
						// and 3 enables LTU; levels 0 or 1 leave both as they were.
						if(levelsUnlocked[i] == 2){//just started keyboard FTU
						level2.setEnabled(true);
						level3.setEnabled(false);
						}
						else if(levelsUnlocked[i] == 3){ //complested keyboard FTU
						level2.setEnabled(false);
						level3.setEnabled(true);
						}
					}
				}
				break;
			case 6://started LTU
				changeKB.setEnabled(false);
				for(int i=1; i< levelsUnlocked.length; i++){
					if(selectedKeyboardID == i){
						level2.setEnabled(false);
						level3.setEnabled(true);
					}
				}
				break;
			// State 7, and by default state 8 or any other code, enables every button.
			case 7://finished pre-competition selected level
				changeKB.setEnabled(true);
				level2.setEnabled(true);
				level3.setEnabled(true);
				break;
			default:
				changeKB.setEnabled(true);
				level2.setEnabled(true);
				level3.setEnabled(true);
					break;	
			}
			}
			catch(Exception ex){
				ex.printStackTrace();

			}
	}

	/**
	 * Always true, whatever the user id.
	 */
	private boolean isThisFirstAttemptOnGame(long userID){
		return true;
	}
	/**
	 * Sets every level to 0 except at the given keyboard id, index 0 included.
	 */
	private void disableOtherKeyboards(int exceptThisKeyboard){
		
		int arraySize = levelsUnlocked.length;
		for(int i = 0; i< arraySize; i++){
			if(i != exceptThisKeyboard){
				levelsUnlocked[i] = 0; 
			}
		}
	}
	/**
	 * Sets every keyboard to level 3.
	 */
	private void enableAllKeyboards(){
		
		int arraySize = levelsUnlocked.length;
		for(int i = 0; i< arraySize; i++){
			levelsUnlocked[i] = 3; 
		}
	}
	/**
	 * True only when the stored flag is positive; a missing key defaults to -1 and gives false.
	 */
	private boolean isPhysicalCompetitionDone(){
	//check this from the default shared preferences
		if(preferences.getInt("physical_competition_done",-1) > 0 && preferences.getInt("physical_competition_done",-1) != 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_test, menu);
		return true;
	}

	/**
	 * Request codes 1, 2 and 3 match the Training, FTU and LTU launches in onClick. Each one
	 * upsyncs without showing the dialog, and only when online; resultCode and data are ignored.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1:
        	//check if online, then upsync
        	ss.hideDialog = true;
    		if(ss.isOnline()){
    			ss.returnActivity =  ".Dashboard";
    			ss.onUpSync(1,prgDialog);
    		}
            break;
        case 2:
        	//check if online, then upsync
        	ss.hideDialog = true;
    		if(ss.isOnline()){
    			ss.returnActivity =  ".Dashboard";
    			ss.onUpSync(1,prgDialog);
    		}
            break;
             

        case 3:
        	//check if online, then upsync
        	ss.hideDialog = true;
    		if(ss.isOnline()){
    			ss.returnActivity =  ".Dashboard";
    			ss.onUpSync(1,prgDialog);
    		}
        	break;
        }
    }


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.level1:
			// Training takes the keyboard id read fresh from preferences, while the FTU and LTU
			// launches below pass kbID from creation.
			Intent intent1 = new Intent(".Training");
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			int kbid = db.getKeyboardId(preferences.getString("selectedkeyboardime",""));
			intent1.putExtra("keyboardid", kbid);
			startActivityForResult(intent1, 1);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		
		case R.id.level2:
			Log.d("dbgm", "Finalise keyboard and Start FTU");
			// FTU opens directly only when the state is 5 and the selected keyboard's FTU has
			// started; otherwise the confirmation dialog, which finalises the keyboard, is shown.
			if(preferences.getInt("userstate", -1) == 5 && levelsUnlocked[kbID] == 2){
				Intent intent = new Intent(".FirstTimeUsability");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("keyboardid", kbID);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
			else{
				showFinaliseDialog();
				
			}
			
			break;
		case R.id.level3:
			// Both counters are reset to 0 before every LTU launch.
			editor.putInt("accuracycounter", 0);
			editor.putInt("persistencecounter", 0);
			editor.apply();
			Intent intent2 = new Intent(".LTU");
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("keyboardid", kbID);
			startActivityForResult(intent2, 3);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		case R.id.lb_chgkeyboard:
			Intent intent3 = new Intent(".KeyboardSelectActivity");
			intent3.putExtra("Parent", 2);
			startActivity(intent3);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		break;
		case R.id.lb_editprofile:
			// Exports the database file, then calls db.open again.
			exportDB();
			db.open();
			ContentValues CVt2 = new ContentValues();
			CVt2.put("u_synched", "0");
			
		break;
		case R.id.testing:
			
			// Each result carries a "total_records" count; any unsynced row in the three tables
			// blocks the TestCases screen and shows a toast.
			ContentValues UCVt = db.getUnsynchedRecordsFromTable("tb_userdetails", "u_synched");
			ContentValues SCVt = db.getUnsynchedRecordsFromTable("tb_session", "s_synched");
			ContentValues SDCVt = db.getUnsynchedRecordsFromTable("tb_session_details", "sd_synched");

			if(Integer.valueOf(UCVt.get("total_records").toString()) > 0 ||
					Integer.valueOf(SCVt.get("total_records").toString()) > 0 ||
					Integer.valueOf(SDCVt.get("total_records").toString()) > 0 
					)
			{
				Toast.makeText(getApplicationContext(), "Upsynch first, before changes to any state", Toast.LENGTH_SHORT).show();
				break;
			}
			
			Intent intenttestCases = new Intent(".TestCases");
			
			startActivity(intenttestCases);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		break;
		case R.id.upsynch:
			//initiate upsynch
			ss.hideDialog = false;
			if(ss.isOnline()){
				ss.returnActivity =  ".Dashboard";
				ss.onUpSync(1,prgDialog);
			}
		break;
		case R.id.check:
			//check record counts against the server
			ss.checkRecordCounts(String.valueOf(userID),prgDialog,"","","",true);
		break;
		case R.id.back:
			Intent intent4 = new Intent(".LandingScreen");
			intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent4);
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		default:
			break;
		}
	}

	/**
	 * Confirming writes marker 5 for kbID with commit, then opens FTU with the keyboard id read
	 * from preferences. It uses startActivity, so returning from this FTU triggers no
	 * onActivityResult upsync.
	 */
	private void showFinaliseDialog() throws Resources.NotFoundException{
		new android.app.AlertDialog.Builder(this)
				 .setTitle(getResources().getString(R.string.finalisekeyboard))
				 .setMessage(getResources().getString(R.string.finaliseconfirmationbody))
				 .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))			    
				 .setPositiveButton(getResources().getString(R.string.finaliseyes), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	editor = preferences.edit();
				    	
				    	editor.putInt("kb"+kbID, 5);
				    	editor.commit();
						Intent intent = new Intent(".FirstTimeUsability");
		    			
		    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			int kbid = db.getKeyboardId(preferences.getString("selectedkeyboardime",""));
		    			intent.putExtra("keyboardid", kbid);
		    				    	
				    	startActivity(intent);
				    	overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
				    }
				})
				 
				 .setNegativeButton(getResources().getString(R.string.finaliseno), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
				        dialog.dismiss();
				 }
				}).show();
	}
	
	private void showChangeKBDialog() throws Resources.NotFoundException{
		new android.app.AlertDialog.Builder(this)
				 .setTitle(getResources().getString(R.string.finalisekeyboard))
				 .setMessage(getResources().getString(R.string.ftu_start_body))
				 .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))			    
				 .setPositiveButton(getResources().getString(R.string.ftu_start_changekb), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	
		    			Intent intent = new Intent(".KeyboardDetails");
		    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 		    startActivity(intent);
		    				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				    }
				})				 
				 .setNegativeButton(getResources().getString(R.string.finaliseno), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
				        dialog.dismiss();
				 }
				}).show();
	}
    
	/**
	 * Copies the app database file byte for byte into a timestamped file in the app's external
	 * files folder, reporting the result in a toast.
	 */
	public void exportDB() {
    	

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing user id defaults to 0 here, where onCreate uses -1.
        long myDeviceId = pref.getLong("userid", 0);
    	
        // The app's own folder on external storage, which other apps cannot read.
        File sd = new File(getExternalFilesDir(null), "vkb_database");
         sd.mkdirs();
        File data = Environment.getDataDirectory();

		Log.d("dump1", "file sd:"+ sd);
		Log.d("dump1", "file data:"+data);


        // This path is resolved against Environment.getDataDirectory, not against the app's own
        // data folder.
        String currentDBSessPath = "/data/com.lanrizo/databases/lanrizo_db";
		
		// For user 42 the name is "42_UT_Sessions" followed by day, month, year, 12-hour time and
		// an AM/PM marker, joined by underscores.
		String backupDBSessPath =  myDeviceId+"_UT_Sessions"+DateFormat.format("dd_MM_yyyy_hh_mm_ssa", new Date(System.currentTimeMillis())).toString();
        File currentSessDB = new File(data, currentDBSessPath);
        File backupDBSess = new File(sd, backupDBSessPath);

        // try-with-resources closes both channels; any IOException, including a missing source
        // file, is printed and shown as "DB Exception!".
        try (FileChannel sourcet = new FileInputStream(currentSessDB).getChannel();
             FileChannel destinationt = new FileOutputStream(backupDBSess).getChannel()) {
            destinationt.transferFrom(sourcet, 0,sourcet.size());
            Toast.makeText(this, "DB Exported!", Toast.LENGTH_LONG).show();
        } catch(IOException e) {
        	e.printStackTrace();
        	Toast.makeText(this, "DB Exception!", Toast.LENGTH_LONG).show();
        }
        
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
