/*
 * Supplies teacher cards to a LinearAdapter consumer. Each getView call inflates a fresh card,
 * sizes it to a quarter of the screen width, and fills it with a circular avatar, description and
 * name from the current list. Screen width and the circle transform are captured once in the
 * constructor. setList only swaps the list reference and notifies nothing.
 */
package com.normevo.wwbapp.t1main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexTutorApi;
import com.normevo.wwbapp.t1main.view.LinearAdapter;

import java.util.List;

@Deprecated
public class LinearTeacherAdapter implements LinearAdapter
{
	private List<RequesterIndexTutorApi.List> list;
	private Context context;
	private GlideCircleTransform gct;
	private int windowWidth;
	public void setList(List<RequesterIndexTutorApi.List> list)
	{
		this.list = list;
	}

	public LinearTeacherAdapter(Context c)
	{
		context = c;
		gct = new GlideCircleTransform(context);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The width is read once in pixels, so a later change in display width is not reflected in
		// card sizes.
		windowWidth = windowManager.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public View getView(int position)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.home_teacher_item, null);
		ViewHolder vh = new ViewHolder(view);
		RequesterIndexTutorApi.List obj = list.get(position);
		// Four cards span the screen width, e.g. a 1080 px wide display gives cards 270 px wide.
		view.setLayoutParams(new ViewGroup.LayoutParams(windowWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
		Glide.with(context).load("https://www.lessonapp.example/" + ImageLoadUtil.load256Image(obj.headImg)).transform(gct).error(R.mipmap.ic_default_icon).into(vh.mIcon);
		vh.mDesc.setText(obj.description);
		vh.mName.setText(obj.tutorName);
		return view;
	}

	public class ViewHolder
	{
		private TextView mDesc, mName;
		private ImageView mIcon;
		public ViewHolder(View v)
		{
			mDesc = (TextView) v.findViewById(R.id.home_teacher_item_desc);
			mName = (TextView) v.findViewById(R.id.home_teacher_item_name);
			mIcon = (ImageView) v.findViewById(R.id.home_teacher_item_icon);
		}
	}
}
