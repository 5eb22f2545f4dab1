/*
 * Robolectric tests of PackageChecker.Initialize. It compares a given package name,
 * signing-certificate MD5, target SDK and launch mode with the running app, and shows a notice on
 * a mismatch. setUp gives the package a known certificate so its MD5 is fixed. check runs one pass
 * and polls until it settles. A package-name mismatch must also kill the process.
 */
package com.melrerix.packagechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.os.Process;

import com.melrerix.tmgpadapter.AppStartTest;
import com.melrerix.tmgpadapter.TMGPAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackageCheckerTest {
    private static final String PACKAGE = "com.melrerix.snake";
    // The MD5 of the signing certificate {1, 2, 3} set below, as the checker formats it.
    private static final String MD5 = "52:89:DF:73:7D:F5:73:26:FC:DD:22:59:7A:FB:1F:AC";

    private TMGPAdapter game;

    @Before
    public void setUp() {
        game = AppStartTest.start().get();
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(new byte[]{1, 2, 3})});
        // getInternalMutablePackageInfo edits the package info the shadow PackageManager hands
        // out, so the checker reads this certificate.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signingInfo = signingInfo;
    }

    // Initialize checks on its own thread; it ends with a notice or after its last step, the
    // launch mode, which it logs.
    private String check(String packageName, String md5, String targetSdk, String launchMode) throws Exception {
        // Toasts and logs are cleared first, so the polling below sees only this run's results.
        ShadowToast.reset();
        ShadowLog.clear();
        new PackageChecker().Initialize(game, packageName, md5, targetSdk, launchMode);
        // Up to 500 rounds of 10 ms (about five seconds), idling the main looper each time so
        // toasts posted from the checker's thread appear. The loop stops at the first toast or at
        // the launch-mode log line.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null && ShadowLog
                .getLogsForTag(PackageChecker.LOG_TAG).stream().noneMatch(l -> l.msg.contains("launchMode")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last pause and idle lets a late toast still appear; null is returned when none did.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aMismatchShowsItsNoticeThenEndsTheProcess() throws Exception {
        assertEquals("包名错误", check("com.other.snake", MD5, "34", "2"));
        // The process is killed after the notice, so that is polled separately, for up to 300
        // rounds of 10 ms.
        for (int i = 0; i < 300 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(10);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void eachCheckHasItsNotice() throws Exception {
        assertEquals("签名错误", check(PACKAGE, "00:11", "34", "2"));
        // Target SDK "35" is above the app's 34 and fails, while "33" passes in
        // allMatchingShowsNothing; launch mode "0" fails where "2" passes.
        assertEquals("targetSdkVersion低于当前版本", check(PACKAGE, MD5, "35", "2"));
        assertEquals("启动模式设置错误", check(PACKAGE, MD5, "34", "0"));
    }

    @Test
    public void allMatchingShowsNothing() throws Exception {
        assertNull(check(PACKAGE, MD5, "33", "2"));
    }
}
