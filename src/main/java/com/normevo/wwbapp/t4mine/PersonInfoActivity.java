/*
 * Shows and edits the logged-in user's profile as a six-row list: avatar, nickname, sex, birth
 * month, region and a password link. A row click records currentPosition and opens a picker, a
 * dialog or another screen. The chosen value comes back through a listener or onActivityResult and
 * goes to asyncData with its row index. asyncData sends that one field to the user-update request;
 * on success it writes the field into the application's login record, saves the record to the
 * cache and refreshes the row from dataSource. An avatar goes from the photo picker to the system
 * crop, then to upload, then to asyncData for row 0.
 */
package com.normevo.wwbapp.t4mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.util.CacheUtil;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterSearchCityApi;
import com.normevo.wwbapp.service.RequesterUpdateUserInfo;
import com.normevo.wwbapp.service.RequesterUploadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class PersonInfoActivity extends NavigationActivity {

    private RecyclerView mRecyclerview;
    private CellAdapter adapter;
    private MyLinearlayout layoutManager;
    private BottomSelectPop pop;//性别
    private BottomTimePickerDialog timePickerDialog;//年月
    private ChangeNameDialog changeNameDialog;
    private int pageno = 1;
    // 裁剪后图片的Uri
    private Uri uritempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personinfo);
        setTitle("个人资料");

        mRecyclerview = (RecyclerView) findViewById(R.id.activity_personinfo_recyclerview);
        mRecyclerview.setHasFixedSize(true);
        layoutManager = new MyLinearlayout(this);
        layoutManager.setOrientation(MyLinearlayout.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);

        // Order matters: OnYes maps the first entry to code "1", the second to "0" and any other
        // answer to "2", and onBindViewHolder maps these codes back to the same labels.
        ArrayList<String> sexList = new ArrayList<String>() {{
            add("男");
            add("女");
            add("不公开");
        }};
        timePickerDialog = new BottomTimePickerDialog(this);
        timePickerDialog.setListener(new BottomTimePickerDialog.onTimePickerChoose() {
            @Override
            public void OnChoose(final String date) {
                // The chosen date is both the value sent and the text shown, so the row displays
                // exactly what the picker returned.
                asyncData(currentPosition, date, date);
            }
        });

        pop = new BottomSelectPop(this, sexList);
        pop.setListener(new BottomSelectPop.OnPopSelectListener() {
            @Override
            public void OnYes(String answer) {
                // Example: picking the second entry sends sex "0", while the row is given the
                // picked label itself to display.
                String sexCode = answer.equals("男") ? "1" : (answer.equals("女") ? "0" : "2");
                asyncData(currentPosition, sexCode, answer);
            }
        });

        changeNameDialog = new ChangeNameDialog(this);
        changeNameDialog.setListener(new ChangeNameDialog.DialogButtonClick() {
            @Override
            public void OnLeftButtonClick() {
                changeNameDialog.dismiss();
            }

            @Override
            public void OnRightButtonClick(String name) {
                // An empty name is rejected before any request, and the dialog stays open because
                // only a successful response dismisses it.
                if (!TextUtils.isEmpty(name)) {
                    asyncData(currentPosition, name, name);
                } else {
                    toast("请填写姓名");
                }
            }
        });

        adapter = new CellAdapter();
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(final int position) {
                // Recorded before dispatch because the dialog listeners call asyncData with
                // currentPosition instead of receiving a position themselves.
                currentPosition = position;
                switch (position) {
                    case 0:
                        // Allows one photo with the camera enabled; the result arrives in
                        // onActivityResult under PhotoPicker.REQUEST_CODE and leads to the crop
                        // step.
                        PhotoPicker.builder()
                                .setPhotoCount(1)
                                .setShowCamera(true)
                                .setPreviewEnabled(true)
                                .start(PersonInfoActivity.this);
                        break;
                    case 1:
                        // The nickname is edited on its own screen; onResume copies the nickname
                        // from the login record back into row 1 when this screen returns.
                        startActivity(new Intent(PersonInfoActivity.this, ChangeNameActivity.class));
                        break;
                    case 2:
                        pop.show();
                        break;
                    case 3:
                        timePickerDialog.show();
                        break;
                    case 4:
                        Intent intent = new Intent(PersonInfoActivity.this, SearchCityActivity.class);
                        // onActivityResult matches request code 404 and expects result code 404
                        // with a "second" city entry in the data.
                        startActivityForResult(intent, 404);
                        break;
                    case 5:
                        final Intent changepassword = new Intent(PersonInfoActivity.this, ChangePassWardActivity.class);
                        startActivity(changepassword);
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        mRecyclerview.setAdapter(adapter);
        // Row order must match the indexes used by onItemClick, asyncData and onBindViewHolder: 0
        // avatar, 1 nickname, 2 sex, 3 birth month, 4 region, 5 password. Row 0 has empty text
        // because its holder shows only the icon.
        dataSource = new ArrayList<MyItem>() {{
            add(new MyItem("", "", null, false));
            add(new MyItem("昵称", ((NavitationApplication) getAct().getApplication()).getResLogin().body.nickName, null, true));
            // An empty string replaces a null or empty sex, so the switch in onBindViewHolder
            // always receives a non-null String; switching on a null String would throw.
            add(new MyItem("性别", TextUtils.isEmpty(((NavitationApplication) getAct().getApplication()).getResLogin().body.sex) ? "" : ((NavitationApplication) getAct().getApplication()).getResLogin().body.sex, null, true));
            add(new MyItem("出生年月", ((NavitationApplication) getAct().getApplication()).getResLogin().body.birthday, null, true));
            add(new MyItem("地区", ((NavitationApplication) getAct().getApplication()).getResLogin().body.city, null, true));
            add(new MyItem("修改密码", "", null, true));

        }};
        adapter.updateData(dataSource);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and on every return to this screen, so a nickname changed
        // in ChangeNameActivity shows up here. Only row 1 is refreshed.
        dataSource.get(1).content = ((NavitationApplication) getAct().getApplication()).getResLogin().body.nickName;
        adapter.notifyItemChanged(1);
    }

    /**
     * position picks the single Params field that carries content. showText is what the row
     * displays; it differs from content only for sex, where content is the code and showText the
     * label. On failure the server message is toasted, and a null response changes nothing.
     */
    public void asyncData(final int position, final String content, final String showText) {
        RequesterUpdateUserInfo req = new RequesterUpdateUserInfo();
        RequesterUpdateUserInfo.Params p = req.new Params();
        // Every optional field is reset to null so that only the field chosen by the switch below
        // carries a value.
        p.city = null;
        p.birthday = null;
        p.sex = null;
        p.nickName = null;
        p.icon = null;
        p.selfDescription = null;
        // The id and token from the stored login record identify the user to the update request.
        p.id = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        // Position 5 or -1 sets no field, so the request then carries only id and token.
        switch (position) {
            case 0:
                p.icon = content;
                break;
            case 1:
                p.nickName = content;
                break;
            case 2:
                p.sex = content;
                break;
            case 3:
                p.birthday = content;
                break;
            case 4:
                p.city = content;
                break;
        }
        req.setParams(p);
        showProgress();
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                hideProgress();
                if (response != null) {
                    RequesterUpdateUserInfo.Response res = (RequesterUpdateUserInfo.Response) response;
                    // Dialogs are closed only on success, so after a failed update the user's
                    // choice stays open to try again.
                    if (res.header.success) {
                        if (changeNameDialog.isShowing()) {
                            changeNameDialog.dismiss();
                        }
                        if (pop.isShowing()) {
                            pop.dismiss();
                        }
                        if (timePickerDialog.isShowing()) {
                            timePickerDialog.dismiss();
                        }
                        switch (position) {
                            case 0:
                                ((NavitationApplication) getAct().getApplication()).getResLogin().body.icon = content;
                                break;
                            case 2:
                                ((NavitationApplication) getAct().getApplication()).getResLogin().body.sex = content;
                                break;
                            case 3:
                                ((NavitationApplication) getAct().getApplication()).getResLogin().body.birthday = content;
                                break;
                            case 4:
                                ((NavitationApplication) getAct().getApplication()).getResLogin().body.city = content;
                                break;
                        }
                        // The whole login record is saved under the "resLogin" key after each
                        // successful change.
                        CacheUtil.saveObject("resLogin", ((NavitationApplication) getAct().getApplication()).getResLogin());
                        // For sex this is the label, not the code: the bind switch matches no code
                        // for it and shows it unchanged.
                        dataSource.get(position).content = showText;
                        adapter.notifyItemChanged(position);
                    } else {
                        toast(res.header.msg);
                    }
                }
            }
        });
    }

    /**
     * Stays -1 until the first row click, then holds the last clicked index.
     */
    private int currentPosition = -1;

    private void asyncUploadIcon(String icon) {
        RequesterUploadImage req = new RequesterUploadImage();
        req.file = "file://" + icon;
        showProgress();
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                hideProgress();
                if (response == null) {
                    toast("网络错误，请稍后再试");
                } else {
                    RequesterUploadImage.Response res = (RequesterUploadImage.Response) response;
                    if (res.list != null && res.list.size() == 1) {
                        asyncData(0, res.list.get(0), res.list.get(0));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closing the dialogs here means no dialog window stays attached to the destroyed
        // activity.
        super.onDestroy();
        if (pop != null) {
            pop.dismiss();
        }
        if (timePickerDialog != null) {
            timePickerDialog.cancel();
        }
        if (changeNameDialog != null) {
            changeNameDialog.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's own request code and 666 are both handled as a photo pick; any result other
        // than RESULT_OK is ignored.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666)) {
            if (data != null) {
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // Only a single selected photo continues to the crop step.
                if (photos.size() == 1) {
                    String photoPath = photos.get(0);
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File file = new File(photoPath);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The crop output always goes to small.jpg at the external storage root,
                        // so each crop overwrites the last one. uritempFile keeps this location
                        // for the 403 result.
                        File smallFile = new File(Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
                        String authority = getApplicationInfo().packageName + ".provider";
                        Uri photoFile = FileProvider.getUriForFile(getApplicationContext(), authority, file);
                        uritempFile = Uri.fromFile(smallFile);
                        intent.setDataAndType(photoFile, "image/*");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    } else {
                        intent.setDataAndType(Uri.parse("file://" + photoPath), "image/*");
                        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
                    }
                    // These extras ask the crop activity for a square 1:1 area, scaled to 340 by
                    // 340 pixels.
                    intent.putExtra("crop", "true");
                    intent.putExtra("scale", true);
                    intent.putExtra("scaleUpIfNeeded", true);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 340);
                    intent.putExtra("outputY", 340);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
                    // The bitmap is also requested in the result data, but the 403 branch reads
                    // only the file at uritempFile.
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 403);
                }
            }
        } else if (requestCode == 404 && resultCode == 404) {
            // "first" is read, but only second.name is sent and shown as the region.
            RequesterSearchCityApi.List first = (RequesterSearchCityApi.List) data.getSerializableExtra("first");
            RequesterSearchCityApi.List second = (RequesterSearchCityApi.List) data.getSerializableExtra("second");
            asyncData(4, second.name, second.name);
        } else if (requestCode == 403 && resultCode == RESULT_OK) {
            asyncUploadIcon(uritempFile.getPath());
        }
    }


    private ArrayList<MyItem> dataSource = new ArrayList<>();

    /**
     * Holds one row: name is the title, content the right-hand text, and hasArrow decides whether
     * the arrow shows.
     */
    private class MyItem {
        public String name = "";
        public String content = "";
        public Class cls;
        public Boolean hasArrow = false;

        public MyItem(String name, String content, Class cls, boolean hasArrow) {
            this.name = name;
            this.content = content;
            this.cls = cls;
            this.hasArrow = hasArrow;
        }
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /**
     * Renders dataSource with two layouts: row 0 gets the avatar head and every other row a title,
     * content and arrow. Clicks go back through onRecyclerViewListener with the row index.
     */
    public class CellAdapter extends RecyclerView.Adapter {

        private List<MyItem> list;
        private OnRecyclerViewListener onRecyclerViewListener;
        public final int ITEM_HEAD = 100;
        public final int ITEM_BODY = 101;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        public CellAdapter() {
        }

        /**
         * The list is kept by reference, so later edits to dataSource followed by
         * notifyItemChanged appear without calling this again.
         */
        public void updateData(List<MyItem> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == ITEM_HEAD) {
                View viewBody = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_personinfo_head_cell, null);
                holder = new ViewHolderHead(viewBody);
            } else {
                View viewBody = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_personinfo_cell, null);
                holder = new ViewHolder(viewBody);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The head reloads the icon from the login record, not from the list. After asyncData
            // stores a new icon, notifyItemChanged(0) therefore reloads it. The image is cropped
            // to a circle, and ic_default_icon is shown if loading fails.
            if (getItemViewType(position) == ITEM_HEAD) {
                final ViewHolderHead h = (ViewHolderHead) holder;
                GlideCircleTransform glideRoundTransform = new GlideCircleTransform(getAct());
                Glide.with(getAct())
                        .load("https://www.media-host.example/"
                                + ImageLoadUtil.load256Image(((NavitationApplication)getAct().getApplication()).getResLogin().body.icon))
                        .error(R.mipmap.ic_default_icon)
                        .transform(new BitmapTransformation[]{glideRoundTransform})
                        .into(h.icon);
            } else {
                ViewHolder h = (ViewHolder) holder;
                // Holders are reused, so the row index is stored again on every bind for the click
                // handlers to report.
                h.position = position;
                String name = list.get(position).name;
                h.tittleTv.setText(name);
                if (list.get(position).hasArrow) {
                    h.arrow.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the arrow but keeps its layout space, unlike GONE.
                    h.arrow.setVisibility(View.INVISIBLE);
                }
                // Row 2 turns a stored sex code into its label, e.g. "1" becomes the first
                // option's label. An empty string stays empty, and a label already stored by
                // asyncData matches no case and passes through unchanged.
                if (position==2){
                    String content = list.get(position).content;
                    switch (content){
                        case "":
                            content="";
                            break;
                        case "0":
                            content="女";
                            break;
                        case "1":
                            content="男";
                            break;
                        case "2":
                            content="不公开";
                            break;
                    }
                    h.contentTv.setText(content);
                }else {
                    h.contentTv.setText(list.get(position).content);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only index 0 uses the head layout.
            return position == 0 ? ITEM_HEAD : ITEM_BODY;
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until updateData supplies a list.
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public RelativeLayout rootView;
            public TextView tittleTv, contentTv;
            public ImageView arrow;
            public int position;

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
                return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(position) : false;
            }
        }

        class ViewHolderHead extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public View rootView;
            public ImageView icon;

            /**
             * This is never assigned, so it keeps its default of 0, which is the head row's index;
             * a head click therefore reaches onItemClick with 0.
             */
            public int position;

            public ViewHolderHead(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.adapter_personinfo_head_cell_headicon);
                rootView = itemView.findViewById(R.id.adapter_personinfo_head_rootview);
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
                return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(position) : false;
            }
        }
    }
}
