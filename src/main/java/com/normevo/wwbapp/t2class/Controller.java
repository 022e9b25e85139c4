/*
 * Drives a player supplied through ControlOper from a bar added at the bottom of an anchor
 * ViewGroup. setMediaPlayer and setAnchorView must come before show. show makes the bar visible,
 * starts a once-a-second progress refresh and schedules hideTask after HIDE_DELAY, and each button
 * tap or finished drag calls show again to restart that timer. Both tasks share one main-looper
 * Handler and the showing and dragging flags, and dragging blocks both hiding and progress writes.
 * hide also notifies the player through ControlOper.hide.
 */
package com.normevo.wwbapp.t2class;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normevo.wwbapp.R;

import java.util.Locale;

/**
 * Media control bar laid over the bottom of the video: play/pause, seek bar, times and full
 * screen. It hides itself a few seconds after show() and refreshes the progress while shown.
 */
public class Controller extends FrameLayout {

    private static final int HIDE_DELAY = 3000;

    private ControlOper player;
    private ViewGroup anchor;
    private boolean showing;
    private boolean dragging;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView mPlay;
    private final TextView mTime;
    private final TextView mDuration;
    private final TextView mFull;
    private final SeekBar mSeek;

    private final Runnable hideTask = this::hide;
    /**
     * Stops rescheduling once the bar is hidden or playback stops. The show call in the play
     * handler starts the refresh again after pressing play.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (showing && player != null && player.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public Controller(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.layout_controller, this, true);
        mPlay = (ImageView) findViewById(R.id.layout_controller_play);
        mTime = (TextView) findViewById(R.id.layout_controller_time);
        mDuration = (TextView) findViewById(R.id.layout_controller_duration);
        mFull = (TextView) findViewById(R.id.layout_controller_fullscreen);
        mSeek = (SeekBar) findViewById(R.id.layout_controller_seekbar);
        mPlay.setOnClickListener(v -> {
            // The buttons do nothing before setMediaPlayer. After a toggle the icon is redrawn and
            // the hide timer restarts.
            if (player == null) return;
            if (player.isPlaying()) {
                // A player that cannot pause keeps playing, and its icon stays on pause.
                if (player.canPause()) player.pause();
            } else {
                player.start();
            }
            updateButtons();
            show();
        });
        mFull.setOnClickListener(v -> {
            if (player == null) return;
            player.fullScreen();
            show();
        });
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser || player == null) return;
                // The seek bar runs 0..1000, and the long cast keeps the product from overflowing
                // int. Example: a 7,200,000 ms video at progress 500 gives 3,600,000,000 before
                // dividing, then 3,600,000 ms.
                int pos = (int) ((long) player.getDuration() * progress / 1000);
                // Seeks only in a direction the player allows. A refused seek leaves playback in
                // place, and the thumb stays where it was dragged until the next refresh.
                if ((pos < player.getCurPosition() && player.canSeekBackward())
                        || (pos >= player.getCurPosition() && player.canSeekForward())) {
                    player.seekTo(pos);
                    mTime.setText(format(pos));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // The bar stays up for the whole drag because the pending hide is removed here,
                // and hide itself also refuses while dragging is set.
                handler.removeCallbacks(hideTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                // Restarts the hide timer and the progress refresh from the moment of release.
                show();
            }
        });
    }

    public void setMediaPlayer(ControlOper player) {
        this.player = player;
    }

    /**
     * Puts the bar at the bottom of the given video area, hidden until show().
     */
    public void setAnchorView(ViewGroup view) {
        // Detaches the bar from any previous anchor first, because a view can have only one
        // parent.
        if (anchor != null) anchor.removeView(this);
        anchor = view;
        setVisibility(GONE);
        // These are FrameLayout params, so the bottom gravity takes effect only when the anchor is
        // a FrameLayout.
        view.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Shows the bar for a few seconds; does nothing until a player and an anchor are set.
     */
    public void show() {
        if (player == null || anchor == null) return;
        showing = true;
        setVisibility(VISIBLE);
        updateButtons();
        // Removing before posting keeps a single progress chain and a single pending hide, however
        // often show is called.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, HIDE_DELAY);
    }

    public boolean isShowing() {
        return showing;
    }

    public void hide() {
        // Ignored during a drag; the show in onStopTrackingTouch then schedules a new hide.
        if (!showing || dragging) return;
        showing = false;
        setVisibility(GONE);
        handler.removeCallbacks(progressTask);
        if (player != null) player.hide();
    }

    /**
     * Stops the pending hide and progress updates; safe to call at any time.
     */
    public void removeHandlerCallback() {
        // Drops every pending task on this handler but leaves showing and the visibility
        // unchanged.
        handler.removeCallbacksAndMessages(null);
    }

    private void updateButtons() {
        mPlay.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        mFull.setText(player.isFullScreen() ? "退出全屏" : "全屏");
    }

    private void updateProgress() {
        if (player == null || dragging) return;
        int pos = player.getCurPosition();
        int duration = player.getDuration();
        // A zero or negative duration leaves the thumb alone rather than dividing by zero.
        // Example: 45,000 of 180,000 ms gives 250.
        if (duration > 0) mSeek.setProgress((int) (1000L * pos / duration));
        // Multiplying by 10 maps a 0..100 buffer percentage onto the 0..1000 bar.
        mSeek.setSecondaryProgress(player.getBufPercent() * 10);
        mTime.setText(format(pos));
        mDuration.setText(format(duration));
    }

    private static String format(int ms) {
        // Negative times show as 00:00, and hours appear only from one hour on. Example: 3,725,000
        // ms is 3725 s, shown as 1:02:05, while 65,000 ms is shown as 01:05.
        int s = Math.max(ms, 0) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * What the host's player does for the bar.
     */
    public interface ControlOper {
        void start();

        void pause();

        int getDuration();

        int getCurPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufPercent();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void fullScreen();

        /** Called when the bar hides. */
        void hide();
    }
}
