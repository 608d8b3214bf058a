/*
 * Lists the signed-in user's topics of one type, with paging, a detail view and delete. setType
 * must be called before onCreateView, because the presenter receives the type only once, at
 * creation. The presenter fills the list through initList and extends it through listMore. A
 * scroll listener asks it for more when the user stops at the last row. A row tap opens
 * ClassRingDetailActivity from the host activity. A row's delete button opens a confirm dialog
 * whose delete result comes back as delSuccess or delFailed.
 */
package com.telnorix.risk.activity.personcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseFragment;
import com.telnorix.risk.activity.community.ClassRingDetailActivity;
import com.telnorix.risk.adapters.personcenter.TopicContentListAdapter;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.presenter.personcenter.TopicListInterface;
import com.telnorix.risk.presenter.personcenter.TopicListPresenter;
import com.telnorix.risk.utils.UserInfo;

import java.util.List;

public class TopicListFragment extends BaseFragment implements TopicListInterface{
	private TopicListPresenter presenter;
	@ViewInject(R.id.list_topiccontent) private ListView mListView;
	/**
	 * Copied into the presenter in onCreateView, so a value set afterwards does not reach it.
	 */
	private int type;
	/**
	 * Shared by both scroll callbacks: onScroll sets it when the end is visible, and
	 * onScrollStateChanged clears it once it has acted, so each arrival at the end triggers one
	 * load at most.
	 */
	private boolean isLastRow;
	public TopicContentListAdapter adapter;
	/**
	 * Index of the row last opened, written in the item click handler and publicly readable.
	 */
	public int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = setContentViewItem(R.layout.activity_topiclist);
		ViewUtils.inject(this,view);
		presenter = new TopicListPresenter(TopicListFragment.this);
		// type is read here, which is why setType has to come first.
		presenter.setId(new UserInfo(getActivity()).getPkey(), type);
		adapter = new TopicContentListAdapter(getActivity());
		configListView();
		return view;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	private void configListView() {
		// The adapter reports the row whose delete button was tapped, and the dialog asks for
		// confirmation before anything is sent.
		adapter.setOnClick(new TopicContentListAdapter.ButtonClick() {
			
			@Override
			public void onClick(int which) {
				toDel(which);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 启动话题内容详情页面
				TopicListFragment.this.position = position;
				Intent intent = new Intent(getActivity(), ClassRingDetailActivity.class);
				Bundle bundle = new Bundle();
				// Each field of the tapped TopicContent is copied into the bundle under the keys
				// passed to the detail activity.
				bundle.putString("id", adapter.getItem(position).getId());
				bundle.putInt("type", presenter.getType());
				bundle.putString("name", adapter.getItem(position).getPublisherName());
				bundle.putString("photo", adapter.getItem(position).getPublisherphoto());
				bundle.putString("sex", adapter.getItem(position).getPublisherSex());
				bundle.putString("pubtype", adapter.getItem(position).getPublisherType());
				bundle.putString("time", adapter.getItem(position).getTime());
				bundle.putString("comment", adapter.getItem(position).getComment());
				bundle.putString("content", adapter.getItem(position).getContent());
				// The "pic" key is added only when the item has a picture list, so it is absent
				// for items without one.
				if(adapter.getItem(position).getPic() != null){
					String[] pics = new String[adapter.getItem(position).getPic().size()];
					// Copied one by one into a String array because the Bundle needs String[].
					for(int i=0;i<pics.length;i++){
						pics[i] = adapter.getItem(position).getPic().get(i);
					}
					bundle.putStringArray("pic", pics);
				}
				bundle.putString("publisher", adapter.getItem(position).getPublisher());
				bundle.putString("like", adapter.getItem(position).getLike());
				// The title, and a state of false, are fixed values for every row opened from this
				// list.
				bundle.putString("title", "我的话题");
				bundle.putBoolean("islike", adapter.getItem(position).isLike());
				bundle.putBoolean("state", false);
				intent.putExtras(bundle);
				// Started from the activity, so the result goes to the activity's
				// onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, MyTopicActivity.DETAILS);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Worked case: onScroll sees first 10 plus 5 visible equal to a total of 15 and
				// sets the flag. When scrolling stops with last visible position 14, which equals
				// count 15 minus 1, the flag is cleared. With 15 loaded and
				// presenter.getDataCount() at 40 it calls getMore; at 40 of 40 it shows the
				// last-page toast instead.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastRow) {
					if ((mListView.getLastVisiblePosition()) == (adapter.getCount() - 1)) {
						isLastRow = !isLastRow;
						if (adapter.getCount() < presenter.getDataCount()) {
							presenter.getMore();
						} else {
							showToast("已经到最后一页了");
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The totalItemCount check keeps an empty list from counting as reaching the last
				// row.
				if (firstVisibleItem + visibleItemCount == totalItemCount && !isLastRow && totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});
	}
	
	protected void toDel(final int positon) {
		new AlertDialog.Builder(getActivity()).setMessage("确定要删除这条话题？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Both the row index and the item id are sent; delSuccess later receives the index
				// and removes that row.
				presenter.delete(positon, adapter.getItem(positon).getId());
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}

		}).show();
	
	}

	@Override
	public void initList(List<TopicContent> topicList) {
		adapter.setList(topicList);
		// The adapter is attached only when the first list arrives, not in onCreateView.
		mListView.setAdapter(adapter);
	}

	@Override
	public void listMore(List<TopicContent> topicList) {
		adapter.addList(topicList);
	}

	@Override
	public void noMore() {
	}

	@Override
	protected void retryLoading() {
		// Retrying reloads from the first page through the presenter.
		presenter.getList();
	}

	@Override
	public void delSuccess(int which) {
		adapter.removeItem(which);
	}

	@Override
	public void delFailed() {
		showToast(R.string.controlfailed);
	}
}
