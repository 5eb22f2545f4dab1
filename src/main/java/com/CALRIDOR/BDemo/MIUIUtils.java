/*
 * Detects MIUI by reading one system property through reflection; it keeps no state, and each call
 * reads the property again.
 */
package com.CALRIDOR.BDemo;

import android.text.TextUtils;

public class MIUIUtils
{
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * MIUI sets its version name as a system property; other systems leave it empty. The property
     * reader is hidden from apps, so it is reached by reflection, and a failure counts as not MIUI.
     */
    public static boolean isMIUI()
    {
        try
        {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String name = (String) systemProperties.getMethod("get", String.class)
                    .invoke(null, KEY_MIUI_VERSION_NAME);
            // TextUtils.isEmpty is true for null as well as for zero length, so either answer
            // counts as not MIUI.
            return !TextUtils.isEmpty(name);
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
