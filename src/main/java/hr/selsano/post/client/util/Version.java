/*
 * Reports the installed app's version name by looking up this package in the PackageManager,
 * falling back to an empty string when the package cannot be found.
 */
package hr.selsano.post.client.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import javax.inject.Inject;

public class Version{

    private final Context context;

    @Inject
    public Version(Context context) {
        this.context = context;
    }

    public String getVersionName() {
        String appVersion;
        try {
            // If versionName is null, the %s format turns it into the text "null" rather than
            // returning null.
            appVersion = String.format("%s", getAppVersionName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "";
        }

        return appVersion;
    }

    public String getDatabaseName(){
        return String.format("%d %n", getDatabaseVersion());
    }

    private String getAppVersionName() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return packageInfo.versionName;
    }

    private int getDatabaseVersion() {
        return 0;
    }
}
