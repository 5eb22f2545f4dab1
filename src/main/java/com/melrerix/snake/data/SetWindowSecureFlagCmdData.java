package com.melrerix.snake.data;

/**
 * Carries the boolean for the secure window flag message.
 */
public class SetWindowSecureFlagCmdData extends BaseCmdData {

    public boolean flag;

    public static SetWindowSecureFlagCmdData fromJson(String jsonMsg) {
        return null;
    }

}
