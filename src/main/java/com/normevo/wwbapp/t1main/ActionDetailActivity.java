/*
 * Shows one advert handed over in the intent under "data": its title, creation time, a
 * Glide-loaded picture and HTML content whose inline images are fetched over the network. The
 * content is parsed on a worker thread through imgGetter and the resulting text is set back on the
 * main thread. A share button goes in the inherited title-bar image view. Opening the screen also
 * sends a view-count request for the advert's id with the login token.
 */
package com.normevo.wwbapp.t1main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexAdvertApi;
import com.normevo.wwbapp.service.RequesterIndexAdvertViewCountApi;

import java.io.InputStream;
import java.net.URL;

public class ActionDetailActivity extends NavigationActivity {

    private ImageView mImage;
    private TextView mContent;
    private TextView mTitle;
    private TextView mSign;
    private TextView mTime;

    /**
     * Set once in init and read later by the share listener, the content thread and setActionNum.
     */
    private RequesterIndexAdvertApi.List bannerDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actiondetail);
        // init needs the layout set above, or every findViewById returns null.
        init();
    }

    private void init() {
        mImage = (ImageView) findViewById(R.id.activity_actiondetail_image);
        mSign = (TextView) findViewById(R.id.activity_actiondetail_sign);
        mContent = (TextView) findViewById(R.id.activity_actiondetail_content);
        mTime = (TextView) findViewById(R.id.activity_actiondetail_time);
        mTitle = (TextView) findViewById(R.id.activity_actiondetail_title);
        this.setTitle("广告详情");
        // BannerComponent puts the tapped advert under this key.
        bannerDetail = (RequesterIndexAdvertApi.List) getIntent().getSerializableExtra("data");
        mTitle.setText(bannerDetail.title);
        mTime.setText(bannerDetail.createTime);
        // The picture URL is the fixed host plus the path from load256Image, and ic_error shows
        // until it loads.
        Glide.with(this).load("https://www.appserver.example/" + ImageLoadUtil.load256Image(bannerDetail.imgUrl)).placeholder(R.mipmap.ic_error).into(mImage);
        // When content is null the content view keeps the text from its layout and no thread
        // starts.
        if (bannerDetail.content != null) {
            // Html.fromHtml hands each img source in the content to imgGetter and uses whatever
            // drawable it returns. imgGetter reads the network, so this runs off the main thread
            // and the text is set back on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Spanned spanned = Html.fromHtml(bannerDetail.content, imgGetter, null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Views may only be changed on the main thread, hence runOnUiThread.
                            mContent.setText(spanned);
                        }
                    });
                }
            }).start();
        }
        // The sign view is always hidden on this screen.
        mSign.setVisibility(View.GONE);
        rightImgView.setVisibility(View.VISIBLE);
        rightImgView.setImageResource(R.mipmap.action_share_logo);
        rightImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the advert title with a fixed recommendation line.
                displayShareView(bannerDetail.title, "向你推荐一款非常好的软件~");
            }
        });
        if (bannerDetail != null) {
            setActionNum();
        }

    }

    /**
     * Opens the image source as a URL and decodes the stream; any failure, such as a malformed URL,
     * an I/O error or data that does not decode, returns null for that image. It reads the
     * network, so it must not run on the main thread.
     */
    static Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            URL url;
            try {
                // The image source goes through serverUrl before it is opened.
                url = new URL(ABaseAndroidRequester.serverUrl(source));
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream in = url.openStream()) {
                    drawable = Drawable.createFromStream(in, "");// 获取网路图片
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (drawable != null) {
                // A drawable has empty bounds until set, so without this the image would take no
                // space and draw nothing.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
            }
            return drawable;
        }
    };

    //添加点击数量
    public void setActionNum() {
        // Reads the token from the login response the application holds, so a login must already
        // exist.
        RequesterIndexAdvertViewCountApi req = new RequesterIndexAdvertViewCountApi();
        RequesterIndexAdvertViewCountApi.Params params = req.new Params();
        params.id = bannerDetail.id;
        params.token = ((NavitationApplication) getApplication()).getResLogin().body.token;
        req.setParams(params);
        // The reply is ignored, so a failed count is not shown or retried.
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
            }
        });
    }
}
