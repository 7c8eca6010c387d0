package io.zalvilix.pro.swarchakra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.zalvilix.pro.swarchakra.model.TutorialModel;
import io.zalvilix.pro.swarchakra.tasks.InitializeSDK;
import io.zalvilix.pro.swarchakra.ui.activity.IntroTuteViewActivity;
import io.zalvilix.pro.swarchakra.ui.activity.TuteViewActivity;
import io.zalvilix.pro.swarchakra.ui.activity.UserTuteListActivity;
import io.zalvilix.pro.swarchakra.util.FileUtils;
import io.zalvilix.pro.swarchakra.util.LogUtils;
import io.zalvilix.pro.swarchakra.util.LoginUtils;

import java.io.IOException;

/*
Zalvilix SDK class in order to expose SDK in simpler manner
 */


public class ZalvilixSDK {

    /**
     * Values for zalvilixType in launchZalvilix; any other value opens the default view.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_INTRO = 1;

    static ZalvilixSDK sdkInstance;
    /**
     * Created on the first call and reused after that.
     */
    static ZalvilixSDK getSDKInstance(){
        if(sdkInstance == null)
            sdkInstance = new ZalvilixSDK();
        return sdkInstance;
    }

    /**
     * Runs the SDK setup as an async task, so it may not be done when this method returns.
     */
    public static void initialize(Context context){
        new InitializeSDK().execute(context);
    }

    /**
     * Lauches TUTE View; which is viewing tuts
     * @param tuteId id of the tute we want to view
     * @param langCode Language in which we want to lauch the tuteVIew
     * @param zalvilixType TYPE_INTRO launches the intro view, anything else the default view
     * @param isOnline if False SDK will try to load the zalvilix from local assets
     *                 folder. If not present an error is logged
     * @param requestCode RequestCode passed to startActivityForResult
     */
    public static void launchZalvilix(long tuteId,String langCode,int zalvilixType,
                                    boolean isOnline, int requestCode,Context context){
        // Nothing is launched unless the user is logged in; otherwise only an error is logged.
        if(LoginUtils.isUserLoggedIn) {
            if(langCode==null||langCode.trim().isEmpty())
                langCode = "em";
            if (!isOnline){
                String tuteDir = TutorialModel.isInCache(tuteId,context);
                if (tuteDir == null){
                    // On a cache miss the bundled "<tuteId>.tips" asset is unzipped into the cache
                    // under the tute id.
                    tuteDir = TutorialModel.getCacheTuteDir(context)+String.valueOf(tuteId);
                    try {
                        FileUtils.unzipFromAssets(String.valueOf(tuteId)+".tips",tuteDir,context);
                        TutorialModel.updatePaths(tuteDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.LOGE("ZalvilixSDK","Failed to Open Zalvilix. Check if mentioned zalvilix is present in assets/tippies folder");
                    }
                }
            }
            // The context must be an Activity, because it is cast to one to call
            // startActivityForResult.
            switch(zalvilixType){
                case TYPE_INTRO:
                    Intent myIntent1 = new Intent(context, IntroTuteViewActivity.class);
                    myIntent1.putExtra("tuteId", tuteId);
                    myIntent1.putExtra("langCode", langCode);
                    myIntent1.putExtra("isOnline", isOnline);
                    ((Activity)context).startActivityForResult(myIntent1,requestCode);
                    break;
                case TYPE_DEFAULT:
                default:
                    Intent myIntent2 = new Intent(context, TuteViewActivity.class);
                    myIntent2.putExtra("tuteId",tuteId);
                    myIntent2.putExtra("langCode",langCode);
                    myIntent2.putExtra("isOnline",isOnline);
                    ((Activity)context).startActivityForResult(myIntent2,requestCode);
                    break;
            }
        }
        else{
            LogUtils.LOGE("ZalvilixSDK","Please enter correct login credentials");
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    /*
    UTILITY FUNCTIONS.
     */
    ///////////////////////////////////////////////////////////////////////////////////////
    public static void showMyZalvilixList(Context context){
        Intent myIntent = new Intent(context, UserTuteListActivity.class);
        context.startActivity(myIntent);
    }
}
