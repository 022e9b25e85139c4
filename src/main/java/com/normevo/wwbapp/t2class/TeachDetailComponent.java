/*
 * Runs a course detail screen: it reads a course id from the launching intent, shows the course
 * fields handed to initCourseInformation, lists other courses in a horizontal row and pages the
 * course's comments ten at a time. asyncData fills dataSource, which CellAdapter holds by
 * reference and draws with a trailing footer row; when the footer scrolls fully into view, the
 * scroll listener either loads the next page or marks the list finished. Course collect and praise
 * and per-comment praise each send a request, and one boolean flag per kind turns further taps
 * into a toast until the reply arrives. The host activity is cast to DefaultActivity,
 * NavigationActivity and, for course praise, TeachDetailActivity, so it must be all three.
 */
package com.normevo.wwbapp.t2class;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.normevo.wwbapp.service.RequesterCourseAddPraiseApi;
import com.normevo.wwbapp.service.RequesterCourseCommentListApi;
import com.normevo.wwbapp.service.RequesterCourseDelPraiseApi;
import com.normevo.wwbapp.service.RequesterCourseDetailApi;
import com.normevo.wwbapp.service.RequesterCourseFavoriteApi;
import com.normevo.wwbapp.service.RequesterDelCollectApi;
import com.normevo.wwbapp.service.RequesterDelCommentPraiseApi;
import com.normevo.wwbapp.t4mine.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

// 课程详情 Component
public class TeachDetailComponent extends BaseComponent {
    // data
    private int pageno = 1;
    /**
     * Backing list for the comment rows; asyncData appends each page here and hands this same list
     * to CellAdapter.updateData, so the adapter reads it directly and a row position is also an
     * index into this list.
     */
    private ArrayList<RequesterCourseCommentListApi.CommentVoList> dataSource = new ArrayList<>();
    /**
     * Other courses from the detail response, cleared and refilled in initCourseInformation; a tap
     * on a card looks up its course here by adapter position.
     */
    private ArrayList<RequesterCourseDetailApi.ListaCourse> classList = new ArrayList<>();
    /**
     * Footer state read when CellAdapter binds the footer: true shows the loading row, false the
     * no-more text. The scroll listener sets it before it loads another page or stops.
     */
    private Boolean hasMore = true;

    // view
    private TextView money;
    private TextView mFlag;
    private TextView mDesc;
    private TextView mTitle;
    private TextView mLevel;
    private MyLinearlayout layoutManager;
    private TextView collectCount;
    /**
     * Course detail from the last initCourseInformation call, null until then. The course toggles
     * and the comment count tap read or change it, so that method must run before those views are
     * tapped.
     */
    private RequesterCourseDetailApi.CourseVo courseVo;
    private TextView text3;
    private OtherAdapter mClassAdapter;
    private RecyclerView mOtherlist;
    private CellAdapter adapter;
    private RecyclerView mRecyclerview;
    private TextView thumb;
    private TextView mEvaluatecount;
    private TextView mListencount;
    private ImageView headIcon;
    /**
     * Read from the intent extra "courseID" in initComp and sent as the course id in every request
     * made here.
     */
    private String courseID;
    /**
     * gct makes comment avatars round, grt rounds corners with radius 10 for the user icon and the
     * course cards, and centerCrop is applied before grt on course images.
     */
    private GlideCircleTransform gct;
    private GlideRoundTransform grt;
    private CenterCrop centerCrop;

    /**
     * Each flag is set when a request of its kind starts and cleared first in its callback. While
     * a flag is set, a tap on the matching control only shows the option_tip toast, so taps can
     * start at most one collect, one course praise and one comment praise request at a time.
     */
    private boolean isCollectOption = false;
    private boolean isClassZanOption = false;
    private boolean isZanOption = false;
    /**
     * Parses each comment's createTime in the pattern yyyy-MM-dd HH:mm:ss, and the parsed date
     * goes to DateUtil.getTimeCount for the time text.
     */
    private SimpleDateFormat format;

    public TeachDetailComponent(Activity activity, View rootView) {
        super(activity, rootView);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_teach_detail;
    }

    /**
     * Binds the views, reads the course id and sets up both lists: a horizontal one for other
     * courses and a vertical one for comments with the paging scroll listener. No request is sent
     * here; initData and initCourseInformation's caller supply the data.
     */
    @Override
    public void initComp() {
        gct = new GlideCircleTransform(activity);
        grt = new GlideRoundTransform(activity, 10);
        centerCrop = new CenterCrop(activity);
        headIcon = (ImageView) findViewById(R.id.activity_teacherdetail_headIcon);
        courseID = activity.getIntent().getStringExtra("courseID");
        text3 = (TextView) findViewById(R.id.comp_teach_detail_text3);
        mOtherlist = (RecyclerView) findViewById(R.id.activity_classdetail_otherlist);
        thumb = (TextView) findViewById(R.id.activity_classdetail_thumb);
        collectCount = (TextView) findViewById(R.id.comp_teach_detail_collect_number);
        money = (TextView) findViewById(R.id.comp_course_detail_money);
        mEvaluatecount = (TextView) findViewById(R.id.activity_classdetail_evaluatecount);
        mListencount = (TextView) findViewById(R.id.comp_teach_detail_palycount);
        mDesc = (TextView) findViewById(R.id.activity_classdetail_desc);
        mTitle = (TextView) findViewById(R.id.activity_classdetail_title);
        mLevel = (TextView) findViewById(R.id.comp_course_detail_level);
        mFlag = (TextView) findViewById(R.id.comp_course_detail_flag);
        mClassAdapter = new OtherAdapter();
        MyLinearlayout llm = new MyLinearlayout(activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mOtherlist.setLayoutManager(llm);
        mOtherlist.setHasFixedSize(true); // 如果Item够简单，高度是确定的，打开FixSize 将提高性能
        mOtherlist.setAdapter(mClassAdapter);
        mClassAdapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // The current screen is finished before the new detail screen opens, so going from
                // course to course replaces the screen instead of adding one to the back stack per
                // tap.
                activity.finish();
                Intent intent = new Intent(activity, TeachDetailActivity.class);
                intent.putExtra("courseID", classList.get(position).id);
                activity.startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

        });
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mRecyclerview = (RecyclerView) findViewById(R.id.activity_classdetail_recyclerview);
        mRecyclerview.setHasFixedSize(true); // 如果Item够简单，高度是确定的，打开FixSize 将提高性能
        mRecyclerview.setNestedScrollingEnabled(false);
        layoutManager = new MyLinearlayout(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        mRecyclerview.setAdapter(adapter);
        // set up listeners
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Uses the last fully visible row. The footer is the adapter's last row, so the
                // branch below runs only once the footer is wholly on screen, and again on each
                // later scroll event while it stays there.
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItemPosition == adapter.getItemCount() - 1) {
                    // 判断是否大于了count
                    if (dataSource.size() < 10 * pageno) {
                        hasMore = false;
                        // The footer is at index dataSource.size(). Its rebind is posted so it
                        // runs after this scroll callback rather than inside it, because
                        // RecyclerView refuses adapter change calls made from a scroll callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(dataSource.size());
                            }
                        });
                    } else {
                        hasMore = true;
                        pageno++;
                        // Appends rather than replaces; if this request fails, asyncData's
                        // callback undoes the pageno increment just made.
                        asyncData(false);
                    }
                }
            }
        });
    }

    @Override
    public void initListener() {

    }

    /**
     * Starts from page 1 and replaces any rows already held once the reply arrives.
     */
    @Override
    public void initData() {
        pageno = 1;
        asyncData(true);
    }


    /**
     * 显示课程信息
     */
    public void initCourseInformation(final RequesterCourseDetailApi.Response res) {
        // Keeps the response's course object so the toggles below change its isCollect and
        // isPraise in place, and the taps later read those values.
        courseVo = res.body.courseVo;
        mTitle.setText(courseVo.font1);

        mDesc.setText(courseVo.font2);
        text3.setText(courseVo.font3);
        // The rounded icon loads the logged-in user's icon from the application's login response,
        // not a course image, with a default icon on error.
        Glide.with(activity).load("https://www.media-host.example/" + ((NavitationApplication) activity.getApplication()).getResLogin().body.icon).transform(grt).error(R.mipmap.ic_default_icon).into(headIcon);
        mListencount.setText("已练习  " + courseVo.falsePlayCount + "  次");
        // A null or blank comment count is written back as "0" so the count view shows 0 instead
        // of nothing.
        if (courseVo.commentsCount == null || courseVo.commentsCount.trim().equals("")) {
            courseVo.commentsCount = "0";
        }
        // Counts are shown as the server's strings; the collect and course praise callbacks later
        // parse this text back to an int to add or subtract one.
        collectCount.setText(courseVo.collectCount);
        mEvaluatecount.setText(courseVo.commentsCount);
        thumb.setText(courseVo.praiseCount);

        // 已收藏的话  设置相关颜色
        Drawable drawableLeft = activity.getResources().getDrawable(courseVo.isCollect ? R.mipmap.teach_hascollect_icon : R.mipmap.teach_collection_icon);

        // The icon follows isCollect. asyncCollect and deleteCollect repeat this same drawable
        // swap whenever the state changes.
        collectCount.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);

        // 已点赞  设置相关颜色
        Drawable praiseDrawableLeft = activity.getResources().getDrawable(courseVo.isPraise ? R.mipmap.teach_hasprise_icon : R.mipmap.teach_thumb_icon);
        thumb.setCompoundDrawablesWithIntrinsicBounds(praiseDrawableLeft, null, null, null);
        // Tapping the praise count chooses add or remove from the current courseVo.isPraise; while
        // a course praise request is pending the tap only shows a toast.
        thumb.setOnClickListener(view -> {
            if (isClassZanOption) {
                Toast.makeText(activity, R.string.option_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!courseVo.isPraise) {
                asyncClassarise();
            } else {
                asyncDeletePrise();
            }
        });
        // Same pattern for collecting: the current courseVo.isCollect chooses between asyncCollect
        // and deleteCollect, and a pending request blocks the tap.
        collectCount.setOnClickListener(view -> {
            if (isCollectOption) {
                Toast.makeText(activity, R.string.option_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!courseVo.isCollect) {
                asyncCollect();
            } else {
                this.deleteCollect();
            }
        });

        // 免费
        if (((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) { // 已经是会员了
            mFlag.setVisibility(View.GONE);
        } else {
            // For non-members the flag reads 免费 when isFreeCharge is "0" and 付费 for any other
            // value; members get no flag at all.
            mFlag.setVisibility(View.VISIBLE);
            if (courseVo.isFreeCharge.equals("0")) { // 免费
                mFlag.setText("免费");
                mFlag.setBackgroundResource(R.drawable.bg_home_star_yellow);
            } else { // 收费
                mFlag.setBackgroundResource(R.drawable.bg_home_star_flag);
                mFlag.setText("付费");
            }
        }
        // Price line: a bought course shows 已购买; otherwise a member sees 您已购买全套课程; otherwise the
        // line is set invisible, which keeps its space in the layout.
        if (courseVo.isBuyCourse) {
            money.setText("已购买");
        } else {
            if (((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                money.setText("您已购买全套课程");
            } else {
                money.setVisibility(View.INVISIBLE);
            }
        }

        // 等级
        switch (courseVo.courseLevel) {
            // courseLevel codes map to a label and background. "1", "2", "3", "6" and "7" each
            // have their own case, and any other code falls to the default, which is drawn the
            // same as "1".
            case "1": // 初级
                mLevel.setBackgroundResource(R.drawable.bg_level_low);
                mLevel.setText("初级");
                break;
            case "2": // 中级
                mLevel.setBackgroundResource(R.drawable.bg_level_mid);
                mLevel.setText("中级");
                break;
            case "3": // 高级
                mLevel.setBackgroundResource(R.drawable.bg_level_high);
                mLevel.setText("高级");
                break;
            case "6": // 最新
                mLevel.setBackgroundResource(R.drawable.bg_level_new);
                mLevel.setText("最新");
                break;
            case "7":  // 推荐
                mLevel.setBackgroundResource(R.drawable.bg_level_recommand);
                mLevel.setText("推荐");
                break;
            default:  // 初级
                mLevel.setBackgroundResource(R.drawable.bg_level_low);
                mLevel.setText("初级");
                break;
        }
        // 课程列表
        classList.clear();
        // The list is cleared and refilled, not replaced, so it stays the same object that
        // mClassAdapter is given and that item clicks index into.
        classList.addAll(res.body.listaCourse);
        mClassAdapter.updateData(classList);
    }


    /**
     * 收藏
     */
    public void asyncCollect() {
        // Collects the course on the server. On success it marks courseVo collected, swaps the
        // icon and adds one to the shown count, so the text "12" becomes "13". A null response or
        // a false success flag shows the network tip and changes nothing.
        isCollectOption = true;
        RequesterCourseFavoriteApi req = new RequesterCourseFavoriteApi();
        RequesterCourseFavoriteApi.Params p = req.new Params();
        p.courseId = courseID;
        p.clientUserId = ((NavitationApplication) activity.getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async((DefaultActivity) activity, response -> {
            isCollectOption = false;
            if (response == null) {
                ((NavigationActivity) activity).toast(R.string.network_tip);
            } else {
                RequesterCourseFavoriteApi.Response res = (RequesterCourseFavoriteApi.Response) response;
                if (res.header.success) {
                    // 设置为已收藏状态
                    courseVo.isCollect = true;
                    Drawable drawableLeft = activity.getResources().getDrawable(R.mipmap.teach_hascollect_icon);
                    collectCount.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                    collectCount.setText("" + (Integer.parseInt(collectCount.getText().toString()) + 1));
                    ((NavigationActivity) activity).toast("收藏成功");
                } else {
                    ((NavigationActivity) activity).toast(R.string.network_tip);
                }
            }
        });
    }


    /**
     * 取消收藏
     */
    public void deleteCollect() {
        // Removes the collection with type "2". On success it reverses asyncCollect: it clears
        // isCollect, restores the plain icon and subtracts one from the shown count. A server
        // failure shows the network tip, while a null response only clears the pending flag.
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
                if (response != null) {
                    RequesterDelCollectApi.Response res = (RequesterDelCollectApi.Response) response;
                    if (res.header.success) {
                        courseVo.isCollect = false;
                        Drawable drawableLeft = activity.getResources().getDrawable(R.mipmap.teach_collection_icon);
                        collectCount.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                        ((NavigationActivity) activity).toast("取消成功");
                        collectCount.setText("" + (Integer.parseInt(collectCount.getText().toString()) - 1));
                    } else {
                        ((NavigationActivity) activity).toast(R.string.network_tip);
                    }
                }
            }
        });
    }


    /**
     * 更新控件中数据
     */
    public void updatePlayCount() {
        // falsePlayCount is kept as a string, so it is parsed, raised by one and stored back
        // before the label is rebuilt; "7" becomes "8" and the text reads 已练习  8  次.
        courseVo.falsePlayCount = String.valueOf(Integer.parseInt(courseVo.falsePlayCount) + 1);
        mListencount.setText("已练习  " + courseVo.falsePlayCount + "  次");
    }

//     ====================================== evaluate ====================================

    /**
     * 重新刷新评论
     */
    public void refreshComment() {
        // Works like initData: back to page 1, and the reply replaces the rows.
        pageno = 1;
        asyncData(true);
    }

    /**
     * 刷新课程下的评论
     */
    public void asyncData(final boolean clear) {
        // Requests page pageno with page size 10. With clear true the reply replaces dataSource;
        // otherwise it is appended. On a null reply or a server failure an append undoes the
        // caller's pageno increment, so the next scroll asks for the same page again; a failed
        // clearing load leaves the old rows in place.
        RequesterCourseCommentListApi req = new RequesterCourseCommentListApi();
        RequesterCourseCommentListApi.Params p = req.new Params();
        p.pageSize = 10;
        p.page = pageno;
        p.id = courseID;
        p.clientUserId = ((NavitationApplication) activity.getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async((DefaultActivity) activity, new IRequester() {
            @Override
            public void callback(Object response) {
                if (response == null) {
                    ((NavigationActivity) activity).toast(R.string.network_tip);
                    if (!clear) pageno--;
                } else {
                    RequesterCourseCommentListApi.Response res = (RequesterCourseCommentListApi.Response) response;
                    if (res.header.success) {
                        if (clear) {
                            dataSource.clear();
                        }
                        dataSource.addAll(res.body.commentVoList);
                        // Passing dataSource again points the adapter at the same list and redraws
                        // every row, the footer included.
                        adapter.updateData(dataSource);
                    } else {
                        ((NavigationActivity) activity).toast(res.header.msg);
                        if (!clear) pageno--;
                    }
                }
            }
        });
    }

    /**
     * 点赞
     */
    public void asyncPraise(final int position, String commentId) {
        // Optimistic: the comment is shown as praised, with one more in its count, before the
        // request is sent. Example: "5" shows as "6"; a null or unsuccessful reply clears the flag
        // and brings the count back to "5". The rollback uses the position captured here, so it
        // changes whatever row sits at that index when the reply arrives.
        isZanOption = true;
        // 本地维护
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
            if (response == null) {
                dataSource.get(position).isPraise = false;
                dataSource.get(position).praiseCount = "" + (Integer.valueOf(dataSource.get(position).praiseCount) - 1);
                adapter.notifyItemChanged(position);
                ((NavigationActivity) activity).toast(R.string.network_tip);
            } else {
                RequesterAddCommentPraiseApi.Response res = (RequesterAddCommentPraiseApi.Response) response;
                if (res.header.success) {
                    ((NavigationActivity) activity).toast("点赞成功");
                } else {
                    dataSource.get(position).isPraise = false;
                    dataSource.get(position).praiseCount = "" + (Integer.valueOf(dataSource.get(position).praiseCount) - 1);
                    adapter.notifyItemChanged(position);
                    ((NavigationActivity) activity).toast(res.header.msg);
                }
            }
        });
    }


    /**
     * 取消点赞
     */
    public void deletePraise(final int position, String commentId) {
        isZanOption = true;
        // 本地维护
        dataSource.get(position).isPraise = false;
        // Like asyncPraise, the change appears at once and is put back when the request or the
        // server reports failure; e.g. "5" becomes "4".
        dataSource.get(position).praiseCount = "" + (Integer.valueOf(dataSource.get(position).praiseCount) - 1);
        adapter.notifyItemChanged(position);
        // Sends the comment id with type "2". A server failure restores the praise and shows the
        // server's message, while a null reply restores it with no message.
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
                if (response != null) {
                    RequesterDelCommentPraiseApi.Response res = (RequesterDelCommentPraiseApi.Response) response;
                    if (res.header.success) {
                        ((NavigationActivity) activity).toast("取消成功");
                    } else {
                        dataSource.get(position).praiseCount = "" + (Integer.valueOf(dataSource.get(position).praiseCount) + 1);
                        dataSource.get(position).isPraise = true;
                        adapter.notifyItemChanged(position);
                        ((NavigationActivity) activity).toast(res.header.msg);
                    }
                } else {
                    dataSource.get(position).praiseCount = "" + (Integer.valueOf(dataSource.get(position).praiseCount) + 1);
                    dataSource.get(position).isPraise = true;
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }


    /**
     * Course praise waits for the server: only a successful reply marks courseVo praised, swaps
     * the icon and adds one to the shown count. A null or failed reply only clears the pending
     * flag and shows nothing.
     */
    private void asyncClassarise() {
        isClassZanOption = true;
        RequesterCourseAddPraiseApi req = new RequesterCourseAddPraiseApi();
        RequesterCourseAddPraiseApi.Params p = req.new Params();
        p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;
        p.clientUserId = ((NavitationApplication) activity.getApplication()).getResLogin().body.id;
        p.courseId = courseID;
        req.setParams(p);
        req.async((TeachDetailActivity) activity, new IRequester() {
            @Override
            public void callback(Object response) {
                isClassZanOption = false;
                if (response != null) {
                    RequesterCourseAddPraiseApi.Response res = (RequesterCourseAddPraiseApi.Response) response;
                    if (res.header.success) {
                        ((NavigationActivity) activity).toast("点赞成功");
                        // 设置为已点赞状态
                        Drawable drawableLeft = activity.getResources().getDrawable(R.mipmap.teach_hasprise_icon);
                        thumb.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                        courseVo.isPraise = true;
                        thumb.setText("" + (Integer.parseInt(thumb.getText().toString()) + 1));
                    }
                }
            }
        });
    }

    /**
     * Reverse of asyncClassarise: on success it clears isPraise, restores the plain icon and
     * subtracts one from the shown count; any other reply changes nothing but the pending flag.
     */
    private void asyncDeletePrise() {
        isClassZanOption = true;
        RequesterCourseDelPraiseApi req = new RequesterCourseDelPraiseApi();
        RequesterCourseDelPraiseApi.Params p = req.new Params();
        p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;
        p.clientUserId = ((NavitationApplication) activity.getApplication()).getResLogin().body.id;
        p.courseId = courseID;
        req.setParams(p);
        req.async((TeachDetailActivity) activity, new IRequester() {
            @Override
            public void callback(Object response) {
                isClassZanOption = false;
                if (response != null) {
                    RequesterCourseDelPraiseApi.Response res = (RequesterCourseDelPraiseApi.Response) response;
                    if (res.header.success) {
                        courseVo.isPraise = false;
                        Drawable drawableLeft = activity.getResources().getDrawable(R.mipmap.teach_thumb_icon);
                        thumb.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                        ((NavigationActivity) activity).toast("取消成功");
                        thumb.setText("" + (Integer.parseInt(thumb.getText().toString()) - 1));

                    }
                }
            }
        });
    }

    /**
     * 重新刷新某条数据
     *
     * @param position 位置
     * @param count    评论数
     */
    public void notifyItem(int position, String count) {
        // A position of -1 is skipped. Otherwise the comment's commontCount is replaced by the
        // given string and only that row is redrawn.
        if (position != -1) {
            dataSource.get(position).commontCount = count;
            adapter.notifyItemChanged(position);
        }
    }

    // ================================ 内部类 =================================
    // 其他课程的班级
    public class OtherAdapter extends RecyclerView.Adapter {
        /**
         * Set only by updateData; getItemCount treats null as an empty list.
         */
        private List<RequesterCourseDetailApi.ListaCourse> list;
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        public void updateData(List<RequesterCourseDetailApi.ListaCourse> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.adapter_class_linear_cell, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder h = (ViewHolder) holder;
            // The holder stores its bound position for its click handler, which passes it to the
            // listener to look up the course in classList.
            h.position = position;
            RequesterCourseDetailApi.ListaCourse obj = list.get(position);

            // Course image: the icon file id goes through ImageLoadUtil.load256Image and is
            // appended to the media host path; it is center-cropped, then rounded, with a default
            // course image on error.
            Glide.with(activity)
                    .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(obj.iconFileId))
                    .transform(centerCrop, grt)
                    .error(R.mipmap.ic_course_default)
                    .into(h.mImg);
            h.mTitle.setText(obj.title);
            h.mDesc.setText(obj.description);
            // A blank comment count is written back into the item as "0", so later binds of the
            // same course skip this step.
            if (obj.commentsCount == null || obj.commentsCount.trim().equals("")) {
                obj.commentsCount = "0";
            }
            h.mEvaluatecount.setText(obj.commentsCount);
            h.mListencount.setText(obj.falsePlayCount);
            // 免费
            if (((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) { // 已经是会员了
                h.mFlag.setVisibility(View.GONE);
            } else {
                h.mFlag.setVisibility(View.VISIBLE);
                if (obj.isFreeCharge.equals("0")) { // 免费
                    h.mFlag.setText("免费");
                    h.mFlag.setBackgroundResource(R.drawable.bg_home_star_yellow);
                } else { // 收费
                    h.mFlag.setBackgroundResource(R.drawable.bg_home_star_flag);
                    h.mFlag.setText("付费");
                }
            }
            // The level badge is hidden on every card in this row, whatever the course's level.
            h.mLevel.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnLongClickListener {
            private ImageView mLevel;
            private TextView mDesc;
            private TextView mFlag;
            private TextView mEvaluatecount;
            private TextView mListencount;
            private TextView mTitle;
            public int position;
            private ImageView mImg;

            public ViewHolder(View v) {
                super(v);
                mLevel = (ImageView) v.findViewById(R.id.adapter_linearclass_cell_level);
                mDesc = (TextView) v.findViewById(R.id.adapter_linearclass_cell_desc);
                mFlag = (TextView) v.findViewById(R.id.adapter_linearclass_cell_flag);
                mEvaluatecount = (TextView) v.findViewById(R.id.adapter_linearclass_cell_evaluatecount);
                mListencount = (TextView) v.findViewById(R.id.adapter_linearclass_cell_listencount);
                mTitle = (TextView) v.findViewById(R.id.adapter_linearclass_cell_title);
                mImg = (ImageView) v.findViewById(R.id.adapter_linearclass_cell_img);
                // Only the click listener is registered here, so onLongClick is not reached
                // through this view.
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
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

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }


    public class CellAdapter extends RecyclerView.Adapter {
        private List<RequesterCourseCommentListApi.CommentVoList> list;

        /**
         * Keeps the given list by reference; asyncData passes dataSource, so rows track that list
         * directly.
         */
        public void updateData(List<RequesterCourseCommentListApi.CommentVoList> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // View type 0 is the footer and 1 a comment row, as getItemViewType decides.
            if (viewType == 0) { // 脚
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.holder_foot, parent, false);
                holder = new FootHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.adapter_classdetail_cell, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                ViewHolder h = (ViewHolder) holder;
                h.position = position;
                // obj and position are captured by the click lambdas below. position is the index
                // at bind time, and the praise calls use it to find the comment again in
                // dataSource.
                RequesterCourseCommentListApi.CommentVoList obj = list.get(position);

                h.mName.setText(obj.nickName);
                h.mCollection.setText(obj.praiseCount);
                // A blank reply count is stored back as "0" on the comment itself.
                if (obj.commontCount == null || obj.commontCount.trim().equals("")) {
                    obj.commontCount = "0";
                }
                h.mEvaluate.setText(obj.commontCount);
                h.mEvaluate.setOnClickListener(v -> {
                    Intent i = new Intent(activity, EvaluateDetailActivity.class);
                    // Opens the comment detail with the comment object, the course id from
                    // courseVo and this row's index, started for a result so the host can receive
                    // a reply from that screen.
                    i.putExtra("evaluate_detail", obj);
                    i.putExtra("course_id", courseVo.id);
                    i.putExtra("evaluate_index", position);
                    activity.startActivityForResult(i, 10911);
                });

                h.mContent.setText(obj.content);
                h.mVip.setImageResource(obj.isMember ? R.mipmap.my_isvip_true : R.mipmap.my_isvip_false);

                Glide.with(activity)
                        .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(obj.icon))
                        .transform(gct)
                        .placeholder(R.mipmap.ic_default_icon)
                        .into(h.mIcon);
                // If createTime does not match the yyyy-MM-dd HH:mm:ss pattern, the exception is
                // printed and the time view keeps whatever text it already had.
                try {
                    h.mTime.setText(DateUtil.getTimeCount(format.parse(obj.createTime)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                h.mCollect.setImageResource(obj.isPraise ? R.mipmap.ic_praise_red : R.mipmap.ic_praise_gray);
                h.mCollect.setOnClickListener(view -> {
                    // A pending comment praise request, for this row or any other, turns the tap
                    // into a toast.
                    if (isZanOption) {
                        Toast.makeText(activity, R.string.option_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The branch follows the comment's current isPraise. asyncPraise and
                    // deletePraise flip it at once, and only a failure flips it back.
                    if (!obj.isPraise) {
                        asyncPraise(position, obj.id);
                    } else {
                        deletePraise(position, obj.id);
                    }
                });
            } else { // 脚
                FootHolder h = (FootHolder) holder;
                // With more pages expected, the loading row is shown; otherwise the no-more text
                // is shown.
                if (hasMore) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.VISIBLE);
                } else {
                    h.nomore.setVisibility(View.VISIBLE);
                    h.loadding.setVisibility(View.GONE);
                }
                // A first page shorter than 10 fits on one screen of data, so both footer views
                // are hidden. Example: pageno 1 with 6 comments hides both; with 10 comments the
                // hasMore state decides.
                if (pageno == 1 && list.size() < 10) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The row right after the last comment, at index list.size(), is the footer.
            return position == list.size() ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives no rows at all, footer included; otherwise one extra row
            // is added for the footer. Example: 10 comments give 11 rows, and index 10 is the
            // footer.
            return list == null || list.size() == 0 ? 0 : list.size() + 1;
        }

        class FootHolder extends RecyclerView.ViewHolder {

            private TextView nomore;
            private LinearLayout loadding;

            public FootHolder(View itemView) {
                super(itemView);
                nomore = (TextView) itemView.findViewById(R.id.holder_foot_nomore);
                loadding = (LinearLayout) itemView.findViewById(R.id.holder_foot_loadding);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnLongClickListener {

            private TextView mContent;
            private TextView mCollection;
            private ImageView mCollect;
            private TextView mEvaluate;
            private TextView mTime;
            private TextView mName;
            private ImageView mVip;
            public int position;
            private ImageView mIcon;

            public ViewHolder(View v) {
                super(v);
                mContent = (TextView) v
                        .findViewById(R.id.adapter_classdetail_cell_content);
                mCollection = (TextView) v
                        .findViewById(R.id.adapter_classdetail_cell_collection);
                mCollect = (ImageView) v
                        .findViewById(R.id.adapter_classdetail_cell_collect);
                mEvaluate = (TextView) v
                        .findViewById(R.id.adapter_classdetail_cell_evaluate);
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
    }

}
