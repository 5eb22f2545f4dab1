/*
 * Checks at runtime that the installed app matches an expected package name, signing-certificate
 * MD5 fingerprint, minimum target SDK and launch mode, and ends the process after a toast when a
 * check fails. Initialize stores the expected values in static fields and calls checkPackage.
 * checkPackage reads PackageInfo on a background thread and runs checkPacakage, which tries the
 * checks in a fixed order. The first failing code goes into the shared static result, which
 * showNotice maps to a message. showToastTips then posts the toast to the UI thread and kills the
 * process one second later from another thread.
 */
package com.melrerix.packagechecker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.security.MessageDigest;

/**
 * All configuration and state is static, so a second Initialize overwrites the values used by
 * every instance.
 */
public class PackageChecker {
    // 包名
    static String PACKAGE_NAME = "";
    // MD5
    static String SIGN_MD5 = "";
    // 启动模式
    static int LAUNCH_MODE = 2;
    //目标版本号
    static int TARGET_SDK_VERSION;

    // Unity游戏对象
    final static  String Unity_Gameobject_Name = "AndroidSDKAdapter";
    final static String Notice_Title = "校验不通过";
    final static String Notice_MD5ErrMsg = "签名错误";
    final static String Notice_PackageNameErrMsg ="包名错误";
    final static String Notice_SDKVersionErrMsg = "targetSdkVersion低于当前版本";
    final static String Notice_LaunchModeErrMsg = "启动模式设置错误";
    final static String Notice_Exit = "退出";
    final static String Notice_Continue = "继续";

    /**
     * These are the codes returned by checkPacakage and mapped in showNotice; 0 means every check
     * passed.
     */
    final static  int Check_Succ = 0;
    final static  int Check_PackageNameErr = 1;
    final static  int Check_MD5Err = 2;
    final static  int Check_SDKVersionErr= 3;
    final static  int Check_LaunchModeErr = 4;

    static PackageManager m_PackageManager;
    private static Activity m_Activity;

    final static String LOG_TAG = "MyChecker";
    /**
     * Written by the checkPackage worker thread and read by showNotice on that same thread.
     */
    static int result;

    /**
     * Must run before any other method, because m_Activity and m_PackageManager are set only here;
     * a non-numeric target_sdkversion or launchMode makes Integer.valueOf throw before any check
     * starts.
     */
    public void Initialize(Activity activity, String package_name, String md5, String target_sdkversion, String launchMode){
        m_Activity = activity;
        m_PackageManager = m_Activity.getPackageManager();

        PACKAGE_NAME = package_name;
        SIGN_MD5 = md5;
        TARGET_SDK_VERSION = Integer.valueOf(target_sdkversion);
        LAUNCH_MODE = Integer.valueOf(launchMode);

	    checkPackage();
    }

    @SuppressLint("WrongConstant")
    void checkPackage(){
            // The lookup runs off the caller's thread, and lookup failures are only logged, so the
            // app keeps running when PackageInfo cannot be read.
            new Thread(new Runnable() {
            @Override
            public void run() {
                PackageInfo packageInfo = null;
                try
                {
                    // Above API 28 the signers are requested with GET_SIGNING_CERTIFICATES,
                    // otherwise with GET_SIGNATURES; getCertificate branches on the same SDK test,
                    // so the two branches must stay in step.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                        packageInfo = m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                    else
                        packageInfo = m_PackageManager.getPackageInfo(m_Activity.getPackageName(), PackageManager.GET_SIGNATURES);
                    result = checkPacakage(packageInfo);

                    if(result != Check_Succ) showNotice();
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e){
                    Log.v(LOG_TAG, "PackageInfo err: "+ e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Returns the first failing check, so a correct package name with a wrong fingerprint gives
     * Check_MD5Err (2) without testing the SDK or launch mode; the SDK check passes when the
     * installed target is at least the expected one, e.g. expected 26 and actual 28 passes.
     */
    public int  checkPacakage(PackageInfo packageInfo){
        if(!PACKAGE_NAME.equals(packageInfo.packageName)) return Check_PackageNameErr;
        if(!SIGN_MD5.equals(getCertificate(packageInfo))) return Check_MD5Err;
        if(TARGET_SDK_VERSION > getTargetSdkVersion(packageInfo)) return Check_SDKVersionErr;
        if(LAUNCH_MODE != getLaunchMode()) return Check_LaunchModeErr;
        return Check_Succ;
    }

    private  String getCertificate(PackageInfo packageInfo) {
        String s = "";
        try
        {
            Signature[] signatures = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            else
                signatures = packageInfo.signatures;
            // Only the first signer is fingerprinted and compared.
            Signature sign = signatures[0];
            // SIGN_MD5 must be in the format doFingerprint produces: uppercase hex pairs joined by
            // colons.
            s = doFingerprint(sign.toByteArray(), "MD5");
        }catch (Exception ex)
        {
            // On any exception the exception message is returned in place of a fingerprint and
            // compared against SIGN_MD5 like any other value.
            s = ex.getMessage();
        }
        Log.v(LOG_TAG, "getCertificate : " +s);
        return s;
    }

    private int getTargetSdkVersion(PackageInfo packageInfo)
    {
        int targetVersion = packageInfo.applicationInfo.targetSdkVersion;
        Log.v(LOG_TAG, "TargetSdkVersion : "+ targetVersion);
        return targetVersion;
    }

    /**
     * type is a MessageDigest algorithm name; an unknown name makes getInstance throw, and
     * getCertificate catches that.
     */
    private  String doFingerprint(byte[] cert, String type) throws Exception
    {
        MessageDigest instance = MessageDigest.getInstance(type);
        instance.update(cert);
        cert = instance.digest();
        final StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < cert.length; ++i) {
            if (i != 0) {
                builder.append(":");
            }
            // Masking with 0xFF turns the signed byte into 0–255, e.g. byte -16 becomes 240, then
            // "f0", then "F0"; a single digit such as 0x0A gives "a", which is padded to "0A", so
            // the bytes {0x0A, 0xF0} give "0A:F0".
            final String hexString = Integer.toHexString(cert[i] & 0xFF);
            if (hexString.length() == 1) {
                builder.append("0");
            }
            builder.append(hexString.toUpperCase());
        }
        return builder.toString();
    }

    private int getLaunchMode()
    {
        // -1 is kept when the activity lookup fails; it is none of ActivityInfo's launch mode
        // constants.
        int mlaunchmode = -1;
        try {
            // Only the activity passed to Initialize is checked, not the other activities of the
            // app.
            ActivityInfo activityInfo = m_PackageManager.getActivityInfo(m_Activity.getComponentName(), 0);
            mlaunchmode = activityInfo.launchMode;
            Log.v(LOG_TAG, activityInfo.name +  " launchMode : " + mlaunchmode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(LOG_TAG, e.getMessage());
        }
        return  mlaunchmode;
    }

    private void showNotice(){
        String msg = "";
        // Check_Succ and unknown codes leave msg empty, so neither a toast nor an exit happens.
        switch (result){
            case Check_MD5Err:
                msg = Notice_MD5ErrMsg;
                break;
            case Check_PackageNameErr:
                msg = Notice_PackageNameErrMsg;
                break;
            case Check_SDKVersionErr:
                msg = Notice_SDKVersionErrMsg;
                break;
            case Check_LaunchModeErr:
                msg = Notice_LaunchModeErrMsg;
                break;
        }

        if(!TextUtils.isEmpty(msg))
            showToastTips(msg);
    }

    /**
     * The toast and the exit thread run independently; the 1000 ms sleep gives the toast time to
     * appear before the kill, and an interrupted sleep goes straight to exit.
     */
    public void showToastTips(final String tips){
        // 弹出提示后延时退出进程
        m_Activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(m_Activity,tips,Toast.LENGTH_LONG).show();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                exit();

            }
        }).start();
    }

	private void exit(){
        // Kills this app's own process by its PID.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
