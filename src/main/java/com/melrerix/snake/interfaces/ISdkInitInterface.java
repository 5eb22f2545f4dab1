/*
 * An interface with one no-argument method for application-level SDK setup.
 */
package com.melrerix.snake.interfaces;

public interface ISdkInitInterface {
    //初始化方法
    void initApplicationSdk();
}
