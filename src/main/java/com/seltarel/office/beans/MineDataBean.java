/*
 * Gson fills mobile and name from the JSON answer; there are no setters.
 */
package com.seltarel.office.beans;

public class MineDataBean {

    private String mobile;
    private String name;

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }
}
