/* Stand-in for part of Tencent's YSDK (sign-in, payment, anti-addiction), which cannot be had here: see YSDKApi. */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int ret;
    public int flag;
    public String open_id;
    public String pf;
    public String pf_key;
    private final String payToken;
    private final int loginType;

    public UserLoginRet(String payToken, int loginType) {
        this.payToken = payToken;
        this.loginType = loginType;
    }

    public String getPayToken() {
        return payToken;
    }

    public int getLoginType() {
        return loginType;
    }

    @Override
    public String toString() {
        return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", open_id=" + open_id + "}";
    }
}
