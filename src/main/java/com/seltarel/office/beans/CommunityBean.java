/*
 * Gson fills data from the JSON "data" array. Each DataBean carries one comment's content, and
 * data stays null when the key is missing.
 */
package com.seltarel.office.beans;

import java.util.List;

/** One page of a broadcast's comments. */
public class CommunityBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
