/*
 * Lets the current user edit a profile of screen name, age, phone, gender, district and location,
 * prefilled from the local database row for the user id kept in default shared preferences.
 * onCreate loads that row and turns its stored location id into district and location names. It
 * then fills a district spinner whose selection rebuilds the location spinner through resetCity,
 * and the saved names pick the preselected item in both. The save button checks five required
 * fields, writes the row flagged as not synced, copies the name to the leaderboard record and
 * opens the Leaderboard screen when the update changed a row.
 */
package com.lanrizo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class Registration extends Activity {

	EditText name, age, phone;
	Spinner district, location;
	Database db = new Database(this);
	SharedPreferences prefs;
	long userid;
	RadioButton male, female, other;
	RadioGroup gender;
	/**
	 * District and location names of the stored profile, used to preselect the spinners; they stay
	 * null when there is no profile row or the location lookup comes back empty, and then no
	 * spinner item matches them.
	 */
	String distN;
	String locN;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A missing userid preference yields 0.
		userid = prefs.getLong("userid", 0);
		
		ContentValues userCv = db.getUserDetails(userid);
		
		name = (EditText)findViewById(R.id.screenname);
		age = (EditText)findViewById(R.id.age);
		phone = (EditText)findViewById(R.id.phone);
		male = (RadioButton)findViewById(R.id.male);
		female = (RadioButton)findViewById(R.id.female);
		other = (RadioButton)findViewById(R.id.other);
		gender = (RadioGroup)findViewById(R.id.gender);
		
		AppConsts.setFont(this);
		
		// With no row for the user, every field stays blank.
		if(userCv.size() > 0){
			// A value counts as empty when it is absent or holds the literal text "null".
			if(userCv.get("u_username") != null && !userCv.get("u_username").toString().equals("null")){
				name.setText(userCv.get("u_username").toString());
			}
			else{
				name.setText("");
			}
			if(userCv.get("u_age") != null && !userCv.get("u_age").toString().equals("null")){
				age.setText(userCv.get("u_age").toString());
			}
			else{
				age.setText("");
			}
			if(userCv.get("u_phone") != null && !userCv.get("u_phone").toString().equals("null")){
				phone.setText(userCv.get("u_phone").toString());
			}
			else{
				phone.setText("");
			}
			// Gender is saved as the chosen radio button's label text, so here it is compared with
			// the male, female and other string resources; any other value leaves the group
			// unchecked.
			if(userCv.get("u_gender") != null && !userCv.get("u_gender").toString().equals("null")){
				if(userCv.get("u_gender").toString().equals(getString(R.string.male))){
					gender.check(R.id.male);
				}else if(userCv.get("u_gender").toString().equals(getString(R.string.female))){
					gender.check(R.id.female);
				}else if(userCv.get("u_gender").toString().equals(getString(R.string.other))){
					gender.check(R.id.other);
				}
			}
			
			int userLocation = Integer.valueOf(userCv.get("u_location").toString());
			// An id of 0 or less means no location, and "None" then preselects any spinner entry
			// with that text.
			if(userLocation > 0){
				ContentValues cLocation = db.getLocationById(userLocation);
				if(cLocation.size() > 0){
					distN = cLocation.get("loc_district").toString();
					locN = cLocation.get("loc_name").toString();
				}
			}
			else{
				distN = "None";
				locN = "None";
			}
		}
		
		// Safe to call before the spinners are looked up, because the handler reads those fields
		// only when the button is clicked.
		addListenerOnButton();
		
		district  = (Spinner)findViewById(R.id.location); 
		location = (Spinner)findViewById(R.id.location_name);

        // Index 0 is always the placeholder, which the save check treats as nothing chosen.
        ArrayList<String> districtArray =  new ArrayList<String>();
        districtArray.add(getString(R.string.option_select));
        
        ArrayList<String> dis = db.getAllDistricts();
        if(dis.size() > 0){
        	districtArray.addAll(dis);
        }
        
        ArrayAdapter<String> distAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, districtArray);
        district.setAdapter(distAdapter);
        
        // Case-insensitive match on the stored district name; the listener attached below rebuilds
        // the location spinner for whichever district ends up selected.
        for (int i = 0; i < district.getCount(); i++) {
        	if(district.getItemAtPosition(i).toString().equalsIgnoreCase(distN)){
        		district.setSelection(i);
		    	break;
		    }
        }
        
        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position,long id) {

                String districtName =  district.getSelectedItem().toString();
                
                resetCity(districtName);

            }

            public void onNothingSelected(AdapterView<?> parent) {}
            
        });
        
        // Touching any gender button removes the red marking that a failed save puts on the group;
        // returning false lets the touch still check the button.
        male.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	gender.setBackgroundColor(Color.TRANSPARENT);
            	male.setTextColor(Color.BLACK);
            	female.setTextColor(Color.BLACK);
            	other.setTextColor(Color.BLACK);
            	return false;
            }
        });
        
        female.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	gender.setBackgroundColor(Color.TRANSPARENT);
            	male.setTextColor(Color.BLACK);
            	female.setTextColor(Color.BLACK);
            	other.setTextColor(Color.BLACK);
            	return false;
            }
        });
        
        other.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	gender.setBackgroundColor(Color.TRANSPARENT);
            	male.setTextColor(Color.BLACK);
            	female.setTextColor(Color.BLACK);
            	other.setTextColor(Color.BLACK);
            	return false;
            }
        });
	}
	
	/**
	 * Rebuilds the location spinner for one district: the placeholder first, then its locations,
	 * or a single "None" entry when it has none, so a district without rows gives [placeholder,
	 * "None"]. It then selects the entry matching the stored location name, so the saved location
	 * reappears only under its own district.
	 */
	public void resetCity(String disName){
		
		ArrayList<String> locationArray =  new ArrayList<String>();
	    ArrayList<String> locCur = db.getLocationsByDistricts(disName);
	    locationArray.add(getString(R.string.option_select));
	    
	    if(locCur.size() > 0){
	    	locationArray.addAll(locCur);
	    }
	    else{
	    	locationArray.add("None");
	    }

	    ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, locationArray);
	    location.setAdapter(cityAdapter);
	    
	    for (int i = 0; i < location.getCount(); i++) {
        	if(location.getItemAtPosition(i).toString().equalsIgnoreCase(locN)){
        		location.setSelection(i);
		    	break;
		    }
        }

	}
	
	public void addListenerOnButton() {
		 
		final Button button = (Button) findViewById(R.id.button_1);
	
		button.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				
				// Counts passing checks; all five (name, age, district, location, gender) must
				// pass before anything is saved, and each failing field is marked in red instead.
				int fieldCount = 0;
				
				// The name needs at least three characters: "Al" fails, is cleared and shows the
				// minimum-length hint in red.
				if(name.length() != 0 && name.length() > 2){
					fieldCount++;
				}
				else if(name.length() == 0){
					name.setText("");
					name.setHint(R.string.enter_username);
					name.setHintTextColor(Color.RED);
				}
				else if(name.length() < 3){
					name.setText("");
					name.setHint(R.string.min_3_chars);
					name.setHintTextColor(Color.RED);
				}
				
				if(age.length() != 0 ){
					fieldCount++;
				}
				else if(age.length() == 0){
					age.setText("");
					age.setHint(R.string.enter_age);
					age.setHintTextColor(Color.RED);
				}
				
				// The placeholder means no choice, so the spinner is tinted and reset to index 0.
				if(!district.getSelectedItem().toString().equals(getString(R.string.option_select))){
					fieldCount++;
				}
				else{
					district.setBackgroundColor(Color.rgb(255, 203, 203));
					district.setSelection(0);
				}

				if(!location.getSelectedItem().toString().equals(getString(R.string.option_select))){
					fieldCount++;
				}
				else{
					location.setBackgroundColor(Color.rgb(255, 203, 203));
					location.setSelection(0);
				}
				
				// Any of the three buttons counts; with none checked the group is tinted and all
				// labels turn red until one is touched.
				if(gender.getCheckedRadioButtonId() == R.id.male || gender.getCheckedRadioButtonId() == R.id.female || gender.getCheckedRadioButtonId() == R.id.other){
					fieldCount++;
				}
				else{
					gender.setBackgroundColor(Color.rgb(255, 203, 203));
					male.setTextColor(Color.RED);
					female.setTextColor(Color.RED);
					other.setTextColor(Color.RED);
				}
				
				if(fieldCount >= 5){
					
					// The id is looked up by location and district name together, and "0" is
					// stored when no match is found.
					ContentValues locC = db.getIdByLocation(location.getSelectedItem().toString(), district.getSelectedItem().toString());
					String location_id = "0";
					location.getSelectedItem().toString();
					if(locC.size() > 0){
						location_id = locC.get("loc_id").toString();
					}
					
					RadioButton rb = (RadioButton) findViewById(gender.getCheckedRadioButtonId());
					ContentValues cv = new ContentValues();
					cv.put("u_username", name.getText().toString());
					cv.put("u_age", age.getText().toString());
					
					// Phone is optional; when empty, the update values carry no phone column.
					if(phone.length() != 0){
						cv.put("u_phone", phone.getText().toString());
					}
					
					cv.put("u_location", location_id);
					cv.put("u_gender", rb.getText().toString());
					// Flags the row with the not-synced constant because its contents just
					// changed.
					cv.put("u_synched", AppConsts.NOTSYNCED);
					
					int row_affected = db.updateUserDetails(cv, userid);
					
					// The leaderboard copy of the name is updated whatever the result of the
					// profile update.
					ContentValues lb_cv = new ContentValues();
					lb_cv.put("lb_username", name.getText().toString());
					db.updateLB_UserDetails(lb_cv, userid);
					
					if(row_affected > 0){
						// Started from the application context, which requires
						// FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP removes activities above an existing
						// Leaderboard in its task.
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(getApplicationContext(), Leaderboard.class);
						getApplicationContext().startActivity(intent);
					}
					else{
						// When no row was updated the screen stays open with a short message.
						Toast.makeText(getApplicationContext(), "Did not update userdetails", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	 
	}
	
}
