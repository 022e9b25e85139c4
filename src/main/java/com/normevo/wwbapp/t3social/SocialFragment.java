/*
 * Shows a paged, searchable feed of forum posts in a RecyclerView, loading five posts per page
 * through RequesterForumListApi into the shared dataSource list. asyncData is the single loader:
 * the search key, pull-to-refresh, first creation and a return from the release screen reset
 * pageno to 1 and replace the list, while scrolling to the last row raises pageno and appends.
 * CellAdapter binds each post's avatar, counts, relative time and image grid, and its like button
 * calls asyncCollect or deleteCollect, which change the row at once and undo the change if the
 * request fails. onActivityResult copies counts returned by the detail screen back into the row
 * that was opened. startRecord runs a recorder and a player on background threads joined by piped
 * streams.
 */
package com.normevo.wwbapp.t3social;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.DefaultFragment;
import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.ImgsObject;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.ViewPagerImgsActivity;
import com.normevo.wwbapp.service.RequesterAddForumFavorite;
import com.normevo.wwbapp.service.RequesterDelCollectApi;
import com.normevo.wwbapp.service.RequesterForumListApi;
import com.normevo.wwbapp.t4mine.DateUtil;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SocialFragment extends DefaultFragment{
	
	private TextView mHint;
	private TextView mKey;
	private ImageView mRelease,mRighticon;
	private SwipeRefreshLayout mRefresh;
	private RecyclerView mRecyclerview;
	private CellAdapter adapter;
	private SimpleDateFormat format;
	private MyLinearlayout layoutManager;
	/**
	 * One-based page number. Whether another page exists is inferred from dataSource.size() >=
	 * pageno*5, so it must stay in step with the page size sent in asyncData.
	 */
	private int pageno=1;/**当前页*/
	private ArrayList<RequesterForumListApi.List> dataSource=new ArrayList<RequesterForumListApi.List>();
	/**
	 * Set after each successful load when the page held fewer than 5 posts; only decides which
	 * footer the last row shows.
	 */
	private boolean isBottom=false;/**是否已是最后*/
	/**
	 * Search text sent with each list request, or null when the box is empty, so an empty box
	 * requests the unfiltered feed.
	 */
	private String key;/**关键字*/
	/**
	 * True while a like or unlike request is pending; the like button's click handler refuses taps
	 * until the callback resets it.
	 */
	private boolean isCollectOption=false;/**是否正在收藏*/
	/**
	 * 17dp in pixels, used as the bounds of the like icon drawn beside the count.
	 */
	private int imagwidth;
	/**
	 * Row opened in the detail screen; onActivityResult applies the returned counts to this index.
	 */
	private int choosePosition;
	
	
	/**
	 * 录音方法
	 */
	mAudioPlayer audioPlayer;
	/**
	 * Built on the recording thread in startRecord with pipedIn, which the copying thread reads
	 * from.
	 */
	mAudio audioRecorder;
	PipedInputStream pipedIn;
	/**
	 * One circle transform shared by every avatar load.
	 */
	private GlideCircleTransform gct;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_social, container,false);
		gct=new GlideCircleTransform(getAct());
		mRelease=(ImageView)v.findViewById(R.id.fragment_social_release);
		mRighticon=(ImageView)v.findViewById(R.id.fragment_social_rightIcon);
		mRefresh=(SwipeRefreshLayout)v.findViewById(R.id.fragment_social_refreshlayout);
		mRecyclerview=(RecyclerView)v.findViewById(R.id.fragment_social_recyclerview);
		mHint=(TextView)v.findViewById(R.id.social_search_hint);
		mKey=(EditText)v.findViewById(R.id.social_search_key);
		imagwidth=getAct().dp2px(17);
		
		// Switches between the separate hint label and the field's own hint so only one shows; on
		// losing focus the label comes back only if nothing was typed.
		mKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mHint.setVisibility(View.GONE);
					mKey.setHint("搜索关键字");
				}else{
					if(!TextUtils.isEmpty(mKey.getText())){
						mHint.setVisibility(View.GONE);
					}else{
						mHint.setVisibility(View.VISIBLE);
					}
					mKey.setHint("");
				}
			}
		});
		mKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps key in step with the text but does not search; a search runs only on the
				// keyboard's search action.
				if(s.length()>0){
					mHint.setVisibility(View.GONE);
					key=s.toString();
				}else{
					key=null;
				}
			}
		});
		mKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Resets to page 1 with clear=true so the results replace the current list instead
				// of being appended.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					pageno=1;
					asyncData(true);
					getAct().closeSoftInput();
					return true;
				}
				return false;
			}
		});
		
		mRighticon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((NavigationActivity)getAct()).displayShareView("全混声","真棒");
			}
		});
		mRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getAct(),ReleaseSocialActivity.class);
				// Request code 234; onActivityResult reloads the first page when the release
				// screen returns 234.
				startActivityForResult(intent , 234);
			}
		});
		// Parses each post's createTime, which must match this pattern for the time label to be
		// set.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mRecyclerview.setHasFixedSize(true);
		// Kept as a field because onScrolled needs findLastVisibleItemPosition.
		layoutManager=new MyLinearlayout(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerview.setLayoutManager(layoutManager);
		adapter=new CellAdapter();
		adapter.setOnRecyclerViewListener(new  OnRecyclerViewListener() {
			@Override
			public void onItemClick(int position) {
				// Saved before starting the detail screen so the result can be applied to the same
				// row.
				choosePosition=position;
				getAct().closeSoftInput();
				if(mKey.hasFocus()){
					mKey.clearFocus();
				}
				
				Intent intent = new Intent(getAct(),QuestionDetailActivity.class);
				// Counts go to the detail screen as ints; parseInt throws on a null or non-numeric
				// string, and commentsCount has already been set to "0" if empty by
				// onBindViewHolder.
				intent.putExtra("agreeNumber", Integer.parseInt(dataSource.get(position).collectCount));
				intent.putExtra("commentNumber", Integer.parseInt(dataSource.get(position).commentsCount));
				intent.putExtra("social_detail", dataSource.get(position));
				// Request code 233; the detail screen's result with this code updates the row's
				// counts.
				startActivityForResult(intent,233);
			}
			@Override
			public boolean onItemLongClick(int position) {
				return false;
			}
		});
		mRecyclerview.setAdapter(adapter);
		mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads from page 1; asyncData stops the spinner in every
				// callback.
				pageno=1;
				asyncData(true);
			}
		});
		mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Runs on every scroll event while the last row is visible, so the size check also
				// keeps duplicate requests out. Example: page 1 brings 5 posts, 5 >= 1*5 so pageno
				// becomes 2; while that request is pending 5 >= 2*5 is false. If page 2 brings 3
				// posts, 8 < 10 and no more pages are requested.
				if(layoutManager.findLastVisibleItemPosition()==adapter.getItemCount()-1 ){
					if(dataSource.size()>=pageno*5){
						pageno++;
						asyncData(false);
					}
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Image loading is paused while the list is dragged or settling and resumed when
				// it stops; the null checks cover callbacks after the fragment has left its
				// activity.
				switch (newState){
					case RecyclerView.SCROLL_STATE_IDLE:
						try {
							if(getAct()!=null) {
								Glide.with(getAct()).resumeRequests();
							}
						}catch (Exception e){
							e.printStackTrace();
						}
						break;
					case RecyclerView.SCROLL_STATE_DRAGGING:
						try {
							if(getAct()!=null) Glide.with(getAct()).pauseRequests();
						}catch (Exception e){
							e.printStackTrace();
						}
						break;
					case RecyclerView.SCROLL_STATE_SETTLING:
						try {
							if(getAct()!=null)Glide.with(getAct()).pauseRequests();
						}catch (Exception e){
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
			}
		});
		// Initial load of page 1 when the view is created.
		asyncData(true);
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 获取社交列表
	 * @param clear 是否清空数据
	 */
	public void asyncData(final boolean clear){
		// pageSize 5 here must match the 5 used in onScrolled and in the isBottom check. The user
		// id and token come from the login response held by the application object.
		RequesterForumListApi req=new RequesterForumListApi();
		RequesterForumListApi.Params p=req.new Params();
		p.pageSize=5;
		p.page=pageno;
		p.key=key;
		p.clientUserId=((NavitationApplication)getAct().getApplication()).getResLogin().body.id;
		p.token=((NavitationApplication)getAct()
				.getApplication()).getResLogin().body.token;
		req.setParams(p);
		req.async(this, new IRequester() {
			@Override
			public void callback(Object response) {
				// The spinner is stopped for every outcome, success or not.
				mRefresh.setRefreshing(false);
				if(response==null){
					getAct().toast(R.string.network_tip);
					// A failed next-page load steps pageno back so the same page is requested on
					// the next scroll; a failed first-page load keeps the old list.
					if(!clear) pageno--;
				}else{
					RequesterForumListApi.Response res=(RequesterForumListApi.Response)response;
					if(res.header.success){
						// The list is only cleared after a successful reply, so a failed refresh
						// or search leaves the previous posts on screen.
						if(clear){
							dataSource.clear();
						}
						// A short page marks the end of the feed; a full page leaves room for one
						// more request.
						if(res.body.list.size()<5){
							isBottom=true;
						}else{
							isBottom=false;
						}
						dataSource.addAll(res.body.list);
						// The adapter gets the same list object, so later in-place edits to
						// dataSource are seen by the adapter after a notify call.
						adapter.updateData(dataSource);
					}else{
						getAct().toast(res.header.msg);
						if(!clear) pageno--;
					}
				}
			}
		});
	}
	
	/**
	 * 收藏
	 * @param pos
	 */
	public void asyncCollect(final int pos){
		// Optimistic update: the count and flag change before the request and are rolled back if
		// the request or the server fails. isCollectOption blocks further taps until the callback runs.
		isCollectOption=true;
		// Optimistic update: a count of "12" becomes "13" and the row turns liked before the
		// server answers.
		int i=Integer.parseInt(dataSource.get(pos).collectCount);
		i++;
		dataSource.get(pos).collectCount=i+"";
		dataSource.get(pos).isCollect=true;
		adapter.notifyItemChanged(pos);
		RequesterAddForumFavorite req=new RequesterAddForumFavorite();
		RequesterAddForumFavorite.Params p=req.new Params();
		p.threadId=dataSource.get(pos).id;
		p.clientUserId=((NavitationApplication)getAct().getApplication()).getResLogin().body.id;
		p.token=((NavitationApplication)getAct().getApplication()).getResLogin().body.token;
		req.setParams(p);
		req.async(this, new IRequester() {
			@Override
			public void callback(Object response) {
				// Cleared on every reply so the button accepts taps again.
				isCollectOption=false;
				if(response==null){
					// No reply: the optimistic change is undone, "13" back to "12" and not liked.
					int j=Integer.parseInt(dataSource.get(pos).collectCount);
					j--;
					dataSource.get(pos).collectCount=j+"";
					dataSource.get(pos).isCollect=false;
					adapter.notifyItemChanged(pos);
					getAct().toast(R.string.network_tip);
				}else{
					RequesterAddForumFavorite.Response res=(RequesterAddForumFavorite.Response)response;
					if(res.header.success){
						// Success keeps the values already shown.
						getAct().toast("点赞收藏");
					}else{
						// Server refusal undoes the change the same way as a missing reply and
						// shows the server's message.
						int j=Integer.parseInt(dataSource.get(pos).collectCount);
						j--;
						dataSource.get(pos).collectCount=j+"";
						dataSource.get(pos).isCollect=false;
						adapter.notifyItemChanged(pos);
						getAct().toast(res.header.msg);
					}
				}
			}
		});
	}
	
	/**
	 * 取消收藏
	 * @param pos
	 */
	public void deleteCollect(final int pos){
		// Same optimistic pattern as asyncCollect in reverse: decrement now, restore on a failed
		// or missing reply.
		isCollectOption=true;
		// Optimistic unlike: "13" becomes "12" and the row shows not liked before the request is
		// sent.
		int i=Integer.parseInt(dataSource.get(pos).collectCount);
		i--;
		dataSource.get(pos).collectCount=i+"";
		dataSource.get(pos).isCollect=false;
		adapter.notifyItemChanged(pos);
		RequesterDelCollectApi req=new RequesterDelCollectApi();
		RequesterDelCollectApi.Params p=req.new Params();
		p.dataId=dataSource.get(pos).id;
		p.type="1";
		p.clientUserId=((NavitationApplication)getAct().getApplication()).getResLogin().body.id;
		p.token=((NavitationApplication)getAct().getApplication()).getResLogin().body.token;
		req.setParams(p);
		req.async(this, new IRequester() {
			@Override
			public void callback(Object response) {
				isCollectOption=false;
				if(response!=null){
					RequesterDelCollectApi.Response res=(RequesterDelCollectApi.Response)response;
					if(res.header.success){
						getAct().toast("取消成功");
					}else{
						// Server refusal restores the count and liked state.
						int j=Integer.parseInt(dataSource.get(pos).collectCount);
						j++;
						dataSource.get(pos).collectCount=j+"";
						dataSource.get(pos).isCollect=true;
						adapter.notifyItemChanged(pos);
						getAct().toast(R.string.network_tip);
					}
				}else{
					// Missing reply restores the count and liked state the same way.
					int j=Integer.parseInt(dataSource.get(pos).collectCount);
					j++;
					dataSource.get(pos).collectCount=j+"";
					dataSource.get(pos).isCollect=true;
					adapter.notifyItemChanged(pos);
					getAct().toast(R.string.network_tip);
				}
			}
		});
	}
	
	/**
	 * Item点击监听
	 */
	public interface OnRecyclerViewListener{
		/**
		 * 点击事件
		 * @param position position
		 */
		void onItemClick(int position);
		/**
		 * 长点击事件
		 * @param position position
		 * @return  true:拦截事件 false:不拦截事件
		 */
		boolean onItemLongClick(int position);
	}
	/**
	 * 适配器
	 */
	public class CellAdapter extends RecyclerView.Adapter{
		private static final int CELL_HEADER=1;
		/**
		 * Null until the first updateData, so getItemCount reports 0 before the first load.
		 */
		private List<RequesterForumListApi.List> list;
		private OnRecyclerViewListener onRecyclerViewListener;
        /**
		 * item点击管理
		 * @param onRecyclerViewListener
		 */
		public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
			this.onRecyclerViewListener = onRecyclerViewListener;
		}
		/**
		 * 更新数据
		 * @param list
		 */
		public void updateData(List<RequesterForumListApi.List> list){
			this.list=list;
			notifyDataSetChanged();
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_social_cell, parent, false);
			return new ViewHolder(view);
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				final int position) {
			ViewHolder h=(ViewHolder)holder;
			// Stored so the holder's click listeners act on the index of the post currently bound
			// to this recycled view.
			h.position=position;
			final RequesterForumListApi.List obj=list.get(position);
			// Avatar uses the 256 variant path from ImageLoadUtil after the server prefix, cut to
			// a circle and sized 200x200.
			Glide.with(SocialFragment.this)
					.load("https://www.app-server.example/"+ImageLoadUtil.load256Image(obj.icon))
					.transform(gct)
					.override(200,200)
					.placeholder(R.mipmap.ic_default_icon)
					.into(h.mIcon);

			h.mName.setText(obj.nickName);
			h.mCollection.setText(obj.collectCount);
			// An empty or null comment count is written as "0" into the model itself, so later
			// parseInt calls on it see a number.
			if(obj.commentsCount!=null&& !"".equals(obj.commentsCount)){

			}else{
				obj.commentsCount="0";
			}
			h.mEvaluate.setText(obj.commentsCount);
			Drawable drawable;
			// Red icon for liked posts, gray otherwise; setCompoundDrawables draws a drawable only
			// inside its bounds, so setBounds must run first.
			if(obj.isCollect){
				drawable=getResources().getDrawable(R.mipmap.ic_praise_red);
			}else{
				drawable=getResources().getDrawable(R.mipmap.ic_praise_gray);
			}
			drawable.setBounds(0, 0, imagwidth, imagwidth);
			h.mCollection.setCompoundDrawables(drawable, null, null, null);
			try {
				// Shows the age of the post via DateUtil; if createTime does not parse, the label
				// is left unchanged.
				h.mLocation.setText(DateUtil.getTimeCount(format.parse(obj.createTime)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			h.mContent.setText(obj.content);
			// The grid is prepared in two steps: rows are shown or removed by image count with
			// their cells set INVISIBLE, then the loop below makes each cell that has an image
			// visible. INVISIBLE cells keep their width, so images are the same size in partly
			// filled rows. Example: 5 images shows rows 0 and 1, removes row 2, and the loop
			// reveals row 0 fully and the first two cells of row 1.
			if(obj.imgs.size()>0){
				h.imgLayout.setVisibility(View.VISIBLE);
				int size=obj.imgs.size();
				//一行
				if(size<=3){
					//显示第一行
					h.imgLayout.getChildAt(0).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(0).setVisibility(View.INVISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
					//隐藏其他行
					h.imgLayout.getChildAt(1).setVisibility(View.GONE);
					h.imgLayout.getChildAt(2).setVisibility(View.GONE);
				}else if(size>3&&size<=6){
					// Four to six images: row 0 is fully visible and row 1's cells start invisible
					// for the loop to fill.
					h.imgLayout.getChildAt(0).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
					h.imgLayout.getChildAt(1).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(0).setVisibility(View.INVISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(1).setVisibility(View.INVISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(2).setVisibility(View.INVISIBLE);
					h.imgLayout.getChildAt(2).setVisibility(View.GONE);
				}else{
					// More than six images: rows 0 and 1 are visible and row 2's cells start
					// invisible.
					h.imgLayout.getChildAt(0).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
					h.imgLayout.getChildAt(1).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(0).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(1).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(2).setVisibility(View.VISIBLE);
					h.imgLayout.getChildAt(2).setVisibility(View.VISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(2)).getChildAt(0).setVisibility(View.INVISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(2)).getChildAt(1).setVisibility(View.INVISIBLE);
					((LinearLayout)h.imgLayout.getChildAt(2)).getChildAt(2).setVisibility(View.INVISIBLE);
				}
				// Image i goes to row i/3 and column i%3; for i=4 that is row 1, column 1. Null
				// entries are skipped and their cell stays invisible.
				for (int i = 0; i < size; i++) {
					if(obj.imgs.get(i)!=null){
						ViewGroup cell = (ViewGroup)((LinearLayout)h.imgLayout.getChildAt(i/3)).getChildAt(i%3);
						cell.setVisibility(View.VISIBLE);
						ImageView iv = (ImageView) cell.getChildAt(0);
						// Final copy of the index for the click listener.
						final int imageIndex = i;
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The viewer gets every image of the post in order, with full
								// paths instead of the 256 variant used for thumbnails.
								ArrayList<ImgsObject> imgs=new ArrayList<ImgsObject>();
								for(int i=0;i<obj.imgs.size();i++){
									ImgsObject imgsObject=new ImgsObject();
									imgsObject.index=i;
									imgsObject.name="";
									imgsObject.totalSize=obj.imgs.size();

									imgsObject.uri="https://www.app-server.example/"+obj.imgs.get(i);
									imgs.add(imgsObject);
								}
								// The viewer's start index is set through a static field and is
								// one-based: tapping the first image sets 1.
								ViewPagerImgsActivity.currentIndex= imageIndex +1;
								startActivity(ViewPagerImgsActivity.createIntent(getAct(),imgs));
								getAct().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
							}
						});

						// Thumbnails use the 256 variant, center-cropped into the cell.
						Glide.with(SocialFragment.this)
								.load("https://www.app-server.example/"+ImageLoadUtil.load256Image(obj.imgs.get(i)))
								.placeholder(R.mipmap.ic_default_icon)
								.centerCrop()
								.into(iv);
					}

				}
			}else{
				h.imgLayout.setVisibility(View.GONE);
			}

			// Member badge chosen per post so recycled rows never keep the previous post's badge.
			if(obj.isMember){
				h.mVip.setImageResource(R.mipmap.my_isvip_true);
			}else{
				h.mVip.setImageResource(R.mipmap.my_isvip_false);
			}
			// Only the last row shows a footer: the end-of-list label once isBottom is set,
			// otherwise the loading indicator while another page may come. Other rows hide both.
			if(position==dataSource.size()-1){
				if(isBottom){
					h.bottom.setVisibility(View.VISIBLE);
					h.loadding.setVisibility(View.GONE);
				}else{
					h.bottom.setVisibility(View.GONE);
					h.loadding.setVisibility(View.VISIBLE);
				}
			}else{
				h.loadding.setVisibility(View.GONE);
				h.bottom.setVisibility(View.GONE);
			}
		}
		
		@Override
		public int getItemCount() {
			// Zero before any data arrives.
			return list==null?0:list.size();
		}
		
		/**
		 * Item每项管理
		 */
		class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
			/**
			 * Updated in onBindViewHolder; the listeners read it at click time.
			 */
			public int position;
			private TextView mTime;
			private TextView mStatus;
			private TextView mTeacher;
			public LinearLayout imgLayout;
			private TextView mContent;
			private TextView mCollection;
			private TextView mEvaluate;
			private TextView mLocation;
			private TextView mName;
			private ImageView mVip,mIcon;
			public LinearLayout loadding;
			private TextView bottom;
			public ViewHolder(View v) {
				super(v);
				mTime = (TextView)v.findViewById(R.id.adapter_social_cell_time);
				mStatus =(TextView)v.findViewById(R.id.adapter_social_cell_status);
				mTeacher =(TextView)v.findViewById(R.id.adapter_social_cell_teacher);
				imgLayout = (LinearLayout) v.findViewById(R.id.adapter_social_cell_imagegrid);
				mContent = (TextView)v.findViewById(R.id.adapter_social_cell_content);
				mCollection = (TextView)v.findViewById(R.id.adapter_social_cell_collection);
				mEvaluate = (TextView)v.findViewById(R.id.adapter_social_cell_evaluate);
				mLocation = (TextView)v.findViewById(R.id.adapter_social_cell_location);
				mName = (TextView)v.findViewById(R.id.adapter_social_cell_name);
				mVip = (ImageView)v.findViewById(R.id.adapter_social_cell_vip);
				mIcon=(ImageView)v.findViewById(R.id.adapter_social_icon);
				bottom=(TextView)v.findViewById(R.id.adapter_social_cell_bottom);
				loadding=(LinearLayout)v.findViewById(R.id.adapter_social_cell_loadding);
				// The like button toggles on the post's current state and refuses taps while a
				// previous like or unlike request is pending.
				mCollection.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(isCollectOption){
							getAct().toast("您操作的太频繁了,歇息会儿吧!");
							return;
						}
						if(dataSource.get(position).isCollect){
							deleteCollect(position);
						}else{
							asyncCollect(position);
						}
					}
				});
				v.setOnClickListener(this);
			}
			@Override
			public void onClick(View v) {
				// Row taps go to the listener set by the fragment, which opens the detail screen.
				if(onRecyclerViewListener!=null){
					onRecyclerViewListener.onItemClick(position);
				}
				
			}
			@Override
			public boolean onLongClick(View v) {
				return onRecyclerViewListener!=null?onRecyclerViewListener.onItemLongClick(position):true;
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The liked state is inferred from how the count changed in the detail screen. Example:
		// local 12, returned 11 means not liked; returned 13 means liked; equal leaves it alone.
		// Both counts are then replaced by the returned values.
		if ((requestCode == 233)&&(resultCode == 233)) {
			int collectCount = Integer.parseInt(dataSource.get(choosePosition).collectCount);
			if (collectCount>data.getIntExtra("agreeNumber", 0)) {
				dataSource.get(choosePosition).isCollect = false;
			}else if (collectCount!=data.getIntExtra("agreeNumber", 0)) {
				dataSource.get(choosePosition).isCollect = true;
			}
			dataSource.get(choosePosition).collectCount = data.getIntExtra("agreeNumber", 0)+"";
			dataSource.get(choosePosition).commentsCount = data.getIntExtra("commentNumber", 0)+"";
			adapter.notifyItemChanged(choosePosition);
		}else if((requestCode ==234)&&(resultCode == 234)){
			pageno=1;
			asyncData(true);

		}
	}



	private void startRecord() {
		// The input pipe is created before either thread starts, so the recorder and the copying
		// thread get the same object.
		pipedIn = new PipedInputStream();

		//创建录音线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					audioRecorder = new mAudio(getAct(),pipedIn);
					audioRecorder.StartAudioData();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		//播放线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Up to 1024 bytes are moved per read.
				byte[] buffer = new byte[1024];
				int size;
				// Given to the player before its playback thread starts, so the bytes written
				// below reach it.
				PipedOutputStream pout = new PipedOutputStream();
				audioPlayer = new mAudioPlayer();
				try {
					audioPlayer.setOutputStream(pout);
					new Thread(new Runnable() {
						@Override
						public void run() {
							audioPlayer.startPlayAudio();
						}
					}).start();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				try {
					// Polls the input pipe and forwards each read chunk to the player; the loop
					// ends only when a read or write throws an IOException.
					while (true) {
						if (pipedIn.available() > 0) {
							size = pipedIn.read(buffer);
							pout.write(buffer, 0, size);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
}
