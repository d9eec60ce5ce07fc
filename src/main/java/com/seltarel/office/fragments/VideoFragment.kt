/*
 * Lists the materials of one broadcast, fetched by the broadcast id kept in the arguments, and
 * plays the tapped one in the video player found in the hosting activity. initView builds the
 * adapter over videoTeachingBeans, and initData then replaces that list's contents when the
 * request succeeds. A tap moves the checkPlay flag to the tapped item, redraws the list and starts
 * playback of its url.
 */
package com.seltarel.office.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.seltarel.lib_base.LibBaseFragment
import com.seltarel.lib_base.funinterfaces.IBaseRequestImp
import com.seltarel.office.R
import com.seltarel.office.beans.PlayDetailBean
import com.seltarel.office.net.Api
import com.seltarel.office.utils.RecyUtils
import com.seltarel.office.utils.baserecycler.RecyclerAdapter
import com.seltarel.office.utils.baserecycler.RecyclerViewHolder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class VideoFragment(broatcastId:String = ""):LibBaseFragment() {
    override fun getLayoutId()= R.layout.frg_video_layout
    // Kept in the arguments, which the system hands back when it re-creates the fragment.
    init { arguments = Bundle().apply { putString("broatcastId", broatcastId) } }
    /**
     * Read on each use; the default id is stored as an empty string, so the !! only fails if the
     * arguments were replaced without this key.
     */
    private val broatId get() = requireArguments().getString("broatcastId")!!
    private lateinit var playAdapter: RecyclerAdapter<PlayDetailBean.MaterialsBean>
    private val videoTeachingBeans = ArrayList<PlayDetailBean.MaterialsBean>()
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initView() {
        playAdapter = object : RecyclerAdapter<PlayDetailBean.MaterialsBean>(videoTeachingBeans) {
            override fun bindData(holder: RecyclerViewHolder, item: PlayDetailBean.MaterialsBean, position: Int) {
                val adapterImg = holder.findViewById<ImageView>(R.id.adapterImg)
                // The label is the R.string.di text followed by the 1-based position, e.g.
                // position 0 gets the suffix 1.
                holder.setText(R.id.title_tv, mContext.resources.getString(R.string.di) + (position + 1))
                holder.setText(R.id.content_tv, item.name)
                // INVISIBLE keeps the marker's space, so rows keep the same layout whether or not
                // their item is playing.
                adapterImg.visibility = if (item.checkPlay) View.VISIBLE else View.INVISIBLE
            }

            override fun getLayoutIdType(viewType: Int)= R.layout.video_adapter
        }
        RecyUtils.setRyLayoutManagerVer(view?.findViewById(R.id.playRecyclerview), mContext)
        view?.findViewById<RecyclerView>(R.id.playRecyclerview)!!.adapter = playAdapter

        playAdapter.setOnItemClickListener { view, position ->
            for (i in 0 until videoTeachingBeans.size) {
                videoTeachingBeans[i].checkPlay=false
                if (i == position) {
                    videoTeachingBeans[position].checkPlay=true
                }
            }
            playAdapter.notifyDataSetChanged()

            // The player belongs to the activity; if the fragment is detached or the activity has
            // no detailPlayer view, the safe calls skip playback.
            activity?.findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer)?.setUp(videoTeachingBeans[position].url, true,null)
            activity?.findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer)?.startPlayLogic()
        }
    }

    private fun initData() {
        Api(mContext).playDetail(broatId, object : IBaseRequestImp<PlayDetailBean> {
            override fun onRequestSuccess(t: PlayDetailBean) {
                videoTeachingBeans.clear()
                // A null materials list leaves the list empty; the error callback is empty, so a
                // failed request keeps the previous contents.
                t.materials?.let { videoTeachingBeans.addAll(it) }
                playAdapter.notifyDataSetChanged()
            }

            override fun onRequestError(errorCode: Int, errorData: String?) {}
        })
    }
}
