/*
 * A command payload with a title and a url, read by fromJson from the fields nested under "data".
 */
package com.melrerix.snake.data;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPrivatePolicyCmd extends BaseCmdData {

    public String title;

    public String url;

    public static OpenPrivatePolicyCmd fromJson(String jsonMsg) {
        OpenPrivatePolicyCmd cmdData = new OpenPrivatePolicyCmd();
        try {
            JSONObject jsonObject = new JSONObject(jsonMsg);
            jsonObject = jsonObject.getJSONObject("data");

            cmdData = new OpenPrivatePolicyCmd();
            cmdData.title = jsonObject.getString("title");
            cmdData.url = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the title parses but the url is missing, the object keeps the title and has a null
        // url; the result is never null.
        return cmdData;
    }

}
