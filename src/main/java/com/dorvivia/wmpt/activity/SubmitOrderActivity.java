/*
 * Shows the checkout screen for the cart: it loads the cart products grouped by store from
 * ShopcarDao, lists them with the item count and the original and discounted totals, applies
 * per-store spend-threshold reductions, and lets the user choose an address, a coupon, pickup or
 * delivery, and a payment method. onCreate must run initDatas before setFullReduce, which reads
 * the per-store subtotals that initDatas fills. setFullReduce must in turn run before initPayWay,
 * which reads the isCanteen and only* flags that setFullReduce sets. Several handlers rebuild the
 * bottom total from the shared fields after_discount_price, reduce, mCoupon and getWay. toPay
 * checks the choices, posts the order as JSON after a confirm dialog, then moves on to Alipay,
 * WeChat Pay or MainActivity depending on payWay.
 */
package com.dorvivia.wmpt.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivia.wmpt.AppConst;
import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.alipay.AlipayActivity;
import com.dorvivia.wmpt.db.dao.ShopcarDao;
import com.dorvivia.wmpt.model.Address;
import com.dorvivia.wmpt.model.Coupon;
import com.dorvivia.wmpt.model.Product;
import com.dorvivia.wmpt.model.Store;
import com.dorvivia.wmpt.model.vo.OrderProductVO;
import com.dorvivia.wmpt.model.vo.OrderVO;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.JacksonUtils;
import com.dorvivia.wmpt.utils.MD5;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.view.MyToast;
import com.dorvivia.wmpt.view.NetworkImageView;
import com.dorvivia.wmpt.view.Topbar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 提交订单
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {

    private Topbar topbar;

    private RelativeLayout layout_select_address;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address;
    private TextView tv_select_address_hint;
    private DilatingDotsProgressBar progress_address;
    private LinearLayout layout_product_list;
    private TextView tv_count_main;
    private TextView tv_total_price;
    private TextView tv_total_price_after;
    private LinearLayout layout_select_coupon;
    private TextView tv_coupon_hint;
    private EditText edt_remark;
    private LinearLayout layout_full_reduce;
    private LinearLayout layout_full_reduce_list;
    private View layout_get_way;
    private View layout_song;
    private View layout_ziti;
    private ImageView iv_song;
    private ImageView iv_ziti;
    private View layout_daofu;
    private View layout_alipay;
    private View layout_weixinpay;
    private ImageView iv_daofu;
    private ImageView iv_alipay;
    private ImageView iv_weixinpay;
    private TextView tv_price_bottom;
    private TextView tv_to_pay;
    /**
     * Progress view shown while an order request is in flight; it gets this activity as its click
     * listener but matches no case in onClick, so taps on it do nothing.
     */
    private View layout_progress;
    private DilatingDotsProgressBar progress_main;

    private List<Product> mDatas;//该次结算商品列表
    /**
     * One Store per run of consecutive cart products with the same store id, each carrying the
     * discounted subtotal summed in initDatas; read by setFullReduce.
     */
    private List<Store> mStores;
    /**
     * Delivery address, filled by the default-address request or the address picker; toPay
     * requires it to be non-null with a non-null id.
     */
    private Address mAddress;
    /**
     * Selected coupon, or null; its value is subtracted from the bottom total and its ids are sent
     * with the order.
     */
    private Coupon mCoupon;
    private boolean isCanteen = false;//是否有食堂
    private boolean onlySong = false;//是否有商店只支持送货
    private boolean onlyZiti = false;//是否有商店只支持自提
    private int getWay = -1;//1-自提，2-送货
    private int payWay = -1;//0-货到付款，1-支付宝，2-微信

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int CHOOSE_ADDRESS = 100;
    public static final int CHOOSE_COUPON = 200;

    /**
     * Sum of the second field of every store's fullReduce pair whose threshold that store's
     * discounted subtotal reaches; it stays 0 when no store qualifies.
     */
    double reduce = 0;//该单满减金额
    /**
     * Cleared by setFullReduce when any store's dealType lacks "1"; while false, choosing cash on
     * delivery (payWay 0) is refused.
     */
    boolean canDaofu = true;
    int count = 0;//总数量
    /**
     * Each product adds price*count here and price*discount*count to after_discount_price; e.g.
     * price 10, discount 0.8, count 2 adds 20 and 16.
     */
    double price = 0;//总金额（原价）
    double after_discount_price = 0;//总金额（折扣后）
    /**
     * Text buffer that genAppSign appends each signing string to; nothing in this class reads it.
     */
    StringBuffer sb = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        // mStores must exist before initDatas adds stores to it.
        mStores = new ArrayList<>();

        initView();
        // Runs asynchronously, so its callback may fill the address after the rest of onCreate has
        // finished.
        loadDefaultAddress();
        initDatas();
        setFullReduce();
        initPayWay();
    }

    /**
     * Shows the pickup/delivery choice only for canteen orders and preselects an option when one
     * is forced. onlyZiti is checked first, so if both flags are set, pickup wins. When neither
     * flag is set, getWay stays -1 and toPay will ask for a choice. No coupon can be chosen yet,
     * so these totals leave one out.
     */
    private void initPayWay() {
        if(isCanteen){
            layout_get_way.setVisibility(View.VISIBLE);
            //默认选中
            if(onlyZiti){
                getWay = 1;
                resetGetWayView();
                iv_ziti.setImageResource(R.mipmap.a_xuanze2);
                tv_price_bottom.setText("￥"+ String.format("%.2f",after_discount_price-reduce));
            }else if(onlySong){
                getWay = 2;
                resetGetWayView();
                iv_song.setImageResource(R.mipmap.a_xuanze2);
                // Delivery adds 2 to the total; e.g. 45.00 after reductions shows ￥47.00.
                tv_price_bottom.setText("￥"+ String.format("%.2f",after_discount_price-reduce+2));
            }

        }else{
            layout_get_way.setVisibility(View.GONE);
        }
    }

    /**
     * Makes two passes over mStores: the first derives the flags and checks whether any store
     * reaches its threshold; the second runs only if one does, rebuilds reduce and lists every
     * store that has a usable rule.
     */
    private void setFullReduce() {
        boolean isFullReduce=false;
        for (Store s : mStores) {
            if(s.getType()==2){
                isCanteen=true;
            }
            String dealType = s.getDealType();
            // A null dealType or pickType leaves the flag unchanged; a single store without an
            // option is enough to restrict the whole order.
            if(dealType!=null&&!dealType.contains("1")){
                canDaofu=false;
            }
            String pickType = s.getPickType();
            // pickType "1" is pickup and "2" is delivery, matching getWay, so a store lacking "1"
            // forces delivery and one lacking "2" forces pickup.
            if(pickType!=null&&!pickType.contains("1")){
                onlySong=true;
            }
            if(pickType!=null&&!pickType.contains("2")){
                onlyZiti=true;
            }

            // The flags above are set before these continue statements, so stores without a usable
            // rule still count toward them.
            String fullReduce = s.getFullReduce();
            if(fullReduce==null) continue;
            // fullReduce holds "threshold,amount"; e.g. "30,5" with a store subtotal of 32.00
            // qualifies and adds 5 to reduce, while a subtotal of 28.00 does not. A non-numeric
            // part makes Double.valueOf throw.
            String[] arr = fullReduce.split(",");
            if(arr.length<2) continue;
            double full = Double.valueOf(arr[0]);
            if(s.getTotalPriceAfterDiscount() >= full){
                isFullReduce = true;
            }
        }
        if(isFullReduce){
            View bottomLine = null;
            // Reset so that the sum reflects only this pass.
            reduce = 0;
            layout_full_reduce.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(this);
            for (Store s : mStores) {
                String fullReduce = s.getFullReduce();
                if(fullReduce==null) continue;
                String[] arr = fullReduce.split(",");
                if(arr.length<2) continue;
                double full = Double.valueOf(arr[0]);

                View view = inflater.inflate(R.layout.item_full_reduce, null, false);
                TextView tv_store_name = view.findViewById(R.id.tv_store_name);
                tv_store_name.setText(s.getStoreName());
                TextView tv_detail = view.findViewById(R.id.tv_detail);
                tv_detail.setText("满"+arr[0]+"减"+arr[1]+"元");

                // Rules that are not met are still listed, just without the highlight color.
                if(s.getTotalPriceAfterDiscount() >= full){
                    reduce += Double.valueOf(arr[1]);
                    tv_detail.setTextColor(getResources().getColor(R.color.main));
                }

                // Keeps the divider of the latest row so that the last row's divider can be hidden
                // after the loop.
                bottomLine = view.findViewById(R.id.view_line1);
                layout_full_reduce_list.addView(view);
            }
            if(bottomLine!=null){
                bottomLine.setVisibility(View.GONE);
            }

            // Replaces the figure set by initDatas with the total after threshold reductions.
            tv_price_bottom.setText("￥"+ String.format("%.2f",after_discount_price-reduce));
        }
    }

    /**
     * Fetches the user's default address; the progress dots are hidden on both outcomes, and a
     * request error shows no message.
     */
    private void loadDefaultAddress() {
        progress_address.showNow();
        String url = "https://www.campus-shop.example/gjsdk/address/selectDefault";
        postAsync(url, new HttpUtils.ResultCallback<ResultData<Address>>() {
            @Override
            public void onError(int statusCode, Throwable error) {
                progress_address.hideNow();
            }

            @Override
            public void onResponse(ResultData<Address> response) {
                progress_address.hideNow();
                // On a failed result mAddress keeps its previous value, so the select hint stays
                // until the user picks an address.
                if(response.getSuccess()){
                    mAddress = response.getData();
                    setAddressView();
                }else{
                    T.showShort(SubmitOrderActivity.this,response.getMsg());
                }
            }
        });
    }

    /**
     * With a null address the views are left as they are, keeping the select hint visible.
     */
    private void setAddressView() {
        if(mAddress!=null){
            tv_select_address_hint.setVisibility(View.GONE);
            tv_name.setText(mAddress.getName());
            tv_phone.setText(mAddress.getPhone());
            tv_address.setText(mAddress.getSchool()+" "+mAddress.getDong()+"-"+mAddress.getRoom());
        }
    }

    /**
     * Recomputes the bottom total from all current choices: discounted total minus threshold
     * reduction minus coupon value, plus 2 when delivery is chosen; e.g. 50 - 5 - 3 + 2 gives
     * ￥44.00.
     */
    private void setCouponView() {
        if(mCoupon!=null){
            tv_coupon_hint.setTextColor(getResources().getColor(R.color.text1));
            tv_coupon_hint.setText(mCoupon.getCouponName()+"  -"+mCoupon.getValue());
        }else{
            tv_coupon_hint.setTextColor(getResources().getColor(R.color.text2));
            tv_coupon_hint.setText("选择优惠券");
        }
        if(mCoupon!=null){
            tv_price_bottom.setText("￥"+ String.format("%.2f",(after_discount_price-reduce-mCoupon.getValue()+(getWay==2?2:0))));
        }else{
            tv_price_bottom.setText("￥"+ String.format("%.2f",(after_discount_price-reduce+(getWay==2?2:0))));
        }
    }

    /**
     * Builds the product rows and sums count, price and after_discount_price; it also creates the
     * mStores entries and their discounted subtotals. Grouping relies on listOrderByStore
     * returning products of the same store next to each other, because a store is added whenever
     * the store id differs from the previous product's.
     */
    private void initDatas() {
        mDatas = ShopcarDao.getInstance(this).listOrderByStore();

        boolean isDiscount = false;//是否打折
        LayoutInflater inflater = LayoutInflater.from(this);
        // Previous product's store id; starting at 0 makes the first product open a new store
        // entry unless its store id is also 0.
        long storeId = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            Product p = mDatas.get(i);
            //用于显示满减
            if(p.getStoreId()==storeId){
                for (Store s : mStores) {
                    // Compares longValue() on both sides, since == on two Long objects would test
                    // identity rather than value.
                    if(s.getId().longValue()==p.getStoreId().longValue()){
                        s.setTotalPriceAfterDiscount(s.getTotalPriceAfterDiscount()+p.getPrice()* p.getDiscount()*p.getCount());
                        break;
                    }
                }
            }else{
                storeId = p.getStoreId();
                // The store object comes from the product, and its subtotal starts from this
                // product alone; e.g. price 10, discount 0.8, count 2 gives 16.
                Store store = p.getStore();
                store.setTotalPriceAfterDiscount(p.getPrice()* p.getDiscount()*p.getCount());
                mStores.add(p.getStore());
            }

            count += p.getCount();
            price += p.getPrice()*p.getCount();
            after_discount_price += p.getPrice()*p.getDiscount()*p.getCount();
            // A discount factor other than 1 on any product marks the order as discounted.
            if(!isDiscount&&p.getDiscount()!=1){
                isDiscount=true;
            }

            View view = inflater.inflate(R.layout.item_product_o, null, false);
            NetworkImageView niv_img = view.findViewById(R.id.niv_img);
            niv_img.setImageUrl(p.getImgUrl());
            TextView tv_product_name = view.findViewById(R.id.tv_product_name);
            tv_product_name.setText(p.getProductName());
            TextView tv_store_name = view.findViewById(R.id.tv_store_name);
            tv_store_name.setText(p.getStoreName());
            TextView tv_price = view.findViewById(R.id.tv_price);
            tv_price.setText("￥"+String.format("%.2f",p.getPrice()));
            TextView tv_count = view.findViewById(R.id.tv_count);
            tv_count.setText("x"+p.getCount());

            // The last row hides its divider.
            if(i==mDatas.size()-1){
                View view_line = view.findViewById(R.id.view_line);
                view_line.setVisibility(View.GONE);
            }

            layout_product_list.addView(view);
        }

        tv_count_main.setText("共"+count+"份商品");
        tv_total_price.setText("￥"+String.format("%.2f",price));
        // The original total is struck through, and the discounted one shown, only when some
        // product is discounted.
        if(isDiscount){
            tv_total_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tv_total_price_after.setVisibility(View.VISIBLE);
            tv_total_price_after.setText("￥"+ String.format("%.2f",after_discount_price));
        }

        // setFullReduce later overwrites this when a reduction applies.
        tv_price_bottom.setText("￥"+ String.format("%.2f",after_discount_price));
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        layout_select_address = findViewById(R.id.layout_select_address);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_address = findViewById(R.id.tv_address);
        tv_select_address_hint = findViewById(R.id.tv_select_address_hint);
        progress_address = findViewById(R.id.progress_address);
        layout_product_list = findViewById(R.id.layout_product_list);
        tv_count_main = findViewById(R.id.tv_count_main);
        tv_total_price = findViewById(R.id.tv_total_price);
        tv_total_price_after = findViewById(R.id.tv_total_price_after);
        layout_select_coupon = findViewById(R.id.layout_select_coupon);
        tv_coupon_hint = findViewById(R.id.tv_coupon_hint);
        edt_remark = findViewById(R.id.edt_remark);
        layout_full_reduce = findViewById(R.id.layout_full_reduce);
        layout_full_reduce_list = findViewById(R.id.layout_full_reduce_list);
        layout_get_way = findViewById(R.id.layout_get_way);
        layout_song = findViewById(R.id.layout_song);
        layout_ziti = findViewById(R.id.layout_ziti);
        iv_song = findViewById(R.id.iv_song);
        iv_ziti = findViewById(R.id.iv_ziti);
        layout_daofu = findViewById(R.id.layout_daofu);
        layout_alipay = findViewById(R.id.layout_alipay);
        layout_weixinpay = findViewById(R.id.layout_weixinpay);
        iv_daofu = findViewById(R.id.iv_daofu);
        iv_alipay = findViewById(R.id.iv_alipay);
        iv_weixinpay = findViewById(R.id.iv_weixinpay);
        tv_price_bottom = findViewById(R.id.tv_price_bottom);
        tv_to_pay = findViewById(R.id.tv_to_pay);
        layout_progress = findViewById(R.id.layout_progress);
        // The progress view starts hidden; toPay's confirm button shows it and a request failure
        // hides it again.
        layout_progress.setVisibility(View.GONE);
        layout_progress.setOnClickListener(this);
        progress_main = findViewById(R.id.progress_main);
        progress_main.showNow();

        // The left button closes the screen; the right button does nothing.
        topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {

            }
        });

        layout_select_address.setOnClickListener(this);
        layout_select_coupon.setOnClickListener(this);
        layout_song.setOnClickListener(this);
        layout_ziti.setOnClickListener(this);
        layout_daofu.setOnClickListener(this);
        layout_alipay.setOnClickListener(this);
        layout_weixinpay.setOnClickListener(this);
        tv_to_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_to_pay:
                toPay();
                break;
            case R.id.layout_select_address:
                // Passes type 1 to AddressActivity, whose result comes back under CHOOSE_ADDRESS
                // in onActivityResult.
                Intent intent = new Intent(this,AddressActivity.class);
                intent.putExtra("type",1);
                startActivityForResult(intent,CHOOSE_ADDRESS);
                break;
            case R.id.layout_select_coupon:
                Intent couponIntent=new Intent(this,CouponActivity.class);
                // Passes the total after threshold reductions but before any coupon or delivery
                // charge.
                couponIntent.putExtra("price",after_discount_price-reduce);
                startActivityForResult(couponIntent,CHOOSE_COUPON);
                break;
            case R.id.layout_song:
                // Refused when a store forces pickup; otherwise the bottom total is recomputed
                // with +2 for delivery and minus the coupon value, as setCouponView does.
                if(onlyZiti){
                    MyToast.makeText(this,"只支持自提").setImageResource(R.mipmap.guji_cry).show();
                    return;
                }
                getWay = 2;
                resetGetWayView();
                iv_song.setImageResource(R.mipmap.a_xuanze2);
                tv_price_bottom.setText("￥"+ String.format("%.2f",after_discount_price-reduce+2-(mCoupon==null?0:mCoupon.getValue())));
                break;
            case R.id.layout_ziti:
                if(onlySong){
                    MyToast.makeText(this,"只支持送货上门").setImageResource(R.mipmap.guji_cry).show();
                    return;
                }
                getWay = 1;
                resetGetWayView();
                iv_ziti.setImageResource(R.mipmap.a_xuanze2);
                tv_price_bottom.setText("￥"+ String.format("%.2f",after_discount_price-reduce-(mCoupon==null?0:mCoupon.getValue())));
                break;
            // Cash on delivery is blocked when a store's dealType lacks "1"; the two online
            // methods have no such check.
            case R.id.layout_daofu:
                if(!canDaofu){
                    MyToast.makeText(this,"只支持线上付款").setImageResource(R.mipmap.guji_cry).show();
                    return;
                }
                payWay = 0;
                resetPayWayView();
                iv_daofu.setImageResource(R.mipmap.a_xuanze2);
                break;
            case R.id.layout_weixinpay:
                payWay = 2;
                resetPayWayView();
                iv_weixinpay.setImageResource(R.mipmap.a_xuanze2);
                break;
            case R.id.layout_alipay:
                payWay = 1;
                resetPayWayView();
                iv_alipay.setImageResource(R.mipmap.a_xuanze2);
                break;
        }
    }

    /**
     * Both choice icons are reset before the chosen one is marked, so only one appears selected.
     */
    private void resetGetWayView() {
        iv_song.setImageResource(R.mipmap.a_xuanze1);
        iv_ziti.setImageResource(R.mipmap.a_xuanze1);
    }

    private void resetPayWayView() {
        iv_daofu.setImageResource(R.mipmap.a_xuanze1);
        iv_weixinpay.setImageResource(R.mipmap.a_xuanze1);
        iv_alipay.setImageResource(R.mipmap.a_xuanze1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used, so a cancelled picker keeps the previous address or
        // coupon; a coupon result without the extra sets mCoupon to null and restores the hint.
        if(resultCode==RESULT_OK){

            if(requestCode==CHOOSE_ADDRESS){
                mAddress = (Address) data.getSerializableExtra("address");
                setAddressView();
            }else if(requestCode==CHOOSE_COUPON){
                mCoupon = (Coupon) data.getSerializableExtra("coupon");
                setCouponView();
            }
        }

    }

    private void toPay() {
        // Checks the address, then the payment method, then the pickup way for canteen orders
        // only, stopping at the first missing one with a toast. The order JSON is built before the
        // dialog opens, so the remark is captured at this point.
        final OrderVO orderVO = new OrderVO();
        if(mAddress==null|| mAddress.getId()==null){
            MyToast.makeText(this,"请选择地址").setImageResource(R.mipmap.guji_cry).show();
            return;
        }
        if(payWay==-1){
            MyToast.makeText(this,"请选择付款方式").setImageResource(R.mipmap.guji_cry).show();
            return;
        }
        orderVO.setAddressId(mAddress.getId());
        orderVO.setCouponId(mCoupon==null?null:mCoupon.getId());
        orderVO.setWalletCouponId(mCoupon==null?null:mCoupon.getWalletCouponId());
        if(isCanteen){
            //食堂订单，必须有取货方式
            if(getWay==-1){
                MyToast.makeText(this,"请选择取货方式").setImageResource(R.mipmap.guji_cry).show();
                return;
            }
            // Orders without a canteen send no getWay.
            orderVO.setGetWay(getWay);
        }
        orderVO.setPayWay(payWay);
        orderVO.setRemark(edt_remark.getText().toString());
        List<OrderProductVO> orderProducts = new ArrayList<>();
        // Creates one OrderProductVO per cart product, in mDatas order; the success callback
        // relies on that order to attach products by index.
        for (Product p : mDatas) {
            OrderProductVO orderProduct = new OrderProductVO();
            orderProduct.setProductCount(p.getCount());
            orderProduct.setStoreId(p.getStoreId());
            orderProduct.setProductId(p.getId());
            orderProducts.add(orderProduct);
        }
        orderVO.setOrderProductVOs(orderProducts);

        final String dataJson = JacksonUtils.toJson(orderVO);

        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("确认收货地址");
        dialog.setMessage(mAddress.getFullAddress());
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the progress view; it stays visible on success and is hidden only on
                // failure.
                layout_progress.setVisibility(View.VISIBLE);
                String url = "https://www.campus-shop.example/gjsdk/order/insertAndroid";
                postAsync(url, new HttpUtils.ResultCallback<ResultData<OrderVO>>() {
                    @Override
                    public void onError(int statusCode, Throwable error) {
                        layout_progress.setVisibility(View.GONE);
                        T.showShort(SubmitOrderActivity.this,"error");
                    }

                    @Override
                    public void onResponse(ResultData<OrderVO> response) {
                        if(response.getSuccess()){
                            MyToast.makeText(SubmitOrderActivity.this,"下单成功").setImageResource(R.mipmap.guji_surprise).show();
                            // The cart is cleared as soon as the server accepts the order, before
                            // any payment step.
                            ShopcarDao.getInstance(SubmitOrderActivity.this).clear();
                            //用于支付接口
                            OrderVO resultOrder = response.getData();
                            orderVO.setPrice(resultOrder.getPrice());
                            orderVO.setId(resultOrder.getId());
                            orderVO.setOrderNumber(resultOrder.getOrderNumber());
                            for (int i = 0; i < mDatas.size(); i++) {
                                orderVO.getOrderProductVOs().get(i).setProduct(mDatas.get(i));
                            }
                            // payWay 0 (cash on delivery) takes the default branch back to
                            // MainActivity. Alipay receives the order as JSON. WeChat Pay requests
                            // a prepay id and leaves this activity open.
                            switch (payWay){
                                default:
                                    Intent intent = new Intent(SubmitOrderActivity.this,MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 1:
                                    Intent alipayIntent = new Intent(SubmitOrderActivity.this,AlipayActivity.class);
                                    alipayIntent.putExtra("orderVO", JacksonUtils.toJson(orderVO));
                                    startActivity(alipayIntent);
                                    finish();
                                    break;
                                case 2:
                                    getPrepayId(orderVO.getId());
                                    break;
                            }
                        }else{
                            layout_progress.setVisibility(View.GONE);
                            MyToast.makeText(SubmitOrderActivity.this,response.getMsg()).setImageResource(R.mipmap.guji_cry).show();
                        }
                    }
                },new String[][]{{"dataJson",dataJson}});
                // The dialog is dismissed as soon as the request starts, not when it completes.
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

    /**
     * 微信支付(预支付，获取prepay_id)
     */
    public void getPrepayId(Long id) {
        // Asks the server for WeChat Pay prepay parameters for the order id, builds a PayReq from
        // them, signs it and sends it through the shared WeChat API object.
        String url = "https://www.campus-shop.example/gjsdk/weixinpay/pay";
        HttpUtils.postAsync(this,url, new HttpUtils.ResultCallback<Map<String, String>>() {
            @Override
            public void onError(int statusCode, Throwable throwable) {
                layout_progress.setVisibility(View.GONE);
                T.showShort(SubmitOrderActivity.this,"error");
            }

            @Override
            public void onResponse(Map<String, String> response) {
                // Only these six keys are copied; a key missing from the response becomes null.
                Map<String, String> resultunifiedorder = new HashMap<>();
                resultunifiedorder.put("appId", response.get("appId"));
                resultunifiedorder.put("nonce_str", response.get("nonce_str"));
                resultunifiedorder.put("prepay_id", response.get("prepay_id"));
                resultunifiedorder.put("partner", response.get("partner"));
                resultunifiedorder.put("timeStamp", response.get("timeStamp"));
                resultunifiedorder.put("partnerkey", response.get("partnerkey"));

                PayReq req = new PayReq();
                req.appId = resultunifiedorder.get("appId");
                req.partnerId = resultunifiedorder.get("partner");
                req.prepayId = resultunifiedorder.get("prepay_id");// 预支付交易会话ID
                // Fixed package value that is also among the signed fields.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = resultunifiedorder.get("nonce_str");
                req.timeStamp = resultunifiedorder.get("timeStamp");
                // These statics are set before signing because genAppSign reads AppConst.API_KEY.
                AppConst.APP_ID = resultunifiedorder.get("appId");
                AppConst.API_KEY = resultunifiedorder.get("partnerkey");

                // 生成签名
                List<NameValuePair> signParams = new LinkedList<>();
                // Fields are added in ascending name order; genAppSign joins them in list order,
                // so this is also the order of the signed string.
                signParams.add(new BasicNameValuePair("appid", req.appId));
                signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
                signParams.add(new BasicNameValuePair("package", req.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
                req.sign = genAppSign(signParams);

                // The WeChat API object is created and registered on first use and then reused by
                // later payments.
                if (AppConst.wxapi == null) {
                    AppConst.wxapi = WXAPIFactory.createWXAPI(SubmitOrderActivity.this, "YOUR_WX_APP_ID",true);
                    AppConst.wxapi.registerApp("YOUR_WX_APP_ID");
                }
                AppConst.wxapi.sendReq(req);
            }
        },new String[][]{{"id",""+id}});
    }

    /**
     * 生成签名
     */
    private String genAppSign(List<NameValuePair> params) {
        // Joins each pair as name=value& in list order, then appends key= and AppConst.API_KEY;
        // e.g. pairs a=1 and b=2 with key K give "a=1&b=2&key=K". It returns the upper-cased
        // digest string from MD5.getMessageDigest.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(AppConst.API_KEY);

        // this.sb is the activity field; the local sb above shadows it.
        this.sb.append("sign str" + "\n" + sb.toString() + "\n\n");
        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", appSign);
        return appSign;
    }
}
