/*
 * Shows a paged, filterable list of products for one category, or for recommended products, with a
 * shopping cart bar, and keeps item counts in step across the list, the cart panel and ShopcarDao.
 * loadProducts posts the school, category, store, type, sort, search and paging values and merges
 * each page into mDatas. Scrolling to the end, pull-to-refresh, search and dropdown choices all
 * reset or advance start and then call it again. A cart change goes to ShopcarDao first;
 * refreshShopcar then merges the changed product into mShopcarDatas and recomputes the totals.
 * mHandler carries changes from the cart panel and the detail dialog back into the list, and the
 * static shopcarType holds the store type of the cart items, so a cart that mixes types is
 * emptied.
 */
package com.dorvivia.wmpt.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.AppConst;
import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.adapter.CommonAdapter;
import com.dorvivia.wmpt.db.dao.SchoolDao;
import com.dorvivia.wmpt.db.dao.ShopcarDao;
import com.dorvivia.wmpt.model.Page;
import com.dorvivia.wmpt.model.Product;
import com.dorvivia.wmpt.model.ProductTypeLevel;
import com.dorvivia.wmpt.model.Store;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.model.vo.SchoolAddress;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.KeyBoardUtils;
import com.dorvivia.wmpt.utils.StringUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.utils.ViewHolder;
import com.dorvivia.wmpt.view.DropdownButton;
import com.dorvivia.wmpt.view.DropdownItemObject;
import com.dorvivia.wmpt.view.DropdownListView;
import com.dorvivia.wmpt.view.DropdownListView.Container;
import com.dorvivia.wmpt.view.MyToast;
import com.dorvivia.wmpt.view.ProductDetailDialog;
import com.dorvivia.wmpt.view.Topbar;
import com.dorvivia.wmpt.view.Topbar.TopbarOnClickListener;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Handles its own list scrolling, pull-to-refresh, row clicks, view clicks and touches; initView
 * registers each of these listeners.
 */
public class ProductActivity extends BaseActivity implements
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener, OnClickListener, OnTouchListener {

    /**
     * Message code for mHandler that redraws the product list and merges msg.obj into the cart.
     */
    public final static int REFRESH_VIEW = 100;
    /**
     * Message code that first copies msg.obj's count into the matching listed products, or zeroes
     * every count when msg.obj is null, and then does the REFRESH_VIEW work.
     */
    public final static int REFRESH_VIEW_X = 200;

    /**
     * Store type of the products in the cart, or -1 while no type is fixed. The add buttons show a
     * toast instead of adding a product of another type. Being static, it outlives an activity
     * instance.
     */
    public static int shopcarType = -1;

    private View view_mask, layout_search, layout0;
    private TextView tv_search, tv_shopcar_count, tv_shopcar_price, tv_shopcar_to_pay, tv_shopcar_detail_clear;
    private EditText edt_search;
    private DilatingDotsProgressBar progress;
    private ImageView iv_bg;
    private Topbar topbar;
    private DropdownButton btn_shop, btn_sort, btn_classify;
    private DropdownListView lv_shop_list, lv_sort_list, lv_classify_list;
    private LinearLayout layout_shopcar_bottom, layout_shopcar_detail;
    private ImageView iv_shopcar_img;
    private ListView lv_shopcar_list, lv_product_list;
    private SwipeRefreshLayout refresh_layout;
    /**
     * mAdapter shows mDatas and mShopcarAdapter shows mShopcarDatas. Both are built once and keep
     * these list objects, so the lists are changed in place and never reassigned after onCreate.
     */
    private CommonAdapter<Product> mAdapter, mShopcarAdapter;
    private List<Product> mDatas, mShopcarDatas;
    /**
     * Created with the activity, but init() runs only when no recommend filter is given.
     */
    private DropdownButtonsController dropdownButtonsController = new DropdownButtonsController();
    private Animation dropdown_in, dropdown_out, dropdown_mask_out, shopcar_in, shopcar_out;
    /**
     * Category whose products are shown; its name becomes the title and its id is sent as
     * parentTypeId.
     */
    private ProductTypeLevel parentType;
    /**
     * Address level id of the school checked in SchoolDao, or null when none is checked.
     */
    private Long schoolId;

    /**
     * Request filters; null means none is chosen. recommend stays null unless the intent carried a
     * nonzero value.
     */
    private Integer checkedStoreId, checkedTypeId, recommend;
    /**
     * query holds the search text; sort and sortUp hold a column and a direction set from the sort
     * dropdown.
     */
    private String query = null, sort = null, sortUp = null;
    /**
     * start is the offset of the next page, limit the page size and total the server's count.
     * total starts at Integer.MAX_VALUE so the end-of-list checks can't stop paging before the
     * first answer. Each new query sets start back to 0 and total back to MAX_VALUE.
     */
    private int start = 0, limit = 15, total = Integer.MAX_VALUE;
    /**
     * Written by onScroll and read when scrolling stops.
     */
    private int mFirstVisibleItem, mVisibleItemCount;
    /**
     * True from the start of a load until the newest load's answer or error is handled; it blocks
     * paging and delayed refreshes meanwhile.
     */
    private boolean isLoading = false;
    // Counts the loads; an answer to any but the newest is dropped, as a newer query replaced it.
    private int loads = 0;
    /**
     * Created on the main thread with the activity, so its messages are handled there later, after
     * the sending code has returned. refreshShopcar relies on this when it posts REFRESH_VIEW_X in
     * the middle of its loop.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW_X:
                    // msg.obj is the product whose count changed, or null when the whole cart was
                    // emptied.
                    Product product = (Product) msg.obj;
                    for (Product p : mDatas) {
                        if (product == null) {
                            p.setCount(0);
                            continue;
                        }
                        // Products are matched by id because the list and the cart can hold
                        // different objects for the same product.
                        if (p.getId().longValue() == product.getId().longValue()) {
                            p.setCount(product.getCount());
                        }
                    }

                // There is no break above, so REFRESH_VIEW_X falls through to here: after the
                // counts are copied, the list is redrawn and the cart is merged as well.
                case REFRESH_VIEW:
                    mAdapter.notifyDataSetChanged();
                    // With a null obj this only recounts the cart and shows or hides the cart bar.
                    refreshShopcar((Product) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };
    // 1 while the "end of list" hint may be shown again
    private int endHintReady = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        // shopcarType may still hold a value from an earlier instance. Setting -1 lets
        // refreshShopcar take the type from the stored cart again.
        shopcarType = -1;
        // initView reads this category's name for the title, so it must be set before initView
        // runs.
        parentType = (ProductTypeLevel) getIntent().getSerializableExtra("type");
        SchoolAddress school = SchoolDao.getInstance(this).queryChecked();
        if (school != null) {
            schoolId = school.getAddressLevelId();
        }

        // A missing extra gives 0, which becomes null so no recommend filter is sent. Any other
        // value replaces parentType with a new one that only has a display name.
        recommend = getIntent().getIntExtra("recommend", 0);
        if (recommend == 0) {
            recommend = null;
        } else {
            parentType = new ProductTypeLevel();
            parentType.setName("推荐");
        }

        // Must run before the dropdown setup and setAdapter, which use the views it looks up.
        initView();

        // Only category mode gets the store, sort and type dropdowns and their requests. Recommend
        // mode hides the filter bar, the mask and all three lists.
        if (recommend == null) {
            dropdownButtonsController.init();
        } else {
            layout0.setVisibility(View.GONE);
            view_mask.setVisibility(View.GONE);
            lv_shop_list.setVisibility(View.GONE);
            lv_sort_list.setVisibility(View.GONE);
            lv_classify_list.setVisibility(View.GONE);
        }

        // Both lists must exist before setAdapter, which hands them to the adapters and recounts
        // the cart through refreshShopcar.
        mDatas = new ArrayList<>();
        mShopcarDatas = ShopcarDao.getInstance(this).listOrderByStore();
        // Either callback of the first load stops this spinner.
        refresh_layout.setRefreshing(true);
        setAdapter();
        loadProducts();
    }

    /**
     * Requests one page at offset start with every current filter and merges it into mDatas. The
     * parameters are read when the call is made, so callers set start, total, query or the filters
     * first. Example: with start 0 and limit 15, an answer with page start 0 and 15 items leaves
     * start at 15, and the next call asks from offset 15.
     */
    private void loadProducts() {
        progress.showNow();
        isLoading = true;
        final int load = ++loads;
        // The background image stays visible unless the answer has code 200 and a nonzero total.
        iv_bg.setVisibility(View.VISIBLE);
        postAsync("https://www.shop.example/gjsdk/product/selectByExample",
                new HttpUtils.ResultCallback<ResultData<Page<Product>>>() {

                    @Override
                    public void onError(int statusCode, Throwable error) {
                        // A stale error is ignored, and isLoading stays true for the newer load.
                        if (load != loads) {
                            return;
                        }
                        isLoading = false;
                        progress.hideNow();
                        refresh_layout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(ResultData<Page<Product>> response) {
                        if (load != loads) {
                            return;
                        }
                        progress.hideNow();
                        refresh_layout.setRefreshing(false);

                        // A null answer or any code other than 200 leaves mDatas, start and total
                        // unchanged.
                        if (response != null && response.getCode() == 200) {
                            iv_bg.setVisibility(View.GONE);
                            Page<Product> page = response.getData();
                            List<Product> list = page.getList();
                            // A total of zero picks one of three toasts from the filters that are
                            // set: neither store nor type, a type only, or a store.
                            if (page.getTotal().intValue() == 0) {
                                iv_bg.setVisibility(View.VISIBLE);
                                if (checkedStoreId == null && checkedTypeId == null) {
                                    T.showShort(ProductActivity.this, "当前学校没有经营" + parentType.getName() + "或不在服务时间");
                                } else if (checkedStoreId == null) {
                                    T.showShort(ProductActivity.this, "当前学校没有经营该分类或不在服务时间");
                                } else {
                                    T.showShort(ProductActivity.this, "当前商家没有经营该分类或不在服务时间");
                                }
                            } else {
                                // A nonzero total with an empty page means the offset has passed
                                // the end of the results.
                                if (StringUtils.isEmpty(list)) {
                                    MyToast.makeText(ProductActivity.this, "没有了").setImageResource(R.mipmap.guji_cry).show();
                                } else {
                                    // Each product takes its count from ShopcarDao, so the list
                                    // shows what the cart already holds; products not in the cart
                                    // keep the count the server sent.
                                    for (Product product : list) {
                                        Product p = ShopcarDao.getInstance(ProductActivity.this).query(product);
                                        if (p != null) {
                                            product.setCount(p.getCount() == null ? 0 : p.getCount().intValue());
                                        }
                                    }
                                    // A first page replaces the list; later pages are appended.
                                    if (start == 0) {
                                        mDatas.clear();
                                    }
                                    mDatas.addAll(list);
                                    // Runs before start is advanced, so on a first page it still
                                    // sees start 0 and scrolls to the top.
                                    setAdapter();
                                }
                            }
                            // Advancing from the page's own start keeps the offset in line with
                            // the server, e.g. page start 15 plus 15 items gives 30.
                            start = page.getStart().intValue() + list.size();
                            total = page.getTotal().intValue();
                        }
                        // Cleared even when the answer had no usable data, so paging and refresh
                        // can try again.
                        isLoading = false;
                    }
                }, new String[]{"schoolId", schoolId == null ? null : schoolId.toString()}
                , new String[]{"parentTypeId", parentType.getId() == null ? null : parentType.getId().toString()}
                , new String[]{"storeId", checkedStoreId == null ? null : checkedStoreId.toString()}
                , new String[]{"typeId", checkedTypeId == null ? null : checkedTypeId.toString()}
                , new String[]{"recommend", recommend != null ? recommend.toString() : null}
                , new String[]{"sort", sort}
                , new String[]{"sortUp", sortUp}
                , new String[]{"start", "" + start}
                , new String[]{"limit", "" + limit}
                , new String[]{"query", query}
        );
    }

    /**
     * Builds mAdapter on the first call and later only notifies it that mDatas changed. Either way
     * it scrolls to the top after a first page and recounts the cart bar.
     */
    private void setAdapter() {
        if (mAdapter == null) {
            // Each row shows one product and, unless it has timed out, minus and plus buttons that
            // change the cart through ShopcarDao and then call refreshShopcar with the row's
            // product.
            mAdapter = new CommonAdapter<Product>(this, mDatas, R.layout.item_product) {

                @Override
                public void convert(ViewHolder helper, final Product item) {
                    // The minus button and the count are hidden while the count is 0, so a product
                    // with no cart count shows only the plus button. getCount must not be null
                    // here.
                    helper.setImageUrl(R.id.niv_img, item.getImgUrl())
                            .setText(R.id.tv_name, item.getProductName())
                            .setText(R.id.tv_store, item.getStoreName())
                            .setText(R.id.tv_describe, item.getProDescribe())
                            .setText(R.id.tv_price, "￥" + String.format("%.2f", item.getPrice()))
                            .setViewVisibility(R.id.iv_subtract, item.getCount().intValue() == 0 ? View.INVISIBLE : View.VISIBLE)
                            .setViewVisibility(R.id.tv_count, item.getCount().intValue() == 0 ? View.INVISIBLE : View.VISIBLE)
                            .setText(R.id.tv_count, item.getCount().toString());
                    TextView tv_price = helper.getView(R.id.tv_price);
                    TextView tv_price_after = helper.getView(R.id.tv_price_after);
                    // A discount other than null or 1.0 strikes through the full price and shows
                    // the discounted one, e.g. 10.00 × 0.8 shows ¥8.00 beside a struck ¥10.00.
                    if (item.getDiscount() != null && item.getDiscount() != 1.0) {
                        tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
                        tv_price_after.setVisibility(View.VISIBLE);
                        tv_price_after.setText("￥" + String.format("%.2f", item.getPrice() * item.getDiscount()));
                    } else {
                        // A list can reuse row views, so a strike flag set for a discounted
                        // product has to be cleared here.
                        tv_price.getPaint().setFlags(0);
                        tv_price_after.setVisibility(View.INVISIBLE);
                    }
                    // A timeOut of 0 shows the cart controls; any other value hides them and shows
                    // the time-out label.
                    if (item.getTimeOut() == 0) {
                        helper.setViewVisibility(R.id.tv_time_out, View.GONE).setViewVisibility(R.id.layout_handle, View.VISIBLE);
                        helper.getView(R.id.iv_subtract).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This button never takes the count below 0.
                                if (item.getCount() > 0) {
                                    // The product that ShopcarDao returns carries the new count,
                                    // which is copied into the row's product before the cart is
                                    // recounted.
                                    Product subtracted = ShopcarDao.getInstance(ProductActivity.this).subtract(item);
                                    item.setCount(subtracted.getCount());
                                    helper.setText(R.id.tv_count, item.getCount().toString());
                                    if (item.getCount() == 0) {
                                        helper.setViewVisibility(R.id.iv_subtract, View.INVISIBLE)
                                                .setViewVisibility(R.id.tv_count, View.INVISIBLE);
                                    }
                                    refreshShopcar(item);
                                }
                            }
                        });
                        helper.getView(R.id.iv_add).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first product added fixes shopcarType; a product of another
                                // store type only gets a toast.
                                if (shopcarType == -1 || item.getStore().getType().intValue() == shopcarType) {
                                    shopcarType = item.getStore().getType();
                                    // Adding stops at limitCount, e.g. with a limit of 2 a third
                                    // tap only shows the limit toast.
                                    if (item.getCount() >= item.getLimitCount()) {
                                        MyToast.makeText(ProductActivity.this, "限购" + item.getLimitCount() + "份").show();
                                        return;
                                    }
                                    helper.setViewVisibility(R.id.iv_subtract, View.VISIBLE)
                                            .setViewVisibility(R.id.tv_count, View.VISIBLE);
                                    Product added = ShopcarDao.getInstance(ProductActivity.this).add(item);
                                    item.setCount(added.getCount());
                                    helper.setText(R.id.tv_count, item.getCount().toString());
                                    refreshShopcar(item);
                                } else {
                                    MyToast.makeText(ProductActivity.this, "普通商品与食堂商品不能同时下单")
                                            .setImageResource(R.mipmap.guji_cry).show();
                                }
                            }
                        });
                    } else {
                        helper.setViewVisibility(R.id.tv_time_out, View.VISIBLE).setViewVisibility(R.id.layout_handle, View.GONE);
                    }
                    // Giving layout1 a click listener makes it clickable, so taps on it are taken
                    // there and do nothing.
                    helper.getView(R.id.layout1).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            };
            lv_product_list.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // start still holds the offset of the page just shown, because loadProducts advances it
        // only after this call.
        if (start == 0) {
            lv_product_list.setSelection(0);
        }
        // Recounts the cart bar from mShopcarDatas without merging any product.
        refreshShopcar(null);
    }

    /**
     * Merges product's new count into mShopcarDatas, keeps the single-store-type rule, and
     * recounts the total count and price shown in the bar. A null product only recounts. A product
     * not found in the cart is appended and added to the totals. Example: A at 5.00 with no
     * discount ×2 and B at 3.00 × 0.8 ×1 give a count of 3 and a price of 10.00 + 2.40 = ¥12.40.
     */
    private void refreshShopcar(Product product) {
        // handled turns true once the product has been handled, or from the start when there is
        // nothing to merge.
        boolean handled = product == null;
        Integer count = 0;
        Double totalPrice = 0.0;

        int i = 0;
        // The size is read on each pass because a removal shortens the list mid-loop.
        while (i < mShopcarDatas.size()) {
            Product p = mShopcarDatas.get(i);
            // The first item fixes shopcarType; an item of another type means the stored cart
            // mixes types.
            if (shopcarType == -1 || p.getStore().getType().intValue() == shopcarType) {
                shopcarType = p.getStore().getType();
            } else {
                // A mixed cart is emptied both in ShopcarDao and here. REFRESH_VIEW_X with no
                // product is posted, so the list counts drop to zero after this call returns.
                // After the break, the rest of this method still runs on the emptied list.
                ShopcarDao.getInstance(this).clear();
                mShopcarDatas.clear();
                mHandler.sendEmptyMessage(REFRESH_VIEW_X);
                shopcarType = -1;
                break;
            }
            // Once handled is true the product can't match again, including after the loop
            // restarts.
            if (!handled && p.getId().longValue() == product.getId().longValue()) {
                handled = true;
                if (product.getCount() == 0) {
                    // removed from the cart: recount the totals from the start
                    mShopcarDatas.remove(i);
                    i = 0;
                    count = 0;
                    totalPrice = 0.0;
                    if (StringUtils.isEmpty(mShopcarDatas)) {
                        layout_shopcar_bottom.setVisibility(View.GONE);
                    }
                    continue;
                }
                // Otherwise the cart entry takes the new count and is summed below.
                p.setCount(product.getCount());
            }
            count += p.getCount();
            // Line price is price × discount × count, e.g. 5.00 × 1.0 × 3 = 15.00. As in the list
            // row, a null discount means full price.
            totalPrice += p.getPrice() * (p.getDiscount() == null ? 1 : p.getDiscount()) * p.getCount();
            i++;
        }
        // The product was not in the cart, e.g. on its first add, so it is appended with its
        // count.
        if (!handled) {
            mShopcarDatas.add(product);
            count += product.getCount();
            totalPrice += product.getPrice() * (product.getDiscount() == null ? 1 : product.getDiscount()) * product.getCount();
        }
        // An empty cart hides the bar and frees shopcarType for any store type.
        if (!StringUtils.isEmpty(mShopcarDatas)) {
            layout_shopcar_bottom.setVisibility(View.VISIBLE);
        } else {
            shopcarType = -1;
            layout_shopcar_bottom.setVisibility(View.GONE);
        }

        tv_shopcar_count.setText(count.toString());
        tv_shopcar_price.setText("￥" + String.format("%.2f", totalPrice));

        // The cart adapter is built on the first call and keeps mShopcarDatas. Its buttons change
        // ShopcarDao and then post REFRESH_VIEW_X, so the list row and the totals follow through
        // mHandler.
        if (mShopcarAdapter == null) {
            mShopcarAdapter = new CommonAdapter<Product>(this, mShopcarDatas, R.layout.item_shopcar) {
                @Override
                public void convert(ViewHolder helper, final Product item) {
                    helper.setText(R.id.tv_shopcar_item_name, item.getProductName())
                            .setText(R.id.tv_shopcar_item_price, "￥" + String.format("%.2f", item.getPrice()))
                            .setText(R.id.tv_shopcar_item_count, item.getCount().toString());
                    helper.getView(R.id.iv_shopcar_item_subtract).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The new count comes from ShopcarDao; when it reaches 0, the
                            // handler's refreshShopcar call removes the entry from the cart.
                            Product subtracted = ShopcarDao.getInstance(mContext).subtract(item);
                            item.setCount(subtracted.getCount());
                            Message msg = new Message();
                            msg.what = REFRESH_VIEW_X;
                            msg.obj = item;
                            mHandler.sendMessage(msg);
                        }
                    });
                    helper.getView(R.id.iv_shopcar_item_add).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same limit rule as the list's plus button.
                            if (item.getCount() >= item.getLimitCount()) {
                                MyToast.makeText(ProductActivity.this, "限购" + item.getLimitCount() + "份").show();
                                return;
                            }
                            Product added = ShopcarDao.getInstance(mContext).add(item);
                            item.setCount(added.getCount());
                            Message msg = new Message();
                            msg.what = REFRESH_VIEW_X;
                            msg.obj = item;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            };
            lv_shopcar_list.setAdapter(mShopcarAdapter);
        } else {
            mShopcarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up every view, wires the listeners and loads the animations. parentType must already
     * be set, because the title comes from its name.
     */
    private void initView() {
        iv_bg = findViewById(R.id.iv_bg);
        topbar = findViewById(R.id.topbar);
        topbar.setTitleText(parentType.getName());
        layout0 = findViewById(R.id.layout0);
        btn_shop = findViewById(R.id.btn_shop);
        btn_sort = findViewById(R.id.btn_sort);
        btn_classify = findViewById(R.id.btn_classify);
        refresh_layout = findViewById(R.id.refresh_layout);
        lv_product_list = findViewById(R.id.lv_product_list);
        layout_shopcar_bottom = findViewById(R.id.layout_shopcar_bottom);
        iv_shopcar_img = findViewById(R.id.iv_shopcar_img);
        tv_shopcar_count = findViewById(R.id.tv_shopcar_count);
        tv_shopcar_price = findViewById(R.id.tv_shopcar_price);
        tv_shopcar_to_pay = findViewById(R.id.tv_shopcar_to_pay);
        layout_shopcar_detail = findViewById(R.id.layout_shopcar_detail);
        lv_shopcar_list = findViewById(R.id.lv_shopcar_list);
        tv_shopcar_detail_clear = findViewById(R.id.tv_shopcar_detail_clear);
        view_mask = findViewById(R.id.view_mask);
        lv_shop_list = findViewById(R.id.lv_shop_list);
        lv_sort_list = findViewById(R.id.lv_sort_list);
        lv_classify_list = findViewById(R.id.lv_classify_list);
        layout_search = findViewById(R.id.layout_search);
        edt_search = findViewById(R.id.edt_search);
        tv_search = findViewById(R.id.tv_search);
        progress = findViewById(R.id.progress);

        topbar.setTopbarOnClickListener(new TopbarOnClickListener() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {
                // Toggles the search bar. While it is open, the dropdown buttons are disabled and
                // the right button shows text instead of its image.
                if (layout_search.getVisibility() == View.GONE) {
                    layout_search.setVisibility(View.VISIBLE);
                    topbar.showRightImg(false);
                    topbar.setRightText("返回");
                    btn_shop.setEnabled(false);
                    btn_sort.setEnabled(false);
                    btn_classify.setEnabled(false);
                } else {
                    KeyBoardUtils.closeKeybord(edt_search, ProductActivity.this);
                    layout_search.setVisibility(View.GONE);
                    topbar.showRightImg(true);
                    topbar.setRightText("");
                    btn_shop.setEnabled(true);
                    btn_sort.setEnabled(true);
                    btn_classify.setEnabled(true);
                    // Closing the bar reloads only when a search was set, going back to the first
                    // page without a query.
                    if (query != null) {
                        query = null;
                        start = 0;
                        total = Integer.MAX_VALUE;
                        loadProducts();
                    }
                }
            }
        });
        refresh_layout.setOnRefreshListener(this);
        lv_product_list.setOnScrollListener(this);
        lv_product_list.setOnItemClickListener(this);
        // Touches on the refresh layout, the list and the dropdown buttons all reach onTouch,
        // which closes an open cart panel.
        refresh_layout.setOnTouchListener(this);
        lv_product_list.setOnTouchListener(this);
        btn_shop.setOnTouchListener(this);
        btn_sort.setOnTouchListener(this);
        btn_classify.setOnTouchListener(this);
        tv_search.setOnClickListener(this);
        tv_shopcar_detail_clear.setOnClickListener(this);

        // Cart panel animations, loaded once here.
        shopcar_in = AnimationUtils.loadAnimation(this, R.anim.shopcar_in);
        shopcar_out = AnimationUtils.loadAnimation(this, R.anim.shopcar_out);
        iv_shopcar_img.setOnClickListener(this);
        tv_shopcar_to_pay.setOnClickListener(this);

        // Dropdown animations; the mask-out animation gets an end listener in
        // DropdownButtonsController.init.
        dropdown_in = AnimationUtils.loadAnimation(this, R.anim.dropdown_in);
        dropdown_out = AnimationUtils.loadAnimation(this, R.anim.dropdown_out);
        dropdown_mask_out = AnimationUtils.loadAnimation(this, R.anim.dropdown_mask_out);
        view_mask.setOnClickListener(this);
    }

    /**
     * While the cart detail panel is open, a touch closes it and returns true, so the touch is
     * used up; otherwise it returns false and the view handles the touch as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        if (layout_shopcar_detail.getVisibility() == View.VISIBLE) {
            layout_shopcar_detail.setVisibility(View.GONE);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // The text stays in query and is sent with each later load until it is replaced or
                // the search bar is closed.
                query = edt_search.getText().toString();
                if (StringUtils.isEmpty(query)) {
                    T.showShort(this, "请输入要搜索的内容");
                } else {
                    start = 0;
                    total = Integer.MAX_VALUE;
                    loadProducts();
                }
                break;

            case R.id.iv_shopcar_img:
                if (layout_shopcar_detail.getVisibility() == View.GONE) {
                    layout_shopcar_detail.setVisibility(View.VISIBLE);
                } else {
                    layout_shopcar_detail.setVisibility(View.GONE);
                }
                break;

            case R.id.tv_shopcar_to_pay:
                // A uid of 0L opens the login screen first; an empty cart only shows a toast.
                if (AppConst.uid == 0L) {
                    startActivity(new Intent(this, LoginRegisterActivity.class));
                } else if (mShopcarDatas.size() == 0) {
                    T.showShort(this, "你的购物车为空");
                } else {
                    startActivity(new Intent(this, SubmitOrderActivity.class));
                }
                break;

            case R.id.tv_shopcar_detail_clear:
                final MaterialDialog dialog = new MaterialDialog(this);
                dialog.setTitle("清空购物车？");
                dialog.setMessage("");
                dialog.setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Counts are zeroed in both lists. REFRESH_VIEW_X with no product then
                        // redraws the list and lets refreshShopcar hide the bar and reset
                        // shopcarType.
                        ShopcarDao.getInstance(ProductActivity.this).clear();
                        for (Product product : mShopcarDatas) {
                            product.setCount(0);
                        }
                        mShopcarDatas.clear();
                        for (Product product : mDatas) {
                            product.setCount(0);
                        }
                        mHandler.sendEmptyMessage(REFRESH_VIEW_X);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            // Tapping the mask closes the open dropdown.
            case R.id.view_mask:
                dropdownButtonsController.hide();
                break;

            default:
                break;
        }
    }

    /**
     * Waits 200 ms and then reloads from the first page, unless a load is already running; in that
     * case that load's answer stops the spinner.
     */
    @Override
    public void onRefresh() {
        refresh_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLoading) {
                    start = 0;
                    total = Integer.MAX_VALUE;
                    loadProducts();
                }
            }
        }, 200);
    }

    /**
     * When scrolling stops, loads the next page if the last visible row is the last loaded row and
     * fewer rows than total are shown. Otherwise it shows an end hint when the visible rows reach
     * exactly total. Example: 15 rows loaded, total 40, rows 8 to 14 visible: 8 + 7 = 15 ≥ 15 and
     * 15 < 40, so the next page loads.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (mFirstVisibleItem + mVisibleItemCount >= lv_product_list.getCount()
                    && mFirstVisibleItem + mVisibleItemCount < total && !isLoading) {
                loadProducts();
            } else if (mFirstVisibleItem + mVisibleItemCount == total && endHintReady == 1) {
                T.showShort(this, "没了");
                // The hint is blocked for 3000 ms. The Timer sets the flag back on its own thread,
                // not on the main thread.
                endHintReady = 0;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        endHintReady = 1;
                    }
                }, 3000);
            }
        }
    }

    /**
     * Only stores the positions; onScrollStateChanged makes the decision.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.mFirstVisibleItem = firstVisibleItem;
        this.mVisibleItemCount = visibleItemCount;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is given the handler, so changes made in it come back as REFRESH_VIEW
        // messages and keep the list and cart in sync.
        ProductDetailDialog dialog = new ProductDetailDialog(this, R.style.ProductDialog, mDatas.get(position), mHandler);
        dialog.show();
    }

    /**
     * Drives the three dropdown lists and the mask behind them. show and hide switch which list is
     * open. onSelectionChanged turns a choice into a filter or sort and reloads from the first
     * page. init fills each list with a first entry of id 0 and then asks the server for stores
     * and product types.
     */
    private class DropdownButtonsController implements Container {
        /**
         * The open list, or null when none is open; the mask animation checks it when it ends.
         */
        private DropdownListView currentDropdownList;
        private List<DropdownItemObject> dataShop = new ArrayList<>(), dataSort = new ArrayList<>(), dataClassify = new ArrayList<>();

        public void show(DropdownListView dropdownList) {
            // Opening a list while another is open closes that one and unchecks its button first.
            if (currentDropdownList != null) {
                currentDropdownList.clearAnimation();
                currentDropdownList.startAnimation(dropdown_out);
                currentDropdownList.setVisibility(View.GONE);
                currentDropdownList.button.setChecked(false);
            }
            currentDropdownList = dropdownList;
            view_mask.clearAnimation();
            view_mask.setVisibility(View.VISIBLE);
            currentDropdownList.clearAnimation();
            currentDropdownList.startAnimation(dropdown_in);
            currentDropdownList.setVisibility(View.VISIBLE);
            currentDropdownList.button.setChecked(true);
        }

        /**
         * Only starts the out animations; reset hides the views when the mask animation ends.
         */
        public void hide() {
            if (currentDropdownList != null) {
                currentDropdownList.clearAnimation();
                currentDropdownList.startAnimation(dropdown_out);
                currentDropdownList.button.setChecked(false);
                view_mask.clearAnimation();
                view_mask.startAnimation(dropdown_mask_out);
            }
            currentDropdownList = null;
        }

        /**
         * An item id of 0 clears the store or type filter. Sort ids 1 to 3 pick create_dtm
         * descending, price ascending and price descending, 0 clears sorting, and other ids keep
         * the current sort. Every selection resets paging and reloads.
         */
        public void onSelectionChanged(DropdownListView dropdownListView, DropdownItemObject item) {
            if (dropdownListView == lv_shop_list) {
                checkedStoreId = item.id != 0 ? item.id : null;
            } else if (dropdownListView == lv_sort_list) {
                switch (item.id) {
                    case 1:
                        sort = "create_dtm";
                        sortUp = "DESC";
                        break;
                    case 2:
                        sort = "price";
                        sortUp = "ASC";
                        break;
                    case 3:
                        sort = "price";
                        sortUp = "DESC";
                        break;
                    case 0:
                        sort = null;
                        sortUp = null;
                        break;
                    default:
                        break;
                }
            } else if (dropdownListView == lv_classify_list) {
                checkedTypeId = item.id != 0 ? item.id : null;
            }
            start = 0;
            total = Integer.MAX_VALUE;
            loadProducts();
        }

        /**
         * Puts the buttons, the lists and the mask into the closed state and stops their
         * animations.
         */
        void reset() {
            btn_shop.setChecked(false);
            btn_sort.setChecked(false);
            btn_classify.setChecked(false);
            lv_shop_list.setVisibility(View.GONE);
            lv_sort_list.setVisibility(View.GONE);
            lv_classify_list.setVisibility(View.GONE);
            view_mask.setVisibility(View.GONE);
            lv_shop_list.clearAnimation();
            lv_sort_list.clearAnimation();
            lv_classify_list.clearAnimation();
            view_mask.clearAnimation();
        }

        void init() {
            reset();
            dropdown_mask_out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If another list was opened during the fade-out, the closed state is not
                    // forced over it.
                    if (currentDropdownList == null) {
                        reset();
                    }
                }
            });
            // Placeholder entries are bound first, so the lists work before the requests answer.
            dataSort.clear();
            dataSort.add(new DropdownItemObject("综合排序", 0));
            dataSort.add(new DropdownItemObject("最新上架", 1));
            dataSort.add(new DropdownItemObject("价格最低", 2));
            dataSort.add(new DropdownItemObject("价格最高", 3));
            lv_sort_list.bind(dataSort, btn_sort,
                    DropdownButtonsController.this, 0);

            dataShop.clear();
            dataShop.add(new DropdownItemObject("全部商家", 0));
            lv_shop_list.bind(dataShop, btn_shop,
                    DropdownButtonsController.this, 0);

            dataClassify.clear();
            dataClassify.add(new DropdownItemObject("全部分类", 0));
            lv_classify_list.bind(dataClassify, btn_classify,
                    DropdownButtonsController.this, 0);

            loadStores();
            loadProductType();
        }

        /**
         * Asks for the stores of this category and school and binds them after the first entry; on
         * an error, the list keeps only that entry.
         */
        private void loadStores() {
            postAsync("https://www.shop.example/gjsdk/store/selectByExample",
                    new HttpUtils.ResultCallback<ResultData<Page<Store>>>() {

                        @Override
                        public void onError(int statusCode, Throwable error) {

                        }

                        @Override
                        public void onResponse(ResultData<Page<Store>> response) {
                            if (response.getCode() == 200) {
                                List<Store> storeList = response.getData().getList();
                                dataShop.clear();
                                dataShop.add(new DropdownItemObject("全部商家", 0));
                                for (Store item : storeList) {
                                    // A store whose state isn't 1 gets a prefix before its name.
                                    // Ids are narrowed to int with intValue.
                                    dataShop.add(new DropdownItemObject(item.getState() == 1 ? item.getStoreName() : "(歇业)" + item.getStoreName(), item.getId().intValue()));
                                }
                                lv_shop_list.bind(dataShop, btn_shop,
                                        DropdownButtonsController.this, 0);
                            }
                        }
                    }, new String[]{"typeId", parentType.getId().toString()}
                    , new String[]{"schoolId", schoolId == null ? null : schoolId.toString()});
        }

        /**
         * Asks for the product types whose parent is this category and binds them after the first
         * entry; on an error, the list keeps only that entry.
         */
        private void loadProductType() {
            postAsync("https://www.shop.example/gjsdk/productTypeLevel/selectByExample",
                    new HttpUtils.ResultCallback<ResultData<Page<ProductTypeLevel>>>() {

                        @Override
                        public void onError(int statusCode, Throwable error) {

                        }

                        @Override
                        public void onResponse(ResultData<Page<ProductTypeLevel>> response) {
                            if (response.getCode() == 200) {
                                List<ProductTypeLevel> list = response.getData().getList();
                                dataClassify.clear();
                                dataClassify.add(new DropdownItemObject("全部分类", 0));
                                for (ProductTypeLevel item : list) {
                                    dataClassify.add(new DropdownItemObject(item.getName(), item.getId().intValue()));
                                }
                                lv_classify_list.bind(dataClassify, btn_classify,
                                        DropdownButtonsController.this, 0);
                            }
                        }
                    }, new String[]{"parentId", parentType.getId().toString()}
                    , new String[]{"schoolId", schoolId == null ? null : schoolId.toString()});
        }
    }

}
