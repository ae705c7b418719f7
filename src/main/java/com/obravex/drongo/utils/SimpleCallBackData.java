package com.obravex.drongo.utils;

/**
 * A result with a type name and its payload. The type keeps the reference it was given.
 */
public class SimpleCallBackData {
    public String type;
    public Object data;

    public SimpleCallBackData(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
