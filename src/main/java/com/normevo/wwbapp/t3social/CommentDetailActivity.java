/*
 * Shows one forum comment, received from the calling screen as an intent extra, above a paged list
 * of its replies, and lets the user post a new reply to it. Replies are fetched ten per page by
 * asyncData, gathered into dataSource and drawn by CellAdapter, which adds a footer row after
 * them. The scroll listener, the request callbacks and the footer binding all share pageno,
 * hasMore and isLoading, and those fields decide when the next page is requested and what the
 * footer shows. After a reply is posted, the list reloads from page one, and the incremented reply
 * count is returned to the caller through the result intent.
 */
package com.normevo.wwbapp.t3social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterAddForumCommentApi;
import com.normevo.wwbapp.service.RequesterForumThreadsCommentDetailApi;
import com.normevo.wwbapp.service.RequesterForumThreadsCommentListApi;
import com.normevo.wwbapp.t4mine.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends NavigationActivity {
    private ImageView mIcon;
    private ImageView mVip;
    private TextView mName;
    private TextView mContent;
    private SimpleDateFormat format;
    private TextView mTime;
    private Button mSend;
    private EditText mInput;
    private RecyclerView mRecyclerview;
    private MyLinearlayout layoutManager;
    private CellAdapter adapter;
    private Intent result;
    /**
     * One-based number of the page last requested. The scroll listener raises it before a request,
     * a failed append load lowers it again, and a successful send resets it to 1.
     */
    private int pageno = 1;
    /**
     * All loaded replies in server order. After updateData the adapter holds this same list, so
     * the footer sits at position dataSource.size().
     */
    private ArrayList<RequesterForumThreadsCommentDetailApi.List> dataSource = new ArrayList<>();
    /**
     * Drives the footer: true shows the loading indicator and false shows the no-more text.
     */
    private Boolean hasMore = true;
    /**
     * Set true just before a request and false in its callback, so the scroll listener does not
     * start a second page load while one is pending.
     */
    private boolean isLoading;
    private GlideCircleTransform gct;
    private RequesterForumThreadsCommentListApi.List commentDetail;//上个界面传过来的评论item
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentdetail);
        gct = new GlideCircleTransform(this);
        mSend = (Button) findViewById(R.id.activity_commentdetail_evaluate_send);
        mInput = (EditText) findViewById(R.id.activity_commentdetail_evaluate_input);
        mContent = (TextView) findViewById(R.id.activity_commentdetail_cell_content);
        mTime = (TextView) findViewById(R.id.activity_commentdetail_cell_time);
        mName = (TextView) findViewById(R.id.activity_commentdetail_cell_name);
        mVip = (ImageView) findViewById(R.id.activity_commentdetail_cell_vip);
        mIcon = (ImageView) findViewById(R.id.activity_commentdetail_icon);

        setTitle("社区详情");
        // Every later step reads fields of this object, so the extra has to be present when the
        // screen opens.
        commentDetail = (RequesterForumThreadsCommentListApi.List)getIntent().getSerializableExtra("comment_detail");
        // The header avatar uses the 256-size path built by ImageLoadUtil and the circular
        // transform, with a default icon until it loads.
        Glide.with(getAct())
                .load("https://www.images.example/" + ImageLoadUtil.load256Image(commentDetail.icon))
                .transform(gct)
                .placeholder(R.mipmap.ic_default_icon)
                .into(mIcon);
        if(commentDetail.isMember){
            mVip.setImageResource(R.mipmap.my_isvip_true);
        }else{
            mVip.setImageResource(R.mipmap.my_isvip_false);
        }
        mName.setText(commentDetail.nickName);
        // The adapter parses each reply's time with this same format. It is set here, before the
        // first asyncData call can deliver any rows.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mContent.setText(commentDetail.content);
        mInput.setHint("回复"+ commentDetail.nickName);
        // If createTime does not match the format, the exception is printed and the time view
        // keeps its layout text.
        try {
            mTime.setText(DateUtil.getTimeCount(format.parse(commentDetail.createTime)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //recyclerview相关
        mRecyclerview = (RecyclerView) findViewById(R.id.activity_commentdetail_recyclerview);
        mRecyclerview.setHasFixedSize(true);
        mRecyclerview.setNestedScrollingEnabled(false);
        layoutManager = new MyLinearlayout(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        mRecyclerview.setAdapter(adapter);
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                if(isLoading) return;
                // The footer is the last adapter position, so this branch runs only when the
                // footer is fully in view.
                int last = layoutManager.findLastCompletelyVisibleItemPosition();
                if(last==adapter.getItemCount()-1){
                    // A short last page means the end was reached. For example, with pageno 2 and
                    // 17 replies (less than 20), the loading stops and the footer switches to no
                    // more. With exactly 20 replies, page 3 is requested.
                    if(dataSource.size()<(pageno*10)){
                        hasMore = false;
                        // The change is posted because RecyclerView rejects adapter notifications
                        // made while it is scrolling or computing layout.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // 更新脚布局
                                adapter.notifyItemChanged(dataSource.size());
                            }
                        });
                    }else{
                        hasMore = true;
                        // The page number is advanced before the request. asyncData(false) steps
                        // it back if the load fails.
                        pageno = pageno+1;
                        asyncData(false);
                    }
                }

            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // First load of page one. clear is true, so whatever is in dataSource is replaced.
        asyncData(true);
        // The incoming "index" (-1 if absent) is passed back unchanged. The result is set only
        // after a successful send.
        result = new Intent();
        result.putExtra("index",getIntent().getIntExtra("index",-1));
    }

    /**
     * Posts the typed text as a reply to this comment. Input that is empty or only whitespace is
     * refused with a toast, and no request is sent.
     */
    public void sendComment(){
        final String input = mInput.getText().toString();
        if(input.trim().length() == 0){
            toast("请输入您想评论的内容");
        }else{
            RequesterAddForumCommentApi req = new RequesterAddForumCommentApi();
            RequesterAddForumCommentApi.Params p = req.new Params();
            p.parentId = commentDetail.id;//评论的评论Id
            p.threadsId = getIntent().getStringExtra("post_id");//话题id
            p.pClientUserId = commentDetail.clientId;//被回复的人的id
            p.clientId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
            p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
            // Only the emptiness check uses the trimmed text. The content is sent as typed.
            p.content = input;
            req.setParams(p);
            req.async(this, new IRequester() {
                @Override
                public void callback(Object response) {
                    // A null response is treated as a network failure.
                    if(response == null){
                        toast(R.string.network_tip);
                    }else{
                        RequesterAddForumCommentApi.Response res = (RequesterAddForumCommentApi.Response)response;
                        if(res.header.success){
                            // After a successful send, the keyboard closes, the input clears and
                            // the list reloads from page one with clear set, so the new reply is
                            // fetched along with the first page.
                            closeSoftInput();
                            mInput.setText("");
                            pageno = 1;
                            // The new count is the comment's reply count plus the reply just
                            // sent, whatever pages are loaded; e.g. "7" gives "8". It is passed
                            // as a string.
                            commentDetail.commontCount = String.valueOf(Integer.parseInt(commentDetail.commontCount)+1);
                            result.putExtra("count",commentDetail.commontCount);//评论数
                            // Called after each successful send, so the caller receives the latest
                            // cumulative count.
                            setResult(RESULT_OK,result);
                            asyncData(true);
                        }else{
                            toast(res.header.msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests page pageno of replies to this comment, ten per page. When clear is true the loaded
     * replies are replaced (first load or after a send); otherwise the page is appended. On
     * failure the list is left as it was.
     */
    public void asyncData(final boolean clear) {
        RequesterForumThreadsCommentDetailApi req = new RequesterForumThreadsCommentDetailApi();
        RequesterForumThreadsCommentDetailApi.Params p = req.new Params();
        p.pageSize=10;
        p.page=pageno;
        p.threadsId = getIntent().getStringExtra("post_id");//话题id
        p.parentId = commentDetail.id;//被回复评论的id
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        isLoading = true;
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                isLoading = false;
                if (response == null) {
                    toast(R.string.network_tip);
                    // An append load that fails steps the page back, so the next scroll to the
                    // footer asks for the same page again. For example, pageno goes from 2 to 3,
                    // the request fails, and pageno returns to 2.
                    if(!clear) pageno--;
                } else {
                    RequesterForumThreadsCommentDetailApi.Response res = (RequesterForumThreadsCommentDetailApi.Response) response;
                    if (res.header.success) {
                        if(clear){
                            dataSource.clear();
                        }
                        // An empty page also marks the end, even when the previous page was full.
                        if(res.body.list.size() == 0){
                            hasMore = false;
                        }
                        dataSource.addAll(res.body.list);
                        // The adapter gets the same list reference, and a full refresh redraws the
                        // footer as well.
                        adapter.updateData(dataSource);
                    } else {
                        toast(res.header.msg);
                        if(!clear) pageno--;
                    }
                }
            }
        });
    }

    /**
     * Positions 0 to size-1 are reply cells (view type 1). Position size is the footer (view type
     * 0). With no replies there are no rows at all, not even the footer.
     */
    public class CellAdapter extends RecyclerView.Adapter {
        private List<RequesterForumThreadsCommentDetailApi.List> list;

        public void updateData(List<RequesterForumThreadsCommentDetailApi.List> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_foot, parent, false);
                holder = new FootHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_commentdetail_cell, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                final ViewHolder h = (ViewHolder) holder;
                h.position = position;
                RequesterForumThreadsCommentDetailApi.List obj = list.get(position);
                // Reply avatars load obj.icon directly after the base URL, without the 256-size
                // path used for the header.
                Glide.with(getAct())
                        .load("https://www.images.example/" + obj.icon)
                        .transform(gct)
                        .placeholder(R.mipmap.ic_default_icon)
                        .into(h.mIcon);
                if(obj.isMember){
                    h.mVip.setImageResource(R.mipmap.my_isvip_true);
                }else{
                    h.mVip.setImageResource(R.mipmap.my_isvip_false);
                }
                h.mName.setText(obj.nickName);
                try {
                    // An unparsable reply time is printed and leaves whatever time text the
                    // recycled view last held.
                    h.mTime.setText(DateUtil.getTimeCount(format.parse(obj.createTime)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                h.mContent.setText(obj.content);
                // The praise and reply counts are shown as delivered.
                h.mCollection.setText(obj.praiseCount);
                h.mEvaluate.setText(obj.commontCount);
            } else {
                FootHolder h = (FootHolder) holder;
                // The footer's state comes from the activity's hasMore, which the scroll listener
                // and asyncData update.
                if (hasMore) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.VISIBLE);
                } else {
                    h.nomore.setVisibility(View.VISIBLE);
                    h.loadding.setVisibility(View.GONE);
                }
                // A single first page with fewer than ten replies needs no footer message, so both
                // views are hidden. For example, 4 replies on page 1 give a blank footer. pageno
                // is also 1 again after a send.
                if (pageno == 1) {
                    if (list.size() < 10) {
                        h.nomore.setVisibility(View.GONE);
                        h.loadding.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position list.size(), one past the last reply, is the footer.
            return position == list.size() ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // An empty or unset list gives zero items, so no footer is created before the first
            // replies arrive.
            if(list==null || list.size()==0){
                return 0;
            }else{
                return list.size() + 1;
            }
        }

        /**
         * Holds the footer's two views, the no-more text and the loading layout, which
         * onBindViewHolder toggles.
         */
        class FootHolder extends RecyclerView.ViewHolder {
            private TextView nomore;
            private LinearLayout loadding;

            public FootHolder(View itemView) {
                super(itemView);
                nomore = (TextView) itemView.findViewById(R.id.holder_foot_nomore);
                loadding = (LinearLayout) itemView.findViewById(R.id.holder_foot_loadding);
            }
        }

        /**
         * Holds one reply cell's views. position is the adapter position from the last bind, and
         * the click handlers do nothing.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
            public int position;
            private ImageView mIcon;
            private ImageView mVip;
            private TextView mName;
            private TextView mTime;
            private TextView mContent;
            private TextView mCollection;
            private TextView mEvaluate;
            public ViewHolder(View v) {
                super(v);
                mContent = (TextView)v.findViewById(R.id.adapter_commentdetail_cell_content);
                mCollection = (TextView)v.findViewById(R.id.adapter_commentdetail_cell_collection);
                mEvaluate = (TextView)v.findViewById(R.id.adapter_commentdetail_cell_evaluate);
                mTime = (TextView)v.findViewById(R.id.adapter_commentdetail_cell_time);
                mName = (TextView)v.findViewById(R.id.adapter_commentdetail_cell_name);
                mVip = (ImageView)v.findViewById(R.id.adapter_commentdetail_cell_vip);
                mIcon = (ImageView)v.findViewById(R.id.adapter_commentdetail_icon);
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
