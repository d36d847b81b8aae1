/*
 * Shows one order's details: it reads an OrderVO passed in the starting Intent, groups its
 * products by store name and totals each group's item count and discounted price. It then fills
 * the customer, order-number, time, remark and payment fields, and highlights the three-step
 * delivery progress. Finally it inflates a title row, one row per product and a tail row for each
 * store group into a vertical container. onCreate must call loadData before setData and
 * createView, and initView before setData, because those steps read orderVO, detailList and the
 * view fields those earlier calls fill.
 */
package com.dorvivia.wmpt.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.model.OrderDetailProduct;
import com.dorvivia.wmpt.model.OrderProduct;
import com.dorvivia.wmpt.model.vo.OrderVO;
import com.dorvivia.wmpt.view.MyToast;
import com.dorvivia.wmpt.view.Topbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 查看订单详情
 */
public class OrderDetailActivity extends BaseActivity {

    private Topbar topbar;
    private TextView tv_link;
    private TextView tv_select_peisong;
    private LinearLayout layout_order_detail;

    /**
     * Progress indicators for the three delivery stages; setData recolours them according to the
     * logistics value.
     */
    private ImageView iv_yixiadan, iv_yijiedan, iv_finish;
    private TextView tv_yixiadan, tv_yijiedan, tv_finish;
    private Integer logistics;

    private TextView tv_to_user_info;
    private TextView tv_address;
    private TextView tv_order_id;
    private TextView tv_time;
    private TextView tv_pay_way;
    private TextView tv_remark;

    private View view;

    private List<OrderProduct> orderProducts = new ArrayList<>();
    /**
     * Collects each distinct store name once; since it is a HashSet, store groups come out in no
     * defined order.
     */
    private Set<String> storeNames = new HashSet<>();
    private List<String> storeNameList = new ArrayList<>();
    /**
     * One entry per store, built by loadData and consumed by createView.
     */
    private List<OrderDetailProduct> detailList = new ArrayList<>();
    private OrderVO orderVO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        loadData();//加载数据
        initView();
        setData();//设置数据
        createView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);

        iv_yixiadan = findViewById(R.id.iv_yixiadan);
        tv_yixiadan = findViewById(R.id.tv_yixiadan);

        iv_yijiedan = findViewById(R.id.iv_yijiedan);
        tv_yijiedan = findViewById(R.id.tv_yijiedan);

        iv_finish = findViewById(R.id.iv_finish);
        tv_finish = findViewById(R.id.tv_finish);

        tv_link = findViewById(R.id.tv_link);
        tv_select_peisong = findViewById(R.id.tv_select_peisong);
        layout_order_detail = findViewById(R.id.layout_order_detail);

        tv_to_user_info = findViewById(R.id.tv_to_user_info);
        tv_address = findViewById(R.id.tv_address);
        tv_order_id = findViewById(R.id.tv_order_id);
        tv_time = findViewById(R.id.tv_time);
        tv_remark = findViewById(R.id.tv_remark);
        tv_pay_way = findViewById(R.id.tv_pay_way);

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

    /**
     * Handles clicks for the select-delivery view by showing a toast; clicks on any other id do
     * nothing.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_select_peisong:
                MyToast.makeText(this, "敬请期待地图功能")
                        .setImageResource(R.mipmap.guji_se)
                        .show();
                break;
        }
    }

    //加载数据
    public void loadData() {
        // The extra under "orderDetail" is expected to be an OrderVO; everything below
        // dereferences it directly.
        orderVO = (OrderVO) getIntent().getSerializableExtra("orderDetail");

        orderProducts = orderVO.getOrderProduct();

        //分店铺
        for (int i = 0; i < orderProducts.size(); i++) {
            // A store that supplies several products still ends up once in storeNames.
            storeNames.add(orderProducts.get(i).getProduct().getStoreName());
        }

        // Copies the set into a list so stores can be addressed by index in the grouping loop.
        Iterator<String> iterator = storeNames.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            storeNameList.add(next);
        }
        // For each store, every product is scanned, so the cost is stores × products comparisons.
        for (int i = 0; i < storeNameList.size(); i++) {
            OrderDetailProduct orderDetailProduct = new OrderDetailProduct();
            List<OrderProduct> storeProduct = new ArrayList<>();
            Integer allCount = 0;
            Double allPrice = 0.0;
            for (int j = 0; j < orderProducts.size(); j++) {
                if (storeNameList.get(i).equals(orderProducts.get(j).getProduct().getStoreName())) {
                    orderDetailProduct.setStoreName(storeNameList.get(i));
                    storeProduct.add(orderProducts.get(j));
                    allCount += orderProducts.get(j).getProductCount();
                    // Adds count × unit price × discount; e.g. 2 items at 10.0 with discount 0.8
                    // add 16.0 to this store's total.
                    allPrice += orderProducts.get(j).getProductCount() * orderProducts.get(j).getProduct().getPrice() * orderProducts.get(j).getProduct().getDiscount();
                }
                // These setters run on every inner iteration, so after the loop the object holds
                // the final sums. The store name is always set, because each name in the list came
                // from at least one product.
                orderDetailProduct.setAllPrice(allPrice);
                orderDetailProduct.setAllCount(allCount);
                orderDetailProduct.setOrderProduct(storeProduct);
            }
            detailList.add(orderDetailProduct);
        }
    }

    //设置单据还有顾客信息的数据
    public void setData() {
        tv_to_user_info.setText(orderVO.getAddress().getName() + "   " + orderVO.getAddress().getPhone());
        tv_address.setText(orderVO.getAddress().getFullAddress());
        tv_order_id.setText(orderVO.getOrderNumber());
        // Formats the creation time as year-month-day hour:minute:second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = formatter.format(orderVO.getCreateDtm());
        tv_time.setText(time);
        tv_remark.setText(orderVO.getRemark());
        Integer payWay = orderVO.getPayWay();
        // Maps pay-way codes 0–3 to labels; any other code leaves the view's layout text
        // unchanged.
        switch (payWay) {
            case 0:
                tv_pay_way.setText("货到付款");
                break;
            case 1:
                tv_pay_way.setText("支付宝付款");
                break;
            case 2:
                tv_pay_way.setText("微信付款");
                break;
            case 3:
                tv_pay_way.setText("咕饥钱包付款");
                break;
        }
        //物流状态
        logistics = orderVO.getLogistics();
        // Stages are cumulative: 0 highlights only the first step, 1 the first two, 2 all three;
        // other values highlight none.
        switch (logistics) {
            case 0:
                //已下单
                iv_yixiadan.setImageResource(R.mipmap.b_yixiadan2);
                tv_yixiadan.setTextColor(getResources().getColor(R.color.main));
                break;
            case 1:
                //已接单
                iv_yixiadan.setImageResource(R.mipmap.b_yixiadan2);
                tv_yixiadan.setTextColor(getResources().getColor(R.color.main));
                iv_yijiedan.setImageResource(R.mipmap.b_yijiedan2);
                tv_yijiedan.setTextColor(getResources().getColor(R.color.main));
                break;
            case 2:
                //订单完成
                iv_yixiadan.setImageResource(R.mipmap.b_yixiadan2);
                tv_yixiadan.setTextColor(getResources().getColor(R.color.main));
                iv_yijiedan.setImageResource(R.mipmap.b_yijiedan2);
                tv_yijiedan.setTextColor(getResources().getColor(R.color.main));
                iv_finish.setImageResource(R.mipmap.b_wancheng2);
                tv_finish.setTextColor(getResources().getColor(R.color.main));
                break;
        }
    }

    //动态生成布局
    public void createView() {
        // Same container as the layout_order_detail field; rows are appended after whatever the
        // layout already holds.
        LinearLayout layout_product_list = findViewById(R.id.layout_order_detail);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < detailList.size(); i++) {
            // Rows are inflated without a parent and then appended in order: store title, product
            // rows, store tail.
            view = inflater.inflate(R.layout.item_order_detail_title, null, false);
            TextView tv_store_name = view.findViewById(R.id.tv_store_name);
            tv_store_name.setText(detailList.get(i).getStoreName());
            layout_product_list.addView(view);

            for (int j = 0; j < detailList.get(i).getOrderProduct().size(); j++) {
                view = inflater.inflate(R.layout.item_order_detail_child, null, false);
                TextView tv_order_product_name = view.findViewById(R.id.tv_order_product_name);
                tv_order_product_name.setText(detailList.get(i).getOrderProduct().get(j).getProduct().getProductName());
                TextView tv_order_product_number = view.findViewById(R.id.tv_order_product_number);
                tv_order_product_number.setText(" x " + detailList.get(i).getOrderProduct().get(j).getProductCount());
                TextView tv_order_product_prices = view.findViewById(R.id.tv_order_product_prices);
                // Shows the discounted unit price, not the line total, to two decimals; e.g. 10.0
                // × 0.8 gives "￥ 8.00".
                tv_order_product_prices.setText("￥ " + String.format("%.2f", detailList.get(i).getOrderProduct().get(j).getProduct().getPrice() * detailList.get(i).getOrderProduct().get(j).getProduct().getDiscount()));
                layout_product_list.addView(view);
            }

            view = inflater.inflate(R.layout.item_order_detail_tail, null, false);

            TextView tv_order_product_count = view.findViewById(R.id.tv_order_product_count);
            // Item count summed in loadData for this store.
            tv_order_product_count.setText("共 " + detailList.get(i).getAllCount() + " 份商品");

            TextView tv_order_all_prices = view.findViewById(R.id.tv_order_all_prices);
            // Store total from loadData, i.e. the sum of count × price × discount over its
            // products.
            tv_order_all_prices.setText("合计 : ￥" + String.format("%.2f", detailList.get(i).getAllPrice()));

            layout_product_list.addView(view);
        }
    }
}
