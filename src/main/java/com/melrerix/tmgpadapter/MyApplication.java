/*
 * Runs the base application startup, then sets PermissionActivity.targetClass to TMGPAdapter, and
 * logs each time the SDK initialization hook runs.
 */
package com.melrerix.tmgpadapter;

import android.util.Log;

import com.melrerix.snake.BaseApplication;
import com.melrerix.snake.view.PermissionActivity;

public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        PermissionActivity.targetClass = TMGPAdapter.class;
    }

    @Override
    public void initApplicationSdk() {
        super.initApplicationSdk();
        Log.d("MyApplication", "initApplicationSdk");
    }
}
