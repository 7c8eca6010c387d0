/*
 * Runs the tutorial SDK inside the app against the tutorial test server. It covers sign-in at
 * initialize from the manifest's meta-data, Help in Training opening a viewer for the current
 * word's tutorial, the viewer's download service fetching images and gesture archives, bundled
 * tutorials opening offline, and the account's tutorial list. Robolectric starts no services and
 * scrolls no pager that is not drawn, so show and drawUntil draw the viewer, run
 * CacheTutorialService by hand and advance the main looper. Each activity and service built here
 * is recorded in screens or services and torn down after the test, and signedOut resets the SDK's
 * static state, so one test's sign-in cannot carry into the next.
 */
package com.lanrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.zalvilix.pro.swarchakra.R;
import io.zalvilix.pro.swarchakra.ZalvilixSDK;
import io.zalvilix.pro.swarchakra.api.service.APIBuilder;
import io.zalvilix.pro.swarchakra.service.CacheTutorialService;
import io.zalvilix.pro.swarchakra.ui.activity.TuteViewActivity;
import io.zalvilix.pro.swarchakra.ui.activity.UserTuteListActivity;
import io.zalvilix.pro.swarchakra.util.GestureUtils;
import io.zalvilix.pro.swarchakra.util.LoginUtils;
import io.zalvilix.pro.swarchakra.util.PrefUtils;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import server.tutorial.TutorialServer;

@RunWith(RobolectricTestRunner.class)
public class TutorialSdkTest {

    /**
     * Every viewer and list built by a test, so that offTheBus can destroy them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Download services built by runService; index 0 is the one stopped() checks.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The SDK keeps its sign-in and its prefs (of the first app that asked) in statics: start each test signed out, on this app's prefs. */
    @Before
    public void signedOut() throws Exception {
        AppDriver.startServers();
        LoginUtils.isUserLoggedIn = false;
        // Reflection clears the cached SharedPreferences, so PrefUtils looks them up again for
        // this test's application rather than an earlier one's.
        java.lang.reflect.Field prefs = PrefUtils.class.getDeclaredField("mSharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** Viewers, the list and the service stay on the SDK's static bus until destroyed. */
    @After
    public void offTheBus() {
        // Each controller goes through pause, stop and destroy in lifecycle order, which lets the
        // viewers and the list leave the bus.
        for (ActivityController<?> c : screens)
            c.pause().stop().destroy();
        for (ServiceController<?> s : services)
            s.destroy();
    }

    /** Training for keyboard 1 on a new device; its onCreate runs ZalvilixSDK.initialize. */
    private static Activity training() throws Exception {
        AppDriver.firstLaunch();
        AppDriver.installKeyboard(AppDriver.query("select keyboard_ime_name from tb_keyboard where keyboard_id=1"), true);
        return AppDriver.open(new Intent(".Training").putExtra("keyboardid", 1));
    }

    private static Activity signedInTraining() throws Exception {
        Activity t = training();
        // Sign-in finishes asynchronously after Training's onCreate, so this waits for it for up
        // to 20 s.
        assertTrue(AppDriver.runUntil(() -> LoginUtils.isUserLoggedIn, 20000));
        return t;
    }

    private static boolean logged(String tag, String msg) {
        // ShadowLog keeps the logged lines by tag; a line matches if it contains msg.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(msg));
    }

    /** What the SDK started for Training's request code (1), skipping what the first launch started. */
    private static ShadowActivity.IntentForResult launched(Activity t) {
        // Empties the queue of intents started for a result. Entries with other request codes are
        // dropped, and null means the SDK started nothing.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(t).getNextStartedActivityForResult()) != null; )
            if (r.requestCode == 1)
                return r;
        return null;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.texttip)).getText().toString();
    }

    /** Idles while drawing the screen and advancing the clock: the pager scrolls, and so changes step, only while drawn. */
    private static boolean drawUntil(Activity a, BooleanSupplier done) {
        View decor = a.getWindow().getDecorView();
        // The bitmap is at least 1 by 1, since the decor view may not be laid out yet, and
        // createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        return AppDriver.runUntil(() -> {
            decor.draw(canvas);
            // Each round moves the looper clock on by 100 ms so that delayed posts run, for up to
            // 20 s in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 20000);
    }

    /** Runs the download service a viewer started, if any: Robolectric runs none. */
    private void runService() {
        Intent s = shadowOf(app).getNextStartedService();
        // Only CacheTutorialService is built and started with start id 1; any other started
        // service is taken off the queue and ignored.
        if (s != null && s.getComponent().getClassName().equals(CacheTutorialService.class.getName()))
            services.add(Robolectric.buildService(CacheTutorialService.class, s).create().startCommand(0, 1));
    }

    /** Whether the first download service has stopped itself (Robolectric keeps it running). */
    private boolean stopped() {
        // False until a service has been built.
        return !services.isEmpty() && shadowOf(services.get(0).get()).isStoppedBySelf();
    }

    /** Opens the viewer the intent names, runs the download service it starts, until it shows a tutorial or an error. */
    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        screens.add(c);
        Activity a = c.get();
        assertTrue(drawUntil(a, () -> {
            runService();
            // A visible navigation bar means a tutorial has loaded, and a visible error message
            // means it failed; either one ends the wait.
            return shown(a, R.id.navigation_options) || shown(a, R.id.error_msg);
        }));
        return a;
    }

    private Activity view(Intent intent) throws Exception {
        Activity a = show(intent);
        // The first step's gesture and tip come a second after the launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    private Activity myList(Activity host) {
        ZalvilixSDK.showMyZalvilixList(host);
        // showMyZalvilixList only starts an intent, so the list activity is built from that intent
        // here.
        ActivityController<UserTuteListActivity> c = Robolectric.buildActivity(UserTuteListActivity.class, AppDriver.nextStarted()).setup();
        screens.add(c);
        return c.get();
    }

    private static ImageView screenshot(Activity a, int step) {
        // Pager pages are tagged with their step index, with 0 as the first step.
        return a.findViewById(R.id.pager).findViewWithTag(step).findViewById(R.id.screenshot);
    }

    private static String[] files(String dir) {
        String[] names = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zalvilix/" + dir).list();
        // File.list returns null for a missing directory, so an empty array lets callers count
        // files without a null check.
        return names == null ? new String[0] : names;
    }

    @Test
    public void initializeUnpacksAssetsAndSignsInOnlyWithTheManifestAccount() throws Exception {
        // The stand-in refuses another password: signed out, and Help only logs the SDK's error.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("io.zalvilix.pro.password", "wrong");
        Activity t = training();
        assertTrue(AppDriver.runUntil(() -> logged("ZalvilixSDK", "Login failed"), 20000));
        assertFalse(LoginUtils.isUserLoggedIn);
        // A failed sign-in stores no server token.
        assertNull(PrefUtils.getServerToken(app));
        t.findViewById(com.lanrizo.R.id.help).performClick();
        assertTrue(logged("ZalvilixSDK", "Please enter correct login credentials"));
        // Help while signed out starts no viewer.
        assertNull(launched(t));
        myList(t);
        // The wait's result is not asserted here; the next line fails if no toast came.
        AppDriver.runUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals(app.getString(R.string.tippiepro_error_failed_to_load_list), ShadowToast.getTextOfLatestToast());
        // A host app whose manifest declares no meta-data stays signed out the same way.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        Bundle meta = info.metaData;
        // metaData is put back afterwards, because the code below writes the password into it
        // again.
        info.metaData = null;
        // Clearing the log stops the earlier "Login failed" line from ending the wait at once.
        ShadowLog.clear();
        ZalvilixSDK.initialize(app);
        assertTrue(AppDriver.runUntil(() -> logged("ZalvilixSDK", "Login failed"), 20000));
        info.metaData = meta;

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("io.zalvilix.pro.password", "demo-password");
        t = signedInTraining();
        // The token in the SDK's own prefs file is the same one that PrefUtils returns.
        String token = app.getSharedPreferences("io.zalvilix.pro.swarchakra.default.prefs", 0).getString("PREF_SERVER_TOKEN", null);
        assertNotNull(token);
        assertEquals(token, PrefUtils.getServerToken(app));
        assertEquals("zalvilix", PrefUtils.getLoginSrc(app));
        // A signed-in initialize has unpacked the tap gesture and tutorial 930's files from the
        // assets.
        assertEquals(4, files("gestures/tap").length);
        assertTrue(new File(app.getFilesDir(), "zalvilix/cache_tips/930/config.json").exists());
        assertTrue(new File(app.getFilesDir(), "zalvilix/cache_tips/930/step1.png").exists());

        // Help on word 1, online: 930's images were unpacked, so the download service fetches only step 2's swipe.
        List<String> fetched = new ArrayList<>();
        // Records the path of every request made through APIBuilder.httpClient. The client is
        // static, so the finally block removes the interceptor before the next test.
        Interceptor record = chain -> {
            fetched.add(chain.request().url().getPath());
            return chain.proceed(chain.request());
        };
        APIBuilder.httpClient.interceptors().add(record);
        try {
            t.findViewById(com.lanrizo.R.id.help).performClick();
            Activity v = view(launched(t).intent);
            // Waits for the swipe archive to be unpacked into its 4 files.
            assertTrue(drawUntil(v, () -> files("gestures/swipe").length == 4));
            assertEquals(Arrays.asList("/gestures/swipe.zip"), fetched);
            v.findViewById(R.id.next).performClick();
            assertTrue(drawUntil(v, () -> tip(v).contains("स्वाइप") && shown(v, R.id.gestureAnim)));
            // The same object: GestureUtils hands out a cached animation instead of building a new
            // one.
            assertSame(GestureUtils.getInstance(app).getAnimation("swipe"), v.findViewById(R.id.gestureAnim).getBackground());
        } finally {
            APIBuilder.httpClient.interceptors().remove(record);
        }
    }

    @Test
    public void helpOnWordThreeDownloadsAndWalksTutorial934ToFinish() throws Exception {
        Activity t = signedInTraining();
        // Words 1 and 2 are typed and sent, so Help is asked for on word 3.
        for (int i = 1; i <= 2; i++) {
            t.findViewById(com.lanrizo.R.id.startchat).performClick();
            AppDriver.type((EditText) t.findViewById(com.lanrizo.R.id.inputmessage),
                    ((TextView) t.findViewById(com.lanrizo.R.id.presentedtext)).getText().toString());
            t.findViewById(com.lanrizo.R.id.send).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
        t.findViewById(com.lanrizo.R.id.help).performClick();
        ShadowActivity.IntentForResult started = launched(t);
        // Word 3 maps to tutorial 934, requested in mr.
        assertEquals(934, started.intent.getLongExtra("tuteId", -1));
        assertEquals("mr", started.intent.getStringExtra("langCode"));

        // The swipe's download drops midway and the server has lost step 2's image: step 3 still comes before the
        // service stops, and once the user switches away and back the two are fetched again.
        List<String> fetched = new ArrayList<>();
        // An array so that the interceptor lambda sees the flag flip later.
        boolean[] faulty = {true};
        Interceptor faults = chain -> {
            String path = chain.request().url().getPath();
            // While faulty, step 2's request goes to a file the server does not have, but the
            // recorded path stays step2.png.
            Response r = chain.proceed(faulty[0] && path.endsWith("step2.png")
                    ? chain.request().newBuilder().url(AppDriver.tutorialServer.baseUrl() + "/files/934/lost.png").build() : chain.request());
            // The suffix marks any request made after the service stopped itself; the first round
            // expects none.
            fetched.add(path + (stopped() ? " after the service stopped" : ""));
            // Keeps swipe.zip's declared length but wraps its source so the connection resets
            // partway through the body.
            return !faulty[0] || !path.endsWith("swipe.zip") ? r : r.newBuilder().body(ResponseBody.create(null, r.body().contentLength(),
                    Okio.buffer(new ForwardingSource(r.body().source()) {
                        long left = 100;

                        @Override
                        public long read(Buffer sink, long n) throws IOException {
                            // Once 100 bytes have passed, every later read fails.
                            if (left <= 0)
                                throw new SocketException("Connection reset");
                            // Each read is capped at the bytes left, so exactly 100 get through.
                            long read = super.read(sink, Math.min(n, left));
                            left -= read;
                            return read;
                        }
                    }))).build();
        };
        APIBuilder.httpClient.interceptors().add(faults);
        Activity v;
        try {
            v = view(started.intent);
            assertTrue(drawUntil(v, this::stopped));
            // The failures on swipe.zip and step2.png do not stop the rest: step3.png is still
            // fetched, in this order, before the service stops.
            assertEquals(Arrays.asList("/api/tutorials/detail", "/files/934/step1.png", "/gestures/swipe.zip", "/files/934/step2.png", "/files/934/step3.png"), fetched);
            // The step 2 image that failed is not left in the cache.
            assertFalse(Arrays.asList(files("cache_tips/934")).contains("step2.png"));
            services.remove(0).destroy(); // as Android does with a service that stopped itself
            faulty[0] = false;
            // Stopping and restarting the viewer is like switching away and back, and makes it
            // start the download service again.
            screens.get(screens.size() - 1).pause().stop().restart().resume();
            assertTrue(drawUntil(v, () -> {
                runService();
                return stopped();
            }));
            // The second round, entries 5 onward, fetches only the two files that failed.
            assertEquals(Arrays.asList("/gestures/swipe.zip", "/files/934/step2.png"), fetched.subList(5, fetched.size()));
        } finally {
            APIBuilder.httpClient.interceptors().remove(faults);
        }
        assertEquals("io.zalvilix.pro.swarchakra.ui.activity.TuteViewActivity", v.getClass().getName());
        // After the second round, all three step images and the swipe gesture are cached.
        assertTrue(drawUntil(v, () -> Arrays.asList(files("cache_tips/934")).containsAll(Arrays.asList("step1.png", "step2.png", "step3.png"))
                && files("gestures/swipe").length == 4));
        assertTrue(drawUntil(v, () -> screenshot(v, 0).getDrawable() != null));
        assertEquals("कीबोर्ड उघडण्यासाठी मजकूर पेटीवर टॅप करा.", tip(v));
        assertTrue(shown(v, R.id.gestureAnim));

        v.findViewById(R.id.next).performClick();
        assertTrue(drawUntil(v, () -> tip(v).contains("स्वाइप") && shown(v, R.id.gestureAnim)));
        v.findViewById(R.id.next).performClick();
        assertTrue(drawUntil(v, () -> tip(v).contains("पाठवा")));
        // On the last step, the next button reads as the finish label.
        assertEquals(v.getString(R.string.tippiepro_finish), ((TextView) v.findViewById(R.id.next)).getText().toString());
        v.findViewById(R.id.next).performClick();
        assertTrue(v.isFinishing());
        // Finishing returns RESULT_OK to Training.
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
    }

    @Test
    public void introViewCancelsFromFirstStepAndBundledTutorialOpensOffline() throws Exception {
        Activity t = signedInTraining();
        // TYPE_INTRO opens the intro viewer class checked below.
        ZalvilixSDK.launchZalvilix(934, "mr", ZalvilixSDK.TYPE_INTRO, true, 1, t);
        Activity v = show(launched(t).intent);
        assertEquals("io.zalvilix.pro.swarchakra.ui.activity.IntroTuteViewActivity", v.getClass().getName());
        assertTrue(shown(v, R.id.navigation_options));
        // Previous on the first step cancels the viewer.
        v.findViewById(R.id.previous).performClick();
        assertTrue(v.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(v).getResultCode());
        // Closed before the first step's delayed gesture and tip: they must not run on the destroyed viewer.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Not laid out yet when the first step's gesture is due: the gesture stays hidden, the tip shows.
        ZalvilixSDK.launchZalvilix(930, "mr", ZalvilixSDK.TYPE_DEFAULT, false, 1, t);
        // create, start and resume without visible(), so the viewer is never laid out.
        ActivityController<TuteViewActivity> slow = Robolectric.buildActivity(TuteViewActivity.class, launched(t).intent).create().start().resume();
        assertTrue(AppDriver.runUntil(() -> shown(slow.get(), R.id.navigation_options), 20000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown(slow.get(), R.id.gestureAnim));
        assertEquals("कीबोर्ड उघडण्यासाठी मजकूर पेटीवर टॅप करा.", tip(slow.get()));
        slow.pause().stop().destroy();

        // The port is kept so that finally can start the tutorial server again at the same address
        // for the tests that follow.
        int port = AppDriver.tutorialServer.port();
        AppDriver.tutorialServer.stop();
        try {
            // Help on word 1 of keyboard 1: the bundled copy holds the stand-in's Marathi 930.
            t.findViewById(com.lanrizo.R.id.help).performClick();
            ShadowActivity.IntentForResult started = launched(t);
            // Word 1 of keyboard 1 maps to tutorial 930.
            assertEquals(930, started.intent.getLongExtra("tuteId", -1));
            Activity off = view(started.intent);
            assertTrue(shown(off, R.id.navigation_options));
            assertEquals("कीबोर्ड उघडण्यासाठी मजकूर पेटीवर टॅप करा.", tip(off));
            // view() lays out the viewer, so offline the gesture shows as well as the tip.
            assertTrue(shown(off, R.id.gestureAnim));
            assertTrue(drawUntil(off, () -> screenshot(off, 0).getDrawable() != null));
            off.findViewById(R.id.next).performClick();
            assertTrue(drawUntil(off, () -> tip(off).contains("स्वाइप")));
        } finally {
            AppDriver.tutorialServer = TutorialServer.start(port);
        }
    }

    @Test
    public void myListShowsTheAccountsTutorialsAndOpensTheTappedOneButNotAnUnknownId() throws Exception {
        Activity t = signedInTraining();
        ListView list = myList(t).findViewById(R.id.tuteList);
        assertTrue(AppDriver.runUntil(() -> list.getAdapter() != null, 20000));
        // The account has 60 tutorials; the row at index 2 is built straight from the adapter.
        assertEquals(60, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Keyboard 1: word 3", ((TextView) row.findViewById(R.id.tuteName)).getText().toString());
        row.findViewById(R.id.tuteName).performClick();
        // Tapping the row's name starts a viewer for tutorial 934.
        Intent open = AppDriver.nextStarted();
        assertEquals(934, open.getLongExtra("tuteId", -1));
        Activity v = view(open);
        // Opened from the list, the tip is in English, where Help's mr launch showed the other
        // text.
        assertEquals("Tap the text box to bring up the keyboard.", tip(v));

        ZalvilixSDK.launchZalvilix(999, "mr", ZalvilixSDK.TYPE_DEFAULT, true, 1, t);
        // An id the server does not know ends on the error view, not on a tutorial.
        Activity unknown = view(launched(t).intent);
        assertTrue(shown(unknown, R.id.error_msg));
        assertFalse(shown(unknown, R.id.navigation_options));
        assertEquals(unknown.getString(R.string.tippiepro_error_check_network),
                ((TextView) unknown.findViewById(R.id.error_msg_content)).getText().toString());
    }
}
