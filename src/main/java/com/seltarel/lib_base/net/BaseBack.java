package com.seltarel.lib_base.net;

import com.google.gson.JsonElement;

/** The server's envelope: {"code": 200, "msg": "...", "data": ...}; 200 is success. */
public class BaseBack {
    public static final int SUCCESS = 200;

    private int code;
    private String msg;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** The data part as JSON text, for gson to read into a bean. */
    public String getData() {
        return data == null ? null : data.toString();
    }
}
