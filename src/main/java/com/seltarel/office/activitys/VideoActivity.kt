/*
 * Plays a video in a GSY player above a pager with two tabs, SynopsisFragment and VideoFragment,
 * both built from the broatcastId extra. OrientationUtils ties the player to screen rotation. The
 * fullscreen button rotates the screen and hides the pager, and the back key first undoes
 * landscape before leaving. The lifecycle callbacks pause and resume playback with the activity,
 * and on destroy they release all players and the orientation listener.
 */
package com.seltarel.office.activitys

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.lib_base.LibBaseActivity
import com.seltarel.lib_base.LibBaseFragment
import com.seltarel.office.R
import com.seltarel.office.fragments.SynopsisFragment
import com.seltarel.office.fragments.VideoFragment
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class VideoActivity : LibBaseActivity() {
    private var orientationUtils: OrientationUtils? = null
    var broatcastId: String? = null
    var tabArray  = ArrayList<LibBaseFragment>()

    companion object {
        fun startActivity(context: Context,broatcastId: String?, urlId: String?) {
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtra("broatcastId", broatcastId)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.act_video_layout

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        val backClick = findViewById<ImageView>(R.id.backClick)
        backClick.setOnClickListener {
            finish()
        }

        // Calling toString() on a missing extra yields the text "null", so broatcastId is never
        // null after this line and the !! uses below hold.
        broatcastId = intent.getStringExtra("broatcastId").toString()

        val detailPlayer = findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer)
        detailPlayer.backButton.visibility = View.VISIBLE
        detailPlayer.setAutoFullWithSize(true)
        detailPlayer.setShowFullAnimation(true)
        orientationUtils = OrientationUtils(this, detailPlayer)
        // Each click rotates through orientationUtils and also flips the pager between GONE and
        // VISIBLE. The pager is therefore hidden while the player is fullscreen and shown again
        // when it returns.
        detailPlayer.fullscreenButton.setOnClickListener {
            orientationUtils!!.resolveByClick()
            if (findViewById<ViewPager2>(R.id.viewPager2).visibility == View.GONE) {
                findViewById<ViewPager2>(R.id.viewPager2).visibility = View.VISIBLE
            } else {
                findViewById<ViewPager2>(R.id.viewPager2).visibility = View.GONE
            }
        }
        detailPlayer.setIsTouchWiget(true)
        // The player's own back arrow goes through onBackPressed, so it gets the same landscape
        // handling as the system back key.
        detailPlayer.backButton.setOnClickListener { onBackPressed() }

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.tabRippleColor =
            ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.transparent))

        tabArray.add(SynopsisFragment(broatcastId!!))
        tabArray.add(VideoFragment(broatcastId!!))
        // The adapter hands out the fragment instances already stored in tabArray instead of
        // creating new ones. Its count is tabArray.size, which is 2 here.
        findViewById<ViewPager2>(R.id.viewPager2).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = tabArray.size

            override fun createFragment(position: Int): LibBaseFragment {
                return tabArray[position]
            }

        }

        // Titles are looked up by tab position, so this two-entry array must stay in the same
        // order as tabArray: position 0 gets jianjie and position 1 gets mulu.
        val tabTitle = arrayOf(mContext.resources.getString(R.string.jianjie),mContext.resources.getString(R.string.mulu))
        TabLayoutMediator(
            findViewById(R.id.tabLayout),
            findViewById(R.id.viewPager2),
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                tab.text = tabTitle[position]
            }).attach()
    }

    override fun onPause() {
        super.onPause()
        findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer).onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer).onVideoResume()
    }


    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        orientationUtils?.releaseListener()
    }

    override fun onBackPressed() {
        // In landscape, the back key simulates a fullscreen click, which rotates back and shows
        // the pager again, and the activity stays open. Only from portrait does it clear the
        // player callbacks and finish.
        if (orientationUtils!!.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer).fullscreenButton.performClick()
            return
        }
        findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer).setVideoAllCallBack(null)
        super.onBackPressed()
    }

    private fun initData() {
    }
}
