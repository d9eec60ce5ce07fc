/*
 * Shows the materials of one broadcast in a horizontal list and lets the user mark that broadcast
 * with a checkbox whose state is kept in shared preferences. The broadcast id arrives as an intent
 * extra. Api.playDetail's success callback refills the list the adapter was built on. Marked ids
 * are stored as a Gson-serialized HistoryRecordBean under the "history" store and the
 * "history_key" key. Opening the screen ticks the box when the id is in that list, and toggling
 * the box adds the id or removes it.
 */
package com.seltarel.office.activitys

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.lib_base.funinterfaces.IBaseRequestImp
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.office.R
import com.seltarel.office.beans.HistoryRecordBean
import com.seltarel.office.beans.PlayDetailBean
import com.seltarel.office.net.Api
import com.seltarel.office.utils.RecyUtils
import com.seltarel.office.utils.baserecycler.RecyclerAdapter
import com.seltarel.office.utils.baserecycler.RecyclerViewHolder

import kotlinx.android.synthetic.main.act_video_detail_layout.*

class VideoDetailActivity : LibBaseActivity() {
    // Callers open this screen here, which stores the id under the "broatcastId" extra that
    // initData reads back; a null id is passed on as is.
    companion object{
        fun startActivity(context: Context,broatcastId:String?){
            context.startActivity(Intent(context,VideoDetailActivity::class.java)
                .apply {
                    putExtra("broatcastId",broatcastId)
                })
        }
    }

    // This is the same list object passed to the adapter when it was built, so it is refilled in
    // place and then followed by notifyDataSetChanged.
    private val videoTeachingBeans = ArrayList<PlayDetailBean.MaterialsBean>()
    private var broatcastId: String? = null
    private lateinit var playAdapter:RecyclerAdapter<PlayDetailBean.MaterialsBean>

    // initView has to run first because it assigns the lateinit playAdapter that the request
    // callback uses and attaches the checkbox listener before initData may tick the box.
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initData(){
        broatcastId = intent.getStringExtra("broatcastId")
        Api(mContext).playDetail(broatcastId, object : IBaseRequestImp<PlayDetailBean> {
            override fun onRequestSuccess(t: PlayDetailBean) {
                // Clearing before adding makes a repeated success replace the list, and a null
                // materials field leaves it empty.
                videoTeachingBeans.clear()
                t.materials?.let { videoTeachingBeans.addAll(it) }
                playAdapter.notifyDataSetChanged()
            }

            override fun onRequestError(errorCode: Int, errorData: String?) {}
        })
        val historyJson = SPUtil.getString(mContext,"history","history_key")
        if (!TextUtils.isEmpty(historyJson)){
            val bean = Gson().fromJson(historyJson,HistoryRecordBean::class.java)
            for (histId in bean.getHistoryIdList()) {
                if (broatcastId==histId){
                    // Ticking here fires the listener from initView, which finds this id already
                    // stored, so nothing is saved again.
                    collectCb.setChecked(true)
                }


            }
        }
    }

    private fun initView(){
        backClick.setOnClickListener { finish() }
        playAdapter = object : RecyclerAdapter<PlayDetailBean.MaterialsBean>(videoTeachingBeans){
            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.video_adapter
            }

            override fun bindData(
                holder: RecyclerViewHolder,
                item: PlayDetailBean.MaterialsBean,
                position: Int
            ) {
                val title_tv = holder.findViewById<TextView>(R.id.title_tv)
                val sel_ll = holder.findViewById<LinearLayout>(R.id.sel_ll)
                // Elevation and translationZ exist only from API 21, so on older devices the item
                // is drawn flat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sel_ll.setElevation(3f)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sel_ll.setTranslationZ(3f)
                }
                // The label is the R.string.di text followed by the one-based number, so the
                // first item ends in 1.
                title_tv.text = mContext.getResources().getString(R.string.di) + (position + 1)
                holder.setText(R.id.content_tv, item.getName())
                val bg_ll = holder.findViewById<LinearLayout>(R.id.bg_ll)
                // Selection and background are reset on every bind, so a recycled view does not
                // keep the look of an earlier item.
                title_tv.setSelected(false)
                bg_ll.setBackgroundResource(0)
            }

        }
        RecyUtils.setRyLayoutManagerHor(recyclerView,mContext)
        recyclerView.adapter = playAdapter
        playAdapter.setOnItemClickListener { view, pos ->


        }
        // Each change reads the stored JSON afresh and writes it back only when the id list
        // actually changes.
        collectCb.setOnCheckedChangeListener { buttonView, isChecked ->
            val historyJson = SPUtil.getString(mContext,"history","history_key")
            if (isChecked){

                if (TextUtils.isEmpty(historyJson)){
                    val historyRecordBean = HistoryRecordBean()
                    val arrayList = ArrayList<String?>()
                    arrayList.add(broatcastId)
                    historyRecordBean.setHistoryIdList(arrayList)
                    val json = Gson().toJson(historyRecordBean)
                    SPUtil.save(mContext, "history", "history_key", json)
                }else{
                    // count tallies how often the id is already stored. For stored [a, b], id b
                    // gives count 1 and no write, while id c gives 0, so c is appended and [a, b,
                    // c] is saved.
                    var count = 0
                    var bean = Gson().fromJson(historyJson,HistoryRecordBean::class.java)
                    val arrayList = ArrayList<String?>()
                    bean.getHistoryIdList()?.let { arrayList.addAll(it) }
                    for (histId in arrayList) {
                        if (broatcastId==histId){
                            count++
                        }
                    }
                    if (count==0){
                        arrayList.add(broatcastId)
                        bean.setHistoryIdList(arrayList)
                        val json = Gson().toJson(bean)
                        SPUtil.save(mContext, "history", "history_key", json)
                    }
                }
            }else{
                var bean = Gson().fromJson(historyJson,HistoryRecordBean::class.java)
                // remove drops only the first matching id and returns false when the id is absent,
                // and in that case nothing is saved.
                val removeFlag = bean.getHistoryIdList().remove(broatcastId)
                if (removeFlag){
                    val json = Gson().toJson(bean)
                    SPUtil.save(mContext, "history", "history_key", json)
                }
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.act_video_detail_layout
    }
}
