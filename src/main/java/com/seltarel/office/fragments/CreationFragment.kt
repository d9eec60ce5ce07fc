/*
 * Lists preset spreadsheet templates and offers a create button. Either action runs only when a
 * stored consent value is set and permissions are granted. It then posts a storage path and the
 * device id to a web-URL endpoint and opens the returned redirect_url in WebActivity. viewCreated
 * wires the click first, then builds the adapter, then fills the list; the list is filled last
 * because initData notifies the adapter that initView creates. loadDialog is shared by both
 * requests: it is shown before each call and cancelled in its callbacks.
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

/**
 * @Description：创建文件
 */
class CreationFragment : LibBaseFragment() {
    /**
     * Assigned only in initView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var excelAdapter: RecyclerAdapter<OfficeBean>
    /**
     * Created in initView; openExcelMode uses safe calls on it while createExcel asserts non-null.
     */
    private var loadDialog: Dialog? = null
    /**
     * The adapter holds this same list, and click positions index straight into it.
     */
    private var excelList = arrayListOf<OfficeBean>()

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initClick()
        initView()
        initData()
    }

    /**
     * Appends without clearing, so a second call would duplicate every entry. Each title doubles
     * as the file name at the end of the storage path built on click, and url stays empty.
     */
    private fun initData() {
        excelList.add(OfficeBean(R.drawable.excel_img1, "活动策划表-流程进度表.xlsx", ""))
        excelList.add(OfficeBean(R.drawable.excel_img2, "会计专员excel简历表格模板.xls", ""))
        excelList.add(OfficeBean(R.drawable.excel_img3, "公司采购报价单.xlsx", ""))
        excelList.add(OfficeBean(R.drawable.excel_img4, "工作计划项目进度表Excel模板.xlsx", ""))
        excelList.add(OfficeBean(R.drawable.excel_img5, "工程结算单excel模板.xls", ""))
        excelList.add(OfficeBean(R.drawable.excel_img6, "工程价格表.xlsx", ""))
        excelList.add(OfficeBean(R.drawable.excel_img7, "厨房每日采购单.xls", ""))
        excelList.add(OfficeBean(R.drawable.excel_img8, "成交客户资料档案记录表.xlsx", ""))
        excelList.add(OfficeBean(R.drawable.excel_img9, "产品报价单.xlsx", ""))
        excelList.add(OfficeBean(R.drawable.excel_img10, "仓库绩效考核.xls", ""))
        excelList.add(OfficeBean(R.drawable.excel_img11, "菜单价格.xlsx", ""))
        // Needed because the list changed after the adapter was built around it.
        excelAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        // Built once and reused by every request as the loading indicator.
        loadDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_load, Gravity.CENTER)

        excelAdapter = object : RecyclerAdapter<OfficeBean>(excelList) {
            override fun bindData(holder: RecyclerViewHolder, item: OfficeBean, position: Int) {
                val view = holder.findViewById<ImageView>(R.id.adapterImg)
                // img is a drawable resource id, not a remote address.
                Glide.with(mContext).load(item.img).into(view)
                // The title is cut at its first dot, so "工程价格表.xlsx" shows as "工程价格表"; a name with
                // an earlier dot would be cut there too.
                holder.setText(R.id.adapterTitle, item.title.split(".")[0])
            }

            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.adapter_office
            }

        }
        // The list is laid out with a span count of 2.
        RecyUtils.setRyLaSpanCount(view?.findViewById<RecyclerView>(R.id.recyclerView), mContext, 2)
        // Asserting non-null throws if the fragment's view does not exist yet.
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = excelAdapter
        excelAdapter.setOnItemClickListener { v, position ->
            val oneKey=SPUtil.getString(mContext,"one","one_key")
            // A null, blank or "0" stored value blocks the action and shows the toast instead.
            if (!oneKey.isNullOrBlank() && oneKey != "0"){
                // When permissions are missing, they are only requested; the user must tap again
                // afterwards.
                if (EasyPermissions.hasPermissions(mContext, *PermissionUtils.mPermission)) {
                    //打开
                    openExcelMode("public/Excel/首页精选/${excelList[position].title}",excelList[position].title)
                } else PermissionUtils.getPermission(this)
            }else{
                ToastUtil.showShort(mContext,"您不同意用户协议与隐私政策，部分功能无法使用")
            }
        }
    }

    //打开文件
    private fun openExcelMode(oss: String,title:String) {
        // The dialog stays up until one of the callbacks cancels it.
        loadDialog?.show()
        // A new client is created for every request.
        val client = OkHttpClient()
        //调用使用云动态wps加载服务去获取实时的URL
        val requestBody = FormBody.Builder()
            .add("ossFileUrl", oss)
            .add("_w_userid", MathUtils.getDeviceId(mContext))
            .build()
        // The path and device id go out as a form-encoded POST body.
        val request = Request.Builder()
            .post(requestBody)
            .url(Urls.getWebURLs)
            .build()
        // enqueue is asynchronous, so the dialog stays visible until a callback cancels it.
        client.newCall(request).enqueue(object : Callback {
            // Also called directly from onResponse, so both failure paths share logging, dialog
            // cancel and toast.
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e("请求失败....+ e===" + e.message)
                loadDialog?.cancel()
                ToastUtil.showShort(mContext, "请求失败，请稍候再试")
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body once; the raw text is reused as the failure
                // message.
                val string = response.body!!.string()
                // A body that is not valid JSON yields null instead of throwing.
                val urlBean: BodyBean? = runCatching { Gson().fromJson(string, BodyBean::class.java) }.getOrNull()
                // An error status, a body that is not the JSON answer or one without a URL fails.
                if (!response.isSuccessful || urlBean?.redirect_url == null) return onFailure(call, IOException(string))
                loadDialog?.cancel()
                // The selected template's full title is passed along with the URL.
                WebActivity.startActivity(mContext, urlBean.redirect_url,title)
            }
        })
    }

    /**
     * Uses the same consent and permission gate as the template clicks.
     */
    private fun initClick() {
        view?.findViewById<ConstraintLayout>(R.id.createClick)!!.setOnClickListener {
            val oneKey=SPUtil.getString(mContext,"one","one_key")
            if (!oneKey.isNullOrBlank() && oneKey != "0"){
                if (EasyPermissions.hasPermissions(mContext, *PermissionUtils.mPermission)) {
                    //创建
                    createExcel()
                } else PermissionUtils.getPermission(this)
            }else{
                ToastUtil.showShort(mContext,"您不同意用户协议与隐私政策，部分功能无法使用")
            }
        }
    }

    //打开新的excel文档
    private fun createExcel() {
        // Safe to assert here because initView has run by the time a click arrives.
        loadDialog!!.show()
        // The same request as openExcelMode, but with a fixed empty-workbook path.
        val client = OkHttpClient()
        //调用使用云动态wps加载服务去获取实时的URL
        val requestBody = FormBody.Builder()
            .add("ossFileUrl", "public/xlsx_empty.xlsx")
            .add("_w_userid", MathUtils.getDeviceId(mContext))
            .build()
        val request = Request.Builder()
            .post(requestBody)
            .url(Urls.getWebURLs)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e("请求失败....+ e===" + e.message)
                loadDialog!!.cancel()
                ToastUtil.showShort(mContext, "请求失败，请稍候再试")
            }

            override fun onResponse(call: Call, response: Response) {
                val string = response.body!!.string()
                val urlBean: BodyBean? = runCatching { Gson().fromJson(string, BodyBean::class.java) }.getOrNull()
                // A non-2xx status, unparsable JSON or a missing redirect_url is routed to
                // onFailure.
                if (!response.isSuccessful || urlBean?.redirect_url == null) return onFailure(call, IOException(string))
                loadDialog!!.cancel()
                // A fixed title is used because the new workbook has no name yet.
                WebActivity.startActivity(mContext, urlBean.redirect_url, "新建Excel")
            }
        })
    }

    /**
     * Supplies the layout inflated for this fragment.
     */
    override fun getLayoutId(): Int {
        return R.layout.frg_template_layout
    }

}
