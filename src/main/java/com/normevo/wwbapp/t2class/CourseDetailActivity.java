/*
 * Shows one course: it fetches the course by the id passed in the intent and fills both a
 * CourseDetailComponent and a video header, plays the course video through a MediaPlayer drawn on
 * a SurfaceView, and posts comments and play counts. Course data arrives in asyncCourse, which
 * stores courseVo and calls initCourseInformation; the play icon then runs playStatus, which gates
 * access, then play, whose async prepare ends in mPreparedListener. The Controller drives the
 * player only through mPlayerControl. isPreparePlay, isLandScape and video_buffer_percent are
 * shared between the listeners, and ScreenSwitchUtils triggers the orientation changes that
 * onConfigurationChanged lays out.
 */
package com.normevo.wwbapp.t2class;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.util.ImageLoadUtil;
import cn.quavobex.alib.util.NetWorkUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.ScreenSwitchUtils;
import com.normevo.wwbapp.VipDialog;
import com.normevo.wwbapp.service.RequesterCourseAddCommentApi;
import com.normevo.wwbapp.service.RequesterCourseAddPlayCountApi;
import com.normevo.wwbapp.service.RequesterCourseDetailApi;
import com.normevo.wwbapp.t4mine.RechargeActivity;
import com.normevo.wwbapp.t4mine.RechargeCourseActivity;

import java.io.IOException;

public class CourseDetailActivity extends NavigationActivity {
    private TextView mTitle;
    private FrameLayout mNavigation;
    private FrameLayout mComp;
    private String courseID;
    private ImageView mBack;
    private ImageView mClose;
    private EditText mInput;
    private Button mSend;

    private FrameLayout mInputlayout;

    private FrameLayout mVideolayout;
    private ImageView mVideostatus;
    private SurfaceView mVideo;
    private ImageView mVideobg;
    private MediaPlayer mPlayer;
    private SurfaceHolder surfaceHolder;
    private VipDialog dialog;

    /**
     * Owns the course detail and comment views inside mComp; this activity feeds it course data
     * and tells it when to refresh comments or play counts.
     */
    private CourseDetailComponent compoent;
    private RequesterCourseDetailApi.CourseVo courseVo;

    /**
     * Set only in onConfigurationChanged; decides whether back and the back icon rotate the screen
     * or leave, and whether the navigation bar shows with the controller.
     */
    private boolean isLandScape;
    private static final int VIDEO_HEIGHT = 220;
    /**
     * Portrait height of the video area, kept so onConfigurationChanged can restore it when
     * leaving landscape.
     */
    private float height;
    private ScreenSwitchUtils screenSwitch;
    private SurfaceHolder.Callback mCallback; // surface回调
    private Controller mController;
    /**
     * True once the current player has finished preparing; play() then resumes instead of setting
     * a data source again. Reset whenever the player is replaced.
     */
    private boolean isPreparePlay = false;
    /**
     * Last percentage reported by the buffering listener, passed to the Controller through
     * getBufPercent.
     */
    private int video_buffer_percent = 0;
    private Controller.ControlOper mPlayerControl;
    private MediaPlayer.OnPreparedListener mPreparedListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.screenSwitch = new ScreenSwitchUtils(getApplicationContext());
        setContentView(R.layout.activity_coursedetail);
        this.mClose = this.findViewById(R.id.activity_coursedetail_close);
        displayNavigation(false);
        this.mTitle = this.findViewById(R.id.activity_video_title);
        this.mBack = this.findViewById(R.id.activity_video_back);
        this.mNavigation = this.findViewById(R.id.activity_video_navigation);
        this.mInputlayout = this.findViewById(R.id.activity_classdetail_inputLayout);
        this.mSend = this.findViewById(R.id.activity_classdetail_evaluate_send);
        this.mInput = this.findViewById(R.id.activity_classdetail_evaluate_input);

        this.mComp = this.findViewById(R.id.activity_coursedetail_comp);

        this.mVideostatus = this.findViewById(R.id.activity_questiondetail_videoStatus);
        this.mVideobg = this.findViewById(R.id.activity_classdetail_videoBg);
        this.mVideo = this.findViewById(R.id.activity_classdetail_video);
        this.mVideolayout = this.findViewById(R.id.activity_classdetail_videoLayout);
        setTitle("课程详情");
        // The intent must carry "courseID"; every request below sends this id.
        this.courseID = getIntent().getStringExtra("courseID");

        compoent = new CourseDetailComponent(CourseDetailActivity.this, mComp);

        // A 640:360 frame at full screen width; for example SCREEN_WIDTH 1080 gives 607.5, cast to
        // 607 pixels for both the cover and the video layout.
        height = SCREEN_WIDTH * 360.0F / 640.0F;
        this.mVideobg.getLayoutParams().height = (int) this.height;
        this.mVideobg.setLayoutParams(this.mVideobg.getLayoutParams());
        this.mVideolayout.getLayoutParams().height = (int) this.height;
        this.mVideolayout.setLayoutParams(this.mVideolayout.getLayoutParams());

        this.mSend.setOnClickListener((View v) -> {
            this.sendComment();
        });


        this.mPlayer = new MediaPlayer();
        this.mController = new Controller(CourseDetailActivity.this);
        // Must run before the holder callback is added, since it creates mCallback; it also
        // attaches the buffering listener to the player made just above.
        initListeners();
        this.surfaceHolder = this.mVideo.getHolder();
        surfaceHolder.addCallback(this.mCallback);

        this.mBack.setOnClickListener((view) -> {
            // In landscape the back icon first returns to portrait; only in portrait does it close
            // the screen.
            if (this.isLandScape) screenSwitch.toggleScreen();
            else this.finish();
        });

        this.mClose.setOnClickListener((view -> {
            this.finish();
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenSwitch.start(this);
        // Runs on every resume, so returning from the recharge screens reloads courseVo with fresh
        // purchase state.
        this.asyncCourse();
    }

    /*-----------------------------------CALL BIND VIEW EVENT--------------------------*/
    public void updatePlayCount() {
        RequesterCourseAddPlayCountApi req = new RequesterCourseAddPlayCountApi();
        RequesterCourseAddPlayCountApi.Params p = req.new Params();
        p.courseId = this.courseID;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, (response) -> {
            if (response != null) {
                RequesterCourseAddPlayCountApi.Response res = (RequesterCourseAddPlayCountApi.Response) response;
                if (res.header.success) {
                    compoent.updatePlayCount();
                }
            }
        });
    }

    /**
     * Runs after each successful detail load: shows the cover image, builds a new VipDialog and
     * binds the play icon to playStatus, so playback cannot begin before courseVo exists.
     */
    private void initCourseInformation() {
        // 视频封面
        Glide.with(this)
                .load("https://www.course-media.example/" + ImageLoadUtil.load256Image(this.courseVo.iconFileId))
                .error(R.mipmap.ic_course_default)
                .into(mVideobg);
        this.dialog = new VipDialog(this);
        this.mTitle.setText(this.courseVo.title);
        this.mVideostatus.setOnClickListener((view -> playStatus()));
    }

    /**
     * Counts a play on every call, including resumes. A prepared player resumes through
     * mPlayerControl; otherwise the stream URL is set and prepared asynchronously, and playback
     * starts in mPreparedListener. Errors are only printed, and the cover and play icon are hidden
     * either way.
     */
    public void play() {
        updatePlayCount();
        try {
            if (this.isPreparePlay) {
                this.mPlayerControl.start();
            } else {
                this.mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.mPlayer.setDataSource(this, Uri.parse(ABaseAndroidRequester.serverUrl("https://www.course-media.example/" + this.courseVo.videoFile)));
                this.mPlayer.setOnPreparedListener(mPreparedListener);// 准备
                this.mPlayer.prepareAsync(); //异步准备，完成后播放
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.mVideobg.setVisibility(View.GONE);
        this.mVideostatus.setVisibility(View.GONE);
    }


    /**
     * Whitespace-only input is refused with a toast; otherwise the text is sent untrimmed with
     * empty parent comment and parent user fields.
     */
    public void sendComment() {
        String input = this.mInput.getText().toString();
        if (input.trim().length() == 0) {
            this.toast("请输入您想评论的内容");
        } else {
            RequesterCourseAddCommentApi req = new RequesterCourseAddCommentApi();
            RequesterCourseAddCommentApi.Params p = req.new Params();
            p.content = input;
            p.pCommentId = "";
            p.pClientUserId = "";
            p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
            p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
            p.courseId = this.courseID;
            req.setParams(p);
            showProgress();
            req.async(this, (response) -> {
                hideProgress();
                if (response == null) {
                    this.toast(R.string.network_tip);
                } else {
                    RequesterCourseAddCommentApi.Response res = (RequesterCourseAddCommentApi.Response) response;
                    // On success the keyboard closes, the field clears and the component reloads
                    // its comments.
                    if (res.header.success) {
                        this.closeSoftInput();
                        this.mInput.setText("");
                        compoent.refreshComment();
                        this.toast("发布成功");
                    } else {
                        this.toast(res.header.msg);
                    }

                }
            });
        }

    }

    /**
     * Loads another course in this same screen: an empty id keeps the current one, and the course
     * is fetched again either way.
     */
    public void setCourseId(String courseId) {
        if (!TextUtils.isEmpty(courseId)) {
            this.courseID = courseId;
        }
        this.asyncCourse();
        // The old player is stopped and released before a fresh one is created, which must
        // prepare again and gets the display and the buffering listener the old one had.
        mPlayer.stop();
        mPlayer.release();
        this.mPlayer = new MediaPlayer();
        this.isPreparePlay = false;
        this.mPlayer.setOnBufferingUpdateListener((mp, percent) -> video_buffer_percent = percent);
        // If the surface is not ready yet, surfaceCreated attaches the display later, since it
        // reads mPlayer at that time.
        if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) mPlayer.setDisplay(surfaceHolder);
        this.mController = new Controller(CourseDetailActivity.this);
        this.mVideo = this.findViewById(R.id.activity_classdetail_video);
    }


    /*-----------------------------------REQUEST DATE--------------------------*/
    private void asyncCourse() {
        RequesterCourseDetailApi req = new RequesterCourseDetailApi();
        RequesterCourseDetailApi.Params p = req.new Params();
        p.id = this.courseID;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        req.setParams(p);
        showProgress();
        req.async(this, (response) -> {
            hideProgress();
            if (response == null) {
                this.toast(R.string.network_tip);
            } else {
                RequesterCourseDetailApi.Response res = (RequesterCourseDetailApi.Response) response;
                if (res.header.success) {
                    // courseVo must be set before initCourseInformation, which reads its icon and
                    // title.
                    this.courseVo = res.body.courseVo;
                    compoent.initCourseInformation(res);
                    this.initCourseInformation();
                } else {
                    this.toast(res.header.msg);
                }
            }
        });

    }

    /**
     * The controller's pending handler callbacks are removed before the player is released, so
     * none of them queries a released player.
     */
    private void releaseMediaPlayer() {
        this.mController.removeHandlerCallback();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        this.mController = null;
        this.mVideo = null;
    }

    protected void onStart() {
        super.onStart();
    }


    public void releaseScreenSwitch() {
        this.screenSwitch.release();
        this.screenSwitch = null;
    }

    public void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        // Releases the orientation helper here, not through releaseScreenSwitch.
        this.screenSwitch.release();
        this.screenSwitch = null;
        // The callback is removed before the surface is released, so surfaceCreated cannot attach
        // a display to a released player.
        if (this.mCallback != null) {
            this.surfaceHolder.removeCallback(this.mCallback);
        }
        this.mCallback = null;
        this.surfaceHolder.getSurface().release();
        this.surfaceHolder = null;
        if (this.dialog != null) this.dialog.cancel();
        this.dialog = null;
    }

    protected void onPause() {
        super.onPause();
        // Pausing leaves the player prepared; the visible play icon later resumes it through
        // playStatus and play().
        this.mPlayer.pause();
        // Stops orientation sensing while the screen is not in front; onResume starts it again.
        screenSwitch.stop();
        this.mVideostatus.setVisibility(View.VISIBLE);
    }

    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving.
        if (this.isLandScape) screenSwitch.toggleScreen();
        else super.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 10911 with RESULT_OK update an item; the index defaults to
        // -1 when the extra is missing.
        if (requestCode == 10911 && resultCode == RESULT_OK) {
            compoent.notifyItem(data.getIntExtra("evaluate_index", -1), data.getStringExtra("count"));
        }
    }

    /**
     * Lays out for the orientation ScreenSwitchUtils reports. Portrait restores the 640:360
     * height, shows comments and input, and leaves fullscreen; landscape stretches the video to
     * the display height, hides comments and input, and sets fullscreen. One layout-params object
     * is shared by the video layout and the cover.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.screenSwitch.isPortrait()) {
            this.isLandScape = false;
            // In landscape the navigation bar is left to the touch listener, which shows it
            // together with the controller.
            this.mNavigation.setVisibility(View.GONE);
            this.mClose.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.mVideolayout.getLayoutParams();
            lp.height = (int) height;
            this.mVideolayout.setLayoutParams(lp);
            this.mVideobg.setLayoutParams(lp);
            this.mComp.setVisibility(View.VISIBLE);
            this.mInputlayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.isLandScape = true;
            this.mClose.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.mVideolayout.getLayoutParams();
            lp.height = getResources().getDisplayMetrics().heightPixels;
            this.mVideolayout.setLayoutParams(lp);
            this.mVideobg.setLayoutParams(lp);
            this.mComp.setVisibility(View.GONE);
            this.mInputlayout.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * Builds the surface callback, the prepared listener and the control adapter, and hooks touch
     * and buffering updates.
     */
    private void initListeners() {
        this.mVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mController.show();
                if (isLandScape && mController.isShowing()) {
                    mNavigation.setVisibility(View.VISIBLE);
                } else {
                    mNavigation.setVisibility(View.GONE);
                }
                // Returning false leaves the touch unconsumed, so the event keeps propagating
                // after the controller is shown.
                return false;
            }
        });
        this.mCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Reads the mPlayer field when called, so a player replaced in setCourseId still
                // gets the display.
                mPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        };
        //准备监听
        this.mPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The controller receives the control adapter and its anchor only once a player is
                // prepared.
                mController.setMediaPlayer(mPlayerControl);
                mController.setAnchorView(mVideolayout);
                // Set first so any later play() call takes the resume branch. A screen left while
                // preparing does not start; its play icon, shown by onPause, resumes it.
                isPreparePlay = true;
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
                mPlayer.start();
                mVideostatus.setVisibility(View.GONE);
            }
        };
        //实现Controller的操控接口
        mPlayerControl = new Controller.ControlOper() {

            @Override
            public void start() {
                mPlayer.start();
                mVideostatus.setVisibility(View.GONE);
            }

            @Override
            public void pause() {
                mPlayer.pause();
            }

            @Override
            public int getDuration() {
                return mPlayer.getDuration();
            }

            @Override
            public int getCurPosition() {
                return mPlayer.getCurrentPosition();
            }

            @Override
            public void seekTo(int pos) {
                mPlayer.seekTo(pos);
            }

            @Override
            public boolean isPlaying() {
                return mPlayer.isPlaying();
            }


            @Override
            public int getBufPercent() {
                // A 0 to 100 value from the buffering listener; stays at its last value when a new
                // player is made.
                return video_buffer_percent;
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public boolean isFullScreen() {
                // Reports fullscreen as landscape; fullScreen() toggles orientation rather than
                // resizing views.
                return isLandScape;
            }

            @Override
            public void fullScreen() {
                screenSwitch.toggleScreen();
            }

            // When the controller hides while playback is paused, the play icon reappears so the
            // user can resume.
            @Override
            public void hide() {
                if (mPlayer.isPlaying()) {
                } else {
                    mVideostatus.setVisibility(View.VISIBLE);
                }

            }

        };
        // Keeps video_buffer_percent current for the Controller's progress display.
        this.mPlayer.setOnBufferingUpdateListener((mp, percent) -> video_buffer_percent = percent);
    }

    /**
     * When isFreeCharge is "1", the user is not a member and has not bought the course, a dialog
     * offers membership recharge or buying the course, passing courseVo as "response"; any button
     * closes it. Otherwise play() starts at once on wifi, and elsewhere only after the user
     * confirms the data-usage prompt; cancelling does nothing.
     */
    private void playStatus() {
        if (this.courseVo.isFreeCharge.equals("1") && !((NavitationApplication) getAct().getApplication()).getResLogin().body.isMember && !this.courseVo.isBuyCourse) {
            this.dialog.show();
            this.dialog.setButtonClickListener((v) -> {
                if (v.getId() == R.id.vip_dialog_vip) {
                    Intent intent = new Intent(this, RechargeActivity.class);
                    startActivity(intent);
                } else if (v.getId() == R.id.vip_dialog_buy) {
                    Intent intent = new Intent(this, RechargeCourseActivity.class);
                    intent.putExtra("response", courseVo);
                    startActivity(intent);
                }
                this.dialog.dismiss();
            });
        } else {
            if (NetWorkUtil.isWifi(this)) {
                play();
            } else {
                new AlertDialog.Builder(getActivity()).setMessage("您当前处于非wifi环境，继续播放将产生流量费用，您确定继续播放吗？")
                        .setPositiveButton("确定", (dialogInterface, which) -> play())
                        .setNegativeButton("取消", (dialogInterface, which) -> {
                        })
                        .setTitle("提示")
                        .show();
            }
        }


    }

}
