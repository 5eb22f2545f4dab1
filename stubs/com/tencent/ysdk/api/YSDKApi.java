/*
 * Stand-in for Tencent's YSDK (sign-in, payment and anti-addiction service), which cannot be had
 * here; only the members that TMGPAdapter and YSDKCallback use. It keeps the listeners it is
 * given, so that the service's notices (login, wake-up, pay, anti-addiction, real-name window
 * closed) reach them. login is a guest sign-in whose open id and pay token stay until logout.
 * buyGoods answers unpaid; only a test's own call to answerNextPayPaid makes the next answer paid.
 * switchUser has no other account to switch to.
 */
package com.tencent.ysdk.api;

import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDK";
    // A login that the user asked for, not one restored by the service.
    private static final int LOGIN_TYPE_USER = 1;

    public static UserListener userListener;
    public static BuglyListener buglyListener;
    public static AntiAddictListener antiAddictListener;
    public static AntiRegisterWindowCloseListener antiRegisterWindowCloseListener;

    private static String openId;
    private static String payToken;
    private static boolean nextPayPaid;

    public static void init(boolean autoLogin) {
        Log.d(TAG, "init autoLogin:" + autoLogin);
    }

    public static void start() {
        Log.d(TAG, "start");
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        antiRegisterWindowCloseListener = listener;
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        Log.d(TAG, "setAntiAddictLogEnable " + enable);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
    }

    public static void login(ePlatform platform) {
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
            payToken = UUID.randomUUID().toString().replace("-", "");
        }
        UserLoginRet ret = new UserLoginRet(payToken, LOGIN_TYPE_USER);
        ret.open_id = openId;
        ret.pf = platform.name();
        ret.pf_key = Integer.toHexString((openId + payToken).hashCode());
        // Calls the listener at once, on the caller's thread, with a guest account; the real YSDK
        // reports login through the listener only after its own sign-in flow.
        userListener.OnLoginNotify(ret);
    }

    public static void logout() {
        openId = null;
        payToken = null;
    }

    public static boolean switchUser(boolean switchToLaunchUser) {
        // Keeping the local account works while one is signed in; there is no launched one.
        return !switchToLaunchUser && openId != null;
    }

    public static void setAntiAddictGameStart() {
        Log.d(TAG, "setAntiAddictGameStart");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.d(TAG, "reportAntiAddictExecute type:" + ret.type + " at " + time);
    }

    public static void buyGoods(String zoneId, String payUrl, byte[] appResData, String ysdkExt,
                                PayListener listener) {
        // Answers at once with no payment screen; the real YSDK opens its payment page and reports
        // the outcome afterwards.
        answerPay(0, ysdkExt, listener);
    }

    public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String midasAppKey,
                                byte[] resData, String midasExt, String ysdkExt, PayListener listener) {
        answerPay(item.price * item.num, ysdkExt, listener);
    }

    // Called by tests only: the next purchase is answered as paid.
    public static void answerNextPayPaid() {
        nextPayPaid = true;
    }

    private static void answerPay(int amount, String ysdkExt, PayListener listener) {
        PayRet ret = new PayRet();
        ret.ret = nextPayPaid ? 0 : 1;
        ret.realSaveNum = nextPayPaid ? amount : 0;
        ret.extendInfo = ysdkExt;
        nextPayPaid = false;
        listener.OnPayNotify(ret);
    }
}
