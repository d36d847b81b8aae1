/*
 * Creates the three tab fragments once and opens on the home tab. click gives the chosen label the
 * main colour and the other two text1. selectContent then hides the current fragment and shows the
 * target, adding it to main_content on its first visit. Fragments are only hidden and never
 * removed here, so each keeps its views and state while another tab is showing.
 */
package com.dorvivia.wmpt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.fragment.IndexFragment;
import com.dorvivia.wmpt.fragment.MineFragment;
import com.dorvivia.wmpt.fragment.OrderFragment;

/**
 * Launcher: home, orders and mine under three bottom tabs, switched with hide/show.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tv_tab_index;
	private TextView tv_tab_order;
	private TextView tv_tab_mine;

	private IndexFragment indexFragment;
	private OrderFragment orderFragment;
	private MineFragment mineFragment;
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		indexFragment = new IndexFragment();
		orderFragment = new OrderFragment();
		mineFragment = new MineFragment();
		// Runs after the fragments exist, since selectContent needs indexFragment; with
		// currentFragment still null, nothing is hidden.
		click(tv_tab_index);
	}

	private void initView() {
		tv_tab_index = findViewById(R.id.tv_tab_index);
		tv_tab_order = findViewById(R.id.tv_tab_order);
		tv_tab_mine = findViewById(R.id.tv_tab_mine);
		tv_tab_index.setOnClickListener(this);
		tv_tab_order.setOnClickListener(this);
		tv_tab_mine.setOnClickListener(this);
	}

	private void selectContent(Fragment to) {
		if (currentFragment == to) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		// isAdded tells a first visit, which adds the fragment, apart from a return, which only
		// shows it.
		if (to.isAdded()) {
			transaction.show(to).commit();
		} else {
			transaction.add(R.id.main_content, to).commit();
		}
		currentFragment = to;
	}

	public void click(View view) {
		// Colours are chosen by comparing the clicked view itself, so each call resets all three
		// labels.
		tv_tab_index.setTextColor(getResources().getColor(view == tv_tab_index ? R.color.main : R.color.text1));
		tv_tab_order.setTextColor(getResources().getColor(view == tv_tab_order ? R.color.main : R.color.text1));
		tv_tab_mine.setTextColor(getResources().getColor(view == tv_tab_mine ? R.color.main : R.color.text1));
		switch (view.getId()) {
		case R.id.tv_tab_index:
			selectContent(indexFragment);
			break;
		case R.id.tv_tab_order:
			selectContent(orderFragment);
			break;
		case R.id.tv_tab_mine:
			selectContent(mineFragment);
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
