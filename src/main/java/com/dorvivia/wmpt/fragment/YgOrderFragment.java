/*
 * Inflates the canteen order layout and looks up two tab labels, an underline image and a pager,
 * attaching no adapter or listener to them; click switches on the view id but matches no case, so
 * it changes nothing.
 */
package com.dorvivia.wmpt.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.wmpt.R;

/**
 * 员工点餐 Fragment
 */
public class YgOrderFragment extends BaseFragment{
    private View mParent;
    private TextView tv_daiqucan;
    private TextView tv_daifukuan;
    private ImageView iv_bottom_line;
    private ViewPager vp_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mParent must be set before initView, which finds every view through it.
        mParent = inflater.inflate(R.layout.fragment_canteen_order, container, false);
        initView();

        return mParent;
    }

    private void initView() {
        tv_daiqucan = mParent.findViewById(R.id.tv_daiqucan);
        tv_daifukuan = mParent.findViewById(R.id.tv_daifukuan);
        iv_bottom_line = mParent.findViewById(R.id.iv_bottom_line);
        vp_list = mParent.findViewById(R.id.vp_list);
    }

    public void click(View view) {
        switch (view.getId()) {
        }
    }
}
