package com.seltarel.office.beans;

import java.util.List;

/** One page of the broadcast list. */
public class PlayBean {

    private int page;
    private List<PlayDetailBean> data;

    public int getPage() {
        return page;
    }

    public List<PlayDetailBean> getData() {
        return data;
    }
}
