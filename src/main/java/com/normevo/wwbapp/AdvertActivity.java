/*
 * Shows a splash advert: a bundled raw video plays over a background image while a five-second
 * countdown updates the skip label. The video finishing or a tap on skip leaves this screen. If
 * isFirstAppRunning() is true it opens LoddingActivity, otherwise LoginPageActivity. Either way
 * this activity is finished, so back does not return to it. The countdown ending by itself only
 * changes the label and does not leave the screen.
 */
package com.normevo.wwbapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavobex.alib.ui.DefaultActivity;

public class AdvertActivity extends DefaultActivity {//广告倒计时的页面
    /**
     * Countdown length in milliseconds, ticked once per second by the timer below.
     */
    private static final int START_WAIT_TIME = 5000;//倒计时时间
    private CustomVideoView customVideoView;
    private CountDownTimer countDownTimer;
    /**
     * Kept in a field so onDestroy can clear its callback after the root view has used it as its
     * background.
     */
    private Drawable drawable;//资源文件解析成的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);

        final TextView skip = (TextView) findViewById(R.id.activity_advert_skip);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.activity_advert_root);
        drawable = getResources().getDrawable(R.mipmap.may_1);


        customVideoView = (CustomVideoView) findViewById(R.id.activity_advert_videoview);

        // The android.resource URI names the raw resource by its integer id under this app's
        // package.
        customVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.test));

        customVideoView.start();
        // Same navigation as the skip click, so a user who waits for the whole video ends up where
        // a skipper would.
        customVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
// 广告播放完毕后的跳转
                if (isFirstAppRunning()) {
                    Intent intent = new Intent(AdvertActivity.this, LoddingActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(AdvertActivity.this, LoginPageActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        root.setBackgroundDrawable(drawable);

        // onFinish only resets the label and does not navigate, so the screen stays until the
        // video ends or skip is tapped.
        countDownTimer = new CountDownTimer(START_WAIT_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 3500 ms left shows as "3s".
                skip.setText("跳过（" + (millisUntilFinished / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                skip.setText("跳过");
            }
        };

        countDownTimer.start();//开始倒计时

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel comes first so no later tick can overwrite the label. onFinish is then
                // called by hand only to set the plain skip text.
                countDownTimer.cancel();
                countDownTimer.onFinish();//手动处理广告播完的善后工作
                if (isFirstAppRunning()) {
                    Intent intent = new Intent(AdvertActivity.this, LoddingActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(AdvertActivity.this, LoginPageActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops ticks from updating the label after the user backs out.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();
        if (customVideoView != null) {}
        // Drops the drawable's reference to the view that used it, so it no longer points back
        // into this destroyed screen.
        drawable.setCallback(null);
    }
}
