/*
 * One-time setup run off the main thread with the given Context. It unpacks the bundled tap
 * gesture and any offline tutorials from the app's assets into the cache. It then logs in with
 * credentials from the host app's manifest meta-data, unless a login is already recorded. Each
 * extraction catches its own IOException, so a failed extraction does not prevent the login.
 */
package io.zalvilix.pro.swarchakra.tasks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import io.zalvilix.pro.swarchakra.entity.api.result.LoginBody;
import io.zalvilix.pro.swarchakra.model.TutorialModel;
import io.zalvilix.pro.swarchakra.model.UserModel;
import io.zalvilix.pro.swarchakra.util.FileUtils;
import io.zalvilix.pro.swarchakra.util.GestureUtils;
import io.zalvilix.pro.swarchakra.util.LogUtils;
import io.zalvilix.pro.swarchakra.util.LoginUtils;

import java.io.IOException;
import java.io.InputStream;

public class InitializeSDK extends AsyncTask<Context, Void, Void> {
    @Override
    protected Void doInBackground(Context... params) {

        setupSDK(params[0]);

        return null;
    }

    boolean setupSDK(Context context) {
        extractGesture(context);
        extractOfflineTutes(context);
        // Read once from the static flag in LoginUtils; when it is true, no login request is made.
        boolean isUserLoggedIn = LoginUtils.isUserLoggedIn;
        try {
            if (!isUserLoggedIn) {
                // Credentials are read from the host app's manifest meta-data
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(
                                context.getPackageName(),
                                PackageManager.GET_META_DATA
                        );
                // Both values must be non-blank before a login is attempted. A manifest without
                // meta-data has neither.
                String username = ai.metaData == null ? null : (String) ai.metaData.get("io.zalvilix.pro.username");
                String password = ai.metaData == null ? null : (String) ai.metaData.get("io.zalvilix.pro.password");
                if (username != null && !username.trim().isEmpty() &&
                        password != null && !password.trim().isEmpty()) {

                    // A login counts only when a body with a token comes back. Otherwise the same
                    // error is logged as for missing credentials.
                    LoginBody loginBody = UserModel.login(username, password, true);

                    if (loginBody != null && loginBody.getToken() != null) {
                        LoginUtils.saveLoginDetails("zalvilix", loginBody, context);
                        return true;
                    } else {
                        LogUtils.LOGE("ZalvilixSDK", "Login failed. Check username and password");
                        return false;
                    }
                } else {
                    LogUtils.LOGE("ZalvilixSDK", "Login failed. Check username and password");
                    return false;
                }
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.LOGE("ZalvilixSDK", "Login failed. Check username and password");
            return false;
        }
    }

    void extractGesture(Context context) {
        // The gesture is marked downloaded only after unzipping succeeds, so a failed extraction
        // is tried again on the next run.
        if (!GestureUtils.isGestureDownloaded("tap", context)) {
            String tapDir = GestureUtils.getGestureDir("tap", context);
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("tap.zip");
                FileUtils.unzipFromInputStream(inputStream, tapDir, context);
                GestureUtils.setGestureDownloaded("tap", context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void extractOfflineTutes(Context context) {
        try {
            // Offline tutorials are assets under tippies, named by tutorial id with a .tips
            // extension. For example, 42.tips gives id 42. If that tutorial is not cached yet, it
            // is unzipped into the cache root plus "42", and that directory is then passed to
            // updatePaths.
            String[] zalvilixList = context.getAssets().list("tippies");
            for (String zalvilix : zalvilixList) {
                if (zalvilix.endsWith(".tips")) {
                    String zalvilixId = zalvilix.replace(".tips", "");
                    // The name before .tips must be numeric for Long.parseLong. A tutorial that is
                    // already cached is not extracted again.
                    String zalvilixDir = TutorialModel.isInCache(Long.parseLong(zalvilixId), context);
                    if (zalvilixDir == null) {
                        zalvilixDir = TutorialModel.getCacheTuteDir(context) + zalvilixId;
                        FileUtils.unzipFromAssets(zalvilix, zalvilixDir, context);
                        TutorialModel.updatePaths(zalvilixDir);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
