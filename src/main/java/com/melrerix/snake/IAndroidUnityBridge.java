/*
 * Contract for the platform SDK operations the Unity game calls: setup, login, payment, exit,
 * account and payment-type switching, real-name steps, community entry, role reporting and sending
 * commands to Unity.
 */
package com.melrerix.snake;

public interface IAndroidUnityBridge {
	void Initialize();             //初始化
	void Login();                  //登录
	void Payment(String payInfo);  //充值
	void Exit();                   //退出游戏
	void SwitchPayType();
	void SyncRealNameInfo();
	boolean getPlatformLogin();   //获取是否为平台登录逻辑
	boolean getSupportSwitchSDKAccount();
	boolean getSupportSwitchPayType();
	boolean getPayNeedLogin(int platformType);
	boolean hasLobbyCommunity();    //大厅是否有社区功能
	void EnterCommunity();          //进入社区功能
	void UploadRoleInfo(String serverId, String serverName, String userId, String userName, String userLevel); //上报角色信息
	void UnitySendCmd(String cmd); //发送给unity端口
	String getChannelName();
	void RealNameRegister();
}
