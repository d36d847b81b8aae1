/*
 * Fetches the first 100 messages in one request and lists each with its title, content and
 * creation time. The adapter holds mDatas by reference; a successful response appends to it and
 * calls notifyDataSetChanged. A failed request or a server refusal shows a toast and leaves the
 * list empty.
 */
package com.dorvivia.wmpt.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.adapter.CommonAdapter;
import com.dorvivia.wmpt.model.Message;
import com.dorvivia.wmpt.model.Page;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.utils.ViewHolder;
import com.dorvivia.wmpt.view.Topbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's messages, newest first as the server sends them.
 */
public class MessageActivity extends BaseActivity {
	private Topbar topbar;
	private ListView lv_message;

	private List<Message> mDatas = new ArrayList<>();
	private CommonAdapter<Message> mAdapter;
	/**
	 * Formats createDtm to the minute on a 24-hour clock, in the device's default time zone; all
	 * rows share one formatter.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
		loadMessage();
	}

	private void initView() {
		topbar = findViewById(R.id.topbar);
		lv_message = findViewById(R.id.lv_message);

		topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
			@Override
			public void leftOnClick() {
				finish();
			}

			@Override
			public void rightOnClick() {

			}
		});
		mAdapter = new CommonAdapter<Message>(this, mDatas, R.layout.item_message) {
			@Override
			public void convert(ViewHolder helper, Message item) {
				helper.setText(R.id.tv_title, item.getTitle())
						.setText(R.id.tv_content, item.getContent())
						.setText(R.id.tv_time, formatter.format(item.getCreateDtm()));
			}
		};
		lv_message.setAdapter(mAdapter);
	}

	private void loadMessage() {
		postAsync("https://www.shop.example/gjsdk/message/selectByExample", new HttpUtils.ResultCallback<ResultData<Page<Message>>>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				T.showShort(MessageActivity.this, "error");
			}

			@Override
			public void onResponse(ResultData<Page<Message>> response) {
				if (response.getSuccess()) {
					// Appends rather than replaces; the list starts empty and loadMessage runs
					// only once, from onCreate.
					mDatas.addAll(response.getData().getList());
					mAdapter.notifyDataSetChanged();
				} else {
					T.showShort(MessageActivity.this, response.getMsg());
				}
			}
		}, new String[]{"start", "0"}, new String[]{"limit", "100"});
	}
}
