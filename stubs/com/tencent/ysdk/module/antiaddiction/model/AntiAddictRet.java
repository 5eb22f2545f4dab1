/* Stand-in for part of Tencent's YSDK (sign-in, payment, anti-addiction), which cannot be had here: see YSDKApi. */
package com.tencent.ysdk.module.antiaddiction.model;

/** An anti-addiction notice: type 1 and 2 are dialogs, type 3 the real-name web page at url. */
public class AntiAddictRet {
    public int ret;
    public String ruleFamily = "";
    public int type;
    public int modal;
    public String title;
    public String content;
    public String url;
}
