/*
 * Robolectric tests of behaviour the application sets up: a crash file for each uncaught
 * exception, the notice shown when the game goes to the background, and recursive deletion with
 * BaseApplication.deleteDirWihtFile.
 */
package com.melrerix.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melrerix.tmgpadapter.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The thread's exception goes to the default handler the application installed at start.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("snake crashed");
            }
        });
        thread.start();
        // The default handler runs on the dying thread before it ends, so join returns only after
        // the file is written.
        thread.join();
        File[] crashes = new File(app.getFilesDir(), SnakeCrashHandler.CRASH_DIR).listFiles();
        // Exactly one file, so the crash folder must be empty when the test starts.
        assertEquals(1, crashes.length);
        String text = new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8");
        assertTrue(text.contains("IllegalStateException: snake crashed"));
    }

    @Test
    public void leavingTheForegroundShowsTheNotice() {
        org.robolectric.android.controller.ActivityController<?> game = AppStartTest.start();
        // No toast yet, so the one checked below must come from leaving the foreground.
        assertEquals(0, ShadowToast.shownToastCount());
        game.pause().stop();
        assertEquals("蛇蛇争霸进入后台运行， 请注意保护个人信息安全。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteDirWihtFileRemovesTheTree() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");
        // A two-level subfolder holding a file, plus a file at the root, so the deletion must
        // descend and empty folders before removing them.
        File leaf = new File(root, "a/b");
        assertTrue(leaf.mkdirs());
        assertTrue(new File(leaf, "f.txt").createNewFile());
        assertTrue(new File(root, "g.txt").createNewFile());
        BaseApplication.deleteDirWihtFile(root);
        assertFalse(root.exists());
    }
}
