package com.dorvivia.wmpt.view;

/**
 * PullToRefresh上拉加载和下拉刷新接口定义了能否上拉加载和下拉刷新
 */
public interface Pullable {
    /**
	 * 判断是否可以下拉刷新，如果不需要下拉刷新可以返回false
	 */
    boolean canPullDown();

    /**
	 * 判断是否可以上拉加载，如果不需要上拉加载可以返回false
	 */
    boolean canPullUp();
}
