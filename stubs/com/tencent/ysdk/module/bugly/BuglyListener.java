/* Stand-in for part of Tencent's YSDK (sign-in, payment, anti-addiction), which cannot be had here: see YSDKApi. */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
