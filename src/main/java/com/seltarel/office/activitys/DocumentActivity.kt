/*
 * Lists the current device's document files held in cloud storage and lets the user delete or
 * download each one. initData asks App.ossClouds for every key under "user/" plus the device id,
 * keeps the spreadsheet, word and slide paths, and switches between the empty view and the list.
 * Each row opens a bottom dialog whose delete action reloads the list on success and whose
 * download action copies the file into Constants.outPutPath inside lifecycleScope. The list,
 * adapter and views are shared by these paths, and initView must run before initData.
 */
package com.seltarel.office.activitys

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.lifecycleScope

import com.apkfuns.logutils.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil
import com.seltarel.office.App
import com.seltarel.office.R
import com.seltarel.office.cons.Constants
import com.seltarel.office.utils.MathUtils
import com.seltarel.office.utils.PermissionUtils
import com.seltarel.office.utils.RecyUtils
import com.seltarel.office.utils.baserecycler.RecyclerAdapter
import com.seltarel.office.utils.baserecycler.RecyclerViewHolder
import com.seltarel.office.utils.dialog.PopUpDialog

import java.io.File

import kotlinx.android.synthetic.main.act_document_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class DocumentActivity : LibBaseActivity() {
    /**
     * Assigned only in initView; initData calls notifyDataSetChanged on it, so calling initData
     * first would throw UninitializedPropertyAccessException.
     */
    private lateinit var userFileAdapter: RecyclerAdapter<String>
    /**
     * The adapter is built over this same list, so initData clears and refills it in place instead
     * of replacing it.
     */
    private val userFileList: ArrayList<String> = ArrayList()
    /**
     * Created once in initView and shown only while a download coroutine runs; that coroutine
     * dismisses it whether the download succeeds or fails.
     */
    var loadDialog: Dialog? = null

    override fun getLayoutId(): Int = R.layout.act_document_layout
    companion object{
        fun startActivity(context: Context){
            context.startActivity(Intent(context, DocumentActivity::class.java))
        }
    }
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        // The order matters because initData uses userFileAdapter, which initView creates.
        initView()
        initData()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        backClick.setOnClickListener {
            finish()
        }
        loadDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_load, Gravity.CENTER)
        userFileAdapter = object : RecyclerAdapter<String>(userFileList) {
            override fun bindData(holder: RecyclerViewHolder, item: String, position: Int) {
                // The display name is the last path segment, e.g. "user/abc/report.xlsx" splits
                // into three parts and gives "report.xlsx".
                val split = item.split("/")
                val adapterImgs = holder.findViewById<ImageView>(R.id.adapterImgs)
                val name = split[split.size - 1]
                // These are substring checks tried in order, so "report.xlsx" takes the first
                // branch and gets the xls icon before the doc or ppt checks run.
                if (name.contains("XLS") || name.contains("XLSX") || name.contains("xlsx") || name.contains("xls")) {
                    adapterImgs.setImageResource(R.drawable.xls)
                } else if (name.contains("doc") || name.contains("docx") || name.contains("DOC")||name.contains("DOCX")) {
                    adapterImgs.setImageResource(R.drawable.docm)
                } else if (name.contains("ppt") || name.contains("pptx") || name.contains("PPT") || name.contains("PPTX")) {
                    adapterImgs.setImageResource(R.drawable.ppt)
                }
                holder.setText(R.id.item_name, name)
                // The listener is set again on every bind, so a recycled holder always acts on the
                // item it currently shows.
                holder.findViewById<View>(R.id.edit_click).setOnClickListener {
                    val dialog = PopUpDialog.btmMatchLog(mContext,R.layout.operation_layout,Gravity.BOTTOM)
                    dialog.show()
                    dialog.findViewById<View>(R.id.close_click).setOnClickListener { dialog.dismiss() }
                    dialog.findViewById<View>(R.id.delete_click).setOnClickListener {
                        LogUtils.e(item)
                        // The list is reloaded only when deleteFile reports success, but the
                        // dialog is closed either way.
                        if (App.ossClouds!!.deleteFile(item)) {
                            initData()
                            refresh.autoRefresh()
                        }
                        dialog.dismiss()
                    }
                    dialog.findViewById<View>(R.id.download_click).setOnClickListener {
                        val oneKey =
                            SPUtil.getString(mContext, "one", "one_key")
                        // A null, blank or "0" stored value stops the download with a toast and
                        // leaves the option dialog open.
                        if (oneKey.isNullOrBlank() || oneKey == "0") {
                            ToastUtil.showShort(
                                mContext,
                                "您不同意用户协议与隐私政策，部分功能无法使用"
                            )
                            return@setOnClickListener
                        }
                        if (EasyPermissions.hasPermissions(mContext, *PermissionUtils.mPermission)) {
                            dialog.dismiss()
                            // The option dialog closes and the loading dialog appears before the
                            // coroutine starts, so the user cannot tap download twice on the same
                            // dialog.
                            loadDialog!!.show()
                            lifecycleScope.launch {
                                val outputDir = File(Constants.outPutPath)
                                if (!outputDir.isDirectory) {
                                    // mkdir creates only the last folder, so this relies on the
                                    // parent of outPutPath already existing.
                                    outputDir.mkdir()
                                }
                                delay(1000)
                                MediaScannerConnection.scanFile(
                                    mContext,
                                    arrayOf(outputDir.absolutePath),
                                    null,
                                    null
                                )
                                val split1: List<String> = item.split("/")
                                // The transfer runs on the IO dispatcher, and the coroutine then
                                // resumes on the main thread for the toast and the dismiss. The
                                // target file is outPutPath plus "/" plus the last key segment,
                                // e.g. ".../report.xlsx".
                                val result = withContext(Dispatchers.IO) {
                                    App.ossClouds!!.download(
                                        item,
                                        Constants.outPutPath + "/" + split1[split1.size - 1]
                                    )
                                }
                                if (result) {
                                    ToastUtil.showShort(mContext, "已保存至" + Constants.outPutPath)
                                } else {
                                    ToastUtil.showShort(mContext, "下载失败，请稍候再试")
                                }
                                loadDialog!!.dismiss()
                            }
                        } else {
                            // Without the permissions, nothing is downloaded here; this only sends
                            // a request with code 1 and a rationale.
                            EasyPermissions.requestPermissions(
                                PermissionRequest.Builder(
                                    this@DocumentActivity,
                                    1,
                                    *PermissionUtils.mPermission
                                )
                                    .setRationale("使用该功能需要给予必要权限")
                                    .setPositiveButtonText("确定")
                                    .setNegativeButtonText("取消")
                                    .build()
                            )
                        }
                    }
                }
            }

            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.adapter_collect
            }
        }
        RecyUtils.setRyLayoutManagerVer(recyclerView, mContext)
        recyclerView.adapter = userFileAdapter
        // The listener clears the list, reloads it synchronously through initData, and ends the
        // refresh animation straight away.
        refresh.setOnRefreshListener {
            userFileList.clear()
            initData()
            it.finishRefresh()
        }
    }

    private fun initData() {
        userFileList.clear()
        // The key prefix depends on the device, e.g. device id "abc" lists keys under "user/abc".
        for (s in App.ossClouds!!.obtainList("user/" + MathUtils.getDeviceId(mContext))) {
            // The match is on the whole key, not just the file name, so a folder segment
            // containing "doc" also lets a key through.
            if (s.contains("XLS") || s.contains("XLSX") || s.contains("xlsx") || s.contains("xls")||s.contains("doc") || s.contains("docx") || s.contains("DOC") || s.contains("DOCX")|| s.contains("ppt") || s.contains(
                    "pptx"
                ) || s.contains("PPT") || s.contains("PPTX")
            ) {
                userFileList.add(s)
            }
        }
        userFileAdapter.notifyDataSetChanged()
        // Only one of the empty view and the refreshable list is visible at a time.
        if (userFileList.size >= 1) {
            nullLayout.visibility = View.GONE
            refresh.visibility = View.VISIBLE
        } else {
            nullLayout.visibility = View.VISIBLE
            refresh.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        recyclerView.smoothScrollToPosition(0)
        // Called on every return to the screen, including the first one after onBaseCreate, so the
        // list is asked to refresh each time.
        refresh.autoRefresh()
    }
}
