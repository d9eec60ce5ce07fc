/*
 * Builds every server address from a base chosen by host(): when the JVM property office.host is
 * set it replaces any named base, otherwise the named base stays. Most paths hang off HOST, while
 * the pay, file and stats addresses join their own bases, so setting office.host points all of
 * them at one machine. The constants are computed once, when the class first loads, so the
 * property must be set before then.
 */
package com.seltarel.office.net;

public class Urls {
    /**
     * The JVM system property "office.host" (such as http://127.0.0.1:8080) points every server
     * address at this machine; unset, the named hosts stay.
     */
    public static String host(String named) {
        // An empty value counts as unset, because the default is the empty string and only isEmpty
        // is checked.
        String local = System.getProperty("office.host", "");
        return local.isEmpty() ? named : local;
    }

    /**
     * Paths below are appended straight to HOST, which already ends in a slash; with office.host
     * set, LOGIN_URL is that value followed by /index/Api/login_by_password.
     */
    public static final String HOST = host("https://api.example") + "/index/Api/";
    public static final String IMG_HOST = host("https://api.example");


    public static final String UPLOAD = HOST + "app/tool/uploadImage";                          //上传图片
    public static final String LOGIN_URL = HOST + "login_by_password";                                //登录接口
    public static final String SEND_CODE_URL = HOST + "send_sms_code";                       //获取验证码
    public static final String RIGISTER_URL = HOST + "register";                               //注册
    public static final String MINE_DATA_URL = HOST + "get_user_info";                              //获取个人数据
    public static final String COLLECT_URL = HOST + "get_collect_broatcasts";                      // 收藏数据
    public static final String CHECK_CODE_URL = HOST + "find_password_step1";                      // 验证验证码
    public static final String FORGET_PASSWORD_URL = HOST + "find_password_step2";                 // 设置密码
    public static final String EDIT_MINE_DATA_URL = HOST + "edit_user_info";                        // 修改个人数据
    public static final String PLAY_LIST_URL = HOST + "broatcast_list";                            // 播放列表
    public static final String PLAY_DETAIL_URL = HOST + "broatcast_info";                            // 直播详情
    public static final String COMMENT_LIST_URL = HOST + "comment_list";                          //评论列表
    public static final String BG_SWITCH = HOST + "get_param_value";                                //  返回开关
    public static final String COMMENT_PUSH_URL = HOST +  "comments";                          // 发布评论
    public static final String VIP = HOST +  "set_vip";                          // 设置VIP
    /**
     * The pay addresses skip HOST and put /index/Pay/ on the same named base.
     */
    public static final String WX_PAY = host("https://api.example") + "/index/Pay/wx_pay";                       // 微信下单
    public static final String ZFB_PAY = host("https://api.example") + "/index/Pay/ali_pay";                       // 支付宝支付
    public static final String getWebURLs = host("https://files.example") + "/wps/v1/3rd/file/getUrl";
    public static final String GETVIPDATA = HOST +  "get_device_vip";
    public static final String SAVEFILE = host("https://files.example") + "/wps/v1/3rd/file/file_rename";
    public static final String VIPSTATISTICS = host("https://stats.example") + "/post_order";
    public static final String DOWNLOADSTATISTICS = host("https://stats.example") + "/download_statistics";

}
