/* Stand-in for part of Tencent's YSDK (sign-in, payment, anti-addiction), which cannot be had here: see YSDKApi. */
package com.tencent.ysdk.module.user;

/** A wake-up notice: flag 3301 asks for a login, 3302 needs nothing, 3303 is another account. */
public class WakeupRet {
    public int flag;
    public int platform;
}
