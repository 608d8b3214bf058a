/*
 * Shows three pages of hazard lists (DangerListFragment types 1, 2 and 3) in a ViewPager, with a
 * row of radio buttons and a cursor image that slides under the selected one. onCreate injects the
 * views, builds the pager and then sizes the cursor to a third of the screen width. A swipe or a
 * tab tap both lead to onPageSelected, which slides the cursor from the slot in currIndex to the
 * new slot and checks the matching button. The title's right button opens NewDangerActivity with
 * request code 111, and an OK result reloads only the first page.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravotix.android.common.util.DensityUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ContentView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_dangerfind)
public class DangerFindActivity extends FragmentActivity {
	@ViewInject(R.id.actvity_attend_pager)
	private ViewPager mPager;
	private List<Fragment> listViews;
	/**
	 * Slot the cursor was last moved to; onPageSelected reads it to pick the start of the slide
	 * and then overwrites it.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * One third of the screen width in pixels, set in initImageView; slot n of the cursor starts
	 * at n * imagewidth.
	 */
	private int imagewidth;
	/**
	 * Kept as a field so onActivityResult can reload the type 1 page after a new hazard is
	 * published.
	 */
	private DangerListFragment view1;
	@ViewInject(R.id.cursor)
	private ImageView cursor;// 动画图片
	@ViewInject(R.id.danger_find_unhandle)
	private RadioButton unhandle;// 未整改按钮
	@ViewInject(R.id.danger_find_handled)
	private RadioButton handled;// 已整改按钮
	@ViewInject(R.id.danger_find_nothiddem)
	private RadioButton nothiddem;// 未发现按钮
	@ViewInject(R.id.title_right)
	private ImageButton publish;// 发布按钮
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before initView, which reads the injected pager, cursor and buttons.
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * 初始化未整改，已整改，未发现三个页面
	 */
	private void initViewPager() {
		publish.setVisibility(View.VISIBLE);
		publish.setImageResource(R.drawable.publish);
		listViews = new ArrayList<Fragment>();
		view1 = new DangerListFragment();
		// The type has to be set before the pager creates the fragment's view, because
		// DangerListFragment hands it to its presenter in onCreateView.
		view1.setType(1);
		DangerListFragment view2 = new DangerListFragment();
		view2.setType(2);
		DangerListFragment view3 = new DangerListFragment();
		view3.setType(3);
		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);

		// The fragments are built here and the adapter only hands them back by position, so page n
		// is always the fragment added n-th.
		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
				listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initImageView() 
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Integer division, e.g. a 1080 px screen gives 360 px per slot and 1081 px also gives
		// 360.
		imagewidth = screenW / 3;// 设置图片大小
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imagewidth, DensityUtils.dip2px(getResources(),getResources().getDimension(R.dimen.line_height)));
		cursor.setLayoutParams(lp);
	}

	private void initView() 
	{
		((TextView)findViewById(R.id.tv_title)).setText(R.string.homeWorld_hiddentroublefound);
		initViewPager();
		initImageView();
	}

	/**
	 * 选项卡Adapter
	 * 
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter 
	{
		private List<Fragment> mListViews;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> mListViews) 
		{
			super(fm);
			this.mListViews = mListViews;
		}

		@Override
		public Fragment getItem(int position) 
		{
			return mListViews.get(position);
		}

		@Override
		public int getCount() 
		{
			return mListViews.size();
		}
	}
	
	/**
	 * Only onPageSelected acts; the cursor moves once per completed page change, not while
	 * dragging.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
			
		}

		@Override
		public void onPageSelected(int position)
		{
			// The slide is chosen from the pair (currIndex, position); offsets are pixels from the
			// cursor's layout position, so with imagewidth 360, going from page 2 to page 1 slides
			// from 720 to 360.
			Animation animation = null;
			switch (position) 
			{
			case 0:
				if (currIndex == 1) 
				{ 
					animation = new TranslateAnimation(imagewidth, 0, 0, 0);
					
				} 
				else if (currIndex == 2) 
				{
					animation = new TranslateAnimation(2 * imagewidth, 0, 0, 0);
				}
				// Checking the button here keeps the tab row in step when the page was changed by
				// swiping.
				unhandle.toggle();
		    	break;
			case 1:
				if (currIndex == 0) 
				{
					animation = new TranslateAnimation(0, imagewidth, 0, 0);
				} 
				else if (currIndex == 2) 
				{
					animation = new TranslateAnimation(imagewidth *2, imagewidth, 0, 0);
				}
				handled.toggle();
				break;
			case 2:
				if (currIndex == 0) 
				{
					animation = new TranslateAnimation(0, imagewidth *2, 0, 0);
				} 
				else if (currIndex == 1)
				{
					animation = new TranslateAnimation(imagewidth, imagewidth *2, 0, 0);
				}
				nothiddem.toggle();
				break;
			default:
				break;
			}
			// Stored before the animation starts so the next selection slides from this slot.
			currIndex = position;
			// The cursor's layout position never changes, so every slide starts at the previous
			// slot's offset and only the fill-after keeps it shown there.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
		
	}
	
	/**
	 * One handler for the three tabs, the back button and the publish button.
	 */
	@OnClick(value={R.id.danger_find_unhandle,R.id.danger_find_handled,R.id.danger_find_nothiddem,R.id.title_back,R.id.title_right})
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.danger_find_unhandle:
			// Changing the page also fires onPageSelected, which slides the cursor; the toggle
			// here checks the tapped button.
			mPager.setCurrentItem(0);
			unhandle.toggle();
			break;
		case R.id.danger_find_handled:
			mPager.setCurrentItem(1);
			handled.toggle();
			break;
		case R.id.danger_find_nothiddem:
			mPager.setCurrentItem(2);
			nothiddem.toggle();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			Intent intent = new Intent(this,NewDangerActivity.class);
			// Code 111 is the one onActivityResult checks before reloading.
			startActivityForResult(intent, 111);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the type 1 page is refreshed, and only when NewDangerActivity returned RESULT_OK.
		if(requestCode == 111 && resultCode == RESULT_OK)
		{
			view1.retryLoading();
		}
	}
}
