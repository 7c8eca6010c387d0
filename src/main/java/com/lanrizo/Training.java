/*
 * Runs a typing-practice chat in which stored training phrases are shown one at a time, and the
 * user's reply is accepted only when it matches the current phrase exactly after both pass through
 * AlternativesParser.replaceAlternatives. onStart reads the resume point (continueFrom,
 * kbAttemptNo) from Database, replays saved chat history and posts greetings. The text watcher
 * times and logs every edit of the input box, and onClick's send branch saves a matched reply with
 * its keystroke log and then advances. Scripted comments wait in tappojiQueue and are shown one
 * per fade animation, because each animation end calls processTappojiMessages again. The two queue
 * lists are indexed together and must always be added to and removed from in pairs.
 */
package com.lanrizo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.zalvilix.pro.swarchakra.ZalvilixSDK;

import java.util.ArrayList;

public class Training extends Activity implements View.OnClickListener {
    /**
     * Backs chatWindow; every bubble reaches the screen through sendChatMessage adding to this
     * adapter, and onStart replaces it, so the chat is rebuilt from stored history each time.
     */
    private ChatArrayAdapter chatArrayAdapter;
    public ListView chatWindow;
    private boolean side = false;
    public EditText reply;
    public LinearLayout actionBar;
    public TextView shownText;
    public ImageView img;
    public RelativeLayout rl;
    public Button sendchat, help, exit, startchat;
    /**
     * Rows from db.getTrainingPhrases, indexed by continueFrom - 1; column 0 is the phrase text
     * and column 1 a phrase id string that send trims and parses as an int.
     */
    String[][] trainingwords;
    String typed, side2;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String side1;
    /**
     * Read from the "userid" preference, with -1 when that preference has not been stored.
     */
    long userID;
    /**
     * Built with all four costs at 1 in onStart; callers only test for a result of 0, which means
     * the two compared strings are equal.
     */
    DamerauLevenshteinAlgorithm edist;
    public Bundle b;
    int sessionType;
    int kbID;
    int kbAttemptNo;
    /**
     * One-based phrase number of the phrase in progress; onStart resets values of 0 or below to 1,
     * and finishing the last phrase pushes it one past the phrase count.
     */
    int continueFrom;
    String kbime, kbname;
    private boolean demoFlag;
    /**
     * A session_start_time of 0 means no edit has happened since onStart; a first_char_time of 0
     * means the keyboard check for the current phrase is still pending.
     */
    long first_char_time, last_char_time, session_start_time, session_end_time;
    /**
     * Pending comment texts. The entry at the same index in tappojiQueueCommentType is the side
     * passed to sendChatMessage, so both lists grow and shrink together.
     */
    private ArrayList<String> tappojiQueue;
    private ArrayList<Integer> tappojiQueueCommentType;
    /**
     * Values for getComment's chatOrSaveFlag: CHATONLY shows comments, SAVEHISTORYONLY stores them
     * without showing, and CHATANDSAVE does both.
     */
    private int CHATONLY = 1;
    private int SAVEHISTORYONLY = 2;
    private int CHATANDSAVE = 3;
    /**
     * Values for getComment's queue argument: NOW (false) shows a comment at once, QUEUE (true)
     * appends it to tappojiQueue to be paced by animations.
     */
    private boolean NOW = false;
    private boolean QUEUE = true;

    int len;//total number of words
    String presented;
    int repeated;
    /**
     * log collects one row per edit of the current phrase and is cleared after a match; oldText is
     * the last box text the watcher saw and is used to tell real changes from repeats.
     */
    String log, oldText;
    String chathistory;
    AlternativesParser alt;

    /**
     * Static and created in onCreate; ss performs the upload sync on exit and prgDialog is the
     * dialog passed to it. onStart reads keyboard details into its own local cv, not this field.
     */
    public static serverSync ss;
    public static AlertDialog prgDialog;
    public static Database db;
    public static ContentValues cv;
    /**
     * Rebuilt in every onStart according to the API level and released in onStop.
     */
    private SoundPool sounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database is opened here once; onStart, the text watcher and every click branch call
        // it and need it open.
        super.onCreate(savedInstanceState);
        Log.d("test", "On create");
        setContentView(R.layout.activity_training);

        cv = new ContentValues();
        db = new Database(this);
        db.open();
        ss = new serverSync(getApplicationContext());
        AppConsts.setFont(this);
        prgDialog = new AlertDialog.Builder(this).create();
        prgDialog.setMessage(getResources().getText(R.string.synch));
        prgDialog.setCancelable(false);
        // Initialises the SDK before the help button can call runZalvilix.
        ZalvilixSDK.initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("dbgm", "On resume");
        if (!demoFlag) {
        }
    }

    @Override
    protected void onStart() {
        // All per-session setup lives here, not in onCreate, so it runs again each time the
        // activity becomes visible: views, queue, adapter, log and timers are reset and the resume
        // point is read from the database again.
        super.onStart();
        Log.d("dbgm", "on start");
        View decorView = getWindow().getDecorView();
        // Hides the status bar while the practice screen is visible.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        chatWindow = (ListView) findViewById(R.id.chat);
        reply = (EditText) findViewById(R.id.inputmessage);
        rl = (RelativeLayout) findViewById(R.id.training_topview);
        actionBar = (LinearLayout) findViewById(R.id.actionbar);
        shownText = (TextView) findViewById(R.id.presentedtext);
        img = (ImageView) findViewById(R.id.profilepic);
        edist = new DamerauLevenshteinAlgorithm(1, 1, 1, 1);
        // Must run before the watcher or trainingDone touch sendchat, because this is where the
        // buttons are looked up.
        addListenerOnButton();
        // getting values from preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();
        side1 = getResources().getString(R.string.tappoji);
        userID = prefs.getLong("userid", -1);
        Log.d("dbgm", "User id: " + userID);
        chathistory = "";
        typed = "";
        presented = "";
//List of tappoji comments
        tappojiQueue = new ArrayList<String>();
        tappojiQueueCommentType = new ArrayList<Integer>();
        // A fresh adapter means the chat list starts empty; retrievechatHistory then refills it
        // from the database.
        chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.activity_chat_singlemessage);
        chatWindow.setAdapter(chatArrayAdapter);
        FileOperations.write("##onStart() in Training");
        log = "";
        oldText = "";
        session_start_time = 0;
        session_end_time = 0;
        first_char_time = 0;
        last_char_time = 0;
        alt = new AlternativesParser(this);
        reply.setText("");
        demoFlag = true;
        AppConsts.setFont(this);
        reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first edit after onStart stamps the session start, writes the same value as
                // the end time, and updates the session row with status 1.
                if (session_start_time == 0) {
                    session_start_time = System.currentTimeMillis();
                    session_end_time = System.currentTimeMillis();
                    db.updateSTEntry(userID, sessionType, kbID, kbAttemptNo, AppConsts.DEFAULT_SESSIONRATING, session_start_time, session_end_time, 1);
                    FileOperations.write("SessionTable updated: uid-" + userID + " , KB id-" + kbID + " , KB attemptno-" + kbAttemptNo + " , session rating" + AppConsts.DEFAULT_SESSIONRATING + " , session start time-" + session_start_time + " , session end time-" + session_end_time + " , session status -1");
                }

                // Until a first character is accepted, every change re-checks the default input
                // method. On a different keyboard the picker is shown and the method returns, so
                // no timing, log entry or send-button update happens for that change; oldText
                // still follows the box.
                if (first_char_time == 0) {
                    String currentDefaultKB = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                    int currentKBID = db.getKeyboardId(currentDefaultKB);
                    if (currentKBID != kbID) {
                        Toast.makeText(getApplicationContext(), kbname + " " + getResources().getString(R.string.default_keyboard), Toast.LENGTH_LONG).show();
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.showInputMethodPicker();
                        oldText = String.valueOf(s);
                        return;
                    } else
                        first_char_time = System.currentTimeMillis();
                }
                last_char_time = System.currentTimeMillis();
                // The comparison ignores case, so an edit that only changes letter case, such as
                // ab to aB, writes no log row and leaves oldText as it was.
                if (oldText.compareToIgnoreCase(String.valueOf(s)) != 0) {
                    int oldLen = oldText.length();
                    int newLen = s.length();
                    // before of 0 is a pure insertion, logged with operation code 1. Each row
                    // holds the time, the whole text, "start;before;count", the operation code,
                    // the start position and the new text. Typing c after ab gives start 2, before
                    // 0, count 1 and diff 3 - 2 = 1, so c is logged as the added text.
                    if (before == 0) {//characters added
                        int diff = newLen - oldLen;
                        Log.d("detailedLogger", "Added " + diff + " characters:" + s.subSequence(start, start + diff) + " at " + start + " after " + s.subSequence(0, start));
                        log += System.currentTimeMillis() + AppConsts.logFieldSeparator + s + AppConsts.logFieldSeparator + start + ";" + before + ";" + count + AppConsts.logFieldSeparator + "1" + AppConsts.logFieldSeparator + start + AppConsts.logFieldSeparator + s.subSequence(start, start + diff) + AppConsts.logRowSeparator;
                    } else {//characters deleted..?
                        int diff = oldLen - newLen;
                        // count above 0 means new characters replaced removed ones and the row
                        // uses code 2; a count of 0 is a plain deletion with code 3, and the
                        // logged text is then empty.
                        if (String.valueOf(s.subSequence(start, start + count)).length() > 0) { //characters replaced?
                            Log.d("detailedLogger", "Removed " + before + " # characters:" + oldText.subSequence(start, start + before) + " and added " + s.subSequence(start, start + count));
                            log += System.currentTimeMillis() + AppConsts.logFieldSeparator + s + AppConsts.logFieldSeparator + start + ";" + before + ";" + count + AppConsts.logFieldSeparator + "2" + AppConsts.logFieldSeparator + start + AppConsts.logFieldSeparator + s.subSequence(start, start + count) + AppConsts.logRowSeparator;

                        } else { //pure delete
                            Log.d("detailedLogger", "Removed " + before + " # characters:" + oldText.subSequence(start, start + before));
                            log += System.currentTimeMillis() + AppConsts.logFieldSeparator + s + AppConsts.logFieldSeparator + start + ";" + before + ";" + count + AppConsts.logFieldSeparator + "3" + AppConsts.logFieldSeparator + start + AppConsts.logFieldSeparator + s.subSequence(start, start + count) + AppConsts.logRowSeparator;
                        }
                    }
                    oldText = String.valueOf(s);
                }

                // With fewer than two characters the send button keeps whatever state it had; from
                // two characters on, it is enabled only while the box matches the current phrase
                // at distance 0.
                if (s.length() > 1) {//only if at least the two first characters are typed by user.
                    if (edist.execute(alt.replaceAlternatives(trainingwords[continueFrom - 1][0].toString()), (alt.replaceAlternatives(s.toString()))) == 0) {
                        sendchat.setEnabled(true);
                    } else {
                        sendchat.setEnabled(false);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The IME Done action reuses the send path through performClick; other actions return
        // false so the default handling still applies.
        reply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // "Done" button pressed
                    Log.d("dbgm", "txtbox says done");
                    sendchat.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        Intent it = getIntent();
        b = it.getExtras();
        sessionType = AppConsts.TRAINING_SESSIONTYPE;
        userID = prefs.getLong("userid", -1);
        // Keyboard id from the launching intent selects the keyboard details, the session rows and
        // the comment variants in getComment.
        kbID = b.getInt("keyboardid");
        Log.d("dbgm", "KB id:" + kbID);
        ContentValues cv = db.getKeyboardDetails(kbID);
        kbname = cv.getAsString("keyboard_name");
        kbime = cv.getAsString("keyboard_ime_name");
/*Sequence:
        -Get details of previous attempts and load to chat window if some attempts have been made
        -BEFORE telling the user to switch keyboard, send the first message about this practice session and comments
        -When first letter is typed when user is on correct keyboard, start recording phrase starting time
*/
        int temp[] = db.getIncompleteSessionDetails(userID, sessionType, kbID);
        continueFrom = temp[0];
        kbAttemptNo = temp[1];
        Log.d("kbz", "continueFrom: " + continueFrom);
        if (continueFrom <= 0) {
            continueFrom = 1;
            Log.d("kbz", "continueFrom <=0 : reset to - " + continueFrom);
        }

        Log.d("kbz", "continue from: " + continueFrom);
        repeated = 0;
        trainingwords = db.getTrainingPhrases();
        // With no phrases the activity is closed, and none of the setup in the else branch runs.
        if (trainingwords == null || trainingwords.length == 0) {
            FileOperations.write("Illegal state:Phrase list for training empty.");
            Log.d("dbgm", "Illegal state:Phrase list for training empty.");
            this.finish();
        } else {
                // A stored position past the last phrase marks the session row with status 2,
                // using the timestamps just reset to 0, sets continueFrom back to 1 and hides the
                // send button.
                if (continueFrom > trainingwords.length) {
                    FileOperations.write("Illegal state:continueFrom exceeds number of phrases.");
                    db.updateSTEntry(userID, sessionType, kbID, kbAttemptNo, AppConsts.DEFAULT_SESSIONRATING, session_start_time, session_end_time, 2);
                    FileOperations.write("SessionTable updated: uid-" + userID + " , KB id-" + kbID + " , KB attemptno-" + kbAttemptNo + " , session rating" + AppConsts.DEFAULT_SESSIONRATING + " , session start time-" + session_start_time + " , session end time-" + session_end_time + " , session status -2");
                    continueFrom = 1;
                    trainingDone();
                }
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    createNewSoundPool();
                }
                else {
                    createOldSoundPool();
                }
                // History has to be replayed before the greetings below so the greetings appear
                // after the old messages; its result also chooses which greeting is shown.
                boolean historyStatus = retrievechatHistory(userID, sessionType, kbID, kbAttemptNo); //this needs to happen above the below comments
                len = trainingwords.length;
                Log.d("dbgm", "Phrase id:" + trainingwords[continueFrom - 1][1].trim());
                typed = reply.getText().toString();
                // A new session entry is created only when starting at phrase 1 with no attempt
                // number yet, and its returned attempt number is used for everything saved
                // afterwards.
                if (continueFrom == 1 && kbAttemptNo < 0) {
                    kbAttemptNo = db.addTrainingEntry(userID, sessionType, kbID);
                    FileOperations.write("SessionTable add entry: uid-" + userID + " , session type-" + sessionType + ", kbAttemptNo associated-" + kbAttemptNo);
                    Log.d("db:training entry", userID + "," + sessionType + " added with attemptNo " + kbAttemptNo);
                }
                // Starting at phrase 1 clears demo_seen_flag, so no phrase counts as having had
                // its help demo until help is pressed again.
                if(continueFrom == 1){

                    editor.putInt("demo_seen_flag", 0);
                    editor.apply();
                }
                // A first attempt with no stored history queues the three start comments and saves
                // them at once, then shows them paced by animations. A first attempt with history
                // gets the resume greeting, and any later attempt gets the second-attempt message.
                if (!historyStatus && kbAttemptNo == 1) { //send start-up comments
                    tappojiQueue.add(getResources().getString(R.string.training_start1));
                    tappojiQueueCommentType.add(2);
                    tappojiQueue.add(getResources().getString(R.string.training_start2));
                    tappojiQueueCommentType.add(2);
                    tappojiQueue.add(getResources().getString(R.string.training_start3));
                    tappojiQueueCommentType.add(2);
                    db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), getResources().getString(R.string.training_start1), 2);
                    db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), getResources().getString(R.string.training_start2), 2);
                    db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), getResources().getString(R.string.training_start3), 2);
                    processTappojiMessages();
                } else if (kbAttemptNo == 1) {
                    sendChatMessage(2, getResources().getString(R.string.training_resume_greeting));
                    Log.d("chat", "Saved:" + getResources().getString(R.string.training_resume_greeting));
                    db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), getResources().getString(R.string.training_resume_greeting), 2);
                } else {
                    sendChatMessage(2, getResources().getString(R.string.training_second_attempt));
                    Log.d("chat", "Saved:" + getResources().getString(R.string.training_second_attempt));
                    db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), getResources().getString(R.string.training_second_attempt), 2);

                }
                // If the default input method is not the expected keyboard, the picker is shown
                // and the first phrase's comments are held back; otherwise they are shown
                // immediately without being saved.
                String currentDefaultKB = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                int currentKBID = db.getKeyboardId(currentDefaultKB);
                if (currentKBID != kbID) {
                    Toast.makeText(getApplicationContext(), kbname + " " + getResources().getString(R.string.default_keyboard), Toast.LENGTH_LONG).show();
                    Log.d("dbgm", "Expected KBIME " + kbime);
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.showInputMethodPicker();
                } else //show first phrase
                {
                    getComment(continueFrom, true, CHATONLY, NOW);
                }
            }

    }

    public void trainingDone() {
        // Hiding send prevents further submissions; the other controls stay as they are.
        sendchat.setVisibility(View.GONE);
    }

    /**
     * Side codes: 1 is a phrase bubble on the left, 2 a comment on the left in the comment colour,
     * 3 the user's reply on the right, and anything else a centred separator. The codes must match
     * those saved with saveChatHistory, because retrievechatHistory passes stored sides straight
     * back here. Always returns true.
     */
    private boolean sendChatMessage(int side, String message) {
        if (side == 1)
            chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_LEFT, message, AppConsts.SIDE_COLOR_DEFAULT));
        else if (side == 2)
            chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_LEFT, message, AppConsts.SIDE_COLOR_COMMENT));
        else if (side == 3) {
            Log.d("dbgm", "You said:" + message);
            chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_RIGHT, message, AppConsts.SIDE_COLOR_DEFAULT));
            // Only a reply starts the fade animation, and the end of that animation starts
            // draining tappojiQueue.
            startAnimation(rl);
        } else {
            Log.d("dbgm", "Separator:" + message);
            chatArrayAdapter.add(new ChatMessage(AppConsts.CHAT_BUBBLE_CENTER, message, AppConsts.SIDE_COLOR_DEFAULT));
        }

        return true;
    }


    /**
     * All four buttons are routed to this activity's onClick, which tells them apart by view id.
     */
    public void addListenerOnButton() {
        Log.d("test", "Listener set");
        sendchat = (Button) findViewById(R.id.send);
        help = (Button) findViewById(R.id.help);
        startchat = (Button) findViewById(R.id.startchat);
        exit = (Button) findViewById(R.id.exit);
        sendchat.setOnClickListener(this);
        help.setOnClickListener(this);
        exit.setOnClickListener(this);
        startchat.setOnClickListener(this);
    }

    private void hidekeyboard() {
        try {
            Log.d("dbgm", "Hiding keyboard");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_IMPLICIT_ONLY closes the keyboard only if it was not shown explicitly; any
            // exception is logged and ignored.
            imm.hideSoftInputFromWindow(reply.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception ex) {
            Log.d("dbgm", "Exception Hiding keyboard");
            ex.printStackTrace();
        }
    }

    private void showkeyboard() {
        try {
            Log.d("dbgm", "Showing keyboard");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any exception here is logged and ignored, so a failure leaves the keyboard closed
            // without stopping the flow.
            imm.showSoftInput(reply, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ex) {
            Log.d("dbgm", "Exception Hiding keyboard");
            ex.printStackTrace();
        }
    }

    /**
     * Shows the head of the queue and removes it; if entries remain, it starts another fade
     * animation whose end calls back here. Three queued start comments therefore show as one at
     * once, one after the first animation and one after the second. An empty queue does nothing.
     */
    private void processTappojiMessages() {
        if (!tappojiQueue.isEmpty()) {
            Log.d("dbgm", "Process this message:" + tappojiQueue.get(0));
            sendChatMessage(tappojiQueueCommentType.get(0), alt.replaceAlternatives(tappojiQueue.get(0)));
            tappojiQueue.remove(0);
            tappojiQueueCommentType.remove(0);
        }
        if (!tappojiQueue.isEmpty()) {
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
            case R.id.send:
                // The press time becomes session_end_time and is also the timestamp saved with the
                // phrase and reply history rows.
                session_end_time = System.currentTimeMillis();
                demoFlag = true;
                int index = continueFrom - 1;
                String typedText = reply.getText().toString().trim();
                String presentedText = trainingwords[index][0].trim();
                // The box is cleared before the comparison, so a reply that does not match is
                // discarded and nothing is shown, saved or logged for it. Clearing also fires the
                // text watcher once more; the last keystroke's time and the log are put back as
                // typed.
                long lastKeyTime = last_char_time;
                String typedLog = log;
                reply.setText("");
                last_char_time = lastKeyTime;
                log = typedLog;
                // Both sides pass through replaceAlternatives twice and must then be at distance
                // 0; when they are not, only the cleared box results.
                if (edist.execute(alt.replaceAlternatives(alt.replaceAlternatives(presentedText)),
                        (alt.replaceAlternatives(alt.replaceAlternatives(typedText)))) == 0) {
                    // The order matters: the phrase and its pre-comments are saved first, then the
                    // reply, then the post-comments are queued and saved, and the next phrase's
                    // pre-comments are queued without saving. The reply bubble is shown last
                    // because its animation starts draining the queue, so queued comments follow
                    // the reply.
                    setChatControlVisibility(false);
                    sendChatMessage(1, alt.replaceAlternatives(trainingwords[continueFrom - 1][0].trim()));
                    getComment(continueFrom, true, SAVEHISTORYONLY, NOW);
                    Log.d("chat", "Saved:" + trainingwords[continueFrom - 1][0].trim());
                    db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, session_end_time, trainingwords[continueFrom - 1][0].trim(), 1);
                    Log.d("chat", "Saved:" + typedText);
                    db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, session_end_time, typedText, 3);
                    getComment(continueFrom, false, CHATANDSAVE, QUEUE);
                    if (continueFrom < trainingwords.length)
                        getComment((continueFrom + 1), true, CHATONLY, QUEUE);//next phrase backward comment
                    sendChatMessage(3, typedText);

                    Log.d("dbgm", "Phrase id:-" + trainingwords[index][1] + "-");
                    int phraseid = Integer.parseInt(trainingwords[index][1].trim());
                    // Whole seconds between the first and last keystroke, truncated; 12,800 ms
                    // gives 12. It is only written to the debug log.
                    int timetaken = (int) ((last_char_time - first_char_time) / 1000);
                    long status;
                    // If help was pressed for this phrase, demo_seen_flag equals continueFrom and
                    // the detail row gets 1 as its last value; otherwise it gets -1.
                    int lastDemoSeenFor = prefs.getInt("demo_seen_flag", 0);
                    if (lastDemoSeenFor == continueFrom)
                         status = db.addTrainingDetails(userID, sessionType, kbID, kbAttemptNo, continueFrom, phraseid, first_char_time, last_char_time, typedText, log, 0, 1);
                    else
                         status = db.addTrainingDetails(userID, sessionType, kbID, kbAttemptNo, continueFrom, phraseid, first_char_time, last_char_time, typedText, log, 0, -1);
                    FileOperations.writeLog(log, userID);
                    // A failed insert is reported by file log and toast only, and the flow
                    // continues to the next phrase anyway.
                    if (status == -1) {
                        FileOperations.write("Could not add trained details to tb_session_details for phrase no:" + continueFrom + typedText);
                        Toast.makeText(this, "Could not add trained details to tb_session_details for phrase no:" + continueFrom + typedText, Toast.LENGTH_LONG).show();
                    }
                    // Stores the finished phrase number as the resume point for this attempt.
                    status = db.setContinueFrom(userID, sessionType, kbID, kbAttemptNo, continueFrom);
                    FileOperations.write("Update continueFrom in Session Table: uid-" + userID + " , session type-" + sessionType + ",continufrom: " + db.getLastSuccessfulPhrase(userID, sessionType, kbID, kbAttemptNo));
                    if (status == -1) {
                        FileOperations.write("Could not update continueFrom tb_session_details for phrase no:" + continueFrom + typedText);
                        Toast.makeText(this, "Could not update continueFrom tb_session_details for phrase no:" + continueFrom + typedText, Toast.LENGTH_LONG).show();
                    }

                    Log.d("dbgm", userID + " , " + sessionType + " , " + kbID + " , " + kbAttemptNo + " , " + continueFrom + " , " + phraseid + " , " + timetaken + " sec , " + typedText + " , 0 , 1");

                    // For any phrase but the last, the next position comes from
                    // getLastSuccessfulPhrase, not from a local increment, and the log and
                    // first-keystroke time are reset so the keyboard check runs again for the next
                    // phrase.
                    if (index < len - 1) {
                        continueFrom = db.getLastSuccessfulPhrase(userID, sessionType, kbID, kbAttemptNo);
                        index = continueFrom - 1;
                        Log.d("dbgm", "Continue from:" + continueFrom);
                        log = "";
                        repeated = 0;
                        first_char_time = 0;
                    } else {
                        help.setEnabled(false);
                        // After the last phrase the session row gets status 2, and continueFrom is
                        // raised past the phrase count. With 10 phrases, finishing phrase 10 makes
                        // it 11, so the next startchat press takes the completion branch.
                        status = db.updateSTEntry(userID, sessionType, kbID, kbAttemptNo, AppConsts.DEFAULT_SESSIONRATING, session_start_time, session_end_time, 2);
                        FileOperations.write("SessionTable updated: uid-" + userID + " , session type-" + sessionType + " , session rating" + AppConsts.DEFAULT_SESSIONRATING + " , session start time-" + session_start_time + " , session end time-" + session_end_time + " , session status -2");
                        db.setContinueFrom(userID, sessionType, kbID, kbAttemptNo, continueFrom);
                        continueFrom++;
                        FileOperations.write("Update continueFrom in Session Table: uid-" + userID + " , session type-" + sessionType + ",continufrom: " + db.getLastSuccessfulPhrase(userID, sessionType, kbID, kbAttemptNo));

                        if (status <= 0) {
                            Log.d("dbgm", "Could not update");
                            FileOperations.write("Could not add trained phrase entry to tb_session_details for phrase no:" + continueFrom + typedText);
                            Toast.makeText(this, "Could not update training completed to tb_session", Toast.LENGTH_LONG).show();
                        } else
                            Log.d("dbgm", "Updated");

                        Log.d("dbgm", "Training completed");
                        demoFlag = false;
                        // With an empty queue the completion messages appear at once; otherwise
                        // they are appended so they come after the comments still waiting to be
                        // shown.
                        if (tappojiQueue.size() == 0) {
                            sendChatMessage(2, getResources().getString(R.string.training_completed1));
                            if (kbAttemptNo == 1) {
                                sendChatMessage(2, getResources().getString(R.string.training_completed2));
                            }
                        } else {
                            tappojiQueue.add(getResources().getString(R.string.training_completed1));
                            tappojiQueueCommentType.add(2);
                            if (kbAttemptNo == 1) {
                                tappojiQueue.add(getResources().getString(R.string.training_completed2));
                                tappojiQueueCommentType.add(2);
                            }
                        }
                    }
                }
                break;
            case R.id.exit:
                // Upload sync runs only when online; the dashboard is opened in either case.
                ss.hideDialog = true;
                if (ss.isOnline()) {
                    ss.returnActivity = ".Dashboard";
                    ss.onUpSync(1, prgDialog);
                }

                // Opens the dashboard by its action string and clears activities above it from the
                // task.
                Intent intent = new Intent(".Dashboard");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

                break;
            case R.id.startchat:
                Log.d("dbgm", "CF:" + continueFrom + ", training count:" + trainingwords.length);
                // A position past the last phrase means training is finished: the "kb" preference
                // for this keyboard is set to 4, the sound pool is released and the dashboard is
                // opened.
                if (continueFrom > trainingwords.length) {
                    editor = prefs.edit();
                    editor.putInt("kb" + kbID, 4);
                    editor.commit();
                    sounds.release();
                    Log.d("dbgm", "Training completed");
                    intent = new Intent(".Dashboard");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

                } else {
                    // Otherwise the input controls are shown with the current phrase's text above
                    // them.
                    setChatControlVisibility(true);

                    shownText.setText(trainingwords[continueFrom - 1][0].trim());

                }
                break;
            case R.id.help:
                Log.d("test", "Help");
                demoFlag = false;
                // Records which phrase the help demo was opened for; send and getComment compare
                // this with continueFrom to pick the demo-seen variants.
                editor.putInt("demo_seen_flag", continueFrom);
                editor.apply();
                runZalvilix(continueFrom, kbID);
                break;
            default:
                Log.d("test", "def");
                break;
        }
    }

    /**
     * Takes the comment row for phraseID - 1 from the pre or post table, skips the phrase 6 and 7
     * variants that don't apply, and ignores empty strings. Shown comments go through
     * replaceAlternatives, while saved ones keep the raw text because history replay applies the
     * replacement itself.
     */
    private void getComment(int phraseID, boolean before, int chatOrSaveFlag, boolean queue) {
        int[] commentz;
        int lastDemoSeenFor = prefs.getInt("demo_seen_flag", 0);
        if (before) {
            commentz = AppConsts.TRAINING_WORD_COMMENTS_PRE[phraseID - 1];
        } else
            commentz = AppConsts.TRAINING_WORD_COMMENTS_POST[phraseID - 1];
        for (int i = 0; i < commentz.length; i++) {
            Log.d("chat", "Current comment:" + getResources().getString(commentz[i]) + ", phrase:" + phraseID + ", demoSeen:" + lastDemoSeenFor + ", i:" + i + ", before:" + before + ", kbID:" + kbID);
            // For phrase 6 post-comments, the first is dropped when help was used for the current
            // phrase and the second when it wasn't, so at most one of the two appears.
            if (phraseID == 6 && lastDemoSeenFor == continueFrom && i == 0 && !before)//phrase 6: 1st post comment only if demo not seen
            {
                Log.d("chat", "Skip for phrase 6:" + getResources().getString(commentz[i]));
                continue;
            }
            if (phraseID == 6 && lastDemoSeenFor != continueFrom && i == 1 && !before)//phrase 6: 2nd post comment only if demo seen
            {
                Log.d("chat", "Skip for phrase 6:" + getResources().getString(commentz[i]));
                continue;
            }
            // Both phrase 7 rules compare kbID, so a keyboard id outside 1 to 6 gets both
            // pre-comments.
            if (phraseID == 7 && (kbID == 2 || kbID == 5 || kbID == 6) && i == 0 && before)//phrase 7: 1st pre comment skipped for keyboards 2, 5 and 6
            {
                Log.d("chat", "Skip for phrase 7:" + getResources().getString(commentz[i]));
                continue;
            }
            if (phraseID == 7 && (kbID == 1 || kbID == 3 || kbID == 4) && i == 1 && before)//phrase 7: 2nd pre comment skipped for keyboards 1, 3 and 4
            {
                Log.d("chat", "Skip for phrase 7:" + getResources().getString(commentz[i]));
                continue;
            }

            if (getResources().getString(commentz[i]).length() > 0) {
                if (chatOrSaveFlag == CHATONLY || chatOrSaveFlag == CHATANDSAVE) {
                    if (queue) {
                        tappojiQueue.add(alt.replaceAlternatives(getResources().getString(commentz[i])));
                        tappojiQueueCommentType.add(2);
                    } else
                        sendChatMessage(2, alt.replaceAlternatives(getResources().getString(commentz[i])));
                }
                if (chatOrSaveFlag == SAVEHISTORYONLY || chatOrSaveFlag == CHATANDSAVE) {
                    Log.d("chat", "Saved:" + getResources().getString(commentz[i]));
                    // Each saved comment is stamped with the current time, not with the time of
                    // the send press.
                    db.saveChatHistory(userID, sessionType, kbID, kbAttemptNo, System.currentTimeMillis(), getResources().getString(commentz[i]), 2);
                }
            }
        }
    }


    /**
     * zalvilixID is the phrase number. Any value other than 1 to 9 takes the final branch, and a
     * kbID outside 1 to 6 launches nothing.
     */
    private void runZalvilix(int zalvilixID, int kbID) {
        // One numeric id is looked up per keyboard and phrase and passed to the SDK launch call
        // with the same fixed remaining arguments in every case.
        switch (kbID) {
            case 1:
                if (zalvilixID == 1)
                    ZalvilixSDK.launchZalvilix(930, "mr", 0, true, 1, this);
                else if (zalvilixID == 2)
                    ZalvilixSDK.launchZalvilix(928, "mr", 0, true, 1, this);
                else if (zalvilixID == 3)
                    ZalvilixSDK.launchZalvilix(934, "mr", 0, true, 1, this);
                else if (zalvilixID == 4)
                    ZalvilixSDK.launchZalvilix(933, "mr", 0, true, 1, this);
                else if (zalvilixID == 5)
                    ZalvilixSDK.launchZalvilix(932, "mr", 0, true, 1, this);
                else if (zalvilixID == 6)
                    ZalvilixSDK.launchZalvilix(937, "mr", 0, true, 1, this);
                else if (zalvilixID == 7)
                    ZalvilixSDK.launchZalvilix(935, "mr", 0, true, 1, this);
                else if (zalvilixID == 8)
                    ZalvilixSDK.launchZalvilix(931, "mr", 0, true, 1, this);
                else if (zalvilixID == 9)
                    ZalvilixSDK.launchZalvilix(927, "mr", 0, true, 1, this);
                else
                    ZalvilixSDK.launchZalvilix(929, "mr", 0, true, 1, this);
                break;
            case 2:
                if (zalvilixID == 1)
                    ZalvilixSDK.launchZalvilix(920, "mr", 0, true, 1, this);
                else if (zalvilixID == 2)
                    ZalvilixSDK.launchZalvilix(917, "mr", 0, true, 1, this);
                else if (zalvilixID == 3)
                    ZalvilixSDK.launchZalvilix(924, "mr", 0, true, 1, this);
                else if (zalvilixID == 4)
                    ZalvilixSDK.launchZalvilix(923, "mr", 0, true, 1, this);
                else if (zalvilixID == 5)
                    ZalvilixSDK.launchZalvilix(921, "mr", 0, true, 1, this);
                else if (zalvilixID == 6)
                    ZalvilixSDK.launchZalvilix(925, "mr", 0, true, 1, this);
                else if (zalvilixID == 7)
                    ZalvilixSDK.launchZalvilix(926, "mr", 0, true, 1, this);
                else if (zalvilixID == 8)
                    ZalvilixSDK.launchZalvilix(922, "mr", 0, true, 1, this);
                else if (zalvilixID == 9)
                    ZalvilixSDK.launchZalvilix(918, "mr", 0, true, 1, this);
                else
                    ZalvilixSDK.launchZalvilix(919, "mr", 0, true, 1, this);
                break;
            case 3:
                if (zalvilixID == 1)
                    ZalvilixSDK.launchZalvilix(954, "mr", 0, true, 1, this);
                else if (zalvilixID == 2)
                    ZalvilixSDK.launchZalvilix(953, "mr", 0, true, 1, this);
                else if (zalvilixID == 3)
                    ZalvilixSDK.launchZalvilix(952, "mr", 0, true, 1, this);
                else if (zalvilixID == 4)
                    ZalvilixSDK.launchZalvilix(946, "mr", 0, true, 1, this);
                else if (zalvilixID == 5)
                    ZalvilixSDK.launchZalvilix(943, "mr", 0, true, 1, this);
                else if (zalvilixID == 6)
                    ZalvilixSDK.launchZalvilix(947, "mr", 0, true, 1, this);
                else if (zalvilixID == 7)
                    ZalvilixSDK.launchZalvilix(942, "mr", 0, true, 1, this);
                else if (zalvilixID == 8)
                    ZalvilixSDK.launchZalvilix(945, "mr", 0, true, 1, this);
                else if (zalvilixID == 9)
                    ZalvilixSDK.launchZalvilix(941, "mr", 0, true, 1, this);
                else
                    ZalvilixSDK.launchZalvilix(944, "mr", 0, true, 1, this);
                break;
            case 4:
                if (zalvilixID == 1)
                    ZalvilixSDK.launchZalvilix(900, "mr", 0, true, 1, this);
                else if (zalvilixID == 2)
                    ZalvilixSDK.launchZalvilix(898, "mr", 0, true, 1, this);
                else if (zalvilixID == 3)
                    ZalvilixSDK.launchZalvilix(904, "mr", 0, true, 1, this);
                else if (zalvilixID == 4)
                    ZalvilixSDK.launchZalvilix(902, "mr", 0, true, 1, this);
                else if (zalvilixID == 5)
                    ZalvilixSDK.launchZalvilix(901, "mr", 0, true, 1, this);
                else if (zalvilixID == 6)
                    ZalvilixSDK.launchZalvilix(905, "mr", 0, true, 1, this);
                else if (zalvilixID == 7)
                    ZalvilixSDK.launchZalvilix(906, "mr", 0, true, 1, this);
                else if (zalvilixID == 8)
                    ZalvilixSDK.launchZalvilix(903, "mr", 0, true, 1, this);
                else if (zalvilixID == 9)
                    ZalvilixSDK.launchZalvilix(897, "mr", 0, true, 1, this);
                else
                    ZalvilixSDK.launchZalvilix(899, "mr", 0, true, 1, this);
                break;
            case 5:
                if (zalvilixID == 1)
                    ZalvilixSDK.launchZalvilix(910, "mr", 0, true, 1, this);
                else if (zalvilixID == 2)
                    ZalvilixSDK.launchZalvilix(908, "mr", 0, true, 1, this);
                else if (zalvilixID == 3)
                    ZalvilixSDK.launchZalvilix(914, "mr", 0, true, 1, this);
                else if (zalvilixID == 4)
                    ZalvilixSDK.launchZalvilix(913, "mr", 0, true, 1, this);
                else if (zalvilixID == 5)
                    ZalvilixSDK.launchZalvilix(911, "mr", 0, true, 1, this);
                else if (zalvilixID == 6)
                    ZalvilixSDK.launchZalvilix(915, "mr", 0, true, 1, this);
                else if (zalvilixID == 7)
                    ZalvilixSDK.launchZalvilix(916, "mr", 0, true, 1, this);
                else if (zalvilixID == 8)
                    ZalvilixSDK.launchZalvilix(912, "mr", 0, true, 1, this);
                else if (zalvilixID == 9)
                    ZalvilixSDK.launchZalvilix(907, "mr", 0, true, 1, this);
                else
                    ZalvilixSDK.launchZalvilix(909, "mr", 0, true, 1, this);
                break;
            case 6:
                if (zalvilixID == 1)
                    ZalvilixSDK.launchZalvilix(889, "mr", 0, true, 1, this);
                else if (zalvilixID == 2)
                    ZalvilixSDK.launchZalvilix(888, "mr", 0, true, 1, this);
                else if (zalvilixID == 3)
                    ZalvilixSDK.launchZalvilix(894, "mr", 0, true, 1, this);
                else if (zalvilixID == 4)
                    ZalvilixSDK.launchZalvilix(892, "mr", 0, true, 1, this);
                else if (zalvilixID == 5)
                    ZalvilixSDK.launchZalvilix(891, "mr", 0, true, 1, this);
                else if (zalvilixID == 6)
                    ZalvilixSDK.launchZalvilix(895, "mr", 0, true, 1, this);
                else if (zalvilixID == 7)
                    ZalvilixSDK.launchZalvilix(896, "mr", 0, true, 1, this);
                else if (zalvilixID == 8)
                    ZalvilixSDK.launchZalvilix(893, "mr", 0, true, 1, this);
                else if (zalvilixID == 9)
                    ZalvilixSDK.launchZalvilix(955, "mr", 0, true, 1, this);
                else
                    ZalvilixSDK.launchZalvilix(890, "mr", 0, true, 1, this);
                break;

            default:
                break;
        }
    }

    /**
     * true shows the input box, send button and phrase text, hides the action bar and picture,
     * then focuses the box and opens the keyboard; false does the reverse and hides the keyboard
     * before the box is removed.
     */
    private void setChatControlVisibility(boolean status) {
        if (status) {
            Log.d("dbgm", "Enable chat control");
            actionBar.setVisibility(View.GONE);
            reply.setVisibility(View.VISIBLE);
            sendchat.setVisibility(View.VISIBLE);
            shownText.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            reply.requestFocus();
            showkeyboard();
        } else {
            Log.d("dbgm", "Disable chat control");
            hidekeyboard();
            actionBar.setVisibility(View.VISIBLE);
            reply.setVisibility(View.GONE);
            sendchat.setVisibility(View.GONE);
            shownText.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
        }
    }

    private boolean retrievechatHistory(long userID, int sessionType, int kbID, int kbAttemptNo) {
        // Each row holds a side code as a string in column 0 and the message text in column 1.
        String[][] history = db.recoverChatHistory(userID, sessionType, kbID, kbAttemptNo);
        // A null result returns false with no separator added. A non-null but empty result still
        // returns true and adds the separator, which then leads onStart to the resume greeting
        // instead of the start comments.
        if (history == null) {
            return false;
        }
        for (int i = 0; i < history.length; i++) {
            sendChatMessage(Integer.parseInt(history[i][0]), alt.replaceAlternatives(history[i][1]));
            Log.d("chathistory", "Side " + Integer.parseInt(history[i][0]) + ": " + history[i][1]);
        }
        sendChatMessage(4, getResources().getString(R.string.chathistory));
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool(){
        // On API 21 and above the pool is built with game-usage, sonification attributes; the load
        // listener only logs.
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

    protected void createOldSoundPool(){
        // Before API 21 the older constructor is used, with at most 5 streams on the music stream
        // and sample-rate quality 0.
        sounds = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Runs the fade animation on the given view; when it ends, processTappojiMessages shows the
     * next queued comment. It is triggered by a reply bubble.
     */
    public void startAnimation(View view) {
        Animation mAnimation = AnimationUtils.loadAnimation(  getApplicationContext(), R.anim.fade_anim);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("dbgm", "In Animation start");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d("dbgm", "In Animation repeat.");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("dbgm", "In Animation end");
                processTappojiMessages();
            }
        });

        view.startAnimation(mAnimation);
    }

    /**
     * Same animation as startAnimation, used between queued comments, so each comment waits one
     * animation length after the one before it.
     */
    public void spaceOutTappojiComments(View view) {
        Animation mAnimation = AnimationUtils.loadAnimation(  getApplicationContext(), R.anim.fade_anim);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("dbgm", "In Animation start");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                Log.d("dbgm", "In Animation repeat.");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("dbgm", "In Animation end");
                processTappojiMessages();
            }
        });

        view.startAnimation(mAnimation);
    }

}
