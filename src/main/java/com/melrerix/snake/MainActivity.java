/*
 * Hosts the Unity player view and answers the game's calls into Android. Most bridge methods only
 * log or return fixed values. UnitySendCmd parses a JSON command and dispatches it on the UI
 * thread. The permission command fills two parallel queues. askNextPermissions drains them one
 * dialog and one system request at a time, and onRequestPermissionsResult calls it again after
 * each answer. When the queues are empty, the overall result goes to Unity's PermissionListener
 * object as "1" or "0". mPermissionsGranted carries that result across the whole chain and is
 * reset at the start of each permission command.
 */
package com.melrerix.snake;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrerix.snake.data.BaseCmdData;
import com.melrerix.snake.data.CheckAndGrantPermissionCmdData;
import com.melrerix.snake.data.OpenPrivatePolicyCmd;
import com.melrerix.snake.data.SetWindowSecureFlagCmdData;
import com.melrerix.snake.data.UnityCmdData;
import com.melrerix.uuid.UUIDHelper;
import com.melrerix.uuid.UUIDImpl;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The Unity player's activity and the channel-neutral side of IAndroidUnityBridge; a channel
 * adapter overrides what its SDK does.
 */
public class MainActivity extends UnityPlayerActivity implements IAndroidUnityBridge {
    public static final String TAG = "MainActivity";
    /**
     * Reuses the command's event code as the request code, so onRequestPermissionsResult can tell
     * this chain's answers from any other permission request made through the activity.
     */
    private static final int REQUEST_CMD_PERMISSIONS = BaseCmdData.MSG_CHECK_GRANT_PERMISSION;

    // The descriptions still to show, each followed by a request for its permissions.
    private final LinkedList<String> mPermissionDescs = new LinkedList<>();
    /**
     * Kept in step with mPermissionDescs: both branches add to both queues together, and
     * askNextPermissions polls both together, so the nth description always pairs with the nth
     * request array.
     */
    private final LinkedList<String[]> mPermissionRequests = new LinkedList<>();
    /**
     * Set to true for each command and only ever turned to false afterwards, so one denied or
     * empty answer anywhere in the chain makes the final answer "0".
     */
    private boolean mPermissionsGranted;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The player becomes the whole content view and takes focus, so input goes to it from the
        // start.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // Every create of this activity hands UUIDHelper a new UUIDImpl.
        UUIDHelper.getInstance().setImpl(new UUIDImpl());
    }

    @Override
    public void Initialize() {
        Log.d(TAG, "Initialize");
    }

    @Override
    public void Login() {
        Log.d(TAG, "Login");
    }

    @Override
    public void Payment(String payInfo) {
        Log.d(TAG, "Payment " + payInfo);
    }

    @Override
    public void Exit() {
        Log.d(TAG, "Exit");
    }

    @Override
    public void SwitchPayType() {
        Log.d(TAG, "SwitchPayType");
    }

    @Override
    public void SyncRealNameInfo() {
        Log.d(TAG, "SyncRealNameInfo");
    }

    /**
     * Fixed defaults: platform login on, no account or pay-type switching, payment needs login for
     * every platformType (the argument is not read), and no lobby community.
     */
    @Override
    public boolean getPlatformLogin() {
        return true;
    }

    @Override
    public boolean getSupportSwitchSDKAccount() {
        return false;
    }

    @Override
    public boolean getSupportSwitchPayType() {
        return false;
    }

    @Override
    public boolean getPayNeedLogin(int platformType) {
        return true;
    }

    @Override
    public boolean hasLobbyCommunity() {
        return false;
    }

    @Override
    public void EnterCommunity() {
        Log.d(TAG, "EnterCommunity");
    }

    @Override
    public void UploadRoleInfo(String serverId, String serverName, String userId, String userName, String userLevel) {
        Log.d(TAG, "UploadRoleInfo " + serverId + " " + userId + " " + userLevel);
    }

    /**
     * Reads the command's code from "eventCode" and runs it on the UI thread with its data class.
     */
    @Override
    public void UnitySendCmd(final String cmd) {
        Log.d(TAG, "UnitySendCmd " + cmd);
        // Final and assigned once inside try, so the Runnable below can capture it. A command that
        // is not JSON, or lacks an integer eventCode, is logged and dropped before anything is
        // posted.
        final int eventCode;
        try {
            eventCode = new JSONObject(cmd).getInt(UnityCmdData.JSON_RTN_FIELD);
        } catch (JSONException e) {
            Log.e(TAG, "UnitySendCmd err: " + e.getMessage());
            return;
        }
        // Dialogs, the WebView and window flags must be touched on the UI thread, so only the
        // dispatch is posted there; the cheap parse above runs on the caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A code without a case only logs, and its JSON is never parsed into a data class.
                // Each handled case parses the whole command string again through its own
                // fromJson.
                switch (eventCode) {
                    case BaseCmdData.MSG_OPEN_PRIVATE_POLICY:
                        openPrivatePolicy(OpenPrivatePolicyCmd.fromJson(cmd));
                        break;
                    case BaseCmdData.MSG_CHECK_GRANT_PERMISSION:
                        checkAndGrantPermissions(CheckAndGrantPermissionCmdData.fromJson(cmd));
                        break;
                    case BaseCmdData.MSG_SET_SECURE_WIN_FLAG:
                        setWindowSecureFlag(SetWindowSecureFlagCmdData.fromJson(cmd));
                        break;
                    default:
                        Log.d(TAG, "UnitySendCmd unknown eventCode " + eventCode);
                        break;
                }
            }
        });
    }

    @Override
    public String getChannelName() {
        return ((BaseApplication) getApplication()).GetChannel();
    }

    @Override
    public void RealNameRegister() {
        Log.d(TAG, "RealNameRegister");
    }

    private void openPrivatePolicy(OpenPrivatePolicyCmd data) {
        View contentView = View.inflate(this, R.layout.pop_window_web_layout, null);
        WebView webView = contentView.findViewById(R.id.pop_window_webview);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing each
        // link to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(data.url);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(data.title)
                .setView(contentView)
                .show();
        // The close button is found in the inflated layout after show() and dismisses the dialog
        // captured above; the dialog has no buttons of its own, so this is the way to close it
        // besides back or an outside tap.
        contentView.findViewById(R.id.pop_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the description of each permission that is not granted yet before Android asks for
     * it: all in one dialog and one request with combineDesc, else one by one.
     */
    private void checkAndGrantPermissions(CheckAndGrantPermissionCmdData data) {
        // Reset for each command; later answers can only lower it to false.
        mPermissionsGranted = true;
        List<String> missing = new ArrayList<>();
        List<String> descs = new ArrayList<>();
        // A null permissions array leaves both lists empty. permissionDesc is read at the same
        // index as permissions, so it must hold an entry for every index that permissions has.
        for (int i = 0; data.permissions != null && i < data.permissions.length; i++) {
            // Permissions already granted get neither a description nor a request.
            if (ActivityCompat.checkSelfPermission(this, data.permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missing.add(data.permissions[i]);
                descs.add(data.permissionDesc[i]);
            }
        }
        // Combined: two missing permissions with descriptions A and B give one entry whose text is
        // "A\nB" and one request for both. The isEmpty check keeps an empty entry out of the
        // queue, so nothing missing means no dialog.
        if (data.combineDesc && !missing.isEmpty()) {
            mPermissionDescs.add(TextUtils.join("\n", descs));
            mPermissionRequests.add(missing.toArray(new String[0]));
        } else {
            // Separate: one description and one single-element request per missing permission,
            // asked in the order of the command's array.
            for (int i = 0; i < missing.size(); i++) {
                mPermissionDescs.add(descs.get(i));
                mPermissionRequests.add(new String[]{missing.get(i)});
            }
        }
        // With nothing queued, this answers Unity at once with "1".
        askNextPermissions();
    }

    private void askNextPermissions() {
        // The only place the result is sent, so Unity hears once each time the queue drains.
        if (mPermissionRequests.isEmpty()) {
            UnityPlayer.UnitySendMessage("PermissionListener", "OnRequestPermissionResult",
                    mPermissionsGranted ? "1" : "0");
            return;
        }
        // The request array is taken here and captured by the click listener; the matching
        // description is polled in the builder just below, which keeps both queues aligned.
        final String[] permissions = mPermissionRequests.poll();
        // Not cancelable, so the dialog can only end through its single button. That button always
        // leads to a system request and so to onRequestPermissionsResult, which keeps the chain
        // moving.
        new AlertDialog.Builder(this)
                .setMessage(mPermissionDescs.poll())
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, REQUEST_CMD_PERMISSIONS);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes belong to other flows and must not advance this queue.
        if (requestCode != REQUEST_CMD_PERMISSIONS) {
            return;
        }
        // An interrupted request comes back empty and counts as not granted.
        if (grantResults.length == 0) {
            mPermissionsGranted = false;
        }
        // Any result that is not granted turns the whole answer false; for example, {GRANTED,
        // DENIED} leaves it false even though the first result was granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                mPermissionsGranted = false;
            }
        }
        // Shows the next queued dialog, or reports to Unity when none is left.
        askNextPermissions();
    }

    private void setWindowSecureFlag(SetWindowSecureFlagCmdData data) {
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays;
        // clearing it lifts that again.
        if (data.flag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
