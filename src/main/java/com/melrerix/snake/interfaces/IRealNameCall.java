/*
 * A callback interface whose one method receives an integer status.
 */
package com.melrerix.snake.interfaces;

public interface IRealNameCall {      //回调类
    void OnGetRealName(int status);
}
