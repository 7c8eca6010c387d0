/*
 * A static logging switch and writer. enableLogging sets a flag shared by every caller. write
 * checks that flag, creates the folder when needed and opens the file in append mode for each
 * line. writeLog adds the user id before the keystroke log.
 */
package com.lanrizo;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * Appends lines to a log file on external storage (vkb_logs/vkb_log.txt, beside the database
 * export's vkb_database). Nothing is written unless logging is enabled, and a failed write is only
 * reported to logcat, so callers such as Database never see an exception.
 */
public class FileOperations {

	/**
	 * Static, so one call to enableLogging holds for every caller in the process. It is false
	 * until enableLogging(true) is called.
	 */
	private static boolean loggingEnabled = false;

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}

	/**
	 * One line: the current time in milliseconds, a tab, then the text.
	 */
	public static void write(String text) {
		if (!loggingEnabled)
			return;
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/vkb_logs");
			// The result is not checked; if the folder cannot be made, the FileWriter below throws
			// and the catch logs it.
			dir.mkdirs();
			// true appends, so earlier lines are kept across calls and runs.
			FileWriter out = new FileWriter(new File(dir, "vkb_log.txt"), true);
			out.write(System.currentTimeMillis() + "\t" + text + "\n");
			out.close();
		} catch (Exception e) {
			Log.e("FileOperations", "Could not write the log: " + e.getMessage());
		}
	}

	/**
	 * The keystroke log of a phrase, for the given user.
	 */
	public static void writeLog(String log, long userID) {
		write("Keystroke log uid-" + userID + ": " + log);
	}
}
