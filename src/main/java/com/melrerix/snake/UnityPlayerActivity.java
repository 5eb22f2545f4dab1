/*
 * An Android activity that forwards lifecycle, memory, configuration, focus and input events to
 * the UnityPlayer held in mUnityPlayer. Each forward first checks that the field is set. While it
 * is unset, lifecycle callbacks run only the Activity defaults and input handlers report events as
 * handled. Nothing in this class assigns the field.
 */
package com.melrerix.snake;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    /**
     * Null until code outside this class assigns it, so every handler below checks it before use.
     */
    protected UnityPlayer mUnityPlayer;

    protected void onCreate(Bundle bundle){
        // Window features have to be requested before any content view is set, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
    }

    protected void onNewIntent(Intent intent){
        // Replaces the stored intent so that later getIntent calls return the newest one.
        setIntent(intent);
    }

    protected void onDestroy(){
        if (mUnityPlayer != null){
            // The player quits before super.onDestroy, while the activity is still alive.
            mUnityPlayer.quit();
        }
        super.onDestroy();
    }

    protected void onPause(){
        super.onPause();
        if (mUnityPlayer != null){
            mUnityPlayer.pause();
        }
    }

    protected void onResume(){
        super.onResume();
        if (mUnityPlayer != null){
            mUnityPlayer.resume();
        }
    }

    protected void onStart(){
        super.onStart();
        if (mUnityPlayer != null){
            mUnityPlayer.start();
        }
    }

    protected void onStop(){
        super.onStop();
        if (mUnityPlayer != null){
            mUnityPlayer.stop();
        }
    }

    public void onLowMemory(){
        super.onLowMemory();
        if (mUnityPlayer != null){
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical trim level is passed on, as a low-memory signal; all other levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null){
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null){
            mUnityPlayer.configurationChanged(newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null){
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events are sent to the player here; down and up events go
        // through the default dispatch to onKeyDown and onKeyUp.
        if (mUnityPlayer != null && event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With no player, returning true marks the event as handled, so the default key handling
        // does not run.
        return mUnityPlayer == null ? true : mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer == null ? true : mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer == null ? true : mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer == null ? true : mUnityPlayer.injectEvent(event);
    }
}
