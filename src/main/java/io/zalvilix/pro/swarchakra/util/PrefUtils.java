/*
 * Stores the app's settings in one private SharedPreferences file, which is looked up once and
 * then cached in a static field, so later calls reuse it whatever Context they pass. Most settings
 * have a fixed key constant and a save/get pair, and account data also has a remove method. Saves
 * use apply(), which writes in the background, while removes use commit(), which writes before
 * returning. Arbitrary objects are stored as Gson JSON strings, the tutorial mode goes through
 * EnumPreferences, and gesture flags use the gesture id itself as the key. Getters return a
 * default when a key is absent: "" for the tutorial path, "en" for the language, null for tokens
 * and account fields.
 */
package io.zalvilix.pro.swarchakra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.zalvilix.pro.swarchakra.model.TutorialModel;

import java.lang.reflect.Type;

/**
 * Default app preference utilities for fetching and saving values from shared preferences
 * Uses {@link android.content.SharedPreferences}
 */
public class PrefUtils {
    /**
     * Used to tag the debug log of the JSON written by saveObjectToPrefs.
     */
    private static final String TAG = LogUtils.makeLogTag(PrefUtils.class);
    // Default shared preferences key
    public static final String PREF_KEY_CURRENT_TUTORIAL_PATH = "PREF_KEY_CURRENT_TUTORIAL_PATH";
    public static final String PREF_KEY_CURRENT_TUTORIAL_LANGPACK = "PREF_KEY_CURRENT_TUTORIAL_LANGPACK";
    public static final String PREF_KEY_CURRENT_TUTORIAL_MODE = "PREF_KEY_CURRENT_TUTORIAL_MODE";
    public static final String PREF_IS_FIRST_RUN = "PREF_IS_FIRST_RUN";
    public static final String PREF_USER_NAME = "PREF_USER_NAME";
    public static final String PREF_USER_ID = "PREF_USER_ID";
    public static final String PREF_LOGIN_SRC = "PREF_LOGIN_SRC";
    public static final String PREF_GOOGLE_ACCT = "PREF_GOOGLE_ACCT";
    public static final String PREF_SRC_TOKEN = "PREF_SRC_TOKEN";
    public static final String PREF_SERVER_TOKEN = "PREF_SERVER_TOKEN";
    public static final String PREF_LANG_PREFERENCE = "PREF_LANG_PREFERENCE";
    public static final String PREF_KEY_TUTE_GALLERY_GUIDE_FLAG = "PREF_KEY_TUTE_GALLERY_GUIDE_FLAG";
    public static final String PREF_KEY_TUTE_SERVICE_GUIDE_FLAG = "PREF_KEY_TUTE_SERVICE_GUIDE_FLAG";
    public static final String PREF_KEY_TUTE_SUMMARY_GUIDE_FLAG = "PREF_KEY_TUTE_SUMMARY_GUIDE_FLAG";
    public static final String PREF_SHOW_CREATE_ONBOARDING = "PREF_SHOW_CREATE_ONBOARDING";
    public static final String PREF_SHOW_HEADPHONE_ALERT = "PREF_SHOW_HEADPHONE_ALERT";
    public static final String PREF_LOGOUT_FROM_GOOGLE_NEXT_TIME = "PREF_LOGOUT_FROM_GOOGLE_NEXT_TIME";

    private static final String FILE_NAME = "io.zalvilix.pro.swarchakra.default.prefs";
    /**
     * Created from the first Context passed to getSharedPreferences and reused afterwards by every
     * method of this class.
     */
    private static SharedPreferences mSharedPreferences = null;

    //Shared Preferences
    public static SharedPreferences getSharedPreferences(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    //Shared preference change listeners
    public static void addOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener, Context context) {
        // The listener is registered on the cached instance, so it must be removed through
        // removeOnSharedPreferenceChangeListener with the same listener object.
        getSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void removeOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener, Context context) {
        getSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    //Serialize save the object
    public static boolean saveObjectToPrefs(String prefKey, Object object, Context context) {
        SharedPreferences.Editor prefsEditor = getSharedPreferences(context).edit();
        boolean saveSuccess = true;
        try {
            Gson gson = new Gson();

            String json = gson.toJson(object);
            LogUtils.LOGD(TAG, "Json: " + json);
            prefsEditor.putString(prefKey, json);
            prefsEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            saveSuccess = false;
        }

        return saveSuccess;
    }

    //Deserialize to the original object
    public static <T> T getObjectFromPrefs(String prefKey, Class<T> type, Context context) {
        T object = null;
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // A missing key gives a null string, and Gson returns null for it, so the method returns
        // null.
        String json = sharedPreferences.getString(prefKey, null);
        try {
            Gson gson = new Gson();
            // Only JsonSyntaxException is caught, which turns malformed JSON into a null result;
            // any other exception reaches the caller.
            object = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return object;
    }

    //Use this method when the object type is Generic class object
    public static <T> T getObjectFromPrefs(String prefKey, Type type, Context context) {
        T object = null;
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String json = sharedPreferences.getString(prefKey, null);
        try {
            Gson gson = new Gson();
            object = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return object;
    }


    //Tutorial App Prefs
    // Tutorial path
    public static void saveCurrentTutorialPath(Context context, String id) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_KEY_CURRENT_TUTORIAL_PATH, id);
        editor.apply();
    }

    public static String getCurrentTutorialPath(Context context) {
        // Returns "" when nothing has been saved; getCurrentTutorialId relies on this to report no
        // tutorial.
        String id = "";
        id = getSharedPreferences(context).getString(PREF_KEY_CURRENT_TUTORIAL_PATH, "");
        return id;
    }

    //Save the langpack of the current tutorial
    public static void saveCurrentTutorialLangPack(Context context, String tuteLangPackPath) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_KEY_CURRENT_TUTORIAL_LANGPACK, tuteLangPackPath);
        editor.apply();
    }

    //Providing default of "en" (english) langpack
    public static String getCurrentTutorialLangPack(Context context) {
        String tuteLangPackPath = getSharedPreferences(context).getString(PREF_KEY_CURRENT_TUTORIAL_LANGPACK, "en");
        return tuteLangPackPath;
    }

    // Save current tutorial mode
    public static void saveCurrentTutorialMode(Context context, TutorialModel.Mode status) {
        // Delegates to EnumPreferences using the same cached preferences file.
        EnumPreferences.saveEnumValue(getSharedPreferences(context), PREF_KEY_CURRENT_TUTORIAL_MODE, status);
    }

    //If no tutorial mode was saved it is considered as Create Mode
    public static TutorialModel.Mode getCurrentTutorialMode(Context context) {
        TutorialModel.Mode statusMode = EnumPreferences.getEnumValue(getSharedPreferences(context), TutorialModel.Mode.class, PREF_KEY_CURRENT_TUTORIAL_MODE, TutorialModel.Mode.CREATE_MODE);
        return statusMode;
    }

    //Guide preferences
    //Gallery Guide
    public static void saveGalleryGuideFlag(Context context) {
        // The guide flags only move one way in this class: save writes true, no method clears
        // them, and the getter returns false until then.
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_TUTE_GALLERY_GUIDE_FLAG, true);
        editor.apply();
    }

    public static Boolean getGalleryGuideFlag(Context context) {
        // getBoolean returns a primitive, so this boxed Boolean is never null.
        Boolean isFirst = getSharedPreferences(context).getBoolean(PREF_KEY_TUTE_GALLERY_GUIDE_FLAG, false);
        return isFirst;
    }

    //Service Guide
    public static void saveServiceGuideFlag(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_TUTE_SERVICE_GUIDE_FLAG, true);
        editor.apply();
    }

    //Service Guide
    public static Boolean getServiceGuideFlag(Context context) {
        Boolean isFirst = getSharedPreferences(context).getBoolean(PREF_KEY_TUTE_SERVICE_GUIDE_FLAG, false);
        return isFirst;
    }

    //Review (Summary) Guide
    public static void saveTuteSummaryGuideFlag(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_TUTE_SUMMARY_GUIDE_FLAG, true);
        editor.apply();
    }

    //Review (Summary) Guide
    public static Boolean getTuteSummaryGuideFlag(Context context) {
        Boolean isFirst = getSharedPreferences(context).getBoolean(PREF_KEY_TUTE_SUMMARY_GUIDE_FLAG, false);
        return isFirst;
    }

    /* User Related APIs */
    // User ID
    public static void saveUserId(int id, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(PREF_USER_ID, id);
        editor.apply();
    }

    public static int getUserId(Context context) {
        // Returns 0 when no id is stored, so a missing id cannot be told apart from a saved 0.
        int id = 0;
        id = getSharedPreferences(context).getInt(PREF_USER_ID, 0);
        return id;
    }

    public static void removeUserId(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        // commit() writes synchronously, so the removal is on disk when this returns, unlike the
        // apply() used by the saves.
        pref.edit().remove(PREF_USER_ID).commit();
    }

    // src token
    public static void saveSrcToken(String src_token, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_SRC_TOKEN, src_token);
        editor.apply();
    }

    public static String getSrcToken(Context context) {
        String token = null;
        // Null until saveSrcToken runs, and again after removeSrcToken.
        token = getSharedPreferences(context).getString(PREF_SRC_TOKEN, null);
        return token;
    }

    public static void removeSrcToken(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().remove(PREF_SRC_TOKEN).commit();
    }

    // server token
    public static void saveServerToken(String token, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_SERVER_TOKEN, token);
        editor.apply();
    }

    public static String getServerToken(Context context) {
        String token = null;
        // Null until saveServerToken runs, and again after removeServerToken.
        token = getSharedPreferences(context).getString(PREF_SERVER_TOKEN, null);
        return token;
    }

    public static void removeServerToken(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().remove(PREF_SERVER_TOKEN).commit();
    }

    //Login Source
    public static void saveLoginSrc(String src, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_LOGIN_SRC, src);
        editor.apply();
    }

    public static String getLoginSrc(Context context) {
        String src = null;
        // Null until saveLoginSrc runs, and again after removeLoginSrc.
        src = getSharedPreferences(context).getString(PREF_LOGIN_SRC, null);
        return src;
    }

    public static void removeLoginSrc(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().remove(PREF_LOGIN_SRC).commit();
    }

    //User Name
    public static void saveUserName(String name, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_USER_NAME, name);
        editor.apply();
    }

    public static String getUserName(Context context) {
        String token = null;
        token = getSharedPreferences(context).getString(PREF_USER_NAME, null);
        return token;
    }

    public static void removeUserName(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().remove(PREF_USER_NAME).commit();
    }

    //LangPref
    public static void saveLangPref(String langCode, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_LANG_PREFERENCE, langCode);
        editor.apply();
    }

    public static String getLangPref(Context context) {
        // Falls back to "en" when no language has been saved.
        String langCode = "en";
        langCode = getSharedPreferences(context).getString(PREF_LANG_PREFERENCE, langCode);
        return langCode;
    }

    public static void saveIsFirstRun(boolean isFirstRun, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PREF_IS_FIRST_RUN, isFirstRun); //First time run status
        editor.apply();
    }

    public static boolean isFirstRun(Context context) {
        // Stays true until saveIsFirstRun(false, ...) has been stored.
        boolean isFirstRun = true;
        isFirstRun = getSharedPreferences(context).getBoolean(PREF_IS_FIRST_RUN, isFirstRun);
        return isFirstRun;
    }

    //Google Account
    public static void saveGoogleAcct(String acct, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_GOOGLE_ACCT, acct);
        editor.apply();
    }

    public static String getGoogleAcct(Context context) {
        String acct = null;
        // Null until saveGoogleAcct runs, and again after removeGoogleAcct.
        acct = getSharedPreferences(context).getString(PREF_GOOGLE_ACCT, null);
        return acct;
    }

    public static void removeGoogleAcct(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().remove(PREF_GOOGLE_ACCT).commit();
    }


    //Extract tutorial id from Path; null when no tutorial is selected
    public static Integer getCurrentTutorialId(Context context) {
        // Takes the text after the last '/': for "tutorials/42" lastIndexOf gives 9, the substring
        // is "42" and the result is 42. A path with no '/' is used whole, and an empty path gives
        // -1 + 1 = 0, an empty id and null. A non-numeric tail makes Integer.valueOf throw
        // NumberFormatException.
        String url = getCurrentTutorialPath(context);
        String id = url.substring(url.lastIndexOf('/') + 1, url.length());
        return id.isEmpty() ? null : Integer.valueOf(id);
    }

    public static void saveShowCreateOnboardingPref(boolean showOnboarding, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PREF_SHOW_CREATE_ONBOARDING, showOnboarding);
        editor.apply();
    }

    public static boolean showCreateOnboarding(Context context) {
        // Onboarding is shown (true) until false has been saved.
        boolean showOnboarding = true;
        showOnboarding = getSharedPreferences(context).getBoolean(PREF_SHOW_CREATE_ONBOARDING, showOnboarding);

        return showOnboarding;
    }

    public static void saveShowHeadPhoneAlertPref(boolean showHeadphoneAlert, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PREF_SHOW_HEADPHONE_ALERT, showHeadphoneAlert);
        editor.apply();
    }

    public static boolean showHeadPhoneAlert(Context context) {
        // The headphone alert is shown (true) until false has been saved.
        boolean showHeadphoneAlert = true;
        showHeadphoneAlert = getSharedPreferences(context).getBoolean(PREF_SHOW_HEADPHONE_ALERT, showHeadphoneAlert);

        return showHeadphoneAlert;
    }

    public static void saveLogoutFromGoogleNextTime(boolean logoutNextTime, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PREF_LOGOUT_FROM_GOOGLE_NEXT_TIME, logoutNextTime);
        editor.apply();
    }

    public static boolean logoutFromGoogleNextTime(Context context) {
        // False until saveLogoutFromGoogleNextTime(true, ...) has been stored.
        boolean logoutNextTime = false;
        logoutNextTime = getSharedPreferences(context).getBoolean(PREF_LOGOUT_FROM_GOOGLE_NEXT_TIME, logoutNextTime);

        return logoutNextTime;
    }

    /**
     * Save preference specific to a gesture file
     */
    public static void saveGesturePref(String gestureID, boolean isDownloaded, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // The gesture id itself is the key, stored in the same file as the fixed keys above.
        editor.putBoolean(gestureID, isDownloaded);
        editor.apply();
    }

    /**
     * Check whether the given gesture file id has been already downloaded
     */
    public static boolean isGestureDownloaded(String gestureID, Context context) {
        boolean isDownloaded = false;
        SharedPreferences pref = getSharedPreferences(context);
        // Returns false for any gesture id that has never been saved.
        isDownloaded = pref.getBoolean(gestureID, false);
        return isDownloaded;
    }

}
