package com.seltarel.office.beans;

import java.util.List;

/** One page of the broadcasts the user collected. */
public class CollectBean {

    private int page;
    private List<PlayDetailBean> data;

    public int getPage() {
        return page;
    }

    public List<PlayDetailBean> getData() {
        return data;
    }
}
