/*
 * Shows one class-ring topic from its intent extras and lets the viewer like it, comment on it or
 * reply to a comment, delete the topic or their own comments, and open its pictures in a
 * full-screen album. The header is filled once from the extras. The comment list and its total
 * come from CommunityDetailPresenter, which calls back through initList, listMore, commentSuccess,
 * noMore and failed. The reply box's tag holds the adapter position of the comment being answered,
 * or null for a top-level comment. On leaving, the like state and both counts go back to the
 * caller as the activity result.
 */
package com.telnorix.risk.activity.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.SystemUtils;
import com.bravotix.android.common.view.DisableScrollGridView;
import com.bravotix.android.common.view.ListViewForScrollView;
import com.bravotix.android.common.view.customshapimageview.CircleImageView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.community.CommentAdapter;
import com.telnorix.risk.adapters.community.TopicImageAdapter;
import com.telnorix.risk.model.CommentInfo;
import com.telnorix.risk.presenter.community.CommunityDetailInterface;
import com.telnorix.risk.presenter.community.CommunityDetailPresenter;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 班级圈详情页面
 * 
 */
public class ClassRingDetailActivity extends BaseActivity implements
		CommunityDetailInterface {
	@ViewInject(R.id.community_detail_photo)
	private CircleImageView pubPhoto; // 发布者头像
	@ViewInject(R.id.community_detail_name)
	private TextView publisher; // 发布者
	@ViewInject(R.id.community_detail_type)
	private TextView publisherType; // 发布者类型
	@ViewInject(R.id.community_detail_time)
	private TextView pubTime; // 发布时间
	@ViewInject(R.id.community_detail_content)
	private TextView content; // 发布内容
	@ViewInject(R.id.community_detail_comment)
	private TextView comment; // 发布信息评论
	@ViewInject(R.id.community_detail_likecount)
	private TextView like; // 发布信息赞的数量
	@ViewInject(R.id.listview_community_detail_comment)
	private ListViewForScrollView lv_showComments;
	@ViewInject(R.id.list_topic_pic)
	private DisableScrollGridView list_topic_pic; // 话题图片
	@ViewInject(R.id.community_scroll)
	private ScrollView scrollView;
	@ViewInject(R.id.community_detail_icon_like)
	private View likeIcon;
	@ViewInject(R.id.bt_sendComment)
	private Button bt_sendComment;
	@ViewInject(R.id.et_classring_replyComment)
	private EditText et_replayComment;
	@ViewInject(R.id.community_detail_reply)
	private TableLayout tableLayout;
	@ViewInject(R.id.community_detail_del)
	private TextView del;

	/**
	 * Topic id taken from the extras. It is passed to the presenter and the delete service, and is
	 * echoed back in every result intent.
	 */
	private String id;

	private CommunityDetailPresenter presenter;

	private CommentAdapter commentAdapter;

	private DisplayImageOptions options;

	/**
	 * Mirrors the like icon. It is flipped locally on each tap without waiting for the presenter,
	 * and is returned as "isLike".
	 */
	private boolean islike;

	private boolean isLastRow;

	/**
	 * Raw picture URLs from the "pic" extra. They are handed unchanged to the album together with
	 * the tapped index.
	 */
	private String[] pics;

	private Bundle bundle;

	private Boolean state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are dereferenced directly, so the launching intent must carry them.
		bundle = getIntent().getExtras();
		id = bundle.getString("id");
		state=bundle.getBoolean("state");

		setContentViewItem(R.layout.activity_classring_detail,
				bundle.getString("title"));

		showPage();

		// The adapter is built before init_classRingDetailValues because that method registers
		// click listeners on it. The third argument is true only when "type" is 2.
		commentAdapter = new CommentAdapter(this,state,bundle.getInt("type")==2);
		initOptions();

		init_classRingDetailValues();

		// The presenter is created last. The scroll listener set earlier reads it only when a
		// touch arrives, so the order is safe.
		presenter = new CommunityDetailPresenter(this,
				new UserInfo(this).getPkey(), id, bundle.getInt("type"));

		// The delete link appears only when the "publisher" extra equals the current user's key.
		if (StringUtils.isEquals(bundle.getString("publisher"),
				new UserInfo(this).getPkey())) {
			del.setVisibility(View.VISIBLE);
		}

		// Deletion always goes through a confirmation dialog first.
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toDel();
			}
		});
	}

	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic)
				.showImageForEmptyUri(R.drawable.pic)
				.showImageOnFail(R.drawable.pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	protected void toDel() {
		new AlertDialog.Builder(this).setMessage("确定要删除这条话题？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete();
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Sends [type, topic id] to the topic delete service. Success means the first result element
	 * parses to an int above 0: "1" succeeds, while "0" or a null result shows the failure toast.
	 * On success, result code 100 with the id tells the caller to drop the topic, and the screen
	 * closes.
	 */
	private void delete() {

		String service = "com.telnorix.common.personcenter.DelMyTopicService";

		JSONArray array = new JSONArray();
		array.put(bundle.getInt("type"));
		array.put(id);

		new AsyncTaskUtils(this, 1) {

			@Override
			public void getResult(JSONArray result) {
				if (result != null && StringUtils.toInt(result.optString(0)) > 0) {
					showToast("删除成功");
					Intent intent = new Intent();
					intent.putExtra("id", id);
					setResult(100, intent);
					ClassRingDetailActivity.this.finish();
				} else {
					showToast("删除失败");
				}
			}
		}.execute(service, array.toString());

	}

	/**
	 * Same request pattern, using the comment id of the row at position. On success that row is
	 * removed and the shown comment count drops by one, for example "5" becomes "4". The position
	 * is captured when the request is started.
	 */
	private void delete(final int position) {

		String service = "com.telnorix.common.personcenter.DelMyCommentService";

		JSONArray array = new JSONArray();
		array.put(bundle.getInt("type"));
		array.put(commentAdapter.getItem(position).getCommentId());

		new AsyncTaskUtils(this, 1) {

			@Override
			public void getResult(JSONArray result) {
				if (result != null && StringUtils.toInt(result.optString(0)) > 0) {
					commentAdapter.removeItem(position);
					comment.setText((Integer.parseInt(comment.getText()
							.toString()) - 1)+"");
					showToast("删除成功");
				} else {
					showToast("删除失败");
				}
			}
		}.execute(service, array.toString());

	}

	/**
	 * Fills the header from the extras. A "sex" of "1" picks one default avatar and anything else
	 * picks the other. That avatar is the placeholder and failure image when a photo URL exists,
	 * and is shown directly when "photo" is null.
	 */
	private void init_classRingDetailValues() {
		int defaultPhoto = R.drawable.nv;
		if (StringUtils.isEquals("1", bundle.getString("sex"))) {
			defaultPhoto = R.drawable.nan;
		}
		if (bundle.getString("photo") != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultPhoto)
					.showImageForEmptyUri(defaultPhoto)
					.showImageOnFail(defaultPhoto).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(bundle.getString("photo"),
					pubPhoto, options);
		} else {
			pubPhoto.setImageResource(defaultPhoto);
		}
		publisher.setText(StringUtils.nullStrToEmpty(bundle.getString("name")));
		
		// A "pubtype" of "1" gets the teacher badge. Any other value, including null, gets the
		// parent badge.
		if (StringUtils.isEquals("1", bundle.getString("pubtype"))) {
			publisherType.setBackgroundResource(R.drawable.role_teacher);
			publisherType.setText("老师");
		} else {
			publisherType.setBackgroundResource(R.drawable.role_parent);
			publisherType.setText("家长");
		}
		
		pubTime.setText(StringUtils.nullStrToEmpty(bundle.getString("time")));
		content.setText(bundle.getString("content"));
		comment.setText(bundle.getString("comment"));
		like.setText(bundle.getString("like"));
		islike = bundle.getBoolean("islike");
		if (islike) {
			likeIcon.setBackgroundResource(R.drawable.ico_praise_on);
		} else {
			likeIcon.setBackgroundResource(R.drawable.ico_praise);
		}
		pics = bundle.getStringArray("pic");

		List<String> list = new ArrayList<String>();
		// Without a "pic" extra the grid gets no adapter and no click listener.
		if (pics != null) {
			for (int i = 0; i < pics.length; i++) {
				list.add(pics[i]);
			}
			TopicImageAdapter topicImageAdapter = new TopicImageAdapter(this);
			topicImageAdapter.setList(list);
			list_topic_pic.setAdapter(topicImageAdapter);
			list_topic_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long itemId) {
					openAlbum(position);
				}
			});
		}

		// Consuming ACTION_MOVE keeps the list's own touch handling from acting on drags, so the
		// list never scrolls inside the ScrollView.
		lv_showComments.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});

		// click(i) starts a reply to row i, and del(position) deletes that row's comment.
		commentAdapter.setBtnClickListener(new CommentAdapter.BtnClickListener() {
			@Override
			public void click(int i) {
				setEdittextHint(i);
			}

			@Override
			public void del(int position) {
				delete(position);
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// 滚动到底部时加载更多评论
					if (v.getScrollY() + v.getHeight() == scrollView
							.getChildAt(0).getMeasuredHeight()) {
						if (commentAdapter.getCount() < presenter.getDataCount())
							presenter.getMore();
					}
					break;
				}
				return false;
			}
		});
	}

	@OnClick({ R.id.community_detail_like, R.id.bt_sendComment,
			R.id.community_detail_comment, R.id.community_detail_del })
	public void ClassRingOnClick(View v) {
		switch (v.getId()) {
		case R.id.community_detail_like:
			// The like toggle is applied at once, with the count text moved by one, for example
			// "3" becomes "4" on like and "2" on cancel.
			if (islike) {
				presenter.cancelLike();
				islike = false;
				likeIcon.setBackgroundResource(R.drawable.ico_praise);
				like.setText((StringUtils.toInt(like.getText()) - 1) + "");
			} else {
				presenter.like();
				islike = true;
				likeIcon.setBackgroundResource(R.drawable.ico_praise_on);
				like.setText((StringUtils.toInt(like.getText()) + 1) + "");
			}
			break;
		case R.id.bt_sendComment:
			// 发布或回复留言
			if (StringUtils.isBlank(et_replayComment.getText().toString())) {
				showToast("请输入内容");
			} else {
				// A tag means a reply, so the comment id and author id of the row at that position
				// are sent. Empty strings mark a top-level comment. Blank input sends nothing.
				if (et_replayComment.getTag() != null) {
					presenter.comment(et_replayComment.getText().toString(),
							commentAdapter.getItem(
									StringUtils.toInt(et_replayComment.getTag()))
									.getCommentId(), commentAdapter
									.getItem(StringUtils.toInt(et_replayComment.getTag())).getCommentPersonId());
				} else {
					presenter.comment(et_replayComment.getText().toString(),
							"", "");
				}
			}
			break;
		case R.id.community_detail_comment:
			// Tapping the comment count cancels a pending reply by restoring the default hint and
			// clearing the tag and text. It does nothing when no reply is pending.
			if (et_replayComment.getTag() != null) {
				et_replayComment.setHint(R.string.classring_wantYouReplay);
				et_replayComment.setTag(null);
				et_replayComment.setText("");
			}
			break;
		default:
			break;
		}
	}

	private void openAlbum(int positon) {
		Bundle bundle = new Bundle();
		bundle.putStringArray("pic", pics);
		bundle.putInt("position", positon);
		openActivity(MyAlbumActivity.class, bundle);
	}

	/**
	 * 点击空白处影藏输入键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A press outside the focused input hides the keyboard. The reply target is dropped only
		// if the box is empty, so typed text keeps it. The event is still dispatched normally
		// afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				SystemUtils.hideKeyBoard(this);
				if (StringUtils.isBlank(et_replayComment.getText().toString())) {
					et_replayComment.setHint(R.string.classring_wantYouReplay);
					et_replayComment.setTag(null);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Hit test against the focused view's window bounds, with strict comparisons, so a touch
	 * exactly on an edge counts as outside. No focus, or focus on anything other than an EditText
	 * or Button, never hides the keyboard.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText || v instanceof Button)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Focuses the box, forces the keyboard up, stores row index i as the reply target and names
	 * that comment's author in the hint.
	 */
	private void setEdittextHint(int i) {
		et_replayComment.setFocusable(true);
		et_replayComment.setFocusableInTouchMode(true);
		et_replayComment.requestFocus();
		et_replayComment.requestFocusFromTouch();

		// 显示输入键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_replayComment, InputMethodManager.SHOW_FORCED);
		String currentName = commentAdapter.getItem(i).getCommentPersonName();

		et_replayComment.setTag(i);
		et_replayComment.setHint("回复 " + currentName);

	}

	/**
	 * Replaces the whole list, reattaches the adapter, shows the presenter's total as the comment
	 * count and returns to the top.
	 */
	@Override
	public void initList(List<CommentInfo> commentList) {
		commentAdapter.setList(commentList);
		lv_showComments.setAdapter(commentAdapter);
		comment.setText(presenter.getDataCount() + "");
		scrollView.scrollTo(0, 0);
	}
	
	@Override
	public void listMore(List<CommentInfo> commentList) {
		commentAdapter.addList(commentList);
	}

	/**
	 * Left empty because the click handler has already updated the icon and count.
	 */
	@Override
	public void like() {

	}

	@Override
	public void likeCancel() {

	}

	@Override
	public void failed() {
		showToast("请检查网络");
	}

	/**
	 * Clears the box and reply target, then asks the presenter to reload the list from the start.
	 */
	@Override
	public void commentSuccess() {
		et_replayComment.setText("");
		et_replayComment.setTag(null);
		presenter.getList();
	}

	@Override
	public void noMore() {
		showToast("已经到最后一页了");
	}

	@Override
	protected void defaultFinish() {
		makeResult();
		super.defaultFinish();
	}

	/**
	 * Runs both on defaultFinish and on the back key. Repeated calls set identical data, and the
	 * counts are sent as their displayed strings.
	 */
	private void makeResult() {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("isLike", islike);
		intent.putExtra("count", like.getText().toString());
		intent.putExtra("comment", comment.getText().toString());
		setResult(RESULT_OK, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			makeResult();
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
