/*
 * Robolectric tests that drive the TMGP adapter activity through the calls the game makes (Login,
 * CheckLoginAtStart, Payment, PaymentClient, Exit) and through notices fired at the listeners held
 * in the stub YSDKApi. After each step the tests check the messages the game received, plus
 * toasts, dialogs and the web pop-up. Each test starts from the activity that AppStartTest.start()
 * returns, with the static anti-addiction flag cleared. Work the adapter posts to the main looper
 * runs only when a test calls idle() or runs a task, so most assertions follow one. An assertion
 * made with no idle() before it shows that the answer was sent during the call itself.
 */
package com.melrerix.tmgpadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.melrerix.snake.R;
import com.melrerix.uuid.UniqueID;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TMGPAdapterTest {
    /**
     * The prefix includes the first field 0, so logins() counts only OnLogin messages that start
     * that way.
     */
    private static final String LOGIN = "AndroidSDKAdapter.OnLogin(0&";
    private static final String RELOGIN = "AndroidSDKAdapter.OnRelogin(1)";
    private static final String URL = "http://localhost/realname";

    private TMGPAdapter game;

    @Before
    public void setUp() {
        // The flag is static and so outlives each activity; clearing it keeps one test's
        // anti-addiction state out of the next.
        TMGPAdapter.mAntiAddictExecuteState = false;
        game = AppStartTest.start().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted callbacks, toasts and dialogs have
        // finished before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> sent() {
        return AppStartTest.unityMessages();
    }

    private static long logins() {
        return sent().stream().filter(m -> m.startsWith(LOGIN)).count();
    }

    private static UserLoginRet loginNotice(int flag) {
        // A failed login notice: ret 1, an empty pay token, login type 0 and the flag that the
        // test chooses.
        UserLoginRet ret = new UserLoginRet("", 0);
        ret.ret = 1;
        ret.flag = flag;
        return ret;
    }

    private static WakeupRet wakeup(int flag) {
        WakeupRet ret = new WakeupRet();
        ret.flag = flag;
        return ret;
    }

    private static AntiAddictRet notice(int type, int modal) {
        // Every field except type and modal is fixed, so tests can match the title, the message
        // and the url; ret stays 0 unless a test sets it.
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = type;
        ret.modal = modal;
        ret.title = "健康游戏提示";
        ret.content = "今日游戏时间已用完";
        ret.url = URL;
        return ret;
    }

    @Test
    public void loginSendsTheGuestAccountToTheGame() {
        game.Login();
        idle();
        assertEquals(1, sent().size());
        // The fourth field must be Guest, which is the stub's ePlatform.name(). \w+ also fits the
        // stub's pf_key: Integer.toHexString of a negative hash such as -1 gives ffffffff, with no
        // minus sign.
        assertTrue(sent().get(0), sent().get(0).matches("AndroidSDKAdapter\\.OnLogin\\(0&\\w+&\\w+&Guest&\\w+\\)"));
    }

    @Test
    public void checkLoginAtStartAnswersZero() {
        game.CheckLoginAtStart();
        idle();
        // This call follows idle() and nothing runs after it, so its answer appearing in the list
        // shows it is sent during the call.
        game.CheckLoginAtStart();
        assertEquals(Collections.nCopies(2, "AndroidSDKAdapter.OnCheckloginAtStart(0)"), sent());
    }

    @Test
    public void aSecondLoginWhileOneIsUnderWayStartsNone() {
        game.Login();
        // Runs only the first queued task, so the second Login arrives while the rest of the first
        // is still waiting; only one login message may result.
        shadowOf(Looper.getMainLooper()).runOneTask();
        game.Login();
        idle();
        assertEquals(1, logins());
    }

    @Test
    public void failedLoginNoticesLogOut() {
        // Flag 3105 gives the toast and a relogin, and no new login.
        YSDKApi.userListener.OnLoginNotify(loginNotice(3105));
        idle();
        assertEquals("您已退出登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(RELOGIN), sent());
    }

    @Test
    public void anotherFailureDropsTheStartUpCheck() {
        game.CheckLoginAtStart();
        // With a start-up check pending, the relogin from this failure comes first and a fresh
        // OnLogin(0&...) comes second.
        YSDKApi.userListener.OnLoginNotify(loginNotice(1001));
        idle();
        assertEquals(RELOGIN, sent().get(0));
        assertTrue(sent().get(1).startsWith(LOGIN));
    }

    @Test
    public void paymentLoggedOutLogsInAndBuysNothing() {
        // No login was made beforehand; the single message is the login itself, so no OnPayment
        // answer is sent.
        game.Payment(game, "1", "101", "http://localhost/pay", null, "ext");
        idle();
        assertEquals(1, sent().size());
        assertEquals(1, logins());
    }

    @Test
    public void anUnpaidPaymentFails() {
        game.Login();
        idle();
        // The stub answers unpaid because answerNextPayPaid was not called; OnPayment(1) follows
        // the login's message.
        game.Payment(game, "1", "101", "http://localhost/pay", new byte[0], "ext");
        idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("AndroidSDKAdapter.OnPayment(1)", sent().get(1));
    }

    @Test
    public void aPaidPaymentClientBuysTheItem() {
        // The stub's next answer becomes ret 0 with realSaveNum set to price times num. The 6 and
        // 2 given here must reach the item for the log to show 12.
        YSDKApi.answerNextPayPaid();
        game.PaymentClient(game, "1", "101", "金币", "100金币", 6, 2, "key", null, "midas", "ext");
        idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("AndroidSDKAdapter.OnPayment(0)"), sent());
        assertTrue(ShadowLog.getLogsForTag("TMGP_TAG").stream().anyMatch(l -> l.msg.contains("realSaveNum=12")));
    }

    @Test
    public void exitLogsOutThenExits() {
        // Asserted without idle(), so both messages are sent during Exit, with the relogin before
        // the exit answer.
        game.Exit();
        assertEquals(Arrays.asList(RELOGIN, "AndroidSDKAdapter.OnExit()"), sent());
    }

    @Test
    public void dialogNoticesShowOnceAndModalOnesLogOut() {
        // Type 1 with modal 1 shows a dialog; the type 2 notice that follows while it is open must
        // not replace it.
        YSDKApi.antiAddictListener.onTimeLimitNotify(notice(1, 1));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("健康游戏提示", shadowOf(dialog).getTitle());
        assertEquals("今日游戏时间已用完", shadowOf(dialog).getMessage());
        YSDKApi.antiAddictListener.onLoginLimitNotify(notice(2, 0));
        idle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Clicking the modal dialog's button sends the relogin and clears the static flag.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList(RELOGIN), sent());
        assertFalse(TMGPAdapter.mAntiAddictExecuteState);
    }

    @Test
    public void realNameNoticeShowsTheWebWindowUntilItsCloseButton() {
        // Type 3 opens the pop-up window, whose web view loads the notice's url; the close button
        // hides it and sends the relogin without idle().
        YSDKApi.antiAddictListener.onLoginLimitNotify(notice(3, 1));
        idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        WebView web = window.getContentView().findViewById(R.id.pop_window_webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        window.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(window.isShowing());
        assertEquals(Collections.singletonList(RELOGIN), sent());
    }

    @Test
    public void noticesThatFailShowNothing() {
        AntiAddictRet failed = notice(1, 1);
        // Only ret differs from the notice that shows a dialog above, so a nonzero ret alone is
        // enough to suppress it.
        failed.ret = 1;
        YSDKApi.antiAddictListener.onTimeLimitNotify(failed);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void realNameWindowCloseRetriesThePaymentLogin() {
        game.Payment(game, "1", "101", "http://localhost/pay", null, "ext");
        idle();
        // The pending Payment made the first login; the window closing after this wake-up must
        // start a second one.
        YSDKApi.userListener.OnWakeupNotify(wakeup(3301));
        YSDKApi.antiRegisterWindowCloseListener.onWindowClose();
        idle();
        assertEquals(2, logins());
    }

    @Test
    public void realNameWindowCloseAnswersTheStartUpCheck() {
        game.CheckLoginAtStart();
        YSDKApi.antiRegisterWindowCloseListener.onWindowClose();
        idle();
        assertEquals("AndroidSDKAdapter.OnCheckloginAtStart(1)", sent().get(0));
    }

    @Test
    public void wakeUpNoticesLogOutUnlessNothingIsNeeded() {
        // Flag 3302 sends nothing, while 3301 sends one relogin.
        YSDKApi.userListener.OnWakeupNotify(wakeup(3302));
        idle();
        assertTrue(sent().isEmpty());
        YSDKApi.userListener.OnWakeupNotify(wakeup(3301));
        idle();
        assertEquals(Collections.singletonList(RELOGIN), sent());
    }

    @Test
    public void anotherAccountOnWakeUpLetsTheUserKeepTheLocalOne() {
        // Logs in first so that the stub holds an open id; its switchUser(false) returns true only
        // while one is held.
        game.Login();
        idle();
        YSDKApi.userListener.OnWakeupNotify(wakeup(3303));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("异账号提示", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("选择使用本地账号", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent().size());
    }

    @Test
    public void uniqueIdOfTheRunningGame() {
        assertFalse(TextUtils.isEmpty(UniqueID.GetUUID()));
    }

    @Test
    public void channelNameAndCapabilities() {
        assertEquals("tmgp", game.getChannelName());
        assertTrue(game.getPlatformLogin() && game.getPayNeedLogin(0));
        assertFalse(game.getSupportSwitchSDKAccount() || game.getSupportSwitchPayType() || game.hasLobbyCommunity());
        // Of the five arguments, the log keeps the first, third and fifth: 1, 42 and 7.
        game.UploadRoleInfo("1", "一区", "42", "玩家", "7");
        assertEquals("UploadRoleInfo 1 42 7", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
        // With the application's metadata cleared, the channel name falls back to the package
        // name, which shows that tmgp came from that metadata.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData = null;
        assertEquals("com.melrerix.snake", game.getChannelName());
    }
}
