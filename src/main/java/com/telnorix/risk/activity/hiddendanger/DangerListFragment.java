/*
 * Shows one page of hazards whose type is set by the host before the view is created. onCreateView
 * builds a DangerListPresenter from the user's key and that type, and the presenter reports back
 * through the DangerListInterface methods: initList replaces the rows and attaches the adapter,
 * listMore appends. When scrolling stops at the bottom row, more data is requested while the
 * adapter holds fewer rows than the presenter's data count. Tapping a row opens
 * HiddenRectifiedActivity with that row's fields.
 */
package com.telnorix.risk.activity.hiddendanger;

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
import com.telnorix.risk.adapters.hiddendanger.DangerListAdapter;
import com.telnorix.risk.model.hiddendanger.DangerBean;
import com.telnorix.risk.presenter.hiddendanger.DangerListInterface;
import com.telnorix.risk.presenter.hiddendanger.DangerListPresenter;
import com.telnorix.risk.utils.UserInfo;

import java.util.List;

public class DangerListFragment extends BaseFragment implements DangerListInterface {
	private DangerListPresenter presenter;
	@ViewInject(R.id.list_topiccontent)
	private ListView mListView;
	private DangerListAdapter adapter;
	/**
	 * Set by onScroll when the last row comes into view and cleared once a stop at the bottom has
	 * been handled, so one stop triggers one request or one toast.
	 */
	private boolean isLastRow;
	/**
	 * Read only in onCreateView, so setType must be called before the view is created; left unset
	 * it stays 0.
	 */
	private int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = setContentViewItem(R.layout.activity_topiclist);
		ViewUtils.inject(this, view);
		presenter = new DangerListPresenter(this);
		presenter.setId(new UserInfo(getActivity()).getPkey(), type);
		adapter = new DangerListAdapter(getActivity());
		configListView();
		return view;
	}

	public void setType(int type) {
		this.type = type;
	}

	private void configListView() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(getActivity(), HiddenRectifiedActivity.class);
				intent.putExtra("time", adapter.getItem(position).getTime());
				intent.putExtra("title", adapter.getItem(position).getHcontent());
				intent.putExtra("hiddenimgs", adapter.getItem(position).getFilepath());
				intent.putExtra("hid", adapter.getItem(position).getHid());
				intent.putExtra("gid", adapter.getItem(position).getGid());
				intent.putExtra("username", new UserInfo(getActivity()).getUsername());
				intent.putExtra("reason", adapter.getItem(position).getReason());
				intent.putExtra("htype", adapter.getItem(position).getHtype());
				getActivity().startActivity(intent);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acting only when idle means a fling past the bottom is handled once, when it
				// comes to rest.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// SCROLL_STATE_FLING 滑翔 平稳的飞翔
					// SCROLL_STATE_TOUCH_SCROLL 触屏滑动 正在响应滑动
					// SCROLL_STATE_IDLE 静止 已经停止
					if (isLastRow && mListView.getLastVisiblePosition() == adapter.getCount() - 1) {
						// Cleared so the user must scroll off and back to the bottom to load
						// again.
						isLastRow = !isLastRow;
						// E.g. 20 rows shown and a data count of 45 asks for more; 45 of 45 shows
						// the end-of-list toast instead.
						if (adapter.getCount() < presenter.getDataCount()) {
							presenter.getMore();
						} else {
							showToast("已经到最后一页了");
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 当滚动最后一行时
				if (firstVisibleItem + visibleItemCount == totalItemCount && !isLastRow && totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});

	}

	@Override
	public void initList(List<DangerBean> dangers) {
		adapter.setList(dangers);
		// The adapter is attached only here, so the list stays without one until the first
		// initList.
		mListView.setAdapter(adapter);
	}

	@Override
	public void listMore(List<DangerBean> dangers) {
		adapter.addList(dangers);
	}

	@Override
	public void noMore() {

	}

	@Override
	protected void retryLoading() {
		// Called by DangerFindActivity after a new hazard is published, to ask the presenter for
		// the list again.
		presenter.getList();
	}
}
