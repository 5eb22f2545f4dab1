/*
 * Robolectric tests of PermissionChecker on the started game. The audio check answers Unity
 * through PermissionListener, and TargetVersion reads the manifest. The dangerous-permission check
 * passes without RECORD_AUDIO but fails, with a notice, once READ_PHONE_STATE is also denied.
 */
package com.CALRIDOR.BDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.melrerix.tmgpadapter.AppStartTest;
import com.melrerix.tmgpadapter.TMGPAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    private static final String ANSWER = "PermissionListener.OnRequestPermissionResult(";

    private TMGPAdapter game;
    private final PermissionChecker checker = new PermissionChecker();

    @Before
    public void setUp() {
        game = AppStartTest.start().get();
    }

    @Test
    public void audioPermissionIsAnsweredFromARealRecording() {
        // Robolectric's audio host sizes 44.1 kHz stereo buffers in half frames; 48 kHz it sizes whole.
        PermissionChecker.sampleRateInHz = 48000;
        checker.CheckAudioPermission(game);
        // On MIUI a recording that hears only silence counts as no permission.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        checker.CheckAudioPermission(game);
        // Two calls give two answers in order: "1" before the MIUI property is set, "0" after it.
        assertEquals(Arrays.asList(ANSWER + "1)", ANSWER + "0)"), AppStartTest.unityMessages());
    }

    @Test
    public void targetVersionIsTheManifests() {
        // 34 is the target SDK declared in the manifest the tests run with.
        assertEquals(34, checker.TargetVersion(game));
    }

    @Test
    public void dangerousPermissionsNeedAllButRecordAudio() {
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(checker.CheckDangerousPermissions(game));
        // Denials add up, so this second check runs with both RECORD_AUDIO and READ_PHONE_STATE
        // denied.
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(checker.CheckDangerousPermissions(game));
        // The notice is a Toast posted to the main looper, so it only appears once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用缺少运行必须的权限，请在应用设置中给予所需的权限", ShadowToast.getTextOfLatestToast());
    }
}
