package com.obravex.drongo.utils;

/**
 * Receives one result object; MainActivity and HotUpdate get SimpleCallBackData through it.
 */
public interface SimpleCallBack {
    void simpleCallBackHandler(Object data);
}
