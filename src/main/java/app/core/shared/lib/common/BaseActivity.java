package app.core.shared.lib.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Base of the app's activities: opens the "prefs" file that SplashActivity also writes.
 */
public class BaseActivity extends Activity {

    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("prefs", MODE_PRIVATE);
    }
}
