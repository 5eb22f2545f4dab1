/*
 * Acts as the launch gate. On create it collects the manifest's requested permissions that are not
 * yet granted, then either starts the target at once or asks for them. Any permission answer,
 * granted or not, also leads to startTarget. startTarget sets up the application's SDKs, then
 * replaces this activity with targetClass, so targetClass must be set before this activity is
 * created.
 */
package com.melrerix.snake.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.melrerix.snake.interfaces.ISdkInitInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: asks for the manifest's permissions that are not granted yet, then sets up the
 * application's SDKs and starts targetClass. A denial does not stop the start; the game checks
 * again through PermissionChecker.
 */
public class PermissionActivity extends Activity {
    public static final String TAG = "PermissionActivity";
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * Static and assigned from outside this class; startTarget passes it straight to the Intent.
     */
    public static Class targetClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        try {
            String[] requested = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requested) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, the missing list stays empty and the target
            // starts without asking.
            Log.e(TAG, "PackageInfo err: " + e.getMessage());
        }
        if (missing.isEmpty()) {
            startTarget();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startTarget();
    }

    private void startTarget() {
        ((ISdkInitInterface) getApplication()).initApplicationSdk();
        startActivity(new Intent(this, targetClass));
        // Finishing removes the launcher, so back from the game does not return to it.
        finish();
    }
}
