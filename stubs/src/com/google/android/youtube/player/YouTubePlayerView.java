// Stand-in for the YouTube player API's view, for running here: a plain player that shows the id
// of the video it was asked to load and play.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView textView;
    private String videoId;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        addView(textView);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    /** The id of the video the player was last asked to load, or null. */
    public String getVideoId() {
        return videoId;
    }

    private class Player implements YouTubePlayer {

        // The stand-in has no fullscreen mode or styles: these are accepted and ignored.
        @Override
        public void addFullscreenControlFlag(int flag) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void loadVideo(String id) {
            videoId = id;
            textView.setText("Video: " + id);
        }

        @Override
        public void play() {
            textView.setText("Video: " + videoId);
        }
    }
}
