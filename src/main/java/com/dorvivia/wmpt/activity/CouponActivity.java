/*
 * Fetches up to 100 coupons in one request and lists each with its name, value and minimum order
 * price. When the screen is opened with a price, a tap checks that the price reaches the coupon's
 * limit. If it does, the coupon is sent back with RESULT_OK and the screen closes; if not, a toast
 * names the limit. Without a price no item listener is set, so taps do nothing.
 */
package com.dorvivia.wmpt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.adapter.CommonAdapter;
import com.dorvivia.wmpt.model.Coupon;
import com.dorvivia.wmpt.model.Page;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.utils.ViewHolder;
import com.dorvivia.wmpt.view.Topbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's coupons. Opened with the "price" extra, a tapped coupon that the price reaches
 * is returned as "coupon".
 */
public class CouponActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private Topbar topbar;
	private ListView lv_coupon;

	private List<Coupon> mDatas = new ArrayList<>();
	private CommonAdapter<Coupon> mAdapter;
	// true when opened to pick a coupon for an order of this price
	private boolean choose;
	/**
	 * 0 when the extra is missing; it is read only while choose is true.
	 */
	private double price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		// hasExtra, not the value, picks the mode, so an order price of 0 still opens the screen
		// for choosing.
		choose = getIntent().hasExtra("price");
		price = getIntent().getDoubleExtra("price", 0);
		initView();
		loadCoupon();
	}

	private void initView() {
		topbar = findViewById(R.id.topbar);
		lv_coupon = findViewById(R.id.lv_coupon);

		topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
			@Override
			public void leftOnClick() {
				finish();
			}

			@Override
			public void rightOnClick() {

			}
		});
		mAdapter = new CommonAdapter<Coupon>(this, mDatas, R.layout.item_coupon) {
			@Override
			public void convert(ViewHolder helper, Coupon item) {
				// Amounts are shown with two decimals: a value of 5 appears as ￥5.00, and a limit
				// of 30 as 满30.00元可用.
				helper.setText(R.id.tv_coupon_name, item.getCouponName())
						.setText(R.id.tv_value, "￥" + String.format("%.2f", item.getValue()))
						.setText(R.id.tv_limit_price, "满" + String.format("%.2f", item.getLimitPrice()) + "元可用");
			}
		};
		lv_coupon.setAdapter(mAdapter);
		if (choose) {
			lv_coupon.setOnItemClickListener(this);
		}
	}

	private void loadCoupon() {
		// Asks for the first 100 coupons only; the results are appended to mDatas, which the
		// adapter reads by reference.
		postAsync("https://www.shop.example/gjsdk/coupon/selectByExample", new HttpUtils.ResultCallback<ResultData<Page<Coupon>>>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				T.showShort(CouponActivity.this, "error");
			}

			@Override
			public void onResponse(ResultData<Page<Coupon>> response) {
				if (response.getSuccess()) {
					mDatas.addAll(response.getData().getList());
					mAdapter.notifyDataSetChanged();
				} else {
					T.showShort(CouponActivity.this, response.getMsg());
				}
			}
		}, new String[]{"start", "0"}, new String[]{"limit", "100"});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Coupon coupon = mDatas.get(position);
		// Example: a price of 25.50 against a limit of 30 is refused; a price of exactly 30
		// passes, since only a smaller price is rejected.
		if (price < coupon.getLimitPrice()) {
			T.showShort(this, "订单未满" + String.format("%.2f", coupon.getLimitPrice()) + "元，不能使用此优惠券");
			return;
		}
		Intent intent = new Intent();
		// The coupon goes into the extra as an object, so Coupon has to be Serializable or
		// Parcelable.
		intent.putExtra("coupon", coupon);
		setResult(RESULT_OK, intent);
		finish();
	}
}
