/* Stand-in for part of Tencent's YSDK (sign-in, payment, anti-addiction), which cannot be had here: see YSDKApi. */
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id;
    public String name;
    public String desc;
    public int price;
    public int num;
}
