/*
 * Checks that UnityPlayerActivity forwards lifecycle, focus, configuration, input and memory
 * events to the UnityPlayer. It reads the calls the player logs under UnityPlayer.TAG and compares
 * their order with a fixed list.
 */
package com.melrerix.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.melrerix.tmgpadapter.AppStartTest;
import com.melrerix.tmgpadapter.TMGPAdapter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    private static List<String> playerCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Only the first word of each logged line, the call name, is kept.
            calls.add(item.msg.split(" ")[0]);
        }
        return calls;
    }

    @Test
    public void lifeCycleInputAndFocusReachThePlayer() {
        ActivityController<TMGPAdapter> controller = AppStartTest.start();
        TMGPAdapter game = controller.get();
        // Drops the calls made during start-up, so only what follows is compared.
        ShadowLog.clear();
        controller.pause().resume();
        game.onWindowFocusChanged(true);
        game.onConfigurationChanged(new Configuration(game.getResources().getConfiguration()));
        // onKeyDown must report the key as handled; it, the multi-character key event and the
        // touch give the three injectEvent calls.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        game.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Only TRIM_MEMORY_RUNNING_CRITICAL shows up, as lowMemory; TRIM_MEMORY_BACKGROUND adds no
        // call.
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        // Destroying the activity ends with quit after pause and stop.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "windowFocusChanged", "configurationChanged", "injectEvent", "injectEvent",
                "injectEvent", "lowMemory", "pause", "stop", "quit"), playerCalls());
    }
}
