/*
 * Shows four order-status lists in a ViewPager under a row of four tab labels with a sliding
 * underline. onCreateView builds the four child fragments into fragmentList, sizes the underline
 * and precomputes each tab's x offset in initWidth, and then initView wires the pager and the
 * labels. A label click moves the pager and recolors the labels; a page change, whether from
 * swiping or from that click, recolors them again and slides the underline from
 * viewPosition[currIndex] to the new tab's offset. currIndex is the state both paths share, and it
 * must hold the last selected page for each slide to start in the right place.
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

/**
 * 外卖订单
 */
public class OutOrderFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager vp_list;
    /**
     * Tab显示内容TextView
     */
    private TextView tv_yixiadan, tv_daifukuan, tv_finish, tv_cancel;
    /**
     * Tab的那个引导线
     */
    private ImageView iv_bottom_line;

    /**
     * 页卡视图
     */
    private Fragment yixiadanFragment, daifukuanFragment, finshFragment, cancelFragment;
    /**
     * 页面数量
     */
    public static final int num = 4;
    /**
     * 存放fragment
     */
    private ArrayList<Fragment> fragmentList;
    /**
     * 记录当前选中位置
     */
    private int currIndex = 0;

    /**
     * 每个fragment位置
     */
    private int[] viewPosition = new int[num];
    private View mParent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_out_order, container, false);

        yixiadanFragment = new YixiadanFragment();
        daifukuanFragment = new DaifukuanFragment();
        finshFragment = new FinshFragment();
        cancelFragment = new CancelFragment();
        // The add order fixes each fragment's page index (0 to 3), which click and onPageSelected
        // both hard-code.
        fragmentList = new ArrayList<>();
        fragmentList.add(yixiadanFragment);
        fragmentList.add(daifukuanFragment);
        fragmentList.add(finshFragment);
        fragmentList.add(cancelFragment);

        // Runs before initView so the underline already has its tab width and viewPosition is
        // filled before any page change can animate from it.
        initWidth();

        initView();


        return mParent;
    }

    private void initView() {

        tv_yixiadan = mParent.findViewById(R.id.tv_yixiadan);
        tv_daifukuan = mParent.findViewById(R.id.tv_daifukuan);
        tv_finish = mParent.findViewById(R.id.tv_finish);
        tv_cancel = mParent.findViewById(R.id.tv_cancel);

        iv_bottom_line = mParent.findViewById(R.id.iv_bottom_line);

        vp_list = mParent.findViewById(R.id.vp_list);
        // With four pages, a limit of 3 keeps every other page alive, so switching tabs never
        // destroys and rebuilds a list fragment.
        vp_list.setOffscreenPageLimit(3);
        vp_list.setAdapter(new TypePagerAdapter(getChildFragmentManager(), fragmentList));
        vp_list.addOnPageChangeListener(new MyOnPageChangeListener());
        vp_list.setCurrentItem(0);


        tv_yixiadan.setOnClickListener(this);
        tv_daifukuan.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    private void reset() {
        tv_yixiadan.setTextColor(getResources().getColor(R.color.text1));
        tv_daifukuan.setTextColor(getResources().getColor(R.color.text1));
        tv_finish.setTextColor(getResources().getColor(R.color.text1));
        tv_cancel.setTextColor(getResources().getColor(R.color.text1));
    }

    /**
     * Shared by onClick: it maps a label id to its page index and highlights that label; if the
     * page actually changes, the pager then calls onPageSelected, which slides the underline and
     * repeats the highlight.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_yixiadan:
                vp_list.setCurrentItem(0);
                reset();
                tv_yixiadan.setTextColor(getResources().getColor(R.color.main));
                break;
            case R.id.tv_finish:
                vp_list.setCurrentItem(2);
                reset();
                tv_finish.setTextColor(getResources().getColor(R.color.main));
                break;
            case R.id.tv_cancel:
                vp_list.setCurrentItem(3);
                reset();
                tv_cancel.setTextColor(getResources().getColor(R.color.main));
                break;
            case R.id.tv_daifukuan:
                vp_list.setCurrentItem(1);
                reset();
                tv_daifukuan.setTextColor(getResources().getColor(R.color.main));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        click(v);
    }


    /**
     * 初始化ViewPager页卡宽度
     */
    private void initWidth() {

        iv_bottom_line = mParent.findViewById(R.id.iv_bottom_line);
        // The cast requires the underline's parent in fragment_out_order to be a LinearLayout; any
        // other parent makes this throw ClassCastException.
        LinearLayout.LayoutParams linearParms = (LinearLayout.LayoutParams) iv_bottom_line
                .getLayoutParams();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;// 获取分辨率宽度
        linearParms.width = screenW / num;// 设置下划线宽度为分辨率宽度的4分之1，即一个tab的宽度
        for (int i = 0; i < num; i++) {
            // Multiplying before dividing avoids accumulating truncation: on a 1082 px screen tab
            // 3 starts at 3*1082/4 = 811, not 3*270 = 810. At 1080 px the offsets are 0, 270, 540
            // and 810.
            viewPosition[i] = i * screenW / num;

        }

    }

    /**
     * 页卡切换监听
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        /**
         * The underline's layout position stays at x = 0 and fillAfter only keeps it drawn at the
         * end point, so each slide must start from viewPosition[currIndex], not from 0. For
         * example, at 1080 px, moving from page 1 to page 3 animates from 270 to 810.
         */
        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    animation = new TranslateAnimation(viewPosition[currIndex],
                            viewPosition[0], 0, 0);
                    reset();
                    tv_yixiadan.setTextColor(getResources().getColor(R.color.main));
                    break;
                case 1:
                    animation = new TranslateAnimation(viewPosition[currIndex],
                            viewPosition[1], 0, 0);
                    reset();
                    tv_daifukuan.setTextColor(getResources().getColor(R.color.main));
                    break;
                case 2:
                    animation = new TranslateAnimation(viewPosition[currIndex],
                            viewPosition[2], 0, 0);
                    reset();
                    tv_finish.setTextColor(getResources().getColor(R.color.main));
                    break;
                case 3:
                    animation = new TranslateAnimation(viewPosition[currIndex],
                            viewPosition[3], 0, 0);
                    reset();
                    tv_cancel.setTextColor(getResources().getColor(R.color.main));
                    break;
            }

            // Updated only after the animation is built, because the switch above reads the old
            // value as the start point.
            currIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            iv_bottom_line.startAnimation(animation);
        }
    }

    /**
     * Each page is a public static subclass that only sets the inherited type after
     * super.onCreate; onCreate runs before onCreateView, so the type is in place before the list's
     * view is built, and being public static lets the fragment manager re-create it by class.
     */
    public static class YixiadanFragment extends OrderListBaseFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            type = YI_XIA_DAN;
        }
    }

    public static class DaifukuanFragment extends OrderListBaseFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            type = DAI_FU_KUAN;
        }
    }

    public static class FinshFragment extends OrderListBaseFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            type = FINISH;
        }
    }

    public static class CancelFragment extends OrderListBaseFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            type = CANCEL;
        }
    }
}
