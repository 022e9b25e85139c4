/*
 * Builds a settings screen from a fixed list of five rows: cache size, mobile-network download
 * switch, contact phone, app introduction and update check. Row text is changed in place through
 * the adapter's updateData, which writes one row's content and refreshes that row. The cache size
 * is measured at start, and the contact phone arrives from a request sent on creation. Taps are
 * dispatched by row position, so the order of dataSource must match the cases in the click
 * listener. Sign-out resets the stored login state, stops push delivery and opens the login screen
 * as a fresh task.
 */
package com.normevo.wwbapp.t4mine;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.CoreActivity;
import cn.quavobex.alib.ui.MediaActivity;
import cn.quavobex.alib.util.CacheUtil;
import cn.quavobex.alib.util.UpdateUtil;
import cn.jpush.android.api.JPushInterface;

import com.normevo.wwbapp.LoginActivity;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.RespModel;
import com.normevo.wwbapp.service.RequesterAppUpdate;
import com.normevo.wwbapp.service.RequesterMyContactPhoneApi;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SettingActivity extends NavigationActivity {
    private RecyclerView mRecyclerview;
    private MyLinearlayout layoutManager;
    private CellAdapter adapter;
    /**
     * Row models in display order; the click handler and updateData address rows by index 0 to 4.
     */
    private ArrayList<Setting> dataSource;
    private int pageno = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mRecyclerview = (RecyclerView) findViewById(R.id.activity_setting_recyclerview);

        Button signOutBt = (Button) findViewById(R.id.activity_setting_signout);
        signOutBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });


        setTitle("设置");

        mRecyclerview.setHasFixedSize(true);
        layoutManager = new MyLinearlayout(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {


                    case 0: //清除缓存
                        // After deleteAllFiles the folder is measured again, so the row shows the
                        // size actually left rather than an assumed zero.
                        deleteAllFiles(getAct().getCacheDir());
                        toast("清除缓存成功");
                        adapter.updateData(0, getFormatSize(MediaActivity.getFolderSize(getAct().getCacheDir())));
                        break;
                    case 1: //是否允许4G下载
                        // Flips the shared flag, persists it under "allowDownloadIn4G" and shows 是
                        // or 否 in row 1.
                        RespModel.allowedDounloadIn4G = !RespModel.allowedDounloadIn4G;
                        CacheUtil.saveBoolean("allowDownloadIn4G", RespModel.allowedDounloadIn4G);
                        adapter.updateData(1, RespModel.allowedDounloadIn4G ? "是" : "否");
                        break;

                    case 2:

                        // Row 2 stays empty until the contact-phone request succeeds, so a tap
                        // before then only shows a hint.
                        if(dataSource.get(2).content.isEmpty())
                            toast("电话有误，请退出当前页面重试");
                        else {
                            // ACTION_DIAL opens the dialer with the number filled in and needs no
                            // call permission; the user still has to place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataSource.get(2).content));
                            startActivity(intent);
                        }

                        break;

                    case 3:
                        Intent in = new Intent(SettingActivity.this,IntroduceActivity.class);
                        // The introduction screen also receives the contact number, which is the
                        // empty string until the phone request has succeeded.
                        in.putExtra("tel",dataSource.get(2).content);
                        startActivity(in);
                        break;

                    case 4:
                        asyncUpdate();
                        break;

                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        mRecyclerview.setAdapter(adapter);
        // The five rows are added in an instance initializer. The list is assigned after
        // setAdapter, and getItemCount treats a null list as empty, so the adapter shows nothing
        // until this runs.
        dataSource = new ArrayList<Setting>() {
            {
                add(new Setting("清除缓存", "", false));
                add(new Setting("允许2G/3G/4G下载", RespModel.allowedDounloadIn4G ? "是" : "否", false));
                add(new Setting("联系我们", "", false));
                add(new Setting("app介绍", "", true));
                add(new Setting("检查更新", "", true));


            }
        };
        // This must follow the list assignment, because updateData indexes dataSource directly.
        adapter.updateData(0, getFormatSize(getFolderSize(getAct().getCacheDir())));
        asyncData();
    }

    public void asyncData() {
        RequesterMyContactPhoneApi req = new RequesterMyContactPhoneApi();
        RequesterMyContactPhoneApi.Params params = req.new Params();
        params.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(params);
        showProgress();
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                hideProgress();
                // A missing or failed response leaves row 2 empty and shows no message.
                if (response != null) {
                    RequesterMyContactPhoneApi.Response res = (RequesterMyContactPhoneApi.Response) response;
                    if (res.header.success) {
                        adapter.updateData(2, res.body.contactPhone);
                    }
                }
            }
        });
    }

    private void asyncUpdate() {
        RequesterAppUpdate req = new RequesterAppUpdate();
        RequesterAppUpdate.Params params = req.new Params();
        // Sends the installed versionName with platform "Android"; the response says whether an
        // update exists and whether it is mandatory.
        params.version = getPackageInfo().versionName;
        params.phoneType = "Android";
        params.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;

        req.setParams(params);

        // Unlike asyncData, this request is given no activity and shows no progress.
        req.async(new IRequester() {
            @Override
            public void callback(Object response) {
                if (response != null) {
                    RequesterAppUpdate.Response res = (RequesterAppUpdate.Response) response;
                    if (res.header.success) {
                        if (res.body.isUpdate) {
                            final UpdateUtil updateManager = new UpdateUtil(SettingActivity.this);
                            // The update utility is started only from the permission callback for
                            // writing external storage. It receives the download address built
                            // from the response path, the release time, the notes and the
                            // mandatory flag.
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CoreActivity.ICheckSelfPermission() {
                                @Override
                                public void onRequestPermissionsResult(String permission) {
                                    updateManager.startUpdateInfo("https://www.app-host.example/" + res.body.appUpdateVo.androidUrl, res.body.appUpdateVo.androidDateTime, res.body.appUpdateVo.androidContent + "", res.body.isMandatoryUpdate, new UpdateUtil.IUpdateUtil() {
                                        @Override
                                        public void updateListener() {

                                        }

                                        @Override
                                        public void oncancel() {

                                        }
                                    });

                                }
                            });

                        } else {
                            toast("您已升级到最新版本");

                        }
                    }
                }
            }
        });
    }

    private void signOut() {
        // Resets the auto-login flag and drops the stored login response before the login screen
        // starts.
        CacheUtil.saveBoolean("isNeedAutoLogin", false);
        CacheUtil.saveObject("resLogin", null);
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the current task, so back
        // from the login screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        JPushInterface.stopPush(this);  //停止JPush服务,不再接收到推送
        startActivity(intent);
    }

    /**
     * Turns a byte count into a string with two decimals, rounded half up, in the first unit from
     * KB to TB that keeps the value under 1024. Example: 1572864 bytes is 1536 KB, so the KB test
     * fails and the result is "1.50MB". Anything under 1 MB stays in KB, so 512 bytes gives
     * "0.50KB".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {

            // Going through Double.toString gives BigDecimal the short decimal form of the double
            // rather than its full binary expansion before rounding.
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";

    }

    /**
     * One row: title, the text shown on its right, and whether the arrow is visible.
     */
    private class Setting {
        public String tittle, content;
        public boolean hasArrow;

        public Setting(String tittle, String content, boolean hasArrow) {
            this.tittle = tittle;
            this.content = content;
            this.hasArrow = hasArrow;
        }
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    public class CellAdapter extends RecyclerView.Adapter {
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        /**
         * Writes straight into dataSource and refreshes only that row; position must be within 0
         * to 4.
         */
        public void updateData(int position, String content) {
            dataSource.get(position).content = content;
            adapter.notifyItemChanged(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_personinfo_cell, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder h = (ViewHolder) holder;
            // Holders are reused, so the position is rewritten at each bind for the tap to report
            // the row now shown.
            h.position = position;
            Setting obj = dataSource.get(position);
            h.tittleTv.setText(obj.tittle);
            h.contentTv.setText(obj.content);
            if (obj.hasArrow) {
                h.arrow.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space the arrow takes.
                h.arrow.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return dataSource == null ? 0 : dataSource.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public int position;
            public RelativeLayout rootView;
            public ImageView arrow;
            public TextView tittleTv, contentTv;

            public ViewHolder(View itemView) {
                super(itemView);
                arrow = (ImageView) itemView.findViewById(R.id.adapter_personinfo_cell_right_arrow);
                contentTv = (TextView) itemView.findViewById(R.id.adapter_personinfo_cell_content);
                tittleTv = (TextView) itemView.findViewById(R.id.adapter_personinfo_cell_title);
                rootView = (RelativeLayout) itemView.findViewById(R.id.adapter_personinfo_cell_rootview);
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
                // A long click is consumed only if a listener exists and returns true; the
                // listener here returns false.
                return onRecyclerViewListener != null &&
                        onRecyclerViewListener.onItemLongClick(position);
            }
        }

    }


}
