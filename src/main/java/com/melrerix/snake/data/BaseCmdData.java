/*
 * A serializable base for command payloads that defines the integer message codes for command
 * types.
 */
package com.melrerix.snake.data;

import java.io.Serializable;

public class BaseCmdData implements Serializable {

    private static final long serialVersionUID=-1L;

    public static final int MSG_OPEN_PRIVATE_POLICY = 1;
    public static final int MSG_CHECK_GRANT_PERMISSION = 3;
    public static final int MSG_SET_SECURE_WIN_FLAG = 4;

}
