package com.normevo.wwbapp.t4mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.DefaultFragment;
import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterMemberImgsApi;
import com.normevo.wwbapp.service.RequesterMemberMoneyApi;
import com.normevo.wwbapp.service.RequesterQuestionNum;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends DefaultFragment {
    private MyLinearlayout layoutManager;
    private RecyclerView mRecyclerview;
    private CellAdapter adapter;
    private Toolbar mToolbar;
    private ArrayList<GoToWhere> dataSource;
    private int pageno = 1;
    private GlideCircleTransform glideRoundTransform;
    private String memberImag = "";
    private String isMemberImag = "";
    /**
     * Unread count for row 3; 0 hides the badge.
     */
    private int unReadNum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine, container, false);
        mRecyclerview = (RecyclerView) v.findViewById(R.id.fragment_mine_recyclerview);
        mRecyclerview.setHasFixedSize(true);
        glideRoundTransform = new GlideCircleTransform(getAct());
        layoutManager = new MyLinearlayout(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        mRecyclerview.setAdapter(adapter);
        // The order here matters because rows are found by hard-coded index. Index 0 is the
        // header, 3 carries the unread badge and 5 triggers sharing. Entry 0's -1 icon is never
        // bound, since the header uses its own holder.
        dataSource = new ArrayList<GoToWhere>() {{
            add(new GoToWhere("", -1, PersonInfoActivity.class));
            add(new GoToWhere("我的收藏", R.mipmap.mine_collection, MyCollectActivity.class));
            add(new GoToWhere("我的帖子", R.mipmap.mine_community, MyCardActivity.class));
            add(new GoToWhere("我的客服", R.mipmap.mine_customer, MyCustServiceActivity.class));//消息
            add(new GoToWhere("我的订单", R.mipmap.mine_ordericon, MyOrderListActivity.class));
            add(new GoToWhere("分享推荐", R.mipmap.mine_share, null));
            add(new GoToWhere("意见反馈", R.mipmap.mine_advise, FeedbackActivity.class));
            add(new GoToWhere("关于我们", R.mipmap.mine_aboutus, AboutUsActivity.class));
            add(new GoToWhere("设置", R.mipmap.mine_setting, SettingActivity.class));
        }};

        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // the share entry has no target activity
                if (position == 5) {
                    ((NavigationActivity)getAct()).displayShareView("全混声", "向你推荐一款非常好的软件~");
                }
                // The share entry at index 5 has a null cls, so after the share view opens nothing
                // is launched. Every other index starts its activity.
                if (dataSource.get(position).cls != null) {
                    Intent intent = new Intent(getAct(), dataSource.get(position).cls);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        // The list reaches the adapter only inside a request callback. Until then getItemCount is
        // 0 and the screen shows no rows.
        asyncGetImag();
        return v;
    }


    /**
     * 个人中心会员板块显示:异步获取数据
     *
     */
    public void asyncData() {
        RequesterMemberMoneyApi req = new RequesterMemberMoneyApi();
        RequesterMemberMoneyApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                if (response == null) {
                    // A null response still hands the list over, so the rows appear even when this
                    // request fails.
                    adapter.updateData(dataSource);
                    return;
                }
                RequesterMemberMoneyApi.Response res = (RequesterMemberMoneyApi.Response) response;
                if (res.header.success) {
                    dataSource.get(0).name = res.body.money;
                }
                adapter.updateData(dataSource);
            }
        });
    }

    private void asyncGetImag() {
        RequesterMemberImgsApi req = new RequesterMemberImgsApi();
        RequesterMemberImgsApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                if (response == null) {
                    adapter.updateData(dataSource);
                    return;

                }
                RequesterMemberImgsApi.Response res = (RequesterMemberImgsApi.Response) response;
                if (res.header.success) {
                    memberImag = res.body.imgUrl;
                    isMemberImag = res.body.imgUrl3;
                }
                adapter.updateData(dataSource);
            }
        });
    }


    private void asyncGetUnreadNum() {
        RequesterQuestionNum req = new RequesterQuestionNum();
        RequesterQuestionNum.Params params = req.new Params();
        params.token = ((NavitationApplication)getAct().getApplication()).getResLogin().body.token;
        params.clientUserId = ((NavitationApplication)getAct().getApplication()).getResLogin().body.id;
        req.setParams(params);
        req.async(new IRequester() {
            @Override
            public void callback(Object res) {
                if (res == null) {
                    return;
                }
                RequesterQuestionNum.Response response = (RequesterQuestionNum.Response) res;
                if (response.header.success) {
                    unReadNum = response.body.num;
                    // Only row 3 shows the count, so only that row is rebound.
                    adapter.notifyItemChanged(3);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This rebinds only the header, so nickname, avatar and membership are re-read from the
        // stored login on each return, for example from RechargeActivity. The unread count is also
        // fetched again every time.
        adapter.notifyItemChanged(0);
        asyncGetUnreadNum();
    }

    /**
     * Adapter over dataSource. Row 0 is a header bound from login data, and the rest are menu
     * cells taken from the list.
     */
    public class CellAdapter extends RecyclerView.Adapter {
        public final int ITEM_HEAD = 100;
        public final int ITEM_BODY = 101;
        private List<GoToWhere> list;
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        public void updateData(List<GoToWhere> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == ITEM_HEAD) {
                View viewBody = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mine_head_cell, null);
                holder = new ViewHolderHead(viewBody);
            } else {
                View viewBody = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mine_cell, null);
                holder = new ViewHolder(viewBody);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (getItemViewType(position) == ITEM_HEAD) {
                ViewHolderHead h = (ViewHolderHead) holder;
                h.cellNameTv.setText(((NavitationApplication)getAct().getApplication()).getResLogin().body.nickName);
                Glide.with(MineFragment.this).load("https://www.media-server.example/" + ImageLoadUtil.load256Image(((NavitationApplication)getAct().getApplication()).getResLogin().body.icon)).error(R.mipmap.ic_default_icon).transform(glideRoundTransform).into(h.headIconIv);
                h.isVipIv.setImageResource(((NavitationApplication)getAct().getApplication()).getResLogin().body.isMember ? R.mipmap.my_isvip_true : R.mipmap.my_isvip_false);
                if (((NavitationApplication)getAct().getApplication()).getResLogin().body.isMember) {
                    // Members get imgUrl3 and others get imgUrl. Both keep their initial value
                    // until asyncGetImag succeeds and rebinds through updateData.
                    Glide.with(MineFragment.this).load("https://www.media-server.example/" + ImageLoadUtil.load256Image(isMemberImag)).into(h.vipIv);
                    h.contentTv.setText("会员截止日期：" + ((NavitationApplication)getAct().getApplication()).getResLogin().body.memberEndTime);
                } else {
                    Glide.with(MineFragment.this).load("https://www.media-server.example/" + ImageLoadUtil.load256Image(memberImag)).into(h.vipIv);
                    h.contentTv.setText("您还未购买全混声全套课程");
                }

                h.openVip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Members tapping this area get no action; only non-members are sent to
                        // recharge.
                        if (!((NavitationApplication)getAct().getApplication()).getResLogin().body.isMember){
                            Intent intent = new Intent(getAct(), RechargeActivity.class);
                            startActivity(intent);
                        }

                    }
                });
            }else {
                ViewHolder h = (ViewHolder) holder;
                // Clicks report the position stored here at bind time.
                h.position = position;
                h.titleTV.setText(list.get(position).name);
                // The badge belongs to row 3, the customer-service entry, so moving that entry in
                // dataSource moves the badge to another row. Zero hides it, and INVISIBLE keeps
                // its space so the title does not shift.
                if (unReadNum != 0 && position == 3) {
                    h.numTV.setText(unReadNum + "");
                    h.numTV.setVisibility(View.VISIBLE);
                } else {
                    h.numTV.setVisibility(View.INVISIBLE);
                }
                h.iconIv.setImageResource(list.get(position).icon);
            }
        }

        @Override
        public int getItemCount() {
            // The list is null before the first updateData, which counts as empty.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header; every other row uses the plain cell.
            return position == 0 ? ITEM_HEAD : ITEM_BODY;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public int position;
            public TextView titleTV;
            public ImageView iconIv;
            public TextView numTV;
            public View rootView;

            public ViewHolder(View itemView) {
                super(itemView);
                titleTV = (TextView) itemView.findViewById(R.id.adapter_mine_cell_title);
                iconIv = (ImageView) itemView.findViewById(R.id.adapter_mine_cell_icon);
                numTV = (TextView) itemView.findViewById(R.id.adapter_mine_cell_num);
                rootView = itemView.findViewById(R.id.adapter_mine_cell_rootview);
                rootView.setOnClickListener(this);
                rootView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemClick(position);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(position);

            }
        }

        class ViewHolderHead extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            /**
             * This is never assigned for the header, so it stays 0. A header tap reports position
             * 0, which opens PersonInfoActivity.
             */
            public int position;
            public ImageView headIconIv;
            public ImageView isVipIv;
            public TextView cellNameTv;
            public TextView contentTv;
            public RelativeLayout openVip;
            public ImageView vipIv;
            public View rootView;

            public ViewHolderHead(View itemView) {
                super(itemView);
                headIconIv = (ImageView) itemView.findViewById(R.id.adapter_mine_head_cell_headicon);
                isVipIv = (ImageView) itemView.findViewById(R.id.adapter_mine_head_cell_isvip);
                cellNameTv = (TextView) itemView.findViewById(R.id.adapter_mine_head_cell_name);
                contentTv = (TextView) itemView.findViewById(R.id.adapter_mine_head_cell_content);
                openVip = (RelativeLayout) itemView.findViewById(R.id.adapter_mine_head_cell_rl_openvip);
                vipIv = (ImageView) itemView.findViewById(R.id.adapter_mine_head_cell_back_imag);
                rootView = itemView.findViewById(R.id.adapter_mine_head_cell);
                rootView.setOnClickListener(this);
                rootView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemClick(position);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(position);

            }
        }
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /**
     * One menu row: the label, the drawable resource id for its icon, and the activity to start,
     * or null when the row starts nothing.
     */
    private class GoToWhere {
        public String name = "";
        public int icon;
        public Class cls;

        public GoToWhere(String name, int icon, Class cls) {
            this.name = name;
            this.icon = icon;
            this.cls = cls;
        }
    }
}
