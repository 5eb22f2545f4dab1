/*
 * Builds a device identifier for the current Unity activity by trying sources in turn: the
 * telephony device ID, the secure ANDROID_ID setting, a network interface MAC read from sysfs, and
 * lastly a random UUID. A source that throws or yields nothing falls through to the next one.
 */
package com.melrerix.uuid;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melrerix.snake.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

public class UUIDImpl {

	static final String LOG_TAG = "UUIDImpl";

	private static FileReader fileReader=null;
	private static BufferedReader bufferedReader=null;

	/**
	 * Returns "" only when no activity is current; otherwise the random UUID fallback makes the
	 * result non-empty.
	 */
	public String GetUUID() {
		MainActivity activity = (MainActivity)(UnityPlayer.currentActivity);
		if (activity==null)
		{
			Log.d(LOG_TAG,"GetUUID activity null");
			return "";
		}
		String uuID = getDeviceId(activity);
		if (TextUtils.isEmpty(uuID))
			uuID = getMac();
		if (TextUtils.isEmpty(uuID))
			uuID=UUID.randomUUID().toString();
		Log.d(LOG_TAG,"GetUUID ret:" + uuID);
		return uuID;
	}

	static String getDeviceId(Activity activity)
	{
		String deviceId = "";
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		try
		{
			// A SecurityException here, for example when phone-state permission is missing, leaves
			// deviceId empty so the ANDROID_ID lookup runs.
			deviceId = tm.getDeviceId();
			Log.d(LOG_TAG,"GetUUID getDeviceId ret:" + deviceId);
		}
		catch (SecurityException securityException) {

		}
		try
		{
			if (TextUtils.isEmpty(deviceId))
			{
				deviceId = android.provider.Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
				Log.d(LOG_TAG,"GetUUID Settings ANDROID_ID:" + deviceId);
			}
		}
		catch (Exception e)
		{

		}
		return deviceId;
	}

	static String getMac()
	{
		String wifiMac = "";
		try
		{
			String wifiPaths[] = {"/sys/class/net/wlan0/address","/sys/class/net/eth0/address","/sys/devices/virtual/net/wlan0/address"};
			// Paths are tried in order; the first file whose first line reads as non-null wins,
			// and a missing file yields null and is skipped.
			for ( byte i = 0; i < wifiPaths.length; i++ )
			{
				try
				{
					String clientMac = readFile(wifiPaths[i]);
					if( clientMac == null )
						continue;
					wifiMac = clientMac;
					Log.d(LOG_TAG,"GetUUID mac:" + wifiMac +" wifi path:" + wifiPaths[i]);
					break;
				}
				catch( Throwable ignored )
				{
				}
			}
		}
		catch ( Throwable ignored )
		{
		}
		// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; if no file was read
		// the result stays "".
		wifiMac = wifiMac.replace(":","");
		Log.d(LOG_TAG,"GetUUID mac:" + wifiMac);
		return wifiMac;
	}

	private static String readFile(String filePath)
	{
		String strReturn = null;
		try
		{
			fileReader = new FileReader(filePath);
			bufferedReader = null;
			if (fileReader != null) {
				try {
					bufferedReader = new BufferedReader(fileReader, 1024);
					// Only the first line is read; null means an empty file or a failure.
					strReturn = bufferedReader.readLine();
				} catch (Throwable ignored) {
				} finally {
					if (fileReader != null) {
						try {
							fileReader.close();
						} catch (Throwable ignored) {
						}
					}
					if (bufferedReader != null)
						bufferedReader.close();
				}
			}
		}
		catch (Throwable ignored) {
		}
		return strReturn;
	}
}
