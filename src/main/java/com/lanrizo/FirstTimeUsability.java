/*
 * Runs a first-time typing practice for one keyboard as a chat: it shows a phrase, times and logs
 * each keystroke, compares the sent text with the phrase by edit distance, and answers with
 * comments, star sounds and a running score. onStart reads the keyboard id from the launching
 * intent, loads the phrase list and resume point from Database, replays saved chat history and
 * greets the user. The Start button reveals the input, the text watcher records timing and an edit
 * log, and Send scores the attempt and moves on to the next phrase. Feedback waits in three
 * parallel queues that are drained one message per fade animation, whose end callback shows the
 * next. Progress, score and session status go to Database, SharedPreferences and FileOperations
 * logs.
 */
package com.lanrizo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DataSetObserver;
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Also acts as the click listener for the Send, Exit and Start buttons; onClick dispatches on the
 * view id.
 */
public class FirstTimeUsability extends Activity implements View.OnClickListener {
	public EditText reply;
	public Button sendchat, exit, startchat;
	/**
	 * Built in onCreate as a non-cancellable message dialog and handed to serverSync when Exit
	 * starts an upload.
	 */
	public static AlertDialog prgDialog;
	public TextView shownText, scoreboard;
	/**
	 * These static handles are replaced on every onCreate, so they always point at the newest
	 * instance's objects.
	 */
	public static Database db;
	public static ContentValues cv;
	public static serverSync ss;
	private boolean side = false;
	/**
	 * Phrase rows from Database. Column 0 is the text shown, column 1 the phrase id parsed as an
	 * int, and column 2 the difficulty type; 1, 2 and 3 pick the easy, medium and hard tables in
	 * scoreAndComments.
	 */
	String[][] ftuwords;
	/**
	 * continueFrom is the 1-based position of the current phrase, so its row is
	 * ftuwords[continueFrom - 1]. repeated counts Send presses on that phrase and is passed to
	 * scoring as the attempt number.
	 */
	int continueFrom, repeated;
	String typed, presented, kbname, kbime;
	public Bundle b;

	/**
	 * oldText mirrors the input box so the watcher can tell whether a change is real and what it
	 * removed. log gathers one row per edit until Send stores it.
	 */
	String side1, side2, log, firstAttempt, oldText;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	AlternativesParser alt;
	int len;
	long userID;
	public LinearLayout actionBar;
	public RelativeLayout rl;
	/**
	 * Three parallel queues of pending feedback: the message text, the chat side used by
	 * sendChatMessage, and a star sound id. A sound id of 0 or below means no sound.
	 */
	private ArrayList<String> tappojiQueue;
	private ArrayList<Integer> tappojiQueueSounds;
	private ArrayList<Integer> tappojiQueueCommentType;
	private SoundPool sounds;
	private int soundIDTappoji, soundIDmetronome, soundIDUser, soundIDOneStars, soundIDTwoStars, soundIDThreeStars,
			soundIDFoureStars, soundIDFiveStars;
	int kbID, kbAttemptNo, sessionType;
	DamerauLevenshteinAlgorithm edist;
	public ListView chatWindow;
	private ChatArrayAdapter chatArrayAdapter;
	/**
	 * A first_char_time of 0 means no keystroke yet on the current phrase; a session_start_time of
	 * 0 means no keystroke yet in this visit.
	 */
	long first_char_time, last_char_time, session_start_time, session_end_time;
	NumberCruncher numberCruncher;
	/**
	 * Flags for getComment: CHATONLY shows the comment, SAVEHISTORYONLY only writes it to chat
	 * history, and CHATANDSAVE does both. NOW shows it at once and QUEUE puts it on the message
	 * queue.
	 */
	private int CHATONLY = 1, SAVEHISTORYONLY = 2, CHATANDSAVE = 3;
	private boolean NOW = false, QUEUE = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("test", "On create");
		setContentView(R.layout.activity_ftu);

		// Nothing here touches the layout views; they are looked up in onStart, which must run
		// before any listener fires.
		cv = new ContentValues();
		db = new Database(this);
		ss = new serverSync(
				getApplicationContext());
		AppConsts.setFont(this);
		// The dialog is only configured here and not shown; serverSync receives it on Exit.
		prgDialog = new AlertDialog.Builder(this).create();
		prgDialog.setMessage(getResources().getText(R.string.synch));
		prgDialog.setCancelable(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("test", "on start");
		View decorView = this.getWindow().getDecorView();
		// Hide the status bar.
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);

		AppConsts.setFont(this);
		// Views and helpers are fetched again on every start, so state from a previous visit is
		// dropped.
		chatWindow = (ListView) findViewById(R.id.chat);
		reply = (EditText) findViewById(R.id.inputmessage);
		rl = (RelativeLayout) findViewById(R.id.ftu_topview);

		actionBar = (LinearLayout) findViewById(R.id.actionbar);
		shownText = (TextView) findViewById(R.id.presentedtext);
		scoreboard = (TextView) findViewById(R.id.scoreboard);

		edist = new DamerauLevenshteinAlgorithm(1, 1, 1, 1);
		numberCruncher = new NumberCruncher();

		addListenerOnButton();
		
		// editor is shared by getComment and scoreAndComments. Writes made through it only persist
		// once apply or commit is called.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();

		side1 = getResources().getString(R.string.tappoji);

		// userID is -1 when no user id has been stored. The same value is read again further down.
		userID = prefs.getLong("userid", -1);
		Log.d("dbgm", "User id: " + userID);
		firstAttempt = "";
		typed = "";
		presented = "";

		tappojiQueue = new ArrayList<String>();
		tappojiQueueSounds = new ArrayList<Integer>();
		tappojiQueueCommentType = new ArrayList<Integer>();

		chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.activity_chat_singlemessage);
		// Together with the observer below, each new chat item scrolls the list to the last row.
		chatWindow.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		chatWindow.setAdapter(chatArrayAdapter);
		chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				chatWindow.setSelection(chatArrayAdapter.getCount() - 1);
			}
		}); 

		FileOperations.write("##onStart() in FTU");
		log = "";
		oldText = "";
		session_start_time = 0;
		session_end_time = 0;

		alt = new AlternativesParser(this);

		reply.setText("");
		hidekeyboard();
		reply.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The first change in this visit stamps the session start and end times and marks
				// the session row with status 1.
				if (session_start_time == 0) {
					session_start_time = System.currentTimeMillis();
					session_end_time = System.currentTimeMillis();
					// update session table
					db.updateSTEntry(userID, sessionType, kbID, kbAttemptNo, AppConsts.DEFAULT_SESSIONRATING,
							session_start_time, session_end_time, 1);
					FileOperations.write("SessionTable updated: uid-" + userID + " , KB id-" + kbID + " , KB attemptno-"
							+ kbAttemptNo + " , session rating" + AppConsts.DEFAULT_SESSIONRATING
							+ " , session start time-" + session_start_time + " , session end time-" + session_end_time
							+ " , session status -1");
				}
				// A zero first_char_time means the current phrase has not been started. The clock
				// only starts when the default IME maps to kbID. Otherwise the early return leaves
				// it at 0, so the next keystroke checks again, and neither the log nor the send
				// button is updated for this change; oldText still follows the box.
				if (first_char_time == 0) {
					Log.d("dbgm", "Clock started");

					String currentDefaultKB = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.DEFAULT_INPUT_METHOD);
					int currentKBID = db.getKeyboardId(currentDefaultKB);

					if (currentKBID != kbID) {// if current default keyboard
												// does not match expected
												// keyboard
						Toast.makeText(getApplicationContext(),
								kbname + " " + getResources().getString(R.string.default_keyboard), Toast.LENGTH_LONG)
								.show();
						InputMethodManager imm = (InputMethodManager) getApplicationContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showInputMethodPicker();
						oldText = String.valueOf(s);
						return;
					}

					first_char_time = System.currentTimeMillis();
					Log.d("dbgm", "Reset phrase start time");
					numberCruncher.setFirstCharTime(first_char_time);
				}

				// last_char_time follows every accepted change and is later used with
				// first_char_time to compute characters per minute.
				last_char_time = System.currentTimeMillis();
				// A change that differs from oldText only in letter case is neither logged nor
				// copied into oldText.
				if (oldText.compareToIgnoreCase(String.valueOf(s)) != 0) {
					int oldLen = oldText.length();
					int newLen = s.length();
					// before == 0 is a pure insertion. Each row holds the time, the full text,
					// start;before;count, an action code (1 add, 2 replace, 3 delete), the start
					// and the inserted text. Example: typing 'c' after 'ab' gives start 2, before
					// 0, diff 1 and inserted text 'c'.
					if (before == 0) {
						int diff = newLen - oldLen;
						Log.d("detailedLogger", "Added " + diff + " characters:" + s.subSequence(start, start + diff)
								+ " at " + start + " after " + s.subSequence(0, start));
						log += System.currentTimeMillis() + AppConsts.logFieldSeparator + s + AppConsts.logFieldSeparator + start + ";" + before + ";" + count
								+ AppConsts.logFieldSeparator + "1" + AppConsts.logFieldSeparator + start + AppConsts.logFieldSeparator + s.subSequence(start, start + diff) + AppConsts.logRowSeparator;
					} else {
						// A replacement has both removed and inserted text. A non-empty inserted
						// part makes it code 2; an empty one makes it a plain deletion with code
						// 3.
						if (String.valueOf(s.subSequence(start, start + count)).length() > 0) {
							// replace - delete + add
							Log.d("detailedLogger", "Removed " + before + " # characters:"
									+ oldText.subSequence(start, start + before) + " and added "
									+ s.subSequence(start, start + count));
							log += System.currentTimeMillis() + AppConsts.logFieldSeparator + s + AppConsts.logFieldSeparator + start + ";" + before + ";"
									+ count + AppConsts.logFieldSeparator + "2" + AppConsts.logFieldSeparator + start + AppConsts.logFieldSeparator + s.subSequence(start, start + count)
									+ AppConsts.logRowSeparator;
						} else {// removing chars
							Log.d("detailedLogger", "Removed " + before + " # characters:"
									+ oldText.subSequence(start, start + before));
							log += System.currentTimeMillis() + AppConsts.logFieldSeparator + s + AppConsts.logFieldSeparator + start + ";" + before + ";"
									+ count + AppConsts.logFieldSeparator + "3" + AppConsts.logFieldSeparator + start + AppConsts.logFieldSeparator + s.subSequence(start, start + count)
									+ AppConsts.logRowSeparator;
						}
					}
					oldText = String.valueOf(s);
				}

				// Send is enabled only when the box holds two or more characters. An empty box or
				// a single character keeps it disabled.
				if (s.length() > 1)
					sendchat.setEnabled(true);
				else
					sendchat.setEnabled(false);
			}
		});
		reply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME Done action is consumed, and it behaves exactly like pressing Send.
				// Other actions fall through to the default handling.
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
		// The launching intent must carry an int extra named keyboardid; all later lookups key on
		// it.
		b = it.getExtras();

		sessionType = AppConsts.FTU_SESSIONNO;
		userID = prefs.getLong("userid", -1);
		kbID = b.getInt("keyboardid");
		Log.d("dbgm", "KB id:" + kbID);
		// This local cv shadows the static field. It only supplies the keyboard name and IME name
		// used in the default-keyboard prompts.
		ContentValues cv = db.getKeyboardDetails(kbID);
		kbname = cv.getAsString("keyboard_name");
		kbime = cv.getAsString("keyboard_ime_name");

		// temp[0] becomes the resume position and temp[1] the keyboard attempt number. A position
		// of 0 or below is raised to 1 just below.
		int[] temp = db.getLastSuccessfulFTUPhrase(userID, sessionType, kbID);
		continueFrom = temp[0];
		kbAttemptNo = temp[1];
		Log.d("kbz", "continueFrom: " + continueFrom);

		if (continueFrom <= 0) {
			continueFrom = 1;
			Log.d("kbz", "continueFrom <=0 : reset to - " + continueFrom);
		}
		Log.d("kbz", "continue from: " + continueFrom);

		// A negative attempt number with the resume point at 1 means no session row exists yet.
		// One is created, its returned attempt number is used from here on, and setKbIdSDTFTU is
		// called for the same user and keyboard.
		if (continueFrom == 1 && kbAttemptNo < 0) { // first time - no sessions
													// for this userid for this
													// phase
			kbAttemptNo = db.setKbIdSessionTableFTU(userID, kbID);
			db.setKbIdSDTFTU(userID, kbID);
			FileOperations.write("SessionTable add entry: uid-" + userID + " , session type-" + sessionType
					+ ", kbAttemptNo associated-" + kbAttemptNo);
			Log.d("db:FTU entry", userID + "," + sessionType + " added with attemptNo " + kbAttemptNo);
		}

		repeated = 0;
		ftuwords = db.getFTUPhrases();

		// With no phrase list the activity finishes and none of the set-up below runs.
		if (ftuwords == null) {// sanity check
			FileOperations.write("Illegal state:Phrase list for FTU empty.");
			Log.d("dbgm", "No FTU phrases found");
			finish();
		} else if (continueFrom > ftuwords.length) {
			FileOperations.write("Illegal state:continueFrom exceeds number of phrases.");
			db.updateSTEntry(userID, sessionType, kbID, kbAttemptNo, AppConsts.DEFAULT_SESSIONRATING,
					session_start_time, session_end_time, 2);
			FileOperations.write("SessionTable updated: uid-" + userID + " , KB id-" + kbID + " , KB attemptno-"
					+ kbAttemptNo + " , session rating" + AppConsts.DEFAULT_SESSIONRATING + " , session start time-"
					+ session_start_time + " , session end time-" + session_end_time + " , session status -2");

			continueFrom = 1;
			ftuDone();
			Intent intent = new Intent(".Dashboard");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		} else {// All is as expected

			// The builder-based pool needs API 21; older devices use the deprecated constructor.
			// onStop releases whichever pool was made.
			if (Build.VERSION.SDK_INT >= 21)
				createNewSoundPool();
			else
				createOldSoundPool();

			// The ids are kept so that giveStarFeedback can map 1 to 5 stars onto a sound. The
			// value 5 is the priority argument of SoundPool.load.
			soundIDFiveStars = sounds.load(this, R.raw.five, 5);
			soundIDFoureStars = sounds.load(this, R.raw.four, 5);
			soundIDThreeStars = sounds.load(this, R.raw.three, 5);
			soundIDTwoStars = sounds.load(this, R.raw.two, 5);
			soundIDOneStars = sounds.load(this, R.raw.one, 5);

			len = ftuwords.length;
			// Saved history is replayed before any greeting, so the greeting appears after the
			// history divider.
			retrievechatHistory(userID, sessionType, kbID, kbAttemptNo);
			// Only attempt 1 at phrase 1 gets the first greeting, shown through the queue and
			// saved to history. Every other case shows the resume greeting at once and saves it.
			if(kbAttemptNo == 1 && continueFrom == 1){
				tappojiQueue.add(getResources().getString(R.string.ftu_tappoji_greeting));
				tappojiQueueCommentType.add(2);
				tappojiQueueSounds.add(-1);
				
				db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), getResources().getString(R.string.ftu_tappoji_greeting),
						2);
				processTappojiMessages();
			}
			else if (kbAttemptNo == 1){
				sendChatMessage(2, getResources().getString(R.string.resume_greeting));
				Log.d("chat", "Saved:"+getResources().getString(R.string.resume_greeting));
				db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), getResources().getString(R.string.resume_greeting),
						2);
			}
			else {
				sendChatMessage(2, getResources().getString(R.string.resume_greeting));
				Log.d("chat", "Saved:"+getResources().getString(R.string.resume_greeting));
				db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), getResources().getString(R.string.resume_greeting),
						2);
			}
			Log.d("dbgm", "Phrase id:" + ftuwords[continueFrom - 1][1].trim());
			// get current combined score
			int currentScore = prefs.getInt("currentscore", -1);
			if (currentScore == -1) {
				currentScore = db.getUserScore(userID, kbID, kbAttemptNo)[0];
				editor.putInt("currentscore", currentScore);
				editor.apply();
			}
			Log.d("score", "Current score:" + currentScore);

			scoreboard.setText(getResources().getString(R.string.your_score) + " " + currentScore);

			typed = reply.getText().toString();
			// update session table
			db.updateSTEntry(userID, sessionType, kbID, kbAttemptNo, AppConsts.DEFAULT_SESSIONRATING, 0, 0, 1);

			FileOperations.write("SessionTable updated: uid-" + userID + " , KB id-" + kbID + " , KB attemptno-"
					+ kbAttemptNo + " , session rating" + AppConsts.DEFAULT_SESSIONRATING
					+ " , session start time-0 , session end time-0 , session status -1");
			// The first phrase's lead-in comment is shown only when the default input method
			// already matches this keyboard. Otherwise the input method picker opens instead and
			// no lead-in is shown in this visit.
			String currentDefaultKB = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD);
			int currentKBID = db.getKeyboardId(currentDefaultKB);

			if (currentKBID != kbID) {// if current default keyboard does not
										// match expected keyboard
				Toast.makeText(getApplicationContext(),
						kbname + " " + getResources().getString(R.string.default_keyboard), Toast.LENGTH_LONG).show();
				Log.d("dbgm", "Expected KBIME " + kbime);
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showInputMethodPicker();

			} else {
				getComment(continueFrom, true, -1, -1, -1, -1, CHATONLY, NOW);
			}
		}

	}

	/**
	 * Hides Send; called once every phrase is done.
	 */
	public void ftuDone() {
		sendchat.setVisibility(View.GONE);
	}

	/**
	 * Picks a comment for the 1-based phraseID. before=true gives the phrase's lead-in; otherwise
	 * the result comment is chosen from ed, attemptNo and stars. If no result case matches,
	 * comment stays empty and is still routed by chatOrSaveFlag and queue.
	 */
	private void getComment(int phraseID, boolean before, int ed, int attemptNo, int cpm, int stars, int chatOrSaveFlag,
			boolean queue) { // chat or save or both
		String comment = "";
		int commentz;
		if (before) {
			// FTU_WORD_COMMENTS_PRE needs an entry for every phrase position; a continueFrom past
			// its length would throw.
			commentz = AppConsts.FTU_WORD_COMMENTS_PRE[phraseID - 1];
			comment = getResources().getString(commentz);
			Log.d("chat", "Pre comment :" + comment);
		} else {
			// after phrase done
			if (attemptNo == 1 && ed > 0) {
				commentz = AppConsts.FTU_WORD_COMMENTS_POST_ERROR_SPECIFIC[phraseID - 1];
				// ftu_error_index is a pref shared across phrases. A value of -1 selects the first
				// specific error comment, and moves the pref on from -1. Otherwise the specific
				// comment is used when one exists, or a random generic comment when the entry is -1.
				if (prefs.getInt("ftu_error_index", -1) == -1) {
					commentz = AppConsts.FTU_WORD_COMMENTS_POST_ERROR_SPECIFIC[0];
					editor.putInt("ftu_error_index", 0);
				} else {
					if (commentz == -1) { // no specific comment exists,
											// use a generic error comment
						int randomIndex = AppConsts.randInt(1, AppConsts.FTU_WORD_COMMENTS_POST_ERROR.length);
						if (randomIndex - 1 == prefs.getInt("ftu_error_index", -1))// one retry to avoid an immediate repeat
							randomIndex = AppConsts.randInt(1, AppConsts.FTU_WORD_COMMENTS_POST_ERROR.length);
						commentz = AppConsts.FTU_WORD_COMMENTS_POST_ERROR[randomIndex - 1];
						editor.putInt("ftu_error_index", randomIndex - 1);
					} else {
						editor.putInt("ftu_error_index", -1);
					}

				}
				// apply writes the error index asynchronously. The next call reads it back through
				// prefs, which already reflects the edit in memory.
				editor.apply();
				comment = getResources().getString(commentz);
				Log.d("chat", "Post comment error:" + comment);
			} else if ((attemptNo == 2 || ed == 0) && stars > 0) { // correct
																	// or second time
				int[] post_commentz_array;
				Log.d("score", "Array length: " + AppConsts.FTU_WORD_COMMENTS_POST_STAR_WORDS.length + ", star:" + stars);
				Log.d("score", "Array value: " + AppConsts.FTU_WORD_COMMENTS_POST_STAR_WORDS[stars - 1][0]);
				if (phraseID == 1)
					post_commentz_array = AppConsts.FTU_WORD_COMMENTS_POST_STAR_WORD1[stars - 1];
				else
					post_commentz_array = AppConsts.FTU_WORD_COMMENTS_POST_STAR_WORDS[stars - 1];
				// randInt's result is treated as 1-based, hence the - 1 when indexing and when
				// comparing with ftu_star_index.
				int randomIndex = AppConsts.randInt(1, post_commentz_array.length);
				if (randomIndex - 1 == prefs.getInt("ftu_star_index", -1))
					// one retry to avoid an immediate repeat
					randomIndex = AppConsts.randInt(1, post_commentz_array.length);
				commentz = post_commentz_array[randomIndex - 1];

				// createComment gets cpm, edit distance and the chosen comment joined by
				// semicolons. For example cpm 120 and ed 0 give "120;0;" followed by the comment
				// text.
				comment = AppConsts.createComment(this, R.string.ftu_post_comment_cpm_accuracy, "" + cpm + ";" + ed + ";"
						+ getResources().getString(commentz), alt);
				Log.d("chat", "Post comment 1:" + comment);
			}
		}

		// Chat output gets the alternatives substituted. The saved history below keeps the raw
		// comment, and retrievechatHistory substitutes it again on replay.
		if (chatOrSaveFlag == CHATONLY || chatOrSaveFlag == CHATANDSAVE) {
			if (queue) {
				tappojiQueue.add(alt.replaceAlternatives(comment));
				tappojiQueueCommentType.add(2);
				// A sound id is queued only for star comments. The sound list can therefore be
				// shorter than the message list, and processTappojiMessages checks its size before
				// removing from it.
				if ((attemptNo == 2 || ed == 0) && stars > 0) {
					Log.d("sound", "Give star fb:queue");
					tappojiQueueSounds.add(giveStarFeedback(stars));
				}
			} else {
				sendChatMessage(2, alt.replaceAlternatives(comment));
				if ((attemptNo == 2 || ed == 0) && stars > 0) {
					sounds.play(giveStarFeedback(stars), 1, 1, 5, 0, 1f);
					
					Log.d("sound", "Give star fb now");
				}
			}

		}
		// History rows are saved with side 2, the comment side, so replay shows them in comment
		// colour.
		if (chatOrSaveFlag == SAVEHISTORYONLY || chatOrSaveFlag == CHATANDSAVE) {
			Log.d("chat", "Saved:" + comment);
			db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), comment, 2);
		}

	}

	/**
	 * Turns one finished phrase into a score update and feedback. It finds the speed type from
	 * cpm, gets the star value and penalty from the edit distance and phrase type, adds the
	 * points, and queues the star comment and an extra range comment. Returns the new total.
	 */
	private int scoreAndComments(int ed, double cpm, int phraseType) {
		int speedType = getSpeedType(cpm);
		int starValue = getStarValue(speedType, ed, phraseType);

		int score = prefs.getInt("currentscore", 0);
		// The penalty acts as a multiplier on cpm, and the product is truncated. Example: penalty
		// 0.5 and cpm 87.6 add 43 points.
		int scoreDelta = (int) (getPenalty(ed, phraseType) * cpm);
		score = score + scoreDelta;
		editor.putInt("currentscore", score);
		// commit is synchronous, so the new total is stored before Database and the scoreboard are
		// updated.
		editor.commit();

		db.updateUserScore(userID, kbID, kbAttemptNo, sessionType, score);
		scoreboard.setText(getResources().getString(R.string.your_score) + " " + score);

		int offSet = 0, index = 0, commentID = -1;
		String comment = "";
		// repeated is passed as the attempt number, so the star comment appears when the text was
		// exact (ed 0) or this was attempt 2, and only when stars is above 0.
		getComment(continueFrom, false, ed, repeated, (int) cpm, starValue, CHATANDSAVE, QUEUE);
		try {
			// Each speed type owns SCORE_EDRangesCount_ftu entries. The loop finds the bucket with
			// start[i] <= ed < start[i + 1], and the last bucket takes anything larger. Example:
			// starts 0, 1, 3 give bucket 1 for ed 2 and bucket 2 for ed 5.
			offSet = ((speedType - 1) * AppConsts.SCORE_EDRangesCount_ftu);
			for (int i = 0; i < AppConsts.SCORE_EDRangesCount_ftu; i++) {
				if (i + 1 >= AppConsts.SCORE_EDRangesCount_ftu) {
					// at the last range bucket
					index = i;
					break;
				} else if (AppConsts.SCORE_EDRangeStartArray_ftu[i] <= ed
						&& AppConsts.SCORE_EDRangeStartArray_ftu[i + 1] > ed) {
					index = i;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Phrase types other than 1 to 3 leave commentID at -1, which means no extra comment.
		switch (phraseType) {
		case 1:
			Log.d("score", "Easy: Offset:" + offSet + ", ED index:" + index + "; star comment:" + comment);
			commentID = AppConsts.SCORE_starLookupcomment_easy_ftu[offSet + index];
			break;
		case 2:
			Log.d("score", "Medium: Offset:" + offSet + ", ED index:" + index + "; star comment:" + comment);
			commentID = AppConsts.SCORE_starLookupcomment_medium_ftu[offSet + index];
			break;
		case 3:
			Log.d("score", "Hard: Offset:" + offSet + ", ED index:" + index + "; star comment:" + comment);
			commentID = AppConsts.SCORE_starLookupcomment_hard_ftu[offSet + index];
			break;
		}
		// The extra range comment is queued after the star comment and saved to history at once,
		// without a sound.
		if (commentID != -1) {
			comment = getResources().getString(commentID);
			Log.d("score", "Offset:" + offSet + ", ED index:" + index + "; star comment:" + comment);
			tappojiQueue.add(comment);
			tappojiQueueCommentType.add(2);
			tappojiQueueSounds.add(-1);
			db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), comment, 2);
		}
		// else no star comment for this range -> no feedback
		return score;
	}

	/**
	 * Side 1 is the phrase bubble, side 2 a comment in comment colour, side 3 the user's own text
	 * on the right, and any other value a centred separator. Only side 3 starts the fade whose end
	 * drains the message queue.
	 */
	private boolean sendChatMessage(int side, String message) {
		if (side == 1) {
			chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_LEFT, message, AppConsts.SIDE_COLOR_DEFAULT));
		} else if (side == 2) {
			chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_LEFT, message, AppConsts.SIDE_COLOR_COMMENT));
		} else if (side == 3) {// outgoing
			Log.d("dbgm", "You said:" + message);
			chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_RIGHT, message, AppConsts.SIDE_COLOR_DEFAULT));
			startAnimation(rl);
		}
		else { //separator
			Log.d("dbgm", "Separator:" + message);
			chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_CENTER, message, AppConsts.SIDE_COLOR_DEFAULT));
		}

		return true;
	}

	/**
	 * Each history row is a side and a text; the side is parsed as an int. The separator is added
	 * only when some history exists. Returns false when there is none.
	 */
	private boolean retrievechatHistory(long userID, int sessionType, int kbID, int kbAttemptNo) {
		String[][] history = db.recoverChatHistory(userID, sessionType, kbID, kbAttemptNo);
		if (history == null) {
			return false;
		}
		for (int i = 0; i < history.length; i++) {
			sendChatMessage(Integer.parseInt(history[i][0]), alt.replaceAlternatives(history[i][1]));
			Log.d("chathistory", "Side " + Integer.parseInt(history[i][0])+": "+history[i][1]);
		}
		sendChatMessage(4, getResources().getString(R.string.chathistory));		
		return true;
	}

	public void addListenerOnButton() {
		Log.d("test", "Listener set");
		// Must run before the watcher first fires, since the watcher enables and disables
		// sendchat.
		sendchat = (Button) findViewById(R.id.send);
		startchat = (Button) findViewById(R.id.startchat);
		exit = (Button) findViewById(R.id.exit);

		sendchat.setOnClickListener(this);
		exit.setOnClickListener(this);
		startchat.setOnClickListener(this);
	}

	private void hidekeyboard() {
		try {
			Log.d("dbgm", "Hiding keyboard");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_IMPLICIT_ONLY only hides a keyboard that was not explicitly opened by the user.
			// Failures are logged and otherwise ignored.
			imm.hideSoftInputFromWindow(reply.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		} catch (Exception e) {
			Log.d("dbgm", "Exception Hiding keyboard");
			e.printStackTrace();
		}
	}

	/**
	 * Maps cpm to a speed type using the threshold row for the number of phrases completed so far.
	 * Each row has SCORE_speedTypes entries. The first threshold at or below cpm wins, and a cpm
	 * strictly between two thresholds takes the earlier index. Example: thresholds 300, 200, 100
	 * give index 0 for 250, 1 for 200 and 2 for 50.
	 */
	private int getSpeedType(double cpm) {
		int speedType = 0;
		int index2 = 0;

		int phraseNumber = db.getPhrasesCompletedSoFar(userID, kbID, kbAttemptNo, sessionType);
		Log.d("score", "CPM:" + cpm + " Phrase no: " + phraseNumber);

		try {
			int index1 = phraseNumber - 1;

			// phraseNumber is 1-based. A value of 0 makes the offset negative, the lookup throws,
			// and the method returns 0.
			int speedLookUpOffsetStart = index1 * AppConsts.SCORE_speedTypes;
			int speedLookUpOffsetEnd = speedLookUpOffsetStart + (AppConsts.SCORE_speedTypes - 1);

			for (int i = speedLookUpOffsetStart; i <= speedLookUpOffsetEnd; i++) {
				// The last entry of the row is the catch-all for a cpm below every threshold.
				if (i + 1 > speedLookUpOffsetEnd) {
					index2 = i - speedLookUpOffsetStart;
					break;
				} else if (AppConsts.SCORE_speedtypeMaxLookupArray_ftu[i] <= cpm) {
					index2 = i - speedLookUpOffsetStart;
					break;
				} else if (AppConsts.SCORE_speedtypeMaxLookupArray_ftu[i] > cpm
						&& AppConsts.SCORE_speedtypeMaxLookupArray_ftu[i + 1] < cpm) {// in
																					// between
					index2 = i - speedLookUpOffsetStart;
					break;
				}
			}

			// index2 is a position in the row, translated into the speed type through
			// SCORE_speedTypeArray.
			speedType = AppConsts.SCORE_speedTypeArray[index2];
			Log.d("score", "Offset into Phrase range: " + index1 + ", Offset into empirical speed: " + index2
					+ "; Speedtype: " + speedType);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return speedType;
	}

	/**
	 * Reads the stars from a table laid out as speed type, then phrase type (three per speed
	 * type), then edit distance bucket. Example: with 4 buckets, speed 2 and phrase type 3 start
	 * at 12 + 8 = 20, and ed in bucket 1 reads entry 21. Returns 0 if a lookup throws.
	 */
	private int getStarValue(int speedType, double ed, int phraseType) {
		int starValue = 0;
		int index = 0;
		Log.d("score", "Error :" + ed + " Phrase type: " + phraseType);

		try {
			int offSet = ((speedType - 1) * 3 * AppConsts.SCORE_EDRangesCount_ftu)
					+ ((phraseType - 1) * AppConsts.SCORE_EDRangesCount_ftu);

			for (int i = 0; i < AppConsts.SCORE_EDRangesCount_ftu; i++) {

				// The last bucket catches every ed at or above its start.
				if (i + 1 >= AppConsts.SCORE_EDRangesCount_ftu) {
					// at the last range bucket
					index = i;
					break;
				} else if (ed >= AppConsts.SCORE_EDRangeStartArray_ftu[i]
						&& ed < AppConsts.SCORE_EDRangeStartArray_ftu[i + 1]) {
					index = i;
					break;
				}
			}
			starValue = AppConsts.SCORE_starLookup_ftu[offSet + index];
			Log.d("score", "Offset: " + offSet + ", ED index: " + index + "; # of stars: " + starValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return starValue;
	}

	/**
	 * Reads the cpm multiplier from a table laid out as phrase type, then edit distance bucket.
	 * Buckets are found the same way as in getStarValue. Returns 0 if a lookup throws, and then
	 * the phrase adds no points.
	 */
	private double getPenalty(double ed, int phraseType) {
		double penalty = 0;

		try {
			int offSet = (phraseType - 1) * AppConsts.SCORE_EDRangesCount_ftu, index = 0;

			for (int i = 0; i < AppConsts.SCORE_EDRangesCount_ftu; i++) {
				if (i + 1 >= AppConsts.SCORE_EDRangesCount_ftu) {
					index = i;
					break;
				} else if (AppConsts.SCORE_EDRangeStartArray_ftu[i] <= ed
						&& AppConsts.SCORE_EDRangeStartArray_ftu[i + 1] > ed) {
					index = i;
					break;
				}

			}

			penalty = AppConsts.SCORE_ED_penalty_ftu[offSet + index];
			Log.d("score", "Offset:" + offSet + ", ED index:" + index + "; CPM multiplier (penalty):" + penalty);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return penalty;
	}

	// Shows the next queued Tappoji message; also called when an animation ends
	private void processTappojiMessages() {
		// Removes the head of all three parallel lists together, so they stay aligned except for
		// the sound list described in getComment.
		if (!tappojiQueue.isEmpty()) {
			Log.d("dbgm", "Process this message:" + tappojiQueue.get(0));			
			sendChatMessage(tappojiQueueCommentType.get(0), alt.replaceAlternatives(tappojiQueue.get(0)));
			// Only a positive sound id is played: full volume on both channels, priority 5, no
			// loop, normal rate.
			if (tappojiQueueSounds.size() > 0) {
				if (tappojiQueueSounds.get(0) > 0)
					sounds.play(tappojiQueueSounds.get(0), 1, 1, 5, 0, 1f);
				tappojiQueueSounds.remove(0);
				
			}
			tappojiQueue.remove(0);
			tappojiQueueCommentType.remove(0);
		}

		// After the first message is shown directly, each further queued message waits for one
		// fade, because every fade's end calls back here.
		if (!tappojiQueue.isEmpty()) {// if more queued messages, space out with
										// an animation
			spaceOutTappojiComments(rl);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart builds a new sound pool each time, so this one is released here.
		if (sounds != null)
			sounds.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Send: compares the typed text with the current phrase and either records a failed
		// attempt or finishes the phrase.
		case R.id.send: {
			session_end_time = System.currentTimeMillis();
			// A first_char_time of 0 means the clock never started, for example when the default
			// keyboard did not match. The attempt still goes ahead with a zero start time.
			if (first_char_time == 0) {
				Toast.makeText(this, "Warning:First character typed timestamp is 0", Toast.LENGTH_LONG).show();
				FileOperations.write("Warning:First character typed timestamp is 0");
			}
			int index = continueFrom - 1;

			String typedText = reply.getText().toString().trim();
			// Clearing the box runs the text watcher, which logs a removal and sets
			// last_char_time to now; both are put back as typed for the timing and log below.
			long lastKeyTime = last_char_time;
			String typedLog = log;
			reply.setText("");
			last_char_time = lastKeyTime;
			log = typedLog;

			String presentedText = ftuwords[index][0].trim();

			int phraseid = Integer.parseInt(ftuwords[index][1].trim());
			// The input is hidden for every outcome; Start must be pressed to show the next
			// phrase.
			setChatControlVisibility(false);
			repeated++;

			// Alternatives are substituted twice on both sides before the distance is computed, so
			// both strings are normalised the same way.
			int editdis = edist
					.execute(alt.replaceAlternatives(alt.replaceAlternatives(presentedText)),
							alt.replaceAlternatives(alt.replaceAlternatives(typedText)));
			
			// A phrase is finished on an exact match or once repeated reaches
			// FTU_WORD_REPEAT_COUNT, so the last allowed attempt is accepted with its errors.
			if (editdis == 0 || repeated >= AppConsts.FTU_WORD_REPEAT_COUNT) {
				sendChatMessage(1, alt.replaceAlternatives(ftuwords[continueFrom-1][0].trim()));
				// History for a phrase is written only once it is finished, in the order the chat
				// showed it: lead-in, phrase, then any failed first attempt, its error comment and
				// the phrase again.
				getComment(continueFrom, true, -1, -1, -1, -1, SAVEHISTORYONLY, NOW);
				db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), ftuwords[continueFrom-1][0].trim(),
						1);
				if (repeated > 1) {
					db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), firstAttempt, 3);
					// This runs the error comment selection again with ed 1 and attempt 1, so
					// ftu_error_index moves on once more.
					getComment(continueFrom, false, 1, 1, -1, -1, SAVEHISTORYONLY, NOW);
					db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), ftuwords[continueFrom-1][0].trim(),
							1);
				}
			} else {
				// Failed attempt: it is stored with score 0 and its log, the typed text is kept as
				// firstAttempt, and continueFrom does not move.
				numberCruncher.setFirstCharTime(first_char_time);
				numberCruncher.setLastCharTime(last_char_time);
				numberCruncher.setTextLength(typedText.length());
				numberCruncher.setWordCount(typedText.split(" ").length);
				firstAttempt = typedText;
				int updateStatus = db.updateSessionDetails(userID, sessionType, phraseid, first_char_time,
						last_char_time, typedText, log, editdis, repeated, kbID, kbAttemptNo, 0);
				Log.d("dbgm", "Sent values:" + userID + "," + sessionType + "," + phraseid + "+" + first_char_time
						+ "+" + last_char_time + "+" + typedText + "+" + editdis + "+" + repeated + "+" + kbID + "+"
						+ kbAttemptNo);

				FileOperations.writeLog(log, userID);
				FileOperations.write("Session Table updated: uid-" + userID + " , session type-" + sessionType
						+ " , phrase number-" + phraseid + " , first char time-" + first_char_time
						+ " , last char time-" + last_char_time + " , text typed -" + typedText + " , edit distance -"
						+ editdis + " , attempt -" + repeated);
				if (updateStatus >= 1) {
					FileOperations.write("Update successful");
					Log.d("dbgm", "Update successful:" + updateStatus);
				} else {
					FileOperations.write("Update failed: # of rows updated -" + updateStatus);
					Log.d("dbgm", "Update failed:" + updateStatus);
				}

				// Clearing log and first_char_time makes the next keystroke start a fresh clock
				// and a fresh keyboard check for the retry.
				log = "";
				first_char_time = 0;
				reply.setText("");
				sendchat.setEnabled(false);
				
				// The error comment is queued before the user's bubble is added, so the fade that
				// side 3 starts is what shows it.
				sendChatMessage(1, alt.replaceAlternatives(ftuwords[continueFrom-1][0].trim()));
				getComment(continueFrom, false, editdis, 1, -1, -1, CHATONLY, QUEUE);		
				
				sendChatMessage(3, alt.replaceAlternatives(typedText));
				break;
			}

			// Finished phrase: timing for this attempt goes to NumberCruncher, which supplies the
			// cpm used for scoring.
			numberCruncher.setFirstCharTime(first_char_time);

			numberCruncher.setLastCharTime(last_char_time);
			numberCruncher.setTextLength(typedText.length());
			numberCruncher.setWordCount(typedText.split(" ").length);
			int updateStatus = db.updateSessionDetails(userID, sessionType, phraseid, first_char_time, last_char_time,
					typedText, log, editdis, repeated, kbID, kbAttemptNo, 0);
			Log.d("dbgm", "Sent values:" + userID + "," + sessionType + "," + phraseid + "+" + first_char_time + "+"
					+ last_char_time + "+" + typedText + "+" + editdis + "+" + repeated + "+" + kbID + "+" + kbAttemptNo);

			if (updateStatus >= 1) {
				FileOperations.write("Update successful");
				Log.d("test", "LTU: updated");
			} else {
				FileOperations.write("Update failed: # of rows updated -" + updateStatus);
				Log.d("test", "LTU: update failed");
			}

			FileOperations.writeLog(log, userID);
			FileOperations.write("Session Details Table updated: uid-" + userID + " , session type-" + sessionType
					+ " , phrase number-" + continueFrom + " , first char time-" + first_char_time
					+ " , last char time-" + last_char_time + " , text typed -" + typedText + " , edit distance -"
					+ editdis + " , attempt -1");

			Log.d("test", "Session Details Table updated: uid-" + userID + " , session type-" + sessionType
					+ " , phrase number-" + continueFrom + " , first char time-" + first_char_time
					+ " , last char time-" + last_char_time + " , text typed -" + typedText + " , edit distance -"
					+ editdis + " , attempt -1");

			// The resume point is saved before scoring, and the next position is then read back
			// from Database below.
			updateStatus = db.setContinueFrom(userID, sessionType, kbID, kbAttemptNo, continueFrom);// continue
																									// session
			FileOperations.write("Update continueFrom in Session Table: uid-" + userID + " , session type-"
					+ sessionType + ",continufrom: " + db.getLastSuccessfulPhrase(userID, sessionType, kbID, kbAttemptNo));

			if (updateStatus == 1) {
				FileOperations.write("Update successful");
				Log.d("test", "LTU:continueFrom updated");

			} else {

				Log.d("test", "LTU:continueFrom update failed");
				FileOperations.write("LTU:continueFrom update failed.");
			}

			int presentedTextLength = presentedText.length();// word level
			double accuracyPercentage = Math
					.floor((1.0 - ((editdis * 1.0) / (presentedTextLength * 1.0))) * (100.0));
			Log.d("score", "Accuracy %:" + accuracyPercentage + ", ED:" + editdis + ", "
					+ (1.0 - ((editdis * 1.0) / (presentedTextLength * 1.0))) * (100.0));

			// cpm comes from the first and last keystroke times and the text length set above.
			double cpm = numberCruncher.getCPM();
			sendChatMessage(3, alt.replaceAlternatives(typedText));
			db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), typedText, 3);

			
			// The phrase's difficulty comes from column 2 of its row. The returned total is
			// written into the phrase's detail row by the call that follows.
			int score = scoreAndComments(editdis, cpm, Integer.parseInt(ftuwords[continueFrom - 1][2]));
			// get score adjustments while accounting for phrase difficulty
			if ((db.updateSessionDetails(userID, sessionType, phraseid, 0, 0, "",
					"", 0, 1, kbID, kbAttemptNo, score)) > 0) {
				Log.d("dbgm", "Score updated.");
			}

			// More phrases remain. The next position is read from Database, per-phrase state is
			// reset, the next lead-in is queued and draining of the queue starts.
			if (index < len - 1) {
				continueFrom = db.getLastSuccessfulPhrase(userID, sessionType, kbID, kbAttemptNo);
				index = continueFrom - 1;
				Log.d("dbgm", "Continue from:" + continueFrom);
				repeated = 0;
				first_char_time = 0;
				log = "";
				getComment(continueFrom, true, -1, -1, -1, -1, CHATONLY, QUEUE); 
				
				processTappojiMessages(); // continues through animation
											// callbacks until all
											// messages are displayed
			} else { // last phrase
				// Last phrase: the session row is closed with status 2 and the resume point saved.
				// continueFrom then moves past the end, so the next Start press goes to the
				// dashboard.
				int status = db.updateSTEntry(userID, sessionType, kbID, kbAttemptNo,
						AppConsts.DEFAULT_SESSIONRATING, session_start_time, session_end_time, 2);

				if (status <= 0) {
					Log.d("dbgm", "Could not update Session table entry");
					FileOperations.write("Could not add FTU phrase entry to tb_session for phrase no:" + continueFrom
							+ typedText);
					Toast.makeText(this, "Could not update FTU completed to tb_session", Toast.LENGTH_LONG).show();
				} else {
					Log.d("dbgm", "Updated Session table entry");
				}
				
				FileOperations.write("SessionTable updated: uid-" + userID + " , session type-" + sessionType
						+ " , session rating" + AppConsts.DEFAULT_SESSIONRATING + " , session start time-"
						+ session_start_time + " , session end time-" + session_end_time + " , session status -2");
				status = db.setContinueFrom(userID, sessionType, kbID, kbAttemptNo, continueFrom);

				continueFrom++;

				if (status <= 0) {
					Log.d("dbgm", "Could not update continueFrom");
					FileOperations.write("Could not update FTU continueFrom to " + continueFrom);
					Toast.makeText(this, "Could not update FTU continueFrom to " + continueFrom, Toast.LENGTH_LONG)
							.show();
				} else {
					Log.d("dbgm", "Updated continueFrom");
				}

				editor = prefs.edit();
				editor.putInt("kb" + kbID, 6); // 6 marks this keyboard's FTU as completed
				editor.commit();
				// The completion message is queued behind the scoring feedback and shown once
				// those messages have played.
				tappojiQueue.add(getResources().getString(R.string.ftu_completed));
				tappojiQueueCommentType.add(2);
				tappojiQueueSounds.add(-1);
				if(kbAttemptNo ==1){
					
				}
				processTappojiMessages();
			}

			break;
		}
		case R.id.exit: {
			// The dashboard is opened whether or not the device is online; the upload only starts
			// when isOnline returns true.
			ss.hideDialog = true;
			if (ss.isOnline()) {
				ss.returnActivity = ".Dashboard";
				ss.onUpSync(1, prgDialog);
			}
			Intent intent = new Intent(".Dashboard");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			break;
		}
		// Start: timing state is reset, then either the dashboard opens (every phrase done) or the
		// input and the current phrase are shown.
		case R.id.startchat: {
			first_char_time = 0;
			last_char_time = 0;
			oldText = "";
			if (continueFrom > ftuwords.length) {// if FTU is completed, skip to
													// main screen
				editor = prefs.edit();
				editor.putInt("kb" + kbID, 6);
				editor.commit();
				// The pool is released here and again in onStop.
				sounds.release();
				Intent intent = new Intent(".Dashboard");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			} else {
				Log.d("dbgm", "Start chat");
				setChatControlVisibility(true);
				shownText.setText(ftuwords[continueFrom - 1][0].trim()); 
			}
			break;
		}
		default: {
			Log.d("test", "def");
			break;
		}
		}

	}

	private void showDialog() throws Resources.NotFoundException {
		new android.app.AlertDialog.Builder(this).setTitle("Practice completed")
				.setMessage("Yay! You have unlocked the *sentences* round.")
				.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
				.setPositiveButton("Done", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						editor = prefs.edit();
						editor.putInt("kb" + kbID, 6);
						editor.commit();
						Intent intent = new Intent(".Dashboard");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * Maps 1 to 5 stars to the loaded sound ids. Any other value returns -1, which
	 * processTappojiMessages treats as no sound.
	 */
	private int giveStarFeedback(int starValue) {
		int soundToPlay = -1;
		try {
			switch (starValue) {
			case 1:
				soundToPlay = soundIDOneStars;
				break;
			case 2:
				soundToPlay = soundIDTwoStars;
				break;
			case 3:
				soundToPlay = soundIDThreeStars;
				break;
			case 4:
				soundToPlay = soundIDFoureStars;
				break;
			case 5:
				soundToPlay = soundIDFiveStars;
				break;
			default:
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return soundToPlay;
	}

	private void addToTappojiQueue(String comment, int commentType, int soundToPlay) {
		tappojiQueue.add(comment);
		tappojiQueueCommentType.add(commentType);
		tappojiQueueSounds.add(soundToPlay);
	}

	/**
	 * true hides the action bar and shows the input, Send and the phrase, then focuses the box and
	 * asks for the keyboard. false does the reverse.
	 */
	private void setChatControlVisibility(boolean status) {
		if (status) {
			Log.d("dbgm", "Enable chat control");
			actionBar.setVisibility(View.GONE);
			reply.setVisibility(View.VISIBLE);
			sendchat.setVisibility(View.VISIBLE);
			shownText.setVisibility(View.VISIBLE);
			reply.requestFocus();
			showkeyboard();
		} else {
			Log.d("dbgm", "Disable chat control");
			hidekeyboard();
			actionBar.setVisibility(View.VISIBLE);
			reply.setVisibility(View.GONE);
			sendchat.setVisibility(View.GONE);
			shownText.setVisibility(View.GONE);
			hidekeyboard();
		}
	}

	private void showkeyboard() {
		try {
			Log.d("dbgm", "Showing keyboard");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT is a request the input method may decline; failures are logged and
			// ignored.
			imm.showSoftInput(reply, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
			Log.d("dbgm", "Exception Hiding keyboard");
			e.printStackTrace();
		}
	}

	@TargetApi(21)
	protected void createNewSoundPool() {
		// Game usage with sonification content, on the default pool size.
		AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
		sounds = new SoundPool.Builder().setAudioAttributes(attributes).build();
		sounds.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				Log.d("dbgm", "Audio complete");
			}
		});
	}

	protected void createOldSoundPool() {
		// At most 5 streams at once on the music stream; the quality argument is 0.
		sounds = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Fades the given view, and the fade's end shows the next queued message. With no view or
	 * animation the queue is processed at once.
	 */
	public void startAnimation(View view) {
		Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_anim);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				Log.d("dbgm", "In Animation start");
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				Log.d("dbgm", "In Animation repeat.");
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				Log.d("dbgm", "In Animation end");
				processTappojiMessages();

			}
		});
		try {
			if (view != null && mAnimation != null) {
				Log.d("dbgm", "Start animation. view null.");
				view.startAnimation(mAnimation);
			} else{
				Log.d("dbgm", "Animation played out. Processing remaining tappoji messages.");
				processTappojiMessages();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same fade as startAnimation, used only between queued messages. The view is expected to be
	 * non-null; onStart passes rl.
	 */
	public void spaceOutTappojiComments(View view) {
		Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_anim);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				Log.d("dbgm", "In Animation start");
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				Log.d("dbgm", "In Animation repeat.");
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				Log.d("dbgm", "In Animation end");
				processTappojiMessages();
			}
		});
		view.startAnimation(mAnimation);
	}
}
