/*
 * Application subclass that installs MultiDex and a foreground/background listener in
 * attachBaseContext and starts the crash handler in onCreate. The listener counts started
 * activities and shows a toast when the count falls to zero. It also provides a recursive
 * directory delete and a channel lookup that reads manifest metadata and falls back to the package
 * name.
 */
package com.melrerix.snake;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.melrerix.snake.interfaces.ISdkInitInterface;

import java.io.File;

public class BaseApplication extends Application implements ISdkInitInterface
{
    public static final String TAG = "BaseApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化crash文件保存目录及注册错误捕捉
        SnakeCrashHandler.getInstance().init(getApplicationContext());
    }

    @Override
    public void initApplicationSdk() {

    }

    /**
     * 按层级递归删除文件夹以及所有文件
     */
    public static void deleteDirWihtFile(File dir) {
        // A null, missing or non-directory argument returns without deleting anything.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // Deletion is depth-first: children go before their directory, because File.delete removes
        // only empty directories; delete results are ignored.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // delete  file
            else if (file.isDirectory())
                deleteDirWihtFile(file); //  delete dir
        }
        dir.delete(); // delete  dir
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Registering the callbacks here makes them active before any activity starts.
        MultiDex.install(this);

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    //前后台切换监听
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
            // activityCount counts activities between onStart and onStop; switching from A to B
            // starts B before A stops, so the count goes 1, 2, 1 and no toast appears.
            int activityCount;
            boolean isForeground;
            @Override
            public void onActivityStarted(Activity activity) {
                //获取前后台状态
                //activityCount为0代表从后台回到前台
                if (activityCount == 0) {
                    isForeground = true;
                }
                activityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                // A zero count after a stop means no activity is visible, so the background
                // warning toast is shown.
                if (activityCount == 0) {
                    isForeground = false;
                    String tishi = "蛇蛇争霸进入后台运行， 请注意保护个人信息安全。";
                    Toast.makeText(BaseApplication.this, tishi, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
    };

    protected  String GetChannel(){
        // The channel comes from the UMENG_CHANNEL metadata, then from the package name, and is an
        // empty string when package info cannot be read either.
        String channel_id = getApplicationMetaData("UMENG_CHANNEL");
        if(channel_id == null){
            PackageInfo packageInfo =  getPackageInfoOfAPP(PackageManager.GET_SIGNATURES);
            channel_id = packageInfo != null ? packageInfo.packageName : "";
        }
        return channel_id;
    }

    private PackageInfo getPackageInfoOfAPP(int FlagValue){
        try{
            PackageManager pm = getPackageManager();// 获得PackageManager对象
            return pm.getPackageInfo(getPackageName(), FlagValue);
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("Umeng", "PackageInfo err: "+ e.getMessage());
            return null;
        }
    }

    private String getApplicationMetaData(String name){
        PackageManager pm = getPackageManager();// 获得PackageManager对象
        String value = null;
        try{
            // With no meta-data in the manifest, metaData is null and this line throws; the catch
            // logs it and null is returned, which is also the result for a missing key.
            value =  pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString(name);
        }
        catch(Exception e){
            Log.v("Umeng", "metaData err: "+ e.getMessage());
        }
        return value;
    }
}
