/*
 * Requests the address levels of level 4 and turns each into a SchoolAddress holding its id and
 * name. The list is stored through SchoolDao and then shown. If the request fails or the server
 * refuses, the list comes from SchoolDao.queryAll instead. Each row shows a check mark when its
 * checked flag is 1. A tap sets that school's flag, saves it with updateChecked, confirms with a
 * toast and closes the screen.
 */
package com.dorvivia.wmpt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.adapter.CommonAdapter;
import com.dorvivia.wmpt.db.dao.SchoolDao;
import com.dorvivia.wmpt.model.AddressLevel;
import com.dorvivia.wmpt.model.Page;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.model.vo.SchoolAddress;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.utils.ViewHolder;
import com.dorvivia.wmpt.view.Topbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the schools (stored locally, read back when offline); a tap makes one the chosen school.
 */
public class LocationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private Topbar topbar;
	private ListView lv_school_list;

	/**
	 * Null until setAdapter runs; the click handler indexes into whichever list is on screen, from
	 * the server or from storage.
	 */
	private List<SchoolAddress> mDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		initView();
		loadSchools();
	}

	private void loadSchools() {
		postAsync("https://www.shop.example/api/addressLevel/selectByExample", new HttpUtils.ResultCallback<ResultData<Page<AddressLevel>>>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				setAdapter(SchoolDao.getInstance(LocationActivity.this).queryAll());
			}

			@Override
			public void onResponse(ResultData<Page<AddressLevel>> response) {
				if (response.getSuccess()) {
					List<SchoolAddress> schools = new ArrayList<>();
					for (AddressLevel level : response.getData().getList()) {
						// Only the id and name come from the server; the checked flag is not set
						// in this loop.
						SchoolAddress school = new SchoolAddress();
						school.setAddressLevelId(level.getId());
						school.setSchool(level.getName());
						schools.add(school);
					}
					// Also marks the stored choice in these objects.
					SchoolDao.getInstance(LocationActivity.this).insertList(schools);
					setAdapter(schools);
				} else {
					setAdapter(SchoolDao.getInstance(LocationActivity.this).queryAll());
				}
			}
		}, new String[]{"level", "4"});
	}

	private void setAdapter(List<SchoolAddress> schools) {
		// Each call replaces the list and builds a new adapter, so the rows and a clicked position
		// refer to the same list.
		mDatas = schools;
		lv_school_list.setAdapter(new CommonAdapter<SchoolAddress>(this, mDatas, R.layout.item_school) {
			@Override
			public void convert(ViewHolder helper, SchoolAddress item) {
				helper.setText(R.id.tv_school, item.getSchool())
						.setViewVisibility(R.id.tv_checked, item.getChecked() == 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void initView() {
		topbar = findViewById(R.id.topbar);
		lv_school_list = findViewById(R.id.lv_school_list);
		lv_school_list.setOnItemClickListener(this);

		topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
			@Override
			public void leftOnClick() {
				finish();
			}

			@Override
			public void rightOnClick() {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SchoolAddress school = mDatas.get(position);
		// The flag is set before the DAO call, so the object handed to updateChecked carries
		// checked 1.
		school.setChecked(1);
		SchoolDao.getInstance(this).updateChecked(school);
		T.showShort(this, "已切换至：" + school.getSchool());
		finish();
	}
}
