// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by Maven Central): a plain
// player that hands playback on to android.widget.VideoView.
package com.shuyu.gsyvideoplayer.listener;

/** Playback events; the app only clears it. */
public interface VideoAllCallBack {
}
