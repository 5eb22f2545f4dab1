/*
 * Connects YSDK to the Unity player. The activity starts YSDK in onCreate and registers a single
 * YSDKCallback built with mHandler, a main-looper handler. The handler turns YSDK callback
 * messages into dialogs, toasts and UnitySendMessage calls. Login, CheckLoginAtStart and Payment
 * share the flags isLogin, isLogining, isPayCheck and isCheckloginAtStart: a start check or
 * payment made while logged out sets its flag and starts a guest login. A later login-result or
 * real-name-window-close message reads that flag to choose what Unity is told. Anti-addiction
 * notices are shown one at a time through the static mAntiAddictExecuteState flag.
 */
package com.melrerix.tmgpadapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melrerix.snake.MainActivity;
import com.melrerix.snake.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayItem;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;

public class TMGPAdapter extends MainActivity {
    //---------------------------------初始化相关---------------------
    private static Activity m_Activity = null;
    /**
     * Every UnitySendMessage call in this class targets this GameObject name.
     */
    public static final String Unity_Gameobject_Name = "AndroidSDKAdapter";

    /**
     * These what codes are handled by mHandler. MSG_YSDK_CALLBACK_TOAST,
     * MSG_YSDK_CALLBACK_SEND_RESULT and MSG_YSDK_SEND2UNITY_PAYMENT need a non-null obj, because
     * the handler calls toString on it.
     */
    public static final int MSG_YSDK_CALLBACK_LOGOUT = 100001; //ysdk 登出回调
    public static final int MSG_YSDK_CALLBACK_LOGIN = 100002; //ysdk登录回调
    public static final int MSG_YSDK_CALLBACK_DIFFACC = 100003; //ysdk 异账号回调
    public static final int MSG_YSDK_CALLBACK_SHOW_WAITTING = 100004; //ysdk 显示等待条
    public static final int MSG_YSDK_CALLBACK_HIDE_WAITTING = 100005; //ysdk 隐藏等待条
    public static final int MSG_YSDK_CALLBACK_SEND_RESULT = 100006; //ysdk 发送回调结果
    public static final int MSG_YSDK_CALLBACK_TOAST = 100007; //ysdk Toast 提示
    public static final int MSG_YSDK_ANTI_ADDICT = 100008; // ysdk 防沉迷回调
    /**
     * For this code, arg1 carries the error code, and obj carries the text passed to Unity's
     * OnLogin when arg1 is 0.
     */
    public static final int MSG_YSDK_SEND2UNITY_LOGIN = 200001; // 发送登录信息到Uinty层
    public static final int MSG_YSDK_SEND2UNITY_PAYMENT = 200002; //发送支付结果到Unity层

    /**
     * Acts only while not logged in: it either retries a login left pending by Payment or answers
     * a pending start check.
     */
    public static final int MSG_YSDK_ANTI_ADDICT_WINDOW_CLOSE = 200003; // 实名注册弹窗关闭回调

    //----------------------------------支付相关------------------------
    protected static int platform = ePlatform.None.val(); //ePlatform.None 游客模式 ePlatform.QQ QQ账号登录 ePlatform.WX微信登录
    public static final String LOG_TAG = "TMGP_TAG";

    //----------------------------------登录相关------------------------
    private YSDKCallback mYSDKCallback;
    /**
     * Set only by a login message whose arg1 is 0, and cleared by letUserLogout; Payment and
     * CheckLoginAtStart branch on it.
     */
    private boolean isLogin = false;
    /**
     * Keeps Login from starting a second YSDK login until the login-result message for the first
     * one clears it.
     */
    private boolean isLogining = false;
    private boolean canLogin = true;
    /**
     * Set when Payment is called while logged out. Only the real-name window close message
     * consumes it, by calling Login again; the purchase itself is never resumed here.
     */
    private boolean isPayCheck = false;
    /**
     * Set by CheckLoginAtStart so the next successful login is reported as OnCheckloginAtStart 0
     * instead of OnLogin; reset after that report or after a failed login.
     */
    boolean isCheckloginAtStart = false;
    /**
     * Static, so one waiting dialog is shared. showProgressBar creates it lazily, and
     * hideProgressBar and onDestroy drop it.
     */
    public static ProgressDialog mAutoLoginWaitingDlg = null; //登录等待框

    private boolean autoLoginByYSDK = false; //是否自动登录
    public static final String LOCAL_ACTION = "TMGPAdapter";


    //----------------------------------防沉迷相关------------------------
    public static boolean mAntiAddictExecuteState = false; // 防沉迷执行态，防止多个防沉迷回调同时到达，导致弹窗同时弹出


    // 在主线程处理ysdk回调消息，并将结果转发给Unity
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so every dialog, toast and Unity call started from these cases
        // happens on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_YSDK_CALLBACK_SHOW_WAITTING:
                    showProgressBar();
                    break;
                case MSG_YSDK_CALLBACK_HIDE_WAITTING:
                    hideProgressBar();
                    break;
                case MSG_YSDK_CALLBACK_TOAST:
                    // showToastTips ignores empty text, but a null obj would fail on toString
                    // before it gets there.
                    showToastTips(msg.obj.toString()); //显示提示
                    break;
                case MSG_YSDK_CALLBACK_SEND_RESULT:
                    sendResult(msg.obj.toString()); //发送回调结果
                    break;
                case MSG_YSDK_CALLBACK_LOGOUT:
                    letUserLogout(); //登出
                    break;
                case MSG_YSDK_CALLBACK_DIFFACC:
                    choseUserToLogin();  //使用ysdk 异账号函数
                    break;
                case MSG_YSDK_ANTI_ADDICT:
                    executeInstruction((AntiAddictRet) msg.obj);
                    break;
                case MSG_YSDK_ANTI_ADDICT_WINDOW_CLOSE:
                    // Example: Payment ran while logged out, so isPayCheck is true; when the
                    // window closes, the flag is cleared and Login is retried. If instead a start
                    // check is pending, Unity gets OnCheckloginAtStart 1 and the check flag is
                    // cleared.
                    if (!isLogin && isPayCheck) {
                        isPayCheck = false;
                        Login();
                    }else if(!isLogin && isCheckloginAtStart){
                        showToastTips("请完成实名认证");
                        UnityPlayer.UnitySendMessage(Unity_Gameobject_Name,
                                "OnCheckloginAtStart", "1");
                        isCheckloginAtStart = false;
                    }
                    break;
                case MSG_YSDK_SEND2UNITY_LOGIN:
                    // Cleared before any branch, so a later Login can run whatever this result is,
                    // including the early return below.
                    isLogining = false;
                    int errcode = msg.arg1;
                    if (errcode == 0) {
                        isLogin = true;
                        // Example: CheckLoginAtStart set the flag and arg1 is 0, so Unity gets
                        // OnCheckloginAtStart 0 instead of OnLogin, and the flag is reset.
                        if (!isCheckloginAtStart) {
                            UnityPlayer.UnitySendMessage(Unity_Gameobject_Name,
                                    "OnLogin", msg.obj.toString()); //将ysdk 登录结果发送给Unity
                        }else{
                            UnityPlayer.UnitySendMessage(Unity_Gameobject_Name,
                                    "OnCheckloginAtStart", "0");
                            isCheckloginAtStart = false;
                        }
                    } else if (errcode == 3105) {
                        showToastTips("您已退出登录，请重新登录");
                        letUserLogout(); // sends OnRelogin "1"
                        return;
                    } else if(errcode == 3103){
                        Log.d(LOG_TAG, "Login_NeedRegisterRealName");
                    }else {
                        // Any other non-zero code logs out, which sends OnRelogin 1, and drops a
                        // pending start check without sending OnCheckloginAtStart.
                        letUserLogout();
                        if(isCheckloginAtStart) {
                            isCheckloginAtStart = false;
                        }
                    }
                    break;
                case MSG_YSDK_SEND2UNITY_PAYMENT:
                    UnityPlayer.UnitySendMessage(Unity_Gameobject_Name,
                            "OnPayment", msg.obj.toString()); //将ysdk 支付结果传递给Unity
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 流程入口
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Stored before initAndSetupCallback registers the listeners, so messages handled later
        // find m_Activity set.
        m_Activity = this;
        // 初始化监听
        initAndSetupCallback();
        Log.v(LOG_TAG, "onCreate");
    }

    /**
     * Calls init before start, then registers the same YSDKCallback, which holds mHandler, for
     * user, Bugly, anti-addiction and real-name-window-close events.
     */
    void initAndSetupCallback() {
        // 初始化ysdk
        YSDKApi.init(autoLoginByYSDK); //此处若设置autoLoginByYSDK为true，初始化ysdk时会自动登录
        YSDKApi.start(); //sdk每次启动时使用，在onCreate时调用，
        // 设置ysdk的回调接口 ，com.tencent.ysdk.api TMGPAdapter上下文
        mYSDKCallback = new YSDKCallback(mHandler);
        //设置用户行为监听
        YSDKApi.setUserListener(mYSDKCallback);
        //设置bugly 监听
        YSDKApi.setBuglyListener(mYSDKCallback);
        //设置防沉迷监听
        YSDKApi.setAntiAddictListener(mYSDKCallback);
        //设置实名注册弹窗关闭监听
        YSDKApi.setAntiRegisterWindowCloseListener(mYSDKCallback);
        YSDKApi.setAntiAddictLogEnable(false); // 关闭防沉迷Log信息
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //调用此方法，用于刷新用户登录数据
        YSDKApi.onActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "onActivityResult");
    }


    @Override
    protected void onDestroy() {
        // The static dialog is cancelled and dropped here so it does not stay on screen past this
        // activity, and the next activity builds its own.
        super.onDestroy();
        // 释放资源
        if (mAutoLoginWaitingDlg != null) {
            mAutoLoginWaitingDlg.cancel();
            mAutoLoginWaitingDlg = null;
        }
        Log.v(LOG_TAG, "YSDKApi onDestroy");
    }


    /**
     * Only logs. The activity must not be null, because its class name is read.
     */
    public void Initialize(Activity activity) {
        Log.v(LOG_TAG, "Initialize " + activity.getLocalClassName());
    }

    // 用户调用登录
    @Override
    public void Login() {
        // m_Activity must already have been set by onCreate, or reading its class name here
        // throws.
        Log.v(LOG_TAG, "Login " + m_Activity.getLocalClassName() +
                " isLogining:" + isLogining);
        // A call made while a login is in flight is dropped; the flags it relies on are answered
        // by the earlier login's result message.
        if(!isLogining) {
            isLogining = true;
            // Posted to the main looper, so YSDKApi.login runs on the UI thread whichever thread
            // calls Login. The login always uses the Guest platform.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    YSDKApi.login(ePlatform.Guest);
                }
            });
        }
    }

    /**
     * Answers Unity at once with 0 when already logged in. Otherwise the answer comes later, from
     * the login-result message or the real-name window close message.
     */
    public void CheckLoginAtStart(){
        Log.d(LOG_TAG, "CheckLoginAtStart isLogin:" +
                isLogin + " canLogin:" + canLogin);
        if(isLogin){
            UnityPlayer.UnitySendMessage(Unity_Gameobject_Name,
                    "OnCheckloginAtStart", "0");
        }else{
            isCheckloginAtStart = true;
            Login();
        }
    }

    // 用户调用充值
    public void Payment(final Activity activity, final String zoneID,
                        final String goodsID, final String payUrl,
                        final byte[] appResData, final String ysdkExt) {
        // While logged out, the purchase is not queued: only a login starts, and the caller has to
        // call Payment again after logging in.
        if (!isLogin) {
            isPayCheck = true;
            Login();  //调用TMGP SDK 的登录
            return;
        }
        Log.v(LOG_TAG, "Payment " + activity.getLocalClassName());
        mHandler.post(new Runnable() {
            public void run() {
                // Starts from the caller's bytes and replaces them with a drawable named "m" plus
                // goodsID when one exists; for example, goodsID "5" looks up drawable m5.
                byte[] yData = appResData;
                // 以下是用于支付时候显示的自定义头部图片的代码，开发者可以去掉
                Resources resources = activity.getResources();
                int imageResourceId = resources.getIdentifier("m" + goodsID, "drawable",
                        activity.getApplicationContext().getPackageName());
                if (imageResourceId != 0) {
                    Bitmap bmp = BitmapFactory.decodeResource(resources, imageResourceId);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Re-encoded at JPEG quality 100, so buyGoods receives the resource as image
                    // bytes.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    yData = baos.toByteArray();
                }

                YSDKApi.buyGoods(zoneID, payUrl, yData, ysdkExt, mYSDKCallback);
            }
        });

    }


    /**
     * Unlike Payment, this does not check isLogin. It fills a PayItem with id, name, desc, price
     * and num, then posts the buyGoods overload that takes false as its first argument.
     */
    public void PaymentClient(final Activity activity, final String zoneID,
                        final String id, final String name,
                        final String desc, final int price, final int num,
                        final String midasAppkey, final byte[] resData, final String midasExt,
                        final String ysdkExtInfo) {
        Log.v(LOG_TAG, "Payment " + activity.getLocalClassName());
        PayItem item = new PayItem();
        item.id = id;
        item.name = name;
        item.desc = desc;
        item.price = price;
        item.num = num;
        mHandler.post(new Runnable() {
            public void run() {
                YSDKApi.buyGoods(false, zoneID, item, midasAppkey, resData, midasExt, ysdkExtInfo, mYSDKCallback);
            }
        });
    }


    @Override
    public void Exit() {
        // Logs out first, so Unity receives OnRelogin 1 before OnExit.
        letUserLogout();  //登出
        Log.v(LOG_TAG, "Exit");
        UnityPlayer.UnitySendMessage(Unity_Gameobject_Name,
                "OnExit", "");
    }

    @Override
    public void RealNameRegister() {
        Log.d(LOG_TAG, "RealNameRegister");
    }

    // 异多账号选择登录
    public void choseUserToLogin() {
        // Builds the dialog on m_Activity on the UI thread. The positive button keeps the stored
        // account and logs out if switchUser(false) returns false; the neutral button calls
        // switchUser(true) and ignores its result.
        m_Activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder ab = new AlertDialog.Builder(m_Activity);
                ab.setTitle("异账号提示");
                ab.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
                ab.setPositiveButton("本地账号",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                showToastTips("选择使用本地账号");
                                if (!YSDKApi.switchUser(false)) {
                                    letUserLogout();
                                }
                            }
                        });
                ab.setNeutralButton("拉起账号",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                showToastTips("选择使用拉起账号");
                                YSDKApi.switchUser(true);
                            }
                        });
                ab.show();
            }
        });
    }


    /**
     * Sends OnRelogin 1 on every call, including from Exit, from a failed login and from a modal
     * anti-addiction notice; isLogining is left unchanged.
     */
    private void letUserLogout() {
        //logout
        YSDKApi.logout();
        isLogin = false;
        UnityPlayer.UnitySendMessage(Unity_Gameobject_Name,
                "OnRelogin", "1");
        Log.d(LOG_TAG, "Logout!");
    }

    private void showProgressBar() {
        // Reuses the shared dialog and returns early if it is already showing, so repeated show
        // messages still give one dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "startWaiting");
                if (mAutoLoginWaitingDlg == null) {
                    mAutoLoginWaitingDlg = new ProgressDialog(m_Activity);
                }

                if (mAutoLoginWaitingDlg.isShowing()) {
                    return;
                }
                mAutoLoginWaitingDlg.setTitle("YSDK 登录中...");
                mAutoLoginWaitingDlg.show();
            }
        });
    }


    private void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "stopWaiting");
                // Nulled after dismiss, so the next show creates a new dialog on the current
                // m_Activity.
                if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
                    mAutoLoginWaitingDlg.dismiss();
                    mAutoLoginWaitingDlg = null;
                }
            }
        });
    }

    private void showToastTips(String msg) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void sendResult(String result) {
    }

    public void startModule() {
    }

    /**
     * Static so every instance sees the same flag: true while a notice is open, false once its
     * button is pressed.
     */
    private static void changeExecuteState(boolean isPopOut) {
        mAntiAddictExecuteState = isPopOut;
    }

    /**
     * Types 1 and 2 show a non-cancelable alert, and type 3 shows a popup with a WebView. Each is
     * skipped while mAntiAddictExecuteState is true, and modal 1 logs the user out when the notice
     * is closed. Any other type does nothing.
     */
    private void executeInstruction(AntiAddictRet antiAddictData) {
        final int modal = antiAddictData.modal;
        AlertDialog.Builder builder;
        switch (antiAddictData.type) {
            case 1:  //防沉迷备案弹窗
            case 2:  //防沉迷策略弹窗
                // A notice skipped here is neither shown nor reported, but canLogin is still
                // cleared below.
                if (!mAntiAddictExecuteState) {
                    changeExecuteState(true);
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle(antiAddictData.title);
                    builder.setMessage(antiAddictData.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dia, int which) {
                            if (modal == 1) {
                                letUserLogout(); //调用登出函数
                            }
                            changeExecuteState(false);
                        }
                    });
                    // Not cancelable, so the button is the only way to close it, and the shared
                    // flag cannot stay true after a back press.
                    builder.setCancelable(false);
                    builder.show();
                    // 上报行为到ysdk后台
                    YSDKApi.reportAntiAddictExecute(antiAddictData, System.currentTimeMillis());
                }
                canLogin = false;
                break;
            case 3: //实名认证
                if (!mAntiAddictExecuteState) {
                    changeExecuteState(true);
                    View contentView = View.inflate(this, R.layout.pop_window_web_layout, null); //获取布局文件
                    WebView wv = contentView.findViewById(R.id.pop_window_webview);
                    Button close = contentView.findViewById(R.id.pop_window_close);
                    //打开JS开关
                    wv.getSettings().setJavaScriptEnabled(true);
                    // Setting a WebViewClient keeps page loads inside this WebView instead of
                    // handing them to another app.
                    wv.setWebViewClient(new WebViewClient());
                    //加载URL
                    wv.loadUrl(antiAddictData.url);
                    // 设置窗口的大小
                    int width = 1000;
                    // A fixed 1000 by 1000 pixel popup, regardless of screen size.
                    int height = 1000;
                    final PopupWindow popupWindow = new PopupWindow(contentView,
                            width, height);
                    //设置可以响应点击事件
                    popupWindow.setTouchable(true);
                    //点击窗口外部时不关闭弹窗
                    popupWindow.setOutsideTouchable(false);
                    //设置弹出窗口的背景
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    // With outside touches disabled, this button is the only way to close the
                    // popup: it applies the modal 1 logout, dismisses the popup and clears the
                    // shared flag.
                    close.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (modal == 1) {
                                letUserLogout(); //调用登出函数
                            }
                            popupWindow.dismiss();
                            changeExecuteState(false);
                        }
                    });
                    // 设置窗口在Activity的位置
                    popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                    // Reported, and canLogin cleared, only when the popup was actually shown,
                    // unlike types 1 and 2.
                    YSDKApi.reportAntiAddictExecute(antiAddictData, System.currentTimeMillis());
                    canLogin = false;
                }
                break;
        }
    }
}
