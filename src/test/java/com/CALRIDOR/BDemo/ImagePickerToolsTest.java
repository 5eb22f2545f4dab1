/*
 * Robolectric tests of the photo flow. ImagePickerTools.TakePhoto on the started game starts
 * WebViewActivity, which is then built from that same Intent. The tests play the system's parts
 * themselves: they answer the pick and crop requests with receiveResult and write the image bytes
 * a crop app would produce. They then check the saved file, the message sent to Unity, and that
 * the picker finishes.
 */
package com.CALRIDOR.BDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.melrerix.tmgpadapter.AppStartTest;
import com.melrerix.tmgpadapter.TMGPAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerToolsTest {
    private TMGPAdapter game;

    @Before
    public void setUp() {
        game = AppStartTest.start().get();
    }

    /**
     * The type string selects the action. The helper takes the Intent TakePhoto started and runs
     * WebViewActivity through create, start and resume with it.
     */
    private WebViewActivity takePhoto(String type) {
        new ImagePickerTools().TakePhoto(game, type);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Encodes a blank bitmap of the given size as JPEG at quality 90, giving real image bytes for
     * the pick and crop steps to read.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void openPhotoPicksCropsSavesAndTellsTheGame() throws Exception {
        WebViewActivity picker = takePhoto("openPhoto");
        ShadowActivity shadow = shadowOf(picker);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The picked photo is a file in the picker's cache, returned as a file Uri in the pick
        // result's data.
        File photo = new File(picker.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(400, 300));
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request must ask for an output 800 pixels wide. The test then writes an 800 by
        // 800 image to the crop Intent's EXTRA_OUTPUT Uri, as a crop app would.
        assertEquals(800, crop.getIntExtra("outputX", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = picker.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(800, 800));
        }
        // The crop result carries no data, so the picker must read the image from the output Uri
        // it chose.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        File saved = new File(WebViewActivity.IMG_PATH, WebViewActivity.FILE_NAME);
        assertTrue(saved.length() > 0);
        assertEquals("PickerEventListener.OnImageLoadCallByPlugin(file://" + saved.getPath() + ")",
                AppStartTest.unityMessages().get(0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aCancelledPickCloses() {
        WebViewActivity picker = takePhoto("openPhoto");
        // A cancelled pick with null data must still finish the picker.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void deletePhotoRemovesTheSavedImage() throws Exception {
        // The file is placed in the app's external Pictures folder under FILE_NAME; deletePhoto
        // needs no result from another activity and is expected to finish at once.
        File saved = new File(game.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), WebViewActivity.FILE_NAME);
        assertTrue(saved.createNewFile());
        assertTrue(takePhoto("deletePhoto").isFinishing());
        assertFalse(saved.exists());
    }
}
