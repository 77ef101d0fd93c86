/*
 * Robolectric tests of SplashActivity's start-up gate: root check, network check, permission
 * notice and the two-second hand-off to MainActivity. The PERMISSION flag in the prefs file
 * decides whether the permission notice appears. Each test grants or withholds the three runtime
 * permissions through the application shadow. Time moves only through idle, which advances the
 * main looper clock, so delays are checked at their exact edges.
 */
package com.gallevan.welstory.plus.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.gallevan.welstory.plus.R;

import common.base.app.core.util.PermissionDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The runtime permissions the splash is expected to request, in the order it requests them.
     */
    private static final String[] PERMISSIONS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Same prefs file the activity reads, so values committed here are seen at launch.
        prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private SplashActivity launch() {
        // setup() drives create, start, resume and the first layout, so the start-up steps have
        // all run when it returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * At 1999 ms nothing has started; at 2000 ms MainActivity starts and the splash is finishing.
     * peek leaves the intent queued, and get removes it.
     */
    private void assertMainStartedAfterDelay(SplashActivity splash) {
        idle(1999);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(1);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The start: granted permissions and the flag lead to MainActivity, which loads its start URL. */
    @Test
    public void launchOpensMainActivityAfterTwoSeconds() {
        // With the permissions granted and the flag set, the notice is skipped, so no dialog is
        // shown at all.
        shadowOf(app).grantPermissions(PERMISSIONS);
        prefs.edit().putBoolean("PERMISSION", true).commit();
        SplashActivity splash = launch();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        idle(2000);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        // Feeds the splash's intent to a real MainActivity build to check that the hand-off
        // reaches the start page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = main.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("login_simple.do?app_id=1001&push_token="));
    }

    @Test
    public void introImageRangesOverAllEight() {
        prefs.edit().putBoolean("PERMISSION", true).commit();
        Set<Integer> expected = new HashSet<>();
        for (int id : new int[]{R.drawable.intro01, R.drawable.intro02, R.drawable.intro03, R.drawable.intro04,
                R.drawable.intro05, R.drawable.intro06, R.drawable.intro07, R.drawable.intro08}) {
            expected.add(id);
        }
        Set<Integer> shown = new HashSet<>();
        // Creates splash activities until all eight intro images have appeared, with a cap of 200
        // tries. If each create picks one of the eight at random, missing one in 200 tries has a
        // chance of about 8 × (7/8)^200, around 2e-11.
        for (int i = 0; i < 200 && shown.size() < expected.size(); i++) {
            // create() alone is enough here, because the check expects the image to be set during
            // onCreate.
            ImageView splashView = Robolectric.buildActivity(SplashActivity.class).create().get().findViewById(R.id.splash_view);
            // The resource id the background drawable was created from tells which intro image the
            // view got.
            shown.add(shadowOf(splashView.getBackground()).getCreatedFromResId());
        }
        assertEquals(expected, shown);
    }

    @Test
    public void confirmWithAllGrantedSetsFlagAndGoesOn() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog);

        // Without the flag the notice shows, and Back on it must leave it open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Confirm with everything granted requests nothing, stores PERMISSION as true and starts
        // the two-second wait.
        dialog.findViewById(R.id.permission_confirm_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("PERMISSION", false));
        assertMainStartedAfterDelay(splash);
    }

    @Test
    public void confirmRequestsOnlyTheMissingPermissionAndItsGrantGoesOn() {
        // Only READ_EXTERNAL_STORAGE is missing, so the request must name just that one.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_confirm_button).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Clears any intent queued so far, so the later delay check sees only the MainActivity
        // one.
        shadowOf(splash).getNextStartedActivity();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The flag stays false while the request is pending; a granted result then leads to
        // MainActivity after the usual delay.
        assertFalse(prefs.getBoolean("PERMISSION", false));
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertMainStartedAfterDelay(splash);
    }

    @Test
    public void anyDeniedPermissionShowsCancelMessageAndFinishes() {
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // All denied, first denied, last denied: a single denial in any position is enough to
        // stop.
        for (int[] results : new int[][]{{denied, denied, denied}, {denied, granted, granted}, {granted, granted, denied}}) {
            // Toasts are reset each round, so the check reads only this round's message.
            ShadowToast.reset();
            SplashActivity splash = launch();
            ShadowDialog.getLatestDialog().findViewById(R.id.permission_confirm_button).performClick();

            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            shadowOf(splash).getNextStartedActivity();
            // Nothing is granted in this test, so all three permissions are requested in order.
            assertArrayEquals(PERMISSIONS, request.requestedPermissions);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            assertEquals(app.getString(R.string.permission_cancel), ShadowToast.getTextOfLatestToast());
            assertTrue(splash.isFinishing());
            // Even after two seconds no MainActivity is started.
            idle(2000);
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void rootedDeviceShowsOnlyTheNotice() {
        // test-keys in the tags makes the root check fire. The notice is then the only dialog
        // shown, so neither the permission notice nor the network error appears.
        ShadowBuild.setTags("release-keys,test-keys");
        shadowOf(app).grantPermissions(PERMISSIONS);
        prefs.edit().putBoolean("PERMISSION", true).commit();
        SplashActivity splash = launch();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.root_noti_title), shadowOf(notice).getTitle());
        assertEquals(app.getString(R.string.root_noti_msg), shadowOf(notice).getMessage());
        // OK on the notice finishes the splash, and nothing starts later.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(splash.isFinishing());
        idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsErrorWhoseOkOpensWifiPickerThenChecksAgain() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Keeps the real network so it can be restored before the picker returns.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(PERMISSIONS);
        prefs.edit().putBoolean("PERMISSION", true).commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.net_error), shadowOf(error).getMessage());
        // OK opens the Wi-Fi picker. While the picker is open nothing is scheduled, so no activity
        // starts after two seconds.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent picker = shadowOf(splash).getNextStartedActivity();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, picker.getAction());
        idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // With the network restored before the result arrives, the re-check passes even on
        // RESULT_CANCELED, and MainActivity starts two seconds later.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(splash).receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backIsIgnored() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        prefs.edit().putBoolean("PERMISSION", true).commit();
        SplashActivity splash = launch();

        // Back is sent as both down and up through dispatch, and neither event finishes the
        // splash.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
    }
}
