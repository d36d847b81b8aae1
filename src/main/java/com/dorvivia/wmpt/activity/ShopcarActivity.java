/*
 * Shows the shopping cart: initData loads the stored products, groups them into one StoreProduct
 * per run of equal store ids, totals count and price, and counts canteen-type stores. setAdapter
 * renders each group as a list row whose product lines are inflated by hand, with plus and minus
 * buttons that write through ShopcarDao and then recompute the totals with resetView. The mDatas
 * list and canteenCount are shared by the row listeners and by click, which uses them to decide
 * whether checkout may proceed.
 */
package com.dorvivia.wmpt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.AppConst;
import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.adapter.CommonAdapter;
import com.dorvivia.wmpt.db.dao.ShopcarDao;
import com.dorvivia.wmpt.model.Product;
import com.dorvivia.wmpt.model.StoreProduct;
import com.dorvivia.wmpt.utils.ViewHolder;
import com.dorvivia.wmpt.view.MyToast;
import com.dorvivia.wmpt.view.NetworkImageView;
import com.dorvivia.wmpt.view.Topbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 *@desc 外卖平台--购物车
 */
public class ShopcarActivity extends BaseActivity {

	private Topbar topbar;// 标题栏
	private ListView lv_product_list;
	private TextView tv_count,tv_price;// 商品件数、总价
	private TextView tv_to_pay;// 结算
	
	/**
	 * One entry per store group, built by initData and shrunk by the minus button when a group's
	 * last product reaches zero; the adapter renders it directly.
	 */
	private List<StoreProduct> mDatas;
	private CommonAdapter<StoreProduct> mAdapter;
	/**
	 * Number of groups whose store type is 2; at 2 or more, checkout is refused.
	 */
	private int canteenCount = 0;
	
	/**
	 * Every product container the adapter has bound, so all of them can be emptied at once before
	 * the list is rebound.
	 */
	Set<LinearLayout> views = new HashSet<LinearLayout>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcar);
		
		initView();
		initData();
		setAdapter();
	}

	/**
	 * 重新设置界面
	 */
	private void resetView(){
		// Recomputes the totals from mDatas rather than adjusting them, e.g. products at 3.5 x 2
		// and 4.0 x 1 give count 3 and price "￥11.00".
		Integer count = 0;
		Double price = 0D;
		for (StoreProduct storeProduct : mDatas) {
			for (Product product : storeProduct.getProductList()) {
				count += product.getCount();
				price += (product.getPrice() * product.getCount());
			}
		}
		tv_count.setText(count.toString());
		tv_price.setText("￥" + String.format("%.2f", price));
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		Integer count = 0;
		Double price = 0D;
		mDatas = new ArrayList<StoreProduct>();
		// Grouping only merges adjacent products, so this list must arrive sorted by store: stores
		// A, A, B give two groups, but A, B, A would give three.
		List<Product> proList = ShopcarDao.getInstance(this).listOrderByStore();
		StoreProduct sp = new StoreProduct();
		// Starting at 0 makes the first product always open a new group, assuming no store has id
		// 0.
		Long tempStoreId = 0L;
		for (Product product : proList) {
			count += product.getCount();
			price += (product.getPrice() * product.getCount());
			if (tempStoreId.intValue() == product.getStoreId()) {
				sp.getProductList().add(product);
			} else {
				tempStoreId = product.getStoreId();
				List<Product> products = new ArrayList<Product>();
				products.add(product);
				sp = new StoreProduct();
				sp.setStoreName(product.getStoreName());
				sp.setProductList(products);
				mDatas.add(sp);
				// Counted once per group, not per product; the warning shows only when the second
				// such group appears.
				if (product.getStore().getType() != null && product.getStore().getType().intValue() == 2) {
					canteenCount++;
					if (canteenCount == 2) {
						MyToast.makeText(this, "不同的饭堂需分开下单").setImageResource(R.mipmap.guji_cry).show();
					}
				}
			}
		}
		
		// Totals come from every loaded product, the same sums resetView later derives from
		// mDatas.
		tv_count.setText(count.toString());
		tv_price.setText("￥" + String.format("%.2f", price));
	}
	
	/**
	 * 初始化adapter
	 */
	private void setAdapter(){
		mAdapter = new CommonAdapter<StoreProduct>(this, mDatas, R.layout.item_shopcar_x) {
			@Override
			public void convert(ViewHolder helper, final StoreProduct item) {
				helper.setText(R.id.tv_store_name, "所属商家：" + item.getStoreName());
				final LinearLayout layout_product_list = helper.getView(R.id.layout_product_list);
				views.add(layout_product_list);
				
				LayoutInflater inflater = LayoutInflater.from(ShopcarActivity.this);
				// A recycled row may still hold the previous group's product views, so they are
				// cleared before this group's products are added.
				layout_product_list.removeAllViews();
				
				for (final Product product : item.getProductList()) {
					View view = inflater.inflate(R.layout.item_product_x, null,false);
					
					NetworkImageView niv_img = view.findViewById(R.id.niv_img);
					niv_img.setImageUrl(product.getImgUrl());
					
					TextView tv_product_name = view.findViewById(R.id.tv_product_name);
					tv_product_name.setText(product.getProductName());
					TextView tv_price = view.findViewById(R.id.tv_price);
					tv_price.setText("￥" + String.format("%.2f", product.getPrice()));

					
					final TextView tv_count = view.findViewById(R.id.tv_count);
					tv_count.setText(product.getCount().toString());
					ImageView iv_subtract = view.findViewById(R.id.iv_subtract);
					iv_subtract.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The DAO returns the updated record; its count is copied into the
							// shared Product so resetView and the row agree with storage.
							Product subtracted = ShopcarDao.getInstance(mContext).subtract(product);
							product.setCount(subtracted.getCount());
							tv_count.setText(product.getCount().toString());
							// A product at zero leaves its group, and an emptied group leaves
							// mDatas, lowering canteenCount if that store was type 2.
							if (product.getCount().intValue() == 0) {
								item.getProductList().remove(product);
								if (item.getProductList().size() == 0) {
									mDatas.remove(item);
									if (product.getStore().getType() != null && product.getStore().getType().intValue() == 2) {
										canteenCount--;
									}
								}
								
								// All recorded containers are emptied, then notifyDataSetChanged
								// rebinds the remaining rows from mDatas.
								for (LinearLayout layout : views) {
									if (layout != null) {
										layout.removeAllViews();
									}
								}
								
								notifyDataSetChanged();
							}
							
							// Runs on every press, whether or not a row was removed.
							resetView();
						}
					});
					
					ImageView iv_add = view.findViewById(R.id.iv_add);
					iv_add.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Adding never removes rows, so only the count label and totals need
							// updating.
							Product added = ShopcarDao.getInstance(mContext).add(product);
							product.setCount(added.getCount());
							tv_count.setText(product.getCount().toString());
							resetView();
						}
					});
					
					layout_product_list.addView(view);
				}
				
			}
		};
		lv_product_list.setAdapter(mAdapter);
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		topbar = findViewById(R.id.topbar);
		lv_product_list = findViewById(R.id.lv_product_list);
		tv_count = findViewById(R.id.tv_count);
		tv_price = findViewById(R.id.tv_price);
		tv_to_pay = findViewById(R.id.tv_to_pay);
		
		topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
			
			@Override
			public void rightOnClick() {
			}
			
			@Override
			public void leftOnClick() {
				finish();
			}
		});
	}
	
	public void click(View v){
		switch (v.getId()) {
		case R.id.tv_to_pay:
			// 结算
			if (AppConst.uid == 0) {
				startActivity(new Intent(this, LoginRegisterActivity.class));
			} else {
				if (mDatas.size() == 0) {
					MyToast.makeText(this, "你的购物车为空").setImageResource(R.mipmap.guji_cry).show();
				} else if (canteenCount >= 2) {
					MyToast.makeText(this, "不同的饭堂需分开下单").setImageResource(R.mipmap.guji_cry).show();
				} else {
					startActivity(new Intent(this, SubmitOrderActivity.class));
				}
			}
			break;
		default:
			break;
		}
	}
}
