/*
 * Lists orders from the server one page of 15 at a time, for the pending or finished status picked
 * by type. onResume reloads from offset 0 when a user id is set, a pull-to-refresh also restarts
 * at 0, and stopping a scroll with the last row in view asks for the page at the current start.
 * Each reply moves start past the rows it brought and replaces the list when its page began at 0,
 * else appends. It then builds the adapter the first time or notifies the existing one.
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
import com.dorvivia.wmpt.adapter.CateenAdapter;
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

/**
 * 食堂订单列表，按 type 区分待取餐和已完成
 */
public class CateenListBaseFragment extends BaseFragment implements AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{

    public static final int UNFINISHED = 1;
    public static final int FINISH = 2;

    private View mParent;
    /**
     * Subclasses overwrite this in onCreate; loadData maps it to the order status it sends.
     */
    protected int type = UNFINISHED;
    private CateenAdapter mAdapter;
    private List<OrderVO> mDatas = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private ListView mListView;
    private View progressLayout;
    //first enter
    private boolean firstIn = true;
    //first visible item
    private int mFirstVisibleItem;
    //visible item count
    private int mVisibleItemCount;
    /**
     * Offset of the next page to request; reset to 0 on resume and refresh, and advanced in
     * onResponse by the number of rows received.
     */
    private int start = 0;
    private int limit = 15;
    /**
     * Holds the server's total row count after a reply; refresh puts it back to Integer.MAX_VALUE.
     */
    private int total = Integer.MAX_VALUE;

    /**
     * Status sent to the server and given to the adapter: 1 for UNFINISHED, 2 for FINISH, and 0
     * until loadData first runs.
     */
    private int order_status = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_order_list_base,null);
        return mParent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound here, after onCreateView has inflated mParent and before onResume uses
        // refreshLayout.
        refreshLayout = mParent.findViewById(R.id.order_list_base_refresh_view);
        mListView = mParent.findViewById(R.id.order_list_base_list);
        refreshLayout.setOnRefreshListener(this);
        progressLayout = mParent.findViewById(R.id.progress);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A uid of 0 makes no request. Only the UNFINISHED page shows the toast, so the message
        // appears once even though both pages resume together.
        if (AppConst.uid == 0){
            if(type == UNFINISHED){
                MyToast.makeText(getContext(),"未登录").setImageResource(R.mipmap.guji_cry).show();
            }

        }else{
            refreshLayout.setRefreshing(true);
            // Each resume starts again from the first page, so the list is replaced rather than
            // grown.
            start = 0;
            loadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        start = 0;
        total = Integer.MAX_VALUE;
        loadData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //when stop scroll,load data
        if (scrollState == SCROLL_STATE_IDLE
                && mFirstVisibleItem + mVisibleItemCount >= mListView.getCount()) {
            // For example, with first visible 10, 6 visible and 16 rows, 10 + 6 >= 16, so the page
            // at the current start is requested.
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
    }
    /**
     * load data
     */
    private void loadData() {

        // Without a connection no request is made and the spinner is stopped here.
        if (!NetUtils.isConnectedAndToast(getContext())){
            refreshLayout.setRefreshing(false);
            return;
        }

        String url = "https://www.takeout.example/sdk/order/selectByExample";

        // A type other than the two constants keeps the previous order_status.
        switch (type){
            case UNFINISHED:
                order_status = 1;
                break;
            case FINISH:
                order_status =2;
                break;
        }

        try {
            if (!StringUtils.isEmpty(url)){
                //如果是第一次进来，或者是mDatas的大小大于0，显示load
                if (firstIn || mDatas.size() > 0){
                    progressLayout.setVisibility(View.VISIBLE);
                    firstIn = false;
                }

                // The request sends start and limit 15; the first page replaces the list and a
                // later page is appended.
                postAsync(url,new HttpUtils.ResultCallback<ResultData<Page<OrderVO>>>() {
                    @Override
                    public void onError(int statusCode, Throwable error) {
                        progressLayout.setVisibility(View.GONE);
                        T.showShort(getContext(), "error");
                    }

                    @Override
                    public void onResponse(ResultData<Page<OrderVO>> response) {
                        progressLayout.setVisibility(View.GONE);
                        if(response != null && response.getCode() == 200){
                            Page<OrderVO> page =  response.getData();
                            // The next offset: e.g. start 0 with 15 rows gives 15.
                            start = page.getStart().intValue()+page.getList().size();
                            total = page.getTotal();
                            // A page that began at 0 is a fresh load, so the old rows are dropped
                            // before adding.
                            if (page.getStart().intValue() == 0) {
                                mDatas.clear();
                            }
                            mDatas.addAll(page.getList());
                            // An existing adapter holds this list, so it is told of any change,
                            // an empty result too.
                            if (!StringUtils.isEmpty(mDatas) || mAdapter != null){
                                if (mAdapter == null){
                                    mAdapter = new CateenAdapter(getActivity(), mDatas,mParent);
                                    // The status goes to the adapter before it is attached, so the
                                    // first rows are drawn with it.
                                    mAdapter.setOrderStatus(order_status);

                                    mListView.setAdapter(mAdapter);
                                    // The adapter took the scroll listener; paging listens here.
                                    mListView.setOnScrollListener(CateenListBaseFragment.this);
                                }else{
                                    mAdapter.setOrderStatus(order_status);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                },new String[]{"start",start+""},new String[]{"limit",limit+""},new String[]{"type",2+""},new String[]{"orderStatus",order_status+""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            // Runs once the request is handed to HttpUtils, before any reply arrives, so the pull
            // spinner stops without waiting for the result.
            refreshLayout.setRefreshing(false);
        }
    }
}
