// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by Maven Central): a plain
// player that hands playback on to android.widget.VideoView.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private VideoAllCallBack callBack;
    private String url;
    private int pausedAt = -1;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(-1, -1, Gravity.CENTER));
        backButton = button(context, android.R.drawable.ic_menu_revert, Gravity.TOP | Gravity.START, "返回");
        fullscreenButton = button(context, android.R.drawable.ic_menu_crop, Gravity.BOTTOM | Gravity.END, "全屏");
        backButton.setVisibility(View.GONE);
        GSYVideoManager.register(this);
    }

    private ImageView button(Context context, int icon, int gravity, String description) {
        ImageView view = new ImageView(context);
        view.setContentDescription(description);
        view.setImageResource(icon);
        view.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        addView(view, new LayoutParams(96, 96, gravity));
        return view;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * Does nothing in this stub, unlike GSYVideoPlayer, which then picks the full-screen
     * orientation from the video's size.
     */
    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    /**
     * Does nothing here; GSYVideoPlayer animates the switch to full screen when this is on.
     */
    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        videoView.setEnabled(isTouchWiget);
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    /** Prepares the url for startPlayLogic. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // cacheWithPlay and title are ignored here; GSYVideoPlayer caches while playing and shows
        // the title.
        this.url = url;
        pausedAt = -1;
        videoView.setVideoURI(Uri.parse(url));
        return true;
    }

    public void startPlayLogic() {
        if (url != null) videoView.start();
    }

    public void onVideoPause() {
        if (videoView.isPlaying()) {
            pausedAt = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void onVideoResume() {
        if (pausedAt >= 0) {
            videoView.seekTo(pausedAt);
            videoView.start();
            pausedAt = -1;
        }
    }

    public void release() {
        videoView.stopPlayback();
    }
}
