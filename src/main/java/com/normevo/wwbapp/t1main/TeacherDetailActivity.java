/*
 * Shows one tutor's profile: header fields, a collapsible HTML introduction in a WebView, a
 * horizontal row of activity photos and a two-column grid of the tutor's courses that grows page
 * by page. onCreate wires the views and calls asyncData(true). Each successful response goes to
 * initTeacherInformation, which fills the header, introduction and photos only on that first
 * (clear) load and appends the page's courses to dataSource, the list the grid reads. Scrolling to
 * the last course raises pageno and calls asyncData(false); pageno, isLoading and hasMore are
 * shared between the scroll listener and the request callback. Tapping a course opens
 * CourseDetailActivity with its id.
 */
package com.normevo.wwbapp.t1main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexTutorApi;
import com.normevo.wwbapp.service.RequesterIndexTutorDetail;
import com.normevo.wwbapp.t2class.CourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class TeacherDetailActivity extends NavigationActivity {
	private RecyclerView mSpotlist;
	private TextView mInfo;
	private TextView mDesc;
	private TextView mName;
	private ImageView mIcon;
	private TextView type2;
	private WebView webView;
	/**
	 * Body of the latest successful response, replaced on every page, so the header fields are
	 * read from it only on the clear load.
	 */
	private RequesterIndexTutorDetail.Body teacherVo;
	/**
	 * Tutor passed in by the caller under "teacher_detail"; it supplies the id for every request
	 * and the header image, which is not taken from the response.
	 */
	private RequesterIndexTutorApi.List teacherInfo;
	private GridLayoutManager layoutManager;
	private RecyclerView mRecyclerview;
	private CellAdapter adapter;
	private SpotAdapter spotAdapter;
	/**
	 * Page number sent with the next request; the scroll listener raises it before asking, and the
	 * callback lowers it again when a later page fails.
	 */
	private int pageno = 1;// 初始加1
	/**
	 * Courses of all pages loaded so far, in page order; CellAdapter holds this same list and
	 * binds from it, so click positions index it directly.
	 */
	private ArrayList<RequesterIndexTutorDetail.ListaCourse> dataSource = new ArrayList<RequesterIndexTutorDetail.ListaCourse>();
	private CenterCrop centerCrop;
	private GlideRoundTransform grt;
	private NestedScrollView mSl;
	/**
	 * Full height of the introduction WebView, taken on the first animated collapse; 0 means not
	 * yet measured, and later toggles animate between 0 and this value.
	 */
	private int measuredHeight = 0;
	/**
	 * True while the introduction is expanded; toggle reads it to pick the direction, and the
	 * click handler flips it right after.
	 */
	private boolean isopen = true;
	private ImageView arrow;
	boolean loadingFinished = true;
	boolean redirect = false;
	/**
	 * Set while a request is in flight so the scroll listener cannot start a second page at the
	 * same time.
	 */
	private boolean isLoading;
	/**
	 * Turns false once a page comes back with no courses, which stops paging when the last real
	 * page was exactly full.
	 */
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherdetail);
		mSl = (NestedScrollView) findViewById(R.id.activity_teacherdeail_sl);
		setTitle("导师详情");
		// Shared transforms for course and photo thumbnails, applied centre crop first and rounded
		// corners second in both adapters.
		grt = new GlideRoundTransform(this, 10);
		centerCrop = new CenterCrop(this);
		teacherInfo = (RequesterIndexTutorApi.List) getIntent().getSerializableExtra("teacher_detail");

		// 导师信息初始化
		mInfo = (TextView) findViewById(R.id.activity_teacherdetail_info);
		mDesc = (TextView) findViewById(R.id.activity_teacherdetail_desc);
		mName = (TextView) findViewById(R.id.activity_teacherdetail_name);
		mIcon = (ImageView) findViewById(R.id.activity_teacherdetail_icon);
		type2 = (TextView) findViewById(R.id.activity_teacherdetail_type2);
		arrow = (ImageView) findViewById(R.id.activity_teacherdetail_arrow);
		webView = (WebView) findViewById(R.id.teacherdetail_web);
		WebSettings ws = webView.getSettings();
		// 自适应屏幕
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// imgReset runs a javascript: URL, which needs JavaScript.
		ws.setJavaScriptEnabled(true);
		// After each load, imgReset rescales images that the HTML rewrite in
		// initTeacherInformation did not catch.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				imgReset();// 重置webview中img标签的图片大小
			}
		});

		RelativeLayout introduce = (RelativeLayout) findViewById(R.id.activity_teacherdetail);
		introduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap only reveals the WebView when the layout starts it hidden; later
				// taps animate its height. Example: with the view 600 px tall, the first animated
				// tap stores 600 and runs 600 to 0 with isopen true; isopen then becomes false and
				// the next tap runs 0 to 600.
				if (webView.getVisibility() == View.GONE) {
					webView.setVisibility(View.VISIBLE);
					arrow.setImageResource(R.mipmap.mentor_info_up);
				} else {
					// Measured only once, before the first collapse, because afterwards the height
					// is the animated value and can be 0.
					if (measuredHeight == 0) {
						measuredHeight = webView.getHeight();
					}
					toggle(isopen, webView, measuredHeight, 0);
					isopen = isopen ? false : true;
				}
			}
		});

		// 精选瞬间: the tutor's activity photos, in one horizontal row
		mSpotlist = (RecyclerView) findViewById(R.id.activity_teacherdetail_spotlist);
		mSpotlist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		spotAdapter = new SpotAdapter();
		mSpotlist.setAdapter(spotAdapter);

		// 导师课程列表初始化
		mRecyclerview = (RecyclerView) findViewById(R.id.activity_teacherdetail_recyclerview);
		mRecyclerview.setHasFixedSize(true);
		// Nested scrolling is off, so the grid moves with the enclosing NestedScrollView rather
		// than taking the scroll itself.
		mRecyclerview.setNestedScrollingEnabled(false);
		layoutManager = new GridLayoutManager(this, 2);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		mRecyclerview.setLayoutManager(layoutManager);
		adapter = new CellAdapter();
		adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {

			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(TeacherDetailActivity.this, CourseDetailActivity.class);
				intent.putExtra("courseID", dataSource.get(position).id);
				startActivity(intent);
			}

			@Override
			public boolean onItemLongClick(int position) {
				return false;
			}
		});
		mRecyclerview.setAdapter(adapter);

		mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
				// Fetch the next page only when the last cell is fully visible and the list size
				// is a nonzero multiple of the page size of 10. A shorter page ends paging: page 1
				// gives 10 items, so page 2 is requested; if page 2 gives 3, the size is 13 and no
				// more requests follow. Nothing is asked while a page is loading, nor after an empty
				// page (the last page was exactly full).
				if (!isLoading && hasMore && lastVisibleItem == adapter.getItemCount() - 1 && dataSource.size() != 0 && dataSource.size() % 10 == 0) {
					pageno++;
					asyncData(false);
				}
			}
		});

		// First load: clear set to true fills the header and resets the course list.
		asyncData(true);
	}



	/**
	 * Requests page pageno of the tutor's courses, 10 per page, with the logged-in user's token.
	 * clear marks the first load: on success it also refreshes the header, and on failure pageno
	 * is rolled back only when clear is false, because the first load never advanced it.
	 */
	public void asyncData(final boolean clear) {
		RequesterIndexTutorDetail req = new RequesterIndexTutorDetail();
		RequesterIndexTutorDetail.Params p = req.new Params();
		p.pageSize = 10;
		p.page = pageno;
		p.id = teacherInfo.id;
		p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
		req.setParams(p);
		showProgress();
		isLoading = true;
		req.async(this, new IRequester() {
			@Override
			public void callback(Object result) {
				isLoading = false;
				hideProgress();
				if (result == null) {
					toast(R.string.network_tip);
					// The failed page is asked again on the next scroll.
					if (!clear) {
						pageno--;
					}
				} else {
					RequesterIndexTutorDetail.Response res = (RequesterIndexTutorDetail.Response) result;
					if (res.header.success) {
						teacherVo = res.body;
						hasMore = res.body.listaCourse.size() > 0;
						initTeacherInformation(clear);
					} else {
						toast(res.header.msg);
						if (!clear) {
							pageno--;
						}
					}
				}
			}
		});
	}

	/**
	 * Applies teacherVo to the screen. With clear set it rewrites header, introduction and photo
	 * row and empties dataSource before appending, so a reload shows page 1 alone; otherwise it
	 * only appends the new page's courses and redraws the grid.
	 */
	private void initTeacherInformation(boolean clear) {
		if (clear) {
			Glide.with(TeacherDetailActivity.this).load("https://www.tutor-media.example/" + ImageLoadUtil.load512Image(teacherInfo.rectangularIcon)).centerCrop().error(R.mipmap.ic_error).into(mIcon);
			mName.setText(teacherVo.tutorName);
			mDesc.setText(teacherVo.description);
			mInfo.setText(teacherVo.info);
			dataSource.clear();
			// The second type is shown only when exactly two are present; with one, or three or
			// more, type2 keeps the text it already had.
			if (teacherVo.types.size() == 2) {
				type2.setText(teacherVo.types.get(1));
			}
			// Each image tag gets a width of 100% before loading, and the viewport meta tag fixes
			// the scale, so images fit the view's width.
			String content = teacherVo.introduce.replaceAll("<img src", "<img width=\"100%\" src");
			content = "<html><head><meta name= \"viewport\" content= \"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"></head><body>" + content + "</body></html>";
			webView.loadData(content, "text/html; charset=UTF-8", null);// 这种写法可以正确解析中文
			spotAdapter.updateData(teacherVo.listaActivity);
		}
		dataSource.addAll(teacherVo.listaCourse);
		adapter.updateData(dataSource);
	}

	/**
	 * 导师课程列表adapter
	 */
	public class CellAdapter extends RecyclerView.Adapter {

		private List<RequesterIndexTutorDetail.ListaCourse> list;
		private OnRecyclerViewListener onRecyclerViewListener;

		public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
			this.onRecyclerViewListener = onRecyclerViewListener;
		}

		/**
		 * Keeps the list by reference and redraws every cell; the activity passes dataSource each
		 * time, so newly appended pages appear after this call.
		 */
		public void updateData(List<RequesterIndexTutorDetail.ListaCourse> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_teacherdetail_cell, null);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ViewHolder h = (ViewHolder) holder;
			// Stored so the click handlers can report which item was tapped.
			h.position = position;

			// Reads dataSource rather than list; in this activity both are the same object,
			// because updateData only ever receives dataSource.
			RequesterIndexTutorDetail.ListaCourse obj = dataSource.get(position);
			Glide.with(getAct()).load("https://www.tutor-media.example/" + ImageLoadUtil.load256Image(obj.iconFileId)).transform(centerCrop, grt).error(R.mipmap.ic_course_default).into(h.mImg);
			h.mTitle.setText(obj.title);
			h.mDesc.setText(obj.description);
			// A missing or blank count is written back into the course object as "0", so later
			// binds find it already filled.
			if (obj.commentsCount == null || obj.commentsCount.trim().equals("")) {
				obj.commentsCount = "0";
			}
			h.mEvaluatecount.setText(obj.commentsCount);
			h.mListencount.setText(obj.falsePlayCount);

			// 付费课程且非会员时显示
			if (obj.isFreeCharge.equals("0") || ((NavitationApplication) getAct().getApplication()).getResLogin().body.isMember) {
				h.mFlag.setVisibility(View.GONE);
			} else {
				h.mFlag.setVisibility(View.VISIBLE);
				h.mFlag.setText("付费");
			}

			// Level strings map to badges: "1", "2" and "3" to the low, mid and high icons, "6"
			// and "7" to the top_left_new and top_left_recommand icons, and any other value falls
			// back to the low icon.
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
			return list == null ? 0 : list.size();
		}

		/** 数据绑定器 */
		class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

			private ImageView mLevel;
			private TextView mTitle;
			private TextView mDesc;
			private TextView mEvaluatecount;
			private TextView mListencount;
			private ImageView mImg;
			private TextView mFlag;
			public int position;

			public ViewHolder(View itemView) {
				super(itemView);
				mLevel = (ImageView) itemView.findViewById(R.id.adapter_teacherclass_cell_level);
				mDesc = (TextView) itemView.findViewById(R.id.adapter_teacherclass_cell_desc);
				mFlag = (TextView) itemView.findViewById(R.id.adapter_teacherclass_cell_flag);
				mEvaluatecount = (TextView) itemView.findViewById(R.id.adapter_teacherclass_cell_evaluatecount);
				mListencount = (TextView) itemView.findViewById(R.id.adapter_teacherclass_cell_listencount);
				mTitle = (TextView) itemView.findViewById(R.id.adapter_teacherclass_cell_title);
				mImg = (ImageView) itemView.findViewById(R.id.adapter_teacherclass_cell_img);
				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				if (onRecyclerViewListener != null) {
					onRecyclerViewListener.onItemClick(position);
				}
			}

			@Override
			public boolean onLongClick(View v) {
				return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(position) : false;
			}
		}
	}

	/**
	 * 精选瞬间Adapter
	 */
	public class SpotAdapter extends RecyclerView.Adapter {

		private List<RequesterIndexTutorDetail.ListaActivity> list;
		private OnRecyclerViewListener onRecyclerViewListener;

		public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
			this.onRecyclerViewListener = onRecyclerViewListener;
		}

		public void updateData(List<RequesterIndexTutorDetail.ListaActivity> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_teacherspot_cell, null);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ViewHolder h = (ViewHolder) holder;
			h.position = position;

			// Photos use the same 256 thumbnail helper, transforms and error image as course
			// cells, but bind from this adapter's own list.
			RequesterIndexTutorDetail.ListaActivity obj = list.get(position);
			Glide.with(getAct()).load("https://www.tutor-media.example/" + ImageLoadUtil.load256Image(obj.iconFileId)).transform(centerCrop, grt).error(R.mipmap.ic_course_default).into(h.mImg);
		}

		@Override
		public int getItemCount() {
			return list == null ? 0 : list.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
			private ImageView mImg;
			public int position;

			public ViewHolder(View itemView) {
				super(itemView);
				mImg = (ImageView) itemView.findViewById(R.id.adapter_teacherspot_img);
				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				if (onRecyclerViewListener != null) {
					onRecyclerViewListener.onItemClick(position);
				}
			}

			@Override
			public boolean onLongClick(View v) {
				return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(position) : false;
			}
		}
	}

	/**
	 * Animates the WebView's height over 500 ms by rewriting its layout height on each frame.
	 * isOpen true runs start to end (collapse) and false runs end to start (expand); when the
	 * animation ends the arrow points down after a collapse and up after an expand.
	 */
	private void toggle(final boolean isOpen, final WebView view, int start, int end) {
		ValueAnimator va = null;

		if (isOpen) {// 收起介绍
			va = ValueAnimator.ofInt(start, end);// 高度值从完整高度到0
		} else {// 展开介绍
			va = ValueAnimator.ofInt(end, start);// 高度值从0到完整高度
		}
		// 将高度变化的动画时间设置为0.5秒
		va.setDuration(500);
		// 根据属性动画的规则,自动添加过渡值 高度值++
		va.start();

		// 过渡时刻的监听
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			// 调用时刻
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// 通过属性动画，设置的高度过渡值
				Integer height = (Integer) animation.getAnimatedValue();

				// 给textView设置高度 有WRAP_CONTENT的话会一直撑大展示数据，不会显示到我想要的高度，所以这里动态设置布局高度
				ViewGroup.LayoutParams mDesRootLp = view.getLayoutParams();// 准备修改完整布局的宽高

				mDesRootLp.height = height;
				view.setLayoutParams(mDesRootLp);
			}
		});

		// 给动画执行的过程添加监听器AnimatiorListener.Adapter,适配器中,所有的方法都空实现
		va.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (isOpen) {// 变成缩进去的箭头指向下
					arrow.setImageResource(R.mipmap.mentor_info_down);
				} else {// 变成展开的箭头指向上
					arrow.setImageResource(R.mipmap.mentor_info_up);
				}
			}
		});
	}

	/**
	 * <b>功能描述：</b>webview中图片自适应 <br>
	 */
	private void imgReset() {
		// Runs script in the loaded page that sets every img to a maximum width of 100% with
		// automatic height; this needs the JavaScript setting enabled in onCreate.
		webView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName('img'); " + "for(var i=0;i<objs.length;i++)  " + "{"
				+ "var img = objs[i];" + "       " + "img.style.maxWidth = '100%'; img.style.height = 'auto';  " + "}" + "})()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the WebView's children and destroys it, then clears the field so no later code
		// reaches the destroyed view.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Click callbacks carrying the adapter position stored at bind time; in this activity only
	 * CellAdapter gets a listener, the one set in onCreate.
	 */
	public interface OnRecyclerViewListener {
		void onItemClick(int position);

		boolean onItemLongClick(int position);
	}
}
