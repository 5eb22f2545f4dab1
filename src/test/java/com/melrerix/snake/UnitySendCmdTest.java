/*
 * Robolectric tests of MainActivity.UnitySendCmd through the started game. Each test sends a JSON
 * command and idles the main looper, then checks the dialog, WebView, window flag or answer sent
 * to Unity. The permission tests deny AUDIO and PHONE while INTERNET stays granted. Then, through
 * answer, they act as the user and as Android, driving MainActivity's queue one dialog and one
 * request at a time.
 */
package com.melrerix.snake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import com.melrerix.tmgpadapter.AppStartTest;
import com.melrerix.tmgpadapter.TMGPAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UnitySendCmdTest {
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * Event code 3, with three permissions and their descriptions in matching order. The object is
     * left open so PERMISSION_CMD or a test can add combineDesc and the closing braces.
     */
    private static final String PERMISSIONS = "{\"eventCode\":3,\"data\":{\"permissions\":[\"" + AUDIO + "\",\""
            + PHONE + "\",\"" + Manifest.permission.INTERNET + "\"],\"permissionDesc\":[\"录音\",\"电话\",\"网络\"]";
    private static final String PERMISSION_CMD = PERMISSIONS + ",\"combineDesc\":";

    private TMGPAdapter game;

    @Before
    public void setUp() {
        game = AppStartTest.start().get();
    }

    private void run(String cmd) {
        game.UnitySendCmd(cmd);
        // Idling the main looper makes sure anything the command posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Clicks the description dialog, then answers Android's request with the given results.
    private String[] answer(String desc, int... results) {
        // Each step's dialog is the latest one shown, and its message must equal the expected
        // description.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(desc, shadowOf(dialog).getMessage());
        // The click is what sends the system request that answerPermissions then answers.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return AppStartTest.answerPermissions(game, results);
    }

    @Test
    public void openPrivatePolicyShowsThePageUntilClosed() {
        run("{\"eventCode\":1,\"data\":{\"title\":\"隐私政策\",\"url\":\"http://localhost/privacy\"}}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("隐私政策", shadowOf(dialog).getTitle());
        WebView web = dialog.findViewById(R.id.pop_window_webview);
        assertEquals("http://localhost/privacy", shadowOf(web).getLastLoadedUrl());
        dialog.findViewById(R.id.pop_window_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void combinedDescriptionsAskOnceForAllMissingPermissions() {
        shadowOf(game.getApplication()).denyPermissions(AUDIO, PHONE);
        run(PERMISSION_CMD + "true}}");
        // One request for both permissions; a single denial among the results makes the one answer
        // "0".
        String[] asked = answer("录音\n电话", PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertArrayEquals(new String[]{AUDIO, PHONE}, asked);
        assertEquals(Collections.singletonList("PermissionListener.OnRequestPermissionResult(0)"),
                AppStartTest.unityMessages());
    }

    @Test
    public void withoutCombineDescTheDescriptionsAreCombined() {
        shadowOf(game.getApplication()).denyPermissions(AUDIO, PHONE);
        run(PERMISSIONS + "}}");
        // A command without combineDesc must behave as combineDesc true: one dialog and one
        // request for both permissions.
        assertArrayEquals(new String[]{AUDIO, PHONE}, answer("录音\n电话", PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED));
    }

    @Test
    public void separateDescriptionsAskForEachPermissionInTurn() {
        shadowOf(game.getApplication()).denyPermissions(AUDIO, PHONE);
        run(PERMISSION_CMD + "false}}");
        assertArrayEquals(new String[]{AUDIO}, answer("录音", PackageManager.PERMISSION_GRANTED));
        // After the first answer the second dialog is up and Unity has heard nothing; the answer
        // comes only once the queue is empty.
        assertTrue(AppStartTest.unityMessages().isEmpty());
        assertArrayEquals(new String[]{PHONE}, answer("电话", PackageManager.PERMISSION_GRANTED));
        assertEquals(Collections.singletonList("PermissionListener.OnRequestPermissionResult(1)"),
                AppStartTest.unityMessages());
    }

    @Test
    public void grantedPermissionsAreAnsweredAtOnce() {
        run(PERMISSION_CMD + "true}}");
        // Nothing is missing, so no dialog is shown and "1" is sent at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Collections.singletonList("PermissionListener.OnRequestPermissionResult(1)"),
                AppStartTest.unityMessages());
    }

    @Test
    public void secureWindowFlagIsSetAndClearedAMissingFlagClears() {
        run("{\"eventCode\":4,\"data\":{\"flag\":true}}");
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // An empty data object clears the flag, so a missing flag counts as false.
        run("{\"eventCode\":4,\"data\":{}}");
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void unknownCodesAndBrokenCommandsDoNothing() {
        // Code 2 has no case, and "not json" fails to parse; neither shows a dialog or answers
        // Unity.
        run("{\"eventCode\":2,\"data\":{}}");
        run("not json");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AppStartTest.unityMessages().isEmpty());
    }
}
