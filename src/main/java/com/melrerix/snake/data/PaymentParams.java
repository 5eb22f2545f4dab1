/*
 * A serializable set of public payment order fields, with no behaviour of its own: server, role,
 * goods, amount, count, signature and callback address.
 */
package com.melrerix.snake.data;

import java.io.Serializable;

public class PaymentParams implements Serializable {

	private static final long serialVersionUID = -1L;

	/** 游戏服务器编号 */
	public String Server;

	/** 游戏角色ID */
	public String RoleID;

	/** 支付时的角色余额 */
	public String Balance;

	/** 商品ID */
	public String GoodsID;

	/** 商品计费点 */
	public String ChargePointID;

	public String OrderInfo;

	/** 商品描述 */
	public String Desc;

	/** 金额 */
	public int Amount;

	/** 数量 */
	public int Count;

	/** 流水号 */
	public String TransNo;

	/** 玩家账号名 */
	public String AccountName;

	public byte[] ResData;

	/** 支付成功通知地址 */
	public String PayCallbackURL;

	/** 签名 */
	public String Signature;

	/** 订单ID */
	public String OrderID;

}
