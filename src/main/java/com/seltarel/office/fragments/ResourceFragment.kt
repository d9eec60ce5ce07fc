/*
 * Shows a list of seven fixed contract templates and, on a tap, asks a server for an editing URL
 * that is opened in WebActivity. A separate create button does the same for an empty document.
 * Both paths need the stored agreement flag under "one_key" to be set and not "0", and the app's
 * permissions to be granted; otherwise they show a toast or ask for permissions. Each request
 * posts the file path and device id as a form while the shared loading dialog is shown. An answer
 * with a redirect_url cancels the dialog and opens the web page; every other outcome goes through
 * onFailure.
 */
package com.seltarel.office.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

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

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import pub.devrel.easypermissions.EasyPermissions

class ResourceFragment() : LibBaseFragment() {
    override fun getLayoutId() = R.layout.frg_resource_layout
    /**
     * Template entries shown by wordAdapter, which is built over this list in initView and filled
     * in initData.
     */
    private var wordList = ArrayList<OfficeBean>()
    private lateinit var wordAdapter: RecyclerAdapter<OfficeBean>
    /**
     * Loading dialog shared by openWordMode and createWord; it is created in initView, shown
     * before each request and cancelled in either callback.
     */
    private var loadDialog:Dialog?=null

    /**
     * initView must run before initData, because initData calls notifyDataSetChanged on the
     * lateinit adapter that initView creates; initClick's listener only touches loadDialog when
     * tapped, after initView has run.
     */
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initClick()
        initView()
        initData()
    }

    private fun initData() {
        // Each title is both the shown label and the file name appended to the server folder path
        // on a tap; the third argument is empty for all seven entries.
        wordList.add(OfficeBean(R.drawable.word_img1, "采购电脑耗材买卖合同.docx",""))
        wordList.add(OfficeBean(R.drawable.word_img2, "车库买卖合同书.docx",""))
        wordList.add(OfficeBean(R.drawable.word_img3, "苗木买卖合同.doc",""))
        wordList.add(OfficeBean(R.drawable.word_img4, "模具工业品买卖合同.doc",""))
        wordList.add(OfficeBean(R.drawable.word_img5, "无证房屋买卖合同范本.doc",""))
        wordList.add(OfficeBean(R.drawable.word_img6, "小产权买卖合同范本.docx",""))
        wordList.add(OfficeBean(R.drawable.word_img7, "二手房买卖合同.doc",""))
        wordAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        loadDialog = PopUpDialog.btmMatchLog(mContext,R.layout.popup_load,Gravity.CENTER)
        wordAdapter = object : RecyclerAdapter<OfficeBean>(wordList) {
            override fun bindData(holder: RecyclerViewHolder, item: OfficeBean, position: Int) {
                val img = holder.findViewById<ImageView>(R.id.adapterImg)
                Glide.with(mContext).load(item.img).into(img)
                // Shows the title up to its first dot, e.g. "车库买卖合同书.docx" becomes "车库买卖合同书"; a
                // name with several dots is cut at the first one.
                holder.setText(R.id.adapterTitle, item.title.split(".")[0])
            }

            override fun getLayoutIdType(viewType: Int) = R.layout.adapter_office
        }
        RecyUtils.setRyLaSpanCount(view?.findViewById(R.id.recyclerView), mContext, 2)
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = wordAdapter
        wordAdapter.setOnItemClickListener { view, position ->
            val one=SPUtil.getString(mContext,"one","one_key")
            // A missing, blank or "0" agreement flag shows the toast and sends no request.
            if (!one.isNullOrBlank()&&one!="0"){
                if (EasyPermissions.hasPermissions(mContext, *PermissionUtils.mPermission)) {
                    // The path is the fixed folder plus the tapped title, so the title must match
                    // the file name the server holds.
                    openWordMode("public/word_muban/买卖购销/"+wordList[position].title,wordList[position].title)
                } else {
                    // This branch sends no request; once permissions are granted, a later tap
                    // sends it.
                    PermissionUtils.getPermission(this)
                }
            }else{
                ToastUtil.showShort(mContext,"您不同意用户协议与隐私政策，部分功能无法使用")
            }
        }
    }

    //预览模板文档
    private fun openWordMode(path:String,title:String){
        // The loading dialog is dismissed in the callbacks.
        loadDialog?.show()
        // A new client is built for each request; enqueue runs the call asynchronously, so both
        // callbacks run after this method has returned.
        val client = OkHttpClient()
        val body= FormBody.Builder()
            .add("ossFileUrl", path)
            .add("_w_userid", MathUtils.getDeviceId(mContext))
            .build()
        val request: Request = Request.Builder().post(body)
            .url(Urls.getWebURLs)
            .build()
        client.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e("请求失败....+ e===${e.message}")
                loadDialog?.cancel()
                ToastUtil.showShort(mContext,"请求失败，请稍候再试")
            }

            override fun onResponse(call: Call, response: Response) {
                val string = response.body!!.string()
                // runCatching turns a Gson parse error into null, so a malformed body takes the
                // same failure path as an answer without a URL.
                val bodyBean=runCatching { Gson().fromJson<BodyBean>(string,BodyBean::class.java) }.getOrNull()
                // An error status, a body that is not the JSON answer or one without a URL fails.
                if (!response.isSuccessful || bodyBean?.redirect_url == null) return onFailure(call, IOException(string))
                loadDialog?.cancel()
                WebActivity.startActivity(mContext,bodyBean.redirect_url,title)
            }
        })
    }

    private fun initClick() {
        view?.findViewById<ConstraintLayout>(R.id.createClick)!!.setOnClickListener {
            val one=SPUtil.getString(mContext,"one","one_key")
            if (!one.isNullOrBlank()&&one!="0"){
                if (EasyPermissions.hasPermissions(mContext, *PermissionUtils.mPermission)) {
                    createWord()
                } else {
                    PermissionUtils.getPermission(this)
                }
            }else{
                ToastUtil.showShort(mContext,"您不同意用户协议与隐私政策，部分功能无法使用")
            }

        }
    }
    //创建一个word文档便于编辑
    private fun createWord() {
        // Same request as openWordMode but with a fixed empty-document path and a fixed page
        // title; the !! relies on initView having created the dialog before this button can be
        // tapped.
        loadDialog!!.show()
        val client = OkHttpClient()
        val body= FormBody.Builder()
            .add("ossFileUrl", "public/doc_empty.docx")
            .add("_w_userid", MathUtils.getDeviceId(mContext))
            .build()
        val request: Request = Request.Builder().post(body)
            .url(Urls.getWebURLs)
            .build()
        client.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e("请求失败....+ e===${e.message}")
                loadDialog!!.cancel()
                ToastUtil.showShort(mContext,"请求失败，请稍候再试")
            }
            override fun onResponse(call: Call, response: Response) {
                val string = response.body!!.string()
                val bodyBean=runCatching { Gson().fromJson<BodyBean>(string,BodyBean::class.java) }.getOrNull()
                // An error status, an unparseable body or a missing redirect_url is passed to
                // onFailure with the body text as the exception message, which is then logged.
                if (!response.isSuccessful || bodyBean?.redirect_url == null) return onFailure(call, IOException(string))
                loadDialog!!.cancel()
                WebActivity.startActivity(mContext,bodyBean.redirect_url,"新建word")
            }
        })
    }
}
