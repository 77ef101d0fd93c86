/*
 * Runs the app's entry screen. It refuses to continue on a rooted device and stops on a network
 * error. Otherwise it asks for phone-state and storage permissions and then, after a short delay,
 * opens MainActivity. A "PERMISSION" flag in the "prefs" SharedPreferences is set once all three
 * permissions are granted, and later launches then skip the permission dialog. onCreate must set
 * up prefs and prefsEditor before checkPermissions runs, because checkPermissions writes the flag
 * through the editor.
 */
package com.gallevan.welstory.plus.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.core.shared.lib.common.BaseActivity;
import common.base.app.core.util.PermissionDialog;
import common.base.app.core.util.RootChecker;

import com.gallevan.welstory.plus.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    /**
     * Tags the Wi-Fi picker launch so that onActivityResult recreates the screen only when
     * returning from that picker.
     */
    private static final int REQUEST_CODE = 9000;

    private RootChecker rootChecker = null;

    /**
     * 인트로 이미지 배열.
     */
    private int[] introImages = {
            R.drawable.intro01, R.drawable.intro02, R.drawable.intro03, R.drawable.intro04,
            R.drawable.intro05, R.drawable.intro06, R.drawable.intro07, R.drawable.intro08
    };

    /**
     * 스플래시 지연시간
     */
    private int splashDelay = 2000;

    /**
     * Returns true only when all three permissions are already granted. Otherwise it asks the
     * system for just the missing ones and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions() {

        int phoneState = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        int writeStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> requestPermissions = new ArrayList<>();

        if (phoneState != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // The flag is stored with apply, which writes in the background. A launch where every
        // permission is already held therefore goes straight to goToMain next time.
        if (phoneState == PackageManager.PERMISSION_GRANTED && readStorage == PackageManager.PERMISSION_GRANTED && writeStorage == PackageManager.PERMISSION_GRANTED) {
            prefsEditor.putBoolean("PERMISSION", true).apply();
        }

        if (!requestPermissions.isEmpty()) {
            String[] permissions = new String[requestPermissions.size()];
            requestPermissions.toArray(permissions);

            // For example, if only READ_PHONE_STATE is missing, the request holds that single
            // permission.
            ActivityCompat.requestPermissions(this, permissions, 0x1);
            return false;

        }

        return true;
    }

    /**
     * Waits splashDelay milliseconds, 2000 by default, on the handler of the thread that calls it,
     * then starts MainActivity. Calling finish removes the splash from the back stack, so pressing
     * back in MainActivity does not return here.
     */
    private void goToMain() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, splashDelay);
    }

    /**
     * Consuming the back key keeps the user from leaving the splash while checks or the delay are
     * pending; all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any non-null active network counts as available, whatever its connection state.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    private BroadcastReceiver networkReceiver;

    private void showNetworkError(final Context context) {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          // The dialog cannot be cancelled, so the only way out is OK, which opens the Wi-Fi
          // picker. Coming back from it recreates this activity, which checks the network again.
          builder.setCancelable(false)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                    startActivityForResult(i, REQUEST_CODE);
                    dialog.cancel();
              }
          });
          AlertDialog alert = builder.create();
          alert.setMessage(context.getString(R.string.net_error));
          alert.show();
    }

    /**
     * Recreating runs onCreate again from the start, so the root check and the network check both
     * repeat after the user picks a network.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            recreate();
        }
    }

    /**
     * Holds the "PERMISSION" flag across launches; prefsEditor is the only writer used here.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * 앱의 스플래시 화면
     */
    private ImageView splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        rootChecker = new RootChecker();
        // On a rooted device only the notice dialog is shown. Its single button finishes the
        // activity, and outside taps cannot dismiss it. No splash image is set and no permission
        // or network step runs.
        if (rootChecker.isRooted()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.root_noti_title))
                    .setMessage(getString(R.string.root_noti_msg))
                    .setPositiveButton(getString(R.string.ssl_handle_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else {

            if (isNetworkAvailable(this)) {

                // The flag is still false on a first launch and on any launch before all three
                // permissions have been granted.
                if (!prefs.getBoolean("PERMISSION", false)) {
                    new PermissionDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean permission = checkPermissions();
                            // When a request was just sent, the flow continues in
                            // onRequestPermissionsResult instead of here.
                            if (permission) {
                                goToMain();
                            }
                            else {
                                Log.e("permission", "aaaaaaa");
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // finishAffinity exists from API 16 onward. The code then ends the
                            // whole process, so the app exits rather than only closing this
                            // screen.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                finishAffinity();
                            }
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.runFinalization();
                            System.exit(0);
                        }
                    }).show();
                } else {
                    goToMain();
                }

            } else {

                // The image below is still set on this path, so the network error dialog appears
                // over a splash background.
                showNetworkError(this);

            }

            // This runs on every non-rooted path, while the permission dialog, the network dialog
            // or the delay is pending.
            splashView = findViewById(R.id.splash_view);

            // 이미지를 랜덤으로 출력
            int max = introImages.length;
            // Math.random() is in [0, 1), so the index is 0 to max - 1 and every image can show.
            // For example, 0.99 × 8 = 7.92, which becomes 7.
            int random = (int)(Math.random() * max);
            // The image is picked again on each recreate, so it can change after returning from
            // the Wi-Fi picker.
            splashView.setBackgroundResource(introImages[random]);

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


        // A grant sets this to true, but a denial in any position finishes this activity, and then
        // MainActivity is not started. The result array follows the order in which the permissions
        // were requested.
        Boolean granted = false;

        // An empty result array, as when a request is interrupted, fails this check, so the user
        // sees the toast and the screen finishes. Example: with results [GRANTED, DENIED], granted
        // becomes true here, but the second check finishes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("permission", "WRITE_EXTERNAL_STORAGE");
            granted = true;
        }
        else {
            Toast.makeText(this, R.string.permission_cancel, Toast.LENGTH_LONG).show();
            finish();
        }
        if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Log.e("permission", "READ_PHONE_STATE");
            granted = true;
        }
        else if (grantResults.length > 1) {
            Toast.makeText(this, R.string.permission_cancel, Toast.LENGTH_LONG).show();
            finish();
        }

        if (grantResults.length > 2 && grantResults[2] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.permission_cancel, Toast.LENGTH_LONG).show();
            finish();
        }

        // The isFinishing check stops MainActivity from starting after any earlier branch has
        // called finish, even when granted is true.
        if (granted && !isFinishing()) goToMain();

    }

}
