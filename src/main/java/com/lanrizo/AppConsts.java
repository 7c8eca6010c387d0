/*
 * Holds the app's shared constants as static fields, plus three small helpers at the end. The
 * constants cover the sync server's base address and script names, local table and column names,
 * stored-preference keys, and status, opcode and response codes. They also include the scoring
 * tables that map phrase, speed and error ranges to stars, penalty factors, bonuses and comment
 * resource ids. Several scoring tables are flat arrays made of consecutive fixed-size groups, so
 * their lengths must stay equal to the product of the matching count fields. setFont passes one
 * font asset to FontsOverride, randInt draws an inclusive random integer, and createComment builds
 * a message from a string resource by filling ';' placeholders and deleting #...# sections.
 */
package com.lanrizo;

import android.content.Context;
import android.util.Log;

import java.util.Random;

/**
 * Every member is static, so values are read straight off the class. The fields that are not final
 * can be reassigned, and every later reader in the process sees the change.
 */
public class AppConsts {


    /**
     * createComment splits values and finds placeholders with its own literal ";" rather than this
     * field, so changing this value alone does not change how comments are filled.
     */
    public static final String COMMENTS_WILDCARD_CHARACTER = ";";
    /**
     * Not final, unlike most fields here, so any code can reassign these suffixes. Each one begins
     * with '?' and therefore starts a query string.
     */
    public static String TEST_DB = "?db=test";
    public static String PROD_DB = "?db=prod";

    /**
     * Read once, at class initialisation, from the JVM system property named here, with the
     * default used when the property is unset. Later changes to the property are not seen. The
     * value ends with '/', so concatenating one of the script names below gives an address under
     * this base.
     */
    public static  final String URL = System.getProperty("lanrizo.sync.url", "http://sync-server.example/vkbPHP/");
    /**
     * Script names carry no leading slash, which matches the trailing slash on URL.
     */
    public static final String PHRASES_INSERT_FILE = "phrases_insert.php";
    public static final String UPSYNC_FILE = "upSync.php";
    public static final String DOWNSYNC_FILE = "getData.php";
    public static final String DOWNSYNC_COMPLETED_RESPONSE_FILE = "downSyncCompleted.php";
    public static final String CHECK_RECORD_COUNT = "check_record_count.php";
    public static final String GET_LEADERBOARD = "getLeaderBoard.php";
    public static final String GET_USERID_FILE = "getUserId.php";
    public static final String UPSYNC_TO_WRITE_DB = "upsynchWrite.php";
    public static final String GET_STATE = "getState.php";
    public static final String GET_STATE_DATA = "getStateData.php";
    public static final String SAVE_STATE = "saveState.php";

    /**
     * These are identifiers used exactly as written. Editing one makes code address a different
     * database, table or column from the one that already holds data.
     */
    public static final String DATABASE_NAME = "lanrizo_db";
    public static final int DATABASE_VERSION = 1;
    public static final String PHRASE_TABLE = "tb_phrases";
    public static final String TABLE_USER_DETAILS = "tb_userdetails";
    public static final String KEYBOARD_TABLE = "tb_keyboard";
    public static final String SESSION_TABLE = "tb_session";
    public static final String SESSION_DETAILS_TABLE = "tb_session_details";
    public static final String SPEED_BENCHMARK_TABLE = "tb_speed_benchmark";
    public static final String TAPPOJI_RESPONSES_TABLE = "tb_tappoji_responses";
    public static final String LEADER_BOARD_TABLE = "tb_leader_board";
    public static final String LOCATION_TABLE = "tb_location";
    public static final String CHAT_HISTORY_TABLE = "tb_chat_history";


    //Shared Prefs Constants
    public static final String SHARED_PREFS_RANDOM_NEXT_COMMENT = "nextrandom";
    /**
     * Preference keys: each string names one stored slot, so changing a string leaves any value
     * saved under the old key unread.
     */
    public static final String SHARED_PREFS_MAYHAVE1_NEXT_COMMENT = "nextmayhave1";
    public static final String SHARED_PREFS_MAYHAVE2_NEXT_COMMENT = "nextmayhave2";
    public static final String SHARED_PREFS_USERSTATE = "userstate";
    public static final String SHARED_PREFS_CURRENTSCORE = "currentscore";
    public static final String SHARED_PREFS_LASTSCOREMILESTONE = "score_milestone";
    public static final String SHARED_PREFS_PERSISTENCE_COUNTER = "persistencecounter";
    public static final String SHARED_PREFS_ACCURACY_COUNTER = "accuracycounter";
    public static final String SHARED_PREFS_PHRASESDONE = "phrasesdone";
    public static final String SHARED_PREFS_GIVE_REGULARITYBONUS = "giveRegularityBonus";
    public static final String SHARED_PREFS_FTU_STAR_COMMENT_INDEX = "ftu_star_index";
    public static final String SHARED_PREFS_FTU_ERROR_COMMENT_INDEX = "ftu_error_index";
    public static final String SHARED_PREFS_LTU_COMMENT_INDEX_PREFIX = "ltu_comment_index_type";
    public static final String SHARED_PREFS_SELECTED_KEYBOARD = "selectedkeyboard";
    public static final String SHARED_PREFS_FINALISED_KB = "finalisedkeyboard";
    public static final String SHARED_PREFS_SELECTED_KEYBOARD_IME = "selectedkeyboardime";
    public static final String SHARED_PREFS_FINALISED_KB_IME = "finalisedkeyboardime";
    public static final String SHARED_PREFS_TRAININGSTARTOFFSET = "trainingStartFrom";
    public static final String SHARED_PREFS_IS_PHY_COMP_DONE = "physical_competition_done";
    public static final String SHARED_PREFS_BESTCPM = "bestcpm";
    public static final String SHARED_PREFS_USERID = "userid";
    public static final String SHARED_PREFS_CHAT_HISTORY = "chathistory";
    public static final String SHARED_PREFS_UPSYN_TO_PROD_DB = "upsyn_to_production_database";

    public static final String SHARED_PREFS_ENABLE_LOGGING = "enable_logging";

    /**
     * Two different single characters, one separating fields within a row and one separating rows,
     * so a splitter can tell the two levels apart.
     */
    public static final String logFieldSeparator = "\u3405";
    public static final String logRowSeparator = "\u3404";

    public static final String DASHBOARD = ".Dashboard";
    public static final String LEADERBOARD = ".Leaderboard";






    //User Details Table
    public static final String USER_ID = "u_id";
    /**
     * Each table's columns carry their own prefix (u_, phr_, s_, sd_, speed_, keyboard_, tr_, lb_,
     * ch_, loc_), so no column name is shared between two tables.
     */
    public static final String USER_USERNAME= "u_username";
    public static final String USER_LOCATION = "u_location";
    public static final String USER_EMAIL = "u_email";
    public static final String USER_SYNCHED = "u_synched";
    public static final String USER_LAST_ACCESSED = "u_last_accessed";
    public static final String USER_LAST_ACCESSED_COUNTER = "u_last_access_counter";
    public static final String USER_LAST_UPDATED = "u_last_updated";
    public static final String USER_FNAME = "u_fname";
    public static final String USER_LNAME = "u_lname";
    public static final String USER_AGE = "u_age";
    public static final String USER_GENDER = "u_gender";
    public static final String USER_PHONE = "u_phone";
    public static final String USER_MAC_ADDRESS = "u_mac_address";
    public static final String USER_SCREENSIZE = "u_screensize";
    public static final String USER_REINSTALL_FLAG = "u_reinstall_flag";
    public static final String USER_DATA_STABLE_FLAG = "u_data_stable_flag";

    public static final String USER_PT_TABLE_COUNT = "u_phrase_table_count";
    public static final String USER_ST_TABLE_COUNT = "u_session_table_count";
    public static final String USER_SD_TABLE_COUNT = "u_session_details_table_count";
    public static final String USER_TR_TABLE_COUNT = "u_tappoji_responses_count";

    //Phrase Table
    public static final String PHRASE_ID = "phr_id";
    public static final String PHRASE_SYNCHED = "phr_synched";
    public static final String PHRASE_LAST_UPDATED = "phr_last_updated";
    public static final String PHRASE_TEXT = "phr_text";
    public static final String PHRASE_TYPE = "phr_type";
    public static final String PHRASE_CATEGORY = "phr_category";

    /**
     * Difficulty codes run 1 to 3. SCORE_phraseTypeCount and SCORE_phraseTypeCount_ftu are both 3
     * to match, so adding a difficulty means growing those counts and every table sized by them.
     */
    public static final int PHRASE_TYPE_EASY = 1;
    public static final int PHRASE_TYPE_MEDIUM = 2;
    public static final int PHRASE_TYPE_HARD = 3;


    //Session Table
    public static final String ST_ROW_ID = "s_row_id";
    public static final String ST_SESSION_ID  = "s_id";
    public static final String ST_USER_ID = "s_u_id";
    public static final String ST_SESSION_TYPE = "s_type";
    public static final String ST_SESSION_START_TIME = "s_start_time";
    public static final String ST_SESSION_END_TIME = "s_end_time";
    public static final String ST_SESSION_SYNCHED = "s_synched";
    public static final String ST_SESSION_STATUS = "s_status";
    public static final String ST_USER_SCORE = "s_score";
    public static final String ST_BEST_CPM = "s_best_cpm";
    public static final String ST_CONTINUE_FROM = "s_continue_from";
    public static final String ST_SESSION_LAST_UPDATED = "s_last_updated";
    public static final String ST_SESSION_RATING = "s_rating";
    public static final String ST_KEYBOARD_ID = "s_key_id";
    public static final String ST_KB_ATTEMPT_NO = "s_keyboard_attempt_no";



    //Session_Details Table
    public static final String SD_ROW_ID = "sd_row_id";
    public static final String SD_PHRASE_SEQ_NO = "sd_phr_seq_no";
    public static final String SD_SESSION_ID ="sd_s_id";
    public static final String SD_USER_ID = "sd_u_id";
    public static final String SD_SESSION_TYPE = "sd_s_type";
    public static final String SD_PHRASE_ID = "sd_phr_id";
    public static final String SD_PHRASE_TYPED = "sd_phrase_typed";
    public static final String SD_ATTEMPT_NUMBER = "sd_attempt_no";
    public static final String SD_FTIMESTAMP = "sd_ftimestamp";
    public static final String SD_LTIMESTAMP = "sd_ltimestamp";
    public static final String SD_KEYSTROKE_LOGS = "sd_keystroke_logs";
    public static final String SD_EDIT_DISTANCE = "sd_edit_distance";
    public static final String SD_SCORE = "sd_score";
    public static final String SD_SYNCHED = "sd_synched";
    public static final String SD_LAST_UPDATED ="sd_last_updated";
    public static final String SD_KEYBOARD_ID = "sd_keyboard_id";
    public static final String SD_KB_ATTEMPT_NO = "sd_keyboard_attempt_no";

    //Speed Benchmark Table
    public static final String SPEED_SESSION_TYPE = "speed_stype";
    public static final String SPEED_PHRASE_SEQNO = "speed_sequence_number";
    public static final String SPEED_CPM_VALUE = "speed_cpm_value";
    public static final String SPEED_KEYBOARD_ID = "speed_keyboardid";



    //Keyboard Table
    public static final String KEYBOARD_SYNCHED = "keyboard_synched";
    public static final String KEYBOARD_ID = "keyboard_id";
    public static final String KEYBOARD_RECORD_ID = "keyboard_record_id";
    public static final String KEYBOARD_NAME = "keyboard_name";
    public static final String KEYBOARD_IME_NAME = "keyboard_ime_name";
    public static final String KEYBOARD_LAST_UPDATED = "keyboard_last_updated";

    //Tappoji Responses Table
    public static final String TR_RESPONSE_ID = "tr_r_id";
    public static final String TR_RESPONSE_TYPE = "tr_r_type";
    public static final String TR_RESPONSE_TEXT = "tr_response_text";
    public static final String TR_STAR_VALUE = "tr_star_value";
    public static final String TR_SYNCHED = "tr_synched";
    public static final String TR_LAST_UPDATED = "tr_last_updated";
    public static final String TR_CREATED_DATE = "tr_created_date";

    //Leader board table
    public static final String LB_ID = "lb_id";
    public static final String LB_ROW_ID = "lb_row_id";
    public static final String LB_USERNAME = "lb_username";
    public static final String LB_LOCATION = "lb_location"; //location_id
    public static final String LB_LOCATION_NAME = "lb_location_name";
    public static final String LB_SCORE = "lb_score";
    public static final String LB_KEYBOARD_ID = "lb_keyboard_id";
    public static final String LB_KEYBOARD_NAME = "lb_keyboard_name";
    public static final String LB_KB_ATTEMPT_NO = "lb_keyboard_attempt_no";
    public static final String LB_LAST_UPDATED = "lb_last_updated";
    public static final String LB_SYNCHED = "lb_synched";
    public static final String LB_USER_ID = "lb_u_id";
    public static final String LB_CREATED_DATE = "lb_created_date";
    public static final String LB_PHRASES_TYPED = "lb_phrases_typed";
    public static final String LB_RANK = "lb_rank";


    // Chat History table
    public static final String CH_CHAT_SEQ_NO = "ch_sequence_no";
    public static final String CH_CHAT_TYPE = "ch_chat_type";
    public static final String CH_CHAT_TEXT = "ch_text";
    public static final String CH_TIMESTAMP = "ch_timestamp";
    public static final String CH_CREATED_DATE = "ch_created_date";
    public static final String CH_LAST_UPDATED = "ch_last_updated";
    public static final String CH_KEYBOARD_ID = "ch_key_id";
    public static final String CH_KB_ATTEMPT_NO = "ch_attempt_no";
    public static final String CH_SESSION_TYPE = "ch_session_type";
    public static final String CH_CHAT_SIDE = "ch_chat_side_id";
    public static final String CH_SYNCHED = "ch_synched";
    public static final String CH_USER_ID = "ch_u_id";

    //Location Table
    public static final String LOC_ID = "loc_id";
    public static final String LOC_NAME = "loc_name";
    public static final String LOC_SYNCHED = "loc_synched";

    public  static final String LOC_PIN ="loc_pin";
    public static final String LOC_DIST = "loc_district";
    public static final String LOC_DESC = "loc_description";


    //Opcodes
    public static final int KEYBOARD_IS_NOT_INSTALLED = 1;
    /**
     * Each keyboard state is one higher than the last, from not installed (1) to default (4).
     */
    public static final int KEYBOARD_IS_INSTALLED = 2;
    public static final int KEYBOARD_IS_ENABLED = 3;
    public static final int KEYBOARD_IS_DEFAULT = 4;
    //---
    public static int NOTSYNCED = 0;
    public static final int FRESH_DOWNLOAD = 1;
    public static final int REPLACE = 2;
    public static final int SELECT_KEYBOARD = 2;
    public static final int FINALISE_KEYBOARD = 4;
    public static final int STARTED_FTU  = 5;
    public static final int STARTED_LTU = 6;
    public static final int FINISHED_LTU_PRE_2016_COMPETITION = 7;
    public static final int FINISHED_LTU_POST_2016_COMPETITION = 8;

    public static final int ADD = 1;
    public static final int DELETED = 3;


    /**
     * Chat sides run 1 to 4, colours 0 to 1 and bubble positions 1 to 3. These sets overlap in
     * value, so they cannot be told apart once mixed in one column.
     */
    public static final int SIDE_TAPPOJI = 1;
    public static final int SIDE_TAPPOJI_COMMENTS = 2;
    public static final int SIDE_PLAYER = 3;
    public static final int SIDE_SYSTEM = 4;

    public static final int SIDE_COLOR_DEFAULT = 0;
    public static final int SIDE_COLOR_COMMENT = 1;

    public static final int CHAT_BUBBLE_LEFT = 1;
    public static final int CHAT_BUBBLE_RIGHT = 2;
    public static final int CHAT_BUBBLE_CENTER = 3;

    /**
     * Status moves 0, 1, 2. TRAINING_ONGOING is 3, one above SESSION_STATUS_DONE, so it does not
     * collide with these values.
     */
    public static final int SESSION_STATUS_NOTSTARTED = 0;
    public static final int SESSION_STATUS_STARTED = 1;
    public static final int SESSION_STATUS_DONE = 2;

    public static final int TRAINING_ONGOING = 3;

    public static final String EXTRAS_KEYBOARDID = "keyboardid";

    //Response Codes
    public static final int REQUEST_SUCCESSFUL = 11;
    /**
     * Response codes run 11 to 17 with no gaps. That keeps them above the keyboard, sync and
     * session codes defined earlier.
     */
    public static final int REQUEST_FAILED = 12;
    public static final int NETWORK_NOT_AVAILABLE = 13;
    public static final int USERID_DOWNLOADED = 14;
    public static final int USERID_NOTDOWNLOADED = 15;
    public static final int USERDATA_INCOMPLETE = 16;
    public static final int USERDATA_COMPLETE = 17;


    //db creation opcode
    public static final int DB_SELECTION = 9;

    //Session Types
    public static int TRAINING_SESSIONTYPE  = 0;
    public static int FTU_SESSIONNO = 1;
    /**
     * Not final. Start and end are both 2, so a range from one to the other covers only the single
     * type 2.
     */
    public static int LTU_SESSION_TYPE_START = 2;
    public static int LTU_SESSION_TYPE_END = 2;

    public static int TRAINING_WORD_REPEAT_COUNT = 2; //No. of times a word is repeated in training
    public static int FTU_WORD_REPEAT_COUNT = 2; //No. of times a word is repeated during FTU

    public static final double MARATHI_AVG_WORD_LEN = 6.33;

    public static int DEFAULT_SESSIONRATING = -1; //no rating given yet

    public static String PHRASE_CATEGORY_FTU = "mainwords";
    public static String PHRASE_CATEGORY_TRAINING = "practicewords";
    public static String PHRASE_CATEGORY_SENTENCES = "sentence";

    public static final String SHARED_PREFS_DEMO_SEEN = "demo_seen_flag";

    /**
     * Ten rows, one per training word, holding one or two resource ids each. Any index used to
     * pick an alternative must be bounded by that row's own length: row 2 has two entries, row 3
     * has one.
     */
    public static final int TRAINING_WORD_COMMENTS_PRE[][] = {
            {R.string.training_word1_pre_comment},
            {R.string.training_word2_pre_comment},
            {R.string.training_word3_pre_comment1,R.string.training_word3_pre_comment2},
            {R.string.training_word4_pre_comment},
            {R.string.training_word5_pre_comment},
            {R.string.training_word6_pre_comment},
            {R.string.training_word7_pre_comment,R.string.training_word7_pre_comment_shra_missing},
            {R.string.training_word8_pre_comment},
            {R.string.training_word9_pre_comment},
            {R.string.training_word10_pre_comment}
    };

    /**
     * Same ten-row shape as the pre-comment table. Rows 0 and 5 hold two ids; every other row
     * holds one.
     */
    public static final int TRAINING_WORD_COMMENTS_POST[][] = {
            {R.string.training_word1_post_comment1,R.string.training_word1_post_comment2},
            {R.string.training_word2_post_comment},
            {R.string.training_word3_post_comment},
            {R.string.training_word4_post_comment},
            {R.string.training_word5_post_comment},
            {R.string.training_word6_post_comment_nodemoseen,R.string.training_word6_post_comment},
            {R.string.training_word7_post_comment},
            {R.string.training_word8_post_comment},
            {R.string.training_word9_post_comment},
            {R.string.training_word10_post_comment}
    };

    /**
     * Twenty ids, one per FTU word. FTU_WORD_COMMENTS_POST_ERROR_SPECIFIC has the same length and
     * order, and the FTU speed table has twenty groups, so all three must grow together.
     */
    public static final int FTU_WORD_COMMENTS_PRE[] = {
            R.string.ftu_word1_pre_comment,
            R.string.ftu_word2_pre_comment,
            R.string.ftu_word3_pre_comment,
            R.string.ftu_word4_pre_comment,
            R.string.ftu_word5_pre_comment,
            R.string.ftu_word6_pre_comment,
            R.string.ftu_word7_pre_comment,
            R.string.ftu_word8_pre_comment,
            R.string.ftu_word9_pre_comment,
            R.string.ftu_word10_pre_comment,
            R.string.ftu_word11_pre_comment,
            R.string.ftu_word12_pre_comment,
            R.string.ftu_word13_pre_comment,
            R.string.ftu_word14_pre_comment,
            R.string.ftu_word15_pre_comment,
            R.string.ftu_word16_pre_comment,
            R.string.ftu_word17_pre_comment,
            R.string.ftu_word18_pre_comment,
            R.string.ftu_word19_pre_comment,
            R.string.ftu_word20_pre_comment
    };

    /**
     * Five rows in the order of their 1star to 5star resource names, each with two alternatives. A
     * star count s reads row s-1, so 3 stars reads row 2.
     */
    public static final int FTU_WORD_COMMENTS_POST_STAR_WORD1[][] = {
            {R.string.ftu_word1_post_comment_1star_alt1, R.string.ftu_word1_post_comment_1star_alt2},
            {R.string.ftu_word1_post_comment_2star_alt1, R.string.ftu_word1_post_comment_2star_alt2},
            {R.string.ftu_word1_post_comment_3star_alt1, R.string.ftu_word1_post_comment_3star_alt2},
            {R.string.ftu_word1_post_comment_4star_alt1, R.string.ftu_word1_post_comment_4star_alt2},
            {R.string.ftu_word1_post_comment_5star_alt1, R.string.ftu_word1_post_comment_5star_alt2}
    };

    /**
     * Same five-by-two shape as the word-1 table, with ids shared by the other FTU words.
     */
    public static final int FTU_WORD_COMMENTS_POST_STAR_WORDS[][] = {
            {R.string.ftu_word_post_comment_1star_alt1, R.string.ftu_word_post_comment_1star_alt2},
            {R.string.ftu_word_post_comment_2star_alt1, R.string.ftu_word_post_comment_2star_alt2},
            {R.string.ftu_word_post_comment_3star_alt1, R.string.ftu_word_post_comment_3star_alt2},
            {R.string.ftu_word_post_comment_4star_alt1, R.string.ftu_word_post_comment_4star_alt2},
            {R.string.ftu_word_post_comment_5star_alt1, R.string.ftu_word_post_comment_5star_alt2}
    };

    /**
     * Three generic error alternatives, for words that have no entry in the specific table below.
     */
    public static final int FTU_WORD_COMMENTS_POST_ERROR[] = {
            R.string.ftu_word_post_comment_error_alt1,
            R.string.ftu_word_post_comment_error_alt2,
            R.string.ftu_word_post_comment_error_alt3
    };

    /**
     * A -1 marks a word with no specific error comment. It is not a resource id, so it must be
     * filtered out before reaching createComment, whose getString call sits outside its try and
     * would throw. Index i here matches FTU_WORD_COMMENTS_PRE[i].
     */
    public static final int FTU_WORD_COMMENTS_POST_ERROR_SPECIFIC[] = {
            R.string.ftu_word1_post_comment_error,
            -1,
            -1,
            -1,
            -1,
            R.string.ftu_word6_post_comment_error,
            -1,
            R.string.ftu_word8_post_comment_error,
            -1,
            -1,
            -1,
            R.string.ftu_word12_post_comment_error,
            R.string.ftu_word13_post_comment_error,
            R.string.ftu_word14_post_comment_error,
            R.string.ftu_word15_post_comment_error,
            R.string.ftu_word16_post_comment_error,
            -1,
            -1,
            R.string.ftu_word19_post_comment_error,
            -1
    };



    //----------- FTU/LTU SCoring --------------
    public static final int SCORE_EDRangeStartArray_ftu[] = {0,1,2,4};
    /**
     * The starts {0,1,2,4} give four FTU error ranges: 0, 1, 2-3, and 4 or more. A value of 3
     * falls in the third range (index 2) because it is at least 2 and below 4. The ed0, ed1, ed2_3
     * and ed4_plus resource names below follow the same split.
     */
    public static final int SCORE_EDRangesCount_ftu = SCORE_EDRangeStartArray_ftu.length;

    /**
     * 100 values, forming 20 consecutive groups of five that match the 20 FTU words and the five
     * entries of SCORE_speedTypeArray. Within every group the values fall from first to last; the
     * first group, for example, runs from 54.76 down to 13.77.
     */
    public static final double[] SCORE_speedtypeMaxLookupArray_ftu =
            {54.76, 41.67, 24.27, 16.08, 13.77, 91.79, 68.83, 29.98, 17.39, 15.16, 160.43, 64.83, 27.13,
                    17.83, 15.68, 153.65, 72.05, 35.15, 20.7, 16.36, 59.92, 46.2, 24.19, 16.63, 13.72, 68.38,
                    46.01, 26.41, 18.5, 15.65, 121.7, 45.72, 14.2, 7.32, 5.87, 121.7, 61.62, 28.08, 18.26, 15.5,
                    50.73, 36.67, 18.35, 9.86, 8.27, 114.23, 41.84, 16.54, 10.79, 8.74, 114.23, 47.35, 22.46, 12.96,
                    9.46, 63.6, 40.98, 14.19, 5.49, 3.88, 59.52, 44.32, 12.15, 5.53, 4.57, 59.52, 43.38, 23.17, 11.29,
                    8.38, 44.28, 34.53, 17.42, 7.41, 5.67, 83.97, 36.58, 17.83, 10.51, 8.76, 91.05, 55.77, 14.83, 6.7,
                    5.41, 91.05, 52.18, 18.59, 10.69, 8.73, 41.7, 40.31, 21.44, 9.38, 7.23, 52.07, 35.1, 15.76, 9.77, 8.4};

    /**
     * Twelve factors in three groups of four, one group per phrase type and one entry per error
     * range. Each group starts at 1 and ends at 0, and the numbers are identical to
     * SCORE_ED_penalty.
     */
    public static final double[] SCORE_ED_penalty_ftu = {1,0.7,0.5,0,1,0.8,0.7,0,1,0.9,0.8,0};
    /**
     * 60 entries, equal to 3 phrase types x 5 speed types x 4 error ranges, in groups of four by
     * error range. Every group ends in 0, and no group rises from left to right.
     */
    public static final int SCORE_starLookup_ftu[] = {5,4,1,0,5,4,1,0,5,4,1,0,4,3,1,0,5,4,1,0,5,4,1,0,3,2,1,0,4,3,1,0,5,3,1,0,2,1,1,
            0,3,3,1,0,4,3,1,0,1,1,1,0,2,2,1,0,3,2,1,0};


    /**
     * 20 ids, laid out as 5 speed rows (top to low) x 4 error ranges, in groups of four. All five
     * rows share one ed4_plus id.
     */
    public static final int SCORE_starLookupcomment_easy_ftu[] = {R.string.ftu_post_comment_easy_ed0_topspeed,R.string.ftu_post_comment_easy_ed1_topspeed,R.string.ftu_post_comment_easy_medium_ed2_3_topspeed,R.string.ftu_post_comment_easy_ed4_plus,
            R.string.ftu_post_comment_easy_ed0_goodspeed,R.string.ftu_post_comment_easy_ed1_goodspeed,R.string.ftu_post_comment_easy_medium_ed2_3_goodspeed,R.string.ftu_post_comment_easy_ed4_plus,
            R.string.ftu_post_comment_easy_ed0_avgspeed,R.string.ftu_post_comment_easy_ed1_avgspeed,R.string.ftu_post_comment_easy_medium_ed2_3_avgspeed,R.string.ftu_post_comment_easy_ed4_plus,
            R.string.ftu_post_comment_easy_ed0_lessavgspeed,R.string.ftu_post_comment_easy_ed1_lessavgspeed,R.string.ftu_post_comment_easy_medium_ed2_3_lessavgspeed,R.string.ftu_post_comment_easy_ed4_plus,
            R.string.ftu_post_comment_easy_ed0_lowspeed,R.string.ftu_post_comment_easy_ed1_lowspeed,R.string.ftu_post_comment_easy_medium_ed2_3_lowspeed,R.string.ftu_post_comment_easy_ed4_plus};

    /**
     * Same 5x4 layout. The ed1 column reuses ids shared with the hard table, and the ed2_3 column
     * reuses ids shared with the easy table.
     */
    public static final int SCORE_starLookupcomment_medium_ftu[] = {R.string.ftu_post_comment_medium_ed0_topspeed,R.string.ftu_post_comment_medium_hard_ed1_topspeed,R.string.ftu_post_comment_easy_medium_ed2_3_topspeed,R.string.ftu_post_comment_medium_ed4_plus,
            R.string.ftu_post_comment_medium_ed0_goodspeed,R.string.ftu_post_comment_medium_hard_ed1_goodspeed,R.string.ftu_post_comment_easy_medium_ed2_3_goodspeed,R.string.ftu_post_comment_medium_ed4_plus,
            R.string.ftu_post_comment_medium_ed0_avgspeed,R.string.ftu_post_comment_medium_hard_ed1_avgspeed,R.string.ftu_post_comment_easy_medium_ed2_3_avgspeed,R.string.ftu_post_comment_medium_ed4_plus,
            R.string.ftu_post_comment_medium_ed0_lessavgspeed,R.string.ftu_post_comment_medium_hard_ed1_lessavgspeed,R.string.ftu_post_comment_easy_medium_ed2_3_lessavgspeed,R.string.ftu_post_comment_medium_ed4_plus,
            R.string.ftu_post_comment_medium_ed0_lowspeed,R.string.ftu_post_comment_medium_hard_ed1_lowspeed,R.string.ftu_post_comment_easy_medium_ed2_3_lowspeed,R.string.ftu_post_comment_medium_ed4_plus,
    };


    /**
     * Same 5x4 layout, except that the avgspeed row holds -1 in its last two slots. Those
     * positions must be caught before any getString lookup.
     */
    public static final int SCORE_starLookupcomment_hard_ftu[] = {R.string.ftu_post_comment_hard_ed0_topspeed,R.string.ftu_post_comment_medium_hard_ed1_topspeed,R.string.ftu_post_comment_hard_ed2_3_topspeed,R.string.ftu_post_comment_hard_ed4_plus,
            R.string.ftu_post_comment_hard_ed0_goodspeed,R.string.ftu_post_comment_medium_hard_ed1_goodspeed,R.string.ftu_post_comment_hard_ed2_3_goodspeed,R.string.ftu_post_comment_hard_ed4_plus,
            R.string.ftu_post_comment_hard_ed0_avgspeed,R.string.ftu_post_comment_medium_hard_ed1_avgspeed,-1,-1,
            R.string.ftu_post_comment_hard_ed0_lessavgspeed,R.string.ftu_post_comment_medium_hard_ed1_lessavgspeed,R.string.ftu_post_comment_hard_ed2_3_lessavgspeed,R.string.ftu_post_comment_hard_ed4_plus,
            R.string.ftu_post_comment_hard_ed0_lowspeed,R.string.ftu_post_comment_medium_hard_ed1_lowspeed,R.string.ftu_post_comment_hard_ed2_3_lowspeed,R.string.ftu_post_comment_hard_ed4_plus
    };


    /**
     * 35 values, forming 7 phrase-number ranges x 5 speed types. Each group of five falls from
     * first to last; the first group runs from 47.17 down to 8.21.
     */
    public static final double SCORE_speedtypeMaxLookupArray[] = {47.17, 34.5, 21.64, 15.89, 8.21,
            61.42, 40.6, 26.98, 20.25, 10.65, 63.91, 44.93, 30.0, 22.6, 11.43, 96.55, 52.76, 35.65, 27.06,
            14.16, 94.15, 59.33, 40.75, 30.86, 16.43, 91.23, 64.7, 44.08, 33.41, 17.99, 114.24, 69.88, 46.81, 35.21, 19.03};

    /**
     * SCORE_speedTypes takes this array's length, so the groups of five in the speed tables depend
     * on it keeping five entries.
     */
    public static final int SCORE_speedTypeArray[] = {1,2,3,4,5};
    public static final int SCORE_speedTypes = SCORE_speedTypeArray.length;

    /**
     * The starts {0,1,11,31} give four error ranges: 0, 1-10, 11-30, and 31 or more. A value of 12
     * lands in the third range because it is at least 11 and below 31. SCORE_EDThreshold (30) is
     * the top of that range.
     */
    public static final int SCORE_EDRangeStartArray[] = {0,1,11,31};
    public static final int SCORE_EDRangesCount = SCORE_EDRangeStartArray.length;

    /**
     * Phrase-number ranges start at these values, giving 1-20, 21-40, 41-60, 61-120, 121-180,
     * 181-240 and 241 upward. Phrase 130 falls in range index 4, since 121 <= 130 < 181.
     */
    public static final int SCORE_phraseNoMinValueArray[] = {1,21,41,61,121,181,241};
    public static final int SCORE_phraseRangesCount = SCORE_phraseNoMinValueArray.length;

    /**
     * 60 entries, equal to SCORE_phraseTypeCount (3) x SCORE_speedTypes (5) x SCORE_EDRangesCount
     * (4), in groups of four by error range. Unlike the FTU table, no entry is 0 and the lowest
     * value is 1. No group rises from left to right.
     */
    public static final int SCORE_starLookup[] = {5,4,3,2,5,4,4,2,5,4,3,2,4,3,3,1,5,4,3,2,5,4,3,2,3,3,2,1,4,3,3,1,5,4,2,2,2,2,1,1,3,3,2,1,4,3,1,1,1,1,1,1,2,2,1,1,3,2,1,1};

    /**
     * Three groups of four, by phrase type and error range. Each group runs from 1 at the first
     * range down to 0 at the last.
     */
    public static final double SCORE_ED_penalty[] = {1,0.7,0.5,0,1,0.8,0.7,0,1,0.9,0.8,0};

    /**
     * Parallel with SCORE_accuracyBonusPoints: index i of one pairs with index i of the other, so
     * 20 goes with 30 points. Both arrays hold six entries and must change together.
     */
    public static final int SCORE_accuracyBonusAt[] = {5,10,20,30,40,50};

    public static final int SCORE_accuracyBonusPoints[] = {5,10,30,50,70,100};
    /**
     * Persistence pairs work the same way, five entries each, from 10 with 2 points up to 50 with
     * 20.
     */
    public static final int SCORE_persistenceBonusAt[] = {10,20,30,40,50};
    public static final int SCORE_persistenceBonusPoints[] = {2,4,6,10,20};

    /**
     * Regularity pairs, six entries each. From 5 onward the points stay at 10.
     */
    public static final int SCORE_regularityBonusAt[] = {2,3,4,5,6,7};
    public static final int SCORE_regularityBonusPoints[] = {1,2,5,10,10,10};

    /**
     * Nine milestones, each matched by position to an id in the next array; 2500, for example,
     * pairs with speed_milestone3.
     */
    public static final int SCORE_scoreMilestones[] = {500,1000,2500,5000,10000,20000,25000,30000,35000};

    public static final int SCORE_scoreMilestonesCommentId[] = {R.string.speed_milestone1,R.string.speed_milestone2,R.string.speed_milestone3,
            R.string.speed_milestone4,R.string.speed_milestone5,R.string.speed_milestone6,
            R.string.speed_milestone7,R.string.speed_milestone8,R.string.speed_milestone9};


    /**
     * Eight counts paired by position with eight stage comments. Here 200 pairs with stage4b and
     * 250 with stage4a, so list order and resource-name order differ.
     */
    public static final int SCORE_phrasescompleted[] = {50,100,150,200,250,270,290,300};
    public static final int SCORE_phrasescompleted_comments[] = {R.string.stage1,
            R.string.stage2,R.string.stage3,R.string.stage4b,
            R.string.stage4a,R.string.stage4c,R.string.stage4d,R.string.stage4e};

    /**
     * SCORE_EDThreshold, 30, equals the top of the 11-30 range in SCORE_EDRangeStartArray.
     */
    public static final int SCORE_EDThreshold = 30;
    public static final int SCORE_bestCPMEDThreshold = 20;
    public static final int SCORE_accuracyBonusEDThreshold = 10;
    public static final int SCORE_speedBonus = 20;
    /**
     * Both counts are 3, matching the three PHRASE_TYPE codes and the three groups in each penalty
     * table.
     */
    public static final int SCORE_phraseTypeCount = 3; // easy medium hard
    public static final int SCORE_phraseTypeCount_ftu = 3; // easy medium hard

    /**
     * Type codes 1 to 20, not final. Each code from 1 to 19 except 4 has a SCORE_ltu_comment_typeN
     * array below with the same N.
     */
    public static int SCORE_ltu_regularity_bonus = 1;
    public static int SCORE_ltu_prespeed_bonus = 2;
    public static int SCORE_ltu_speed_bonus = 3;
    public static int SCORE_ltu_score_milestones = 4;
    public static int SCORE_ltu_missed_speed_bonus = 5;
    public static int SCORE_ltu_low_speed = 6;
    public static int SCORE_ltu_accuracy_bonus = 7;
    public static int SCORE_ltu_persistence_bonus = 8;
    public static int SCORE_ltu_pre_accuracy_bonus = 9;
    public static int SCORE_ltu_just_missed_bonus = 10;
    public static int SCORE_ltu_small_error = 11;
    public static int SCORE_ltu_low_accuracy = 12;
    public static int SCORE_ltu_low_accuracy_again = 13;
    public static int SCORE_ltu_lower_accuracy = 14;
    public static int SCORE_ltu_accurate = 15;
    public static int SCORE_ltu_easy_phrase = 16;
    public static int SCORE_ltu_hard_phrase = 17;
    public static int SCORE_ltu_update_profile = 18;
    public static int SCORE_ltu_random = 19;

    public static int SCORE_ltu_phrasesDone = 20;

    //score comments
    public static final int SCORE_ltu_comment_type1[] = {R.string.regularity_bonus};
    public static final int SCORE_ltu_comment_type2[] = {R.string.pre_speed_bonus};
    public static final int SCORE_ltu_comment_type3[] = {R.string.speed_bonus};
    // type 4 is for milestone comments
    public static final int SCORE_ltu_comment_type5[] = {R.string.missed_speed_bonus};
    public static final int SCORE_ltu_comment_type6[] = {R.string.low_speed};
    public static final int SCORE_ltu_comment_type7[] = {R.string.accuracy_bonus_1};
    public static final int SCORE_ltu_comment_type8[] = {R.string.persistence_bonus_1};
    public static final int SCORE_ltu_comment_type9[] = {R.string.pre_accuracy_bonus_1};
    /**
     * These arrays hold between one and five ids, so any index used to pick one must be bounded by
     * that array's own length.
     */
    public static final int SCORE_ltu_comment_type10[] = {R.string.just_missed_bonus1, R.string.just_missed_bonus2, R.string.just_missed_bonus3};
    public static final int SCORE_ltu_comment_type11[] = {R.string.small_error1, R.string.small_error2, R.string.small_error3};
    public static final int SCORE_ltu_comment_type12[] = {R.string.low_accuracy1};
    public static final int SCORE_ltu_comment_type13[] = {R.string.low_accuracy_again1, R.string.low_accuracy_again2};
    public static final int SCORE_ltu_comment_type14[] = {R.string.lower_accuracy1, R.string.lower_accuracy2};
    public static final int SCORE_ltu_comment_type15[] = {R.string.accurate1,R.string.accurate2,R.string.accurate3,R.string.accurate4,R.string.accurate5};
    public static final int SCORE_ltu_comment_type16[] = {R.string.easyphrase};
    public static final int SCORE_ltu_comment_type17[] = {R.string.hardphrase};
    /**
     * Reuses stage4b and stage4e from the stage comments above.
     */
    public static final int SCORE_ltu_comment_type18[] = {R.string.stage4b, R.string.stage4e};

    public static final int SCORE_ltu_comment_type19[] = {R.string.random1,R.string.random2,R.string.random3,R.string.random4,R.string.random5};


    ///-------- end scoring

    public static final int SCORE_MIN_COMMENTS_PER_PHRASE = 2;

    public static final String ekMukta = "fonts/EkMukta-Regular.ttf";

    /**
     * Passes the same asset path under the DEFAULT and then the MONOSPACE typeface name, one call
     * each.
     */
    public static void setFont(Context c) {
        FontsOverride.setDefaultFont(c, "DEFAULT", ekMukta);
        FontsOverride.setDefaultFont(c, "MONOSPACE", ekMukta);
    }

    /**
     * Returns a value from min to max inclusive. nextInt(max - min + 1) yields 0 to max-min, and
     * min is then added, so randInt(1, 3) gives 1, 2 or 3, and min == max always returns min. If
     * max < min, or if the span overflows (as with Integer.MIN_VALUE to Integer.MAX_VALUE), the
     * bound is zero or negative and nextInt throws IllegalArgumentException.
     */
    public static int randInt(int min, int max) {
        // A new Random is created on every call; no generator is kept between calls.
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    // Fills each ";" placeholder of the comment in turn with the ";"-separated values,
    // then strips any remaining #...# sections.
    public static String createComment(Context c, int commentID, String val, AlternativesParser alt) {

        // This runs outside the try, so an id that is not a string resource, such as -1, throws to
        // the caller. The text passes through replaceAlternatives before any placeholder is
        // filled.
        String comment = alt.replaceAlternatives(c.getResources().getString(commentID));
        // Also outside the try, so a null val throws here. split drops trailing empty strings, so
        // "a;b;;" gives two values. An empty val gives one empty value, which still uses up a
        // placeholder.
        String values[] = val.split(";");

        try {

            int len = values.length;
            Log.d("comment", "Before:" + comment);
            // Each pass replaces the leftmost remaining ';' with the next trimmed value, and
            // quoteReplacement keeps '$' and '\' literal. For example, "Score ; in ; tries" with
            // val "50; 3" becomes "Score 50 in 3 tries". Extra values are ignored; with too few
            // values, the later ';' marks stay in the text.
            for (int i = 0; i < len; i++)
                comment = comment.replaceFirst(";", java.util.regex.Matcher.quoteReplacement(values[i].trim()));

            // This runs after substitution, so a '#' inside a value takes part as well. The lazy
            // pattern removes each #...# pair together with its text, pairing marks from left to
            // right, and an unpaired last '#' stays. Only the ends are trimmed, so "Nice #x# work"
            // becomes "Nice  work" with two spaces.
            if(comment.contains("#"))
                comment = comment.replaceAll("\\#.*?\\#", "").trim();
        } catch (Exception ex) {
            // An exception inside the try is only printed. Whatever comment was built up to that
            // point is still logged and returned.
            ex.printStackTrace();
        }

        Log.d("comment", "After:" + comment);
        return comment;
    }


}
