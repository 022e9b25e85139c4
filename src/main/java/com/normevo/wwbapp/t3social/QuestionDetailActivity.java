/*
 * Shows one forum post passed in through the intent, lets the user favorite it from the title-bar
 * image, and lists its comments below it in pages of ten. onCreate fills the header views from the
 * serialized post and wires the send button, the favorite toggle and the image grid. It then calls
 * asyncComments(true) for page one, and a scroll listener asks for later pages once the footer row
 * is fully on screen. Comment rows live in dataSource, which CellAdapter holds by reference, so
 * each request reply changes that list and then notifies the adapter. Comment, favorite and praise
 * actions adjust commentNumber and agreeNumber, which onBackPressed hands back to the caller.
 */
package com.normevo.wwbapp.t3social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.ImgsObject;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.ViewPagerImgsActivity;
import com.normevo.wwbapp.service.RequesterAddForumCommentApi;
import com.normevo.wwbapp.service.RequesterAddForumCommentPraiseApi;
import com.normevo.wwbapp.service.RequesterAddForumFavorite;
import com.normevo.wwbapp.service.RequesterDelCollectApi;
import com.normevo.wwbapp.service.RequesterDelCommentPraiseApi;
import com.normevo.wwbapp.service.RequesterForumListApi;
import com.normevo.wwbapp.service.RequesterForumThreadsCommentListApi;
import com.normevo.wwbapp.t4mine.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class QuestionDetailActivity extends NavigationActivity {

    private TextView mName, mLocation, mTime, mContent;
    private Button mSend;
    private ImageGridView mImagegrid;
    private ImageGridAdapter imageAdapter;
    private ImageView mIcon, mVip;
    private GlideCircleTransform gct;
    private CellAdapter adapter;
    private RecyclerView mRecyclerview;
    private LinearLayoutManager layoutManager;
    /**
     * One-based number of the last comment page requested. The scroll listener raises it before a
     * load, and asyncComments lowers it again if that non-clearing load fails.
     */
    private int pageno = 1;
    /**
     * All comment rows loaded so far, in page order. CellAdapter keeps this same list object, so
     * changes here are what the rows show once the adapter is notified.
     */
    private ArrayList<RequesterForumThreadsCommentListApi.List> dataSource = new ArrayList<>();
    /**
     * Read only when the footer row binds: true shows the loading indicator, false shows the
     * end-of-list text.
     */
    private Boolean hasMore = true;
    /**
     * Set just before a comment page request goes out and cleared in its reply, so the scroll
     * listener cannot send a second request for the same page.
     */
    private boolean isLoading;
    private EditText mInput;
    private SimpleDateFormat format;
    /**
     * Seeded from the intent extras and returned by onBackPressed. They change locally after each
     * successful comment, favorite or unfavorite, and are never re-read from the server.
     */
    private int commentNumber, agreeNumber;
    private RequesterForumListApi.List postDetail;
    /**
     * While a favorite or praise request is in flight, its flag makes further taps show a hint
     * instead of sending another request. The flag is cleared when the reply arrives, whatever the
     * outcome.
     */
    private boolean isCollectOption = false;
    private boolean isZanOption = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questiondetail);
        setTitle("社区详情");
        gct = new GlideCircleTransform(this);
        // Both counts default to 0 when the caller did not put the extra.
        commentNumber = getIntent().getIntExtra("commentNumber", 0);
        agreeNumber = getIntent().getIntExtra("agreeNumber", 0);
        mSend = (Button) findViewById(R.id.activity_questiondetail_evaluate_send);
        mInput = (EditText) findViewById(R.id.activity_questiondetail_evaluate_input);
        mImagegrid = (ImageGridView) findViewById(R.id.activity_questiondetail_cell_imagegrid);
        mContent = (TextView) findViewById(R.id.activity_questiondetail_cell_content);
        mTime = (TextView) findViewById(R.id.activity_questiondetail_cell_time);
        mLocation = (TextView) findViewById(R.id.activity_questiondetail_cell_location);
        // One pattern parses createTime for both the post header and every comment row.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mName = (TextView) findViewById(R.id.activity_questiondetail_cell_name);
        mVip = (ImageView) findViewById(R.id.activity_questiondetail_cell_vip);
        mIcon = (ImageView) findViewById(R.id.activity_questiondetail_icon);
        // Every later step reads fields of this post, so the activity relies on the caller putting
        // this extra.
        postDetail = (RequesterForumListApi.List) getIntent().getSerializableExtra("social_detail");

        // The title-bar image acts as the favorite toggle, and its icon mirrors
        // postDetail.isCollect.
        rightImgView.setVisibility(View.VISIBLE);
        if (postDetail.isCollect) {
            rightImgView.setImageResource(R.mipmap.ic_praise_red);
        } else {
            rightImgView.setImageResource(R.mipmap.ic_praise_gray);
        }


        mSend.setOnClickListener((v) -> {
            sendComment();
        });

        rightImgView.setOnClickListener((v) -> {
            if (isCollectOption) {
                toast(R.string.option_tip);
            } else {
                // Chooses add or remove from the current isCollect. The request's reply flips
                // isCollect, so the next tap takes the other branch.
                if (!postDetail.isCollect) {
                    asyncCollect();
                } else {
                    deleteCollect();
                }
            }
        });

        // A post without images hides the grid entirely, so no adapter or click listener is set
        // up.
        if (postDetail.imgs == null || postDetail.imgs.size() == 0) {
            mImagegrid.setVisibility(View.GONE);
        } else {
            imageAdapter = new ImageGridAdapter(getAct());
            imageAdapter.setList(postDetail.imgs);
            mImagegrid.setAdapter(imageAdapter);

            mImagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The full image list is rebuilt on each tap so the viewer can page through
                    // all images. Each uri is the fixed host prefix followed by the stored path.
                    ArrayList<ImgsObject> imgs = new ArrayList<>();
                    for (int i = 0; i < postDetail.imgs.size(); i++) {
                        ImgsObject imgsObject = new ImgsObject();
                        imgsObject.index = i;
                        imgsObject.name = "";
                        imgsObject.totalSize = postDetail.imgs.size();
                        imgsObject.uri = "https://www.forum-images.example/" + postDetail.imgs.get(i);
                        imgs.add(imgsObject);
                    }
                    // The viewer's start index is passed through a static field set one above the
                    // tapped position, so tapping the first image sets 1.
                    ViewPagerImgsActivity.currentIndex = position + 1;
                    startActivity(ViewPagerImgsActivity.createIntent(QuestionDetailActivity.this, imgs));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        }

        // The avatar path comes from load256Image and is appended to the host, then circle-cropped
        // by gct. The default icon is shown if loading fails.
        Glide.with(getAct()).load("https://www.forum-images.example/" + ImageLoadUtil.load256Image(postDetail.icon)).transform(gct).error(R.mipmap.ic_default_icon).into(mIcon);
        mName.setText(postDetail.nickName);
        mLocation.setText(postDetail.city);
        try {
            // Shows a relative time. If createTime does not match the pattern, the exception is
            // printed and the view keeps its layout text.
            mTime.setText(DateUtil.getTimeCount(format.parse(postDetail.createTime)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mContent.setText(postDetail.content);
        if (postDetail.isMember) {
            mVip.setImageResource(R.mipmap.my_isvip_true);
        } else {
            mVip.setImageResource(R.mipmap.my_isvip_false);
        }

        mRecyclerview = (RecyclerView) findViewById(R.id.activity_questiondetail_recyclerview);
        mRecyclerview.setHasFixedSize(true);
        mRecyclerview.setNestedScrollingEnabled(false);
        layoutManager = new MyLinearlayout(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        mRecyclerview.setAdapter(adapter);
        // when the footer becomes fully visible, load the next page or mark the end of the list
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Nothing is decided while a page request is out; its reply brings the rows.
                if (isLoading) return;
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // A short last page means the end. For example, with pageno 2 and 17 rows
                    // loaded, 17 < 20 ends paging; with exactly 20 rows, page 3 is requested.
                    if (dataSource.size() < pageno * 10) {
                        hasMore = false;
                        // The footer refresh is posted rather than called directly, because
                        // RecyclerView rejects adapter changes made inside a scroll callback.
                        // dataSource.size() is the footer's position.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(dataSource.size());
                            }
                        });
                    } else {
                        hasMore = true;
                        // The page number moves forward before the request; asyncComments moves it
                        // back if the load fails.
                        pageno++;
                        asyncComments(false);
                    }
                }
            }
        });
        // The first page loads with clear set, so it replaces whatever the list holds.
        asyncComments(true);
    }

    /**
     * Adds this post to the user's favorites, using the user id and token from the application's
     * login result. On success it marks the post collected, turns the icon red and increments
     * agreeNumber. A null reply shows the network hint; any other failure shows the server
     * message.
     */
    public void asyncCollect() {
        isCollectOption = true;
        RequesterAddForumFavorite req = new RequesterAddForumFavorite();
        RequesterAddForumFavorite.Params p = req.new Params();
        p.threadId = postDetail.id;
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, (response) -> {
            isCollectOption = false;
            if (response == null) {
                toast(R.string.network_tip);
            } else {
                RequesterAddForumFavorite.Response res = (RequesterAddForumFavorite.Response) response;
                if (res.header.success) {
                    postDetail.isCollect = true;
                    rightImgView.setImageResource(R.mipmap.ic_praise_red);
                    toast("点赞收藏");
                    agreeNumber++;
                } else {
                    toast(res.header.msg);
                }
            }
        });
    }

    /**
     * Removes the favorite with type "1". On success it turns the icon gray and decrements
     * agreeNumber. A null reply only clears the guard flag with no toast, and a failed reply shows
     * the network hint rather than the server message.
     */
    public void deleteCollect() {
        isCollectOption = true;
        RequesterDelCollectApi req = new RequesterDelCollectApi();
        RequesterDelCollectApi.Params p = req.new Params();
        p.dataId = postDetail.id;
        p.type = "1";
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                isCollectOption = false;
                if (response != null) {
                    RequesterDelCollectApi.Response res = (RequesterDelCollectApi.Response) response;
                    if (res.header.success) {
                        postDetail.isCollect = false;
                        rightImgView.setImageResource(R.mipmap.ic_praise_gray);
                        toast("取消成功");
                        agreeNumber--;
                    } else {
                        toast(R.string.network_tip);
                    }
                }
            }
        });
    }


    /**
     * index is both the adapter position and the dataSource index, because comment rows map one to
     * one onto the list.
     */
    public void asyncParise(int index, String commentId) {
        isZanOption = true;
        RequesterAddForumCommentPraiseApi req = new RequesterAddForumCommentPraiseApi();
        RequesterAddForumCommentPraiseApi.Params p = req.new Params();
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        p.commentId = commentId;
        p.threadsId = postDetail.id;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, (response) -> {
            isZanOption = false;
            if (response == null) {
                toast(R.string.network_tip);
            } else {
                RequesterAddForumCommentPraiseApi.Response res = (RequesterAddForumCommentPraiseApi.Response) response;
                if (res.header.success) {
                    // praiseCount is kept as a string, so it is parsed, incremented and turned
                    // back into text, for example "4" becomes "5".
                    dataSource.get(index).praiseCount = Integer.valueOf(dataSource.get(index).praiseCount) + 1 + "";
                    dataSource.get(index).isPraise = true;
                    adapter.notifyItemChanged(index);
                    toast("点赞成功");
                } else {
                    toast(res.header.msg);
                }
            }
        });
    }

    /**
     * Mirror of asyncParise: on success it clears isPraise, counts "5" down to "4" and redraws
     * only that row.
     */
    public void deletePraise(int position, String commentId) {
        isZanOption = true;
        RequesterDelCommentPraiseApi req = new RequesterDelCommentPraiseApi();
        RequesterDelCommentPraiseApi.Params p = req.new Params();
        p.commentId = commentId;
        p.type = "1";
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                isZanOption = false;
                if (response != null) {
                    RequesterDelCommentPraiseApi.Response res = (RequesterDelCommentPraiseApi.Response) response;
                    if (res.header.success) {
                        dataSource.get(position).isPraise = false;
                        dataSource.get(position).praiseCount = Integer.valueOf(dataSource.get(position).praiseCount) - 1 + "";
                        adapter.notifyItemChanged(position);
                        toast("取消成功");
                    } else {
                        toast(res.header.msg);
                    }
                }
            }
        });
    }


    /**
     * 发布评论
     */
    public void sendComment() {
        // A blank check on the trimmed text blocks whitespace-only input, but the untrimmed text
        // is what gets sent.
        String input = mInput.getText().toString();
        if (input.trim().length() == 0) {
            toast("请输入您想评论的内容");
        } else {
            RequesterAddForumCommentApi req = new RequesterAddForumCommentApi();
            RequesterAddForumCommentApi.Params p = req.new Params();
            // parentId and pClientUserId go out empty for a comment posted from this screen's
            // input box.
            p.parentId = "";
            p.threadsId = postDetail.id;
            p.pClientUserId = "";
            p.clientId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
            p.content = input;
            p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
            req.setParams(p);
            req.async(this, (response) -> {
                closeSoftInput();
                if (response == null) {
                    toast(R.string.network_tip);
                } else {
                    RequesterAddForumCommentApi.Response res = (RequesterAddForumCommentApi
                            .Response) response;
                    if (res.header.success) {
                        closeSoftInput();
                        mInput.setText("");
                        // After a successful post, paging restarts at page one and the list is
                        // reloaded with clear, so the new comment can appear without duplicate
                        // rows.
                        pageno = 1;
                        asyncComments(true);
                        commentNumber++;
                    } else {
                        toast(res.header.msg);
                    }
                }
            });
        }
    }

    /**
     * 拉取评论列表
     *
     * @param clear 是否清除列表
     */
    public void asyncComments(boolean clear) {
        RequesterForumThreadsCommentListApi req = new RequesterForumThreadsCommentListApi();
        RequesterForumThreadsCommentListApi.Params p = req.new Params();
        // The page size of 10 must match the pageno * 10 test in the scroll listener, which
        // detects the last page.
        p.pageSize = 10;
        p.page = pageno;
        p.threadsId = postDetail.id;
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        isLoading = true;
        req.async(this, (response) -> {
            isLoading = false;
            if (response != null) {
                RequesterForumThreadsCommentListApi.Response res = (RequesterForumThreadsCommentListApi.Response) response;
                if (res.header.success) {
                    // The old rows are cleared only after a successful reply, so a failed refresh
                    // leaves the current list on screen.
                    if (clear) {
                        dataSource.clear();
                    }
                    // An empty page ends paging even when the previous page was full, e.g. when
                    // exactly 20 comments exist.
                    if (res.body.list.size() == 0) {
                        hasMore = false;
                    }
                    dataSource.addAll(res.body.list);
                    adapter.updateData(dataSource);
                } else {
                    getAct().toast(res.header.msg);
                    // Undoes the scroll listener's increment so the next scroll to the footer
                    // requests the same page again.
                    if (!clear) pageno--;
                }
            } else if (!clear) {
                pageno--;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10912 pairs this result with the request started from a comment row's reply count. The
        // returned index is the row position that was put into that intent.
        if (requestCode == 10912 && resultCode == RESULT_OK && data != null) {
            int index = data.getIntExtra("index", -1);
            if (index != -1) {
                // The returned count string replaces the row's reply count, and the post's
                // commentNumber grows by one.
                dataSource.get(index).commontCount = data.getStringExtra("count");
                commentNumber++;
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the updated counts are set as the result, with
        // code 233, before the activity finishes.
        Intent intent = new Intent();
        intent.putExtra("commentNumber", commentNumber);
        intent.putExtra("agreeNumber", agreeNumber);
        setResult(233, intent);
        finish();
    }


    /**
     * Shows one row per comment followed by one footer row. View type 1 is a comment row and 0 is
     * the footer.
     */
    public class CellAdapter extends RecyclerView.Adapter {

        private List<RequesterForumThreadsCommentListApi.List> list;

        /**
         * Keeps the passed list itself rather than a copy and redraws every row.
         */
        public void updateData(List<RequesterForumThreadsCommentListApi.List> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            // getItemViewType only yields 0 or 1, so exactly one of these branches always runs.
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_foot, parent, false);
                    holder = new FootHolder(view);
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_questiondetail_cell, parent, false);
                    holder = new ViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 1) {
                final ViewHolder h = (ViewHolder) holder;
                // The listeners below capture this bind's position and obj, and each rebind of the
                // holder installs fresh ones.
                h.position = position;
                RequesterForumThreadsCommentListApi.List obj = list.get(position);

                Glide.with(getAct()).load("https://www.forum-images.example/" + ImageLoadUtil.load256Image(obj.icon)).transform(gct).error(R.mipmap.ic_default_icon).into(h.mIcon);
                if (obj.isMember) {
                    h.mVip.setImageResource(R.mipmap.my_isvip_true);
                } else {
                    h.mVip.setImageResource(R.mipmap.my_isvip_false);
                }
                h.mName.setText(obj.nickName);
                try {
                    h.mTime.setText(DateUtil.getTimeCount(format.parse(obj.createTime)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                h.mContent.setText(obj.content);
                h.mCollection.setText(obj.praiseCount);
                if (obj.isPraise) {
                    h.priseIv.setImageResource(R.mipmap.ic_praise_red);
                } else {
                    h.priseIv.setImageResource(R.mipmap.ic_praise_gray);
                }

                h.mEvaluate.setText(obj.commontCount);
                // Opens the comment's detail screen with the comment, the post id and this row's
                // position. That screen's result comes back to onActivityResult.
                h.mEvaluate.setOnClickListener((v) -> {
                    Intent intent = new Intent(QuestionDetailActivity.this, CommentDetailActivity.class);
                    intent.putExtra("comment_detail", obj);
                    intent.putExtra("post_id", postDetail.id);
                    intent.putExtra("index", position);
                    startActivityForResult(intent, 10912);
                });


                // 点赞
                h.priseLl.setOnClickListener((v) -> {
                    // Shares isZanOption across all rows, so only one praise request can be in
                    // flight on the whole screen.
                    if (isZanOption) {
                        toast(R.string.option_tip);
                    } else {
                        if (!obj.isPraise) {
                            asyncParise(position, obj.id);
                        } else {
                            deletePraise(position, obj.id);
                        }
                    }
                });
            } else {
                FootHolder h = (FootHolder) holder;
                // hasMore picks between the loading indicator and the end-of-list text.
                if (hasMore) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.VISIBLE);
                } else {
                    h.nomore.setVisibility(View.VISIBLE);
                    h.loadding.setVisibility(View.GONE);
                }

                // On the first page with fewer than ten comments, both are hidden. For example,
                // with 6 comments the footer shows neither a spinner nor the end text.
                if (pageno == 1 && list.size() < 10) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The position equal to the list size is the footer. With 10 comments, positions 0 to
            // 9 are comments and 10 is the footer.
            return position == list.size() ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // Before the first reply the list is null, and an empty list also gives zero rows, so
            // no lone footer is shown. Otherwise one extra row is added for the footer.
            return (list == null || list.size() == 0) ? 0 : list.size() + 1;
        }

        /**
         * Holds the two footer states, which onBindViewHolder toggles.
         */
        class FootHolder extends RecyclerView.ViewHolder {
            private LinearLayout loadding;
            private TextView nomore;

            public FootHolder(View itemView) {
                super(itemView);
                nomore = (TextView) itemView.findViewById(R.id.holder_foot_nomore);
                loadding = (LinearLayout) itemView.findViewById(R.id.holder_foot_loadding);
            }
        }

        /**
         * Caches the comment row's views once per inflated layout. position is rewritten on every
         * bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            private ImageView priseIv;
            private ImageView mVip, mIcon;
            private TextView mName, mTime, mContent, mCollection;
            private TextView mEvaluate;
            private LinearLayout priseLl;
            public int position;

            public ViewHolder(View v) {
                super(v);
                mContent = (TextView) v.findViewById(R.id.adapter_questiondetail_cell_content);
                mCollection = (TextView) v.findViewById(R.id.adapter_questiondetail_cell_collection);
                priseIv = (ImageView) v.findViewById(R.id.adapter_questiondetail_cell_prise_imag);
                priseLl = (LinearLayout) v.findViewById(R.id.adapter_questiondetail_cell_prise);
                mEvaluate = (TextView) v.findViewById(R.id.adapter_questiondetail_cell_evaluate);
                mTime = (TextView) v.findViewById(R.id.adapter_questiondetail_cell_time);
                mName = (TextView) v.findViewById(R.id.adapter_questiondetail_cell_name);
                mVip = (ImageView) v.findViewById(R.id.adapter_questiondetail_cell_vip);
                mIcon = (ImageView) v.findViewById(R.id.adapter_questiondetail_icon);
            }

            @Override
            public void onClick(View v) {
            }

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        }
    }
}
