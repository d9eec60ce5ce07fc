/*
 * Shows a two-column grid of twelve bundled PPT templates plus a create button, and on either tap
 * asks the server for an editing page and opens it in WebActivity. Both taps are gated by the same
 * stored agreement flag and permission check. createPPT and openPPTMode each post a form to
 * Urls.getWebURLs with a file path and the device id, showing the shared loadDialog while the
 * request runs. A request counts as a success only when the HTTP status is successful and the JSON
 * parses with a non-null redirect_url. Any other outcome goes through the same failure path.
 */
package com.seltarel.office.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.seltarel.lib_base.LibBaseFragment
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil
import com.seltarel.office.R
import com.seltarel.office.activitys.WebActivity
import com.seltarel.office.beans.BodyBean
import com.seltarel.office.net.Urls
import com.seltarel.office.beans.OfficeBean
import com.seltarel.office.utils.MathUtils
import com.seltarel.office.utils.PermissionUtils
import com.seltarel.office.utils.RecyUtils
import com.seltarel.office.utils.baserecycler.RecyclerAdapter
import com.seltarel.office.utils.baserecycler.RecyclerViewHolder
import com.seltarel.office.utils.dialog.PopUpDialog

import java.io.IOException

import kotlinx.android.synthetic.main.frg_home_layout.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import pub.devrel.easypermissions.EasyPermissions

class HomeFragment : LibBaseFragment() {

    /**
     * Assigned in initView; initData calls notifyDataSetChanged on it, so initView must run first.
     */
    private lateinit var pptAdapter: RecyclerAdapter<OfficeBean>

    /**
     * Backing list of the adapter; click positions index straight into it.
     */
    private val pptList = mutableListOf<OfficeBean>()

    /**
     * Built in initView and shared by both requests; createPPT dereferences it with !!, while
     * openPPTMode uses ?. and simply skips the dialog when it is null.
     */
    private var loadDialog: Dialog? = null

    override fun getLayoutId() = R.layout.frg_home_layout

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters: initData fills the list and notifies pptAdapter, which only exists
        // after initView.
        initClick()
        initView()
        initData()
    }

    private fun initView() {
        loadDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_load, Gravity.CENTER)
        pptAdapter = object : RecyclerAdapter<OfficeBean>(pptList) {
            override fun bindData(holder: RecyclerViewHolder, item: OfficeBean, position: Int) {
                val img: ImageView = holder.findViewById(R.id.adapterImg)
                Glide.with(mContext).load(item.img).into(img)
                // Shows the text before the first dot, so "年终总结.pptx" appears as "年终总结"; a title
                // without a dot is shown whole.
                holder.setText(R.id.adapterTitle, item.title.split(".")[0])
            }

            override fun getLayoutIdType(viewType: Int) = R.layout.adapter_office
        }
        // Lays the grid out with two columns.
        RecyUtils.setRyLaSpanCount(this.recyclerView, mContext, 2)
        recyclerView.adapter = pptAdapter
        pptAdapter.setOnItemClickListener { view, position ->
            // Blank or "0" means the user agreement and privacy policy were not accepted
            val oneKey = SPUtil.getString(mContext, "one", "one_key")
            if (oneKey.isNullOrBlank() || oneKey == "0") {
                ToastUtil.showShort(mContext, "您不同意用户协议与隐私政策，部分功能无法使用")
                return@setOnItemClickListener
            }
            if (EasyPermissions.hasPermissions(mContext, *PermissionUtils.mPermission)) {
                // For the second item this posts the path "public/ppt/首页模板/年终总结.pptx"; the full
                // title, extension included, becomes the WebActivity title.
                openPPTMode("public/ppt/首页模板/${pptList[position].title}", pptList[position].title)
            } else {
                // The tap itself is not repeated here once permission is granted.
                PermissionUtils.getPermission(this)
            }
        }
    }

    private fun initData() {
        // The first argument is a drawable resource id, which bindData hands to Glide as item.img.
        pptList.add(OfficeBean(R.drawable.ppt_img1, "闪到爆的个人简介.pptx", ""))
        pptList.add(OfficeBean(R.drawable.ppt_img2, "年终总结.pptx", ""))
        pptList.add(OfficeBean(R.drawable.ppt_img3, "文艺风格.pptx", ""))
        pptList.add(OfficeBean(R.drawable.ppt_img4, "星空风格.pptx", ""))
        pptList.add(OfficeBean(R.drawable.ppt_img5, "欧美风格.pptx", ""))
        pptList.add(OfficeBean(R.drawable.ppt_img6, "相册纪念.pptx", ""))
        pptList.add(OfficeBean(R.drawable.ppt_img7, "简约.pptx", ""))
        pptList.add(OfficeBean(R.drawable.ppt_img8, "节日庆典.pptx", ""))
        pptList.add(OfficeBean(R.drawable.ppt_img9, "教学课件.pptx", ""))
        pptList.add(OfficeBean(R.drawable.ppt_img10, "工作总结.pptx", ""))
        pptList.add(OfficeBean(R.drawable.ppt_img11, "高端商务.pptx", ""))
        pptList.add(OfficeBean(R.drawable.ppt_img12, "中国风格.pptx", ""))
        // Redraws the grid after all twelve items are added at once.
        pptAdapter.notifyDataSetChanged()
    }

    private fun initClick() {
        createClick.setOnClickListener {
            // Blank or "0" means the user agreement and privacy policy were not accepted
            val oneKey = SPUtil.getString(mContext, "one", "one_key")
            if (oneKey.isNullOrBlank() || oneKey == "0") {
                ToastUtil.showShort(mContext, "您不同意用户协议与隐私政策，部分功能无法使用")
                return@setOnClickListener
            }
            // This is the same agreement and permission gate as the grid items, but it opens the
            // fixed empty template.
            if (EasyPermissions.hasPermissions(mContext, *PermissionUtils.mPermission)) {
                createPPT()
            } else {
                PermissionUtils.getPermission(this)
            }
        }
    }

    private fun createPPT() {
        loadDialog!!.show()
        // A new client is built for each request.
        val okHttpClient = OkHttpClient()
        val requestBody: RequestBody = FormBody.Builder()
            .add("ossFileUrl", "public/ppt_empty.pptx")
            .add("_w_userid", MathUtils.getDeviceId(mContext))
            .build()
        val request = Request.Builder().post(requestBody).url(Urls.getWebURLs).build()
        val call = okHttpClient.newCall(request)

        // The request runs asynchronously; only one of onFailure or onResponse handles the dialog
        // and the toast.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e("请求失败....+ e===${e.message}")
                loadDialog!!.cancel()
                ToastUtil.showShort(mContext, "请求失败，请稍候再试")
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read once into a string, so it can be parsed and also reused as the
                // failure message.
                val responseString = response.body!!.string()
                // runCatching turns malformed or non-JSON text into null instead of throwing.
                val bodyBean: BodyBean? = runCatching { Gson().fromJson(responseString, BodyBean::class.java) }.getOrNull()
                // An error status, a body that is not the JSON answer or one without a URL fails.
                if (!response.isSuccessful || bodyBean?.redirect_url == null) return onFailure(call, IOException(responseString))
                // This line is reached only with a non-null redirect_url, which lets the next line
                // use it directly.
                loadDialog!!.cancel()
                WebActivity.startActivity(mContext, bodyBean.redirect_url, "新建ppt")
            }
        })
    }

    private fun openPPTMode(path: String, title: String) {
        loadDialog?.show()
        val okHttpClient = OkHttpClient()
        val requestBody: RequestBody = FormBody.Builder()
            .add("ossFileUrl", path)
            .add("_w_userid", MathUtils.getDeviceId(mContext))
            .build()
        val request = Request.Builder().post(requestBody).url(Urls.getWebURLs).build()
        val call = okHttpClient.newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e("请求失败....+ e===${e.message}")
                loadDialog?.cancel()
                ToastUtil.showShort(mContext, "请求失败，请稍候再试")
            }

            override fun onResponse(call: Call, response: Response) {
                val responseString = response.body!!.string()
                val bodyBean: BodyBean? = runCatching { Gson().fromJson(responseString, BodyBean::class.java) }.getOrNull()
                // Failures are routed into onFailure with the raw response text as the message, so
                // they are logged and shown with the same generic toast as network errors.
                if (!response.isSuccessful || bodyBean?.redirect_url == null) return onFailure(call, IOException(responseString))
                loadDialog?.cancel()
                // The page title is the template's full file name, passed in from the click
                // handler.
                WebActivity.startActivity(mContext, bodyBean.redirect_url, title)
            }
        })
    }

}
