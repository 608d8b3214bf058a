/*
 * Builds the home tab that lists the app's feature entries and sends a tap on each entry to its
 * screen. onCreateView inflates the layout and keeps its root. onActivityCreated then looks up the
 * entry views in that root, sets the title, hides the back button and gives each entry a click
 * listener. The listener picks the target by the tapped view's id: most entries open a native
 * activity, while three open NewWebActivity with a page address in the "url" extra. For a user of
 * class "1", the post id decides whether the class entry or the hazard statistics entry is shown.
 */
package com.telnorix.risk.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.BabyCourseEditActivity;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.VideoGameListActivity;
import com.telnorix.risk.activity.attendance.AttendanceDateListActivity;
import com.telnorix.risk.activity.community.TopicListActivity;
import com.telnorix.risk.activity.community.TopicTypeActivity;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.activity.hiddendanger.NewfindingActivity;
import com.telnorix.risk.activity.securitycheck.SecurityCheckMainAcitivty;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.UserInfo;

/**
 * Holds only view references and the user info that is read each time onActivityCreated runs.
 */
public class HomeWorldFragment extends Fragment {
	
	/**
	 * Root of the inflated layout; every findViewById below goes through it, so onCreateView must
	 * set it before init_homeWorldValues runs.
	 */
	private View fragment_homeWorld_layout;
	
	private LinearLayout layout_schedule;//课程表
	
	private LinearLayout layout_cookbook;//每日食谱
	
	private LinearLayout layout_schoolabout;//学校简介
	
	private LinearLayout layout_topiccircle;//话题圈
	
	private LinearLayout layout_hideStatistics;//隐患统计
	private LinearLayout layout_hideRectify;//隐患整改
	private LinearLayout layout_hidefound;//隐患查找
	private LinearLayout layout_paradise;//游乐园
	private LinearLayout layout_classring;//班级圈
	private LinearLayout layout_classmembers;//班级成员
	private LinearLayout layout_checkingin;//考勤签到
	/**
	 * Only shown or hidden by user type; it gets no click listener, so tapping it does nothing
	 * here.
	 */
	private LinearLayout layout_myclass;//我的班级
	private LinearLayout layout_safecheck;//校园安检
	
    private UserInfo userinfo;
    
    private TitleView titleView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		fragment_homeWorld_layout = inflater.inflate(R.layout.fragment_homeworld, container, false);
		return  fragment_homeWorld_layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the root view already exists.
		init_homeWorldValues();
    }
	
	//初始化“我的” 标签页面的控件
	private void init_homeWorldValues(){
		// UserInfo is built from the host activity, which is attached by this point.
		userinfo = new UserInfo(getActivity());
		
		//设置标题
		String titleContext = getResources().getString(R.string.homeWorld_tvTitle);
		// The title view and back button are looked up in the fragment's own layout, not the
		// activity's.
		TextView tv_title = (TextView) fragment_homeWorld_layout.findViewById(R.id.tv_title);
		tv_title.setText(titleContext);
		
		//标题栏的 返回按键隐藏
		fragment_homeWorld_layout.findViewById(R.id.title_back_layout).setVisibility(View.GONE);
		
		//下面为 控件初始化
		layout_topiccircle = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_topiccirle);
		layout_schoolabout = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_schoolabout);
		layout_paradise = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_childparadise);
		layout_hidefound = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_hiddentroublefound);
		layout_classring = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_classring);
		layout_classmembers = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_classmember);
		layout_schedule = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_schedule);
		layout_cookbook = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_cookbook);
		layout_checkingin = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_checkingin);
		layout_hideRectify = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_hiddentroubleRectify);
		layout_hideStatistics = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_hiddentroubleStatistics);
		layout_myclass = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_myclass);
		layout_safecheck = (LinearLayout) fragment_homeWorld_layout.findViewById(R.id.linear_homewold_parent_safecheck);
		
		// Each entry gets its own listener instance, but the listener keeps no state and
		// dispatches on the view id, so one shared instance would behave the same.
		layout_topiccircle.setOnClickListener(new HomeWorldOnClickListener());
		layout_schoolabout.setOnClickListener(new HomeWorldOnClickListener());
		layout_paradise.setOnClickListener(new HomeWorldOnClickListener());
		layout_classring.setOnClickListener(new HomeWorldOnClickListener());
		layout_classmembers.setOnClickListener(new HomeWorldOnClickListener());
		layout_schedule.setOnClickListener(new HomeWorldOnClickListener());
		layout_cookbook.setOnClickListener(new HomeWorldOnClickListener());
		layout_checkingin.setOnClickListener(new HomeWorldOnClickListener());
		layout_hidefound.setOnClickListener(new HomeWorldOnClickListener());
		layout_hideRectify.setOnClickListener(new HomeWorldOnClickListener());
		layout_hideStatistics.setOnClickListener(new HomeWorldOnClickListener());
		layout_safecheck.setOnClickListener(new HomeWorldOnClickListener());
		
		//根据用户类型隐藏相应的按键
		String userclass=userinfo.getUserclass();//用户类型
		// Only userclass "1" is checked: post "01" shows statistics and hides the class entry, and
		// any other post does the reverse. Any other user class keeps both entries as the layout
		// sets them.
		String postid = userinfo.getPostid();//岗位编号
		if(userclass.equals("1")){//教师
			if(postid.equals("01")){//校长
				layout_myclass.setVisibility(View.GONE);
				layout_hideStatistics.setVisibility(View.VISIBLE);
			}else{
				layout_myclass.setVisibility(View.VISIBLE);
				layout_hideStatistics.setVisibility(View.GONE);
			}
		}
	}
	
	//事件
	class HomeWorldOnClickListener implements View.OnClickListener{

		/**
		 * Ids with no case of their own, such as the class entry's, fall to default and open
		 * nothing.
		 */
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				// The topic circle opens the topic type screen with no extras.
				case R.id.linear_homewold_topiccirle:
					intent = new Intent(HomeWorldFragment.this.getActivity(),TopicTypeActivity.class);
					HomeWorldFragment.this.startActivity(intent);
					break;
				case R.id.linear_homewold_parent_childparadise:
					Intent paradiseintent = new Intent(HomeWorldFragment.this.getActivity(),VideoGameListActivity.class);
					HomeWorldFragment.this.startActivity(paradiseintent);
					break;
				case R.id.linear_homewold_schoolabout:
					Intent intentschoolabout = new Intent(HomeWorldFragment.this.getActivity(),NewWebActivity.class);
					// Web entries pass the page address under the "url" extra, so the page opened
					// depends only on which entry was tapped.
					intentschoolabout.putExtra("url", "http://app.example/phone/wdyey.action");
					// Some cases start through the host activity and others through the fragment;
					// no result is requested, so both simply launch the screen.
					HomeWorldFragment.this.getActivity().startActivity(intentschoolabout);
					break;
				case R.id.linear_homewold_parent_checkingin:
					Intent checkinginintent = new Intent(HomeWorldFragment.this.getActivity(),AttendanceDateListActivity.class);
					HomeWorldFragment.this.startActivity(checkinginintent);
					break;
				case R.id.linear_homewold_parent_classring:
					// The class ring opens TopicListActivity without the id, name and state extras
					// that TopicTypeActivity sends for a chosen topic.
					Intent classCircleintent = new Intent(HomeWorldFragment.this.getActivity(),TopicListActivity.class);
					HomeWorldFragment.this.startActivity(classCircleintent);
					break;
				case R.id.linear_homewold_parent_classmember:
					Intent classmembers = new Intent(HomeWorldFragment.this.getActivity(),ClassMembersActivity.class);
					HomeWorldFragment.this.startActivity(classmembers);
					break;
				case R.id.linear_homewold_parent_schedule:
					Intent scheduleintent = new Intent(HomeWorldFragment.this.getActivity(),BabyCourseEditActivity.class);
					HomeWorldFragment.this.startActivity(scheduleintent);
					break;
				case R.id.linear_homewold_parent_cookbook:
					Intent intentcookbook = new Intent(HomeWorldFragment.this.getActivity(),NewWebActivity.class);
					intentcookbook.putExtra("url", "http://app.example/phone/recipesforphone.action");
					HomeWorldFragment.this.getActivity().startActivity(intentcookbook);
					break;
					
				case R.id.linear_homewold_parent_hiddentroublefound:
					Intent intenthiddentroublefound = new Intent(HomeWorldFragment.this.getActivity(),DangerFindActivity.class);
					HomeWorldFragment.this.getActivity().startActivity(intenthiddentroublefound);
					break;
				case R.id.linear_homewold_parent_hiddentroubleRectify:
					Intent intentRectify = new Intent(HomeWorldFragment.this.getActivity(),NewfindingActivity.class);
					HomeWorldFragment.this.getActivity().startActivity(intentRectify);
					break;
				// For class "1" users this entry can be reached only with post "01", because of
				// the visibility check in init_homeWorldValues.
				case R.id.linear_homewold_parent_hiddentroubleStatistics:
					Intent intentStatistics = new Intent(HomeWorldFragment.this.getActivity(),NewWebActivity.class);
					intentStatistics.putExtra("url", "http://app.example/phone/hDangerChartPhone.action");
					HomeWorldFragment.this.getActivity().startActivity(intentStatistics);
					break;
				case R.id.linear_homewold_parent_safecheck:
					Intent intent_safecheck = new Intent(HomeWorldFragment.this.getActivity(),SecurityCheckMainAcitivty.class);
					HomeWorldFragment.this.getActivity().startActivity(intent_safecheck);
				// The safe check case has no break of its own and falls into default, which only
				// breaks.
				default:
					break;
			}
		}
		
	}
}
