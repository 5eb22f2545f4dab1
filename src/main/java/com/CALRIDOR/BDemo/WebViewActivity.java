/*
 * Picks an image from the gallery, crops it to a 1:1 shape through the system crop intent, and
 * hands the saved JPEG's file URI to Unity. onCreate reads the type extra and either launches the
 * picker with request PHOTOZOOM or deletes the saved image. onActivityResult passes the picker
 * result to startPhotoZoom, which launches the crop with request PHOTORESOULT. The crop result is
 * then decoded and given to SaveBitmap, which writes IMG_PATH/image.jpg, messages Unity and
 * finishes. The static IMG_PATH is set in onCreate and read by SaveBitmap and deleteFile, and on
 * API 30 and above cropUri is created before the crop starts.
 */
package com.CALRIDOR.BDemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings({"unused", "deprecation"})
public class WebViewActivity extends Activity {
    public static final String TAG = "WebViewActivity";

    // 0 equals Activity.RESULT_CANCELED, so onActivityResult uses it to detect a cancelled picker
    // or crop.
    public static final int NONE = 0;
    // PHOTOZOOM is the picker request and PHOTORESOULT the crop request.
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果

    public static final String FILE_NAME = "image.jpg";
    private static final String FILE_NAME_11 = "Pictures/image.jpg";
    public static final String IMAGE_UNSPECIFIED = "image/*";

    // Static, so the folder chosen by onCreate or checkTempDir is shared by every instance and
    // read by SaveBitmap and deleteFile.
    public static String IMG_PATH;
    // File URI of IMG_PATH/image.jpg. Below API 30 it is the crop output target, so SaveBitmap
    // later rewrites the same file.
    private Uri imageUri;

    private File imageCropFile;
    // MediaStore URI created by CreateImageFile; on API 30 and above the crop writes here and
    // onActivityResult decodes from it.
    private Uri cropUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Above API 29, the app-specific Pictures directory is used. Otherwise the path is built
        // by hand without a Pictures folder, e.g. "<external>/Android/data/<package>/files".
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
        {
            IMG_PATH = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        }
        else {
            IMG_PATH = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getPackageName() + "/files";
        }

        // imageUri depends on IMG_PATH, so it is built only after the branch above has set the
        // folder.
        imageUri = Uri.fromFile(new File(IMG_PATH + "/image.jpg"));

        // The caller must supply the type extra; any value other than openPhoto or deletePhoto
        // starts nothing and leaves this activity open.
        String type = getIntent().getStringExtra("type");
        if (type.equals("openPhoto"))
        {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            // The picker result comes back in onActivityResult under PHOTOZOOM and is passed on to
            // the crop step.
            startActivityForResult(intent, PHOTOZOOM);
        } else if ((type.equals("deletePhoto"))) {
            Log.d(TAG, "delete Photo");
            deleteFile();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A cancelled picker or crop ends here, so no callback reaches Unity.
            if (resultCode == NONE) {
                finish();
                return;
            }

            if (resultCode == NONE) {
                finish();
            }

            if (data == null || "".equals(data)) {
                return;
            }

            // A picker result does not finish the activity; it starts the crop, whose result
            // returns here later under PHOTORESOULT.
            if (requestCode == PHOTOZOOM) {
                Uri uri = data.getData();
                startPhotoZoom(uri);
            }

            // Above API 29 the crop output went to the MediaStore entry cropUri; otherwise it went
            // to imageUri.
            if (requestCode == PHOTORESOULT && imageUri != null) {

                Bitmap photo = null;

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    photo = decodeUriAsBitmap(cropUri);
                } else {
                    photo = decodeUriAsBitmap(imageUri);
                }

                // A failed decode leaves the activity open and sends nothing to Unity.
                if (photo == null) {
                    Log.d(TAG, "onActivityResult: decodeUriAsBitmap bitmap is null");
                    return;
                }

                // SaveBitmap re-encodes the crop as JPEG into IMG_PATH/image.jpg and finishes the
                // activity. If the file cannot be opened, the rethrown exception lands in the
                // catch below, which shows a toast and finishes.
                SaveBitmap(photo);
            }
        } catch (Exception e) {
            Log.e(TAG, "获取图片失败 ： "+requestCode+"data "+data+"  result Code "+resultCode+",\nerror info : "+e);

            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Returns null when the stream cannot be opened or reading fails. BitmapFactory also returns
    // null for undecodable data, so callers only need to check for null. Try-with-resources closes
    // the stream.
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
            Log.e(TAG, "WebViewActivity decodeUriAsBitmap success: "+bitmap+" uri:"+imageUri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return null;
        } catch (Exception e) {
            Log.e(TAG, "WebViewActivity decodeUriAsBitmap err");
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    public void startPhotoZoom(Uri uri) {

        int width = 0;
        int height = 0;
        int max = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // inJustDecodeBounds reads only the image dimensions, so no pixel memory is allocated for
        // this size check.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
            width = options.outWidth;
            height = options.outHeight;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The longest side sets the output size: a 1200x900 image gives 800x800, and a 200x150
        // image gives 256x256. If the bounds could not be read, max stays 0 and both blocks run,
        // so the later 256 values replace 800.
        max = width > height ? width : height;

        // 裁剪

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        if (max > 300 || max == 0) {
            intent.putExtra("outputX", 800);
            intent.putExtra("outputY", 800);
        }

        if (max <= 300) {
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
        }

        intent.putExtra("scale", true);
        // return-data为true时，会直接返回bitmap，可是大部分机型已经不支持了。
        // 都需要裁剪的图片保存在文件里面，这样再去取出来。

        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // CreateImageFile sets cropUri as a side effect through the MediaStore insert, so it
            // has to run before cropUri is put into the intent.
            imageCropFile = CreateImageFile(this, true, getExternalFilesDir(null).getAbsolutePath());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        }
        else {
            // Below API 30 the crop writes straight to imageUri, which is the file
            // onActivityResult then decodes.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTORESOULT);
    }

    // Writes to the fixed name image.jpg, so each save replaces the previous image. A file that
    // cannot be opened is rethrown to the caller.
    public void SaveBitmap(Bitmap bitmap) throws IOException {

        FileOutputStream b = null;
        String fpath = IMG_PATH + "/" + FILE_NAME;

        try {
            File root = new File(IMG_PATH);
            if (!root.exists()) {
                root.mkdirs();
            }

            b = new FileOutputStream(fpath);

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            throw e;
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);

        try {
            b.flush();
        } catch (IOException e) {

            e.printStackTrace();
        }

        try {
            b.close();
            String filePath = "file://" + IMG_PATH + File.separator + FILE_NAME;
            Log.d(TAG, "SaveBitmap: filePath " + filePath);
            UnityPlayer.UnitySendMessage("PickerEventListener", "OnImageLoadCallByPlugin", filePath);
            Log.d(TAG, "photo selected finished!");
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or channel-up on their first press close the activity, and super.onKeyDown still
        // runs for every key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
        } else if ((keyCode == KeyEvent.KEYCODE_CHANNEL_UP) && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // Deletes IMG_PATH/image.jpg. If that path is a directory, its direct entries are deleted
    // first because File.delete removes only empty directories. When nothing exists, the method
    // returns before finish(), so the activity stays open.
    private void deleteFile() {
        String fpath = IMG_PATH + '/' + FILE_NAME;
        File imgFile = new File(fpath);
        if (!imgFile.exists()) {
            return;
        }

        if (imgFile.isDirectory()) // 处理目录
        {
            String files[] = imgFile.list();
            for (int i = 0; i < files.length; i++) {
                File f = new File(imgFile, files[i]);
                f.delete(); // 删除所有文件
            }
        }

        imgFile.delete();// 删除目录本身

        finish();
    }

    // Switches the static IMG_PATH to a package-named folder under Download/SnakeData, creating it
    // if needed, so later saves and deletes use that folder.
    void checkTempDir() {
        File temp = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/SnakeData/" + getPackageName());
        if (!temp.exists()) {
            temp.mkdirs();
        }

        IMG_PATH = temp.getPath();

        Log.d(TAG, "path:" + IMG_PATH + " make dirs:" + temp.exists());
    }

    // Names the file "IMG_<yyyyMMdd_HHmmss>.jpg", adding "_CROP" when getCropFile is set. Above
    // API 29 the file is placed in the public Pictures directory and registered in MediaStore,
    // which sets cropUri. Returns null on any exception.
    private File CreateImageFile(Context context, boolean getCropFile, String rootPath)
    {
        File imageFile;

        try
        {
            // The timestamp has one-second resolution, so two calls within the same second produce
            // the same file name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "";

            if(getCropFile)
            {
                imageFileName = "IMG_" + timeStamp + "_CROP.jpg";
            }
            else
            {
                imageFileName = "IMG_" + timeStamp + ".jpg";
            }

            // The capture folder is created in both branches, though only the older branch places
            // the file inside it.
            File storageDir = new File(rootPath + File.separator + "capture");

            if(!storageDir.exists())
            {
                storageDir.mkdirs();
            }

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            {
                // The returned File is not created on disk here; the crop output goes to cropUri
                // from the insert below.
                imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + imageFileName);

                ContentValues values = new ContentValues();

                // 设置Content-Name
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, imageFileName);

                // 设置Content-Type
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");

                // 获取Content-URI
                cropUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                imageFile = new File(storageDir.getAbsolutePath() + File.separator + imageFileName);
            }

            return imageFile;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }
}
