/*
 * Decides at launch which screen the app opens next. onCreate builds the shared helpers (server
 * sync, database, waiting dialog, preference editor) and keeps them in static fields. It then
 * calls findTheStartingPoint, which has whatIsMyCurrentState inspect the stored user id and the
 * downloaded tables and write a numeric "userstate" preference. The switch reads that value back
 * and either starts the landing screen or the database selection screen, requests a new user, or
 * stays here. deleteAllDB wipes the tables and preferences and restarts this activity so the whole
 * decision runs again. recordScreenSpecs writes measured display figures into the user's details
 * row.
 */
package com.lanrizo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirstActivity extends Activity {

    /**
     * Public static and assigned only in onCreate, so they are null until an instance of this
     * activity has been created.
     */
    public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	public static FirstActivity me;
	private float lastX;
    private ViewFlipper viewFlipper;

	public static AlertDialog prgDialog;
	public static ContentValues cv;
	/**
	 * Holds the value last read from the "userstate" preference in findTheStartingPoint.
	 */
	public static int userState;
    public static Database db;
	public static serverSync ss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);

		Log.d("dbgm","In first activity oncreate");
		ss= new serverSync(this.getApplicationContext());

		cv = new ContentValues();
        db=new Database(this);

		LayoutInflater layoutInflaterAndroid = getLayoutInflater();
		View mView = layoutInflaterAndroid.inflate(R.layout.sync_dialog,
				null);
		// Built before findTheStartingPoint runs, because state 1 hands this dialog to
		// makeNewUser.
		prgDialog = createDialog(); // instantiating the waiting dialog
		prgDialog.setCancelable(false);
        // Must be set before recordScreenSpecs and findTheStartingPoint, which both read and write
        // through these fields.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        // Forced on at every launch, so the check at the top of findTheStartingPoint finds true.
        editor.putBoolean("enable_logging", true);
        editor.apply();

        addListenerOnButton();

        me=this;

        AppConsts.setFont(this);

        // On a first launch no "userid" is stored yet, so the update is made with id -1.
        recordScreenSpecs();

        // Runs last because it depends on every field set above.
        findTheStartingPoint();

	}
	
	/**
	 * Empties six local tables and clears every preference with a synchronous commit. It then
	 * starts a fresh FirstActivity from the application context, which needs
	 * FLAG_ACTIVITY_NEW_TASK, and finishes this one, so the start-up decision runs again over
	 * emptied storage.
	 */
	public void deleteAllDB()
	{
		db.emptyTable("tb_userdetails");
		db.emptyTable("tb_session");
		db.emptyTable("tb_session_details");
        db.emptyTable("tb_phrases");
        db.emptyTable("tb_location");
        db.emptyTable("tb_leader_board");

		 editor.clear();
		 editor.commit();

           Intent reloadIntent=new Intent();
          reloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          reloadIntent.setClass(getApplicationContext(), FirstActivity.class);
          getApplicationContext().startActivity(reloadIntent);
          finish();
	}


	/**
	 * Returns the dialog unshown, with the sync_dialog layout as its content; callers set
	 * cancelability and decide when to show it.
	 */
	public AlertDialog createDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				FirstActivity.this);
		// Get the sync dialog view
		LayoutInflater layoutInflaterAndroid = getLayoutInflater();
		View mView = layoutInflaterAndroid.inflate(R.layout.sync_dialog, null);
		alertDialogBuilder.setView(mView);

		return alertDialogBuilder.create();

	}

    /**
     * Any positive id is valid; zero and the -1 default used for a missing "userid" are rejected.
     */
    private static boolean isValidUID(long id) {
        if (id > 0)
            return true;
        else
            return false;
    }


	/**
	 * Checks the stored values in shared preference and 
	 * in the database and determines from which section
	 * of the app should the user be allowed in
	 */
	public void findTheStartingPoint()
	{
        // Copies the stored flag into FileOperations' logging switch.
        if(preferences.getBoolean("enable_logging", false) == true)
            FileOperations.enableLogging(true);
        else
            FileOperations.enableLogging(false);

		// Must run first: it writes the "userstate" value read below.
		whatIsMyCurrentState();

        try{
            Map<String,?> values = preferences.getAll();

            for(Map.Entry<String,?> entry : values.entrySet()){

            }
        }catch(Exception e)
        {e.printStackTrace();}

        // whatIsMyCurrentState writes this key on every path (1, 2, 3 or 16). apply updates the
        // in-memory preferences at once, so the value read here is the one it just chose.
        userState = preferences.getInt("userstate", 1);
        Log.d("dbgm", "User state: " + userState);

		try{
            // Implicit intent matched by the action string. If nothing matches, startActivity
            // throws, and the catch below only prints the trace.
            Intent intent_landingscreen= new Intent(".LandingScreen");

            switch(userState)
            {
                case 1:
                    Log.d("dbgm", "User state: fresh download");
                    // get user details and add the new user to server
                    System.out.println("mac address::"+getMacAddr());
                    // Contacts the server only when online; otherwise checkConnectivity has
                    // already shown a toast and the user stays here.
                    if(checkConnectivity()) {
                        ss.makeNewUser(getMacAddr(), prgDialog);
                    }
                    break;

                case 2:
                    // landing screen
                    startActivity(intent_landingscreen);
                    break;

                case 3:
                    // after selecting keyboard user should go directly to landing screen
                    Log.d("dbgm","State set to beyond 'select keyboard'");
                    startActivity(intent_landingscreen);
                    break;

                case 9:
                    // take him STRAIGHT to Retrieve user scren
                    Intent intent_cloudselect= new Intent();
                    intent_cloudselect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent_cloudselect.setClass(getApplicationContext(), SelectDatabase.class);
                    getApplicationContext().startActivity(intent_cloudselect);
                    break;

                // These states leave the user on this screen; for 16, whatIsMyCurrentState has
                // already made the reload button visible.
                case 13:
                case 15:
                case 16:
                    // stay on this screen; state 16 shows the reload button
                    break;

                // Any other state opens the landing screen, the same as 2 and 3.
                default:
                    startActivity(intent_landingscreen);


            }
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

    /**
     * Checks from database if  user or phrases table are present
     * Then checks current state of user based on SD table info
     */
    public void whatIsMyCurrentState()
    {
        // Prefers the cached id and falls back to the database, caching what it finds there.
        long user_id =preferences.getLong("userid",-1);
        if(!isValidUID(user_id))
        {
            user_id=db.getUserId();
            // With no valid id anywhere, the state is 1 and the table checks are skipped.
            if(!isValidUID(user_id)) {
                Log.d("dbgm", "No user-id: " );
                editor.putInt("userstate", 1);
                editor.apply();
                return;
            }
            else
            {
                Log.d("dbgm", "User id found: "+user_id);

                editor.putLong("userid", user_id);
                editor.apply();
            }
        }

        boolean userAndPhrasesPresent=db.checkUserandPhrases(user_id);
        boolean sessionDownloaded=db.isSessionTableDownloaded(user_id);
        boolean sdtDownloaded=db.isSDTDownloaded(user_id);
        boolean tappojisDownloaded=db.isTRDownloaded(user_id);



        // All four downloads must be present to reach state 2 or 3; if any one is missing, the
        // state is 16.
        if(userAndPhrasesPresent && sessionDownloaded && sdtDownloaded  && tappojisDownloaded)
        {
            // user and phrases POSSIBLY present in table
            // if first attempt at game, go into 'select-keyboard'..else go into landing screen

            boolean firstAttemptAtGame=isThisFirstAttemptOnGame(user_id);

            if(firstAttemptAtGame)
            {


                // The first column of the first row is used below as the keyboard id. A null or
                // empty result means state 2.
                int[][] training_status=db.getTrainingStatus(user_id, -1);

                if(training_status==null || training_status.length==0) {
                    editor.putInt("userstate", 2);
                    editor.apply();
                    // Re-recorded here because the valid userid is now cached, unlike during the
                    // earlier call in onCreate.
                    recordScreenSpecs();

                }

                else
                {

                    editor.putInt("userstate", 3);
                    editor.apply();
                    Log.d("dbgm", "KBID: " + training_status[0][0]);
                    // Filled only once, so an existing keyboard choice is kept. The name and IME
                    // name come from the keyboard details row for that id.
                    if (preferences.contains("selectedkeyboard") == false) {
                        // This local cv hides the static field of the same name.
                        ContentValues cv = db.getKeyboardDetails(training_status[0][0]);
                        editor.putString("selectedkeyboard", cv.getAsString("keyboard_name"));
                        editor.putString("selectedkeyboardime", cv.getAsString("keyboard_ime_name"));
                        editor.apply();
                    }
                }




            }
            else {
                editor.putInt("userstate", 3);
                editor.apply();
            }
            
        }
        else
        {

           
            // Shown only when data is incomplete. A click needs connectivity, then wipes
            // everything and restarts through deleteAllDB.
            Button reload=(Button)findViewById(R.id.btnReload);
                reload.setVisibility(View.VISIBLE);
                reload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        if (checkConnectivity()) {
                            deleteAllDB();
                        } else
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.no_net_connection), Toast.LENGTH_SHORT).show();

                    }
                });
            editor.putInt("userstate", 16);
            editor.apply();

        }
    }


    /**
     * Reads screen specs and stores them in the user details
     */
    public void recordScreenSpecs()
    {
        // Stays -1 when no id is cached yet.
        long user_id =preferences.getLong("userid",-1);

        // capture device specs
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        double x = 0, y = 0;
        float LPI=0,SPI=0;

        // Physical pixels per inch along each axis, used below to turn raw pixel counts into
        // inches.
        LPI = metrics.ydpi;
        SPI = metrics.xdpi;



        float dpi=metrics.densityDpi;
        // The first estimate uses densityDpi for both axes. For example, 1080x1920 at 480 dpi
        // gives sqrt(2.25² + 4²) = sqrt(21.0625) ≈ 4.59 inches. The int/float mix divides as
        // float.
        x=Math.pow(screenWidth/(dpi), 2);
        y=Math.pow(screenHeight/(dpi), 2);
        double screenInches1 = Math.sqrt(x+y);


        Log.d("dbgm","Screen size: width-"+screenWidth+", height-"+screenHeight+ ", density-" + dpi +", screen diagonal-"+screenInches1);

        // device's physical size
        float mWidthPixels = 0;
        // These stay 0 below API 14, where neither branch runs, which makes the second diagonal 0.
        float mHeightPixels = 0;

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();



        try
        {
            // API 14 to 16 reads the raw size through reflection; any exception is ignored and the
            // zeros are left in place.
            if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)
            {
                mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            }
        }

        catch(Exception ignored)
        {
        }


        try
        {
            // API 17 and up reads the display's real size through reflection, again ignoring
            // failures.
            if (Build.VERSION.SDK_INT >= 17)
            {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            }
        }

        catch(Exception ignored)
        {
        }

        // The second estimate uses each axis' own density. For example, 1080 px at 440 xdpi is
        // about 2.45 inches wide.
        x=Math.pow(mWidthPixels/SPI, 2);
        y=Math.pow(mHeightPixels/LPI, 2);
        screenInches1 = Math.sqrt(x+y);


        Log.d("dbgm","Screen size: width-"+mWidthPixels+", height-"+mHeightPixels+ ", density-" + metrics.density +", screen diagonal-"+screenInches1);


        ContentValues cv=new ContentValues();

        cv.put("u_screensize", screenWidth+ "\u3405" + screenHeight
                + "\u3405" + SPI
                + "\u3405" + LPI
                + "\u3405" + dpi
                + "\u3405" + Math.round(mWidthPixels)
                + "\u3405" + Math.round(mHeightPixels)
                + "\u3405" + metrics.density
                + "\u3405" + metrics.scaledDensity
                + "\u3405" + String.format("%.2f", screenInches1));


        // Marks the row NOTSYNCED, since its content has just changed.
        cv.put("u_synched",AppConsts.NOTSYNCED);



        int row_affected=db.updateUserDetails(cv, user_id);

        // Only success is logged; zero affected rows, such as no row for -1, pass silently.
        if(row_affected>0)
            Log.d("dbgm", "success screen size");

    }

    private boolean isThisFirstAttemptOnGame(long user_id) {
       return true;
    }

    public void addListenerOnButton() {
	}




	 /**
	  * Finds the interface named "wlan0" and formats its hardware address as colon-separated hex.
	  * Without a wlan0 interface, or on an exception, it returns the default string; if wlan0 has
	  * no hardware address, it returns "". toHexString does not pad, so the bytes 0x0A and 0x1B
	  * give "a:1b".
	  */
	 public static String getMacAddr() {
         String result = "02:00:00:00:00:00";
         try {
             List<NetworkInterface> interfaces = Collections
                     .list(NetworkInterface.getNetworkInterfaces());
             for (NetworkInterface nif : interfaces) {
                 if (!nif.getName().equalsIgnoreCase("wlan0"))
                     continue;

                 byte[] macBytes = nif.getHardwareAddress();
                 if (macBytes == null) {
                     return "";
                 }

                 StringBuilder res1 = new StringBuilder();
                 for (byte b : macBytes) {
                     // Masking with 0xFF turns signed bytes into 0 to 255; for example, -1 becomes
                     // "ff".
                     res1.append(Integer.toHexString(b & 0xFF) + ":");
                 }

                 // Removes the trailing colon left by the loop.
                 if (res1.length() > 0) {
                     res1.deleteCharAt(res1.length() - 1);
                 }
                 result = res1.toString();
                 break;
             }
         } catch (Exception e) {
             // fall back to the default address
         }
         return result;
     }
 

	@Override
	protected void onStart() {
		super.onStart();

	}

	
	private boolean isUserDataComplete() {
		return true;
	}
	/**
	 * Returns true unless there is no active network or it is not connected. On false it also
	 * shows a long toast, so callers need no message of their own.
	 */
	public boolean checkConnectivity() {
		boolean enabled = true;

		ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ninfo = CM.getActiveNetworkInfo();
		if (ninfo == null || !ninfo.isConnected()) {
			Toast.makeText(getBaseContext(),
					"No Internet connection available!!! \n"
							+ " Please connect to internet !!!", Toast.LENGTH_LONG).show();
			enabled = false;
		}


		return enabled;
	}

	
}
