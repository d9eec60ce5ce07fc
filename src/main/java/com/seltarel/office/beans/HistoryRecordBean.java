/*
 * Holds one list of string ids; the setter keeps the caller's list by reference, not a copy.
 */
package com.seltarel.office.beans;

import java.util.ArrayList;

public class HistoryRecordBean {

    ArrayList<String> historyIdList ;

    public ArrayList<String> getHistoryIdList() {
        return historyIdList;
    }

    public void setHistoryIdList(ArrayList<String> historyIdList) {
        this.historyIdList = historyIdList;
    }
}
