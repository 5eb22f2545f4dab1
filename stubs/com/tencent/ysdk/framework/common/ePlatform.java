/* Stand-in for part of Tencent's YSDK (sign-in, payment, anti-addiction), which cannot be had here: see YSDKApi. */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    /**
     * Only None and Guest here; the real YSDK enum also has QQ and WX.
     */
    None, Guest;

    public int val() {
        return ordinal();
    }
}
