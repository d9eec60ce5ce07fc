package com.seltarel.lib_base.net;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Shared state of the app's Api: the form being built and the request that sends it. */
public class LibApi {
    protected Context context;
    protected TreeMap<String, Object> map = new TreeMap<>();
    protected Gson gson = new Gson();
    protected LibRequest request;

    public LibApi(Context context) {
        this.context = context;
        this.request = new LibRequest(gson);
    }

    protected <T> List<T> checkList(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }
}
