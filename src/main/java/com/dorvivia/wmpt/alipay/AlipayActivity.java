/*
 * Shows the order number and price from the JSON in the orderVO extra, and pays the order through
 * Alipay's PayTask. pay builds the order string, runs PayTask on a worker thread and posts the raw
 * result back to the main thread. There showResult reads resultStatus and sets the label and
 * toast. The pay button stays disabled during an attempt and is enabled again only after a
 * failure. Back, from the key or the top bar, returns to MainActivity.
 */
package com.dorvivia.wmpt.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.activity.BaseActivity;
import com.dorvivia.wmpt.activity.MainActivity;
import com.dorvivia.wmpt.model.vo.OrderVO;
import com.dorvivia.wmpt.utils.JacksonUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.view.Topbar;

/**
 * Pays the order from the "orderVO" extra (JSON) with Alipay.
 */
public class AlipayActivity extends BaseActivity implements View.OnClickListener {
	private Topbar topbar;
	private TextView tv_order_number;
	private TextView tv_price;
	private TextView tv_pay_result;
	private TextView tv_pay;

	private OrderVO orderVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		// Parsed before anything reads orderVO; its number and price drive both the labels and the
		// payment string.
		orderVO = JacksonUtils.fromJson(getIntent().getStringExtra("orderVO"), OrderVO.class);
		initView();
		tv_order_number.setText(orderVO.getOrderNumber());
		tv_price.setText(String.format("￥%.2f", orderVO.getPrice()));
	}

	private void initView() {
		topbar = findViewById(R.id.topbar);
		tv_order_number = findViewById(R.id.tv_order_number);
		tv_price = findViewById(R.id.tv_price);
		tv_pay_result = findViewById(R.id.tv_pay_result);
		tv_pay = findViewById(R.id.tv_pay);
		tv_pay.setOnClickListener(this);

		topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
			@Override
			public void leftOnClick() {
				AlipayActivity.this.onBackPressed();
			}

			@Override
			public void rightOnClick() {

			}
		});
	}

	// The order's screen is gone and the cart below is stale: back goes to the home screen.
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes the activities above an existing MainActivity in the task, so the
		// order screens are not left on the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * PayTask blocks until Alipay answers, so it runs on its own thread.
	 */
	private void pay() {
		tv_pay.setEnabled(false);
		// Example: order number 123 and price 8.5 give
		// out_trade_no="123"&subject="订单支付"&total_fee="8.50".
		final String orderInfo = "out_trade_no=\"" + orderVO.getOrderNumber() + "\"&subject=\"订单支付\"&total_fee=\""
				+ String.format("%.2f", orderVO.getPrice()) + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pay blocks this worker thread; the views are touched only through runOnUiThread.
				final String result = new PayTask(AlipayActivity.this).pay(orderInfo, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResult(result);
					}
				});
			}
		}).start();
	}

	/**
	 * result is "resultStatus={9000};result={...};memo={...}"; only 9000 means paid.
	 */
	private void showResult(String result) {
		// Example: for resultStatus={6001};memo={...}, start points at the 6, the substring up to
		// the next } is 6001, and the attempt counts as failed.
		int start = result.indexOf("resultStatus={") + "resultStatus={".length();
		if ("9000".equals(result.substring(start, result.indexOf("}", start)))) {
			tv_pay_result.setText("支付成功");
			T.showShort(this, "支付成功");
		} else {
			tv_pay_result.setText("支付失败");
			T.showShort(this, "支付失败");
			tv_pay.setEnabled(true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_pay:
				pay();
				break;
		}
	}
}
