/*
 * Decides whether the device looks rooted from two signs: a build whose tags contain test-keys, or
 * any path in a fixed list of su and Superuser locations that exists. The first sign found returns
 * true, and false comes only after every path has been checked.
 */
package common.base.app.core.util;

import android.os.Build;

import java.io.File;

public class RootChecker {

    /**
     * Where an su binary or Superuser.apk stands on a rooted device.
     */
    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    public boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : ROOT_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
