/*
 * Shows three order tabs above a shared container and swaps one child fragment per tab inside it.
 * onCreateView wires the tab labels first. It then creates the three child fragments and adds the
 * first to R.id.fragment_content1, unless the child manager already holds a fragment there. A tab
 * click restyles all three labels so only the chosen one is highlighted, then calls selectContent.
 * selectContent hides the visible child and shows or adds the target, so switching back reuses an
 * added fragment instead of adding it again.
 */
package com.dorvivia.wmpt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvivia.wmpt.R;

import java.util.List;

public class OrderFragment extends BaseFragment implements View.OnClickListener {

	private View mParent;
	private TextView tv_out_order;
	private TextView tv_canteen_order;
	private TextView tv_yg_order;
	private FrameLayout fragment_content;

	private OutOrderFragment outOrderFragment;
	private CanteenOrderFragment canteenOrderFragment;
	private YgOrderFragment ygOrderFragment;
	private FragmentManager fragmentManager;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		mParent = inflater.inflate(R.layout.fragment_order, container, false);
		initView();
		initFragments();
		return mParent;
	}
	
	private void initFragments() {
		outOrderFragment = new OutOrderFragment();
		canteenOrderFragment = new CanteenOrderFragment();
		ygOrderFragment = new YgOrderFragment();
		// The child manager scopes the tab fragments to this fragment, so they are kept in its own
		// fragment state rather than the activity's.
		fragmentManager = getChildFragmentManager();
		// A restored view already holds its restored fragments.
		if (fragmentManager.findFragmentById(R.id.fragment_content1) == null) {
			fragmentManager.beginTransaction().add(R.id.fragment_content1, outOrderFragment).commit();
		}
	}
	
	private void initView() {
		tv_out_order = mParent.findViewById(R.id.tv_out_order);
		tv_canteen_order = mParent.findViewById(R.id.tv_canteen_order);
		tv_yg_order = mParent.findViewById(R.id.tv_yg_order);
		fragment_content = mParent.findViewById(R.id.fragment_content);
		tv_out_order.setOnClickListener(this);
		tv_canteen_order.setOnClickListener(this);
		tv_yg_order.setOnClickListener(this);
	}
	
	private void selectContent(Fragment to) {
		// from is the first visible child found by getVisibleFragment, or null when none is
		// visible.
		Fragment from = getVisibleFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Tapping the tab that is already shown changes nothing, because the begun transaction is
		// never committed.
		if(from != to){
			// A fragment that is already added is only shown again, which keeps its view and
			// state. Otherwise it is added to the container for the first time.
			if(to.isAdded()){
				transaction.hide(from).show(to).commit();
			}else{
				transaction.hide(from).add(R.id.fragment_content1, to).commit();  
			}
		}
	}
	
	/**
	 * Scans the child manager's fragments in order and returns the first non-null one that is
	 * visible, or null if there is none.
	 */
	public Fragment getVisibleFragment() {
		Fragment fragment = null;
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment fragment2 : fragments) {
			if (fragment2 != null) {
				if (fragment2.isVisible()) {
					fragment = fragment2;
					break;
				}
			}
		}
		return fragment;
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.tv_out_order:
			// The chosen tab gets its style1 background and white text; the other two get their
			// style0 background and the main color.
			tv_out_order.setBackgroundResource(R.drawable.out_order_style1);
			tv_canteen_order.setBackgroundResource(R.drawable.canteen_order_style0);
			tv_yg_order.setBackgroundResource(R.drawable.yungou_order_style0);
			tv_out_order.setTextColor(getResources().getColor(R.color.white));
			tv_canteen_order.setTextColor(getResources().getColor(R.color.main));			
			tv_yg_order.setTextColor(getResources().getColor(R.color.main));
			selectContent(outOrderFragment);
			break;
		case R.id.tv_canteen_order:
			tv_out_order.setBackgroundResource(R.drawable.out_order_style0);
			tv_canteen_order.setBackgroundResource(R.drawable.canteen_order_style1);
			tv_yg_order.setBackgroundResource(R.drawable.yungou_order_style0);
			tv_out_order.setTextColor(getResources().getColor(R.color.main));
			tv_canteen_order.setTextColor(getResources().getColor(R.color.white));			
			tv_yg_order.setTextColor(getResources().getColor(R.color.main));
			selectContent(canteenOrderFragment);
			break;
		case R.id.tv_yg_order:
			tv_out_order.setBackgroundResource(R.drawable.out_order_style0);
			tv_canteen_order.setBackgroundResource(R.drawable.canteen_order_style0);
			tv_yg_order.setBackgroundResource(R.drawable.yungou_order_style1);
			tv_out_order.setTextColor(getResources().getColor(R.color.main));
			tv_canteen_order.setTextColor(getResources().getColor(R.color.main));
			tv_yg_order.setTextColor(getResources().getColor(R.color.white));
			selectContent(ygOrderFragment);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		click(v);
	}
}
