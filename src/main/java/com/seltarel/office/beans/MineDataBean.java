package com.seltarel.office.beans;

public class MineDataBean {

    private String mobile;
    private String name;
    private String avatar;
    private String is_vip;

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIs_vip() {
        return is_vip;
    }
}
