/*
 * Walks the speed benchmark XML resource with a pull parser. It remembers the session type and
 * keyboard id from the root element, then inserts one database row per benchmark element using
 * those values. Only start tags are looked at; all other events are skipped until the end of the
 * document.
 */
package com.lanrizo;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads data that ships with the app as XML resources into the database.
 */
public class xmlParsers {

	/**
	 * Inserts every benchmark of res/xml/speed_benchmarks.xml into tb_speed_benchmark: its phrase
	 * sequence number and speed in characters per minute, with the session type and keyboard id
	 * of the root element. Returns the number of rows inserted.
	 */
	public int getSpeedbenchmarksFromXML(Context context) {
		Database db = new Database(context);
		int inserted = 0;
		// These stay 0 until the root element is read, so a benchmark placed before it would be
		// stored with 0 for both.
		int sessionType = 0;
		int keyboardId = 0;
		XmlResourceParser parser = context.getResources().getXml(R.xml.speed_benchmarks);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if (parser.getName().equals("speedbenchmarks")) {
						// A missing attribute gives null, and parseInt throws on it, which ends
						// the walk through the catch below.
						sessionType = Integer.parseInt(parser.getAttributeValue(null, "stype"));
						keyboardId = Integer.parseInt(parser.getAttributeValue(null, "keyboard"));
					} else if (parser.getName().equals("benchmark")) {
						int seq = Integer.parseInt(parser.getAttributeValue(null, "seq"));
						int cpm = Integer.parseInt(parser.getAttributeValue(null, "cpm"));
						// -1 from the insert marks a row that was not stored, and it is not
						// counted.
						if (db.insertBenchMarkValues(sessionType, seq, keyboardId, cpm) != -1)
							inserted++;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.e("speed", "Could not read the speed benchmarks: " + e.getMessage());
		} finally {
			// Closed in finally, so the parser is released whether parsing succeeded or not.
			parser.close();
		}
		Log.d("speed", "Benchmarks inserted: " + inserted);
		return inserted;
	}
}
