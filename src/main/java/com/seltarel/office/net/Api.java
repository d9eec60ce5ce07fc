/*
 * Sends each of the app's server requests and turns the replies into beans for callers. Most
 * methods clear the map field inherited from LibApi, so keys from an earlier call do not leak in,
 * fill it with parameters, and pass it with an address from Urls to request.sendPost or
 * request.sendGet. On success the callback either parses back.getData() with gson into the type
 * the caller asked for or forwards the raw BaseBack. On failure most methods show errorData as a
 * short toast, then pass the code and text to onRequestError. Results arrive only through an
 * IBaseRequestImp callback, since every method returns void.
 */
package com.seltarel.office.net;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.seltarel.lib_base.funinterfaces.IBaseRequestImp;
import com.seltarel.lib_base.net.ARequstCall;
import com.seltarel.lib_base.net.BaseBack;
import com.seltarel.lib_base.net.LibApi;
import com.seltarel.lib_base.utils.ToastUtil;
import com.seltarel.office.beans.CollectBean;
import com.seltarel.office.beans.CommunityBean;
import com.seltarel.office.beans.LoginBean;
import com.seltarel.office.beans.MineDataBean;
import com.seltarel.office.beans.ObjectBean;
import com.seltarel.office.beans.PlayBean;
import com.seltarel.office.beans.PlayDetailBean;
import com.seltarel.office.beans.SwitchBean;
import com.seltarel.office.cons.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * map, request, gson and context used below are not declared here, so each comes from LibApi;
 * every method shares that one map.
 */
public class Api extends LibApi {

    public Api(Context context) {
        super(context);
    }


    /**
     * 下载文件到本地目录
     */
    public void download(String url, String fileDirPath, String fileName, final IBaseRequestImp<File> iBaseRequestImp) {
        LogUtils.e("开始下载图片到本地");
        map.clear();
        //获取根目录
        File fileDir = new File(fileDirPath);
        // mkdirs also creates any missing parent folders, so a nested fileDirPath works in one
        // call.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // An empty .nomedia file tells Android's media scanner to leave this folder out of
        // galleries and media lists.
        File file = new File(fileDirPath, ".nomedia");
        if (!file.exists()) {
            // If creating the marker fails, the error is only printed and the download still
            // starts.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The transfer itself and the File result are left to request.downLoadGet.
        request.downLoadGet(url,fileDirPath,fileName,iBaseRequestImp);
    }




    /**
     * 上传图片
     *
     * @param url
     * @param iBaseRequestImp
     */
    public void upload(String url, final IBaseRequestImp<List<String>> iBaseRequestImp) {
        // Wraps one path in a one-item list so the list overload does all the work.
        List<String> list = new ArrayList<>();
        list.add(url);
        upload(list, iBaseRequestImp);
    }

    /**
     * 上传图片
     *
     * @param urlList
     * @param iBaseRequestImp
     */
    public void upload(List<String> urlList, final IBaseRequestImp<List<String>> iBaseRequestImp) {
        // Null or empty input succeeds at once with a new empty list and makes no request; the
        // callback then runs before this method returns.
        if (urlList == null || urlList.size() == 0) {
            iBaseRequestImp.onRequestSuccess(new ArrayList<String>());
            return;
        }
        // Clearing first drops keys from any earlier call, so only this upload's image keys are
        // posted.
        map.clear();
        // Each path becomes a File under an indexed key in list order, e.g. two paths give
        // image[0] and image[1].
        for (int i = 0; i < urlList.size(); i++) {
            map.put("image[" + i + "]", new File(urlList.get(i)));
        }

        // All files go in one POST to Urls.UPLOAD, so one reply covers the whole list.
        request.sendPost(Urls.UPLOAD, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                // The data is read as a JSON array of strings; the anonymous TypeToken subclass
                // keeps the List<String> type that erasure would drop from a class literal.
                List<String> imgList = gson.fromJson(back.getData(), new TypeToken<List<String>>() {

                }.getType());
                // The caller receives the list as returned by checkList, not the raw parse.
                iBaseRequestImp.onRequestSuccess(checkList(imgList));
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                // The toast comes first, so the user sees the server's message whatever the caller
                // does with the error.
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }

    /***
     * 登录接口
     * @param mobile
     * @param password
     */
    public void toLogin(String mobile, String password, final IBaseRequestImp<LoginBean> iBaseRequestImp) {
        // app_id from Constants goes with every login, alongside the mobile number and password as
        // given.
        map.clear();
        map.put("app_id", Constants.APPID);
        map.put("mobile", mobile);
        map.put("password", password);
        request.sendPost(Urls.LOGIN_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                // gson maps the data payload onto LoginBean; a missing data value makes fromJson
                // return null, which is passed on as is.
                LoginBean bean = gson.fromJson(back.getData(), LoginBean.class);
                iBaseRequestImp.onRequestSuccess(bean);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }

    /***
     * 发送验证码
     * @param mobile
     * @param type
     */
    public void sendCode(String mobile, int type, final IBaseRequestImp<BaseBack> iBaseRequestImp) {
        map.clear();
        map.put("app_id", Constants.APPID);
        map.put("mobile", mobile);
        map.put("type", type);
        request.sendPost(Urls.SEND_CODE_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                // Success passes the raw BaseBack through unparsed; the caller reads any result
                // from it.
                iBaseRequestImp.onRequestSuccess(back);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }


    /***
     * 注册接口
     * @param mobile
     * @param code
     * @param password
     */
    public void toRegister(String mobile, String code, String password, final IBaseRequestImp<BaseBack> iBaseRequestImp) {
        // The verification code travels with the mobile number and password in one POST, under the
        // same app_id.
        map.clear();
        map.put("app_id", Constants.APPID);
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("password", password);
        request.sendPost(Urls.RIGISTER_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                iBaseRequestImp.onRequestSuccess(back);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }


    /***
     * 获取个人数据
     */
    public void mineData(final IBaseRequestImp<MineDataBean> iBaseRequestImp) {
        // After clearing, the map stays empty, so this GET sends no parameters of its own.
        map.clear();
        request.sendGet(Urls.MINE_DATA_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                MineDataBean bean = gson.fromJson(back.getData(), MineDataBean.class);
                iBaseRequestImp.onRequestSuccess(bean);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }


    /***
     * 获取收藏数据
     */
    public void collectData(int page, final IBaseRequestImp<CollectBean> iBaseRequestImp) {
        // page is put as an Integer; this list is fetched with POST, unlike playList's GET.
        map.clear();
        map.put("page", page);
        request.sendPost(Urls.COLLECT_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                CollectBean bean = gson.fromJson(back.getData(), CollectBean.class);
                iBaseRequestImp.onRequestSuccess(bean);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }


    /***
     * 验证验证码
     * @param mobile
     * @param code
     */
    public void checkCode(String mobile, String code, final IBaseRequestImp<ObjectBean> iBaseRequestImp) {
        // With forgetPassWord this forms the two steps of a password reset: the ObjectBean
        // returned here carries the user_id that forgetPassWord sends.
        map.clear();
        map.put("app_id", Constants.APPID);
        map.put("mobile", mobile);
        map.put("code", code);
        request.sendPost(Urls.CHECK_CODE_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                ObjectBean bean = gson.fromJson(back.getData(), ObjectBean.class);
                iBaseRequestImp.onRequestSuccess(bean);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }


    /***
     * 忘记密码，设置密码
     * @param password
     */
    public void forgetPassWord(String user_id, String password, final IBaseRequestImp<BaseBack> iBaseRequestImp) {
        map.clear();
        // Only user_id and the new password are sent, with no app_id, unlike checkCode before it.
        map.put("user_id", user_id);
        map.put("password", password);
        request.sendPost(Urls.FORGET_PASSWORD_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                iBaseRequestImp.onRequestSuccess(back);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }


    /***
     * 修改 个人资料
     */
    public void editMineData(TreeMap<String, Object> map, final IBaseRequestImp<BaseBack> iBaseRequestImp) {
        // The map parameter shadows the inherited field, so the caller's TreeMap is sent as built
        // and the shared map is neither cleared nor touched.
        request.sendPost(Urls.EDIT_MINE_DATA_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                iBaseRequestImp.onRequestSuccess(back);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }


    /***
     * 获取播放 列表接口
     * @param page
     */
    public void playList(int page, final IBaseRequestImp<PlayBean> iBaseRequestImp) {
        map.clear();
        // Unlike collectData, this page request is a GET and also carries app_id.
        map.put("app_id", Constants.APPID);
        map.put("page", page);
        request.sendGet(Urls.PLAY_LIST_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                PlayBean bean = gson.fromJson(back.getData(), PlayBean.class);
                iBaseRequestImp.onRequestSuccess(bean);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }


    /***
     * 获取 直播详情
     * @param broadcast_id
     */
    public void playDetail(String broadcast_id, final IBaseRequestImp<PlayDetailBean> iBaseRequestImp) {
        map.clear();
        // The key is spelled broatcast_id, as in the Urls paths, not like the parameter name.
        map.put("broatcast_id", broadcast_id);
        request.sendGet(Urls.PLAY_DETAIL_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                PlayDetailBean bean = gson.fromJson(back.getData(), PlayDetailBean.class);
                iBaseRequestImp.onRequestSuccess(bean);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }


    /***
     * 获取 评论列表
     * @param broadcast_id
     */
    public void commentList(String broadcast_id, int page, final IBaseRequestImp<List<CommunityBean.DataBean>> iBaseRequestImp) {
        map.clear();
        // page pairs with the same broatcast_id key that playDetail uses.
        map.put("broatcast_id", broadcast_id);
        map.put("page", page);
        request.sendGet(Urls.COMMENT_LIST_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                CommunityBean bean = gson.fromJson(back.getData(), CommunityBean.class);
                // Only the inner list of DataBean items reaches the caller; the CommunityBean
                // wrapper is dropped.
                iBaseRequestImp.onRequestSuccess(bean.getData());
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }

    /***
     * 提交评论
     * @param broadcast_id
     */
    public void pushComment(String broadcast_id, String content, final IBaseRequestImp<BaseBack> iBaseRequestImp) {
        map.clear();
        map.put("broatcast_id", broadcast_id);
        map.put("content", content);
        // The comment is sent with sendGet, not sendPost, carrying broatcast_id and content.
        request.sendGet(Urls.COMMENT_PUSH_URL, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                iBaseRequestImp.onRequestSuccess(back);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }

    /**
     * 获取开关
     */
    public void bgSwitch(final IBaseRequestImp<SwitchBean> iBaseRequestImp) {
        // Only app_id is sent; the whole data payload becomes one SwitchBean.
        map.clear();
        map.put("app_id", Constants.APPID);
        request.sendGet(Urls.BG_SWITCH, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                SwitchBean bean = gson.fromJson(back.getData(), SwitchBean.class);
                iBaseRequestImp.onRequestSuccess(bean);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }


    /**
     * 设置是否是vip
     */
    public void setVip(String isVip, final IBaseRequestImp<BaseBack> iBaseRequestImp) {
        map.clear();
        // isVip is sent as the string given, without any app_id or device id.
        map.put("is_vip", isVip);
        request.sendPost(Urls.VIP, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                iBaseRequestImp.onRequestSuccess(back);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }

    /**
     * 微信下单
     */
    public void setWxPay(String device_id, String order_amount, String body, final IBaseRequestImp<BaseBack> iBaseRequestImp) {
        map.clear();
        map.put("app_id", Constants.APPID);
        map.put("device_id", device_id);
        // vip_expired_at is a fixed string, not derived from any argument; setZfbPay sends the
        // same five keys.
        map.put("vip_expired_at", "4095452713");
        map.put("order_amount", order_amount);
        map.put("body", body);

        // The raw BaseBack goes back unparsed, so the caller reads the order reply from it.
        request.sendPost(Urls.WX_PAY, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                iBaseRequestImp.onRequestSuccess(back);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }

        });
    }

    /**
     * 支付宝
     */
    public void setZfbPay(String device_id, String order_amount, String body, final IBaseRequestImp<BaseBack> iBaseRequestImp) {
        map.clear();
        map.put("app_id", Constants.APPID);
        map.put("device_id", device_id);
        map.put("vip_expired_at", "4095452713");
        map.put("order_amount", order_amount);
        map.put("body", body);
        // Same keys and handling as setWxPay; only the address differs, ZFB_PAY instead of WX_PAY.
        request.sendPost(Urls.ZFB_PAY, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                iBaseRequestImp.onRequestSuccess(back);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                ToastUtil.showShort(context, errorData);
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }

        });
    }


    /**
     * Posts app_id and device_id to GETVIPDATA and passes back the raw BaseBack; unlike the calls
     * above, a failure shows no toast and only reaches the callback.
     */
    public void getAllVip(String device_id, final IBaseRequestImp<BaseBack> iBaseRequestImp) {
        map.clear();
        map.put("app_id", Constants.APPID);
        map.put("device_id", device_id);
        request.sendPost(Urls.GETVIPDATA, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                iBaseRequestImp.onRequestSuccess(back);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }


    // 上报订单统计
    public void statisticsOrder(String key, String packageName, String price, String market, String payment, final IBaseRequestImp<BaseBack> iBaseRequestImp) {
        map.clear();
        // key is sent as user_unique_id; app_name and token are fixed strings, and the address is
        // on the stats base, not HOST.
        map.put("user_unique_id",key);
        map.put("package_name",packageName);
        map.put("app_name","pr影视后期");
        map.put("price",price);
        map.put("market", market);
        map.put("payment", payment);
        map.put("token","YOUR_STATS_TOKEN");

        request.sendPost(Urls.VIPSTATISTICS, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                iBaseRequestImp.onRequestSuccess(back);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                // Failures stay silent to the user, with no toast, as in getAllVip.
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }

    // 上报下载统计
    public void downLoadStatistics(String key, String packageName, String market, final IBaseRequestImp<BaseBack> iBaseRequestImp) {
        // Same shape as statisticsOrder without price, payment or app_name, posted to
        // DOWNLOADSTATISTICS.
        map.clear();
        map.put("user_unique_id",key);
        map.put("package_name",packageName);
        map.put("market", market);
        // The same fixed token as in statisticsOrder goes with each report.
        map.put("token","YOUR_STATS_TOKEN");
        request.sendPost(Urls.DOWNLOADSTATISTICS, map, new ARequstCall<BaseBack>() {
            @Override
            public void onSuccessCall(BaseBack back) {
                iBaseRequestImp.onRequestSuccess(back);
            }

            @Override
            public void onFailedCall(int errorCode, String errorData) {
                iBaseRequestImp.onRequestError(errorCode, errorData);
            }
        });
    }



}
