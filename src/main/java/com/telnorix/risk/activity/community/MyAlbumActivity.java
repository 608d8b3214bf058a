/*
 * Pages through a topic's pictures full screen. The picture list and starting index come from the
 * "pic" and "position" extras, and blank URLs are dropped before the adapter is built. The pager
 * uses a zoom-in transition, and a 1-based page number is shown next to the total and updated on
 * every page change.
 */
package com.telnorix.risk.activity.community;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.viewpager.JazzyViewPager;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.community.AlbumAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈 图片浏览
 * 
 */
public class MyAlbumActivity extends BaseActivity {
	@ViewInject(R.id.album_pagemark)
	private TextView pagemark; // 当前图片数
	@ViewInject(R.id.album_total)
	private TextView totalTextView; // 总图片数
	@ViewInject(R.id.contentPager)
	private JazzyViewPager pager;
	private AlbumAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_album, R.string.app_name);

		ViewUtils.inject(this);

		showPage();

		initView();
	}

	/**
	 * Applies the transition effect and a 30-pixel gap between pages.
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		pager.setTransitionEffect(effect);
		pager.setPageMargin(30);
	}

	private void initView() {
		setupJazziness(JazzyViewPager.TransitionEffect.ZoomIn);
		Bundle bundle = getIntent().getExtras();
		String[] pics = bundle.getStringArray("pic");
		//去除空的图片
		List<String> albums=new ArrayList<String>();
		// A missing or null "pic" array, which the originating screen may pass, gives an empty
		// album.
		for (int i = 0; pics != null && i < pics.length; i++) {
			if(!StringUtils.isBlank(pics[i]))
				albums.add(pics[i]);
		}
		adapter=new AlbumAdapter(this, albums,pager);
		pager.setAdapter(adapter);
		// The counter is 1-based, so position 0 shows "1", and three pictures show "/3" as the
		// total.
		pager.setCurrentItem(bundle.getInt("position"));
		pagemark.setText( (bundle.getInt("position")+1)+"");
		totalTextView.setText("/"+adapter.getCount());
		// Only onPageSelected matters here: it keeps the counter in step as the user swipes.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int i) {
				pagemark.setText( (i+1)+"");
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}


}
