/*
 * Lets the user pick one of several states listed in the launching intent, given as parallel lists
 * of descriptions and ids, and retrieve it through serverSync. The spinner keeps selected_id at
 * the id matching the chosen description. Confirming the warning dialog empties four local tables
 * and calls retrieveState with the user id, the chosen id and the stored MAC address. The home
 * button starts FirstActivity again, which re-runs the start-up decision.
 */
package com.lanrizo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class GetState extends Activity {
	

	public Button btnRetreiveState,btnHome;
	public Context context;
	public AlertDialog prgDialog;
	public Database db;
	public serverSync ss;
	
	/**
	 * Null until the spinner reports a selection; taken from arrSetIds at the same position, so
	 * both extras must share order and length.
	 */
	public String selected_id;
	public StatesDatabase sdt;
	public Spinner comboBox1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_state);
		context = getApplicationContext();

        // The database, sync helper and state store are opened here and used by the button
        // handlers below.
        db=new Database(this);
        db.open();
        ss= new serverSync(this);
	    ss.open();
	    
	    sdt= new StatesDatabase(this);
	    sdt.open();
	    
		// The non-cancelable waiting dialog handed to retrieveState.
		prgDialog = new AlertDialog.Builder(GetState.this).create();
		prgDialog.setMessage(getResources().getText(R.string.synch));
		prgDialog.setCancelable(false);
		
		btnRetreiveState=(Button)findViewById(R.id.btnRetreiveState);
		btnHome=(Button)findViewById(R.id.btnHome);
		comboBox1 = (Spinner) findViewById(R.id.comboBox1);  
		 
		 ArrayList<String> arrDesc =this.getIntent().getStringArrayListExtra("arrDesc");
		 final ArrayList<String> arrSetIds =this.getIntent().getStringArrayListExtra("arrIDs");
		 
		ArrayAdapter<String> arrayAdapter =  new ArrayAdapter<String>(this,
					   android.R.layout.simple_list_item_1,
					   arrDesc);
	   comboBox1.setAdapter(arrayAdapter);
	   
	   comboBox1.setOnItemSelectedListener(
		new AdapterView.OnItemSelectedListener() {
		 
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
		  int position, long id) {
		 selected_id = arrSetIds.get(position);
		}
		 
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		}
		);
	   
	   btnRetreiveState.setOnClickListener(new View.OnClickListener() {
		   
		   @Override
		   public void onClick(View v) {
			   
			   android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(GetState.this);
		 
				// set dialog message
				alertDialogBuilder.setCancelable(true);
		 		alertDialogBuilder.setMessage("The current sessions will be deleted!!! Do you want to proceed?");
			
				
				
				
				alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
			 
						// Shows the chosen id next to its description.
						Toast.makeText(getApplicationContext(),selected_id+","+comboBox1.getSelectedItem().toString(),Toast.LENGTH_SHORT).show();
		    			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		    			
				    	// The id is -1 when none is stored; it is turned into a string and parsed
				    	// back to a long for the lookup.
				    	String userid=String.valueOf(pref.getLong("userid", -1));
				    	ContentValues userCv = db.getUserDetails(Long.valueOf(userid));
				    	String user_mac_address="";
				    	// The MAC address is read before tb_userdetails is emptied just below; an
				    	// empty details row leaves it as "".
				    	if (userCv.size()>0)
						{
							
				    		user_mac_address = userCv.get("u_mac_address").toString();
				    		
						}
				    
				    	
				    	// Unlike deleteAllDB in FirstActivity, tb_phrases and tb_location are not
				    	// emptied here.
				    	db.emptyTable("tb_userdetails");
				    	db.emptyTable("tb_session");
				    	db.emptyTable("tb_session_details");
				    	db.emptyTable("tb_leader_board");
				    	ss.retrieveState(userid, prgDialog,"0",selected_id,user_mac_address, "0",false);
						
						
					}
				  });
				
				alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		 
				// create alert dialog
				android.app.AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
		   	 }
		  });
			
	   btnHome.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View view) {

               // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
               Intent intent = new Intent();
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.setClass(context, FirstActivity.class);
               context.startActivity(intent);
           }
       });

	
	}
	
}
