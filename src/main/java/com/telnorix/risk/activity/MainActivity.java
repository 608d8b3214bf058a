/*
 * Main screen with a bottom RadioGroup of tabs, each backed by a fragment in R.id.content.
 * setTabSelection hides every fragment that exists, then adds the chosen one on first use or shows
 * the instance already made. Web tabs get a URL built from the user info and app version at the
 * moment they are first created. On create the screen also asks a version service whether a newer
 * build exists. Back presses go through a two-press exit.
 */
package com.telnorix.risk.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bravotix.android.common.util.AppManager;
import com.bravotix.android.common.util.SystemUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ContentView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.fragment.HomeWorldFragment;
import com.telnorix.risk.activity.fragment.MainWebFragment;
import com.telnorix.risk.activity.personcenter.MeFragment;
import com.telnorix.risk.model.AppInfo;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

@ContentView(R.layout.activity_navigation)
public class MainActivity extends FragmentActivity {

	/**
	 * Each fragment stays null until its tab is first chosen; hideFragments and setTabSelection
	 * rely on these null checks.
	 */
	private MainWebFragment fragmentHome, fragmentaqjs,fragmentZsk;
	private HomeWorldFragment fragmentJy;
	private MeFragment fragmentMe;

	@ViewInject(R.id.tab_radio)
	private RadioGroup tab_group;

	@ViewInject(R.id.tab_home)
	private RadioButton tab_home;

	@ViewInject(R.id.tab_jy)
	private RadioButton tab_jy;

	@ViewInject(R.id.tab_zsk)
	private RadioButton tab_zsk;

	@ViewInject(R.id.tab_me)
	private RadioButton tab_me;

	private FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注入布局与控件
		ViewUtils.inject(this);
		// Registered with AppManager so that AppExit in exitBy2Click can close it.
		AppManager.getAppManager().addActivity(this);
		//获取一个FragmentManager（碎片管理类）的实例
		fragmentManager = getSupportFragmentManager();
		initView();
		checkUpdate();
	}

	/**
	 * 初始化界面。
	 */
	private void initView() {

		// Icon bounds in pixels, applied to the top drawable of every tab button.
		int iconSize = 40;
		//获取各按钮顶部的图标
		Drawable drawable_home = tab_home.getCompoundDrawables()[1];
		Drawable drawable_jy = tab_jy.getCompoundDrawables()[1];
		Drawable drawable_zsk = tab_zsk.getCompoundDrawables()[1];
		Drawable drawable_me = tab_me.getCompoundDrawables()[1];
		
		//设置每个图标的大小。
		drawable_home.setBounds(0, 0, iconSize, iconSize);
		drawable_jy.setBounds(0, 0, iconSize, iconSize);
		drawable_zsk.setBounds(0, 0, iconSize, iconSize);
		drawable_me.setBounds(0, 0, iconSize, iconSize);
		// setCompoundDrawables keeps the bounds just set rather than the intrinsic size, so all
		// four icons come out 40 by 40.
		tab_home.setCompoundDrawables(null, drawable_home, null, null);
		tab_jy.setCompoundDrawables(null, drawable_jy, null, null);
		tab_zsk.setCompoundDrawables(null, drawable_zsk, null, null);
		tab_me.setCompoundDrawables(null, drawable_me, null, null);
		tab_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.tab_home:
							setTabSelection(0);
							break;
						case R.id.tab_jy:
							setTabSelection(1);
							break;
						case R.id.tab_zsk:
							setTabSelection(2);
							break;
						case R.id.tab_me:
							// The "me" tab maps to index 4, which shares its branch with default.
							setTabSelection(4);
							break;
						}
					}
				});
		// Shows the home fragment at start; the radio button's checked state is not changed here.
		setTabSelection(0);
	}
	
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}
	/**
	 * 初始化 Fragment
	 * 
	 * @param index
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		//创建对象获取传过来的个人信息，
		UserInfo userinfo = new UserInfo(getApplicationContext());
		// User info is read on every switch but only used when a web fragment is built for the
		// first time.
		String strUserinfo = userinfo.getStringUserinfo();
		String userclass = userinfo.getUserclass();
		String postid = userinfo.getPostid();
		// Hiding every existing fragment first leaves only the one chosen below visible after
		// commit.
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 创建首页Fragment,并添加到Activity布局中
			if (fragmentHome == null) {
				// The URL stays empty unless userclass is "1"; postid "01" then picks the leader
				// page over the teacher page.
				String url = "";
				if (userclass.equals("1")) {//老师
					if (postid.equals("01"))//队长
					{
						url = "http://portal.example/phone/indexleader.action?apk=teacher&struserinfo="
								+ strUserinfo
								+ "&ad_version="
								+ SystemUtils.getAppVersion(this);
					} else {
						url = "http://portal.example/phone/indexteacher.action?apk=teacher&struserinfo="
								+ strUserinfo
								+ "&ad_version="
								+ SystemUtils.getAppVersion(this);
					}
				} 
				// The URL is fixed at first creation; later selections reuse this instance.
				fragmentHome = new MainWebFragment(url);
				transaction.add(R.id.content, fragmentHome);
			} else {
				// 显示已有界面
				transaction.show(fragmentHome);
			}
			break;
		case 1:
			// 创建HomeWorldFragment,并添加到Activity布局中
			if (fragmentJy == null) {
				fragmentJy = new HomeWorldFragment();
				transaction.add(R.id.content, fragmentJy);
			} else {
				// 显示已有界面
				transaction.show(fragmentJy);
			}
			break;
		case 2:
			// 创建知识库Fragment,并添加到Activity布局中
			if (fragmentZsk == null) {
				fragmentZsk = new MainWebFragment("http://portal.example/phone/tohnowledgemenu.action?struserinfo="
					+strUserinfo
					+ "&ad_version="
					+SystemUtils.getAppVersion(this));
				transaction.add(R.id.content, fragmentZsk);
			} else {
				// 显示已有界面
				transaction.show(fragmentZsk);
			}
			break;
		case 3:
			// 创建安全讲室Fragment,并添加到Activity布局中
			if (fragmentaqjs == null) {
				fragmentaqjs = new MainWebFragment("http://portal.example/phone/tosecurityroom.action");
				transaction.add(R.id.content, fragmentaqjs);
			} else {
				// 显示已有界面
				transaction.show(fragmentaqjs);
			}
			break;
		case 4:
		default:
			// 创建MeFragment,并添加到Activity布局中
			if (fragmentMe == null) {
				fragmentMe = new MeFragment();
				transaction.add(R.id.content, fragmentMe);
			} else {
				// 显示已有界面
				transaction.show(fragmentMe);
			}
			break;
		}
		// The hides and the add or show are applied together in this one commit.
		transaction.commit();
	}

	private void clearSelection() {
		tab_group.clearCheck();
	}

	/**
	 * 隐藏所有Fragment，进行初始化
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (fragmentHome != null) {
			transaction.hide(fragmentHome);
		}
		if (fragmentJy != null) {
			transaction.hide(fragmentJy);
		}
		if (fragmentaqjs != null) {
			transaction.hide(fragmentaqjs);
		}

		if (fragmentZsk != null) {
			transaction.hide(fragmentZsk);
		}

		if (fragmentMe != null) {
			transaction.hide(fragmentMe);
		}
	}
	
	// 退出
	private static Boolean isExit = false;

	/**
	 * Returns false for every key without calling super, so Activity's default back handling does
	 * not run; back only drives the two-press exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	private void exitBy2Click() {
		// isExit is static, so it is shared by all instances; the first press sets it and a Timer
		// resets it after 2000 ms, and a second press inside that window exits the app.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态
		} else {
			AppManager.getAppManager().AppExit(this);
		}
	}
	
	/**
	 * 获取app版本信息
	 */
	private void checkUpdate(){
		// The request payload is the array [1].
		JSONArray array = new JSONArray();
		array.put(1);
		new AsyncTaskUtils(){
			@Override
			public void getResult(JSONArray result) {
				// An empty or null reply is ignored, so nothing is shown.
				if(result!=null&&result.length()>0){
					appVersionInfo(result);
				}
			}
		}.execute("com.telnorix.common.CheckVersionService", array.toString());
	}
	/**
	 * 比较app版本号
	 */
	private void appVersionInfo(JSONArray result){
		AppInfo appInfo = new AppInfo().parseJson(result);
		// Compares the installed versionCode with the server's version; the dialog appears only if
		// it is older and canUpdateNotice allows it.
		if(CommonUtil.getAppVersionCode(this)<appInfo.getVersion()){
			// 判断是否需要启动下载，如果选择了下次再提示，不弹出更新提醒
			if(new UserInfo(this).canUpdateNotice()){
				CommonUtil.showVersionUpdateDialog(this, appInfo);
			}
		}
	}
}
