/*
 * Runs a course detail screen. It reads a course id from the launching intent, fills the header
 * views from a detail response passed to initCourseInformation, and pages the course's comments
 * into a vertical list ten at a time. asyncData loads comment pages into dataSource, which
 * CellAdapter holds by reference, so edits to those entries appear on the next rebind; classList
 * plays the same role for OtherAdapter's horizontal list of related courses. Collect and praise
 * toggles send requests and use the isCollectOption and isZanOption flags to refuse further taps
 * until a reply arrives. initCourseInformation must run before updatePlayCount or the
 * comment-count tap, since both read courseVo.
 */
package com.normevo.wwbapp.t2class;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.BaseComponent;
import cn.quavobex.alib.ui.DefaultActivity;
import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterAddCommentPraiseApi;
import com.normevo.wwbapp.service.RequesterCourseCommentListApi;
import com.normevo.wwbapp.service.RequesterCourseDetailApi;
import com.normevo.wwbapp.service.RequesterCourseFavoriteApi;
import com.normevo.wwbapp.service.RequesterDelCollectApi;
import com.normevo.wwbapp.service.RequesterDelCommentPraiseApi;
import com.normevo.wwbapp.t4mine.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CourseDetailComponent extends BaseComponent {
    private RecyclerView mRecyclerview;
    /**
     * Assigned only by initCourseInformation, so it is null until then; later methods read and
     * write its isCollect and falsePlayCount.
     */
    private RequesterCourseDetailApi.CourseVo courseVo;
    private TextView mTitle;
    private TextView mDesc;
    private TextView mListencount;
    private TextView mEvaluatecount;
    private ImageView mCollection;
    private RecyclerView mOtherlist;
    private OtherAdapter mClassAdapter;
    private TextView money;
    private TextView mFlag, mLevel;

    private GlideCircleTransform gct;
    private CenterCrop centerCrop;
    private GlideRoundTransform grt;
    private SimpleDateFormat format;
    private String courseID;
    /**
     * One-based number of the last comment page asked for. The scroll listener raises it before a
     * fetch, and asyncData lowers it again when an appended page fails, so a failed page is asked
     * for again on the next scroll.
     */
    private int pageno = 1;
    private CellAdapter adapter;
    /**
     * Holds every loaded comment; after updateData, CellAdapter keeps this same object, so changes
     * made here are what the list binds.
     */
    private ArrayList<RequesterCourseCommentListApi.CommentVoList> dataSource = new ArrayList<>();
    /**
     * Shared in the same way with OtherAdapter; onItemClick also indexes it by adapter position.
     */
    private ArrayList<RequesterCourseDetailApi.ListaCourse> classList = new ArrayList<>();
    private MyLinearlayout layoutManager;
    /**
     * Read from the "type" extra and 0 when that extra is absent; the only value checked is 1,
     * which replaces the heading text of the related list.
     */
    private int type;
    /**
     * Drives the footer row: true shows the loading view and false shows the no-more text.
     */
    private Boolean hasMore = true;

    /**
     * True while a collect or uncollect request is in flight; the collect icon's click handler
     * shows a toast and does nothing while it is set.
     */
    private boolean isCollectOption = false;
    /**
     * Same guard for praise taps, but one flag serves all rows, so a pending praise on one comment
     * blocks praise taps on every comment.
     */
    private boolean isZanOption = false;

    public CourseDetailComponent(Activity activity, View v) {
        super(activity, v);
    }

    @Override
    public int onCreate() {
        // Supplies the layout resource id for this component.
        return R.layout.comp_course_detail;
    }

    @Override
    public void initComp() {
        gct = new GlideCircleTransform(activity);
        grt = new GlideRoundTransform(activity, 10);
        centerCrop = new CenterCrop(activity);
        // Both extras come from whoever started the activity; a launch from the related-course
        // list below passes only courseID, so type falls back to 0 there.
        courseID = activity.getIntent().getStringExtra("courseID");
        type = activity.getIntent().getIntExtra("type", 0);
        mOtherlist = (RecyclerView) findViewById(R.id.activity_classdetail_otherlist);
        mCollection = (ImageView) findViewById(R.id.activity_classdetail_collection);
        money = (TextView) findViewById(R.id.comp_course_detail_money);
        mEvaluatecount = (TextView) findViewById(R.id.activity_classdetail_evaluatecount);
        mListencount = (TextView) findViewById(R.id.activity_classdetail_listencount);
        mDesc = (TextView) findViewById(R.id.activity_classdetail_desc);
        mTitle = (TextView) findViewById(R.id.activity_classdetail_title);
        mLevel = (TextView) findViewById(R.id.comp_course_detail_level);
        mFlag = (TextView) findViewById(R.id.comp_course_detail_flag);
        TextView about = (TextView) findViewById(R.id.comp_course_detail_about);
        if (type == 1) {
            about.setText("相关视频");
        }

        // 横向的相关课程列表
        mClassAdapter = new OtherAdapter();
        MyLinearlayout llm = new MyLinearlayout(activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mOtherlist.setLayoutManager(llm);
        mOtherlist.setHasFixedSize(true);
        mOtherlist.setAdapter(mClassAdapter);
        mClassAdapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Finishes this screen before starting a new detail screen for the tapped course,
                // so stepping through related courses replaces this screen rather than stacking
                // another one.
                activity.finish();
                Intent i = new Intent(activity, CourseDetailActivity.class);
                i.putExtra("courseID", classList.get(position).id);
                activity.startActivity(i);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        // Pattern used to parse each comment's createTime before DateUtil turns it into display
        // text; a createTime in any other shape throws ParseException, which onBindViewHolder
        // catches.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mRecyclerview = (RecyclerView) findViewById(R.id.activity_classdetail_recyclerview);
        mRecyclerview.setHasFixedSize(true);
        mRecyclerview.setNestedScrollingEnabled(false);

        layoutManager = new MyLinearlayout(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        mRecyclerview.setAdapter(adapter);

        // 滚动到最后一项时加载下一页评论
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The last adapter position is the footer, whose index equals dataSource.size(),
                // so this fires when the footer is fully on screen. With no comments getItemCount
                // is 0, so the value compared is -1.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // A full page holds 10 rows, so fewer than pageno * 10 rows means the last
                    // page came back short. For example, at pageno 2 with 17 comments loaded, 17 <
                    // 20, so no further page is requested.
                    if (dataSource.size() < pageno * 10) {
                        hasMore = false;
                        // The footer rebind is posted rather than done here because RecyclerView
                        // rejects adapter change notifications made while it is computing a layout
                        // or scrolling; posting runs the rebind after the current pass.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(dataSource.size());
                            }
                        });
                        return;
                    }
                    // Otherwise, for example with exactly 20 rows at pageno 2, page 3 is requested
                    // and appended without clearing.
                    hasMore = true;
                    pageno++;
                    asyncData(false);

                }
            }
        });
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // Starts again from page 1 and replaces any comments already loaded.
        pageno = 1;
        asyncData(true);
    }

    public void initCourseInformation(RequesterCourseDetailApi.Response res) {

        courseVo = res.body.courseVo;
        mTitle.setText(courseVo.title);
        mDesc.setText(courseVo.description);

        mListencount.setText(courseVo.falsePlayCount);
        // A null or blank count is written back as "0", so the header and any later reader see a
        // number.
        if (courseVo.commentsCount == null || courseVo.commentsCount.trim().equals("")) courseVo.commentsCount = "0";
        mEvaluatecount.setText(courseVo.commentsCount);
        // The icon reflects the server's collect state; the click handler below keeps
        // courseVo.isCollect and the icon in step after each successful request.
        mCollection.setImageResource(courseVo.isCollect ? R.mipmap.ic_collect_red : R.mipmap.ic_collection_gray);

        mCollection.setOnClickListener(view -> {
            // While a request is already running, a tap shows a toast instead of sending a second
            // toggle.
            if (isCollectOption) {
                Toast.makeText(activity, R.string.option_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!courseVo.isCollect) {
                asyncCollect();
            } else {
                deleteCollect();
            }

        });
        // Members get no free/paid badge. For others, isFreeCharge "0" selects the free label and
        // any other value selects the paid one; equals is called on isFreeCharge, so it must not
        // be null.
        if (((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
            mFlag.setVisibility(View.GONE);
        } else {
            mFlag.setVisibility(View.VISIBLE);
            if (courseVo.isFreeCharge.equals("0")) {
                mFlag.setText("免费");
                mFlag.setBackgroundResource(R.drawable.bg_home_star_yellow);
            } else {
                mFlag.setBackgroundResource(R.drawable.bg_home_star_flag);
                mFlag.setText("付费");

            }
        }
        // Order matters here: a bought course shows its purchased text even for members, only
        // members who have not bought it get the second text, and for everyone else the price view
        // is hidden.
        if (courseVo.isBuyCourse) {
            money.setText("已购买");
        } else if (((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
            money.setText("您已购买全套课程");
        } else {
            money.setVisibility(View.INVISIBLE);
        }

        // Switching on a String calls hashCode, so a null courseLevel throws NullPointerException.
        // Unlisted values fall to the default, which uses the same look as "1".
        switch (courseVo.courseLevel) {
            case "1":
                mLevel.setBackgroundResource(R.drawable.bg_level_low);
                mLevel.setText("初级");
                break;
            case "2":
                mLevel.setBackgroundResource(R.drawable.bg_level_mid);
                mLevel.setText("中级");
                break;
            case "3":
                mLevel.setBackgroundResource(R.drawable.bg_level_high);
                mLevel.setText("高级");
                break;
            case "6":
                mLevel.setBackgroundResource(R.drawable.bg_level_new);
                mLevel.setText("最新");
                break;
            case "7":
                mLevel.setBackgroundResource(R.drawable.bg_level_recommand);
                mLevel.setText("推荐");
                break;
            default:
                mLevel.setBackgroundResource(R.drawable.bg_level_low);
                mLevel.setText("初级");
                break;

        }

        // The list is cleared and refilled in place rather than replaced, because OtherAdapter and
        // the item click listener both hold this object.
        classList.clear();
        classList.addAll(res.body.listaCourse);
        mClassAdapter.updateData(classList);

    }

    /**
     * 课程收藏
     */
    public void asyncCollect() {

        // Raised before the request and lowered first thing in the callback, whatever the outcome,
        // so the icon accepts taps again after any reply.
        isCollectOption = true;

        RequesterCourseFavoriteApi req = new RequesterCourseFavoriteApi();
        RequesterCourseFavoriteApi.Params p = req.new Params();
        p.courseId = courseID;
        // User id and token come from the login response stored on the application object, so
        // getResLogin() must already hold a response with a body.
        p.clientUserId = ((NavitationApplication) activity.getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;

        req.setParams(p);
        req.async((DefaultActivity) activity, response -> {
            isCollectOption = false;
            // A null response is treated as a network failure: a toast is shown and the icon is
            // left unchanged.
            if (response == null) {
                ((NavigationActivity) activity).toast(R.string.network_tip);
                return;
            }
            RequesterCourseFavoriteApi.Response res = (RequesterCourseFavoriteApi.Response) response;
            // The local flag flips only when the header reports success, so the next tap goes to
            // deleteCollect.
            if (res.header.success) {
                courseVo.isCollect = true;
                mCollection.setImageResource(R.mipmap.ic_collect_red);
                ((NavigationActivity) activity).toast("收藏成功");
            } else {
                ((NavigationActivity) activity).toast(R.string.network_tip);
            }
        });
    }

    /**
     * 取消收藏
     */
    public void deleteCollect() {
        isCollectOption = true;

        RequesterDelCollectApi req = new RequesterDelCollectApi();
        RequesterDelCollectApi.Params p = req.new Params();
        p.dataId = courseID;
        p.type = "2";
        p.clientUserId = ((NavitationApplication) activity.getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async((DefaultActivity) activity, new IRequester() {

            @Override
            public void callback(Object response) {
                isCollectOption = false;
                // Unlike in asyncCollect, a null reply here only clears the guard and shows
                // nothing; the icon stays red and courseVo.isCollect stays true.
                if (response == null) {
                    return;
                }
                RequesterDelCollectApi.Response res = (RequesterDelCollectApi.Response) response;
                if (res.header.success) {
                    courseVo.isCollect = false;
                    mCollection.setImageResource(R.mipmap.ic_collection_gray);
                    ((NavigationActivity) activity).toast("取消成功");
                } else {
                    ((NavigationActivity) activity).toast(R.string.network_tip);
                }

            }
        });


    }

    public void updatePlayCount() {
        // Raises the shown count by one locally, so "41" becomes "42"; this throws unless courseVo
        // is set and falsePlayCount parses as an int.
        courseVo.falsePlayCount = String.valueOf(Integer.parseInt(courseVo.falsePlayCount) + 1);
        mListencount.setText(courseVo.falsePlayCount);
    }

    /**
     * Does the same as initData: requests page 1 and replaces the list on success.
     */
    public void refreshComment() {
        pageno = 1;
        asyncData(true);
    }

    /**
     * clear true replaces dataSource with the fetched page and false appends it. pageSize must
     * stay 10 to match the 10s used by the scroll listener and the footer logic.
     */
    public void asyncData(boolean clear) {
        RequesterCourseCommentListApi req = new RequesterCourseCommentListApi();
        RequesterCourseCommentListApi.Params p = req.new Params();
        p.pageSize = 10;
        p.page = pageno;
        p.id = courseID;
        p.clientUserId = ((NavitationApplication) activity.getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;

        req.setParams(p);
        req.async((DefaultActivity) activity, response -> {
            if (response == null) {
                ((NavigationActivity) activity).toast(R.string.network_tip);
                // Only an append rolls pageno back. For example, a failed page 3 leaves pageno at
                // 2, so the next scroll to the footer asks for page 3 again; a cleared load is
                // already at page 1.
                if (!clear) pageno--;
                return;
            }
            RequesterCourseCommentListApi.Response res = (RequesterCourseCommentListApi.Response) response;
            if (res.header.success) {
                // Clearing happens only after the new page succeeds, so a failed refresh keeps the
                // old comments on screen.
                if (clear) dataSource.clear();
                dataSource.addAll(res.body.commentVoList);
                // Passes the same dataSource object every time, so the call mainly triggers a full
                // rebind.
                adapter.updateData(dataSource);
            } else {
                ((NavigationActivity) activity).toast(res.header.msg);
                if (!clear) pageno--;
            }

        });
    }

    /**
     * 点赞
     */

    public void asyncPraise(final int position, String commentId) {

        // The update is optimistic: the flag, count and row change now, and the callback only
        // undoes them. For example, praiseCount "5" shows "6" at once and returns to "5" if the
        // reply is null or unsuccessful. praiseCount must be an integer string, or Integer.valueOf
        // throws.
        isZanOption = true;

        dataSource.get(position).praiseCount = "" + (Integer.valueOf(dataSource.get(position).praiseCount) + 1);
        dataSource.get(position).isPraise = true;
        adapter.notifyItemChanged(position);

        RequesterAddCommentPraiseApi req = new RequesterAddCommentPraiseApi();
        RequesterAddCommentPraiseApi.Params p = req.new Params();
        p.clientUserId = ((NavitationApplication) activity.getApplication()).getResLogin().body.id;
        p.commentId = commentId;
        p.courseId = courseID;
        p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async((DefaultActivity) activity, response -> {
            isZanOption = false;
            // On a null reply the count is decremented back, which assumes it still holds the
            // value raised above.
            if (response == null) {
                dataSource.get(position).isPraise = false;
                dataSource.get(position).praiseCount = ""
                        + (Integer.valueOf(dataSource.get(position).praiseCount) - 1);
                adapter.notifyItemChanged(position);
                ((NavigationActivity) activity).toast(R.string.network_tip);
                return;
            }
            RequesterAddCommentPraiseApi.Response res = (RequesterAddCommentPraiseApi.Response) response;
            if (res.header.success) {
                ((NavigationActivity) activity).toast("点赞成功");
            } else {
                // A server refusal reverts the same way but shows the server's message instead of
                // the network tip.
                dataSource.get(position).isPraise = false;
                dataSource.get(position).praiseCount = ""
                        + (Integer.valueOf(dataSource.get(position).praiseCount) - 1);
                adapter.notifyItemChanged(position);
                ((NavigationActivity) activity).toast(res.header.msg);
            }

        });

    }

    /**
     * 取消点赞
     */

    public void deletePraise(final int position, String commentId) {
        // This mirrors asyncPraise. The count drops at once, for example "6" to "5", and is raised
        // again if the request or the server reports failure.
        isZanOption = true;
        dataSource.get(position).isPraise = false;
        dataSource.get(position).praiseCount = ""
                + (Integer.valueOf(dataSource.get(position).praiseCount) - 1);
        adapter.notifyItemChanged(position);

        RequesterDelCommentPraiseApi req = new RequesterDelCommentPraiseApi();
        RequesterDelCommentPraiseApi.Params p = req.new Params();
        p.commentId = commentId;
        p.type = "2";
        p.clientUserId = ((NavitationApplication) activity.getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async((DefaultActivity) activity, new IRequester() {

            @Override
            public void callback(Object response) {
                isZanOption = false;
                // A null reply restores the praise without any toast, whereas a server refusal
                // below also shows the server's message.
                if (response == null) {
                    dataSource.get(position).praiseCount = ""
                            + (Integer.valueOf(dataSource.get(position).praiseCount) + 1);
                    dataSource.get(position).isPraise = true;
                    adapter.notifyItemChanged(position);
                    return;
                }
                RequesterDelCommentPraiseApi.Response res = (RequesterDelCommentPraiseApi.Response) response;
                if (res.header.success) {
                    ((NavigationActivity) activity).toast("取消成功");
                } else {
                    dataSource.get(position).praiseCount = ""
                            + (Integer.valueOf(dataSource.get(position).praiseCount) + 1);
                    dataSource.get(position).isPraise = true;
                    adapter.notifyItemChanged(position);
                    ((NavigationActivity) activity).toast(res.header.msg);
                }

            }
        });

    }

    /**
     * Position -1 means no row and is ignored; otherwise the comment's commontCount is overwritten
     * with the given text and only that row is rebound.
     */
    public void notifyItem(int position, String count) {
        if (position != -1) {
            dataSource.get(position).commontCount = count;
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Binds the comments followed by one footer row; the footer exists only while at least one
     * comment is loaded.
     */
    public class CellAdapter extends RecyclerView.Adapter {
        private List<RequesterCourseCommentListApi.CommentVoList> list;

        public void updateData(List<RequesterCourseCommentListApi.CommentVoList> list) {
            // Keeps the caller's list itself rather than a copy, so later changes to dataSource
            // show up on rebind.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_foot, parent, false);
                holder = new FootHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_classdetail_cell, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the footer at index list.size(), and every earlier position is a
            // comment (type 1). This needs list to be non-null, which holds whenever getItemCount
            // is above zero.
            return position == list.size() ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                ViewHolder h = (ViewHolder) holder;
                h.position = position;
                RequesterCourseCommentListApi.CommentVoList obj = list.get(position);
                h.mName.setText(obj.nickName);
                h.mCollection.setText(obj.praiseCount);
                // A null or blank reply count is written back as "0" on the item itself.
                if (obj.commontCount == null || obj.commontCount.trim().equals("")) obj.commontCount = "0";
                h.mEvaluate.setText(obj.commontCount);

                // Opens the comment's detail screen for a result, passing the comment, the course
                // id and this row's index; courseVo must already be set.
                h.mEvaluate.setOnClickListener(view -> {
                    Intent i = new Intent(activity, EvaluateDetailActivity.class);
                    i.putExtra("evaluate_detail", obj);
                    i.putExtra("course_id", courseVo.id);
                    i.putExtra("evaluate_index", position);
                    activity.startActivityForResult(i, 10911);
                });

                h.mContent.setText(obj.content);
                h.mVip.setImageResource(obj.isMember ? R.mipmap.my_isvip_true : R.mipmap.my_isvip_false);

                Glide.with(activity).load("https://www.courses.example/" + ImageLoadUtil.load256Image(obj.icon)).transform(gct).placeholder(R.mipmap.ic_default_icon).into(h.mIcon);
                // If createTime does not match the format, mTime keeps whatever text this holder
                // showed before.
                try {
                    h.mTime.setText(DateUtil.getTimeCount(format.parse(obj.createTime)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                h.mCollect.setImageResource(obj.isPraise ? R.mipmap.ic_praise_red : R.mipmap.ic_praise_gray);
                h.mCollect.setOnClickListener(view -> {
                    if (isZanOption) {
                        Toast.makeText(activity, R.string.option_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The item's current isPraise decides between adding and removing, so taps
                    // alternate between the two once each reply has arrived.
                    if (!obj.isPraise) {
                        asyncPraise(position, obj.id);
                    } else {
                        deletePraise(position, obj.id);
                    }

                });
            } else {
                FootHolder h = (FootHolder) holder;
                if (hasMore) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.VISIBLE);
                } else {
                    h.nomore.setVisibility(View.VISIBLE);
                    h.loadding.setVisibility(View.GONE);
                }
                // A first page shorter than ten rows means every comment fits on one page, so both
                // footer views are hidden; for example, 4 comments at pageno 1 show an empty
                // footer.
                if (pageno == 1 && list.size() < 10) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero items, footer included, when nothing is loaded, so an empty comment
            // list shows no footer at all.
            if (list == null || list.size() == 0) return 0;
            return list.size() + 1;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            private TextView mName;
            private ImageView mVip;
            private TextView mTime;
            private TextView mContent;
            private ImageView mCollect;
            private TextView mCollection;
            private TextView mEvaluate;
            private ImageView mIcon;
            public int position;

            public ViewHolder(View v) {
                super(v);
                mContent = (TextView) v.findViewById(R.id.adapter_classdetail_cell_content);
                mCollection = (TextView) v.findViewById(R.id.adapter_classdetail_cell_collection);
                mCollect = (ImageView) v.findViewById(R.id.adapter_classdetail_cell_collect);
                mEvaluate = (TextView) v.findViewById(R.id.adapter_classdetail_cell_evaluate);
                mTime = (TextView) v.findViewById(R.id.adapter_classdetail_cell_time);
                mName = (TextView) v.findViewById(R.id.adapter_classdetail_cell_name);
                mVip = (ImageView) v.findViewById(R.id.adapter_classdetail_cell_vip);
                mIcon = (ImageView) v.findViewById(R.id.adapter_classdetail_icon);

                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
            }

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        }

        /**
         * Footer row holding the no-more text and the loading view; onBindViewHolder decides which
         * one shows from hasMore and pageno.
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
    }

    /**
     * Click callbacks for OtherAdapter rows; the code here calls only onItemClick.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /**
     * Binds the related courses in classList as one card per entry, with no footer row.
     */
    public class OtherAdapter extends RecyclerView.Adapter {
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        private List<RequesterCourseDetailApi.ListaCourse> list;

        public void updateData(List<RequesterCourseDetailApi.ListaCourse> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_class_linear_cell, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder h = (ViewHolder) holder;
            // Stored so that the holder's onClick can report which row was tapped.
            h.position = position;
            RequesterCourseDetailApi.ListaCourse obj = list.get(position);
            // The image is center-cropped first and then passed through grt; if loading fails, the
            // default course image is shown.
            Glide.with(activity).load("https://www.courses.example/" + ImageLoadUtil.load256Image(obj.iconFileId)).transform(centerCrop, grt).error(R.mipmap.ic_course_default).into(h.mImg);
            h.mTitle.setText(obj.title);
            h.mDesc.setText(obj.description);
            // Uses the same blank-to-"0" default as the header and writes it back to the item.
            if (obj.commentsCount == null || obj.commentsCount.trim().equals("")) obj.commentsCount = "0";
            h.mEvaluatecount.setText(obj.commentsCount);
            h.mListencount.setText(obj.falsePlayCount);

            // Follows the same badge rule as the header: hidden for members, otherwise free when
            // isFreeCharge is "0" and paid for any other value.
            if (((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                h.mFlag.setVisibility(View.GONE);
            } else {
                h.mFlag.setVisibility(View.VISIBLE);
                if (obj.isFreeCharge.equals("0")) {
                    h.mFlag.setText("免费");
                    h.mFlag.setBackgroundResource(R.drawable.bg_home_star_yellow);
                } else {
                    h.mFlag.setBackgroundResource(R.drawable.bg_home_star_flag);
                    h.mFlag.setText("付费");

                }
            }

            // Picks the level icon the same way the header picks its level text: "1", "2", "3",
            // "6" and "7" each have their own image, anything else uses the "1" image, and a null
            // courseLevel throws.
            switch (obj.courseLevel) {
                case "1":
                    h.mLevel.setImageResource(R.mipmap.ic_level_low);
                    break;
                case "2":
                    h.mLevel.setImageResource(R.mipmap.ic_level_mid);
                    break;
                case "3":
                    h.mLevel.setImageResource(R.mipmap.ic_level_high);
                    break;
                case "6":
                    h.mLevel.setImageResource(R.mipmap.top_left_new);
                    break;
                case "7":
                    h.mLevel.setImageResource(R.mipmap.top_left_recommand);
                    break;
                default:
                    h.mLevel.setImageResource(R.mipmap.ic_level_low);
                    break;

            }
        }

        @Override
        public int getItemCount() {
            // list stays null until initCourseInformation first calls updateData, so until then
            // the row count is 0.
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private ImageView mLevel;
            private TextView mFlag;
            private ImageView mImg;
            private TextView mTitle;
            private TextView mDesc;
            private TextView mListencount;
            private TextView mEvaluatecount;
            public int position;

            public ViewHolder(View v) {
                super(v);
                mLevel = (ImageView) v.findViewById(R.id.adapter_linearclass_cell_level);
                mDesc = (TextView) v.findViewById(R.id.adapter_linearclass_cell_desc);
                mFlag = (TextView) v.findViewById(R.id.adapter_linearclass_cell_flag);
                mEvaluatecount = (TextView) v.findViewById(R.id.adapter_linearclass_cell_evaluatecount);
                mListencount = (TextView) v.findViewById(R.id.adapter_linearclass_cell_listencount);
                mTitle = (TextView) v.findViewById(R.id.adapter_linearclass_cell_title);
                mImg = (ImageView) v.findViewById(R.id.adapter_linearclass_cell_img);


                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing; on this screen the listener set in
                // initComp opens the tapped course.
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemClick(position);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        }
    }

}
