/*
 * Maps tutorial ids to folders and archives under the app's internal zalvilix directory, and moves
 * tutorials between a zipped base copy and an unpacked cache copy. The open and extract methods
 * look in the cache first and, if nothing is there, unzip the base archive into the matching
 * private or shared cache folder and parse its config.json with Gson. Editing works on the
 * "current tutorial" directory stored in preferences: saveScreenshots appends steps, and update
 * rewrites config.json, re-zips the folder into tips/ and saves the record through a lazily
 * created TutorialDao. Static shared state covers that DAO and one API adapter, which requests
 * user tutorial lists and details and posts a failure event when the user is not logged in.
 */
package io.zalvilix.pro.swarchakra.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.zalvilix.pro.swarchakra.R;
import io.zalvilix.pro.swarchakra.api.adapter.TutorialAPIAdapter;
import io.zalvilix.pro.swarchakra.db.DBHelper;
import io.zalvilix.pro.swarchakra.db.TutorialDao;
import io.zalvilix.pro.swarchakra.entity.core.Step;
import io.zalvilix.pro.swarchakra.entity.core.TuteLangPack;
import io.zalvilix.pro.swarchakra.entity.core.Tutorial;
import io.zalvilix.pro.swarchakra.events.BusBuilder;
import io.zalvilix.pro.swarchakra.events.api.GetUserTutorialListFail;
import io.zalvilix.pro.swarchakra.tasks.ZipTutorial;
import io.zalvilix.pro.swarchakra.tasks.params.ZipTutorialParams;
import io.zalvilix.pro.swarchakra.ui.activity.TuteViewActivity;
import io.zalvilix.pro.swarchakra.util.FileUtils;
import io.zalvilix.pro.swarchakra.util.LogUtils;
import io.zalvilix.pro.swarchakra.util.LoginUtils;
import io.zalvilix.pro.swarchakra.util.PrefUtils;
import io.zalvilix.pro.swarchakra.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for the on-disk tutorial layout under the app's internal files directory:
 * archives live in zalvilix/tips/ (own ones in tips/myTips/), extracted copies in zalvilix/cache_tips/
 * (own ones in cache_tips/myTips/).
 */
public class TutorialModel {

    private static final String TAG = LogUtils.makeLogTag(TutorialModel.class);
    public static final String USERNAME = "12345";

    private static TutorialDao tutorialDao;
    private static final String BASE_DIRECTORY_NAME = "zalvilix";
    private static final String TIPS_DIRECTORY_NAME = "tips";
    private static final String APP_DIRECTORY_NAME = "apps";
    private static final String USER_DIRECTORY_NAME = "myTips";
    private static final String PHONE_DIRECTORY_NAME = "phones";
    private static final String GESTURE_DIRECTORY_NAME = "gestures";
    private static final String TIPS_CACHE_DIRECTORY_NAME = "cache_tips";
    public static final String EXTENSION = ".tips";
    public static final String CONFIGJSON = "config.json";
    public static final String SERVER_JSON = "last_updated.json";
    public static final String ASSETS_DIR = "tippies";
    public static final String THUMBNAILIMAGE = "thumbnail";
    private static final String ZALVILIX_ASSET_DIR = "tippies";
    public static final String INTENT_EXTRA_REDIRECT_TO_CREATE = "redirectTo";

    /**
     * Integer mode codes; they are separate from the Mode enum below, whose two values share names
     * with these constants but are not tied to these numbers.
     */
    public static final int OPEN_MODE = 0;
    public static final int DOWNLOAD_MODE = 1;
    public static final int UPLOAD_MODE = 2;
    public static final int UPDATE_MODE = 3;
    public static final int CREATE_MODE = 4;
    public static final int EDIT_MODE = 5;

    public static enum Mode {CREATE_MODE, EDIT_MODE}

    public static AlertDialog mCreationSelectionDialog;
    public static Object mMediaProjectionManager;
    public static Class mediaProjectionManager;
    public static Intent projectionManagerData;
    public static Method createScreenCaptureIntent;

    /**
     * Builds the DAO on the first call and returns that same instance afterwards, so only the
     * Context passed on that first call reaches the DBHelper.
     */
    public static TutorialDao getTutorialDao(Context context) {
        if(tutorialDao == null) {
            tutorialDao = new TutorialDao(new DBHelper(context));
        }
        return tutorialDao;

    }

    /**
     * One adapter instance serves every list and detail request made through this class.
     */
    private static TutorialAPIAdapter tuteAdapter = new TutorialAPIAdapter();

    public TutorialModel() {

    }

    /**
     * Both getExtBaseDir and getBaseDir resolve to the internal directory, so every path below
     * lives under getFilesDir()/zalvilix/.
     */
    public static String getExtBaseDir(Context context) {
        return getInternalBaseDir(context);
    }

    /**
     * Creates the directory on demand and returns it with a trailing separator, which lets callers
     * append a child name directly, as the getters below do.
     */
    public static String getInternalBaseDir(Context context) {

        File dir = new File(context.getFilesDir()+ File.separator + BASE_DIRECTORY_NAME);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getAbsolutePath()+File.separator;
    }

    public static String getBaseDir(Context context) {
        return getExtBaseDir(context);
    }

    /**
     * Each getter below follows the same pattern: build the path from its parent getter (which
     * creates the parents first), mkdirs if missing, and return it with a trailing separator; the
     * path is returned even if mkdirs fails.
     */
    public static String getBaseTuteDir(Context context) {
        File dir = new File(getBaseDir(context)+TIPS_DIRECTORY_NAME);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getAbsolutePath()+File.separator;
    }

    public static String getBaseAppDir(Context context) {
        File dir = new File(getBaseDir(context)+APP_DIRECTORY_NAME);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getAbsolutePath()+File.separator;
    }

    public static String getBasePhoneDir(Context context) {
        File dir = new File(getBaseDir(context)+PHONE_DIRECTORY_NAME);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getAbsolutePath()+File.separator;
    }

    /**
     * Private archives sit one level deeper, in zalvilix/tips/myTips/.
     */
    public static String getBaseMyTuteDir(Context context) {
        File dir = new File(getBaseTuteDir(context)+USER_DIRECTORY_NAME);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getAbsolutePath()+File.separator;
    }

    public static String getCacheTuteDir(Context context) {
        File dir = new File(getInternalBaseDir(context)+TIPS_CACHE_DIRECTORY_NAME);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath()+File.separator;
    }

    public static String getCacheMyTuteDir(Context context) {
        File dir = new File(getCacheTuteDir(context)+USER_DIRECTORY_NAME);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath()+File.separator;
    }

    /**
     * Gesture files sit beside tips and cache_tips, not inside either.
     */
    public static String getGestureBaseDir(Context context) {
        File dir = new File(getInternalBaseDir(context)+ GESTURE_DIRECTORY_NAME);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getAbsolutePath()+File.separator;
    }

    /**
     * Swaps the cache prefix for the base prefix and adds the archive suffix, e.g.
     * .../zalvilix/cache_tips/myTips/42 becomes .../zalvilix/tips/myTips/42.tips; a path outside
     * the cache tree gets only the .tips suffix.
     */
    public static String getZipFilePath(String myTutorialPath, Context context) {

        String zipFilePath = myTutorialPath.replace(getCacheTuteDir(context), getBaseTuteDir(context));
        // Creates the archive's parent folder, e.g. tips/myTips/, before the zip task writes into
        // it.
        File dir = new File(zipFilePath.substring(0, zipFilePath.lastIndexOf(File.separator)));
        if(!dir.exists()) {
            dir.mkdirs();
        }

        return zipFilePath+EXTENSION;
    }


    /**
     * The current tutorial directory comes from preferences and is created if missing; unlike the
     * base getters it returns no trailing separator, which is why getJsonPath adds one.
     */
    public static String getMyTutorialPath(Context context) {

        File dir = new File(PrefUtils.getCurrentTutorialPath(context));

        if(!dir.exists()){
            dir.mkdirs();
        }

        return dir.getAbsolutePath();
    }

    private static String getJsonPath(Context context) {

        return getMyTutorialPath(context)+File.separator+CONFIGJSON;
    }


    public static Integer getTutorialId(Context context) {
        String tutorialPath =  getMyTutorialPath(context);
        // Takes the text after the last '/' of the current tutorial path, e.g.
        // .../cache_tips/myTips/42 gives 42; a non-numeric folder name throws
        // NumberFormatException.
        return Integer.valueOf(tutorialPath.substring(tutorialPath.lastIndexOf('/')+1, tutorialPath.length()));
    }


    /**
     * Reads config.json of the current tutorial and returns null when FileUtils.readFile yields
     * null, which lets saveScreenshots fall back to building a fresh Tutorial.
     */
    public static Tutorial getTutorial(Context context) {


        StringBuilder fileContents = FileUtils.readFile(getJsonPath(context));
        Tutorial tutorial = null;
        if(fileContents != null) {

            String jsonInString = fileContents.toString();

            Gson gson = new Gson();


            tutorial = gson.fromJson(jsonInString, Tutorial.class);


        }
        return tutorial;
    }

    /**
     * Turns each link into a Step numbered in list order after the steps the current language pack
     * already has, from 1 as the viewer counts them (its page is the id minus one). Returns false
     * after a toast if writing fails.
     */
    public static boolean saveScreenshots(Context context, List<String> links) {

        Tutorial tutorial = getTutorial(context);
        List<Step> listStep = new ArrayList<Step>();

        int linkSize = links.size();
        TuteLangPack currentPack = tutorial == null ? null : tutorial.getSingleLangPack(context);
        int stepCount = currentPack == null ? 0 : currentPack.getStep().size();

        for (int i = 0; i < linkSize; ++i) {

            // With 3 existing steps and two links, the new steps get ids 4 and 5.
            Step st = new Step(stepCount + i + 1, links.get(i));
            listStep.add(st);
        }

        // With no readable config or no language pack, a fresh tutorial is built with one
        // "Untitled Zalvilix" pack in the current language.
        if(tutorial == null || tutorial.getTuteLangPack() == null || tutorial.getTuteLangPack().size() <= 0) {

            TuteLangPack tuteLangPack = new TuteLangPack("Untitled Zalvilix", listStep, PrefUtils.getCurrentTutorialLangPack(context));


            // The id is parsed from the current directory's name, so that name must be numeric.
            tutorial = new Tutorial(getTutorialId(context),
                    PrefUtils.getUserId(context),
                    Collections.singletonList(tuteLangPack));
            // availableLang lists only the single language of the new pack.
            String[] availableLangs = {PrefUtils.getCurrentTutorialLangPack(context)};
            tutorial.setAvailableLang(availableLangs);

            tutorial.setIsUpdatePending(true);
            tutorial.setIsDownloadComplete(true);


        } else {

            TuteLangPack tuteLangPack = tutorial.getSingleLangPack(context);
            // Steps are appended in place to the existing pack's list, after its earlier steps,
            // matching the ids computed above.
            tuteLangPack.getStep().addAll(listStep);
            tutorial.setIsUpdatePending(true);
            tutorial.setIsDownloadComplete(true);
        }

        try
        {
            // Passing false means that, besides writing config.json, the folder is re-zipped and
            // the record is saved to the database.
            update(context, tutorial, false);
            return true;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            ToastUtils.show(context, R.string.tippiepro_mayday);
            return false;
        }
    }



    /**
     * Overwrites config.json in the current tutorial directory with the Gson form of tutorial.
     * With transient_path false it then starts a ZipTutorial task that zips the folder to the path
     * from getZipFilePath, and saves the record via the DAO; with true only the JSON file changes.
     * An IOException from opening the file is printed and rethrown.
     */
    public static void update(Context context, Tutorial tutorial, boolean transient_path) throws IOException {

        FileWriter Writer = null;
        try {
            Writer = new FileWriter(getJsonPath(context));
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Gson gson = new GsonBuilder().create();
        gson.toJson(tutorial, Writer);
        Writer.close();

        if(!transient_path) {
            String tutePath = getMyTutorialPath(context);
            new ZipTutorial().execute(new ZipTutorialParams(tutePath, getZipFilePath(tutePath, context), context));
            // These flags are set after the JSON was written, so they reach the database record,
            // and they reach config.json only if the tutorial already carried them.
            tutorial.setIsUpdatePending(true);
            tutorial.setIsDownloadComplete(true);
            getTutorialDao(context).saveTutorial(tutorial);
        }

    }

    /**
     * Same as the overload above but for an explicit directory tutePath; on the non-transient path
     * it marks the tutorial as not pending before saving it to the DAO, whereas the other overload
     * marks it pending.
     */
    public static void update(Context context, Tutorial tutorial, String tutePath, boolean transient_path) throws IOException {

        FileWriter Writer = null;
        try {
            Writer = new FileWriter(tutePath+File.separator+CONFIGJSON);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Gson gson = new GsonBuilder().create();
        gson.toJson(tutorial, Writer);
        Writer.close();

        if(!transient_path) {
            new ZipTutorial().execute(new ZipTutorialParams(tutePath, getZipFilePath(tutePath, context), context));
            tutorial.setIsUpdatePending(false);
            getTutorialDao(context).saveTutorial(tutorial);
        }

    }



    /**
     * fileName is resolved relative to the current tutorial directory; the result is
     * FileUtils.deleteQuietly's return value.
     */
    public static boolean deleteFile(Context context, String fileName) {

        return FileUtils.deleteQuietly(new File(getMyTutorialPath(context), fileName));
    }


    /**
     * The database row goes first, then the unpacked cache folder and the base archive, each only
     * if found; the method returns true whatever the file deletions did.
     */
    public static boolean deleteTutorial(long tutorialId, Context context)
    {
        getTutorialDao(context).deleteTutorial(tutorialId);

        String internal_tutorial_path = isInCache(tutorialId, context);
        String myTutorialPath = isInBase(tutorialId, context);

        if(internal_tutorial_path != null) {
            FileUtils.deleteQuietly(new File(internal_tutorial_path));
        }

        if(myTutorialPath != null) {
            FileUtils.deleteQuietly(new File(myTutorialPath));

        }

        return true;
    }

    /**
     * Removes the whole cache_tips tree, private copies included; getCacheTuteDir creates the
     * folder first if missing, and the next cache lookup recreates it empty.
     */
    public static boolean deleteCache(Context context) {
        return FileUtils.deleteQuietly(new File(getCacheTuteDir(context)));
    }

    /**
     * A non-null langPack that the tutorial lacks turns the result into null; a null langPack
     * skips that check.
     */
    public static Tutorial openTutorial(long tutoId, String langPack, Context context) throws IOException {

        Tutorial tutorial = openTutorial(tutoId, context);

        if(tutorial != null) {
            if(langPack != null && !tutorial.hasLangPack(langPack)) {
                tutorial = null;
            }
        }
        return tutorial;

    }

    /**
     * Prefers an already unpacked cache copy; otherwise unzips the base archive into the cache
     * folder matching its private or shared location and parses it. Unlike extractToCacheFromBase
     * it does not call updatePaths, so media paths stay as stored in the archive. Returns null
     * when neither copy exists.
     */
    public static Tutorial openTutorial(long tutoId, Context context) throws IOException {

        Tutorial tuteDetail = getTutorialFromCache(tutoId, context);

        if(tuteDetail == null) {

            String zipPath = isInBase(tutoId, context);

            if(zipPath != null) {

                File dir = null;

                if(isPrivateTutorial(zipPath)) {
                    dir = new File(getCacheMyTuteDir(context)+String.valueOf(tutoId));
                } else {
                    dir = new File(getCacheTuteDir(context)+String.valueOf(tutoId));
                }

                // mkdir is enough here because the cache getters above already created the parent
                // folder.
                dir.mkdir();

                String cachePath =  dir.getAbsolutePath();

                FileUtils.unzip(zipPath, cachePath);

                tuteDetail = createTuteFromDir(cachePath);

            }

        }

        return tuteDetail;

    }

    /**
     * Returns the cache directory from the overload below, or null when there is none or when a
     * non-null langPack is missing from its config.
     */
    public static String extractToCacheFromBase(long tutoId, String langPack, Context context) throws IOException {

        String zipPath = extractToCacheFromBase(tutoId, context);

        Tutorial  tutorial;
        if(zipPath != null) {
            tutorial = createTuteFromDir(zipPath);

            if(langPack != null && !tutorial.hasLangPack(langPack)) {
                zipPath = null;
            }
        }
        return zipPath;
    }

    /**
     * An existing cache folder is returned as is; only a fresh extraction runs updatePaths to
     * point media entries at the unpacked files. Returns null when no base archive exists.
     */
    public static String extractToCacheFromBase(long tutoId, Context context) throws IOException {

        String iscached = isInCache(tutoId, context);

        if(iscached == null) {

            String zipPath = isInBase(tutoId, context);

            if(zipPath != null) {

                boolean isPrivateTuto = isPrivateTutorial(zipPath);
                File dir = null;

                if(isPrivateTuto) {
                    dir = new File(getCacheMyTuteDir(context)+String.valueOf(tutoId));
                } else {
                    dir = new File(getCacheTuteDir(context)+String.valueOf(tutoId));
                }

                dir.mkdir();

                iscached =  dir.getAbsolutePath();

                FileUtils.unzip(zipPath, iscached);

                updatePaths(iscached);
            }
        }
        return iscached;

    }

    /**
     * Plain substring test: any path containing myTips counts, e.g. .../tips/myTips/42.tips is
     * private and .../tips/42.tips is not.
     */
    public static boolean isPrivateTutorial(String path) {
        return path.contains(USER_DIRECTORY_NAME);
    }

    /**
     * Looks for <id>.tips in tips/myTips/ first, then in tips/, and returns the first absolute
     * path found or null.
     */
    public static String isInBase(long tutoId, Context context) {

        File f = new File(getBaseMyTuteDir(context)+String.valueOf(tutoId)+EXTENSION);
        String filePath = null;
        if(f.exists()) {
            filePath = f.getAbsolutePath();
        } else {


            f = new File(getBaseTuteDir(context)+String.valueOf(tutoId)+EXTENSION);

            if (f.exists()) {
                filePath = f.getAbsolutePath();
            }
        }

        return filePath;
    }

    public static String getTuteDirFromCache(long tutoId, Context context) {
        return isInCache(tutoId, context);
    }

    /**
     * Both cache folders are checked and the later check overwrites the result, so when both hold
     * the id the shared cache_tips/<id> path is returned.
     */
    public static String isInCache(long tutoId, Context context) {
        String filePath = null;
        File f = new File(getCacheMyTuteDir(context)+String.valueOf(tutoId));
        if(f.exists()) {
            filePath = f.getAbsolutePath();
        }

        f = new File(getCacheTuteDir(context)+String.valueOf(tutoId));
        if(f.exists()) {
            filePath = f.getAbsolutePath();
        }

        return filePath;
    }

    /**
     * Checks the private cache first and uses the shared one only when the private folder is
     * absent; nothing is unzipped, so a tutorial present only as an archive gives null.
     */
    public static Tutorial getTutorialFromCache(long tutoId, Context context) {
        File f = new File(getCacheMyTuteDir(context)+String.valueOf(tutoId));
        Tutorial tutorial = null;
        if(f.exists()) {
            tutorial = createTuteFromDir(f.getAbsolutePath());
        } else {
            f = new File(getCacheTuteDir(context)+String.valueOf(tutoId));
            if(f.exists()) {
                tutorial = createTuteFromDir(f.getAbsolutePath());
            }
        }

        return tutorial;
    }


    /**
     * Parses <dir>/config.json with Gson; the File overload below does the same for a File
     * directory.
     */
    public static Tutorial createTuteFromDir(String dir) {

        File tuteDir = new File(dir);
        File json = new File(tuteDir,CONFIGJSON);
        String tutorialJSON = FileUtils.readFile(json);
        Gson gson = new Gson();


        Tutorial tutorial = gson.fromJson(tutorialJSON, Tutorial.class);

        return tutorial;
    }

    public static Tutorial createTuteFromDir(File dir) {
        File json = new File(dir,CONFIGJSON);
        String tutorialJSON = FileUtils.readFile(json);
        Gson gson = new Gson();


        Tutorial tutorial = gson.fromJson(tutorialJSON, Tutorial.class);

        return tutorial;
    }


    /**
     * Rewrites the icon and each step's img and voicetip to tuteDir plus the name
     * FileUtils.getFileNameFromUrl takes from the old value, sets each downloaded flag only when
     * that local file exists, and saves the result back to config.json. Returns null without
     * writing when config.json cannot be parsed.
     */
    public static Tutorial updatePaths(String tuteDir) throws IOException {

        Tutorial tutorial = createTuteFromDir(tuteDir);

        if(tutorial != null) {

            if(tutorial.getIcon() != null) {
                String icon = tuteDir + File.separator + FileUtils.getFileNameFromUrl(tutorial.getIcon());
                tutorial.setIcon(icon);
                File f = new File(icon);
                if(f.exists()) {
                    tutorial.setIsIconDownloaded(true);
                }

            }

            List<TuteLangPack> translation = tutorial.getTuteLangPack();
            Iterator<TuteLangPack> translationIterator =  translation.iterator();
            while (translationIterator.hasNext()) {

                TuteLangPack trans = translationIterator.next();
                List<Step> steps  = trans.getStep();
                Iterator<Step> stepsIterator = steps.iterator();

                while(stepsIterator.hasNext()) {
                    Step step = stepsIterator.next();

                    // Null or empty image entries are left untouched and keep their flag.
                    if(step.getImg() != null && !step.getImg().isEmpty()) {
                        String imgUrl =  tuteDir + File.separator + FileUtils.getFileNameFromUrl(step.getImg());
                        step.setImg(imgUrl);
                        File f  = new File(step.getImg());
                        if(f.exists()) {
                            step.setIsImgDownloaded(true);
                        }
                    }

                    if(step.getVoicetip() != null && !step.getVoicetip().isEmpty()) {
                        String voicetipUrl =  tuteDir + File.separator + FileUtils.getFileNameFromUrl(step.getVoicetip());
                        step.setVoicetip(voicetipUrl);
                        File f  = new File(step.getVoicetip());
                        if(f.exists()) {
                            step.setIsVoiceDownloaded(true);
                        }
                    }
                }
            }

            Gson gson = new Gson();
            String json = gson.toJson(tutorial);

            FileOutputStream outputStream = null;

            outputStream = new FileOutputStream(tuteDir+File.separator+CONFIGJSON);

            // json.getBytes() encodes with the platform default charset.
            outputStream.write(json.getBytes());
            outputStream.flush();
            outputStream.close();
        }

        return tutorial;


    }

    /**
     * In-memory variant: same path rewrite, but every rewritten entry is flagged downloaded
     * without checking the file, and nothing is written to disk, so the change lasts only if the
     * caller saves the tutorial.
     */
    public static Tutorial updatePaths(String tuteDir, Tutorial tutorial) throws IOException {
        if(tutorial != null) {

            if(tutorial.getIcon() != null) {
                String icon = tuteDir + File.separator + FileUtils.getFileNameFromUrl(tutorial.getIcon());
                tutorial.setIcon(icon);
                tutorial.setIsIconDownloaded(true);
            }

            List<TuteLangPack> translation = tutorial.getTuteLangPack();
            Iterator<TuteLangPack> translationIterator =  translation.iterator();
            while (translationIterator.hasNext()) {

                TuteLangPack trans = translationIterator.next();
                List<Step> steps  = trans.getStep();
                Iterator<Step> stepsIterator = steps.iterator();

                while(stepsIterator.hasNext()) {
                    Step step = stepsIterator.next();

                    if(step.getImg() != null && !step.getImg().isEmpty()) {
                        String imgUrl =  tuteDir + File.separator + FileUtils.getFileNameFromUrl(step.getImg());
                        step.setImg(imgUrl);
                        step.setIsImgDownloaded(true);
                    }

                    if(step.getVoicetip() != null && !step.getVoicetip().isEmpty()) {
                        String voicetipUrl =  tuteDir + File.separator + FileUtils.getFileNameFromUrl(step.getVoicetip());
                        step.setVoicetip(voicetipUrl);
                        step.setIsVoiceDownloaded(true);
                    }
                }
            }


        }
        return tutorial;
    }

    /**
     * Lists the files of a tutorial folder: config.json whenever the folder exists (the file
     * itself is not checked), last_updated.json if present, and the icon and each step's image and
     * voice tip only when flagged downloaded. A missing folder gives an empty array.
     */
    public static String[] getFileList(String tuteDir, Context context) {

        ArrayList<String> fileList = new ArrayList<String>();
        File tute_dir = new File(tuteDir);
        if(tute_dir.exists()) {
            fileList.add(tuteDir + File.separator + CONFIGJSON);
            File last_uddated_json = new File(tuteDir + File.separator + SERVER_JSON);
            if(last_uddated_json.exists()) {
                fileList.add(last_uddated_json.getAbsolutePath());
            }

            Tutorial tutorial = TutorialModel.createTuteFromDir(tute_dir);
            if(tutorial.getIcon() != null && !tutorial.getIcon().isEmpty()) {
                if(tutorial.isIconDownloaded()) {
                    fileList.add(tutorial.getIcon());
                }

            }

            List<TuteLangPack> langpacks = tutorial.getTuteLangPack();
            Iterator<TuteLangPack> Titr = langpacks.iterator();
            while (Titr.hasNext()) {
                TuteLangPack langpack = Titr.next();
                List<Step> steps = langpack.getStep();
                Iterator<Step> stepItr =  steps.iterator();
                while(stepItr.hasNext()) {
                    Step step =stepItr.next();

                    String img = step.getImg();

                    if(img != null && !img.isEmpty()) {

                        if(step.isImgDownloaded()) {
                            // Steps may share a file, and this check keeps each path once; two
                            // steps pointing at the same image add one entry.
                            if(!isExistingFileEntry(fileList, img)) {
                                fileList.add(img);
                            }
                        }

                    }

                    if(step.getVoicetip() != null && !step.getVoicetip().isEmpty()) {

                        if(step.isVoiceDownloaded()) {
                            String voicetip = step.getVoicetip();
                            if(!isExistingFileEntry(fileList, voicetip)) {
                                fileList.add(voicetip);
                            }
                        }

                    }

                }
            }

        }

        return fileList.toArray(new String[fileList.size()]);
    }


    /**
     * Linear scan with exact string equality, so the same file spelled two ways counts twice, and
     * each call costs one pass over the list built so far.
     */
    static boolean isExistingFileEntry( ArrayList<String> fileList, String filePath) {
        boolean isExist = false;
        Iterator<String> fileItr = fileList.iterator();
        while (fileItr.hasNext()) {
            String path = fileItr.next();
            if(filePath.equals(path)) {
                isExist = true;
                break;
            }
        }
        return  isExist;
    }

    /**
     * Returns the part after the last separator, e.g. a/b/c.png gives c.png; a string with no
     * separator comes back whole.
     */
    public static String getNameFromURL(String url) {

        int pos = url.lastIndexOf(File.separator);
        return pos >= 0 ? url.substring(pos + 1) : url;

    }


    /**
     * Opens TuteViewActivity for the tutorial id, with langPack as langCode and isOnline always
     * true.
     */
    public static void launchTutorial(Tutorial tutoDetail, String langPack, boolean saveIntoDB, Context context) {


        Intent myIntent = new Intent(context, TuteViewActivity.class);
        myIntent.putExtra("tuteId", tutoDetail.getId());
        myIntent.putExtra("langCode", langPack);
        myIntent.putExtra("isOnline", true);
        context.startActivity(myIntent);




    }



    /**
     * Matches by fully qualified class name against every service the ActivityManager reports.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Without the static login flag no request is made; a GetUserTutorialListFail event is posted
     * on the bus instead, so listeners still get a reply.
     */
    public static void getUserTutorialList(Context context) {
        if (LoginUtils.isUserLoggedIn) {
            tuteAdapter.getUserTutorialList(PrefUtils.getServerToken(context));
        } else {
            LogUtils.LOGE("ZalvilixList", "Login Failed. Check username and password");
            BusBuilder.getBus().post(new GetUserTutorialListFail());
        }
    }

    /**
     * Same as above, with langCode passed on to the adapter's request.
     */
    public static void getUserTutorialList(Context context, String langCode) {
        if (LoginUtils.isUserLoggedIn) {
            tuteAdapter.getUserTutorialList(PrefUtils.getServerToken(context), langCode);
        } else {
            LogUtils.LOGE("ZalvilixList", "Login Failed. Check username and password");
            BusBuilder.getBus().post(new GetUserTutorialListFail());
        }
    }


    /**
     * Forwards straight to the adapter; unlike the list requests, no login check is made here.
     */
    public static void getTutorialDetails(long tuteId, String langCode, int mode) {
        tuteAdapter.getTutorialDetail(tuteId, langCode, mode);
    }


}
