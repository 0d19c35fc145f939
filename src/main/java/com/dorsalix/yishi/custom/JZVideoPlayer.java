/*
 * A video view that plays a URL with MediaPlayer on a SurfaceView it creates itself. The static
 * current field points to the player that is playing now; startVideo releases it before taking
 * over. Playback positions are saved in the "video_progress" preferences, keyed by URL, when a
 * prepared player is released. The next start seeks to the saved position, and completion deletes
 * it. The surface may arrive before or after the player exists, so both startVideo and
 * surfaceCreated attach it.
 */
package com.dorsalix.yishi.custom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视频播放器：Android 的 MediaPlayer 播到 SurfaceView 上，同一时间只有一个在播。
 * 点画面暂停/继续；中途停下会记住进度，下次同一地址从那里接着播；播完发出 "END" 广播。
 */
public class JZVideoPlayer extends FrameLayout implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * The one player that is playing now. It is set by startVideo and cleared by release.
     */
    private static JZVideoPlayer current;

    public final TextView backButton;
    private final TextView tvTimeBattery;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * True from onPrepared until release. Saving the position, tap pause/resume and host pause all
     * require it.
     */
    private boolean prepared;
    /**
     * Set only by goOnPlayOnPause, so goOnPlayOnResume restarts only a video the host paused, not
     * one the user paused with a tap.
     */
    private boolean pausedByHost;
    private String url;

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        backButton = bar(context, "返回", Gravity.TOP | Gravity.START);
        backButton.setVisibility(GONE);
        tvTimeBattery = bar(context, "", Gravity.TOP | Gravity.END);
        setOnClickListener(this);
    }

    private TextView bar(Context context, String text, int gravity) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(24, 24, 24, 24);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    // screen 0 为普通窗口（本播放器只有这一种）；objects 为标题等附加信息，这里不显示
    public void setUp(String url, int screen, Object... objects) {
        // screen and objects are ignored; only the URL is kept for startVideo.
        this.url = url;
    }

    public void startVideo() {
        // Releasing the previous player first saves its position, if it was prepared.
        releaseAllVideos();
        current = this;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            // Seeks to the saved position, or 0 when none is saved. Example: a video released at
            // 42000 ms starts again at 42000.
            mp.seekTo(progress(getContext()).getInt(url, 0));
            mp.start();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            // release saves the position before the next line removes it, so after completion the
            // stored position is gone and the video starts from 0.
            release();
            progress(getContext()).edit().remove(url).apply();
            getContext().sendBroadcast(new Intent("END"));
        });
        try {
            mediaPlayer.setDataSource(url);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("JZVideoPlayer", "无法播放 " + url, e);
            // If setDataSource fails, the player is not prepared, so no position is saved, and
            // current is cleared.
            release();
        }
    }

    private void release() {
        // Only a prepared player has a meaningful current position to save.
        if (prepared) {
            progress(getContext()).edit().putInt(url, mediaPlayer.getCurrentPosition()).apply();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
        pausedByHost = false;
        current = null;
    }

    private static SharedPreferences progress(Context context) {
        return context.getSharedPreferences("video_progress", Context.MODE_PRIVATE);
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
        }
    }

    public static void goOnPlayOnPause() {
        // Only a prepared player that is actually playing is paused, and it is marked as paused by
        // the host.
        if (current != null && current.prepared && current.mediaPlayer.isPlaying()) {
            current.mediaPlayer.pause();
            current.pausedByHost = true;
        }
    }

    public static void goOnPlayOnResume() {
        if (current != null && current.pausedByHost) {
            current.mediaPlayer.start();
            current.pausedByHost = false;
        }
    }

    /** url 为 null 时清除所有视频的进度 */
    public static void clearSavedProgress(Context context, String url) {
        SharedPreferences.Editor editor = progress(context).edit();
        (url == null ? editor.clear() : editor.remove(url)).apply();
    }

    public void setSystemTimeAndBattery() {
        BatteryManager battery = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        // Shows the time as HH:mm followed by the battery level in percent, for example "09:30
        // 电量80%".
        tvTimeBattery.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date())
                + "  电量" + battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "%");
    }

    @Override
    public void onClick(View v) {
        // A tap with no player starts playback. A tap while preparing does nothing. Otherwise it
        // toggles pause without touching pausedByHost.
        if (mediaPlayer == null) {
            startVideo();
        } else if (prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
