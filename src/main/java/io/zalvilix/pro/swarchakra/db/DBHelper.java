/*
 * Creates and opens the app's local SQLite database through SQLiteOpenHelper, which calls onCreate
 * on first open and onUpgrade when the version passed to the constructor rises. The schema holds
 * Smartphone, App and Tutorial tables, each with a LangPack table keyed by item id plus language
 * code that references the Lang table, and also Request and User tables. The string constants name
 * these tables and columns for use in SQL elsewhere. The remaining methods count rows, read and
 * write a contacts table, and copy the database file to external storage.
 */
package io.zalvilix.pro.swarchakra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * Every public method opens the database on demand with getWritableDatabase or
 * getReadableDatabase, and the first such open is what triggers onCreate or onUpgrade.
 */
public class DBHelper extends SQLiteOpenHelper {


    /**
     * File name given to SQLiteOpenHelper; exportDB uses it both to locate the live file and to
     * name the backup copy.
     */
    public static final String DATABASE_NAME = "MyDBName.db";
    /***
     *       \\ SmartPhoneDB  00   //
     ***/

    /*Table : SmartPhone*/
    public static final String SMARTPHONE_TABLE_NAME = "Smartphone";
    /**
     * Integer primary key of Smartphone; SmartphoneLangPack.smartphoneId references it.
     */
    public static final String SMARTPHONE_COLUMN_ID = "id";
    public static final String SMARTPHONE_COLUMN_MODELID = "modelId";
    /**
     * The same column text serves as the icon column of App and Tutorial; in this table it is
     * separate from brandIcon.
     */
    public static final String SMARTPHONE_COLUMN_ICON = "tippiepro_brand_icon";
    public static final String SMARTPHONE_COLUMN_INFOURL = "infoURL";
    public static final String SMARTPHONE_COLUMN_BRANDICON = "brandIcon";
    public static final String SMARTPHONE_COLUMN_LAST_USE = "lastUse";

    /*Table : SmartphoneLangPack*/
    public static final String SMARTPHONE_LANGPACK_TABLE_NAME = "SmartphoneLangPack";
    /**
     * Together with langCode this forms the LangPack primary key, so each smartphone has at most
     * one model and brand name row per language.
     */
    public static final String SMARTPHONE_LANGPACK_COLUMN_SMARTPHONE_ID = "smartphoneId";
    public static final String SMARTPHONE_LANGPACK_COLUMN_LANGCODE = "langCode";
    public static final String SMARTPHONE_LANGPACK_COLUMN_MODEL_NAME = "modelName";
    public static final String SMARTPHONE_LANGPACK_COLUMN_BRAND_NAME = "brandName";


    /***
     *       \\ AppDB  01   //
     ***/

    /*Table: App*/
    public static final String APP_TABLE_NAME = "App";
    public static final String APP_COLUMN_ID = "id";
    /**
     * The column text is phoneId, not smartphoneId as in Tutorial and SmartphoneLangPack.
     */
    public static final String APP_COLUMN_SMARTPHONE_ID = "phoneId";
    /**
     * Declared UNIQUE in onCreate, so a second App row with the same package text is rejected.
     */
    public static final String APP_COLUMN_PACKAGE = "package";
    public static final String APP_COLUMN_MARKETURL = "marketURL";
    public static final String APP_COLUMN_ICON = "tippiepro_brand_icon";
    public static final String APP_COLUMN_RATING = "rating";
    public static final String APP_COLUMN_LAST_USE = "lastUse";

    /*Table: AppLangPack*/
    public static final String APP_LANGPACK_TABLE_NAME = "AppLangPack";
    /**
     * appId plus langCode is the primary key, and appId references App.id, so one name row exists
     * per app and language.
     */
    public static final String APP_LANGPACK_COLUMN_APP_ID = "appId";
    public static final String APP_LANGPACK_COLUMN_APP_NAME = "appName";
    public static final String APP_LANGPACK_COLUMN_LANGCODE = "langCode";


    /***
     *       \\ TutorialDB  02   //
     ***/

    /*Table : Tutorial*/
    public static final String TUTORIAL_TABLE_NAME = "Tutorial";
    public static final String TUTORIAL_COLUMN_ID = "id";
    /**
     * Tutorial keeps both the app id and the package text, plus a smartphone id; none of these is
     * declared as a foreign key, so they are not checked against App or Smartphone.
     */
    public static final String TUTORIAL_COLUMN_APP_ID = "appId";
    public static final String TUTORIAL_COLUMN_APP_PACKAGE = "appPackage";
    public static final String TUTORIAL_COLUMN_SMARTPHONE_ID = "smartphoneId";
    public static final String TUTORIAL_COLUMN_USER_ID = "userId";
    public static final String TUTORIAL_COLUMN_ICON = "tippiepro_brand_icon";
    public static final String TUTORIAL_COLUMN_VIEW_COUNT = "viewCount";
    public static final String TUTORIAL_COLUMN_RECOMMEND_COUNT = "recommendCount";
    public static final String TUTORIAL_COLUMN_AVAILABLE_LANG = "availableLang";
    public static final String TUTORIAL_COLUMN_LAST_USE = "lastUse";
    /**
     * The three is* columns are declared INTEGER, since SQLite has no separate boolean type.
     */
    public static final String TUTORIAL_COLUMN_IS_UPDATE_PENDING = "isUpdatePending";
    public static final String TUTORIAL_COLUMN_IS_CREATED = "isCreated";
    public static final String TUTORIAL_COLUMN_IS_DOWNLOAD_COMPLETE = "isDownloadComplete";

    /*Table : TutorialLangPack*/
    public static final String TUTORIAL_LANGPACK_TABLE_NAME = "TutorialLangPack";
    /**
     * The column text is tuteId; with langCode it forms the NOT NULL composite key, and it
     * references Tutorial.id.
     */
    public static final String TUTORIAL_LANGPACK_COLUMN_TUTORIAL_ID = "tuteId";
    public static final String TUTORIAL_LANGPACK_COLUMN_LANGCODE = "langCode";
    public static final String TUTORIAL_LANGPACK_COLUMN_TUTORIAL_TITLE = "title";

    /***
     *       \\ LangDB  03   //
     ***/

    /*Table : Lang*/
    public static final String LANG_TABLE_NAME = "Lang";
    /**
     * Primary key of Lang; all three LangPack tables reference it, and onCreate seeds the codes
     * en, hi and mr.
     */
    public static final String LANG_COLUMN_LANGCODE = "langCode";
    public static final String LANG_COLUMN_LANG_NAME = "langName";


    /***
     *       \\ RequestDB  04 (Active request from user)  //
     ***/

    /*Table : Request*/
    public static final String REQUEST_TABLE_NAME = "Request";
    /**
     * These names match the literal column list used to create Request in onCreate, so renaming a
     * constant also needs that SQL string changed.
     */
    public static final String REQUEST_COLUMN_ID = "id";
    public static final String REQUEST_COLUMN_TUTE_ID = "tuteId";
    public static final String REQUEST_COLUMN_APP_ID = "appId";
    /**
     * type is plain TEXT; the schema places no limit on its values.
     */
    public static final String REQUEST_COLUMN_TYPE = "type";
    public static final String REQUEST_COLUMN_RECEIVER_NAME = "receiverName";
    public static final String REQUEST_COLUMN_RECEIVER_PHONE = "receiverPhone";
    public static final String REQUEST_COLUMN_RECEIVER_EMAIL = "receiverEmail";


    /***
     *       \\ UserDB  05 (User)  //
     ***/

    /*Table : User*/
    public static final String USER_TABLE_NAME = "User";
    /**
     * Like Request, User is created from literal column names in onCreate, so these constants and
     * that SQL must be kept in step.
     */
    public static final String USER_COLUMN_USERID = "id";
    public static final String USER_COLUMN_USERNAME = "name";
    public static final String USER_COLUMN_APPID = "appId";
    public static final String USER_COLUMN_TUTEID = "tuteId";
    /**
     * The column text is phoneId, matching App rather than Tutorial's smartphoneId.
     */
    public static final String USER_COLUMN_SMARTPHONEID = "phoneId";
    public static final String USER_COLUMN_LAST_USE = "lastUse";

    private HashMap hp;

    /**
     * Uses version 1 and a null cursor factory, so default cursors are used; raising the version
     * makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Runs once, when the database file is first created. Smartphone, App, Tutorial and Lang are
     * built first, Lang gets its seed rows, and then the LangPack tables that reference them are
     * created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys=ON;");

        /*SmartPhone Table*/
        db.execSQL(
                " CREATE TABLE " + SMARTPHONE_TABLE_NAME +
                        " (" +
                        SMARTPHONE_COLUMN_ID + " INTEGER," +
                        SMARTPHONE_COLUMN_MODELID + " TEXT," +
                        SMARTPHONE_COLUMN_ICON + " TEXT," +
                        SMARTPHONE_COLUMN_INFOURL + " TEXT," +
                        SMARTPHONE_COLUMN_BRANDICON + "	TEXT," +
                        SMARTPHONE_COLUMN_LAST_USE + " INTEGER," +
                        "PRIMARY KEY (" + SMARTPHONE_COLUMN_ID + ")" +
                        ")"
        );

        /*AppTable*/
        db.execSQL("CREATE TABLE " + APP_TABLE_NAME +
                        " (" +
                        APP_COLUMN_ID + " INTEGER," +
                        APP_COLUMN_SMARTPHONE_ID + " INTEGER," +
                        APP_COLUMN_PACKAGE + " TEXT UNIQUE," +
                        APP_COLUMN_RATING + " NUMERIC," +
                        APP_COLUMN_ICON + " TEXT," +
                        APP_COLUMN_MARKETURL + " TEXT," +
                        APP_COLUMN_LAST_USE + " INTEGER," +
                        "PRIMARY KEY (" + APP_COLUMN_ID + ")" +
                        ") "
        );

        /*Tutorial Table*/
        db.execSQL("CREATE TABLE  " + TUTORIAL_TABLE_NAME +
                        "  (" +
                        TUTORIAL_COLUMN_ID + "	INTEGER," +
                        TUTORIAL_COLUMN_APP_ID + " INTEGER," +
                        TUTORIAL_COLUMN_APP_PACKAGE + " TEXT," +
                        TUTORIAL_COLUMN_SMARTPHONE_ID + " INTEGER," +
                        TUTORIAL_COLUMN_USER_ID + "	INTEGER," +
                        TUTORIAL_COLUMN_ICON + " TEXT," +
                        TUTORIAL_COLUMN_VIEW_COUNT + "	INTEGER," +
                        TUTORIAL_COLUMN_RECOMMEND_COUNT + "	INTEGER," +
                        TUTORIAL_COLUMN_AVAILABLE_LANG + " TEXT," +
                        TUTORIAL_COLUMN_IS_UPDATE_PENDING + " INTEGER," +
                        TUTORIAL_COLUMN_IS_CREATED + " INTEGER," +
                        TUTORIAL_COLUMN_IS_DOWNLOAD_COMPLETE + " INTEGER," +
                        TUTORIAL_COLUMN_LAST_USE + "	INTEGER," +
                        "PRIMARY KEY (" + TUTORIAL_COLUMN_ID + ")" +
                        ")"
        );

        /*Language Table*/
        db.execSQL(
                "CREATE TABLE " + LANG_TABLE_NAME +
                        " (" +
                        LANG_COLUMN_LANGCODE + " TEXT," +
                        LANG_COLUMN_LANG_NAME + " TEXT," +
                        "PRIMARY KEY (" + LANG_COLUMN_LANGCODE + ")" +
                        ")"
        );
        /*insert default values*/
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put(LANG_COLUMN_LANGCODE, "en");
        contentValues1.put(LANG_COLUMN_LANG_NAME, "English");
        // insertOrThrow raises SQLException instead of returning -1, so a failed seed row ends
        // onCreate with an exception.
        db.insertOrThrow(LANG_TABLE_NAME, null, contentValues1);
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put(LANG_COLUMN_LANGCODE, "hi");
        // Each language name is stored in its own script, while langCode is the key the other
        // tables use.
        contentValues2.put(LANG_COLUMN_LANG_NAME, "हिंदी");
        db.insertOrThrow(LANG_TABLE_NAME, null, contentValues2);
        ContentValues contentValues3 = new ContentValues();
        contentValues3.put(LANG_COLUMN_LANGCODE, "mr");
        contentValues3.put(LANG_COLUMN_LANG_NAME, "मराठी");
        db.insertOrThrow(LANG_TABLE_NAME, null, contentValues3);

        /*AppLangPackTable*/
        db.execSQL("CREATE TABLE " + APP_LANGPACK_TABLE_NAME +
                        " (" +
                        APP_LANGPACK_COLUMN_APP_ID + " INTEGER," +
                        APP_LANGPACK_COLUMN_LANGCODE + " TEXT," +
                        APP_LANGPACK_COLUMN_APP_NAME + " INTEGER," +
                        "PRIMARY KEY (" + APP_LANGPACK_COLUMN_APP_ID + "," + APP_LANGPACK_COLUMN_LANGCODE + ")," +
                        "FOREIGN KEY (" + APP_LANGPACK_COLUMN_APP_ID + ") REFERENCES " + APP_TABLE_NAME + " ( " + APP_COLUMN_ID + " )," +
                        "FOREIGN KEY (" + APP_LANGPACK_COLUMN_LANGCODE + ") REFERENCES " + LANG_TABLE_NAME + "(" + LANG_COLUMN_LANGCODE + ")" +
                        ")");

        /*SmartPhoneLangPackTable*/
        db.execSQL("CREATE TABLE " + SMARTPHONE_LANGPACK_TABLE_NAME +
                        " (" +
                        SMARTPHONE_LANGPACK_COLUMN_SMARTPHONE_ID + " INTEGER," +
                        SMARTPHONE_LANGPACK_COLUMN_LANGCODE + " TEXT," +
                        SMARTPHONE_LANGPACK_COLUMN_MODEL_NAME + " TEXT," +
                        SMARTPHONE_LANGPACK_COLUMN_BRAND_NAME + " TEXT," +
                        "PRIMARY KEY (" + SMARTPHONE_LANGPACK_COLUMN_SMARTPHONE_ID + "," + SMARTPHONE_LANGPACK_COLUMN_LANGCODE + ")," +
                        "FOREIGN KEY (" + SMARTPHONE_LANGPACK_COLUMN_LANGCODE + ") REFERENCES " + LANG_TABLE_NAME + "(" + LANG_COLUMN_LANGCODE + ")," +
                        "FOREIGN KEY (" + SMARTPHONE_LANGPACK_COLUMN_SMARTPHONE_ID + ") REFERENCES " + SMARTPHONE_TABLE_NAME + "(" + SMARTPHONE_COLUMN_ID + ")" +
                        ")");

        /*TutorialLangPackTable*/
        db.execSQL("CREATE TABLE " + TUTORIAL_LANGPACK_TABLE_NAME +
                        " (" +
                        TUTORIAL_LANGPACK_COLUMN_TUTORIAL_ID + " INTEGER NOT NULL," +
                        TUTORIAL_LANGPACK_COLUMN_LANGCODE + " TEXT NOT NULL," +
                        TUTORIAL_LANGPACK_COLUMN_TUTORIAL_TITLE + " TEXT," +
                        "PRIMARY KEY (" + TUTORIAL_LANGPACK_COLUMN_TUTORIAL_ID + "," + TUTORIAL_LANGPACK_COLUMN_LANGCODE + ")," +
                        "FOREIGN KEY (" + TUTORIAL_LANGPACK_COLUMN_TUTORIAL_ID + ") REFERENCES " + TUTORIAL_TABLE_NAME + " ( " + TUTORIAL_COLUMN_ID + " )," +
                        "FOREIGN KEY (" + TUTORIAL_LANGPACK_COLUMN_LANGCODE + ") REFERENCES " + LANG_TABLE_NAME + "(" + LANG_COLUMN_LANGCODE +
                        "))");

        /*Request*/
        db.execSQL("CREATE TABLE " + REQUEST_TABLE_NAME +
                        " (id INTEGER,tuteId INTEGER,appId INTEGER,type TEXT,receiverName TEXT,receiverPhone TEXT,receiverEmail TEXT,PRIMARY KEY(id))"
        );

        /*User*/
        db.execSQL("CREATE TABLE " + USER_TABLE_NAME +
                        " (id INTEGER,appId INTEGER,tuteId INTEGER,phoneId INTEGER,name TEXT)"
        );

    }

    /**
     * Runs when the constructor's version exceeds the stored one. It drops the tables and rebuilds
     * them through onCreate, so every stored row is lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS " + REQUEST_TABLE_NAME);
        // The three LangPack tables are dropped before App, Tutorial, Smartphone and Lang, the
        // tables their foreign keys reference.
        db.execSQL("DROP TABLE IF EXISTS " + TUTORIAL_LANGPACK_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SMARTPHONE_LANGPACK_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + APP_LANGPACK_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TUTORIAL_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + APP_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SMARTPHONE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LANG_TABLE_NAME);
        // Recreating the schema also reseeds the three default languages.
        onCreate(db);
    }

    /**
     * Writes one row of five text fields to contacts and returns true only when insert hands back
     * a row id.
     */
    public boolean insertContact(String name, String phone, String email, String street, String place) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("phone", phone);
        contentValues.put("email", email);
        contentValues.put("street", street);
        contentValues.put("place", place);
        // insert returns -1 when the row is not written.
        return db.insert("contacts", null, contentValues) != -1;
    }

    /**
     * An id with no matching row gives an empty cursor, not null; the caller owns the cursor and
     * must close it.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from contacts where id=" + id + "", null);
        return res;
    }

    public int numberOfTutorials() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries counts the rows as a long, which is narrowed here to int; an empty table
        // gives 0.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TUTORIAL_TABLE_NAME);
        return numRows;
    }

    public int numberOfApps() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Same count as numberOfTutorials, taken over App.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, APP_TABLE_NAME);
        return numRows;
    }

    public int numberOfSmartphones() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Same count as numberOfTutorials, taken over Smartphone.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, SMARTPHONE_TABLE_NAME);
        return numRows;
    }

    /**
     * Copies the live database file byte for byte into BackupFolder on external storage as
     * MyDBName.db, overwriting any earlier backup, since FileOutputStream truncates an existing
     * file.
     */
    public void exportDB() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // When external storage is not writable, nothing is copied and the method simply
            // returns.
            if (sd.canWrite()) {
                // getDataDirectory returns /data and java.io.File collapses the doubled slashes,
                // so this resolves to /data/data/io.zalvilix.pro.swarchakra/databases/MyDBName.db.
                String currentDBPath = "//data//io.zalvilix.pro.swarchakra//databases//" + DATABASE_NAME + "";
                String backupDBPath = "BackupFolder";
                File currentDB = new File(data, currentDBPath);
                File backupDBDir = new File(sd, backupDBPath);

                if (!backupDBDir.exists()) {
                    // The result of mkdirs is not checked; if the folder cannot be made, opening
                    // the output stream below throws and the catch ends the method.
                    backupDBDir.mkdirs();
                }

                File backupDB = new File(backupDBDir, DATABASE_NAME);

                // try-with-resources closes both channels, even when the transfer throws.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // Copies from the start of the backup file, using the source size read once
                    // before the copy begins.
                    dst.transferFrom(src, 0, src.size());
                }
            }
        } catch (Exception e) {

        }
    }


}
