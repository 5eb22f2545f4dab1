/*
 * A generic envelope that pairs an integer event code with a typed command payload; toString shows
 * the code under the label code=.
 */
package com.melrerix.snake.data;

import java.io.Serializable;

public class UnityCmdData<T extends BaseCmdData> implements Serializable {

    public static final String JSON_RTN_FIELD = "eventCode";

    public int eventCode;

    public T data;

    @Override
    public String toString() {
        return "UnityCmdData{" +
                "code=" + eventCode +
                ", data=" + data +
                '}';
    }

}
