// Stand-in for the Tencent cloud video player SDK (a renderer, which is not rebuilt): it draws
// no video, but keeps the player's state (1 idle, 3 buffering, 4 paused, 5 playing, 6 ended) and
// its clock in seconds, and reports each change to the listener. A stand-in video lasts
// STAND_IN_DURATION seconds.
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.List;

public class VideoRootFrame extends FrameLayout {

    public static final int STAND_IN_DURATION = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private List<VideoInfo> videos;
    private int state = 1;
    private int position;
    private long playingSince;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = STAND_IN_DURATION;
            setState(6);
        }
    };

    public VideoRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void play(List<VideoInfo> videos) {
        this.videos = videos;
        position = 0;
        setState(3);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == 3) {
                    play();
                }
            }
        });
    }

    public void play() {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        playingSince = SystemClock.uptimeMillis();
        handler.removeCallbacks(end);
        handler.postDelayed(end, (STAND_IN_DURATION - position) * 1000L);
        setState(5);
    }

    public void pause() {
        if (state == 5) {
            position = getCurrentTime();
            handler.removeCallbacks(end);
            setState(4);
        }
    }

    public void release() {
        handler.removeCallbacks(end);
        position = 0;
        state = 1;
    }

    public void seekTo(int seconds) {
        position = Math.max(0, Math.min(STAND_IN_DURATION, seconds));
        if (state == 5) {
            play();
        }
    }

    public int getCurrentStatus() {
        return state;
    }

    public int getCurrentTime() {
        if (state == 5) {
            return Math.min(STAND_IN_DURATION, position + (int) ((SystemClock.uptimeMillis() - playingSince) / 1000));
        }
        return position;
    }

    public int getDuration() {
        return videos == null ? 0 : STAND_IN_DURATION;
    }

    private void setState(int newState) {
        state = newState;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }
}
