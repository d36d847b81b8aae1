/*
 * Lets the user add a new delivery address or, when an Address comes in the "address" extra, edit
 * or delete that address. onCreate fills the form and sets the static type to ADD or EDIT. School
 * and building are picked through two ChooseAddressDialogs, whose callbacks update mSchool, mDong
 * and their text views. Saving runs fillAddress to check the form and copy it into mAddress, then
 * posts it to the insert or update endpoint. Each request shows the progress overlay and closes
 * the screen on success.
 */
package com.dorvivia.wmpt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.db.dao.SchoolDao;
import com.dorvivia.wmpt.model.Address;
import com.dorvivia.wmpt.model.AddressLevel;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.model.vo.SchoolAddress;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.view.ChooseAddressDialog;
import com.dorvivia.wmpt.view.MyToast;
import com.dorvivia.wmpt.view.Topbar;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.io.Serializable;

import me.drakeet.materialdialog.MaterialDialog;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
	private static final int ADD = 1;
	private static final int EDIT = 2;
	/**
	 * Static, so it outlives this instance and is shared by every AddAddressActivity; onCreate
	 * sets it again from each intent, and saveAddress, the delete guard and initView's check all
	 * read it.
	 */
	private static int type = ADD;

	private Topbar topbar;
	private EditText edt_name;
	private EditText edt_phone;
	private TextView tv_school;
	private TextView tv_dong;
	private EditText edt_room;
	private TextView tv_save;
	private View layout_progress;
	private DilatingDotsProgressBar progress;

	private Address mAddress;
	/**
	 * The school being chosen; onCreate never leaves it null, and the building picker needs its id
	 * to be set and non-zero.
	 */
	private SchoolAddress mSchool;
	/**
	 * The chosen building; it is null until one is picked or an edited address supplies it, and it
	 * is cleared together with tv_dong when the school changes, so non-empty tv_dong text means
	 * mDong is set.
	 */
	private AddressLevel mDong;

	private ChooseAddressDialog schoolDialog;
	private ChooseAddressDialog dongDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);

		initView();

		//获取默认学校
		mSchool = SchoolDao.getInstance(this).queryChecked();

		Serializable obj = getIntent().getSerializableExtra("address");
		// With no address extra and a checked school, the school is shown already chosen, but
		// mDong stays null, so the building still has to be picked.
		if (obj == null && mSchool != null) {
			tv_school.setTextColor(getResources().getColor(R.color.text0));
			tv_school.setText(mSchool.getSchool());
		}
		// When no school is checked, an empty SchoolAddress is used so later calls on mSchool need
		// no null check; its id is then unset, which the building click treats as no school
		// chosen.
		if (mSchool == null) {
			mSchool = new SchoolAddress();
		}

		if (obj != null) {
			mAddress = (Address) obj;
			type = EDIT;

			edt_name.setText(mAddress.getName());
			edt_phone.setText(mAddress.getPhone());
			edt_room.setText(mAddress.getRoom());
			tv_school.setTextColor(getResources().getColor(R.color.text0));
			tv_school.setText(mAddress.getSchool());
			tv_dong.setTextColor(getResources().getColor(R.color.text0));
			tv_dong.setText(mAddress.getDong());

			// The school fields are copied from the address into mSchool, which may be the checked
			// school's object from the DAO, and mDong is rebuilt from the address so fillAddress
			// can save choices the user left unchanged.
			mSchool.setSchool(mAddress.getSchool());
			mSchool.setAddressLevelId(mAddress.getSchoolId());
			mDong = new AddressLevel();
			mDong.setId(mAddress.getDongId());
			mDong.setName(mAddress.getDong());
			// The right image triggers delete, so it is shown in edit mode only.
			topbar.showRightImg(true);
		} else {
			type = ADD;
			topbar.showRightImg(false);
		}
	}

	private void saveAddress() {
		switch (type) {
			case ADD:
				// Add mode builds a fresh Address on each save attempt, while edit mode keeps the
				// intent's object so its id goes with the update.
				mAddress = new Address();
				if (fillAddress()) {
					addAddress();
				}
				break;
			case EDIT:
				if (fillAddress()) {
					updateAddress();
				}
				break;
		}
	}

	// Validates the input and copies it into mAddress; returns false if a field is invalid.
	private boolean fillAddress() {
		String name = edt_name.getText().toString();
		if (name.length() <= 0) {
			MyToast.makeText(this, "请输入收货人姓名").setImageResource(R.mipmap.guji_cry).show();
			return false;
		}
		String phone = edt_phone.getText().toString();
		// matches() needs the whole text to fit. For example, "13812345678" (1, then 3, then nine
		// digits) passes, while "12812345678" fails because 2 is not one of 3/5/7/8; the 861 form
		// is 13 digits long.
		if (!phone.matches("(1|861)(3|5|7|8)\\d{9}$*")) {
			MyToast.makeText(this, "请输入正确的手机号码").setImageResource(R.mipmap.guji_cry).show();
			return false;
		}

		// The checks go by the text views; building text is only ever set alongside mDong, so
		// mDong is not null once these pass.
		if (tv_school.getText().toString().length() <= 0) {
			MyToast.makeText(this, "请选择学校").setImageResource(R.mipmap.guji_cry).show();
			return false;
		}
		if (tv_dong.getText().toString().length() <= 0) {
			MyToast.makeText(this, "请选择楼栋").setImageResource(R.mipmap.guji_cry).show();
			return false;
		}
		String room = edt_room.getText().toString();
		if (room.length() <= 0) {
			MyToast.makeText(this, "请输入宿舍号").setImageResource(R.mipmap.guji_cry).show();
			return false;
		}
		mAddress.setName(name);
		mAddress.setPhone(phone);

		mAddress.setSchoolId(mSchool.getAddressLevelId());
		mAddress.setSchool(mSchool.getSchool());

		mAddress.setDongId(mDong.getId());
		mAddress.setDong(mDong.getName());

		mAddress.setRoom(room);
		return true;
	}

	private void addAddress() {
		layout_progress.setVisibility(View.VISIBLE);
		// mAddress is sent as the request object. On success the screen closes with the overlay
		// still up; on a refusal the overlay is hidden and the server's message is shown, so the
		// user can retry.
		postAsyncByObj("https://www.takeout.example/gjsdk/address/insert", new HttpUtils.ResultCallback<ResultData<Address>>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				layout_progress.setVisibility(View.GONE);
				T.showShort(AddAddressActivity.this, "error");
			}

			@Override
			public void onResponse(ResultData<Address> response) {
				if (response.getSuccess()) {
					MyToast.makeText(AddAddressActivity.this, "新增地址成功").setImageResource(R.mipmap.guji_surprise).show();
					finish();
				} else {
					layout_progress.setVisibility(View.GONE);
					MyToast.makeText(AddAddressActivity.this, response.getMsg()).setImageResource(R.mipmap.guji_cry).show();
				}
			}
		}, mAddress);
	}

	private void updateAddress() {
		layout_progress.setVisibility(View.VISIBLE);
		postAsyncByObj("https://www.takeout.example/gjsdk/address/update", new HttpUtils.ResultCallback<ResultData<Address>>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				layout_progress.setVisibility(View.GONE);
				T.showShort(AddAddressActivity.this, "error");
			}

			@Override
			public void onResponse(ResultData<Address> response) {
				if (response.getSuccess()) {
					MyToast.makeText(AddAddressActivity.this, "更新地址成功").setImageResource(R.mipmap.guji_surprise).show();
					finish();
				} else {
					layout_progress.setVisibility(View.GONE);
					MyToast.makeText(AddAddressActivity.this, response.getMsg()).setImageResource(R.mipmap.guji_cry).show();
				}
			}
		}, mAddress);
	}

	private void deleteAddress() {
		layout_progress.setVisibility(View.VISIBLE);
		// Only the id is posted, so this needs mAddress from the intent; it is reached only from
		// the delete dialog, which rightOnClick opens in edit mode only.
		postAsync("https://www.takeout.example/gjsdk/address/delete", new HttpUtils.ResultCallback<ResultData<Address>>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				layout_progress.setVisibility(View.GONE);
				T.showShort(AddAddressActivity.this, "error");
			}

			@Override
			public void onResponse(ResultData<Address> response) {
				if (response.getSuccess()) {
					MyToast.makeText(AddAddressActivity.this, "删除地址成功").setImageResource(R.mipmap.guji_surprise).show();
					finish();
				} else {
					layout_progress.setVisibility(View.GONE);
					MyToast.makeText(AddAddressActivity.this, response.getMsg()).setImageResource(R.mipmap.guji_cry).show();
				}
			}
		}, new String[][]{{"id", mAddress.getId().toString()}});
	}

	private void initView() {
		topbar = findViewById(R.id.topbar);
		edt_name = findViewById(R.id.edt_name);
		edt_phone = findViewById(R.id.edt_phone);
		tv_school = findViewById(R.id.tv_school);
		tv_dong = findViewById(R.id.tv_dong);
		edt_room = findViewById(R.id.edt_room);
		tv_save = findViewById(R.id.tv_save);
		layout_progress = findViewById(R.id.layout_progress);

		// The overlay starts hidden and each request shows it; the dots are started once here.
		layout_progress.setVisibility(View.GONE);
		progress = findViewById(R.id.progress);
		progress.showNow();

		// The static type may still be the last screen's here; onCreate shows or hides the
		// delete image for this intent afterwards.
		if (type == ADD) {
			topbar.showRightImg(false);
		}
		topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
			@Override
			public void leftOnClick() {
				finish();
			}

			@Override
			public void rightOnClick() {
				if (type == EDIT) {
					final MaterialDialog dialog = new MaterialDialog(AddAddressActivity.this);
					dialog.setTitle("确认删除地址？");
					dialog.setMessage("");
					dialog.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteAddress();
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});

		tv_school.setOnClickListener(this);
		tv_dong.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		// Giving the overlay a listener makes it clickable; onClick has no case for its id, so
		// taps on it do nothing.
		layout_progress.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_school:
				if (schoolDialog == null) {
					// Each dialog is built on first use and reused after that, so its listener
					// stays in place across openings.
					schoolDialog = new ChooseAddressDialog(AddAddressActivity.this, R.style.ChooseAddressDialog, ChooseAddressDialog.CHOOSE_SCHOOL, 4, null);
					schoolDialog.setOnChooseListener(new ChooseAddressDialog.OnChooseListener() {
						@Override
						public void onChoose(AddressLevel addressLevel) {
							// A building belongs to its school, so another school clears it.
							if (!addressLevel.getId().equals(mSchool.getAddressLevelId())) {
								mDong = null;
								tv_dong.setText("");
							}
							mSchool.setAddressLevelId(addressLevel.getId());
							mSchool.setSchool(addressLevel.getName());
							tv_school.setText(mSchool.getSchool());
							tv_school.setTextColor(getResources().getColor(R.color.text0));
						}
					});
				}
				schoolDialog.show();
				break;
			case R.id.tv_dong:
				// Null or 0 means no school has been chosen yet, as with the empty SchoolAddress
				// from onCreate.
				if (mSchool.getAddressLevelId() == null || mSchool.getAddressLevelId() == 0L) {
					MyToast.makeText(this, "请先选择学校").setImageResource(R.mipmap.guji_cry).show();
					return;
				}
				if (dongDialog == null) {
					dongDialog = new ChooseAddressDialog(AddAddressActivity.this, R.style.ChooseAddressDialog, ChooseAddressDialog.CHOOSE_DONG, 5, mSchool.getAddressLevelId());
					dongDialog.setOnChooseListener(new ChooseAddressDialog.OnChooseListener() {
						@Override
						public void onChoose(AddressLevel addressLevel) {
							mDong = addressLevel;
							tv_dong.setText(mDong.getName());
							tv_dong.setTextColor(getResources().getColor(R.color.text0));
						}
					});
				}
				// The building dialog was built with the school id of that moment, so it is given
				// the current school's id before each show; after a school change it is passed the
				// new school.
				dongDialog.setParentId(mSchool.getAddressLevelId());
				dongDialog.show();
				break;
			case R.id.tv_save:
				saveAddress();
				break;
		}
	}
}
