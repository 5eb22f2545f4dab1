/*
 * Static entry point that delegates to the UUIDImpl held by the shared UUIDHelper.
 */
package com.melrerix.uuid;

public class UniqueID {
	public static String GetUUID() {
		return UUIDHelper.getInstance().getImpl().GetUUID();
	}
}
