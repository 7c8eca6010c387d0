/*
 * Lets the user pick the test or the production database before entering the app. Each button
 * wipes every default shared preference, writes userstate 1 and the upsyn_to_production_database
 * flag, logs all entries, shows a toast and starts FirstActivity in a new task.
 */
package com.lanrizo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Map;

public class SelectDatabase extends Activity implements View.OnClickListener {
	public Button goToProd;
	public Button goToTest;

	public Context context;
	private Database db;

	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selectdatabase);

		context = getApplicationContext();
		db = new Database(context);
		db.open();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		editor = preferences.edit();

		goToProd = (Button) findViewById(R.id.goToProd);
		goToTest = (Button) findViewById(R.id.goToTest);

		goToProd.setOnClickListener(this);
		goToTest.setOnClickListener(this);

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is set because the start goes through the application context; this
	 * activity is not finished.
	 */
	public void callActivity() {
		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getApplicationContext(), FirstActivity.class);

		getApplicationContext().startActivity(intent);

	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.goToTest:

			// clear() drops all existing keys, including a stored userid, so only the two values
			// written below remain.
			editor.clear();
			editor.putInt("userstate", 1);
			// 0 selects the test database
			editor.putInt("upsyn_to_production_database", 0);
			editor.apply();

			// The dump is wrapped so a failure while logging cannot stop the navigation; apply()
			// updates the in-memory values at once, so the dump already shows the new ones.
			try {

				Map<String, ?> allEntries = preferences.getAll();

				for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
					Log.d("map values",
							entry.getKey() + ": " + entry.getValue().toString());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			Toast.makeText(getApplicationContext(), "Going to test",
					Toast.LENGTH_SHORT).show();

			callActivity();
			break;

		case R.id.goToProd:

			editor.clear();
			editor.putInt("userstate", 1);
			// 1 selects the production database
			editor.putInt("upsyn_to_production_database", 1);
			editor.apply();
			try {

				Map<String, ?> allEntries = preferences.getAll();

				for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
					Log.d("map values",
							entry.getKey() + ": " + entry.getValue().toString());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			Toast.makeText(getApplicationContext(), "Going to prod",
					Toast.LENGTH_SHORT).show();

			callActivity();
			break;

		}
	}

}
