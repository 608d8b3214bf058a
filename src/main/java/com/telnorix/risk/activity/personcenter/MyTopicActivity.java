/*
 * Shows the user's own topics on two swipeable pages, class circle first and topic circle second,
 * each a TopicListFragment given a type. A swipe or a tap on a radio button ends in
 * onPageSelected, which checks the matching button, slides the half-width cursor and records
 * currIndex. onActivityResult then uses currIndex to pick the fragment whose opened row the detail
 * screen is answering for.
 */
package com.telnorix.risk.activity.personcenter;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravotix.android.common.util.DensityUtils;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ContentView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.model.TopicContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的话题: the user's own posts, class circle (type 2) and topic circle (type 1) on two pages.
 * The detail screen is started by the fragments through this activity (request 201), so its result
 * is handled here for the page on screen.
 */
@ContentView(R.layout.activity_mytopic)
public class MyTopicActivity extends FragmentActivity {
	/**
	 * Request code for the detail screen; onActivityResult acts on it only with RESULT_OK, which
	 * updates the row, or with result 100, which removes it.
	 */
	public static final int DETAILS = 201;
	@ViewInject(R.id.actvity_attend_pager)
	private ViewPager mPager;
	/**
	 * Index 0 is the type-2 class circle page and index 1 the type-1 topic circle page, the same
	 * order as the pager positions and currIndex.
	 */
	private List<TopicListFragment> listViews;
	/**
	 * Starts at 0 to match setCurrentItem(0), because the listener is set only after that call;
	 * after that, only onPageSelected changes it.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Half the screen width in pixels, used both as the cursor width and as the distance the
	 * cursor slides; a 1080-pixel screen gives 540.
	 */
	private int imagewidth;
	@ViewInject(R.id.cursor)
	private ImageView cursor;// 动画图片
	@ViewInject(R.id.classcircle)
	private RadioButton classCircle;// 班级圈按钮
	@ViewInject(R.id.topiccircle)
	private RadioButton topicCircle;// 话题圈按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mPager, cursor and both radio buttons are set only through their @ViewInject
		// annotations, so injection must run before initView uses them.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.mytopic);
		initViewPager();
		initImageView();
	}

	/**
	 * 初始化班级圈，话题圈两个页面
	 */
	private void initViewPager() {
		listViews = new ArrayList<TopicListFragment>();
		TopicListFragment classCircleList = new TopicListFragment();
		classCircleList.setType(2);
		TopicListFragment topicCircleList = new TopicListFragment();
		topicCircleList.setType(1);
		listViews.add(classCircleList);
		listViews.add(topicCircleList);

		// getItem hands back the fragments from listViews, the same objects onActivityResult
		// reads.
		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Two tabs, so the cursor is half the screen wide.
		imagewidth = screenW / 2;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imagewidth,
				DensityUtils.dip2px(getResources(), getResources().getDimension(R.dimen.line_height)));
		cursor.setLayoutParams(lp);
	}

	/**
	 * 选项卡Adapter
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private List<TopicListFragment> mListViews;

		public MyPagerAdapter(FragmentManager fm, List<TopicListFragment> mListViews) {
			super(fm);
			this.mListViews = mListViews;
		}

		@Override
		public Fragment getItem(int position) {
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Page 0 sits at x 0 and page 1 at x imagewidth; the cursor slides between them.
			Animation animation;
			// Back to page 0 the cursor runs from imagewidth to 0, for example 540 to 0; to page 1
			// it runs the other way.
			if (position == 0) {
				animation = new TranslateAnimation(imagewidth, 0, 0, 0);
				classCircle.setChecked(true);
			} else {
				animation = new TranslateAnimation(0, imagewidth, 0, 0);
				topicCircle.setChecked(true);
			}
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	@OnClick(value = { R.id.classcircle, R.id.topiccircle, R.id.title_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classcircle:
			// Changing the page calls onPageSelected, which moves the cursor and checks the
			// button.
			mPager.setCurrentItem(0);
			break;
		case R.id.topiccircle:
			mPager.setCurrentItem(1);
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The row that was opened is the one the page on screen remembered in position.
		TopicListFragment fragment = listViews.get(currIndex);
		// Only a row whose id matches the id extra is changed, so a reply about another row is
		// ignored.
		if (requestCode == DETAILS && resultCode == RESULT_OK) {
			TopicContent item = fragment.adapter.getItem(fragment.position);
			if (StringUtils.isEquals(data.getStringExtra("id"), item.getId())) {
				item.setIsLike(data.getBooleanExtra("isLike", false));
				item.setLike(data.getStringExtra("count"));
				item.setComment(data.getStringExtra("comment"));
				// Refreshes the list so the new like state, count and comment show.
				fragment.adapter.notifyDataSetChanged();
			}
		} else if (requestCode == DETAILS && resultCode == 100) {
			// 话题已删除
			if (StringUtils.isEquals(data.getStringExtra("id"),
					fragment.adapter.getItem(fragment.position).getId())) {
				fragment.adapter.removeItem(fragment.position);
			}
		}
	}
}
