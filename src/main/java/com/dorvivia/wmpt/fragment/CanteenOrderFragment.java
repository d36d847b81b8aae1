/*
 * Shows the canteen orders in two tabs, pending pickup and finished, each a list page held in a
 * ViewPager, with a row of tab labels and an underline that slides under the chosen tab. Tapping a
 * label moves the pager and recolors the labels. A page change, from a swipe or that tap, runs
 * MyOnPageChangeListener, which recolors again and animates the underline from the previous page's
 * offset, kept in currIndex, to the new one. initWidth derives the underline width and the per-tab
 * offsets from the screen width.
 */
package com.dorvivia.wmpt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.adapter.TypePagerAdapter;

import java.util.ArrayList;

public class CanteenOrderFragment extends BaseFragment implements View.OnClickListener{


    private TextView tv_daiqucan;
    private TextView tv_finish;
    private ImageView iv_bottom_line;
    private ViewPager vp_list;

    private ArrayList<Fragment> fragmentList;
    private Fragment finishFragment;
    private Fragment unFinishFragment;

    private View mParent;

    public static final int num = 2; //指示点个数
    /**
     * Left edge in pixels of the underline for each tab, filled by initWidth; on a 1080 px wide
     * screen with num 2 it holds 0 and 540.
     */
    private int[] viewPosition = new int[num]; // 指示条起始位置队列
    /**
     * Page the underline sits under now; onPageSelected reads it as the animation start before
     * overwriting it.
     */
    private int currIndex = 0; //当前页卡编号


    public static class UnFinishFragment extends CateenListBaseFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            type = UNFINISHED;
        }
    }

    public static class FinishFragment extends CateenListBaseFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set after super.onCreate; the base class reads type only when it loads data from
            // onResume, so this value is in place by then.
            type = FINISH;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_canteen_order, container, false);

        unFinishFragment = new UnFinishFragment();
        finishFragment = new FinishFragment();

        // The list order fixes the page indexes: unfinished is page 0 and finished is page 1,
        // matching the fixed indexes in click and onPageSelected.
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(unFinishFragment);
        fragmentList.add(finishFragment);

        initWidth();

        initView();

        return mParent;
    }

    private void initView() {
        tv_daiqucan = mParent.findViewById(R.id.tv_daiqucan);
        tv_finish = mParent.findViewById(R.id.tv_finish);

        //底部横移线
        iv_bottom_line = mParent.findViewById(R.id.iv_bottom_line);

        vp_list = mParent.findViewById(R.id.vp_list);
        // A limit of 3 exceeds the two pages, so neither page is torn down while the other is
        // shown.
        vp_list.setOffscreenPageLimit(3);
        vp_list.setAdapter(new TypePagerAdapter(getChildFragmentManager(), fragmentList));
        vp_list.addOnPageChangeListener(new MyOnPageChangeListener());
        vp_list.setCurrentItem(0);

        tv_daiqucan.setOnClickListener(this);
        tv_finish.setOnClickListener(this);

    }

    private void reset(){
        tv_daiqucan.setTextColor(getResources().getColor(R.color.text1));
        tv_finish.setTextColor(getResources().getColor(R.color.text1));
    }

    public void click(View view){
        switch (view.getId()){
            case R.id.tv_finish:{
                // The label is recolored here as well because moving to the page already shown
                // fires no page change.
                vp_list.setCurrentItem(1);
                reset();
                tv_finish.setTextColor(getResources().getColor(R.color.main));
                break;
            }
            case R.id.tv_daiqucan:{
                vp_list.setCurrentItem(0);
                reset();
                tv_daiqucan.setTextColor(getResources().getColor(R.color.main));
                break;
            }
        }
    }

    /**
     * 初始化指示线
     */
    private void initWidth() {
        iv_bottom_line = mParent.findViewById(R.id.iv_bottom_line);
        LinearLayout.LayoutParams linearParms = (LinearLayout.LayoutParams) iv_bottom_line.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenW = dm.widthPixels; //获取分辨率大小
        // For example 1080 / 2 = 540 px, one tab wide.
        linearParms.width = screenW/num;//设置指示线宽度为屏幕的1/num

        for (int i = 0; i < num; i++) {
            viewPosition[i] = i * screenW /num;
        }
    }

    @Override
    public void onClick(View v) {
        click(v);
    }

    /**
     * viewpager
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    // TranslateAnimation deltas are relative to the line's layout position at the
                    // left edge, so going back from page 1 runs from 540 to 0.
                    animation = new TranslateAnimation(viewPosition[currIndex], 0, 0, 0);
//                    内部横线的反白
                    reset();
                    tv_daiqucan.setTextColor(getResources().getColor(R.color.main));
                    break;
                case 1:
                    animation = new TranslateAnimation(viewPosition[currIndex], viewPosition[1], 0, 0);
//                    内部横线的反白
                    reset();
                    tv_finish.setTextColor(getResources().getColor(R.color.main));
                    break;

                default:
                    break;
            }
            currIndex = position; // 当前页卡编号
            // Keeps the line drawn at its end offset after the 300 ms run; without it the line
            // would snap back under the first tab.
            animation.setFillAfter(true);
            animation.setDuration(300);
            iv_bottom_line.startAnimation(animation);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
