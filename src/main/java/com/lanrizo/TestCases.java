/*
 * Test screen with three buttons: one returns to FirstActivity, one saves a named state through
 * StatesDatabase and one fetches stored states. Both StatesDatabase calls get the same progress
 * dialog, built once in onCreate with a sync message and made non-cancelable.
 */
package com.lanrizo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class TestCases extends Activity implements View.OnClickListener {
	public Button saveState;
	public Button gotoHome;
	public EditText txtStateDesc;
	public Button getState;
	
	public Context context;
	private Database db;
	private StatesDatabase sdt;

    public ProgressDialog prgDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_test_cases);
		context = getApplicationContext();
		db = new Database(context);
		db.open();
		
		sdt = new StatesDatabase(this);
		sdt.open();
		
		prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getResources().getText(R.string.synch));
        prgDialog.setCancelable(false);

		saveState = new Button(this);
		saveState = (Button) findViewById(R.id.btnSaveState);
		getState = (Button) findViewById(R.id.btnGetState);
		gotoHome = (Button) findViewById(R.id.btnHome);

		txtStateDesc = (EditText) findViewById(R.id.txtStateDesc);
		
		saveState.setOnClickListener(this);
		getState.setOnClickListener(this);
		gotoHome.setOnClickListener(this);
		
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHome:

			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, FirstActivity.class);

			context.startActivity(intent);
			break;
			
		case R.id.btnSaveState:
			
			// A state is saved only when a name was typed; an empty box shows an inline error and
			// nothing is sent. The name travels through the state_description field, set just
			// before the save call.
			if(!txtStateDesc.getText().toString().equals("")){
				sdt.state_description = txtStateDesc.getText().toString();
				sdt.saveStateOnServer(3, prgDialog, 0);
			}
			else{
				txtStateDesc.setError("Please enter a name");
			}

			break;
			
		case R.id.btnGetState:
			
			// Fetches states passing empty strings for all three text arguments.
			sdt.getStates("", prgDialog, "", "");
			break;
		}

	}
}
