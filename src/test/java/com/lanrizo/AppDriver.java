/*
 * Drives the whole app inside Robolectric for end-to-end tests. firstLaunch resets process-wide
 * statics, restarts the sync server with its seed data and follows the launcher's chain of screens
 * to LandingScreen. open builds any activity from an intent. follow and followTo take the next
 * intent the app started and open it, running the main looper while they wait. The helpers for
 * typing, sending, switching keyboards and querying the database work on the typing-session
 * screens and let tests check what was stored.
 */
package com.lanrizo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import server.sync.SyncServer;
import server.tutorial.TutorialServer;

/**
 * Runs the app as the launcher does: the stand-in servers on loopback, the settings pointing at
 * them, the manifest's launcher activity, and every activity it starts in turn.
 */
public class AppDriver {

    /**
     * Static, so every test in the run shares the same two servers and their ports.
     */
    static SyncServer syncServer;
    static TutorialServer tutorialServer;

    /** Starts the stand-ins once for the whole run and points the app's settings at them. */
    public static synchronized void startServers() throws java.io.IOException {
        if (syncServer == null) {
            // Port 0 lets the system pick a free port; the resulting base URLs are then published
            // as system properties.
            syncServer = SyncServer.start(0);
            tutorialServer = TutorialServer.start(0);
            System.setProperty("lanrizo.sync.url", syncServer.baseUrl());
            System.setProperty("zalvilix.api.url", tutorialServer.baseUrl());
        }
    }

    /** Starts the sync stand-in afresh on the same address, with only its seed data. */
    public static synchronized void freshSyncServer() throws java.io.IOException {
        startServers();
        // The old port is reused so the URL already in the system property stays valid.
        int port = syncServer.port();
        syncServer.stop();
        syncServer = SyncServer.start(port);
    }

    /**
     * Forgets what the app keeps in statics between launches, as a new process would: Robolectric
     * keeps static state from test to test, and Database's helper would still write to the data
     * folder of the test before.
     */
    public static void newProcess() {
        // Runs first, so the earlier test's late replies are dealt with before its database helper
        // is dropped.
        finishEarlierRequests();
        try {
            // Nulling the private static sInstance field drops the helper kept from the previous
            // test.
            java.lang.reflect.Field helper = Database.DbHelper.class.getDeclaredField("sInstance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the requests that an earlier test left in flight end on the stand-in they were sent to,
     * with the steps their replies lead to, as the old process would have: Robolectric keeps the
     * main looper and the request threads from test to test, so a late reply would otherwise go on
     * uploading to the next test's fresh stand-in.
     */
    private static void finishEarlierRequests() {
        // quietSince marks when a request was last seen. The wait succeeds once no request has
        // been in flight for 300 ms and fails after two minutes overall.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 120000;
        while (System.currentTimeMillis() < end) {
            try {
                // Idling delivers replies that are already posted, and these may start further
                // requests, so the check is repeated.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // a late step of the earlier test may fail on that test's closed screens; not this test's fault
            }
            if (requestInFlight())
                quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 300)
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new IllegalStateException("An earlier test's requests are still in flight");
    }

    /** Whether a thread is running one of the app's HTTP requests. */
    private static boolean requestInFlight() {
        // Any thread with an AsyncHttpRequest frame on its stack counts, whichever test started
        // it.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest"))
                    return true;
        return false;
    }

    /** A new device's first launch, followed until LandingScreen opens. */
    public static Activity firstLaunch() throws java.io.IOException {
        // Order matters: earlier requests are let finish before the sync server restarts, so none
        // of them reaches the fresh one.
        newProcess();
        freshSyncServer();
        return launchTo(LandingScreen.class);
    }

    /** Forgets the activities the app asked to start so far. */
    public static void drain() {
        while (nextStarted() != null) ;
    }

    /** Launches the app from the launcher and follows its screens until one of the class opens. */
    public static Activity launchTo(Class<? extends Activity> target) {
        // Draining first keeps intents left from earlier screens from being mistaken for ones this
        // launch starts.
        drain();
        Activity screen = open(launcherIntent());
        // The launcher activity may itself be the target, in which case nothing is followed.
        return target.isInstance(screen) ? screen : followTo(target);
    }

    /** Follows the screens the app starts until one of the class opens, or none comes. */
    public static Activity followTo(Class<? extends Activity> target) {
        // Each hop waits up to a minute, and a null ends the chain, so the result is null if the
        // target never opens.
        Activity screen = follow(60000);
        while (screen != null && !target.isInstance(screen))
            screen = follow(60000);
        return screen;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The first column of the first row of a query on the app's database, or null. */
    public static String query(String sql, String... args) {
        // Opens a separate read-only connection on every call, at the path of the app's database
        // name, so tests read what the app wrote without using its connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(AppConsts.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            // Null both for no rows and for a NULL first column; values come back as text, so a
            // count reads as "0".
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** Types the text a key at a time, as a keyboard does. */
    public static void type(EditText field, String text) {
        field.setText("");
        for (int i = 0; i < text.length(); i++) {
            // One character per append fires the field's text watchers once per key, as real
            // typing does; the 5 ms pause spaces the keys out in time.
            field.append(text.substring(i, i + 1));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Taps start in a typing session (Training, FTU, LTU) and returns the text it presents. */
    public static String nextWord(Activity session) {
        session.findViewById(R.id.startchat).performClick();
        return ((TextView) session.findViewById(R.id.presentedtext)).getText().toString();
    }

    /**
     * Types the reply in a typing session, sends it a moment later, and lets the session's delayed
     * steps run. The time kept for the reply is that of its last key, not of the send.
     */
    public static void send(Activity session, String text, int seconds) throws InterruptedException {
        type((EditText) session.findViewById(R.id.inputmessage), text);
        // Taken right after the last key and before the pause, so it is an upper bound for the
        // stored timestamp.
        long lastKey = System.currentTimeMillis();
        // The 20 ms gap makes any timestamp taken at send time later than lastKey, so the
        // assertion below can tell the two apart.
        Thread.sleep(20);
        session.findViewById(R.id.send).performClick();
        // The latest sd_ltimestamp in tb_session_details must be no later than the last key press.
        org.junit.Assert.assertTrue(Long.parseLong(query("select max(sd_ltimestamp) from tb_session_details")) <= lastKey);
        // Advances the looper's clock by the given seconds, so posts delayed up to that long run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /**
     * Presses a key while another keyboard is the default, which only brings up the picker, then
     * one on the session's keyboard, as a user who switches keyboards does.
     */
    public static void switchKeyboardWhileTyping(Activity session, int keyboardId) {
        EditText box = session.findViewById(R.id.inputmessage);
        // A keyboard other than keyboardId becomes the default first, so the first key is typed
        // under it. Then the session's own keyboard is made the default for the second key.
        installKeyboard(query("select keyboard_ime_name from tb_keyboard where keyboard_id<>? limit 1", String.valueOf(keyboardId)), true);
        box.append("क");
        installKeyboard(query("select keyboard_ime_name from tb_keyboard where keyboard_id=?", String.valueOf(keyboardId)), true);
        box.append("ख");
    }

    /** The messages of a typing session's chat, a line each. */
    public static String chat(Activity session) {
        android.widget.ListView chat = session.findViewById(R.id.chat);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chat.getAdapter().getCount(); i++)
            sb.append(((ChatMessage) chat.getAdapter().getItem(i)).message).append('\n');
        return sb.toString();
    }

    /** Installs the keyboard's input method ("package/service" of tb_keyboard) and makes it the default one. */
    public static void installKeyboard(String imeName, boolean asDefault) {
        // imeName must contain a '/', as in "package/service": parts[0] is the package and
        // parts[1] the service class.
        String[] parts = imeName.split("/");
        InputMethodInfo ime = new InputMethodInfo(parts[0], parts[1], parts[0], null);
        InputMethodManager imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
        // Both lists hold only this input method, replacing any that was installed before.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(ime));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        // The secure DEFAULT_INPUT_METHOD setting names the current keyboard; without asDefault
        // the method is only listed.
        if (asDefault)
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD, imeName);
    }

    /** Runs the main looper until the condition holds or the time is up; background threads go on meanwhile. */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        // Checks the condition after each idle, every 20 ms of real time, and once more after the
        // deadline, so a state reached in the last pass still counts.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** The launcher intent of the manifest. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Creates, starts and resumes the activity that the intent resolves to, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        // Resolving through the package manager means only activities declared in the manifest can
        // be opened.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null)
            throw new IllegalStateException("No activity for " + intent);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            // setup() runs create, start, postCreate, resume and visible, so the activity ends up
            // in the foreground.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        // Each call removes the intent it returns from Robolectric's queue of started activities,
        // so each intent is seen once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start another activity, and opens it. */
    public static Activity follow(long millis) {
        // A one-element array lets the lambda hand the intent it found back out.
        Intent[] next = new Intent[1];
        if (!runUntil(() -> (next[0] = nextStarted()) != null, millis))
            return null;
        return open(next[0]);
    }

    /** The texts a screen shows, for printing. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden and gone views are skipped, together with everything inside them.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Non-empty texts are appended in layout-tree order, giving for example "LandingScreen
        // [Next] [Hello]".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
