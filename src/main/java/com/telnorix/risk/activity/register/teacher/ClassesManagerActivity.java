/*
 * Shows the logged-in user's own profile, a list of managers and an expandable list of the
 * organization's classes with their teachers, and lets the user add managers, add, rename or
 * delete classes, and add or remove teachers. init fills the profile header from UserInfo, creates
 * the dialogs with IPriorityListener callbacks, and starts two AsyncTaskUtils requests keyed by
 * the org id. Class data lives in six parallel lists that the adapter reads directly. A tap on a
 * group or child row stores groupIndex/childIndex before its dialog opens. The dialog callbacks
 * and onActivityResult then edit the lists at those indices and notify the adapter.
 */
package com.telnorix.risk.activity.register.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.view.ExpandableListViewForScrollView;
import com.bravotix.android.common.view.ListViewForScrollView;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.login.LoginActivity;
import com.telnorix.risk.activity.register.teacher.dialog.AddManagerMenuDialog;
import com.telnorix.risk.activity.register.teacher.dialog.AddMenuDialog;
import com.telnorix.risk.activity.register.teacher.dialog.ChoseClassTypeDialog;
import com.telnorix.risk.activity.register.teacher.dialog.DeleteTeacherDialog;
import com.telnorix.risk.control.TitleView;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesManagerActivity extends Activity implements View.OnClickListener {
	private TitleView title;
	private UserInfo userinfo;

	private ScrollView svContent;
	private Button manager_btnAddManager;
	private Button manager_btnAddClass;
	private ImageView imgLeaderPhoto;
	private TextView tvLeaderName;
	private TextView tvLeaderPhone;
	private ListViewForScrollView lvManager;
	private ExpandableListViewForScrollView elvTeacher;
	private LinearLayout llNetError;

	/**
	 * Holds the "from" intent extra. Only the value "register" makes leaving this screen start
	 * LoginActivity before finishing.
	 */
	private String from;

	private CustomProgressDialog waitdialog;
	private AddManagerMenuDialog dialogAddManagerMenu;
	private AddMenuDialog dialogMenu;
	private DeleteTeacherDialog dialogDeleteTeacher;
	private ChoseClassTypeDialog dialogChoseClassType;

	/**
	 * lstClassIDs, lstClassNames and the four outer teacher lists hold one entry per class at the
	 * same index. Each inner teacher list holds one entry per teacher, also at matching indices.
	 * Every add and remove below touches all of them together so the indices stay aligned.
	 */
	private List<String> lstClassIDs;
	private List<String> lstClassNames;
	private List<List<String>> lstTeacherIDList;
	private List<List<String>> lstTeacherNameList;
	private List<List<String>> lstTeacherSexList;
	private List<List<String>> lstTeacherPhotoList;

	private ManagerListAdapter managerListAdapter;
	private TeacherExpandableListAdapter elvTeacherAdapter;

	private String orgid;
	/**
	 * These hold the position of the row whose add or delete image was tapped last. The dialog
	 * callbacks and onActivityResult read them later to know which group or child to change.
	 */
	private int groupIndex;
	private int childIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classesmanager);
		init();
	}

	private void init() {
		from = getIntent().getStringExtra("from");
		userinfo = new UserInfo(ClassesManagerActivity.this);

		title = (TitleView) findViewById(R.id.manager_title);
		svContent = (ScrollView) findViewById(R.id.svContent);
		manager_btnAddManager = (Button) findViewById(R.id.manager_btnAddManager);
		manager_btnAddClass = (Button) findViewById(R.id.manager_btnAddClass);
		imgLeaderPhoto = (ImageView) findViewById(R.id.imgLeaderPhoto);
		tvLeaderName = (TextView) findViewById(R.id.tvLeaderName);
		tvLeaderPhone = (TextView) findViewById(R.id.tvLeaderPhone);
		lvManager = (ListViewForScrollView) findViewById(R.id.lvManager);
		elvTeacher = (ExpandableListViewForScrollView) findViewById(R.id.elvTeacher);
		llNetError = (LinearLayout) findViewById(R.id.llNetError);

		initTitle();
		title.hiddenRightButton();
		// The content stays hidden until the class load succeeds. The error view replaces it on
		// failure.
		svContent.setVisibility(View.GONE);
		manager_btnAddManager.setOnClickListener(this);
		manager_btnAddClass.setOnClickListener(this);
		llNetError.setOnClickListener(this);

		// If the org id is empty, both loads are skipped and the content is never shown.
		orgid = userinfo.getOrgid();
		String userid = userinfo.getUserid();
		String username = userinfo.getUsername();
		String photopath = userinfo.getPhotopath();
		String sex = userinfo.getSex();
		tvLeaderPhone.setText(userid);
		tvLeaderName.setText(username);
		// Only a sex value of "1" selects the nan drawable as the placeholder. Null, empty or any
		// other value keep nv.
		int photo = R.drawable.nv;
		if (sex != null && !sex.equals("") && sex.equals("1")) {
			photo = R.drawable.nan;
		}
		ImageLoader.getInstance().displayImage(photopath, imgLeaderPhoto,
				PhotoUtils.initDisplayImageOptions(photo));

		dialogAddManagerMenu = new AddManagerMenuDialog(this);
		// Class menu callback. "update" renames the class at groupIndex. "delete" removes that
		// index from all six lists so the rest stay aligned. Any other op changes nothing.
		dialogMenu = new AddMenuDialog(this, new IPriorityListener() {

			@Override
			public void refreshGroup(String classid, String className,
					String op) {
				if (op.equals("update")) {
					lstClassNames.set(groupIndex, className);
					elvTeacherAdapter.notifyDataSetChanged();
				} else if (op.equals("delete")) {
					lstClassIDs.remove(groupIndex);
					lstClassNames.remove(groupIndex);
					lstTeacherIDList.remove(groupIndex);
					lstTeacherNameList.remove(groupIndex);
					lstTeacherSexList.remove(groupIndex);
					lstTeacherPhotoList.remove(groupIndex);
					elvTeacherAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void refreshChild(String teacherid, String teachername) {

			}
		});
		// After a teacher is deleted, the entry at childIndex is removed from the four inner lists
		// of group groupIndex.
		dialogDeleteTeacher = new DeleteTeacherDialog(this,
				new IPriorityListener() {

					@Override
					public void refreshGroup(String classid,
							String className, String op) {
					}

					@Override
					public void refreshChild(String teacherid,
							String teachername) {

						lstTeacherIDList.get(groupIndex).remove(childIndex);
						lstTeacherNameList.get(groupIndex).remove(childIndex);
						lstTeacherSexList.get(groupIndex).remove(childIndex);
						lstTeacherPhotoList.get(groupIndex).remove(childIndex);
						elvTeacherAdapter.notifyDataSetChanged();
					}
				});
		// Adding a class appends its id and name plus four empty teacher lists, so the new group
		// shows a count of 0. The adapter is notified for any op.
		dialogChoseClassType = new ChoseClassTypeDialog(this,
				new IPriorityListener() {

					@Override
					public void refreshGroup(String id, String name, String op) {
						if (op.equals("add")) {
							lstClassIDs.add(id);
							lstClassNames.add(name);
							lstTeacherIDList.add(new ArrayList<String>());
							lstTeacherNameList.add(new ArrayList<String>());
							lstTeacherSexList.add(new ArrayList<String>());
							lstTeacherPhotoList.add(new ArrayList<String>());
						}
						elvTeacherAdapter.notifyDataSetChanged();
					}

					@Override
					public void refreshChild(String id, String name) {
					}
				});

		initManagerListData();
		initTeacherExpandableListData();
	}

	private void initTitle() {
		title.setTitle(R.string.addteacher_tvTitle);
		// The back image is decoded only to pass its pixel width and height to the title button.
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.title_back);
		Drawable drawable = getResources().getDrawable(R.drawable.title_back);
		title.setLeftButton("", bm.getWidth(), bm.getHeight(), drawable,
				new TitleView.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						if (from != null && from.equals("register")) {
							// 如果是在注册流程，则返回时直接跳转到登录界面
							Intent intent = new Intent(
									ClassesManagerActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
						finish();
					}
				});
		// The confirm button leaves the screen the same way as the back button. init hides it, and
		// only a successful class load shows it.
		title.setRightButton(R.string.classesmanager_btnOK, 0, 0, null,
				new TitleView.OnRightButtonClickListener() {

					@Override
					public void onClick(View button) {
						if (from != null && from.equals("register")) {
							Intent intent = new Intent(
									ClassesManagerActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
						finish();
					}
				});
		title.setRightButtonBackgroundColor(getResources().getColor(
				R.color.bgcolor));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled like the title's back button. The event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (from != null && from.equals("register")) {
				Intent intent = new Intent(ClassesManagerActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llNetError:
			// Tapping the error view reloads only the class list. The manager list is not
			// requested again.
			llNetError.setVisibility(View.GONE);
			initTeacherExpandableListData();
			break;
		case R.id.manager_btnAddManager:
			dialogAddManagerMenu.setOrg(orgid);
			dialogAddManagerMenu.show();
			break;
		case R.id.manager_btnAddClass:
			dialogChoseClassType.setOrgid(orgid);
			dialogChoseClassType.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化管理人员数据
	 */
	private void initManagerListData() {
		// The request parameter is a JSON array whose single element is the org id, sent as a
		// string together with the service name.
		if (!orgid.isEmpty()) {
			JSONArray jaParams = new JSONArray();
			jaParams.put(orgid);
			new AsyncTaskUtils() {
				@Override
				public void getResult(JSONArray result) {
					// The adapter is installed whenever rows are returned (it leaves out the logged-in
					// user). With no rows the list keeps whatever adapter it had before.
					if (result != null && result.length() > 0) {
						managerListAdapter = new ManagerListAdapter(
								ClassesManagerActivity.this, result);
						lvManager.setAdapter(managerListAdapter);
					}
				}
			}.execute("com.telnorix.risk.register.ManagerSelectService",
					jaParams.toString());
		}
	}

	/**
	 * 初始化班级、老师数据
	 */
	private void initTeacherExpandableListData() {
		// Fresh lists replace the old ones, so any local edits are dropped on reload. The existing
		// adapter reads these new, empty lists until the result arrives.
		if (!orgid.isEmpty()) {
			lstClassIDs = new ArrayList<String>();
			lstClassNames = new ArrayList<String>();
			lstTeacherIDList = new ArrayList<List<String>>();
			lstTeacherNameList = new ArrayList<List<String>>();
			lstTeacherSexList = new ArrayList<List<String>>();
			lstTeacherPhotoList = new ArrayList<List<String>>();
			JSONArray jaParams = new JSONArray();
			jaParams.put(orgid);
			// The progress dialog is dismissed at the end of the callback on success, on a null
			// result and on a parse failure alike.
			waitdialog = new CustomProgressDialog(this, "");
			waitdialog.show();
			new AsyncTaskUtils() {
				@Override
				public void getResult(JSONArray ja) {
					try {
						// A null result means the request failed, and the error view is shown so a
						// tap can retry. An empty array shows the content with no classes.
						if (ja != null) {
							if (ja.length() > 0) {
								// Rows are grouped by runs of equal CLASSID, so a class whose rows
								// are not adjacent becomes two groups. Example rows
								// (A,t1),(A,t2),(B,""): at i=0 A starts a group; t1 is added. At
								// i=1, t2 is added. At i=2 B starts a group and A's list [t1,t2]
								// is stored. The last row then stores B's empty list.
								String lastClassid = "";
								List<String> lstTeacherIDs = new ArrayList<String>();
								List<String> lstTeacherNames = new ArrayList<String>();
								List<String> lstTeacherSexs = new ArrayList<String>();
								List<String> lstTeacherPhotos = new ArrayList<String>();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									String classid = jo.getString("CLASSID");
									String classname = jo.getString("CLASSNAME");
									String teacherid = jo.getString("USERID");
									String teachername = jo.getString("USERNAME");
									String sex = jo.getString("SEX");
									// getString throws JSONException when a key is missing. The
									// catch below then shows the error view instead of the
									// content.
									String photo = jo.getString("PHOTOPATH");

									// 如果是新的classid，则添加到列表中，其它只要teacherid不为空，则将信息添加到相应的列表中
									if (!lastClassid.equals(classid)) {
										lastClassid = classid;
										lstClassIDs.add(classid);
										lstClassNames.add(classname);
										// At i=0 there is no previous class whose teacher lists
										// could be stored yet.
										if (i != 0) {
											lstTeacherIDList
													.add(lstTeacherIDs);
											lstTeacherNameList
													.add(lstTeacherNames);
											lstTeacherSexList
													.add(lstTeacherSexs);
											lstTeacherPhotoList
													.add(lstTeacherPhotos);
										}

										// 每当获取新的classid时，teacher相关的列表也要创建一个新的
										lstTeacherIDs = new ArrayList<String>();
										lstTeacherNames = new ArrayList<String>();
										lstTeacherSexs = new ArrayList<String>();
										lstTeacherPhotos = new ArrayList<String>();
									}
									// A row with an empty USERID still creates its class group but
									// adds no teacher, so a class with no teachers appears with an
									// empty child list.
									if (!teacherid.isEmpty()) {
										lstTeacherIDs.add(teacherid);
										lstTeacherNames.add(teachername);
										lstTeacherSexs.add(sex);
										lstTeacherPhotos.add(photo);
									}

									// 数据添加完毕后将最后一条数据也添加进去
									if (i == ja.length() - 1) {
										lstTeacherIDList.add(lstTeacherIDs);
										lstTeacherNameList.add(lstTeacherNames);
										lstTeacherSexList.add(lstTeacherSexs);
										lstTeacherPhotoList
												.add(lstTeacherPhotos);
									}
								}
							}

							// Content and the title's confirm button are shown after a load.
							// Before that, init keeps them hidden.
							elvTeacherAdapter = new TeacherExpandableListAdapter();
							elvTeacher.setAdapter(elvTeacherAdapter);
							title.showRightButton();
							svContent.setVisibility(View.VISIBLE);
							llNetError.setVisibility(View.GONE);
						} else {
							// 如果返回的结果为null则显示连接错误，点击重新连接
							title.hiddenRightButton();
							svContent.setVisibility(View.GONE);
							llNetError.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						// A parse failure is shown the same way as a null result. Lists filled
						// before the failure are not displayed.
						e.printStackTrace();
						title.hiddenRightButton();
						svContent.setVisibility(View.GONE);
						llNetError.setVisibility(View.VISIBLE);
					}
					waitdialog.dismiss();
				}
			}.execute("com.telnorix.risk.register.ClassesManagerSelectICuai",
					jaParams.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The action is chosen by the result code alone: 100 adds several teachers, 200 adds one
		// teacher, and 101 and 201 reload the managers.
		switch (resultCode) {
		case 100:
			// 多选班级老师
			addTeachers(data);
			break;
		case 101:
			// 刷新管理人员列表
			initManagerListData();
			break;
		case 200:
			// 班级添加老师
			String teacherid = data.getStringExtra("teacherid");
			String teachername = data.getStringExtra("teachername");

			// The picked teacher is appended to the group tapped last. Sex and photo are left
			// empty, so the row shows the nv placeholder until the next reload.
			lstTeacherIDList.get(groupIndex).add(teacherid);
			lstTeacherNameList.get(groupIndex).add(teachername);
			lstTeacherSexList.get(groupIndex).add("");
			lstTeacherPhotoList.get(groupIndex).add("");
			// 刷新数据后重新展开此组
			elvTeacherAdapter.notifyDataSetChanged();
			// The group is expanded so the newly added teacher is visible.
			elvTeacher.expandGroup(groupIndex);
			break;
		case 201:
			// 刷新管理人员列表
			initManagerListData();
			break;
		default:
			break;
		}
	}

	private void addTeachers(Intent data) {
		ArrayList<String> usernames = data
				.getStringArrayListExtra("names");
		ArrayList<String> userids = data
				.getStringArrayListExtra("numbers");
		// "numbers" and "names" are read as parallel lists by index. A pair is skipped if either
		// value is empty. Example: numbers ["a",""] and names ["x","y"] add only a/x.
		for (int i = 0; i < userids.size(); i++) {
			if (!userids.get(i).isEmpty() && !usernames.get(i).isEmpty()) {
				// 由于是多选老师，所以要一条一条加进去
				lstTeacherIDList.get(groupIndex).add(userids.get(i));
				lstTeacherNameList.get(groupIndex).add(usernames.get(i));
				lstTeacherSexList.get(groupIndex).add("");
				lstTeacherPhotoList.get(groupIndex).add("");
			}
		}
		// 刷新数据后重新展开此组
		elvTeacherAdapter.notifyDataSetChanged();
		elvTeacher.expandGroup(groupIndex);
	}

	private class TeacherExpandableListAdapter extends

	BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// The group count comes from lstClassIDs and the child count from the matching inner
			// list, so both depend on the parallel lists staying the same length.
			return lstClassIDs.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return lstTeacherIDList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return lstClassIDs.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return lstTeacherIDList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and change when rows are removed, which matches hasStableIds
			// returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new view is inflated on every call; convertView is not reused.
			LayoutInflater inflater = LayoutInflater
					.from(ClassesManagerActivity.this);
			View groupView = inflater.inflate(R.layout.elvteacher_groups,
					parent, false);
			ImageView narrow = (ImageView) groupView
					.findViewById(R.id.elvTeacher_imgNarrow);
			TextView tv = (TextView) groupView
					.findViewById(R.id.elvTeacher_tvGroup);
			TextView tvCount = (TextView) groupView
					.findViewById(R.id.elvTeacher_tvCount);
			ImageView img = (ImageView) groupView
					.findViewById(R.id.elvTeacher_group_imgAdd);
			narrow.setImageDrawable(getResources().getDrawable(
					R.drawable.expand_narrow));
			// The arrow shows expand_narrow by default and collapse_narrow while the group is
			// expanded.
			if (isExpanded) {
				narrow.setImageDrawable(getResources().getDrawable(
						R.drawable.collapse_narrow));
			}
			// The count shown next to the class name is the number of teachers in its inner list.
			int teachercount = lstTeacherIDList.get(groupPosition).size();
			tv.setText(lstClassNames.get(groupPosition));
			tvCount.setText(String.valueOf(teachercount));
			// The group position is recorded before the class menu opens, so the menu callback and
			// onActivityResult change this class.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogMenu.setClassInfo(userinfo.getOrgid(),
							lstClassIDs.get(groupPosition),
							lstClassNames.get(groupPosition));
					groupIndex = groupPosition;
					dialogMenu.show();
				}
			});
			return groupView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(ClassesManagerActivity.this);
			View childView = inflater.inflate(R.layout.elvteacher_children,
					parent, false);
			ImageView imgHead = (ImageView) childView
					.findViewById(R.id.elvTeacher_child_imgHead);
			TextView tv = (TextView) childView
					.findViewById(R.id.elvTeacher_child_tvChild);
			ImageView btn = (ImageView) childView
					.findViewById(R.id.elvTeacher_child_imgDelete);

			// Locally added teachers have empty sex and photo values, which select the nv
			// placeholder and no photo path.
			String sex = lstTeacherSexList.get(groupPosition).get(childPosition);
			String photopath = lstTeacherPhotoList.get(groupPosition).get(
					childPosition);
			int photo = R.drawable.nv;
			if (sex != null && !sex.equals("") && sex.equals("1")) {
				photo = R.drawable.nan;
			}
			ImageLoader.getInstance().displayImage(photopath, imgHead,
					PhotoUtils.initDisplayImageOptions(photo));
			tv.setText(lstTeacherNameList.get(groupPosition)
					.get(childPosition));
			// Both positions are recorded so the delete callback removes exactly this teacher from
			// this class.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDeleteTeacher.setTeacherInfo(
							lstClassIDs.get(groupPosition), lstTeacherIDList
									.get(groupPosition).get(childPosition),
							lstTeacherNameList.get(groupPosition).get(
									childPosition));
					groupIndex = groupPosition;
					childIndex = childPosition;
					dialogDeleteTeacher.show();
				}
			});
			return childView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows cannot be selected. The only action on a teacher is its delete image.
			return false;
		}
	}
}
