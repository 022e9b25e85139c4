/*
 * Builds a swipe guide through SlidePageComponent inside a RelativeLayout. It has four full-screen
 * image pages, then an inflated page holding a join button. Tapping join opens LoginPageActivity
 * and finishes this screen. Push delivery is stopped when the screen is created.
 */
package com.normevo.wwbapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavobex.alib.ui.DefaultActivity;
import cn.quavobex.alib.ui.SlidePageComponent;
import cn.jpush.android.api.JPushInterface;

public class LoddingActivity extends DefaultActivity {
	private TextView mJoin;
	private RelativeLayout mViewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lodding);

		mViewpager = (RelativeLayout) findViewById(R.id.activity_lodding_viewpager);
		// Pages are registered through addPage below, with the join page added last after the four
		// images.
		SlidePageComponent sp = new SlidePageComponent(this, mViewpager);
		ImageView iv1 = new ImageView(this);
		iv1.setBackgroundResource(R.mipmap.loadding_imag_new1);
		// MATCH_PARENT both ways so each image fills its page, and the picture is set as the
		// background.
		iv1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Stops push delivery from the push library while this guide runs. Nothing in this class
		// restarts it.
		JPushInterface.stopPush(this);

		ImageView iv2 = new ImageView(this);
		iv2.setBackgroundResource(R.mipmap.loadding_imag_new2);
		iv2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView iv3 = new ImageView(this);
		iv3.setBackgroundResource(R.mipmap.loadding_imag_new3);
		iv3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView iv4 = new ImageView(this);
		iv4.setBackgroundResource(R.mipmap.loadding_imag_new4);
		iv4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// With a null parent, the layout_ attributes on the XML root are not applied at inflation
		// time.
		View joinPage = LayoutInflater.from(this).inflate(R.layout.lodding3, null);
		mJoin = (TextView) joinPage.findViewById(R.id.join);
		sp.addPage(iv1);
		sp.addPage(iv2);
		sp.addPage(iv3);
		sp.addPage(iv4);
		sp.addPage(joinPage);
		// finish() drops the guide so back from the login page does not return to it.
		mJoin.setOnClickListener(v -> {
			Intent intent = new Intent(this, LoginPageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
