/*
 * Builds a post-composer screen where the user writes text and picks up to nine images, which are
 * shown in a four-column grid with a trailing add tile. The header shows the nickname, member
 * flag, city and avatar taken from the login response held by the application. Pressing the
 * publish button first uploads any selected images as one semicolon-joined string of file paths.
 * The server's returned names are joined with commas and sent, with the text, user id and token,
 * in a thread-creation request. The imageList is shared state: the picker result appends to it,
 * the adapter reads it to draw tiles, and a long-press dialog removes from it.
 */
package com.normevo.wwbapp.t3social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.ui.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.ImgsObject;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.ViewPagerImgsActivity;
import com.normevo.wwbapp.service.RequesterAddForumThreadsApi;
import com.normevo.wwbapp.service.RequesterUploadImage;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class ReleaseSocialActivity extends NavigationActivity{
    private RecyclerView mRecyclerview;
    private EditText mContent;
    private TextView mLocation;
    private TextView mName;
    private ImageView mFlag;
    private ImageView mIcon;
    private GridLayoutManager layoutManager;
    private CellAdapter adapter;
    /**
     * Local image paths in display order; its size decides the tile count, the picker limit and
     * whether upload is skipped.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * One circular transform instance, reused for the avatar load.
     */
    private GlideCircleTransform gct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasesocial);


        gct = new GlideCircleTransform(this);

        mRecyclerview = (RecyclerView)findViewById(R.id.activity_releasesocial_recyclerview);
        mContent = (EditText)findViewById(R.id.activity_releasesocial_content);
        mLocation = (TextView)findViewById(R.id.activity_releasesocial_location);
        mName = (TextView)findViewById(R.id.activity_releasesocial_name);
        mFlag = (ImageView)findViewById(R.id.activity_releasesocial_flag);
        mIcon = (ImageView)findViewById(R.id.activity_releasesocial_icon);
        setTitle("发布信息");
        rightTextView.setText("发布");
        rightTextView.setTextColor(Color.parseColor("#383838"));
        rightTextView.setVisibility(View.VISIBLE);

        // Four columns, so up to ten tiles wrap into rows; for example, five images plus the add
        // tile give six tiles on two rows.
        layoutManager = new GridLayoutManager(ReleaseSocialActivity.this,4);
        mRecyclerview.setLayoutManager(layoutManager);
        mRecyclerview.setHasFixedSize(true);
        adapter = new CellAdapter();
        mRecyclerview.setAdapter(adapter);
        // Publishing always goes through uploadImage, which reaches asyncRelease either at once or
        // from the upload callback.
        rightTextView.setOnClickListener(view -> uploadImage());
        // Reads the cached login response for the header, so this screen expects a completed login
        // before it opens.
        mName.setText(((NavitationApplication)getAct().getApplication()).getResLogin().body.nickName);
        if(((NavitationApplication)getAct().getApplication()).getResLogin().body.isMember){
            mFlag.setImageResource(R.mipmap.my_isvip_true);
        }
        else{
            mFlag.setImageResource(R.mipmap.my_isvip_false);
        }

        mLocation.setText(((NavitationApplication)getAct().getApplication()).getResLogin().body.city);

        // The icon field is a relative path, appended to the fixed server base before Glide loads
        // and crops it to a circle.
        Glide.with(this).load("https://www.app-server.example/" + ((NavitationApplication)getAct().getApplication()).getResLogin().body.icon)
                .transform(gct).placeholder(R.mipmap.ic_default_icon).into(mIcon);
    }
    //开始异步上传动态
    private void asyncRelease(String imgs){
        // The blank-text check runs here, so when images are selected it runs only after the
        // upload request has returned.
        String content = mContent.getText().toString();
        if(content.trim().length() == 0){
            toast("请填写您想发布的问题");
        }
        else{
            RequesterAddForumThreadsApi req = new RequesterAddForumThreadsApi();
            RequesterAddForumThreadsApi.Params params = req.new Params();
            params.imgs = imgs;
            params.createClientId = ((NavitationApplication)getAct().getApplication()).getResLogin().body.id;
            params.content = content;
            params.token = ((NavitationApplication)getAct().getApplication()).getResLogin().body.token;
            req.setParams(params);
            showProgress();
            // The progress indicator is hidden first in every case; a null response leaves the
            // screen open with no message.
            req.async(ReleaseSocialActivity.this, result -> {
                hideProgress();
                RequesterAddForumThreadsApi.Response response = (RequesterAddForumThreadsApi.Response) result;
                if(response != null && response.header.success){
                    toast("发布成功");
                    closeSoftInput();
                    // Returns result code 234 with no intent data to the caller before closing.
                    setResult(234, null);
                    finish();
                }
                else{
                    if(response != null){
                        toast(response.header.msg);
                    }
                }
            });
        }
    }
    private void uploadImage(){
        if(imageList.size() == 0){
            asyncRelease("");
        }
        else{
            StringBuffer imgs = new StringBuffer();
            for (String str : imageList) {
                if(!str.startsWith("file://")){
                    str = "file://" + str;
                }
                imgs.append(str);
                imgs.append(";");
            }
            // Drops the trailing semicolon; the list is non-empty here, so the buffer always ends
            // with one.
            if(imgs.length() > 1){
                imgs.delete(imgs.length() - 1, imgs.length());
            }
            RequesterUploadImage req = new RequesterUploadImage();
            req.file = imgs.toString();
            showProgress();
            req.async(ReleaseSocialActivity.this, result -> {
                hideProgress();
                RequesterUploadImage.Response response = (RequesterUploadImage.Response) result;
                if(response == null){
                    toast("图片上传失败，请重新上传");
                }
                else{
                    // An empty or missing name list counts as a failed upload, the same as a null
                    // response.
                    if(response.list != null && response.list.size() > 0){
                        // Joins the returned names with commas, e.g. ["x","y"] gives "x,y", which
                        // becomes the imgs parameter of the post.
                        StringBuffer sb = new StringBuffer();
                        for (String str : response.list) {
                            sb.append(str);
                            sb.append(",");
                        }
                        if(sb.length() > 0){
                            sb.delete(sb.length() - 1, sb.length());
                        }
                        asyncRelease(sb.toString());
                    }
                    else{
                        toast("图片上传失败，请重新上传");
                    }
                }
            });
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts successful results from either the picker's own request code or 666, and appends
        // every path in the SELECTED_PHOTOS extra.
        if (resultCode == Activity.RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE ||
                requestCode == 666)) {
            List<String> list;
            if(data != null){
                list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                for (String item : list) {
                    imageList.add(item);
                }
            }
            // Redraws the whole grid, which also removes the add tile once nine images are
            // reached.
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Draws one tile per image plus, below nine images, an add tile at the end.
     */
    class CellAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_releasesocial_image_cell, null);
            return new ViewHolder(view);
        }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ViewHolder cell = (ViewHolder)holder;
                cell.position = position;
                // Only the extra last position equals the list size, so this branch is the add
                // tile.
                if(position == imageList.size()){
                    cell.mImage.setImageResource(R.mipmap.image_add);
                    // The picker is capped at the remaining slots, e.g. with three images chosen
                    // it allows six more.
                    cell.mImage.setOnClickListener(view -> PhotoPicker.builder()
                            .setPhotoCount(9 - imageList.size())
                            .setShowCamera(true)
                            .setPreviewEnabled(true)
                            .start(ReleaseSocialActivity.this));
                    // Holders are recycled, so a former image tile's delete listener must be
                    // cleared from the add tile.
                    cell.mImage.setOnLongClickListener(null);
                }
                else{
                    Glide.with(ReleaseSocialActivity.this).load(imageList.get(position)).placeholder(R.mipmap.ic_error)
                            .into(cell.mImage);
                    // Opens a full-screen viewer over all images, passing each with its index and
                    // the total count.
                    cell.mImage.setOnClickListener(view -> {

                        ArrayList<ImgsObject> imgs = new ArrayList<>();
                        for(int i = 0;i<imageList.size();i++){
                            ImgsObject imgsObject = new ImgsObject();
                            imgsObject.index = i;
                            imgsObject.name = "";
                            imgsObject.totalSize = imageList.size();
                            imgsObject.uri = imageList.get(i);
                            imgs.add(imgsObject);
                        }
                        // The viewer's start index is a static field set before launch, and it is
                        // one-based: tapping position 0 sets 1.
                        ViewPagerImgsActivity.currentIndex = position + 1;
                        startActivity(ViewPagerImgsActivity.createIntent(getAct(), imgs));
                        getAct().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    });
                    // A confirmed long press removes the image at the position captured when this
                    // tile was bound, then redraws the grid.
                    cell.mImage.setOnLongClickListener(view -> {
                        new AlertDialog.Builder(getActivity()).setMessage("您确定删除该张图片嘛？")
                                .setPositiveButton("确定", (dialogInterface, i) -> {
                                    imageList.remove(position);
                                    adapter.notifyDataSetChanged();
                                }).setNegativeButton("取消", (dialogInterface, i) -> {

                                }).setTitle("提示").show();
                        return true;
                    });
                }
            }

            @Override
            public int getItemCount() {
                // Below nine images one extra tile is added for the add button, e.g. 4 images give
                // 5 tiles, while 9 images give exactly 9.
                return imageList.size() < 9 ? imageList.size() + 1 : imageList.size();
            }
        class ViewHolder extends RecyclerView.ViewHolder{
            public int position;
            public ImageView mImage;
            public ViewHolder(View itemView) {
                super(itemView);
                // Each tile holds a single ImageView, which is used both for the add button and
                // for image thumbnails.
                mImage = (ImageView)itemView.findViewById(R.id.adapter_releasesocial_image);
            }
        }
    }
}
