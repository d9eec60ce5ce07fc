package com.seltarel.office.beans;

import java.util.List;

/** One page of the broadcast list. */
public class PlayBean {

    private List<PlayDetailBean> data;

    public List<PlayDetailBean> getData() {
        return data;
    }
}
