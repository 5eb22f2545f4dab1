/*
 * A command payload with a single boolean, which fromJson reads from the "flag" field under
 * "data".
 */
package com.melrerix.snake.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWindowSecureFlagCmdData extends BaseCmdData {

    public boolean flag;

    /**
     * Expects {"data":{"flag":bool}}; on a parse error flag stays false.
     */
    public static SetWindowSecureFlagCmdData fromJson(String jsonMsg) {
        SetWindowSecureFlagCmdData cmdData = new SetWindowSecureFlagCmdData();
        try {
            JSONObject jsonObject = new JSONObject(jsonMsg);
            jsonObject = jsonObject.getJSONObject("data");

            // getBoolean also accepts the strings "true" and "false" in any case; any other value,
            // or a missing key, throws and leaves flag false.
            cmdData.flag = jsonObject.getBoolean("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmdData;
    }

}
