/*
 * Lists the user's delivery addresses and lets one be made the default. Each onResume posts
 * selectByExample and refills mDatas, which the adapter shares, so coming back from
 * AddAddressActivity after adding or editing shows fresh data. Ticking a row's radio button posts
 * setDefault and then reloads. When opened with type 1, the screen returns an address as its
 * result: either the newly set default, or on back the default from the last load.
 */
package com.dorvivia.wmpt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.adapter.CommonAdapter;
import com.dorvivia.wmpt.model.Address;
import com.dorvivia.wmpt.model.Page;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.StringUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.utils.ViewHolder;
import com.dorvivia.wmpt.view.MyToast;
import com.dorvivia.wmpt.view.Topbar;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity {
	private Topbar topbar;
	private RelativeLayout layout_no_address;
	private ImageView iv_img0;
	private ListView lv_address_list;
	private LinearLayout layout_add_address;
	private View layout_progress;
	private DilatingDotsProgressBar progress;

	private List<Address> mDatas;
	private CommonAdapter<Address> mAdapter;
	private Address defaultAddress;

	// 1: opened to pick an address and return it as the result
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);

		// A missing extra gives 0, the plain list mode.
		type = getIntent().getIntExtra("type", 0);

		initView();
		// Created after initView but before onResume's first load, and never replaced, since the
		// adapter holds this same list.
		mDatas = new ArrayList<>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list each time an add or edit screen
		// closes.
		loadAddress();
	}

	private void loadAddress() {
		layout_progress.setVisibility(View.VISIBLE);
		postAsync("https://www.takeout.example/gjsdk/address/selectByExample", new HttpUtils.ResultCallback<ResultData<Page<Address>>>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				layout_progress.setVisibility(View.GONE);
				T.showShort(AddressActivity.this, "error");
			}

			@Override
			public void onResponse(ResultData<Page<Address>> response) {
				layout_progress.setVisibility(View.GONE);
				if (response.getSuccess()) {
					// The list is cleared and refilled in place, so the adapter, which holds the
					// same object, sees the new rows.
					mDatas.clear();
					mDatas.addAll(response.getData().getList());
					defaultAddress = null;
					if (StringUtils.isEmpty(mDatas)) {
						layout_no_address.setVisibility(View.VISIBLE);
					} else {
						layout_no_address.setVisibility(View.GONE);
						// If several rows are flagged as default, the last one wins.
						for (Address address : mDatas) {
							if (address.getIsDefault() == 1) {
								defaultAddress = address;
							}
						}
					}
					// Called on empty results too, so rows left from an earlier load are cleared.
					setAdapter();
				} else {
					T.showShort(AddressActivity.this, response.getMsg());
				}
			}
		});
	}

	private void setAdapter() {
		// The adapter is built once; later loads only notify it.
		if (mAdapter == null) {
			mAdapter = new CommonAdapter<Address>(this, mDatas, R.layout.item_address) {
				@Override
				public void convert(ViewHolder helper, final Address item) {
					helper.setText(R.id.tv_name, item.getName()).
							setText(R.id.tv_phone, item.getPhone()).
							setText(R.id.tv_address, item.getSchool() + " " + item.getDong() + "-" + item.getRoom());
					final RadioButton rb_default = helper.getView(R.id.rb_default);
					// Row views are recycled, so the last item's listener is dropped before the
					// checked state is set, and that state is set only when it differs from the item.
					rb_default.setOnCheckedChangeListener(null);
					if (rb_default.isChecked() != (item.getIsDefault() == 1)) {
						rb_default.setChecked(item.getIsDefault() == null ? false : item.getIsDefault() == 1);
					}
					// The default row's button is disabled so it can't be unticked. Each other row
					// gets a listener that calls setDefault once and then removes itself, so a
					// second change sends nothing.
					if (!rb_default.isChecked()) {
						rb_default.setEnabled(true);
						rb_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (item.getIsDefault() == 0) {
									setDefault(item);
									rb_default.setOnCheckedChangeListener(null);
								}
							}
						});
					} else {
						rb_default.setEnabled(false);
					}

					// Editing passes the item through the "address" extra, which puts
					// AddAddressActivity in edit mode; the list reloads on return through
					// onResume.
					helper.getView(R.id.iv_edit).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("address", item);
							intent.putExtras(bundle);
							startActivity(intent);
							rb_default.setOnCheckedChangeListener(null);
						}
					});
				}
			};
			lv_address_list.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setDefault(Address address) {
		// Both outcomes end in loadAddress, which redraws the radio buttons from the server, so a
		// failed choice is unticked again.
		layout_progress.setVisibility(View.VISIBLE);
		postAsync("https://www.takeout.example/gjsdk/address/setDefault", new HttpUtils.ResultCallback<ResultData<Address>>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				MyToast.makeText(AddressActivity.this, "设置失败").setImageResource(R.mipmap.guji_cry).show();
				loadAddress();
			}

			@Override
			public void onResponse(ResultData<Address> response) {
				if (response.getSuccess()) {
					// In pick mode, the address the server returns is handed back to the caller.
					if (type == 1) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("address", response.getData());
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						MyToast.makeText(AddressActivity.this, "设置成功").setImageResource(R.mipmap.guji_surprise).show();
					}
				} else {
					MyToast.makeText(AddressActivity.this, response.getMsg()).setImageResource(R.mipmap.guji_surprise).show();
				}
				loadAddress();
			}
		}, new String[][]{{"id", address.getId().toString()}});
	}

	private void initView() {
		topbar = findViewById(R.id.topbar);
		layout_no_address = findViewById(R.id.layout_no_address);
		iv_img0 = findViewById(R.id.iv_img0);
		lv_address_list = findViewById(R.id.lv_address_list);
		layout_add_address = findViewById(R.id.layout_add_address);
		layout_progress = findViewById(R.id.layout_progress);

		layout_progress.setVisibility(View.GONE);
		progress = findViewById(R.id.progress);
		progress.showNow();

		topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
			@Override
			public void leftOnClick() {
				AddressActivity.this.onBackPressed();
			}

			@Override
			public void rightOnClick() {

			}
		});
	}

	/**
	 * Public with a single View parameter, the form Android needs for a method named in a layout's
	 * onClick attribute.
	 */
	public void click(View view) {
		switch (view.getId()) {
			case R.id.layout_add_address:
				startActivity(new Intent(AddressActivity.this, AddAddressActivity.class));
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// With no default loaded, no result is set, and the caller gets Android's default
		// RESULT_CANCELED.
		if (type == 1 && defaultAddress != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("address", defaultAddress);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
