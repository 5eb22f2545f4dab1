/*
 * Runs the app's real start path under Robolectric and hands the game activity to the other tests.
 * start takes the launcher through setup, grants and answers its permission request, then builds
 * TMGPAdapter from the Intent the launcher started. The two helpers answer permission requests and
 * read what was sent to Unity. Other tests call them after start.
 */
package com.melrerix.tmgpadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.melrerix.snake.view.PermissionActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: MyApplication from the manifest, the launcher PermissionActivity, whose permission
 * request the user grants, then TMGPAdapter. Run alone (README) it prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    public static ActivityController<TMGPAdapter> start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        // setup runs create, start and resume, so the launcher has already asked for its missing
        // permissions when it returns.
        ActivityController<PermissionActivity> launcher = Robolectric.buildActivity(PermissionActivity.class).setup();
        System.out.println("started " + PermissionActivity.class.getName());
        String[] asked = shadowOf(launcher.get()).getLastRequestedPermission().requestedPermissions;
        System.out.println("permissions asked and granted: " + Arrays.toString(asked));
        // Granting in the shadow application first makes later checkSelfPermission calls agree
        // with the answer given below.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The answer reaches onRequestPermissionsResult, which starts the game Intent and finishes
        // the launcher.
        answerPermissions(launcher.get(), granted);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Pausing the launcher before the game is built, and stopping it after, follows the order
        // Android uses when one activity replaces another.
        launcher.pause();
        ActivityController<TMGPAdapter> game = Robolectric.buildActivity(TMGPAdapter.class, next).setup();
        launcher.stop().destroy();
        // Runs anything the game posted while starting, so callers get a settled activity.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started " + next.getComponent().getClassName());
        return game;
    }

    /** Answers the activity's last permission request as Android's permission dialog does. */
    public static String[] answerPermissions(Activity activity, int... results) {
        ShadowActivity shadow = shadowOf(activity);
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        // The request is delivered through a started-for-result Intent; receiving a result that
        // carries the permission names and results is what calls the activity's
        // onRequestPermissionsResult.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Returned so tests can check which permissions were asked.
        return asked;
    }

    /** What the game was sent through UnityPlayer.UnitySendMessage, as "object.method(message)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Only INFO lines under the player's tag count as messages; other lines under that tag
            // are left out.
            if (item.type == android.util.Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void startsTheGameBehindTheLauncher() {
        TMGPAdapter game = start().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(game, UnityPlayer.currentActivity);
        assertTrue(YSDKApi.userListener instanceof YSDKCallback);
        // The first MyApplication log line shows initApplicationSdk ran, which the launcher calls
        // before it starts the game.
        assertTrue(ShadowLog.getLogsForTag("MyApplication").get(0).msg.contains("initApplicationSdk"));
        System.out.println("toasts: " + ShadowToast.shownToastCount());
        // A fresh start sends nothing to Unity.
        assertEquals(0, unityMessages().size());
    }
}
