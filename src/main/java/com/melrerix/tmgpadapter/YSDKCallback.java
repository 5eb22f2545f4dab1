/*
 * Turns Tencent YSDK callbacks for login, wakeup, relation queries, crash reports, payment and
 * anti-addiction into android Handler messages, with a TMGPAdapter constant as the message code.
 * Each callback builds a payload and posts it to the Handler given at construction, so the
 * receiver handles results in callback order on that Handler's thread. Login results travel as an
 * ampersand-joined string, and payment results produce a text result, toast text and the bare ret
 * code. Anti-addiction results carry the SDK object itself. Only the wakeup callback writes shared
 * state, TMGPAdapter.platform, and the crash callbacks return data to Bugly instead of posting.
 */
package com.melrerix.tmgpadapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance implements all five listener interfaces, so it can be registered for every YSDK
 * module while all output funnels through mCallback.
 */
public class YSDKCallback implements
        UserListener,
        BuglyListener,
        PayListener,
        AntiAddictListener,
        AntiRegisterWindowCloseListener {//防沉迷实名注册界面关闭回调
    /**
     * Receives every message this class produces; it is set only in the constructor and must not
     * be null, because each send dereferences it.
     */
    private Handler mCallback;

    public YSDKCallback(Handler handler) {
        super();
        this.mCallback = handler;
    }

    /**
     * Posts a message with only the code set: obj is null and arg1 is 0.
     */
    private void sendEmptyMessage(int what) {
        sendMessage(what, null);
    }

    private void sendMessage(int what, Object msg) {
        sendMessage(what, 0, msg);
    }

    /**
     * The pooled Message from obtainMessage is targeted at mCallback, and arg2 is always 0;
     * without delays, messages are handled in the order they are sent here.
     */
    private void sendMessage(int what, int arg1, Object msg) {
        Message message = this.mCallback.obtainMessage();
        message.what = what;
        message.obj = msg;
        message.arg1 = arg1;
        message.arg2 = 0;
        this.mCallback.sendMessage(message);
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        Log.d("TMGP_TAG", "OnLoginNotify " + ret.toString());
        int code = ret.ret;
        String openId = ret.open_id;
        String token = ret.getPayToken();
        String pf = ret.pf;
        String pf_key = ret.pf_key;
        // Fields are joined with "&", so for code 0, openId "abc", token "t", pf "p" and pf_key
        // "k" the payload is "0&abc&t&p&k"; a null field appears as the text "null".
        String msg = code + "&"
                + openId + "&"
                + token + "&"
                + pf + "&"
                + pf_key;

        // Queued before the login result, so the receiver always hides the waiting bar first.
        sendEmptyMessage(TMGPAdapter.MSG_YSDK_CALLBACK_HIDE_WAITTING);
        // 登录成功且登录类型不是 2 时开始防沉迷计时
        if (ret.flag == 0 && ret.getLoginType() != 2) {
            YSDKApi.setAntiAddictGameStart(); // 通知防沉迷系统游戏开始
        }
        // The flag goes in arg1 so the receiver can branch on it without splitting the string.
        sendMessage(TMGPAdapter.MSG_YSDK_SEND2UNITY_LOGIN, ret.flag, msg);
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        Log.d("TMGP_TAG", "OnWakeupNotify");

        // Set before any flag check, so the platform is recorded even for flag 3302, which sends
        // nothing.
        TMGPAdapter.platform = ret.platform;

        // flag 3302 不处理，其余情况都要求重新登录
        if (3302 == ret.flag) {
            return;
        }

        if (3301 == ret.flag) {
            Log.d("TMGP_TAG", "need login");
            sendEmptyMessage(TMGPAdapter.MSG_YSDK_CALLBACK_LOGOUT);
            return;
        }

        if (3303 == ret.flag) {
            Log.d("TMGP_TAG", "diff account");
            sendEmptyMessage(TMGPAdapter.MSG_YSDK_CALLBACK_DIFFACC);
            return;
        }

        // Any flag other than 3301, 3302 and 3303 lands here; it sends the same message as 3301,
        // and only the log text differs.
        Log.d("TMGP_TAG", "logout");
        sendEmptyMessage(TMGPAdapter.MSG_YSDK_CALLBACK_LOGOUT);
    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {
        Log.d("TMGP_TAG", "OnRelationNotify");

        StringBuilder sb = new StringBuilder();
        sb.append("flag:").append(relationRet.flag).append("\n");
        sb.append("msg:").append(relationRet.msg).append("\n");
        sb.append("platform:").append(relationRet.platform).append("\n");

        // Only the first person in the list is reported; a null or empty list yields the fallback
        // text instead.
        if (relationRet.persons != null && relationRet.persons.size() > 0) {
            PersonInfo info = relationRet.persons.firstElement();
            sb.append("UserInfoResponse json: \n");
            sb.append("nick_name: ").append(info.nickName).append("\n");
            sb.append("open_id: ").append(info.openId).append("\n");
            sb.append("userId: ").append(info.userId).append("\n");
            sb.append("gender: ").append(info.gender).append("\n");
            sb.append("picture_small: ").append(info.pictureSmall).append("\n");
            sb.append("picture_middle: ").append(info.pictureMiddle).append("\n");
            sb.append("picture_large: ").append(info.pictureLarge).append("\n");
            sb.append("provice: ").append(info.province).append("\n");
            sb.append("city: ").append(info.city).append("\n");
            sb.append("country: ").append(info.country).append("\n");
        } else {
            sb.append("relationRet.persons is bad");
        }

        Log.d("TMGP_TAG", "OnRelationNotify" + sb.toString());
        // The same text that was logged is delivered as the result payload.
        sendMessage(TMGPAdapter.MSG_YSDK_CALLBACK_SEND_RESULT, sb.toString());
    }

    @Override
    public String OnCrashExtMessageNotify() {
        Log.d("TMGP_TAG", "OnCrashExtMessageNotify");

        // 此处游戏可添加游戏自定义的信息
        Date curDate = new Date();
        // Bugly attaches this string to the crash report, and it is rebuilt on each call with the
        // current time.
        return "new Upload extra crashing message for bugly on " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(curDate);
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        // Returning null attaches no extra binary data to the crash report.
        return null;
    }

    @Override
    public void OnPayNotify(PayRet payRet) {
        Log.d("TMGP_TAG", "OnPayNotify : " + payRet.toString());
        // Stays empty when payState is outside 0, 1, 2 and -1, or when flag is 3100, so the toast
        // can carry "".
        String msg = "";
        // With ret 0 the outcome is read from payState; any other ret is classified by flag.
        if (payRet.ret == 0) {
            // A payState outside 0, 1, 2 and -1 sends no result message, only the empty toast and
            // the ret code.
            switch (payRet.payState) {
                case 0: {
                    msg = "支付成功";
                    //支付成功的后续处理
                    sendMessage(TMGPAdapter.MSG_YSDK_CALLBACK_SEND_RESULT, "用户支付成功，支付金额:" + payRet.realSaveNum
                            + ";使用渠道：" + payRet.payChannel
                            + ";发货状态：" + payRet.provideState
                            + ";业务类型：" + payRet.extendInfo
                            + ";建议查询余额：" + payRet.toString());
                    break;
                }
                case 1:
                    //用户取消支付后的业务放这里
                    sendMessage(TMGPAdapter.MSG_YSDK_CALLBACK_SEND_RESULT, "用户取消支付：" + payRet.toString());
                    msg = "取消支付";
                    break;
                case 2:
                    //支付出错后的业务放这里
                    sendMessage(TMGPAdapter.MSG_YSDK_CALLBACK_SEND_RESULT, "支付异常" + payRet.toString());
                    msg = "支付失败";
                    break;
                case -1:
                    //支付结果未知，建议刷新游戏内的余额，再根据余额判断是否支付成功
                    sendMessage(TMGPAdapter.MSG_YSDK_CALLBACK_SEND_RESULT, "用户支付结果未知，建议查询余额：" + payRet.toString());
                    msg = "支付结果未知，建议查询余额";
                    break;
            }
        } else {
            switch (payRet.flag) {
                // This case posts a result and then LOGOUT but leaves msg empty, so the toast that
                // follows is blank.
                case 3100:
                    //登录态过期，要求重新登录
                    sendMessage(TMGPAdapter.MSG_YSDK_CALLBACK_SEND_RESULT, "登录态过期，请重新登录：" + payRet.toString());
                    sendEmptyMessage(TMGPAdapter.MSG_YSDK_CALLBACK_LOGOUT);
                    break;
                case 4002:
                    //支付失败，支付参数错误，请检查参数值
                    sendMessage(TMGPAdapter.MSG_YSDK_CALLBACK_SEND_RESULT, "支付失败，参数错误：" + payRet.toString());
                    msg = "支付失败";
                    break;
                case 4001:
                    //取消了支付
                    sendMessage(TMGPAdapter.MSG_YSDK_CALLBACK_SEND_RESULT, "用户取消支付：" + payRet.toString());
                    msg = "取消支付";

                    break;
                default:
                    //其他
                    sendMessage(TMGPAdapter.MSG_YSDK_CALLBACK_SEND_RESULT, "支付异常：" + payRet.toString());
                    msg = "支付失败";
                    break;
            }
        }
        // For every path the receiver sees any result text first, then this toast, then the
        // payment code, all in that order.
        sendMessage(TMGPAdapter.MSG_YSDK_CALLBACK_TOAST, msg);

        // The game only gets ret as a decimal string, for example "0"; the finer distinctions
        // reach the user only through the result and toast text.
        sendMessage(TMGPAdapter.MSG_YSDK_SEND2UNITY_PAYMENT, String.valueOf(payRet.ret));
    }

    /**
     * 登录限制回调，成功时把结果转发给游戏
     *
     * @param antiAddictRet {@link AntiAddictRet}
     **/
    @Override
    public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
        // A nonzero ret ends the callback without posting anything.
        if (antiAddictRet.ret != 0) {
            return;
        }
        // Every branch of this switch only breaks, so each ruleFamily value, known or not, reaches
        // the same send below.
        switch (antiAddictRet.ruleFamily) {
            case "xg_holiday_tip":
                break;
            case "xg_guset":
                break;
            case "xg_work_noplay":
                break;
            case "xg_alltime_noplaytime":
                break;
            case "xg_work_tip":
                break;
            case "xg_holiday_noplay":
                break;
            default:
                break;
        }

        // The whole AntiAddictRet is the payload, so the receiver reads ruleFamily and the other
        // fields itself.
        sendMessage(TMGPAdapter.MSG_YSDK_ANTI_ADDICT, antiAddictRet);
    }

    /**
     * 时间限制回调，成功时把结果转发给游戏
     *
     * @param antiAddictRet  {@link AntiAddictRet}
     */
    @Override
    public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
        // Same guard as the login-limit callback; both post MSG_YSDK_ANTI_ADDICT, so the message
        // code alone does not tell the receiver which limit fired.
        if (antiAddictRet.ret != 0) {
            return;
        }
        switch (antiAddictRet.ruleFamily) {
            case "xg_holiday_tip":
                break;
            case "xg_guset":
                break;
            case "xg_work_noplay":
                break;
            case "xg_alltime_noplaytime":
                break;
            case "xg_work_tip":
                break;
            case "xg_holiday_noplay":
                break;
            default:
                break;
        }
        // The same object payload as the login-limit callback is posted here.
        sendMessage(TMGPAdapter.MSG_YSDK_ANTI_ADDICT, antiAddictRet);

    }

    /**
     * 窗口关闭时 此处游戏进行处理
     */
    @Override
    public void onWindowClose() {
        Log.d("TMGP_TAG", "onWindowClose");
        // Posts the close event with a null payload, leaving the follow-up handling to the
        // receiver.
        sendEmptyMessage(TMGPAdapter.MSG_YSDK_ANTI_ADDICT_WINDOW_CLOSE);
    }
}
