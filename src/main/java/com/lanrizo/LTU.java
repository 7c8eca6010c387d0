/*
 * Runs a typing-practice session for one keyboard. It loads that user's phrase list from the
 * database and shows one phrase at a time. While the user types, every change to the input field
 * is appended to a delimited keystroke log. On send, the typed text is compared with the phrase by
 * edit distance and timed, then scored, and the results are written back. The scoring code fills a
 * queue of chat comments, each with a bubble side and an optional sound. Each call to
 * processTappojiMessages shows at most one queued message. That call is re-triggered by a fade
 * animation or by dismissing the per-phrase dialog, so the messages come out spaced apart. The
 * running score, best speed, streak counters and last milestone are cached in shared preferences
 * and mirrored to the database. onStart must run before any click, because it builds the views,
 * preferences, phrase list, dialog and sound pool that the handlers read.
 */
package com.lanrizo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Also acts as the click listener for the send, exit and start buttons, whose ids are routed in
 * onClick. Most instance state is assigned in onStart, not in onCreate.
 */
public class LTU extends Activity implements View.OnClickListener {
	private boolean side = false;
	/**
	 * These static fields are reassigned by every onCreate, so a new instance of this activity
	 * replaces the objects held by the one before.
	 */
	public static serverSync ss;
	public static AlertDialog prgDialog;
	private ArrayList<String> comments = new ArrayList<String>();
	public static Database db;
	public static ContentValues cv;
	public EditText reply;
	public Button sendchat;
	public Button startchat;
	public Button exit;
	public TextView shownText;
	String chathistory;
	String side1,side2;
	String presented,typed,tvText;
	private ChatArrayAdapter chatArrayAdapter;
	public ListView chatWindow;
	int sessionType;
	public Bundle b;
	public RelativeLayout rl;
	public TextView scoreboard;
	long userID;
	/**
	 * A value of 0 means "not yet stamped". first_char_time goes back to 0 after each sent phrase,
	 * so timing restarts with the next key. session_start_time is set only once, at the first text
	 * change of this activity run.
	 */
	long first_char_time,last_char_time,session_start_time,session_end_time;
	private int CHATONLY=1,SAVEHISTORYONLY=2,CHATANDSAVE=3;
	/**
	 * 1-based number of the phrase to type next. The matching row of ftuwords is continueFrom - 1,
	 * so the value must stay between 1 and ftuwords.length whenever a phrase is read.
	 */
	int continueFrom;
	String kbname,kbime;
	/**
	 * One row per phrase. Column 0 is the phrase text and column 1 the phrase id parsed for the
	 * session-details row. Column 2 is the phrase type passed to the scoring lookups, which handle
	 * values 1 to 3.
	 */
	String[][] ftuwords;
	AlternativesParser alt;
	int len, kbID,kbAttemptNo ;	
	/**
	 * log collects the keystroke rows for the current phrase and is cleared after each send.
	 * oldText is the field content at the last recorded change, so the watcher can tell what was
	 * removed.
	 */
	String oldText,log;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	private boolean NOW=false,QUEUE=true;
	DamerauLevenshteinAlgorithm edist;
	public LinearLayout actionBar;
	ArrayList<String> xAxis=new ArrayList<String>();
	NumberCruncher numberCruncher;
	private SoundPool sounds;
	private int soundIDFiveStars;
	private int soundIDFoureStars;
	private int soundIDThreeStars;
	private int soundIDTwoStars;
	private int soundIDOneStars;
	/**
	 * Pending chat messages, with their sendChatMessage side codes and sound ids held in two
	 * sibling lists. processTappojiMessages consumes the head of each list together.
	 */
	private ArrayList<String> tappojiQueue;
	private ArrayList<Integer> tappojiQueueCommentType;
	private ArrayList<Integer> tappojiQueueSounds;
	TableLayout dialogTable;
	RatingBar rating;
	AlertDialog dialog;
	/**
	 * Only milestone1 to milestone8 are bound, in onCreateDialog, and scoreAndComments makes them
	 * visible.
	 */
	ImageView milestone1,milestone2,milestone3,milestone4,milestone5;
	ImageView milestone6,milestone7,milestone8,milestone9,milestone10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("test","On create");
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_right);
		setContentView(R.layout.activity_ltu);
		cv = new ContentValues();
		db = new Database(this);
		ss=new serverSync(getApplicationContext());
		AppConsts.setFont(LTU.this);
		prgDialog=new AlertDialog.Builder(this).create();
		prgDialog.setMessage(getResources().getText(R.string.synch));
		prgDialog.setCancelable(false);
	}
	
	@Override
	protected void onStart() {
	
		super.onStart();
		Log.d("test","on start");
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN );
		// Initialize all the controls.
		chatWindow = (ListView) findViewById(R.id.chat);
		reply = (EditText) findViewById(R.id.inputmessage);
		rl=(RelativeLayout)findViewById(R.id.ltu_topview);
		actionBar=(LinearLayout)findViewById(R.id.actionbar);
		shownText=(TextView)findViewById(R.id.presentedtext);
		instruction=(TextView)findViewById(R.id.instruction);
		scoreboard=(TextView)findViewById(R.id.scoreboard);
		tv=(TextView)findViewById(R.id.tv);
		tvText="";
		// All four operation costs are 1, so the result is the plain count of edits between the
		// two strings.
		edist= new DamerauLevenshteinAlgorithm(
	            1, 1, 1, 1);
		numberCruncher=new NumberCruncher();
		//Initialize the buttons.
		addListenerOnButton();
		prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();
		side1=getResources().getString(R.string.tappoji);
		// The default of -1 stands for no stored user. It is read again further down, just before
		// the session lookup.
		userID=prefs.getLong("userid", -1);
		Log.d("dbgm", "User id: "+userID);
		chathistory = "";
		typed = "";
		presented = "";
		tappojiQueue=new ArrayList<String>();
		tappojiQueueSounds =new ArrayList<Integer>();
		tappojiQueueCommentType = new ArrayList<Integer>();
		chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(),
				R.layout.activity_chat_singlemessage);
		chatWindow.setAdapter(chatArrayAdapter);
		FileOperations.write("##onStart() in LTU");
		log = "";
		oldText = "";
		session_start_time=0;
		session_end_time=0;
		first_char_time=0;
		last_char_time=0;
		alt=new AlternativesParser(this);
		reply.setText("");
		AppConsts.setFont(LTU.this);
		
		dialog=onCreateDialog();
		hidekeyboard();
		// Drives both session timing and the keystroke log. Each change to the field lands in
		// onTextChanged with the standard start, before and count values of the replaced span.
		reply.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The first change of this run stamps the session start and end. The session row
				// is then marked with status 1.
				if(session_start_time==0){
					session_start_time=System.currentTimeMillis();
					session_end_time=System.currentTimeMillis();
					db.updateSTEntry(userID, sessionType, kbID, kbAttemptNo, AppConsts.DEFAULT_SESSIONRATING, session_start_time, session_end_time, 1);
					FileOperations.write("SessionTable updated: uid-"+userID+" , KB id-"+kbID+" , KB attemptno-"+kbAttemptNo+" , session rating"+AppConsts.DEFAULT_SESSIONRATING+" , session start time-"+session_start_time+" , session end time-"+session_end_time+" , session status -1");
				}
				if(first_char_time==0){
					String curKb = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
					int currentKBID=db.getKeyboardId(curKb);
					// Timing starts only while the system default input method maps to the
					// keyboard under test. Otherwise the picker is shown, and the early return
					// skips logging and the send-button update for this change; oldText still
					// follows the field.
					if(currentKBID!=kbID){
						Toast.makeText(getApplicationContext(), kbname+" "+getResources().getString(R.string.default_keyboard), Toast.LENGTH_LONG).show();
						InputMethodManager imeManager = (InputMethodManager) getApplicationContext()
						        .getSystemService(Context.INPUT_METHOD_SERVICE);
						imeManager.showInputMethodPicker();
						oldText = String.valueOf(s);
						return;
					}else{
						first_char_time=System.currentTimeMillis();
						Log.d("chat","Start the timer");
						numberCruncher.setFirstCharTime(first_char_time);
						
					}
				}
				// Updated on every change, so after the last key it holds the time of that key.
				// onClick relies on this when it computes speed.
				last_char_time = System.currentTimeMillis();
				// The comparison ignores case. A change that only flips letter case therefore
				// writes no log row and leaves oldText unchanged.
				if (oldText.compareToIgnoreCase(String.valueOf(s)) != 0) {
					int oldLen = oldText.length();
					int newLen = s.length();
					// before == 0 means pure insertion, and diff is the number of characters
					// added. Example: with oldText "ab" and "c" typed at position 2, diff is 1 and
					// the row gets type code 1 and the inserted text "c". Each row holds the time,
					// the full text, "start;before;count", the type code, the start and the
					// inserted text.
					if (before == 0) {
						int diff = newLen - oldLen;
						Log.d("detailedLogger","Added "+diff+" characters:"+s.subSequence(start, start+diff)+" at "+start+" after "+s.subSequence(0, start));
						log = log + System.currentTimeMillis() + AppConsts.logFieldSeparator + s + AppConsts.logFieldSeparator
								+ start + ";" + before + ";" + count + AppConsts.logFieldSeparator+"1"+AppConsts.logFieldSeparator+start+AppConsts.logFieldSeparator +s.subSequence(start, start+diff)+ AppConsts.logRowSeparator;
					} else if(String.valueOf(s.subSequence(start, start + count)).length() > 0){
						Log.d("detailedLogger","Removed "+ before+ " # characters:"+oldText.subSequence(start, start+before)+" and added "+s.subSequence(start, start + count));
						log = log + System.currentTimeMillis() + AppConsts.logFieldSeparator + s + AppConsts.logFieldSeparator
								+start + ";" + before + ";" + count + AppConsts.logFieldSeparator+"2"+AppConsts.logFieldSeparator+start+AppConsts.logFieldSeparator+s.subSequence(start, start + count)+AppConsts.logRowSeparator;
					} else {
						Log.d("detailedLogger","Removed "+before+" # characters:"+ oldText.subSequence(start, start + before));
						log = log + System.currentTimeMillis() + AppConsts.logFieldSeparator + s + AppConsts.logFieldSeparator + start+ ";" + before + ";" + count+ AppConsts.logFieldSeparator+"3"+AppConsts.logFieldSeparator+start+AppConsts.logFieldSeparator +s.subSequence(start, start + count)+AppConsts.logRowSeparator;
					}
					oldText = String.valueOf(s);
				}
				// Send is enabled only when the field holds two or more characters.
				if (s.length()>1)
					sendchat.setEnabled(true);
				else
					sendchat.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// The keyboard's Done action is routed through the send button, so both paths run the same
		// onClick code.
		reply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Log.d("dbgm", "txtbox says done");
					sendchat.performClick();
					handled = true;
				}
				return handled;
			}
		});
		Intent it = getIntent();
		b = it.getExtras();
		sessionType = AppConsts.LTU_SESSION_TYPE_START;
		userID=prefs.getLong("userid", -1);
		// The starting intent must carry a "keyboardid" extra. getExtras returns null for an
		// intent with no extras, and reading from b would then fail.
		kbID =  b.getInt("keyboardid");
		Log.d("dbgm","KB id:" + kbID);
		
		ContentValues kbdetailz=db.getKeyboardDetails(kbID);
		kbname=kbdetailz.getAsString("keyboard_name");
		kbime=kbdetailz.getAsString("keyboard_ime_name");
		
		// Element 0 is the last completed phrase number, element 1 the attempt number and element
		// 2 the session type.
		int[] temp = db.getLastSuccessfulLTUPhrase(userID,sessionType,kbID);
		continueFrom=temp[0];
		kbAttemptNo=temp[1];
		sessionType=temp[2];
		Log.d("kbz", "continueFrom: "+continueFrom);
		if(continueFrom<=0){
			continueFrom=1;
			Log.d("kbz", "continueFrom <=0 : reset to - "+continueFrom);
		}
		Log.d("kbz", "continue from: "+continueFrom);
		// Negative attempt and type values mean no session exists yet for this user and keyboard.
		// New session and session-details entries are created, and the lookup is repeated to learn
		// the session type they were given.
		if (continueFrom == 1 && kbAttemptNo < 0 && sessionType < 0) {
			kbAttemptNo=db.setKbIdSessionTableLTU(userID, kbID);
			db.setKbIdSDTLTU(userID, kbID);
			
			temp = db.getLastSuccessfulLTUPhrase(userID,
					sessionType,kbID);
			
			sessionType=temp[2];
			FileOperations.write("SessionTable add entry: uid-"
					+ userID + " , session type-"
					+ sessionType + ", kbAttemptNo associated-"+kbAttemptNo);
			Log.d("db:LTU entry", userID + ","
					+ sessionType+" added with attemptNo "+kbAttemptNo);
		}
		ftuwords = db.getPhrases(userID,sessionType,kbID,kbAttemptNo);
		// With no phrases the activity returns to the Dashboard and stops onStart here.
		if (ftuwords == null) {
			FileOperations.write("Illegal state:Phrase list for LTU empty.");
			Log.d("dbgm", "No phrases found");
			Intent intent = new Intent(
					 ".Dashboard");	
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
			return;
		} else if(continueFrom>ftuwords.length){
			FileOperations.write("Illegal state:continueFrom exceeds number of phrases.");
			
			db.updateSTEntry(userID, sessionType, kbID, kbAttemptNo, AppConsts.DEFAULT_SESSIONRATING, session_start_time, session_end_time, 2);
			FileOperations.write("SessionTable updated: uid-"+userID+" , KB id-"+kbID+" , KB attemptno-"+kbAttemptNo+" , session rating"+AppConsts.DEFAULT_SESSIONRATING+" , session start time-"+session_start_time+" , session end time-"+session_end_time+" , session status -2");
			continueFrom=1;
			Intent intent = new Intent(
					 ".Dashboard");	
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
		}
		
		// SoundPool.Builder exists from API 21, so older devices use the constructor form instead.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			createNewSoundPool();
        } else {
            createOldSoundPool();
        }
		// The five star sounds are loaded fresh on each onStart. giveStarFeedback maps a star
		// count to these ids.
		soundIDFiveStars= sounds.load(this, R.raw.five, 5);
		soundIDFoureStars= sounds.load(this, R.raw.four, 5);
		soundIDThreeStars= sounds.load(this, R.raw.three, 5);
		soundIDTwoStars= sounds.load(this, R.raw.two, 5);
		soundIDOneStars= sounds.load(this, R.raw.one, 5);
		len = ftuwords.length;
	
		retrievechatHistory(userID,sessionType,kbID,kbAttemptNo);
		// On the very first phrase of the first attempt, the greeting goes through the queue, and
		// processTappojiMessages both shows and saves it. In every other case the resume greeting
		// is shown and saved directly.
		if(kbAttemptNo==1 &&continueFrom==1){
			tappojiQueue.add(getResources().getString(R.string.ltu_tappoji_greeting));
			tappojiQueueCommentType.add(2);
			processTappojiMessages();
		}
		else if(kbAttemptNo==1){
			sendChatMessage(2, getResources().getString(R.string.resume_greeting));
			Log.d("chat", "Saved:"+getResources().getString(R.string.resume_greeting));
			db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(),
					 getResources().getString(R.string.resume_greeting), 2);
		}
		else{
			sendChatMessage(2, getResources().getString(R.string.resume_greeting));
			Log.d("chat", "Saved:"+getResources().getString(R.string.resume_greeting));
			db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(),
					 getResources().getString(R.string.resume_greeting), 2);
		}
		
		
		Log.d("dbgm", "Phrase id:"+ftuwords[continueFrom - 1][1].trim());
		// Scoring. Display score and the speed counter
		int currentScore=prefs.getInt("currentscore", -1);
		int bestCPM=prefs.getInt("bestcpm", -1);
		Log.d("score","best cpm:"+bestCPM);
		int[] sc =db.getUserScore(userID,kbID,kbAttemptNo);
		if(currentScore==-1){
			currentScore=sc[0];
			editor.putInt("currentscore",currentScore);
			editor.apply();
		}
		if(bestCPM==-1){
			bestCPM=sc[1];
			editor.putInt("bestcpm", bestCPM);
			editor.apply();
		}
		Log.d("score","Current score:"+currentScore);
		Log.d("score","best cpm from user table:"+bestCPM);
		// cpm starts at -1, so this block always runs. The database best CPM replaces the cached
		// one whenever the database returns a value other than -1.
		int cpm=-1;
		if(cpm==-1){
			cpm=db.getBestCPM(userID,kbID,kbAttemptNo);
			if(cpm==-1)
				Log.d("score","Could not get the best CPM from DB.");
			else if(cpm!=bestCPM){
				editor.putInt("bestcpm", cpm);
				editor.apply();
				bestCPM=cpm;
				Log.d("score","best cpm from db:"+bestCPM);
			}
		}
		scoreboard.setText(getResources().getString(R.string.your_score)+" "+currentScore+"\n"+getResources().getString(R.string.your_highest_speed)+" "+bestCPM);
		// check for regularity bonus. If access count is one, don't bother bout it. 
		int access=db.giveRegularityBonus(userID);
		// access is the number of days played in a row, as the log below reports; 1 or less earns
		// nothing. The bonus is the entry of SCORE_regularityBonusPoints paired with the first entry
		// of SCORE_regularityBonusAt that is not below access, or the last one.
		if(access>1){
			// Example with illustrative thresholds {2,5,10} and access 4: index 0 holds 2, below
			// 4, so i moves to 1. There 5 is not below 4, so the loop stops and the bonus is
			// points[1]. An access above every threshold stops at the last index.
			int i=0;
			while(i<AppConsts.SCORE_regularityBonusAt.length-1&&AppConsts.SCORE_regularityBonusAt[i]<access)
				i++;
			int bonus=AppConsts.SCORE_regularityBonusPoints[i];
			currentScore+=bonus;
			editor.putInt("currentscore",currentScore);
			editor.apply();
			addToTappojiQueue(AppConsts.createComment(LTU.this, R.string.regularity_bonus, access+";"+bonus, alt), 2,-1);
			Log.d("score","Reg bonus:"+bonus+" for playing "+access+" days in a row.");
		}
		//init. phrases done for fuzzy feedback comments
		int phrases=prefs.getInt("phrasesdone", -1);
		if(phrases==-1){
			phrases=db.getPhrasesDone(userID,kbID,kbAttemptNo);
			if(phrases==-1)
				Log.d("score","Could not get the phrase completed count from DB.");
			else{
				editor.putInt("phrasesdone", phrases);
				Log.d("score","Phrases done:"+phrases);
			}
		}
		editor.commit();
		// The bonus threshold arrays are copied into lists so that scoreAndComments can use
		// indexOf to test whether a streak length is exactly a threshold.
		accuracyBonusAtList = new ArrayList<Integer>(AppConsts.SCORE_accuracyBonusAt.length);
		for(int i=0;i<AppConsts.SCORE_accuracyBonusAt.length;i++)
			accuracyBonusAtList.add(i,AppConsts.SCORE_accuracyBonusAt[i]);
		persistenceBonusAtList = new ArrayList<Integer>(AppConsts.SCORE_persistenceBonusAt.length);
		for(int i=0;i<AppConsts.SCORE_persistenceBonusAt.length;i++)
			persistenceBonusAtList.add(i,AppConsts.SCORE_persistenceBonusAt[i]);
		typed = reply.getText().toString();
		// Each onStart resets the session row to start and end times of 0 with status 1. The text
		// watcher later writes the real start time.
		db.updateSTEntry(userID, sessionType, kbID, kbAttemptNo, AppConsts.DEFAULT_SESSIONRATING, 0, 0, 1);
		FileOperations.write("SessionTable updated: uid-"+userID+" , KB id-"+kbID+" , KB attemptno-"+kbAttemptNo+" , session rating"+AppConsts.DEFAULT_SESSIONRATING+" , session start time-0 , session end time-0 , session status -1");
		// The same keyboard check as in the text watcher is made up front, so the input-method
		// picker appears before the user types.
		String curKb = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		int currentKBID=db.getKeyboardId(curKb);
		if(currentKBID!=kbID){
			Toast.makeText(getApplicationContext(), kbname+" "+getResources().getString(R.string.default_keyboard), Toast.LENGTH_LONG).show();
			Log.d("dbgm","Expected KBIME "+kbime);
			InputMethodManager imeManager = (InputMethodManager) getApplicationContext()
			        .getSystemService(Context.INPUT_METHOD_SERVICE);
			imeManager.showInputMethodPicker();
		}
	}
	/**
	 * Hides the send button and changes nothing else.
	 */
	public void ftuDone(){
		
		sendchat.setVisibility(View.GONE);
	}
	/**
	 * Shows the message in the chat window.
	 * @param SIDE
	 * @param message
	 * @return true/false
	 */
	private boolean sendChatMessage(int SIDE,String message) {
		if(SIDE==1){
			chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_LEFT, message,AppConsts.SIDE_COLOR_DEFAULT));
		}
		else if(SIDE==2){
			//Tappoji said
			chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_LEFT, message,AppConsts.SIDE_COLOR_COMMENT));
		}
		else if(SIDE==3){
			Log.d("dbgm","You said:"+message);
			chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_RIGHT, message,AppConsts.SIDE_COLOR_DEFAULT));
		}
		else{
			Log.d("dbgm","Separator:"+message);
			chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_CENTER, message,AppConsts.SIDE_COLOR_DEFAULT));
		}
		return true;
	}
	/*
	 * Reads the chat history that is associated with the userid, session type
	 * and kbID from the database, then displays the history.
	 */
	private void retrievechatHistory(long userID, int sessionType,int kbID,int kbAttemptNo){
		
		String[][] history = db.recoverChatHistory(userID, sessionType,kbID,kbAttemptNo);
		if (history != null) {
			for (int i = 0; i < history.length; i++) {
				sendChatMessage(Integer.parseInt(history[i][0]),
						alt.replaceAlternatives(history[i][1]));
				Log.d("chathistory", "Side "+Integer.parseInt(history[i][0])+": "+history[i][1]);
			}
			sendChatMessage(4, getResources().getString(R.string.chathistory));
		}
	}
	
	/**
	 * This method add a button listener to initialize it.
	 */
	public void addListenerOnButton() {

		Log.d("test", "Listener set");
		sendchat = (Button) findViewById(R.id.send);
		startchat=(Button)findViewById(R.id.startchat);
		exit = (Button) findViewById(R.id.exit);
		sendchat.setOnClickListener(this);
		exit.setOnClickListener(this);
		startchat.setOnClickListener(this);
	}
	/**
	 * HIDE_IMPLICIT_ONLY hides the keyboard only if it was not explicitly opened by the user. Any
	 * exception is logged and swallowed.
	 */
	private void hidekeyboard() {
		try{
			Log.d("dbgm","Hiding keyboard");
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(reply.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		}catch(Exception ex){
			Log.d("dbgm","Exception Hiding keyboard");
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Two-step table lookup. First, the phrase-number range is found: the index i where min[i] <=
	 * phraseNumber < min[i+1], or the last range. That index selects a block of SCORE_speedTypes
	 * entries in the speed lookup array, in which a speed slot is chosen. The slot index selects
	 * the result from SCORE_speedTypeArray. Any exception leaves the result at 0.
	 */
	private int getSpeedType(double cpm){
		int speedType=0;
		int speedLookUpOffsetStart=0;
		int speedLookUpOffsetEnd=0;
		int speedTypeIndex = 0;
		int phraseRangesIndex = 0;
		int phraseNumber=db.getPhrasesCompletedSoFar(userID, kbID, kbAttemptNo, sessionType);
		Log.d("score","CPM:"+cpm+" Phrase no: "+phraseNumber);
		try{
			// When the phrase number matches no range, the loop reaches its last index and picks
			// the last range. A single-range table always gives index 0.
			for(int i=0;i<AppConsts.SCORE_phraseRangesCount;i++){
				if(i+1>=AppConsts.SCORE_phraseRangesCount){
					phraseRangesIndex=i;
					break;
				}else if(AppConsts.SCORE_phraseNoMinValueArray[i]<= phraseNumber &&AppConsts.SCORE_phraseNoMinValueArray[i+1]> phraseNumber){
					phraseRangesIndex=i;
					break;
				}
			}
			speedLookUpOffsetStart=phraseRangesIndex*AppConsts.SCORE_speedTypes;
			speedLookUpOffsetEnd=speedLookUpOffsetStart+(AppConsts.SCORE_speedTypes-1);
			// The block is read as descending limits. The first slot whose value is <= cpm wins,
			// or a slot whose own value is above cpm while the next one is below it; otherwise the
			// last slot is used. Example with a block of {60,40,20}: cpm 50 gives slot 0, cpm 30
			// gives slot 1, and cpm 10 falls through to slot 2.
			for(int i=speedLookUpOffsetStart;i<=speedLookUpOffsetEnd;i++){
				if((i+1)>speedLookUpOffsetEnd){
					speedTypeIndex=i-speedLookUpOffsetStart;
					break;
				}
				else if(AppConsts.SCORE_speedtypeMaxLookupArray[i]<=cpm){
					speedTypeIndex = i-speedLookUpOffsetStart;
					break;
				}
				else if(AppConsts.SCORE_speedtypeMaxLookupArray[i]>cpm&&AppConsts.SCORE_speedtypeMaxLookupArray[i+1]<cpm){
					speedTypeIndex = i-speedLookUpOffsetStart;
					break;
				}
			}
			speedType=AppConsts.SCORE_speedTypeArray[speedTypeIndex];
			Log.d("score","Offset into Phrase range: "+phraseRangesIndex+", Offset into empirical speed: "+speedTypeIndex+"; Speedtype: "+speedType);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return speedType;
	}
	
	/**
	 * SCORE_starLookup holds one block per speed type (1-based). Each block has three phrase-type
	 * sub-blocks of SCORE_EDRangesCount entries. Example with 4 ranges, speedType 2 and phraseType
	 * 3: offset = 1*3*4 + 2*4 = 20. A speedType of 0 always gives a negative index, which throws
	 * and is caught, leaving 0 stars.
	 */
	private int getStarValue(int speedType,double edPercentage, int phraseType){
		int edRangeIndex = 0;
		int offSet=0;
		int starValue=0;
		Log.d("score","Error %:"+edPercentage+" Phrase type: "+phraseType);
		try{
			offSet=((speedType-1)*3*AppConsts.SCORE_EDRangesCount)+((phraseType-1)*AppConsts.SCORE_EDRangesCount);
			
			// The error percentage picks the range whose start is <= the percentage and whose next
			// start is above it. When no range matches, the last one is used.
			for(int i =0;i<AppConsts.SCORE_EDRangesCount;i++){
				if(i+1>=AppConsts.SCORE_EDRangesCount)
					edRangeIndex=i;
				else if(AppConsts.SCORE_EDRangeStartArray[i]<= edPercentage &&AppConsts.SCORE_EDRangeStartArray[i+1]> edPercentage){
					edRangeIndex=i;
					break;
				}
			}
			
			starValue=AppConsts.SCORE_starLookup[offSet+edRangeIndex];
			Log.d("score","Offset: "+offSet+", ED index: "+edRangeIndex+"; # of stars: "+starValue);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return starValue;
	}
	
	/**
	 * Returns the CPM multiplier for this error range and phrase type. SCORE_ED_penalty holds one
	 * block of SCORE_EDRangesCount entries per phrase type, and the range search is the same as in
	 * getStarValue. Example: a multiplier of 0.8 at 50 CPM gives a phrase score of 40 and a
	 * penalty row of 10.
	 */
	private double getPenalty( double edPercentage, int phraseType){
		double penalty=0;
		try{
			int index=0;
			int offSet=(phraseType-1)*AppConsts.SCORE_EDRangesCount;
			for(int i =0;i<AppConsts.SCORE_EDRangesCount;i++){
				if(i+1>=AppConsts.SCORE_EDRangesCount){
					index=i;
					break;
				}
				else if(AppConsts.SCORE_EDRangeStartArray[i]<= edPercentage &&AppConsts.SCORE_EDRangeStartArray[i+1]> edPercentage){
					index=i;
					break;
				}
			}
			penalty=AppConsts.SCORE_ED_penalty[offSet+index];
			Log.d("score","Offset:"+offSet+", ED index:"+index+"; CPM multiplier (penalty):"+penalty);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return penalty;
	}
	
	public TextView instruction;
	TextView tv;
	
	/**
	 * Filled in onStart from the AppConsts threshold arrays, in the same order.
	 */
	private ArrayList<Integer> persistenceBonusAtList;
	private ArrayList<Integer> accuracyBonusAtList;

	/**
	 * Shows the head message through replaceAlternatives, but saves the raw text to chat history.
	 * A sound is played only while the sound list is non-empty. The heads of the message and side
	 * lists are removed together. If more messages remain, a fade animation on the root layout
	 * starts, and its end calls this method again.
	 */
	private void processTappojiMessages(){
		if(!tappojiQueue.isEmpty()){
			Log.d("dbgm","Process this message:"+tappojiQueue.get(0));
			sendChatMessage(tappojiQueueCommentType.get(0), alt.replaceAlternatives(tappojiQueue.get(0)));
			db.saveChatHistory(userID, sessionType, kbID,
					kbAttemptNo, 
					System.currentTimeMillis(), tappojiQueue.get(0), tappojiQueueCommentType.get(0));	
		
			if(!tappojiQueueSounds.isEmpty()){
				sounds.play(tappojiQueueSounds.get(0), 1, 1, 5, 0, 1);
				tappojiQueueSounds.remove(0);
			}
			tappojiQueue.remove(0);
			tappojiQueueCommentType.remove(0);
		 }
		if(!tappojiQueue.isEmpty()){
			spaceOutTappojiComments(rl);
		}
		if(tappojiQueue.isEmpty()){
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// onStart builds a new sound pool each time, so this one is released here.
		if (sounds != null)
			sounds.release();
	}

	/**
	 * Dispatches the three buttons by view id. Other ids are only logged.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.send:
			// Captured before continueFrom moves on, so the phrase-type lookup after scoring still
			// reads the row that was just typed.
			int continueFromIndex=continueFrom-1;
			// On the first phrase, the greeting is stored in chat history ahead of the phrase row.
			if(continueFrom==1){
				db.saveChatHistory(userID, sessionType, kbID,
						kbAttemptNo, 
						System.currentTimeMillis(), getResources().getString(R.string.ltu_tappoji_greeting), 2);
			}
			// The phrase is shown as a side 1 bubble and saved raw, then the time is stamped as
			// the session end.
			sendChatMessage(1, alt.replaceAlternatives(ftuwords[continueFrom - 1][0].trim()));
			db.saveChatHistory(userID, sessionType, kbID,
					kbAttemptNo, 
					System.currentTimeMillis(), ftuwords[continueFrom - 1][0].trim(), 1);	
			session_end_time=System.currentTimeMillis();
			// A zero first-character time means no timed keystroke was seen for this phrase. The
			// speed is then worked out from a start of 0.
			if(first_char_time==0){
				Toast.makeText(this, "Warning:First character typed timestamp is 0", Toast.LENGTH_LONG).show();
				FileOperations.write("Warning:First character typed timestamp is 0");
			}
			
			int cFrom = continueFrom - 1;
			String presentedText = ftuwords[cFrom][0].trim();
			int phraseid = Integer.parseInt(ftuwords[cFrom][1].trim());
			String typedText = reply.getText().toString().trim();
			// Clearing the field runs the text watcher at once, which appends a removal record to
			// log and sets last_char_time to now; both are put back as typed, as they are read
			// below for the session row and the CPM.
			long lastKeyTime = last_char_time;
			String typedLog = log;
			reply.setText("");
			last_char_time = lastKeyTime;
			log = typedLog;
			// Compare presented and typed text with the alternatives replaced.
			setChatControlVisibility(false);
			// Both strings pass through replaceAlternatives twice before the distance is taken.
			// The distance is kept as a string and parsed back where needed. Example: "hello"
			// against typed "helo" gives 1.
			String utility=edist.execute(alt.replaceAlternatives(alt.replaceAlternatives(presentedText)), alt.replaceAlternatives(alt.replaceAlternatives(typedText)))+"";
			// Feeds the timing, text length and space-separated word count to numberCruncher,
			// whose getCPM result is used for scoring further down.
			numberCruncher.setFirstCharTime(first_char_time);
			numberCruncher.setLastCharTime(last_char_time);
			numberCruncher.setTextLength(typedText.length());
			numberCruncher.setWordCount(typedText.split(" ").length);
			// This call stores the timing, text, log and edit distance with a score argument of 0.
			// A second call after scoring passes the score.
			int status = db.updateSessionDetails(userID, sessionType, phraseid, first_char_time, last_char_time, typedText, log, Integer.parseInt(utility), 1, kbID, kbAttemptNo,0);
			Log.d("dbgm","Sent values:" + userID + "," + sessionType+","+phraseid+"+"+first_char_time+"+"+last_char_time+"+"+typedText+"+"+utility+"+1+"+kbID+"+"+kbAttemptNo);
			if(status==1){
				FileOperations.write("Update successful");
				Log.d("test", "LTU: updated");
			}else{
				FileOperations.write("Update failed: # of rows updated -"+status);
				Log.d("test", "LTU: update failed");
			}
			FileOperations.writeLog(log,userID);
			FileOperations.write("Session Details Table updated: uid-"
					+ userID + " , session type-"
					+ sessionType + " , phrase number-"
					+ continueFrom + " , first char time-" + first_char_time
					+ " , last char time-" + first_char_time
					+ " , text typed -" + typedText + " , edit distance -"
					+ utility + " , attempt -1");
			Log.d("test", "Session Details Table updated: uid-"
					+ userID + " , session type-"
					+ sessionType + " , phrase number-"
					+ continueFrom + " , first char time-" + first_char_time
					+ " , last char time-" + last_char_time
					+ " , text typed -" + typedText + " , edit distance -"
					+ utility + " , attempt -1");
			// Stores the number of the phrase just typed. Later, when more phrases remain, the
			// next number is read back through getLastSuccessfulPhrase.
			status = db.setContinueFrom(userID, sessionType, kbID, kbAttemptNo, continueFrom);
			FileOperations.write("Update continueFrom in Session Table: uid-"
						+ userID + " , session type-"
						+ sessionType + ",continufrom: "+db.getLastSuccessfulPhrase(userID, sessionType, kbID, kbAttemptNo));
			if(status==1){
					FileOperations.write("Update successful"); 
					Log.d("test", "LTU:continueFrom updated");
			}else{
					Log.d("test", "LTU:continueFrom update failed");
					FileOperations.write("LTU:continueFrom update failed.");
			}
			// The user's text is shown as a right-hand bubble and saved with side code 3.
			sendChatMessage(3, alt.replaceAlternatives(typedText));
			
			db.saveChatHistory(userID, sessionType, kbID,
					kbAttemptNo, 
					System.currentTimeMillis(), typedText, 3);
			/*
			 * Scoring and commenting.
			 * The score is calculated after the identification of the error percentage.
			 * Comments are created from the error % and the speed.
			 */
			double edPercentage=0.0;
			// Example with a 20-character phrase and edit distance 1: (1 - 1/20)*100 = 95, and 100
			// - 95 = 5. The next line turns that back into 95, the accuracy. scoreAndComments then
			// receives 100 - 95 = 5 as the error percentage. The floor rounds accuracy down, so a
			// 30-character phrase with one edit (96.67) gives an error of 4.
			int expectedTextLengthInTupleSpace=presentedText.length();
			edPercentage=100-(Math.floor((1-Integer.parseInt(utility)*1.0/expectedTextLengthInTupleSpace)*100));
			edPercentage=100-edPercentage;
			Log.d("score","Accuracy %:"+edPercentage+", ED:"+Integer.parseInt(utility)+", "+(1-Integer.parseInt(utility)*1.0/expectedTextLengthInTupleSpace)*100);
			double cpm=numberCruncher.getCPM();
			comments.clear();
			// The phrase type comes from column 2 of the row just typed.
			int thisscore=scoreAndComments(100-edPercentage,cpm, Integer.parseInt(ftuwords[continueFromIndex][2]),Integer.parseInt(utility));
			// Second write for the same phrase, carrying the computed score.
			status = db.updateSessionDetails(userID, sessionType, phraseid, 0, 0,"","" , 0, 1,kbID, kbAttemptNo,thisscore);
			if(status>0){
				Log.d("dbgm","Score updated.");
			}	
			// Until the last phrase is typed the next number is read back and the per-phrase timing
			// and log are reset. After the last one the session is closed with status 2, completion
			// messages are queued, and preference "kb"+kbID is set to 7.
			if(continueFrom<ftuwords.length){
				continueFrom = db.getLastSuccessfulPhrase(userID, sessionType,kbID,kbAttemptNo);
				continueFromIndex= continueFrom-1;
				Log.d("dbgm","Continue from:"+continueFrom);
				first_char_time=0;
				log = "";
			}
			else{
					status=db.updateSTEntry(userID, sessionType, kbID,kbAttemptNo, AppConsts.DEFAULT_SESSIONRATING, session_start_time, session_end_time, 2);
					if(status<=0){
						Log.d("dbgm","Could not update");
						FileOperations.write("Could not update LTU phrase entry to tb_session");
						Toast.makeText(this, "Could not update LTU completed to tb_session", Toast.LENGTH_LONG).show();
					}
					else
						Log.d("dbgm","Updated");
					tappojiQueue.add(getResources().getString(R.string.ltu_completed));
					tappojiQueueCommentType.add(2);
					tappojiQueue.add(getResources().getString(R.string.stage4e));
					tappojiQueueCommentType.add(2);				
					FileOperations.write("SessionTable updated: uid-"+userID+" , session type-"+sessionType+" , session rating"+AppConsts.DEFAULT_SESSIONRATING+" , session start time-"+session_start_time+" , session end time-"+session_end_time+" , session status -2");
					status = db.setContinueFrom(userID, sessionType, kbID, kbAttemptNo, continueFrom);
					
					if(status<=0){
						Log.d("dbgm","Could not update");
						FileOperations.write("Could not add FTU phrase entry to tb_session_details for phrase no:"+continueFrom+typedText);
						Toast.makeText(this, "Could not update FTU completed to tb_session", Toast.LENGTH_LONG).show();
					}
					else
						Log.d("dbgm","Updated");
					editor=prefs.edit();
					editor.putInt("kb"+kbID, 7);
					editor.commit();
			}
			// The per-phrase dialog shows after every send, the last one included. Dismissing it
			// resumes draining the comment queue.
			dialog.show();
			break;
		// If the sync helper reports online, an upload is started with the Dashboard as return
		// target. The session chart dialog opens either way, and dismissing it goes to the
		// Dashboard.
		case R.id.exit:
			ss.hideDialog=true;
			if(ss.isOnline()){
				ss.returnActivity=".Dashboard";
				ss.onUpSync(1, prgDialog);
			}
			Dialog d=showSessionFeedback();
			d.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
			d.show();
			break;
		// Once every phrase is done, this button marks the keyboard's preference as 7 and opens
		// the session chart. Otherwise it shows the input controls with the current phrase.
		case R.id.startchat:
			if(continueFrom>ftuwords.length){
				editor=prefs.edit();
				editor.putInt("kb"+kbID, 7);
				editor.commit();
				sounds.release();
				d=showSessionFeedback();
				d.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
				d.show();
			} 
			else {
			Log.d("dbgm","Start chat");
			setChatControlVisibility(true);
			shownText.setText(ftuwords[continueFrom - 1][0].trim());
			}
			break;
		
		default:
			Log.d("test", "def");
			break;
		}// end of switch
	}// end of onclick
	
	/**
	 * Returns a string resource id for the comment type. Unknown types, such as 4, fall back to
	 * the type-18 array. A random 1-based position comes from randInt(1, length) and is redrawn
	 * once if it equals the index last used for this type, so an immediate repeat is less likely
	 * but still possible. The chosen index is stored per type. A single-entry array returns its
	 * only entry.
	 */
	private int getComment(int commentType, int value, String extra){
		int randomIndex=1;
		int[] post_commentz_array = AppConsts.SCORE_ltu_comment_type18;
		switch(commentType) {
			case 1:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type1;
				break;
			case 2:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type2;
				break;
			case 3:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type3;
				Log.d("comment", "Speed bonus comment type.");
				break;
			case 5:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type5;
				break;
			case 6:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type6;
				break;
			case 7:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type7;
				break;
			case 8:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type8;
				break;
			case 9:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type9;
				break;
			case 10:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type10;
				break;
			case 11:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type11;
				break;
			case 12:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type12;
				break;
			case 13:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type13;
				break;
			case 14:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type14;
				break;
			case 15:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type15;
				break;
			case 16:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type16;
				break;
			case 17:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type17;
				break;
			case 18:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type18;
				break;
			case 19:
				post_commentz_array = AppConsts.SCORE_ltu_comment_type19;
				break;
			case 20:	
				post_commentz_array = AppConsts.SCORE_phrasescompleted_comments;
				break;		
		}
		if(post_commentz_array.length>1&&commentType!=AppConsts.SCORE_ltu_phrasesDone){
			randomIndex=AppConsts.randInt(1, post_commentz_array.length);
			Log.d("comment", "Not a phrase done type.");
				if (randomIndex-1 == prefs.getInt("ltu_comment_index_type"+commentType, -1)) {
					randomIndex = AppConsts.randInt(1,post_commentz_array.length);
				}						
			}
			else if (commentType==AppConsts.SCORE_ltu_phrasesDone){
				Log.d("comment", "Phrase done type.");
				int commentLastUsedFor=prefs.getInt("ltu_comment_index_type"+commentType, -1);
				if(commentLastUsedFor==-1){
					//First time
				}
				else if(continueFrom-commentLastUsedFor>20){
					editor.putInt("ltu_comment_index_type"+commentType, continueFrom);
					editor.apply();
				}else
					return -1;
				return value;
			}
			editor.putInt("ltu_comment_index_type"+commentType, randomIndex-1);
			editor.apply();
			int i=post_commentz_array[randomIndex-1];
			return i;	
	}
	/*
	 * Calculates the score for a phrase from the CPM, the error percentage and
	 * the phrase type, and queues the comments for it.
	 */
	private int scoreAndComments(double edPercentage,double cpm,int phraseType,int editDistance){
		int originalScore=0;
		int speedType=getSpeedType(cpm);
		int starValue=getStarValue(speedType,edPercentage,phraseType);
		String scoreBoardText="<h2>Scoreboard</h2>";
		// The dialog views are shared across phrases, so the previous phrase's rows are removed
		// first.
		dialogTable.removeAllViews();
		if(starValue>0) {
			rating.setProgress(starValue);
			rating.setVisibility(View.VISIBLE);
		}else 
			rating.setVisibility(View.GONE);
		originalScore=prefs.getInt("currentscore", 0);
		// The phrase's points are the CPM scaled by the error-range multiplier, truncated to an
		// int. The penalty row appears only when this is below the raw CPM.
		int fuzzyScore=(int)(getPenalty(edPercentage,phraseType)*cpm);
		scoreBoardText+="<br/>Your old score was <b>"+originalScore+".</b>";
		addToDialog(getResources().getString(R.string.dialog_oldscore), ""+originalScore);
		scoreBoardText += "<br/>Your speed for this sentence is <b>"+(int)cpm+"</b>";
		addToDialog(getResources().getString(R.string.dialog_cpm_for_this_sentence),""+(int )cpm);
		if(fuzzyScore<cpm){
			scoreBoardText += "<br/>Penalty <b>"+(cpm-fuzzyScore)+".</b>";
			addToDialog(getResources().getString(R.string.dialog_penalty), ""+(int)(cpm-fuzzyScore));
		}
		
		originalScore+=fuzzyScore;
		
		// The speed bonus is checked only for error-free phrases. speedBonus also updates the
		// stored best CPM.
		if((edPercentage==0)){
			int highspeedbonus=0;
			if((highspeedbonus=speedBonus(cpm))>0){
				originalScore+=highspeedbonus;
				scoreBoardText += "<br/>Your speed bonus is <b>"+highspeedbonus+"</b>";
				addToDialog(getResources().getString(R.string.dialog_bonus_for_new_high_speed), ""+highspeedbonus);
			}
		}	
	int accurateCountSoFar=prefs.getInt("accuracycounter", 0);
	int persistenceCountSoFar=prefs.getInt("persistencecounter", 0);
	int a=0,b=0,bonus=0,counter=0;
	// Persistence and accuracy bonus
	if(edPercentage==0){
		accurateCountSoFar++;persistenceCountSoFar++;
 	    a=accuracyBonusAtList.indexOf(accurateCountSoFar);
	    b=persistenceBonusAtList.indexOf(persistenceCountSoFar);
	    Log.d("score", "Listindex1: "+a+", Listindex2: " + b);
	    if (a>=0&&b>=0){ 
	    	Log.d("score", "Listindex1 pts: "+AppConsts.SCORE_accuracyBonusPoints[a]+", Listindex2 pts: " + AppConsts.SCORE_persistenceBonusPoints[b]);
	    	Log.d("score", "Both indices are valid score points.");
	    	if(AppConsts.SCORE_accuracyBonusPoints[a]>=AppConsts.SCORE_persistenceBonusPoints[b]){
	    		bonus=AppConsts.SCORE_accuracyBonusPoints[a];
	    		scoreBoardText += "<br/>Accuracy bonus <b>"+bonus+"</b>";
				addToDialog(getResources().getString(R.string.dialog_bonus_for_typing_x_phrases_zero_error), ""+bonus);
	    		addToTappojiQueue(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_accuracy_bonus,-1,""), accurateCountSoFar+";"+bonus, alt), 2, -1);
	    		Log.d("score","Accuracy bonus for "+accuracyBonusAtList.get(a)+" phrases. ED:"+edPercentage);
	    	}else{
	    		bonus=AppConsts.SCORE_persistenceBonusPoints[b];
	    		scoreBoardText += "<br/>Persistence bonus <b>"+bonus+"</b>";
				addToDialog(getResources().getString(R.string.dialog_bonus_for_typing_x_phrases_few_errors), ""+bonus);
	    		addToTappojiQueue(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_persistence_bonus,-1,""), persistenceCountSoFar+";"+bonus, alt), 2, -1);
	    		Log.d("score","Persistence bonus for "+persistenceBonusAtList.get(b)+" phrases. ED:"+edPercentage);
	    	}
	    originalScore+=bonus;
	    Log.d("score","Score now:"+originalScore);
	    }
		else if (a>=0){ //we have accuracy bonus
			Log.d("score", "listIndex1 is a valid score point.");
			Log.d("score", "Listindex1 pts: "+AppConsts.SCORE_accuracyBonusPoints[a]);
			bonus=AppConsts.SCORE_accuracyBonusPoints[a];
			addToTappojiQueue(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_accuracy_bonus,-1,""), accurateCountSoFar+";"+bonus, alt), 2, -1);
			Log.d("score","Accuracy bonus for "+accuracyBonusAtList.get(a)+" phrases. ED:"+edPercentage);
			originalScore+=bonus;
			Log.d("score","Score now:"+originalScore);
			scoreBoardText += "<br/>Accuracy bonus <b>"+bonus+"</b>";
			addToDialog(getResources().getString(R.string.dialog_bonus_for_typing_x_phrases_zero_error), ""+bonus);
		}else if(b>=0){ // we have persistence bonus
			Log.d("score", "listIndex2 is a valid score point.");
			Log.d("score", "Listindex2 pts: " +  AppConsts.SCORE_persistenceBonusPoints[b]);
			bonus=AppConsts.SCORE_persistenceBonusPoints[b];
			addToTappojiQueue(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_persistence_bonus,-1,""), persistenceCountSoFar+";"+bonus, alt), 2, -1);
			Log.d("score","Persistence bonus for "+persistenceBonusAtList.get(b)+" phrases. ED:"+edPercentage);	
			originalScore+=bonus;
			Log.d("score","Score now:"+originalScore);
			scoreBoardText += "<br/>Persistence bonus <b>"+bonus+"</b>";
			addToDialog(getResources().getString(R.string.dialog_bonus_for_typing_x_phrases_few_errors), ""+bonus);
		}else{
			Log.d("score", "None of the indices is a valid score point.");
		}
	}else{
		// a is computed from the accuracy streak before it is reset below. It points at the
		// nearest threshold not below that streak.
		a=findTheNearestBiggestIntegerAccuracy(accurateCountSoFar);
		// Under 10% error the persistence streak still grows and may hit a threshold. The accuracy
		// streak is lost. Example: with a next threshold of 5 and a streak of 4, the gap of 1
		// produces the just-missed comment.
		if(edPercentage<10){
			Log.d("score", "ED <10%.");
			b=persistenceBonusAtList.indexOf(++persistenceCountSoFar);
			if(b>=0){
				Log.d("score", "Score point for listIndex2.");
				addToTappojiQueue(AppConsts.createComment(LTU.this, 
						getComment(AppConsts.SCORE_ltu_persistence_bonus,-1,""), persistenceCountSoFar+";"+AppConsts.SCORE_persistenceBonusPoints[b], alt)
						, 2, -1);
				originalScore+=AppConsts.SCORE_persistenceBonusPoints[b];
				bonus=AppConsts.SCORE_persistenceBonusPoints[b];
				scoreBoardText += "<br/>Persistence bonus <b>"+bonus+"</b>";
				addToDialog(getResources().getString(R.string.dialog_bonus_for_typing_x_phrases_few_errors), ""+bonus);
				Log.d("score","Persistence bonus for "+b+" phrases. ED:"+edPercentage+", Score now:"+originalScore);
			}
			else
				Log.d("score", "Not a score point for listIndex2 yet.");
			
			if((accuracyBonusAtList.get(a)-accurateCountSoFar)==1){
				comments.add(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_just_missed_bonus,-1,""), 
							accurateCountSoFar+";"+AppConsts.SCORE_accuracyBonusPoints[a]+";"+(cpm-fuzzyScore), alt)); 
				}
			else if(accurateCountSoFar>=2){
				comments.add(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_small_error,-1,""), ""+(cpm-fuzzyScore), alt));
				}
		}else if(edPercentage>10){
			Log.d("score", "ED >=10%. No points here.");
			// From 10 to under 30, a low-accuracy comment is added only when the accuracy streak
			// was at least 2. At 30 or more the lower-accuracy comment is always added. Either way
			// the persistence streak restarts.
			if(edPercentage<30){
				counter++;
				if(accurateCountSoFar>=2){
					if(counter==1)
						comments.add(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_low_accuracy,-1,""), ""+(cpm-fuzzyScore), alt));
					else if(counter==2)
						comments.add(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_low_accuracy_again,-1,""), ""+(cpm-fuzzyScore), alt));
				}
				}
			else
				comments.add(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_lower_accuracy,-1,""), ""+(cpm-fuzzyScore), alt));
			persistenceCountSoFar=0;
		}
		accurateCountSoFar=0;
	}
	
	// A streak that reaches the last threshold restarts at 0, so the bonus cycle repeats from the
	// first threshold.
	if(accurateCountSoFar==(accuracyBonusAtList.get(accuracyBonusAtList.size()-1)))
		accurateCountSoFar=0;

	if(persistenceCountSoFar==(persistenceBonusAtList.get(persistenceBonusAtList.size()-1)))
		persistenceCountSoFar=0;
	Log.d("score","Accurate so far:"+accurateCountSoFar);
	Log.d("score","Accurate with <10% error so far:"+persistenceCountSoFar);
	// Counters and score are committed synchronously before the database copy and the milestone
	// check read them.
	editor.putInt("accuracycounter", accurateCountSoFar);
	editor.putInt("persistencecounter", persistenceCountSoFar);
	editor.putInt("currentscore", originalScore);
	editor.commit();
	//handle score milestones
	db.updateUserScore(userID, kbID, kbAttemptNo,sessionType,originalScore);
	// The milestone is announced only when its index is above the last one announced, so each
	// milestone is announced at most once.
	int milestone=hasAScoreMilestoneReached(originalScore);
	Log.d("comment","current milestone:"+milestone+", previous milestone:"+prefs.getInt("score_milestone", -1));
	if(milestone>=0&&milestone>prefs.getInt("score_milestone", -1)){
		addToTappojiQueue(AppConsts.createComment(LTU.this,AppConsts.SCORE_scoreMilestonesCommentId[milestone], ""+AppConsts.SCORE_scoreMilestones[milestone], alt), 2,-1);
		editor.putInt("score_milestone", milestone);
		editor.commit();
	}
	// Cases fall through on purpose, so milestone n shows images 1 to n+1. Values below 0 or above
	// 7 match no case.
	switch(milestone){
		case 7:
			milestone8.setVisibility(View.VISIBLE);
		case 6:
			milestone7.setVisibility(View.VISIBLE);
		case 5:
			milestone6.setVisibility(View.VISIBLE);
		case 4:
			milestone5.setVisibility(View.VISIBLE);
		case 3:
			milestone4.setVisibility(View.VISIBLE);
		case 2:
			milestone3.setVisibility(View.VISIBLE);
		case 1:
			milestone2.setVisibility(View.VISIBLE);
		case 0:
			milestone1.setVisibility(View.VISIBLE);		
	}
	// Comments are formulated here after a phrase is completed.
	int howManyMore=2-tappojiQueue.size();
	if(howManyMore>0){
		Log.d("comments","How many more:"+howManyMore);
	    a=findTheNearestBiggestIntegerAccuracy(accurateCountSoFar);
	    b=findTheNearestBiggestIntegerPersistence(persistenceCountSoFar);
	    Log.d("score", "a,b index values:"+a+","+b);
	    // A gap of exactly 2 to the next accuracy threshold, or failing that to the next
	    // persistence threshold, adds a comment looking ahead to that bonus.
	    int diff1=accuracyBonusAtList.get(a)-accurateCountSoFar;
	    int diff2=persistenceBonusAtList.get(b)-persistenceCountSoFar;
	    if(diff1==2){
	    	comments.add(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_pre_accuracy_bonus,-1,""), "2;"+AppConsts.SCORE_accuracyBonusPoints[a], alt));
	    	Log.d("comments","++ "+comments.get(comments.size()-1));	
		}else if(diff2==2){
			comments.add(AppConsts.createComment(LTU.this, R.string.pre_accuracy_bonus_1, "2;"+AppConsts.SCORE_persistenceBonusPoints[b], alt));
	    	Log.d("comments","++ "+comments.get(comments.size()-1));	
		}
	    while(howManyMore>0&&comments.size()>0){
	    	int rand=AppConsts.randInt(1, comments.size());
	    	addToTappojiQueue(comments.get(rand-1), 2,-1);
	    	howManyMore--; comments.remove(rand-1);
	    }
	    // Fallback comments, in order: an accurate-typing note when the next accuracy bonus is
	    // more than 2 away, a note for easy (type 1) or hard (type 3) phrases, and a rate-limited
	    // phrases-done comment. The phrases-done comment shows the count done below 150, the count
	    // left above 200, and nothing from 150 to 200. Past the last phrases-done threshold a
	    // profile-update comment is also added. A random comment fills any slot still empty.
	    if(howManyMore>0){
	    	Log.d("comments","How many more:"+howManyMore);
	    	if(edPercentage==0&&(accuracyBonusAtList.get(a)-accurateCountSoFar)>2){
				comments.add(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_accurate,-1,""), ""+(accuracyBonusAtList.get(a)-accurateCountSoFar)+";"+AppConsts.SCORE_accuracyBonusPoints[a], alt));
				Log.d("comments","++ "+comments.get(comments.size()-1));
				}
			if(phraseType==1){
				comments.add(getResources().getString(getComment(AppConsts.SCORE_ltu_easy_phrase,-1,"")));
				Log.d("comments","++ "+comments.get(comments.size()-1));
			}	
			else if(phraseType==3){
				comments.add(getResources().getString(getComment(AppConsts.SCORE_ltu_hard_phrase,-1,"")));
				Log.d("comments","++ "+comments.get(comments.size()-1));
			}
			int selector=findTheNearestBiggestInteger(AppConsts.SCORE_phrasescompleted, continueFrom);
			int d=getComment(AppConsts.SCORE_ltu_phrasesDone,AppConsts.SCORE_phrasescompleted_comments[selector],"");
			if(d>0){
				if(continueFrom<150){
					comments.add(AppConsts.createComment(LTU.this, AppConsts.SCORE_phrasescompleted_comments[selector], ""+continueFrom, alt));
				}else if(continueFrom>200){
					comments.add(AppConsts.createComment(LTU.this, AppConsts.SCORE_phrasescompleted_comments[selector], ""+(ftuwords.length-continueFrom), alt));
				}
				if(continueFrom>AppConsts.SCORE_phrasescompleted[AppConsts.SCORE_phrasescompleted.length-1])
					comments.add(getResources().getString(getComment(AppConsts.SCORE_ltu_update_profile,-1,"")));
			}
			while(howManyMore>0&&comments.size()>0){
				int rand=AppConsts.randInt(1, comments.size());
				addToTappojiQueue(comments.get(rand-1), 2,-1);
				howManyMore--; comments.remove(rand-1);
			}
			if(howManyMore>0){
				addToTappojiQueue(getResources().getString(getComment(AppConsts.SCORE_ltu_random,-1,"")), 2,-1);
			}
		}
	}
	scoreboard.setText(getResources().getString(R.string.your_score)+" "+originalScore+"\n"+getResources().getString(R.string.your_highest_speed)+" "+prefs.getInt("bestcpm", -1));
	scoreBoardText+= "<br/>Your new score is <b>"+originalScore+".</b>";
	addToDialog(getResources().getString(R.string.dialog_newscore),""+originalScore);
	// A star value outside 1 to 5 passes -1 as the sound id.
	sounds.play(giveStarFeedback(starValue), 1,1,5,0,1);
	return originalScore;
	}
	/**
	 * Inflates one table row for the per-phrase dialog. Its first child takes the label and its
	 * second child the value.
	 */
	private void addToDialog(String column1, String column2){
		TableRow tr = (TableRow) getLayoutInflater().inflate(R.layout.table_row, null);
		((TextView)tr.getChildAt(0)).setText(column1);
		((TextView)tr.getChildAt(1)).setText(column2);
		dialogTable.addView(tr);
	}
	/**
	 * Returns the first index whose threshold is >= streak, capped at the last index. Example with
	 * thresholds {3,5,10}: streak 4 gives 1, and streak 12 gives 2.
	 */
	private int findTheNearestBiggestIntegerAccuracy(int streak){
		int nearestBiggest=0;
		while(nearestBiggest<(accuracyBonusAtList.size()-1)&&accuracyBonusAtList.get(nearestBiggest)<streak)
			nearestBiggest++;
		Log.d("score", "Nearest accuracy Int"+nearestBiggest);
		return nearestBiggest;
	}
	private int findTheNearestBiggestIntegerPersistence(int streak){
		int nearestBiggest=0;
		while(nearestBiggest<(persistenceBonusAtList.size()-1)&&persistenceBonusAtList.get(nearestBiggest)<streak)
			nearestBiggest++;
		Log.d("score", "Nearest persistence Int"+nearestBiggest);
		return nearestBiggest;
	}
	
	/**
	 * Same search as the two streak helpers, over any int array. It is used to pick the
	 * phrases-done comment for the current phrase number.
	 */
	private int findTheNearestBiggestInteger(int[] fuzzyClass, int member){
		int nearestBiggest=0;
		while(nearestBiggest<(fuzzyClass.length-1)&&fuzzyClass[nearestBiggest]<member)
			nearestBiggest++;
		return nearestBiggest;
	}
	
	/**
	 * Counts the milestones strictly below the score and returns the index of the highest one
	 * passed. Example with milestones {100,500,1000}: a score of 600 gives 1. A score at or below
	 * the first milestone, or above every milestone, gives -2.
	 */
	private int hasAScoreMilestoneReached(int score){
		int sc=-1;
		int i=0;
		while(i<AppConsts.SCORE_scoreMilestones.length&&AppConsts.SCORE_scoreMilestones[i]<score) i++;
		if(i==0||i>=AppConsts.SCORE_scoreMilestones.length)
			sc=-1;
		else{
			Log.d("score","Milestone crossed:"+AppConsts.SCORE_scoreMilestones[i-1]);
			sc=i;
		}
		return sc-1;
	}
	
	/**
	 * Compares this phrase's CPM with the stored best. With no best stored (0 or less), the CPM is
	 * recorded, a comment is queued and no bonus is given. Beating the best gives 20 points and a
	 * new best. Being within 90% to 100% of the best, or under half of it, adds a comment to the
	 * comments list for scoreAndComments to choose from.
	 */
	private int speedBonus(double cpm){
		int bonus=0;
		double maxCPM=prefs.getInt("bestcpm", 0);
		// speed tracker check for high speed
		if (maxCPM<=0){
			tappojiQueue.add(getResources().getString(getComment(AppConsts.SCORE_ltu_prespeed_bonus,-1,"")));
			tappojiQueueCommentType.add(2);
			tappojiQueueSounds.add(-1);
			editor.putInt("bestcpm",(int)cpm);
			editor.apply();
		}else if (cpm>maxCPM) {
			bonus=20;
			tappojiQueue.add(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_speed_bonus,-1,""), "20", alt));
			tappojiQueueCommentType.add(2);
			tappojiQueueSounds.add(-1);
			
			editor.putInt("bestcpm",(int)cpm);
			editor.apply();
			Log.d("score", "Speed bonus. Score bump:"+bonus);
	
		}else if(cpm>(.9*maxCPM)&&cpm<maxCPM){
				comments.add(AppConsts.createComment(LTU.this, getComment(AppConsts.SCORE_ltu_missed_speed_bonus,-1,""), ""+maxCPM, alt));
				Log.d("comments","++ "+AppConsts.createComment(LTU.this, R.string.missed_speed_bonus, ""+maxCPM, alt));
			}
			
			else if(cpm<(.5*maxCPM)){
				comments.add(getResources().getString(getComment(AppConsts.SCORE_ltu_low_speed,-1,"")));
				Log.d("comments","++ "+getResources().getString(R.string.low_speed));
			}
		return bonus;
	}
	
	/**
	 * Maps 1 to 5 stars to the sound ids loaded in onStart. Any other value returns -1.
	 */
	private int giveStarFeedback(int starValue){
		int soundToPlay=-1;
		try{
			
		switch (starValue){
		case 5:
			soundToPlay = soundIDFiveStars;
			break;
		case 4:
			soundToPlay = soundIDFoureStars;
			break;
		case 3:
			soundToPlay = soundIDThreeStars;
			break;
		case 2:
			soundToPlay = soundIDTwoStars;
			break;
		case 1:
			soundToPlay = soundIDOneStars;
			break;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return soundToPlay;
}
	/**
	 * Appends to all three queue lists at once, so this entry's text, side and sound stay at the
	 * same position.
	 */
	private void addToTappojiQueue(String comment,int commentType, int soundToPlay){
		tappojiQueue.add(comment);
		tappojiQueueCommentType.add(commentType);
		tappojiQueueSounds.add(soundToPlay);
		
	}
	
/**
 * true hides the action bar, shows the input, send button and phrase, then focuses the input and
 * raises the keyboard. false does the reverse and hides the keyboard.
 */
private void setChatControlVisibility(boolean status){
	if(status){
		// Show the controls
		Log.d("dbgm","Enable chat control");
		actionBar.setVisibility(View.GONE);
		reply.setVisibility(View.VISIBLE);
		sendchat.setVisibility(View.VISIBLE);
		shownText.setVisibility(View.VISIBLE);
		reply.requestFocus();
		showkeyboard();
	}else{
		// Hide the controls
		Log.d("dbgm","Disable chat control");
		hidekeyboard();
		actionBar.setVisibility(View.VISIBLE);
		reply.setVisibility(View.GONE);
		sendchat.setVisibility(View.GONE);
		shownText.setVisibility(View.GONE);
		hidekeyboard();
	}
}
/**
 * SHOW_IMPLICIT asks for the keyboard without forcing it open. Any exception is logged and
 * swallowed.
 */
private void showkeyboard() {
	try{
		Log.d("dbgm","Showing keyboard");
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(reply, InputMethodManager.SHOW_IMPLICIT);
	}catch(Exception ex){
		Log.d("dbgm","Exception Hiding keyboard");
		ex.printStackTrace();
	}
}
/**
 * Builds the pool with game-usage, sonification attributes. The load listener only logs.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
protected void createNewSoundPool(){
		AudioAttributes attributes = new AudioAttributes.Builder()
	        .setUsage(AudioAttributes.USAGE_GAME)
	        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
	        .build();
		sounds = new SoundPool.Builder()
	        			.setAudioAttributes(attributes)
	        			.build(); 
		 sounds.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			    @Override
			    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			    	Log.d("dbgm", "Audio complete");
			    }
			});
	}

	/**
	 * Pre-API-21 constructor: up to 5 streams at once on the music stream, with the quality
	 * argument 0.
	 */
	@SuppressWarnings("deprecation")
	protected void createOldSoundPool(){
		sounds = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}
	
	/**
	 * Plays the fade animation on the given view, and processTappojiMessages runs when it ends.
	 * With a null view the next message is processed at once.
	 */
	public void startAnimation(View view) { 
		//fadeOut is the animation to be played
	   final Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_anim);
	    mAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("dbgm","In Animation start");
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("dbgm","In Animation end");
				processTappojiMessages();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.d("dbgm", "In Animation repeat.");
			}
	    	
	    });
	    try{
		    if(view!=null&&mAnimation!=null){
				Log.d("dbgm","Start animation. view null.");
				view.startAnimation(mAnimation);
		    }
			else{
				Log.d("dbgm","Animation played out. Processing remaining tappoji messages.");
				processTappojiMessages();
			}
	    }catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same fade-then-continue step as startAnimation but without a null check. This is the path
	 * processTappojiMessages uses to space out queued messages.
	 */
	public void spaceOutTappojiComments(View view){
		final Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_anim);
		mAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					Log.d("dbgm","In Animation start");
				
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					Log.d("dbgm","In Animation end");
					processTappojiMessages();
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
					Log.d("dbgm", "In Animation repeat.");
				}
		    	
		    });
		    view.startAnimation(mAnimation);
	}
		
	/**
	 * Builds the per-phrase result dialog once and binds the rating bar, table and milestone
	 * images that scoreAndComments fills. It must therefore run before the first send. Dismissal,
	 * from the button or otherwise, resumes the comment queue.
	 */
	public AlertDialog onCreateDialog() {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    LayoutInflater ifl=getLayoutInflater();
	    View v=ifl.inflate(R.layout.phrase_feedback_dialog, null);
	    tv=(TextView)v.findViewById(R.id.tv);
	    rating=(RatingBar)v.findViewById(R.id.dialogstars);
	    dialogTable=(TableLayout)v.findViewById(R.id.commentstable);	    
	    milestone1=(ImageView)v.findViewById(R.id.ml1);
	    milestone2=(ImageView)v.findViewById(R.id.ml2);
	    milestone3=(ImageView)v.findViewById(R.id.ml3);
	    milestone4=(ImageView)v.findViewById(R.id.ml4);
	    milestone5=(ImageView)v.findViewById(R.id.ml5);
	    milestone6=(ImageView)v.findViewById(R.id.ml6);
	    milestone7=(ImageView)v.findViewById(R.id.ml7);
	    milestone8=(ImageView)v.findViewById(R.id.ml8);
	    // Add action buttons
	    
	    builder.setView(v)
	               .setNeutralButton(R.string.dialog_dismiss_label, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   dialog.dismiss();
	                   }
	               }); 
	    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            	processTappojiMessages();
            }
        });
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
	
	/**
	 * Builds the session chart for the keyboard stored under "selectedkeyboardime", not for the
	 * kbID field. Bars come from every attempt number of that keyboard and the line from the
	 * static helper class. The x labels skip intervalSize - 1 between shown ones. Dismissing the
	 * dialog opens the Dashboard with CLEAR_TOP.
	 */
	public AlertDialog showSessionFeedback() {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    LayoutInflater ifl=getLayoutInflater();
	    View v=ifl.inflate(R.layout.session_performance_feedback, null);
	    showSessionFeedback.doHouseKeeping(getApplicationContext());
	    CombinedChart chart = (CombinedChart) v.findViewById(R.id.chart);
	    String kbIME=prefs.getString("selectedkeyboardime","");
	    int kbID=db.getKeyboardId(kbIME);
	    int[] kbAttemptNos=db.getAttemptNos(kbID);
	    BarData ld=showSessionFeedback.getBarDataSet(kbID,kbAttemptNos);
	    Log.d("chart", "Interval:  "+showSessionFeedback.intervalSize);
	    CombinedData data = new CombinedData(showSessionFeedback.getXAxisValues());
	    data.setData(showSessionFeedback.getLineDataSet2());
	    data.setData(ld);
	
	    chart.setData(data);
	    
	    chart.setDescriptionColor(Color.TRANSPARENT);
	    chart.setBackgroundColor(Color.TRANSPARENT);
	    chart.setDrawGridBackground(false);
	    chart.setDrawBorders(false);
	    chart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE});
	    
	    XAxis xAxis=chart.getXAxis();
	    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
	    xAxis.setDrawGridLines(false);
	    xAxis.setDrawAxisLine(true);
	    xAxis.setAvoidFirstLastClipping(true);
	    xAxis.setLabelsToSkip(showSessionFeedback.intervalSize-1);
	    xAxis.setTextSize(16);
	    xAxis.setDrawLimitLinesBehindData(true);
	    
	    YAxis leftAxis=chart.getAxisLeft();
	    leftAxis.setStartAtZero(true);
	    leftAxis.setDrawGridLines(false);
	    leftAxis.setDrawAxisLine(true);
	    leftAxis.setTextSize(16);
	    
	    YAxis rightAxis=chart.getAxisRight();
	    rightAxis.setDrawAxisLine(false);
	    rightAxis.setEnabled(false);
	     
	    chart.animateX(2000);
	    
	    Log.d("chart", "Create the chart");

	    // Add action buttons
	    builder.setView(v)
	               .setNeutralButton(R.string.dialog_dismiss_label, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   dialog.dismiss();
	                   }
	               }); 
	    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            	Log.d("chart","Dismissed");
            	Intent intent = new Intent(
   					 ".Dashboard");	
   			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   			startActivity(intent);
   			overridePendingTransition(R.anim.slide_in_from_left,
   					R.anim.slide_out_to_right);
            }
        });
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
	
	/**
	 * Returns two bar data sets built from fixed values at x indexes 0 to 5. Nothing here reads
	 * the database.
	 */
	private ArrayList<BarDataSet> getBarDataSet(){
		ArrayList<BarEntry> valueSet1 = new ArrayList<BarEntry>();
		BarEntry v1e1 = new BarEntry(110f, 0);
		valueSet1.add(v1e1);
		BarEntry v1e2 = new BarEntry(40f, 1);
		valueSet1.add(v1e2);
		BarEntry v1e3 = new BarEntry(60f, 2);
		valueSet1.add(v1e3);
		BarEntry v1e4 = new BarEntry(30f, 3);
		valueSet1.add(v1e4);
		BarEntry v1e5 = new BarEntry(90f, 4);
		valueSet1.add(v1e5);
		BarEntry v1e6 = new BarEntry(100f, 5);
		valueSet1.add(v1e6);
		// -----------------------------------------------------------Dataset 2
		ArrayList<BarEntry> valueSet2 = new ArrayList<BarEntry>();
		BarEntry v2e1 = new BarEntry(150f, 0);
		valueSet2.add(v2e1);
		BarEntry v2e2 = new BarEntry(90f, 1);
		valueSet2.add(v2e2);
		BarEntry v2e3 = new BarEntry(120f, 2);
		valueSet2.add(v2e3);
		BarEntry v2e4 = new BarEntry(60f, 3);
		valueSet2.add(v2e4);
		BarEntry v2e5 = new BarEntry(20f, 4);
		valueSet2.add(v2e5);
		BarEntry v2e6 = new BarEntry(80f, 5);
		valueSet2.add(v2e6);
		// -----------------------------------------------------------Create
		// the datasets
		BarDataSet barDataSet1 = new BarDataSet(valueSet1, "Brand 1");
		barDataSet1.setColor(Color.rgb(0, 155, 0));
		BarDataSet barDataSet2 = new BarDataSet(valueSet2, "Brand 2");
		barDataSet2.setColors(ColorTemplate.COLORFUL_COLORS);
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(barDataSet1); // add the datasets
		dataSets.add(barDataSet2);
		return dataSets;
	}
	
	/**
	 * Turns the user's speed map and the keyboard's benchmark map into two line data sets. The
	 * keys are sorted through a TreeSet so the entries run in x order. In this chart API an Entry
	 * takes the value first and the x index second.
	 */
	private ArrayList<LineDataSet> getLineDataSet() {
		HashMap<Integer, Integer> me = db.getMySpeedValues(kbID, kbAttemptNo);
		HashMap<Integer, Integer> benchmark = db.getBenchmarkValues(kbID);

		ArrayList<Entry> valueSet1 = new ArrayList<Entry>();
		Iterator<?> setit = new TreeSet(me.keySet()).iterator();
		while (setit.hasNext()) {
			int idx = Integer.parseInt(setit.next().toString());
			Entry v = new Entry(me.get(idx), idx);
			valueSet1.add(v);
		}

		ArrayList<Entry> valueSet2 = new ArrayList<Entry>();
		setit = new TreeSet(benchmark.keySet()).iterator();
		while (setit.hasNext()) {
			int idx = Integer.parseInt(setit.next().toString());
			Entry v = new Entry(benchmark.get(idx), idx);
			valueSet2.add(v);
		}

		LineDataSet dataset1 = new LineDataSet(valueSet1,getResources().getString(R.string.graph_your_speed));
		dataset1.setColor(Color.parseColor("#2196F3"));
		dataset1.setDrawValues(false);
		dataset1.setDrawHighlightIndicators(false);
		dataset1.setDrawCircleHole(false);
		dataset1.setDrawCircles(false);
		dataset1.setDrawCubic(true);
		dataset1.setLineWidth(3);
		
		dataset1.setAxisDependency(YAxis.AxisDependency.LEFT);

		LineDataSet dataset2 = new LineDataSet(valueSet2,getResources().getString(R.string.graph_benchmark_speed));
		dataset2.setColor(Color.parseColor("#CCF44336"));
		dataset2.setDrawValues(false);
		dataset2.setDrawHighlightIndicators(false);
		dataset2.setDrawCircleHole(false);
		dataset2.setDrawCircles(false);
		dataset2.setDrawCubic(true);
		dataset2.setLineWidth(7);
		
		dataset2.setAxisDependency(YAxis.AxisDependency.LEFT);
		
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(dataset1); // add the datasets
		dataSets.add(dataset2);

		return dataSets;
	}

	/**
	 * Keeps benchmark keys up to twice (continueFrom + 20); with continueFrom 10 the limit is 60.
	 * The keys are taken in HashMap order, without the TreeSet sort used by the other builders.
	 */
	private ArrayList<String> getXAxisValues() {
		ArrayList<String> xAxis = new ArrayList<String>();
		HashMap<Integer, Integer> benchmark = db.getBenchmarkValues(kbID);
		Iterator<?> setit = benchmark.keySet().iterator();
		while (setit.hasNext()) {
			int idx = Integer.parseInt(setit.next().toString());
			if(idx<=(continueFrom+20)*2){
				xAxis.add(String.valueOf(idx));
				Log.d("chart","Axis :"+xAxis.get(xAxis.size()-1));
			}
		}
		Log.d("chart","Axis Length:"+xAxis.size());
		return xAxis;
	}
	
	/**
	 * One bar per key of the user's speed map for this keyboard and attempt, in sorted key order.
	 */
	private BarData getBarDataSet2(){
		BarData d=new BarData();
		ArrayList<BarEntry> valueSet1 = new ArrayList<BarEntry>();
		HashMap<Integer, Integer> me = db.getMySpeedValues(kbID, kbAttemptNo);
		Iterator<?> setit = new TreeSet(me.keySet()).iterator();
		while (setit.hasNext()) {
			int idx = Integer.parseInt(setit.next().toString());
			BarEntry v = new BarEntry(me.get(idx), idx);
			valueSet1.add(v);
		}
		Log.d("chart","Bar data:"+valueSet1.size());
		BarDataSet set=new BarDataSet(valueSet1,getResources().getString(R.string.graph_your_speed));
		set.setColor(Color.rgb(60, 220, 78));
		set.setDrawValues(false);
		d.addDataSet(set);
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
		return d;
	}
	

	/**
	 * Reads benchmark values for keyboard id 1. Example with continueFrom 10: keys up to 30 become
	 * entries, and keys from 31 to 60 are only logged.
	 */
	private LineData getLineDataSet2() {
		ArrayList<LineDataSet> dataSets=new ArrayList<LineDataSet>();
		HashMap<Integer, Integer> benchmark = db.getBenchmarkValues(1);
		ArrayList<Entry> valueSet2 = new ArrayList<Entry>();
		Iterator<?> setit=new TreeSet(benchmark.keySet()).iterator();
		while (setit.hasNext()) {
			int idx = Integer.parseInt(setit.next().toString());
			if(idx<=continueFrom+20){
				Entry v = new Entry(benchmark.get(idx), idx);
				valueSet2.add(v);
				Log.d("chart","axis:"+idx);
				Log.d("chart","value:"+String.valueOf(benchmark.get(idx)));
			}
			else
				if(idx<=(continueFrom+20)*2){
					Log.d("chart","axis:"+idx);
				}
		}
		Log.d("chart", "linedata data:"+valueSet2.size());

		LineDataSet dataset2 = new LineDataSet(valueSet2,getResources().getString(R.string.graph_benchmark_speed));
		dataset2.setColor(Color.parseColor("#CCF44336"));
		dataset2.setDrawValues(false);
		dataset2.setDrawHighlightIndicators(false);
		dataset2.setDrawCircleHole(false);
		dataset2.setDrawCircles(false);
		dataset2.setDrawCubic(true);
		dataset2.setLineWidth(7);
		
		dataset2.setAxisDependency(YAxis.AxisDependency.LEFT);

		LineData d1=new LineData();
		d1.addDataSet(dataset2);
		return d1;
	}
}
