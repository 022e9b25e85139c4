/*
 * Reads the news item from the intent and fills the title, time, count and image at once. It
 * builds the HTML content on a worker thread and sets it on the UI thread, then wires the share
 * button and requests a view-count update. The count shown first comes from the item; addViewCount
 * replaces it only on a successful reply.
 */
package com.normevo.wwbapp.t1main;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterAddNewViewCount;
import com.normevo.wwbapp.service.RequesterNewsList;

/**
 * News article: title, time, image and HTML content from the "newsDetail" extra (a
 * RequesterNewsList.List). Opening it counts one view on the server.
 */
public class NewsDetailActivity extends NavigationActivity {

    private ImageView mImage;
    private TextView mContent;
    private TextView mTitle;
    private TextView mTime;
    private TextView mViewCount;

    private RequesterNewsList.List newsDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail);
        mImage = (ImageView) findViewById(R.id.activity_newsdetail_image);
        mContent = (TextView) findViewById(R.id.activity_newsdetail_content);
        mTime = (TextView) findViewById(R.id.activity_newsdetail_time);
        mTitle = (TextView) findViewById(R.id.activity_newsdetail_title);
        mViewCount = (TextView) findViewById(R.id.activity_newsdetail_viewcount);
        this.setTitle("资讯详情");
        // Every later line dereferences newsDetail, so the extra must be present.
        newsDetail = (RequesterNewsList.List) getIntent().getSerializableExtra("newsDetail");
        mTitle.setText(newsDetail.title);
        mTime.setText(newsDetail.createTime);
        mViewCount.setText("阅读 " + newsDetail.viewCount);
        Glide.with(this).load("https://www.images.example/" + ImageLoadUtil.load256Image(newsDetail.imgUrl)).placeholder(R.mipmap.ic_error).into(mImage);
        if (newsDetail.content != null) {
            // The image getter reads the network, so the content is built off the main thread.
            new Thread(() -> {
                // Html.fromHtml calls ActionDetailActivity's shared image getter for each img tag;
                // the null tag handler means unknown tags are ignored.
                Spanned spanned = Html.fromHtml(newsDetail.content, ActionDetailActivity.imgGetter, null);
                // The TextView is touched only on the UI thread.
                runOnUiThread(() -> mContent.setText(spanned));
            }).start();
        }
        // rightImgView is the share button, as on the advert detail.
        rightImgView.setVisibility(View.VISIBLE);
        rightImgView.setImageResource(R.mipmap.action_share_logo);
        rightImgView.setOnClickListener(v -> displayShareView(newsDetail.title, "向你推荐一款非常好的软件~"));
        addViewCount();
    }

    /**
     * Counts one view; the reply carries the new total, which replaces the one from the list.
     */
    private void addViewCount() {
        RequesterAddNewViewCount req = new RequesterAddNewViewCount();
        RequesterAddNewViewCount.Params params = req.new Params();
        params.id = newsDetail.id;
        // Sends the token from the login response the application currently holds.
        params.token = ((NavitationApplication) getApplication()).getResLogin().body.token;
        req.setParams(params);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                // On a null response or a false success flag, the count from the item stays.
                if (response != null) {
                    RequesterAddNewViewCount.Response res = (RequesterAddNewViewCount.Response) response;
                    if (res.header.success) {
                        mViewCount.setText("阅读 " + res.body.viewCount);
                    }
                }
            }
        });
    }
}
