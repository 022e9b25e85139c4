/*
 * Deprecated home-screen row that lists tutors in a LinearListView and opens TeacherDetailActivity
 * for the tapped one. setList must be called before setData, which hands the list to
 * LinearTeacherAdapter, redraws the view and registers the click handler.
 */
package com.normevo.wwbapp.t1main;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexTutorApi;
import com.normevo.wwbapp.t1main.view.LinearListView;

import java.util.ArrayList;

@Deprecated
public class TeacherHolder extends BaseViewHolder {

	private LinearListView mListView;
	private ArrayList<RequesterIndexTutorApi.List> list;
	private LinearTeacherAdapter adapter;
	private Context context;
	
	public void setList(ArrayList<RequesterIndexTutorApi.List> list){
		this.list = list;
	}
	
	public TeacherHolder(View itemView,Context context) {
		super(itemView);
		this.context = context;
		mListView = (LinearListView) itemView.findViewById(R.id.home_teacher_listview);
		adapter = new LinearTeacherAdapter(itemView.getContext());
		mListView.setAdapter(adapter);
	}

	@Override
	void setData() {
		adapter.setList(list);
		mListView.refreshData();
		mListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClicked(View view, Object item, final int position) {
				// Sends the tapped tutor under "teacher_detail", the key TeacherDetailActivity
				// reads for its id and header image.
				Intent i = new Intent(context,TeacherDetailActivity.class);
				i.putExtra("teacher_detail",list.get(position));
				context.startActivity(i);
			}
		});
	}
}
