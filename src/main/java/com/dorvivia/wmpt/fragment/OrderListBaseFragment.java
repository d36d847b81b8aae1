/*
 * Shows one paged list of orders for the status selected by type, loaded in pages of limit rows.
 * onResume and pull-to-refresh reset start to 0 and call loadData, and reaching the last row while
 * idle calls it again with start moved past the rows already held. loadData maps type to a status
 * code, posts the paging and status fields, and on a 200 response replaces or extends mDatas. It
 * then either builds the adapter or tells the existing one that the data changed.
 */
package com.dorvivia.wmpt.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvivia.wmpt.AppConst;
import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.adapter.OrderAdapter;
import com.dorvivia.wmpt.model.Page;
import com.dorvivia.wmpt.model.vo.OrderVO;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.NetUtils;
import com.dorvivia.wmpt.utils.StringUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.view.MyToast;

import java.util.ArrayList;
import java.util.List;

public class OrderListBaseFragment extends BaseFragment implements
		AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private View mParent;
	private OrderAdapter mAdapter;
	private ListView mListView;
	private SwipeRefreshLayout refreshLayout;
	private View progressLayout;
	private View v_base;
	/**
	 * Protected so it can be set before loading; loadData turns it into order_status, and onResume
	 * warns about a missing login only for this value.
	 */
	protected int type = YI_XIA_DAN;
	private List<OrderVO> mDatas = new ArrayList<OrderVO>();
	/**
	 * Cleared by the first load; after that, the progress view appears only when rows are already
	 * listed.
	 */
	private boolean firstIn = true;
	/**
	 * Offset of the next page to request; it is reset to 0 on resume and refresh, and each
	 * response moves it forward.
	 */
	private int start = 0;
	private int limit = 15;
	private int total = Integer.MAX_VALUE;
	private int order_status = 0;

	private int mFirstVisibleItem;
	private int mVisibleItemCount;

	/**
	 * 已下单
	 */
	public static final int YI_XIA_DAN = 1;
	/**
	 * 待付款
	 */
	public static final int DAI_FU_KUAN = 2;
	/**
	 * 已完成
	 */
	public static final int FINISH = 3;
	/**
	 * 已取消
	 */
	public static final int CANCEL = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParent = inflater.inflate(R.layout.fragment_order_list_base, null);
		return mParent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshLayout = (SwipeRefreshLayout) mParent
				.findViewById(R.id.order_list_base_refresh_view);
		mListView = mParent.findViewById(R.id.order_list_base_list);
		v_base = mParent.findViewById(R.id.v_base);
		refreshLayout.setOnRefreshListener(this);
		progressLayout = mParent.findViewById(R.id.progress);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// With uid 0 nothing is loaded, and only the YI_XIA_DAN list shows the not-logged-in
		// toast.
		if (AppConst.uid == 0) {
			if (type == YI_XIA_DAN) {
				MyToast.makeText(getContext(), "未登录").setImageResource(
						R.mipmap.guji_cry).show();
			}
		} else {
			// Shows the spinner and restarts from the first page, so the list is reloaded every
			// time the fragment resumes.
			refreshLayout.setRefreshing(true);
			start = 0;
			loadData();
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh() {
		start = 0;
		total = Integer.MAX_VALUE;
		loadData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// For example, first visible 10 plus 6 visible reaches a count of 16, so the next page
			// is requested. A list short enough to fit on screen meets this test on every idle.
			if (mFirstVisibleItem + mVisibleItemCount >= mListView.getCount()) {
				loadData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
	}

	private void loadData() {
		// Without a connection, the spinner is stopped and nothing is requested.
		if (!NetUtils.isConnectedAndToast(getContext())) {
			refreshLayout.setRefreshing(false);
			return;
		}
		String url = "https://www.shop.example/gjsdk/order/selectByExample";
		// Type maps to status as YI_XIA_DAN 1, DAI_FU_KUAN 0, FINISH 2 and CANCEL 3; any other
		// type keeps the previous order_status.
		switch (type) {
		case YI_XIA_DAN:
			order_status = 1;
			break;
		case DAI_FU_KUAN:
			order_status = 0;
			break;
		case FINISH:
			order_status = 2;
			break;
		case CANCEL:
			order_status = 3;
			break;
		default:
			break;
		}
		try {
			if (!StringUtils.isEmpty(url)) {
				if (firstIn || mDatas.size() > 0) {
					progressLayout.setVisibility(View.VISIBLE);
					firstIn = false;
				}
				postAsync(url,
						new HttpUtils.ResultCallback<ResultData<Page<OrderVO>>>() {

							@Override
							public void onError(int statusCode, Throwable error) {
								progressLayout.setVisibility(View.GONE);
								T.showShort(getContext(), "error");
							}

							@Override
							public void onResponse(
									ResultData<Page<OrderVO>> response) {
								progressLayout.setVisibility(View.GONE);
								if (response == null || response.getCode()!=200)
									return;
								Page<OrderVO> page = response
										.getData();
								// For example, a page with start 15 and 15 rows sets start to 30
								// for the next request.
								start = page.getStart() + page.getList().size();
								total = page.getTotal();
								// The first page replaces the list; a later page is appended.
								if (page.getStart() == 0)
									mDatas.clear();
								mDatas.addAll(page.getList());
								// The adapter is created only once there is at least one row;
								// after that it is refreshed even if the list has become empty.
								if (!StringUtils.isEmpty(mDatas) || mAdapter != null) {
									if (mAdapter == null) {
										mAdapter = new OrderAdapter(
												getActivity(), mDatas, mParent);
										mAdapter.setOrderStatus(order_status);
										mListView.setAdapter(mAdapter);
										// The adapter took the scroll listener; paging listens here.
										mListView.setOnScrollListener(OrderListBaseFragment.this);
									} else {
										mAdapter.setOrderStatus(order_status);
										mAdapter.notifyDataSetChanged();
									}
								}
							}
						}, new String[] { "start", "" + (start) },
						new String[] { "limit", "" + (limit) },
						new String[] { "type", "1" },
						new String[] { "orderStatus", "" + (order_status) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Stops the spinner once postAsync returns or throws.
			refreshLayout.setRefreshing(false);
		}
	}
}
