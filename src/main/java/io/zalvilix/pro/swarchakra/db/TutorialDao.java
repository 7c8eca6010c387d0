/*
 * Stores tutorials in a local SQLite database reached through the given DBHelper, using a Tutorial
 * table and a TutorialLangPack table whose rows point back through tuteId. saveTutorial turns a
 * Tutorial into one Tutorial row, with language codes joined by commas and booleans stored as 0/1,
 * plus one pack row per TuteLangPack. The readers rebuild Tutorial objects from those rows: they
 * split the language string and load the packs with a second query per tutorial.
 * getLastUsedTutorials and getAllTutorials also take userId from a matching User row when one
 * exists, and only getAllTutorials decodes the three flags and checks whether the icon file is on
 * disk.
 */
package io.zalvilix.pro.swarchakra.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.zalvilix.pro.swarchakra.entity.core.TuteLangPack;
import io.zalvilix.pro.swarchakra.entity.core.Tutorial;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every method asks mDBHelper for a database handle when it is called, and the class keeps no
 * other state between calls.
 */
public class TutorialDao {

    /**
     * Set once by the constructor and used by every method to open the database.
     */
    DBHelper mDBHelper;

    /**
     * Flags are stored as integer columns. CREATED, UPDATE_PENDING and DOWNLOAD_COMPLETED all
     * share the value 1.
     */
    public static final int CREATED = 1;
    /**
     * Readers only compare a stored flag against the value 1, so any other stored integer, 0
     * included, decodes as false.
     */
    public static final int NOT_CREATED = 0;
    public static final int UPDATE_PENDING =1;
    public static final int NO_UPDATE_PENDING =0;
    public static final int DOWNLOAD_COMPLETED=1;
    public static final int DOWNLOAD_NOT_COMPLETED=0;

    public TutorialDao(DBHelper dbHelper) {
        this.mDBHelper = dbHelper;

    }

    /**
     * Writes the tutorial row and then its language packs, returning the row id that SQLite
     * reports for the Tutorial insert.
     */
    public long saveTutorial(Tutorial tutorial) {
        long rowId;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("id", tutorial.getId());
        // appId, userId and smartphoneId are written only when positive. A zero or negative id
        // leaves the column out of the insert, and the readers check isNull before copying these
        // columns back.
        if (tutorial.getAppId() > 0)
            contentValues.put("appId", tutorial.getAppId());
        if (tutorial.getUserId() > 0)
            contentValues.put("userId", tutorial.getUserId());
        if (tutorial.getSmartphoneId() > 0)
            contentValues.put("smartphoneId", tutorial.getSmartphoneId());
        contentValues.put("tippiepro_brand_icon", tutorial.getIcon());
        contentValues.put("viewCount", tutorial.getViewCount());
        contentValues.put("recommendCount", tutorial.getRecommendCount());
        // When the tutorial has no languages, the stored value is the fixed string returned by
        // attachStringArrByComma rather than an empty one.
        contentValues.put("availableLang", attachStringArrByComma(tutorial));
        // Each boolean becomes 1 or 0 so that the readers' comparison against the constants
        // restores it.
        if (tutorial.isCreated())
            contentValues.put("isCreated", CREATED);
        else
            contentValues.put("isCreated", NOT_CREATED);
        if (tutorial.isUpdatePending())
            contentValues.put("isUpdatePending", UPDATE_PENDING);
        else
            contentValues.put("isUpdatePending", NO_UPDATE_PENDING);
        if(tutorial.isDownloadComplete())
            contentValues.put("isDownloadComplete",DOWNLOAD_COMPLETED);
        else
            contentValues.put("isDownloadComplete",DOWNLOAD_NOT_COMPLETED);
        // With CONFLICT_REPLACE, a row that conflicts on a unique constraint is deleted and the
        // new one inserted, so columns left out above are not carried over from it.
        // insertWithOnConflict returns -1 if the insert fails.
        rowId = db.insertWithOnConflict(
                "Tutorial",
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);


        // A null or empty pack list writes no pack rows. Each pack row stores the tutorial's id as
        // tuteId so the readers can find it again.
        List<TuteLangPack> tuteLangPacks = tutorial.getTuteLangPack();
        if (tuteLangPacks != null && tuteLangPacks.size() > 0) {
            Iterator<TuteLangPack> itr = tuteLangPacks.iterator();
            while (itr.hasNext()) {
                TuteLangPack tuteLangPack = itr.next();
                ContentValues contentValues_tuteLangPack = new ContentValues();
                contentValues_tuteLangPack.put("tuteId", tutorial.getId());
                contentValues_tuteLangPack.put("langCode", tuteLangPack.getLangCode());
                contentValues_tuteLangPack.put("title", tuteLangPack.getTitle());
                db.insertWithOnConflict(
                        "TutorialLangPack",
                        null,
                        contentValues_tuteLangPack,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        // Only the Tutorial insert decides the result, because the pack inserts' return values are
        // not checked.
        return rowId;
    }

    /**
     * Removes the tutorial's pack rows, matched by tuteId, and then its Tutorial row, matched by
     * id. An id with no rows leaves both tables unchanged.
     */
    public void deleteTutorial(long tuteId) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        //delete LangPacks
        db.delete("TutorialLangPack",
                "tuteId = ? ",
                new String[]{Long.toString(tuteId)});

        //delete Tutorial
        db.delete("Tutorial",
                "id = ? ",
                new String[]{Long.toString(tuteId)});

    }

    /**
     * Returns null when no Tutorial row has this id. Otherwise it fills ids, icon, counts,
     * languages and packs, but leaves the flags and the icon-downloaded state as the new Tutorial
     * sets them.
     */
    public Tutorial getTutorial(long tuteId) {
        Tutorial tutorial = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // tuteId is a long, so concatenating it produces a plain numeric literal in the WHERE
        // clause.
        Cursor res = db.rawQuery("SELECT  * FROM Tutorial WHERE id = " + tuteId, null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            tutorial = new Tutorial();
            tutorial.setId(tuteId);
            if (!res.isNull(res.getColumnIndex("appId")))
                tutorial.setAppId(res.getInt(res.getColumnIndex("appId")));
            if (!res.isNull(res.getColumnIndex("userId")))
                tutorial.setUserId(res.getInt(res.getColumnIndex("userId")));
            if (!res.isNull(res.getColumnIndex("smartphoneId")))
                tutorial.setSmartphoneId(res.getInt(res.getColumnIndex("smartphoneId")));
            tutorial.setIcon(res.getString(res.getColumnIndex("tippiepro_brand_icon")));
            tutorial.setViewCount(res.getInt(res.getColumnIndex("viewCount")));
            tutorial.setRecommendCount(res.getInt(res.getColumnIndex("recommendCount")));
            // Splitting restores the array that saveTutorial joined, so "en,hi" becomes {"en",
            // "hi"} and a value with no comma becomes a single-element array.
            tutorial.setAvailableLang(res.getString(res.getColumnIndex("availableLang")).split(","));


            Cursor tempRes = db.rawQuery("SELECT  * FROM TutorialLangPack WHERE tuteId=" + tutorial.getId(), null);
            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
            // and the tutorial gets an empty pack list rather than null.
            tempRes.moveToFirst();
            ArrayList<TuteLangPack> tuteLangPacks = new ArrayList<>();
            while (!tempRes.isAfterLast()) {
                TuteLangPack tuteLangPack = new TuteLangPack();
                tuteLangPack.setTitle(tempRes.getString(tempRes.getColumnIndex("title")));
                tuteLangPack.setLangCode(tempRes.getString(tempRes.getColumnIndex("langCode")));
                tuteLangPacks.add(tuteLangPack);
                tempRes.moveToNext();
            }
            tempRes.close();
            tutorial.setTuteLangPack(tuteLangPacks);
        }
        // The outer cursor is closed on both paths, so a missing id still releases it before null
        // is returned.
        res.close();
        return tutorial;
    }

    /**
     * Builds at most size tutorials from the Tutorial rows in the order the query returns them,
     * each with its pack list and possibly a userId taken from the User table.
     */
    public ArrayList<Tutorial> getLastUsedTutorials(int size) {
        ArrayList<Tutorial> tuteList = new ArrayList<>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String query = "SELECT  * FROM Tutorial";
        Cursor res = db.rawQuery(query, null);
        int count = 0;
        res.moveToFirst();
        // The count guard stops early: with size 3 and five rows, three tutorials come back, and
        // with size 0 or below the list is empty.
        while (!res.isAfterLast() && count < size) {
            Tutorial tutorial = new Tutorial();
            count++;
            tutorial.setId(res.getInt(res.getColumnIndex("id")));
            if (!res.isNull(res.getColumnIndex("appId")))
                tutorial.setAppId(res.getInt(res.getColumnIndex("appId")));
            if (!res.isNull(res.getColumnIndex("userId")))
                tutorial.setUserId(res.getInt(res.getColumnIndex("userId")));
            if (!res.isNull(res.getColumnIndex("smartphoneId")))
                tutorial.setSmartphoneId(res.getInt(res.getColumnIndex("smartphoneId")));
            tutorial.setIcon(res.getString(res.getColumnIndex("tippiepro_brand_icon")));
            tutorial.setViewCount(res.getInt(res.getColumnIndex("viewCount")));
            tutorial.setRecommendCount(res.getInt(res.getColumnIndex("recommendCount")));
            tutorial.setAvailableLang(res.getString(res.getColumnIndex("availableLang")).split(","));

            // When a User row has this tuteId, its id replaces the userId read from the Tutorial
            // row. With several matches, the first one the cursor returns wins.
            Cursor tempRes = db.rawQuery("SELECT  * FROM User WHERE tuteId=" + tutorial.getId(), null);
            if (tempRes.getCount() > 0) {
                tempRes.moveToFirst();
                tutorial.setUserId(tempRes.getInt(tempRes.getColumnIndex("id")));
            }
            tempRes.close();

            tempRes = db.rawQuery("SELECT  * FROM TutorialLangPack WHERE tuteId=" + tutorial.getId(), null);
            tempRes.moveToFirst();
            ArrayList<TuteLangPack> tuteLangPacks = new ArrayList<>();
            while (!tempRes.isAfterLast()) {
                TuteLangPack tuteLangPack = new TuteLangPack();
                tuteLangPack.setTitle(tempRes.getString(tempRes.getColumnIndex("title")));
                tuteLangPack.setLangCode(tempRes.getString(tempRes.getColumnIndex("langCode")));
                tuteLangPacks.add(tuteLangPack);
                tempRes.moveToNext();
            }
            tempRes.close();
            tutorial.setTuteLangPack(tuteLangPacks);

            tuteList.add(tutorial);
            res.moveToNext();
        }
        res.close();
        return tuteList;
    }

    /**
     * Loads every Tutorial row, and unlike the other readers it also restores the three flags and
     * whether the icon file exists locally.
     */
    public ArrayList<Tutorial> getAllTutorials() {
        ArrayList<Tutorial> tuteList = new ArrayList<>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String query = "SELECT  * FROM Tutorial";
        Cursor res = db.rawQuery(query, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            Tutorial tutorial = new Tutorial();
            tutorial.setId(res.getInt(res.getColumnIndex("id")));
            if (!res.isNull(res.getColumnIndex("appId")))
                tutorial.setAppId(res.getInt(res.getColumnIndex("appId")));
            if (!res.isNull(res.getColumnIndex("userId")))
                tutorial.setUserId(res.getInt(res.getColumnIndex("userId")));
            if (!res.isNull(res.getColumnIndex("smartphoneId")))
                tutorial.setSmartphoneId(res.getInt(res.getColumnIndex("smartphoneId")));

            tutorial.setIcon(res.getString(res.getColumnIndex("tippiepro_brand_icon")));


            // The stored icon value is treated as a file path. It counts as downloaded only when a
            // file exists there, and a null path counts as not downloaded.
            if (tutorial.getIcon() != null) {
                File tempFile = new File(tutorial.getIcon());
                if (tempFile.exists())
                    tutorial.setIsIconDownloaded(true);
                else
                    tutorial.setIsIconDownloaded(false);
            } else{
                tutorial.setIsIconDownloaded(false);
            }
            // Each flag is true only when the stored integer equals 1, matching how saveTutorial
            // encodes it.
            if(res.getInt(res.getColumnIndex("isCreated")) == CREATED)
                tutorial.setIsCreated(true);
            else
                tutorial.setIsCreated(false);
            if(res.getInt(res.getColumnIndex("isUpdatePending")) == UPDATE_PENDING)
                tutorial.setIsUpdatePending(true);
            else
                tutorial.setIsUpdatePending(false);
            if(res.getInt(res.getColumnIndex("isDownloadComplete")) == DOWNLOAD_COMPLETED)
                tutorial.setIsDownloadComplete(true);
            else
                tutorial.setIsDownloadComplete(false);

            tutorial.setViewCount(res.getInt(res.getColumnIndex("viewCount")));
            tutorial.setRecommendCount(res.getInt(res.getColumnIndex("recommendCount")));
            String availableLangPacks = res.getString(res.getColumnIndex("availableLang"));
            // A null or blank language string leaves availableLang unset instead of producing an
            // array from it.
            if (availableLangPacks != null && !availableLangPacks.trim().isEmpty())
                tutorial.setAvailableLang(availableLangPacks.split(","));

            // As in getLastUsedTutorials, a matching User row supplies the userId and overrides
            // the Tutorial column.
            Cursor tempRes = db.rawQuery("SELECT  * FROM User WHERE tuteId=" + tutorial.getId(), null);
            if (tempRes.getCount() > 0) {
                tempRes.moveToFirst();
                tutorial.setUserId(tempRes.getInt(tempRes.getColumnIndex("id")));
            }
            tempRes.close();

            tempRes = db.rawQuery("SELECT  * FROM TutorialLangPack WHERE tuteId=" + tutorial.getId(), null);
            tempRes.moveToFirst();
            ArrayList<TuteLangPack> tuteLangPacks = new ArrayList<>();
            while (!tempRes.isAfterLast()) {
                TuteLangPack tuteLangPack = new TuteLangPack();
                tuteLangPack.setTitle(tempRes.getString(tempRes.getColumnIndex("title")));
                tuteLangPack.setLangCode(tempRes.getString(tempRes.getColumnIndex("langCode")));
                tuteLangPacks.add(tuteLangPack);
                tempRes.moveToNext();
            }
            tempRes.close();
            tutorial.setTuteLangPack(tuteLangPacks);

            tuteList.add(tutorial);
            res.moveToNext();
        }
        res.close();
        return tuteList;
    }

    /**
     * Counts Tutorial rows by running a full SELECT and reading the cursor's row count.
     */
    public int getTutorialCount() {
        ArrayList<Tutorial> tuteList = new ArrayList<>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String query = "SELECT  * FROM Tutorial";
        Cursor res = db.rawQuery(query, null);
        int count = res.getCount();
        res.close();
        return count;
    }

    /**
     * Returns the tutorials whose appId column equals appId, each with its pack list. The list is
     * empty when none match.
     */
    public ArrayList<Tutorial> getTutorialListByApp(int appId) {
        ArrayList<Tutorial> tuteList = new ArrayList<>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String query = "SELECT  * FROM Tutorial" +
                " WHERE appId" +
                " = " + appId;
        Cursor res = db.rawQuery(query, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            Tutorial tutorial = new Tutorial();
            tutorial.setId(res.getInt(res.getColumnIndex("id")));
            // Rows only reach this point when their appId matched the query, so the argument is
            // used instead of reading the column.
            tutorial.setAppId(appId);
            if (!res.isNull(res.getColumnIndex("userId")))
                tutorial.setUserId(res.getInt(res.getColumnIndex("userId")));
            if (!res.isNull(res.getColumnIndex("smartphoneId")))
                tutorial.setSmartphoneId(res.getInt(res.getColumnIndex("smartphoneId")));
            tutorial.setIcon(res.getString(res.getColumnIndex("tippiepro_brand_icon")));
            tutorial.setViewCount(res.getInt(res.getColumnIndex("viewCount")));
            tutorial.setRecommendCount(res.getInt(res.getColumnIndex("recommendCount")));
            tutorial.setAvailableLang(res.getString(res.getColumnIndex("availableLang")).split(","));
            Cursor tempRes = db.rawQuery("SELECT  * FROM TutorialLangPack WHERE tuteId=" + tutorial.getId(), null);
            tempRes.moveToFirst();
            ArrayList<TuteLangPack> tuteLangPacks = new ArrayList<>();
            while (!tempRes.isAfterLast()) {
                TuteLangPack tuteLangPack = new TuteLangPack();
                tuteLangPack.setTitle(tempRes.getString(tempRes.getColumnIndex("title")));
                tuteLangPack.setLangCode(tempRes.getString(tempRes.getColumnIndex("langCode")));
                tuteLangPacks.add(tuteLangPack);
                tempRes.moveToNext();
            }
            tempRes.close();
            tutorial.setTuteLangPack(tuteLangPacks);

            tuteList.add(tutorial);
            res.moveToNext();
        }
        res.close();
        return tuteList;
    }

    /**
     * Returns the tutorials whose smartphoneId column equals smartphoneId, each with its pack
     * list. The list is empty when none match.
     */
    public ArrayList<Tutorial> getTutorialListBySmartphone(int smartphoneId) {
        ArrayList<Tutorial> tuteList = new ArrayList<>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String query = "SELECT  * FROM Tutorial" +
                " WHERE smartphoneId" +
                " = " + smartphoneId;
        Cursor res = db.rawQuery(query, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            Tutorial tutorial = new Tutorial();
            tutorial.setId(res.getInt(res.getColumnIndex("id")));
            if (!res.isNull(res.getColumnIndex("appId")))
                tutorial.setAppId(res.getInt(res.getColumnIndex("appId")));
            if (!res.isNull(res.getColumnIndex("userId")))
                tutorial.setUserId(res.getInt(res.getColumnIndex("userId")));
            // The argument matched the WHERE clause, so it is copied instead of reading the
            // column.
            tutorial.setSmartphoneId(smartphoneId);
            tutorial.setIcon(res.getString(res.getColumnIndex("tippiepro_brand_icon")));
            tutorial.setViewCount(res.getInt(res.getColumnIndex("viewCount")));
            tutorial.setRecommendCount(res.getInt(res.getColumnIndex("recommendCount")));
            tutorial.setAvailableLang(res.getString(res.getColumnIndex("availableLang")).split(","));
            Cursor tempRes = db.rawQuery("SELECT  * FROM TutorialLangPack WHERE tuteId=" + tutorial.getId(), null);
            tempRes.moveToFirst();
            ArrayList<TuteLangPack> tuteLangPacks = new ArrayList<>();
            while (!tempRes.isAfterLast()) {
                TuteLangPack tuteLangPack = new TuteLangPack();
                tuteLangPack.setTitle(tempRes.getString(tempRes.getColumnIndex("title")));
                tuteLangPack.setLangCode(tempRes.getString(tempRes.getColumnIndex("langCode")));
                tuteLangPacks.add(tuteLangPack);
                tempRes.moveToNext();
            }
            tempRes.close();
            tutorial.setTuteLangPack(tuteLangPacks);

            tuteList.add(tutorial);
            res.moveToNext();
        }
        res.close();
        return tuteList;
    }

    /**
     * Joins the tutorial's language codes into one comma-separated string for the availableLang
     * column, which the readers split again.
     */
    String attachStringArrByComma(Tutorial tutorial) {
        String[] availableLang = tutorial.getAvailableLang();
        // A null or zero-length array returns this literal unchanged. Read back through
        // split(","), it becomes a one-element array holding that literal.
        String availableLangStr = "em";
        if (availableLang != null && availableLang.length > 0) {
            StringBuilder nameBuilder = new StringBuilder();

            for (int i = 0; i < availableLang.length; i++) {
                // A comma goes in front of every element after the first, so {"en", "hi", "ta"}
                // becomes "en,hi,ta" with no leading or trailing comma.
                if (i == 0) {
                    nameBuilder.append(availableLang[i]);
                } else {
                    nameBuilder.append(",");
                    nameBuilder.append(availableLang[i]);
                }
            }
            availableLangStr = nameBuilder.toString();
        }
        return availableLangStr;
    }

    /**
     * True when at least one Tutorial row has this id.
     */
    public boolean isExistingTutorial(long tuteId) {
        SQLiteDatabase db = this.mDBHelper.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT  * FROM Tutorial WHERE id = " + tuteId, null);
        if (res.getCount() > 0) return true;
        else
            return false;
    }

    /**
     * Changes only the icon column of an existing tutorial. It returns false without writing
     * anything when no row has tuteId.
     */
    public boolean updateThumbnailPath(long tuteId, String thumbnailPath) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT  * FROM Tutorial WHERE id = " + tuteId, null);
        if (res.getCount() > 0) {
            SQLiteDatabase db2 = mDBHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", tuteId);
            contentValues.put("tippiepro_brand_icon", thumbnailPath);
            // update in place so the other columns of the row are kept
            db2.update(
                    "Tutorial",
                    contentValues,
                    "id = ? ",
                    new String[]{Long.toString(tuteId)});
            // The result reflects only the existence check, because the number of rows the update
            // reports is not examined.
            return true;
        } else {

            return false;
        }
    }

}
