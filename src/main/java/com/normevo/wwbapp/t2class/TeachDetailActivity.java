/*
 * Shows one course: a video player on top, with course details, comments and a comment box below
 * it. Each onResume fetches the course through asyncCourse, and a successful response fills
 * courseVo, the TeachDetailComponent and the title, cover and play-icon handler. Tapping the play
 * icon goes through playStatus, which checks membership or purchase and Wi-Fi before calling
 * play(). play() prepares the MediaPlayer asynchronously, and the prepared listener connects the
 * Controller. Orientation changes reported by ScreenSwitchUtils set isLandScape, which resizes the
 * video area, hides the rest in landscape and makes back navigation rotate to portrait before
 * leaving.
 */
package com.normevo.wwbapp.t2class;

import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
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

public class TeachDetailActivity extends NavigationActivity {
    /**
     * Taken from the "courseID" intent extra and sent with the detail, play-count and comment
     * requests. setCourseId can replace it.
     */
    private String courseID;
    private FrameLayout mComp;
    private TeachDetailComponent compoent;
    private FrameLayout mInputlayout;
    private EditText mInput;
    private Button mSend;
    /**
     * Portrait pixel height of the video area and cover, computed once in onCreate and restored on
     * each return to portrait.
     */
    private float height;
    private static final int VIDEO_HEIGHT = 220;
    private SurfaceHolder surfaceHolder;
    private SurfaceView mVideo;
    private FrameLayout mVideolayout;
    private ImageView mVideostatus;
    private ImageView mVideobg;
    private MediaPlayer mPlayer;
    private SurfaceHolder.Callback mCallback;
    /**
     * Adapter through which the Controller drives mPlayer. It is handed to the Controller only in
     * onPrepared.
     */
    private Controller.ControlOper mPlayerControl;
    private MediaPlayer.OnPreparedListener mPreparedListener;
    private Controller mController;
    /**
     * True once the current player has prepared. play() then resumes instead of setting a data
     * source again, which MediaPlayer rejects outside its idle state. setCourseId resets it for
     * the new player.
     */
    private boolean isPreparePlay = false;
    /**
     * Last value from the buffering listener, 0 to 100, reported to the Controller through
     * getBufPercent.
     */
    private int video_buffer_percent = 0;
    private boolean isLandScape;
    private ScreenSwitchUtils screenSwitch;
    private ImageView mClose;
    private TextView mTitle;
    private ImageView mBack;
    private FrameLayout mNavigation;
    /**
     * Null until the first successful detail response. playStatus and play read it, which is why
     * the play-icon listener is attached only after it is set.
     */
    private RequesterCourseDetailApi.CourseVo courseVo;
    private VipDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coursedetail);
        setTitle("教学详情");
        // Created with the application context. start and stop follow onResume and onPause.
        screenSwitch = new ScreenSwitchUtils(getApplicationContext());
        mClose=(ImageView)findViewById(R.id.activity_coursedetail_close);
        displayNavigation(false);
        mTitle=(TextView)findViewById(R.id.activity_video_title);
        mBack=(ImageView)findViewById(R.id.activity_video_back);
        mNavigation=(FrameLayout)findViewById(R.id.activity_video_navigation);
        mInputlayout=(FrameLayout)findViewById(R.id.activity_classdetail_inputLayout);
        mSend=(Button)findViewById(R.id.activity_classdetail_evaluate_send);
        mInput=(EditText)findViewById(R.id.activity_classdetail_evaluate_input);
        mComp=(FrameLayout)findViewById(R.id.activity_coursedetail_comp);
        mVideostatus=(ImageView) findViewById(R.id.activity_questiondetail_videoStatus);
        mVideobg=(ImageView) findViewById(R.id.activity_classdetail_videoBg);
        mVideo=(SurfaceView) findViewById(R.id.activity_classdetail_video);
        mVideolayout=(FrameLayout)findViewById(R.id.activity_classdetail_videoLayout);
        setTitle("课程详情");
        courseID=getIntent().getStringExtra("courseID");
        compoent=new TeachDetailComponent(this,mComp);
        // Keeps a 640:360 shape relative to the screen width. For example, a SCREEN_WIDTH of 1080
        // gives 607.5, cast to 607 px for both the cover and the video layout.
        height=SCREEN_WIDTH*360.0F/640.0F;
        mVideobg.getLayoutParams().height=(int)height;
        // The params are reassigned so the new height is applied.
        mVideobg.setLayoutParams(mVideobg.getLayoutParams());
        mVideolayout.getLayoutParams().height=(int)height;
        mVideolayout.setLayoutParams(mVideolayout.getLayoutParams());
        mSend.setOnClickListener(view->{
            sendComment();
        });
        // The player must exist before initListeners, which registers the buffering listener on
        // it.
        mPlayer=new MediaPlayer();
        mController=new Controller(this);
        // initListeners creates mCallback, so it has to run before addCallback or a null callback
        // would be registered.
        initListeners();
        surfaceHolder=mVideo.getHolder();
        surfaceHolder.addCallback(mCallback);
        // In landscape the back arrow rotates to portrait instead of closing, as onBackPressed
        // does.
        mBack.setOnClickListener(view->{
            if(isLandScape){
                screenSwitch.toggleScreen();
            }else{
                finish();
            }
        });
        mClose.setOnClickListener((view -> {
            finish();
        }));
    }

    @Override
    protected void onResume(){
        // The course is re-fetched on every resume, so courseVo, including its purchase flag, is
        // current when returning from the recharge screens.
        super.onResume();
        screenSwitch.start(this);
        asyncCourse();
    }

    /**
     * Reports a play on every play() call, resumes included. Only a successful response bumps the
     * component's count; a null or failed response is ignored silently.
     */
    public void updatePlayCount(){
        RequesterCourseAddPlayCountApi req=new RequesterCourseAddPlayCountApi();
        RequesterCourseAddPlayCountApi.Params p=req.new Params();
        p.courseId=courseID;
        // The application's login response and its body must be non-null here, or this line
        // throws.
        p.token=((NavitationApplication)getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this,response -> {
            if(response!=null){
                RequesterCourseAddPlayCountApi.Response res=(RequesterCourseAddPlayCountApi.Response)response;
                if(res.header.success){
                    compoent.updatePlayCount();
                }
            }
        });
    }

    /**
     * Runs after each successful detail response. Each run creates a new VipDialog that replaces
     * the previous one and rebinds the play icon.
     */
    private void initCourseInformation(){
        // The cover comes from courseVo.iconFileId via ImageLoadUtil, and Glide shows the default
        // course icon if loading fails.
        Glide.with(this).load("https://www.coursehost.example/"+ ImageLoadUtil.load256Image(courseVo.iconFileId)).error(R.mipmap.ic_course_default).into(mVideobg);
        dialog=new VipDialog(this);
        mTitle.setText(courseVo.title);
        mVideostatus.setOnClickListener(view->{
            playStatus();
        });
    }

    public void play(){
        updatePlayCount();
        try{
            // After preparing, resuming goes through the adapter, which also hides the play icon.
            // Otherwise the source is configured and prepareAsync returns at once, and playback
            // starts in onPrepared.
            if(isPreparePlay){
                mPlayerControl.start();
            }else{
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The address is courseVo.videoFile appended to the base and passed through
                // ABaseAndroidRequester.serverUrl.
                mPlayer.setDataSource(this,Uri.parse(ABaseAndroidRequester.serverUrl("https://www.coursehost.example/"+courseVo.videoFile)));
                mPlayer.setOnPreparedListener(mPreparedListener);
                mPlayer.prepareAsync();
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        // Hiding the cover reveals the SurfaceView behind it.
        mVideobg.setVisibility(View.GONE);
        mVideostatus.setVisibility(View.GONE);
    }

    public void sendComment(){
        String input=mInput.getText().toString();
        // Input that is empty after trimming is refused with a toast. Otherwise the untrimmed text
        // is sent as typed.
        if(input.trim().length()==0){
            toast("请输入您想评论的内容");
        }else{
            RequesterCourseAddCommentApi req=new RequesterCourseAddCommentApi();
            RequesterCourseAddCommentApi.Params p=req.new Params();
            p.content=input;
            p.pCommentId="";
            p.pClientUserId="";
            p.clientUserId=((NavitationApplication)getAct().getApplication()).getResLogin().body.id;
            p.courseId=courseID;
            p.token=((NavitationApplication)getAct().getApplication()).getResLogin().body.token;
            req.setParams(p);
            // The progress indicator is hidden first in the callback, whatever the outcome.
            showProgress();
            req.async(this,response -> {
                hideProgress();
                if(response==null){
                    toast(R.string.network_tip);
                }else{
                    RequesterCourseAddCommentApi.Response res=(RequesterCourseAddCommentApi.Response)response;
                    // On success the keyboard closes, the box clears and the component reloads its
                    // comments. On failure the server's message is shown and the text stays for
                    // another try.
                    if(res.header.success){
                        closeSoftInput();
                        mInput.setText("");
                        compoent.refreshComment();
                        toast("发布成功");
                    }else{
                        toast(res.header.msg);
                    }
                }
            });
        }
    }

    /**
     * An empty or null id keeps the current courseID. The course is reloaded either way, and the
     * current player is stopped, released and replaced with a new one, which must prepare again
     * and gets the old one's display and buffering listener.
     */
    public void setCourseId(String courseId){
        if(!TextUtils.isEmpty(courseId)){
            this.courseID=courseId;
        }
        // Only the request is sent here. courseVo changes later when the response arrives, after
        // the player swap below.
        asyncCourse();
        mPlayer.stop();
        mPlayer.release();
        mPlayer=new MediaPlayer();
        isPreparePlay=false;
        mPlayer.setOnBufferingUpdateListener((mp,percent)->video_buffer_percent=percent);
        if(surfaceHolder.getSurface()!=null&&surfaceHolder.getSurface().isValid()) mPlayer.setDisplay(surfaceHolder);
        // The new Controller has no player attached; onPrepared attaches it once play() has
        // prepared the new player.
        mController=new Controller(this);
        mVideo=(SurfaceView)this.findViewById(R.id.activity_classdetail_video);
    }

    /**
     * The detail request carries the course id, user id and token from the login response.
     */
    private void asyncCourse(){
        RequesterCourseDetailApi req=new RequesterCourseDetailApi();
        RequesterCourseDetailApi.Params p=req.new Params();
        p.id=courseID;
        p.clientUserId=((NavitationApplication)getAct().getApplication()).getResLogin().body.id;
        p.token=((NavitationApplication)getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        showProgress();
        req.async(this,response->{
            hideProgress();
            if(response==null){
                toast(R.string.network_tip);
            }else{
                RequesterCourseDetailApi.Response res=(RequesterCourseDetailApi.Response) response;
                if(res.header.success){
                    // courseVo must be assigned before initCourseInformation, which reads it.
                    courseVo=res.body.courseVo;
                    compoent.initCourseInformation(res);
                    initCourseInformation();
                }else{
                    toast(res.header.msg);
                }
            }
        });
    }

    private void releaseMediaPlayer(){
        // The controller's handler callbacks are removed before the player is stopped. Afterwards
        // mPlayer, mController and mVideo are all null.
        mController.removeHandlerCallback();
        if(mPlayer!=null){
            mPlayer.stop();
            mPlayer.release();
            mPlayer=null;
        }
        mController=null;
        mVideo=null;
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    /**
     * Stops orientation tracking and clears the helper, as onDestroy does.
     */
    public void releaseScreenSwitch(){
        screenSwitch.release();
        screenSwitch=null;
    }

    @Override
    public  void onStop(){
        super.onStop();
    }

    @Override
    protected  void onDestroy(){
        super.onDestroy();
        // Teardown order: player and controller, orientation helper, surface callback and surface,
        // then the dialog. The dialog is null if no detail response ever succeeded.
        releaseMediaPlayer();
        screenSwitch.release();
        screenSwitch=null;
        if(mCallback!=null){
            surfaceHolder.removeCallback(mCallback);
        }
        mCallback=null;
        surfaceHolder.getSurface().release();
        surfaceHolder=null;
        if(dialog!=null){
            dialog.cancel();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Pausing shows the play icon, so the user resumes by tapping it. Orientation tracking
        // stays off until onResume.
        mPlayer.pause();
        screenSwitch.stop();
        mVideostatus.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed(){
        if(isLandScape){
            screenSwitch.toggleScreen();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Only results for request code 10911 with RESULT_OK are used. A missing index arrives as
        // -1 and is passed with the "count" string to notifyItem.
        if(requestCode==10911 &&resultCode==RESULT_OK){
            compoent.notifyItem(data.getIntExtra("evaluate_index",-1),data.getStringExtra("count"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Portrait restores the saved height, shows the details and comment box, swaps the top bar
        // for the close icon and leaves full screen.
        if(screenSwitch.isPortrait()){
            isLandScape=false;
            mNavigation.setVisibility(View.GONE);
            mClose.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) mVideolayout.getLayoutParams();
            lp.height=(int) height;
            mVideolayout.setLayoutParams(lp);
            // One params object is shared by the video layout and the cover, so both always get
            // the same height.
            mVideobg.setLayoutParams(lp);
            mComp.setVisibility(View.VISIBLE);
            mInputlayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            isLandScape=true;
            mClose.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams)mVideolayout.getLayoutParams();
            // Landscape gives the video the full display height, for example 1080 px on a
            // 1920x1080 display, and hides everything else behind a full-screen window.
            lp.height=getResources().getDisplayMetrics().heightPixels;
            mVideolayout.setLayoutParams(lp);
            mVideobg.setLayoutParams(lp);
            mComp.setVisibility(View.GONE);
            mInputlayout.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void initListeners(){
        mVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch shows the controller. The top bar shows only in landscape while the
                // controller is visible, and returning false leaves the event unconsumed.
                mController.show();
                if(isLandScape&&mController.isShowing()){
                    mNavigation.setVisibility(View.VISIBLE);
                }else{
                    mNavigation.setVisibility(View.GONE);
                }
                return false;
            }
        });

        mCallback=new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Binds whatever player mPlayer holds when the surface appears, so a player
                // created in setCourseId is picked up too. The other two callbacks do nothing.
                mPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        };
        // Connects the controller only once the player is prepared. Setting isPreparePlay makes
        // later play() calls resume instead of preparing again. A screen left while preparing
        // does not start; its play icon, shown by onPause, resumes it.
        mPreparedListener=new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mController.setMediaPlayer(mPlayerControl);
                mController.setAnchorView(mVideolayout);
                isPreparePlay=true;
                if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
                mPlayer.start();
                mVideostatus.setVisibility(View.GONE);
            }
        };
        // Seeking and pausing are always allowed. isFullScreen mirrors isLandScape, and fullScreen
        // only asks for a rotation whose outcome returns through onConfigurationChanged.
        mPlayerControl=new Controller.ControlOper() {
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
                return isLandScape;
            }

            @Override
            public void fullScreen() {
                screenSwitch.toggleScreen();
            }

            @Override
            public void hide() {
                // When the controller hides while playback is stopped, the play icon comes back so
                // there is still a way to start.
                if(!mPlayer.isPlaying()){
                    mVideostatus.setVisibility(View.VISIBLE);
                }
            }
        };

        // Covers the first player only; setCourseId registers the same listener on each
        // replacement.
        mPlayer.setOnBufferingUpdateListener((mp,percent)->video_buffer_percent=percent);
    }

    /**
     * There are three outcomes. When isFreeCharge is "1" and the user is neither a member nor a
     * buyer of the course, the VIP dialog is shown. Off Wi-Fi, a confirmation must be accepted
     * first. Otherwise play() runs at once.
     */
    private void playStatus(){
        if(courseVo.isFreeCharge.equals("1")&&(!((NavitationApplication)getAct().getApplication())
                .getResLogin().body.isMember&&!courseVo.isBuyCourse)){//未购买
            dialog.show();
            // The listener is set on every showing. One button opens membership recharge and the
            // other opens the course purchase with courseVo as the "response" extra; any click
            // dismisses the dialog.
            dialog.setButtonClickListener(v->{
                if(v.getId()==R.id.vip_dialog_vip){
                    Intent  intent=new Intent(this,RechargeActivity.class);
                    startActivity(intent);
                }else if(v.getId()==R.id.vip_dialog_buy){
                    Intent intent=new Intent(this,RechargeCourseActivity.class);
                    intent.putExtra("response",courseVo);
                    startActivity(intent);
                }
                dialog.dismiss();
            });
        }else if(!NetWorkUtil.isWifi(this)){
            new AlertDialog.Builder(getActivity()).setMessage("您当前处于非wifi环境，继续播放将产生流量费用，您确定继续播放吗？")
                    .setPositiveButton("确定",(dialogInterface ,which)->{
                        // Only the positive button plays; the negative one just closes the dialog.
                        play();
                    }).setNegativeButton("取消",(dialogInterface, which)->{

                    }).setTitle("提示").show();
        }else{
            play();
        }
    }
}
