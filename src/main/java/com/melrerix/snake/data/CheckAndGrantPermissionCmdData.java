package com.melrerix.snake.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAndGrantPermissionCmdData extends BaseCmdData {

    public String[] permissions;
    public String[] permissionDesc;
    // 合并描述
    public boolean combineDesc = true;

    /**
     * Expects {"data":{"permissions":[...],"permissionDesc":[...],"combineDesc":bool}}; combineDesc
     * may be left out. Any other missing key stops parsing and returns the partly filled object,
     * never null.
     */
    public static CheckAndGrantPermissionCmdData fromJson(String jsonMsg) {
        CheckAndGrantPermissionCmdData data = new CheckAndGrantPermissionCmdData();
        try {
            JSONObject jsonObject = new JSONObject(jsonMsg);
            jsonObject = jsonObject.getJSONObject("data");

            data = new CheckAndGrantPermissionCmdData();
            final JSONArray permissions = jsonObject.getJSONArray("permissions");
            final JSONArray permissionDesc = jsonObject.getJSONArray("permissionDesc");
            // Read after both arrays, so a missing array leaves combineDesc at its default true, as
            // a missing combineDesc does.
            data.combineDesc = jsonObject.optBoolean("combineDesc", data.combineDesc);

            // An empty array leaves the field null rather than a zero-length array.
            if (permissions != null && permissions.length() > 0) {
                data.permissions = new String[permissions.length()];
                for (int i = 0, size = permissions.length(); i < size; i++) {
                    data.permissions[i] = permissions.getString(i);
                }
            }
            if (permissionDesc != null && permissionDesc.length() > 0) {
                data.permissionDesc = new String[permissionDesc.length()];
                for (int i = 0, size = permissionDesc.length(); i < size; i++) {
                    data.permissionDesc[i] = permissionDesc.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

}
