/*
 * Shows one course comment, passed in the intent, as a header with avatar, member badge, name,
 * relative time and text, and pages through its replies below it in a RecyclerView, 20 per
 * request. onCreate fills the header and adds a scroll listener that asks for the next page when
 * the last row is fully visible. It then starts the first load. asyncData shares pageno,
 * isLoading, isBottom and dataSource with that listener. sendComment posts a reply to the shown
 * comment, reloads from the first page and returns the new reply count as the activity result. The
 * adapter displays the dataSource list object itself.
 */
package com.normevo.wwbapp.t2class;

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
import android.widget.TextView;

import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterCourseAddCommentApi;
import com.normevo.wwbapp.service.RequesterCourseCommentDetailApi;
import com.normevo.wwbapp.service.RequesterCourseCommentListApi;
import com.normevo.wwbapp.t4mine.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EvaluateDetailActivity extends NavigationActivity {


    /**
     * One-based page that asyncData requests. It is raised before a paged load and lowered again
     * if that load fails, so the next scroll asks for the same page.
     */
    private int pageno = 1;
    /**
     * True from the moment a request is sent until its callback runs, so the scroll listener never
     * starts a second load in the meantime.
     */
    private boolean isLoading;
    // Set when a page came back short or empty: no later page is asked for.
    private boolean isBottom;
    private RecyclerView mRecyclerview;
    private CellAdapter adapter;
    private MyLinearlayout layoutManager;
    /**
     * Rows from every loaded page, in order. The adapter is handed this same list, so changing it
     * changes what the adapter holds.
     */
    private ArrayList<RequesterCourseCommentDetailApi.CommentVoList> dataSource = new ArrayList<>();
    private Button mSend;
    private EditText mInput;
    /**
     * The comment whose replies are shown, read from the "evaluate_detail" extra. Its fields are
     * read directly throughout, so the caller must supply it.
     */
    private RequesterCourseCommentListApi.CommentVoList evaluateDetail;

    private TextView mContent;
    private TextView mTime;
    private TextView mName;
    private ImageView mVip;
    private GlideCircleTransform gct;
    private ImageView mIcon;
    /**
     * Shared by the header and every reply row to parse createTime. It is created before the first
     * load, so rows bound later can use it.
     */
    private SimpleDateFormat format;
    /**
     * Built once in onCreate. Only sendComment passes it to setResult, so the caller gets a result
     * only after a reply is posted.
     */
    private Intent result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluatedetail);
        gct = new GlideCircleTransform(this);
        mSend = findViewById(R.id.activity_evaluatedetail_evaluate_send);
        mInput = findViewById(R.id.activity_evaluatedetail_evaluate_input);
        mContent = findViewById(R.id.activity_evaluatedetail_cell_content);
        mTime = findViewById(R.id.activity_evaluatedetail_cell_time);
        mName = findViewById(R.id.activity_evaluatedetail_cell_name);
        mVip = findViewById(R.id.activity_evaluatedetail_cell_vip);
        mIcon = findViewById(R.id.activity_evaluatedetail_icon);
        setTitle("问答详情");
        evaluateDetail = (RequesterCourseCommentListApi.CommentVoList) getIntent().getSerializableExtra("evaluate_detail");
            Glide.with(getAct())
                    .load("https://www.course-app.example/"+ ImageLoadUtil.load256Image( evaluateDetail.icon))
                    .transform(gct)
                    .placeholder(R.mipmap.ic_default_icon)
                    .into(mIcon);
        if (evaluateDetail.isMember) {
            mVip.setImageResource(R.mipmap.my_isvip_true);
        } else {
            mVip.setImageResource(R.mipmap.my_isvip_false);
        }

        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mName.setText(evaluateDetail.nickName);
        try {
            // A createTime that does not match yyyy-MM-dd HH:mm:ss throws ParseException. The
            // stack trace is printed and the time view keeps its layout text.
            mTime.setText(DateUtil.getTimeCount(format.parse(evaluateDetail.createTime)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mContent.setText(evaluateDetail.content);
        mInput.setHint("回复"+evaluateDetail.nickName);

        mRecyclerview = findViewById(R.id.activity_evaluatedetail_recyclerview);
        mRecyclerview.setHasFixedSize(true);
        // 内嵌滑动
        mRecyclerview.setNestedScrollingEnabled(false);
        layoutManager = new MyLinearlayout(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        mRecyclerview.setAdapter(adapter);
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step. A load is considered only when the last fully visible
                // row is the adapter's last row.
                int lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (!isLoading && !isBottom && lastItemPosition == adapter.getItemCount() - 1) {
                    if (dataSource.size() == 0) {
                        return;
                    }
                    // A page that comes back full may have more after it. With 40 rows loaded,
                    // page 3 is requested; with 35 the last page was short, so nothing more is
                    // fetched. An empty list, or an empty page after a full one, also stops here.
                    if (dataSource.size() % 20 != 0) {
                        return;
                    }
                    // The page number is raised before the request, and asyncData(false) appends
                    // that page's rows to the existing ones.
                    pageno++;
                    asyncData(false);
                }
            }
        });
        mSend.setOnClickListener(view -> sendComment());
        // First load with clear set, which replaces the list on success.
        asyncData(true);
        // Carries back the caller's "evaluate_index" (-1 if absent), so the caller can tell which
        // comment's count changed.
        result = new Intent();
        result.putExtra("evaluate_index", getIntent().getIntExtra("evaluate_index",-1));
    }


    public void sendComment() {
        String input = mInput.getText().toString();
        // Blank or whitespace-only input is rejected, but accepted text is sent untrimmed.
        if (input.trim().length() == 0) {
            toast("请输入您想评论的内容");
            return;
        }
        RequesterCourseAddCommentApi req = new RequesterCourseAddCommentApi();
        RequesterCourseAddCommentApi.Params p = req.new Params();
        p.content = input;
        // The reply targets the shown comment by its id and by its author's user id.
        p.pCommentId = evaluateDetail.id;
        p.pClientUserId = evaluateDetail.clientUserId;
        // The user id and token come from the application's stored login response, which must be
        // present.
        p.clientUserId = ((NavitationApplication)getAct().getApplication()).getResLogin().body.id;
        p.courseId = getIntent().getStringExtra("course_id");
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, response -> {
            // A null response means the request failed. The typed text is left in place so the
            // user can send again.
            if (response == null) {
                toast(R.string.network_tip);
                return;
            }
            RequesterCourseAddCommentApi.Response res = (RequesterCourseAddCommentApi.Response) response;
            if (!res.header.success) {
                toast(res.header.msg);
                return;
            }
            closeSoftInput();
            mInput.setText("");
            // Reset so that the reload below, with clear set, starts again from the first page.
            pageno=1;
            // The reported count is the comment's reply count plus the new reply, so with 5 replies
            // the caller receives "6". It is sent as a string.
            evaluateDetail.commontCount = String.valueOf(Integer.parseInt(evaluateDetail.commontCount) + 1);
            result.putExtra("count", evaluateDetail.commontCount);
            setResult(RESULT_OK, result);
            asyncData(true);
        });
    }


    /**
     * Requests page pageno of replies to evaluateDetail. With clear set, a successful result
     * replaces the list; without it, the result is appended. On failure a toast is shown, existing
     * rows stay, and for an appending load pageno is lowered again.
     */
    public void asyncData(boolean clear) {
        int pageSize = 20;
        RequesterCourseCommentDetailApi req = new RequesterCourseCommentDetailApi();
        RequesterCourseCommentDetailApi.Params p = req.new Params();
        p.pageSize = pageSize;
        p.page = pageno;
        p.id = getIntent().getStringExtra("course_id");
        p.commentId = evaluateDetail.id;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        isLoading = true;
        req.async(this, response -> {
            isLoading = false;
            if (response == null) {
                toast(R.string.network_tip);
                if (!clear) pageno--;
                return;
            }
            RequesterCourseCommentDetailApi.Response res = (RequesterCourseCommentDetailApi.Response) response;
            if (!res.header.success) {
                toast(res.header.msg);
                if (!clear) pageno--;
                return;
            }
            // Any page shorter than pageSize marks the end. For example, 12 rows makes 12 < 20
            // true, so the scroll listener stops asking.
            isBottom = res.body.commentVoList.size() < pageSize;
            if (clear) {
                // The list is cleared only after a successful response, so a failed refresh keeps
                // the old rows.
                dataSource.clear();
            }
            dataSource.addAll(res.body.commentVoList);
            adapter.updateData(dataSource);
        });
    }

    /**
     * Binds each reply row from the list given to updateData. It shows nothing until the first
     * successful load.
     */
    public class CellAdapter extends RecyclerView.Adapter {
        private List<RequesterCourseCommentDetailApi.CommentVoList> list;

        public void updateData(List<RequesterCourseCommentDetailApi.CommentVoList> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_evaluatedetail_cell, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder h = (ViewHolder) holder;
            h.position = position;
            RequesterCourseCommentDetailApi.CommentVoList obj = list.get(position);
            Glide.with(getAct())
                    .load("https://www.course-app.example/"+ ImageLoadUtil.load256Image( obj.icon))
                    .transform(gct)
                    .placeholder(R.mipmap.ic_default_icon)
                    .into(h.mIcon);
            if (obj.isMember) {
                h.mVip.setImageResource(R.mipmap.my_isvip_true);
            } else {
                h.mVip.setImageResource(R.mipmap.my_isvip_false);
            }

            h.mName.setText(obj.nickName);
            try {
            // Uses the activity's shared formatter, so parsing follows the same rule as the
            // header.
            h.mTime.setText(DateUtil.getTimeCount(format.parse(obj.createTime)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            h.mContent.setText(obj.content);
            h.mCollection.setText(obj.praiseCount);
            h.mEvaluate.setText(obj.commontCount);
        }

        @Override
        public int getItemCount() {
            // The list is null until the first successful load, so the count is 0 until then.
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public int position;
            private TextView mContent;
            private TextView mCollection;
            private TextView mEvaluate;
            private TextView mTime;
            private TextView mName;
            private ImageView mVip;
            private ImageView mIcon;

            public ViewHolder(View v) {
                super(v);
                mContent = v.findViewById(R.id.adapter_evaluatedetail_cell_content);
                mCollection = v.findViewById(R.id.adapter_evaluatedetail_cell_collection);
                mEvaluate = v.findViewById(R.id.adapter_evaluatedetail_cell_evaluate);
                mTime = v.findViewById(R.id.adapter_evaluatedetail_cell_time);
                mName = v.findViewById(R.id.adapter_evaluatedetail_cell_name);
                mVip = v.findViewById(R.id.adapter_evaluatedetail_cell_vip);
                mIcon = v.findViewById(R.id.adapter_evaluatedetail_icon);
            }

            @Override
            public void onClick(View view) {

            }

            @Override
            public boolean onLongClick(View view) {
                return false;
            }

        }
    }
}
