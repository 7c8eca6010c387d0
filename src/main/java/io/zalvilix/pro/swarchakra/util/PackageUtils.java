/*
 * Wraps the Android PackageManager, taken from the Context given to the constructor, to look up
 * installed packages by package name and to launch them. Each lookup catches NameNotFoundException
 * and returns false or null instead of throwing, so callers must expect a null App, icon or name
 * when a package is not installed. startActivity uses the Context passed to it, not the one given
 * to the constructor.
 */
package io.zalvilix.pro.swarchakra.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import io.zalvilix.pro.swarchakra.entity.core.App;
import io.zalvilix.pro.swarchakra.entity.core.AppLangPack;

import java.util.ArrayList;

public class PackageUtils {

    private PackageManager packageManager = null;
    private Context context = null;

    public PackageUtils(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    /**
     * Returns true only when getPackageInfo finds the package; a NameNotFoundException means it is
     * not installed, and false is returned.
     */
    public boolean isAppInstalled(String uri) {
        PackageManager pm = packageManager;
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Does nothing when getLaunchIntentForPackage returns null, as it does for a package with no
     * launchable activity. Any exception while starting the activity shows a long toast instead of
     * reaching the caller.
     */
    public void startActivity(Context context, String packageName) {
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Such Application", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, "No Such Application", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null when the package is unknown; otherwise the App carries the package name, its
     * icon and a single language pack.
     */
    public App getAppInfo(String pkg) {
        App app = null;
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(pkg, 0);
            Drawable icon = packageManager.getApplicationIcon(ai);
            app = new App();
            app.setPkg(pkg);
            ArrayList<AppLangPack> appLangPacks = new ArrayList<>();
            AppLangPack appLangPack = new AppLangPack();
            // The label comes from getApplicationLabel in whatever language the system returns it,
            // but it is always filed under "en".
            appLangPack.setLangCode("en");
            appLangPack.setAppName(String.valueOf(packageManager.getApplicationLabel(ai)));
            appLangPacks.add(appLangPack);
            app.setAppLangPacks(appLangPacks);
            app.setIconImg(icon);

        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return app;
    }

    /**
     * Tests the FLAG_SYSTEM bit of the application flags; an unknown package gives false, the same
     * answer as a non-system app.
     */
    public boolean isSystemApp(String appPackage) {
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(appPackage, 0);
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                return true;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Returns null when the package is not installed.
     */
    public  Drawable getAppIcon(String app){
        Drawable icon = null;
        try {
             icon = packageManager.getApplicationIcon(app);
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Returns null when the package is not installed; otherwise the label the system reports,
     * turned into a String.
     */
    public  String getAppName(String app){
        String name = null;
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(app, 0);
            name = String.valueOf(packageManager.getApplicationLabel(ai));

        }catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
}
