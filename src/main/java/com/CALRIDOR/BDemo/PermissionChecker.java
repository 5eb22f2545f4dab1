/*
 * Answers permission questions for a Unity caller. isHasAudioPermission probes the microphone by
 * actually starting an AudioRecord with the static capture settings, and CheckAudioPermission
 * forwards that probe's outcome to Unity as a message. CheckDangerousPermissions walks the
 * permissions declared in the manifest and shows a toast on the first one not granted.
 * TargetVersion reads the app's declared target SDK. The static audio fields are shared by every
 * instance, and each probe overwrites bufferSizeInBytes.
 */
package com.CALRIDOR.BDemo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * 权限检测工具类
 * 
 */
@SuppressWarnings("unused")
public class PermissionChecker
{
    /**
     * Holds the activity from the latest CheckDangerousPermissions call so the toast Runnable can
     * reach it; each call overwrites it.
     */
    private Activity activity;

    /**
     * Each probe recomputes this from the three format fields below, so changing those fields
     * changes the size used next time.
     */
    public static int bufferSizeInBytes = 0;
    public static int audioSource = AudioSource.MIC;// 从麦克风录
    public static int sampleRateInHz = 44100;// 设置采样率
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;// 设置录制音频通道为立体声
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;// 设置录制的音频位数为16bit

    /**
     * Returns true only when recording actually starts, and any exception from construction,
     * start, stop or release yields false. Both normal return paths release the recorder.
     */
    public boolean isHasAudioPermission(Context context)
    {
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);

        byte[] buffer = new byte[bufferSizeInBytes];

        try
        {
            AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                    channelConfig, audioFormat, bufferSizeInBytes);

            try
            {
                // A failed start is only logged here; the state check below then decides the
                // result.
                audioRecord.startRecording();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }

            // 检测是否在录音中
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
            {
                audioRecord.release();
                return false;
            }

            boolean isHasPermission = true;

            // 检查是否在录音，有些机型即使返回值为录音中，但是也还是获取不到录音权限
            if (MIUIUtils.isMIUI())
            {
                isHasPermission = false;
                int len = audioRecord.read(buffer, 0, buffer.length);

                if (len > 0)
                {
                    for (int i = 0; i < len; i++)
                    {
                        if (i >= buffer.length)
                        {
                            break;
                        }

                        if (buffer[i] > 0)
                        {
                            isHasPermission = true;

                            break;
                        }
                    }
                }
            }

            audioRecord.stop();
            audioRecord.release();

            return isHasPermission;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public void CheckAudioPermission(Activity activity)
    {
        // The probe runs synchronously on the calling thread, and the PermissionListener object
        // receives "1" for permission or "0" otherwise.
        UnityPlayer.UnitySendMessage(  "PermissionListener" , "OnRequestPermissionResult", isHasAudioPermission(activity)?"1":"0");
    }

    /**
     * Returns the manifest's targetSdkVersion, or 0 if the package lookup fails.
     */
    public int TargetVersion(Context context)
    {
        //判断版本或者获取版本

        int target = 0;
        PackageInfo packInfo;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo appInfo = packInfo.applicationInfo;
            target = appInfo.targetSdkVersion;//获得目标版本号
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return target;
    }

    public boolean CheckDangerousPermissions(Activity activity)
    {
        this.activity = activity;

        // Below API 23 (M), permissions are granted at install, so the method returns true without
        // checking.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try
            {
                PackageManager packageManager = activity.getPackageManager();

                if(packageManager != null)
                {
                    PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);

                    if (info != null)
                    {
                        String[] requiredPermissions = info.requestedPermissions;

                        int len = requiredPermissions.length;

                        for (int i = 0; i < len; i++)
                        {
                            // RECORD_AUDIO is excluded from this check; the first other requested
                            // permission that is not granted ends the loop with false.
                            if (!requiredPermissions[i].equals(Manifest.permission.RECORD_AUDIO) && ActivityCompat.checkSelfPermission(activity, requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED)
                            {
                                // A Toast has to be shown on the UI thread, so it is posted with
                                // runOnUiThread while the method returns false at once.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(PermissionChecker.this.activity, "应用缺少运行必须的权限，请在应用设置中给予所需的权限", Toast.LENGTH_LONG).show();
                                    }
                                });

                                return false;
                            }
                        }

                        return true;
                    }
                }
            }
            catch(Exception e)
            {
                return false;
            }
        }

        return true;
    }
}
