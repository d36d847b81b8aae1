/*
 * Shows a list of orders as a flat list of rows and starts payment for an unpaid order. Each order
 * becomes a group row, then one row per product when the order is expanded, then a tail row with
 * the total; getCount and getItem walk this same layout, and getItemViewType and getView build on
 * getItem. The pay button on a tail row opens a dialog to choose a payment method, posts an order
 * check, and then either opens the Alipay screen or asks the server for a WeChat prepay order. The
 * prepay reply is signed and sent through the shared WeChat API, using the request object and key
 * map kept as fields.
 */
package com.dorvivia.wmpt.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorvivia.wmpt.AppConst;
import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.alipay.AlipayActivity;
import com.dorvivia.wmpt.model.OrderProduct;
import com.dorvivia.wmpt.model.OrderTailBean;
import com.dorvivia.wmpt.model.vo.OrderVO;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.JacksonUtils;
import com.dorvivia.wmpt.utils.MD5;
import com.dorvivia.wmpt.view.MyToast;
import com.dorvivia.wmpt.view.OrderChildView;
import com.dorvivia.wmpt.view.OrderGroupView;
import com.dorvivia.wmpt.view.OrderTailView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    // 声明类型
    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_CHILD = 1;
    private static final int VIEW_TYPE_TAIL = 2;
    private static final int DIALOG = 1;
    /**
     * Index of the payment method picked in the dialog; onCreateDialog resets it to 0 to match the
     * default checked item, and the check callback reads it later.
     */
    private int index=0;
    private Context context;
    private List<OrderProduct> childList;
    private List<OrderVO> order_item_list;
    private ListView mListView;
    private DilatingDotsProgressBar progress;
    /**
     * Holds the prepay fields from the server's WeChat reply; each successful reply overwrites the
     * same six keys.
     */
    private Map<String, String> resultunifiedorder = new HashMap<String, String>();
    /**
     * Collects every signing string built by genAppSign; it is only appended to and grows with
     * each payment.
     */
    private StringBuffer sb;
    private int orderStatus=0;
    /**
     * One payment request reused for every WeChat payment; getPrepayId overwrites all its fields
     * before sending it.
     */
    private PayReq req;

    /** 首个可见条目的位置 */
    private int mFirstVisibleItem;
    /** 可见条目的数量 */
    private int mVisibleItemCount;

    public OrderAdapter(Context context,
                        List<OrderVO> order_item_list, View parent) {
        super();
        this.context = context;
        this.order_item_list = order_item_list;
        // Both the list and the progress bar are looked up inside parent, so parent must contain
        // these ids or later calls fail on null.
        mListView = parent.findViewById(R.id.order_list_base_list);
        progress=parent.findViewById(R.id.progress);
        // Registers this adapter to receive scroll positions, which onScroll stores.
        mListView.setOnScrollListener(this);
        req=new PayReq();
        sb=new StringBuffer();
        // The WeChat API object is static and shared, so it is created and registered only once,
        // by whichever adapter is built first.
        if(AppConst.wxapi==null){
            AppConst.wxapi= WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID",true);
            AppConst.wxapi.registerApp("YOUR_WX_APP_ID");
        }
    }

    public void setOrderStatus(int orderStatus){
        this.orderStatus=orderStatus;
    }


    @Override
    public int getCount() {
        // Counts one group row for each order, its product rows only when expanded, and one tail
        // row when the product list is not null. For example, order A expanded with 2 products and
        // order B collapsed with 3 products give (1+2+1)+(1+1) = 6 rows.
        int count = 0;
        if (order_item_list != null && order_item_list.size() > 0) {
            for (OrderVO groups : order_item_list) {
                count++;// count自增1
                List<OrderProduct> lists = groups.getOrderProduct();
                if (lists != null) {
                    if (groups.isExpand()) {
                        count += lists.size();
                    }
                    // 每组完成结束之后，加上一个组底结束很重要，不然后面不会按照规定的格式显示
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // 找出返回项
        int count = 0;
        if (order_item_list != null && order_item_list.size() > 0) {
            for (int i = 0; i < order_item_list.size(); i++) {
                final OrderVO orderVO = order_item_list.get(i);
                if (position == count) {
                    return orderVO;
                }
                count++;
                if (orderVO.isExpand()) {
                    // Stores the current product list in a field; only this loop reads it.
                    childList=orderVO.getOrderProduct();
                    if (childList != null) {
                        for (int j = 0; j < childList.size(); j++) {
                            final OrderProduct child = childList.get(j);
                            if (position == count) {
                                return child;
                            }
                            count++;
                        }
                        if (position == count) {
                            // The tail row is a new OrderTailBean on each call; it carries the
                            // price text, the id, the status and the whole order for the detail
                            // click and the payment dialog.
                            return new OrderTailBean("￥"+orderVO.getPrice(), orderVO.getId(), orderVO.getOrderStatus(),orderVO);
                        }
                        count++;
                    }
                }else if (orderVO.getOrderProduct() != null) {
                    if (position == count) {
                        return new OrderTailBean("￥"+orderVO.getPrice(), orderVO.getId(), orderVO.getOrderStatus(),orderVO);
                    }
                    count++;
                }

            }
        }
        // Reached for positions past the last row, or after destroy has cleared the list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id; the row layout is rebuilt on every call.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view always matches the type of the row, because the list view reuses views
        // per getItemViewType, so the holder field read below is the one set here.
        if (convertView == null) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            if (type == VIEW_TYPE_GROUP) {
                convertView = new OrderGroupView(context, parent);
                holder.orderGroupView = (OrderGroupView) convertView;
                convertView.setTag(holder);
            } else if (type == VIEW_TYPE_CHILD) {
                convertView = new OrderChildView(context, parent);
                holder.orderChildView = (OrderChildView) convertView;
                convertView.setTag(holder);
            } else {
                convertView = new OrderTailView(context, parent);
                holder.orderTailView = (OrderTailView) convertView;
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The type is found again because a recycled view skips the branch above; every call to
        // getItem here rescans the order list.
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_GROUP) {
            final OrderGroupView orderGroupView = holder.orderGroupView;
            final OrderVO orderGroupBean = (OrderVO)getItem(position);
            orderGroupView.setTv_order_number(orderGroupBean.getOrderNumber());
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            // getCreateDtm must not be null, or format throws.
            String time=formatter.format(orderGroupBean.getCreateDtm());
            orderGroupView.setTvOrderStatus(time);
        } else if (type == VIEW_TYPE_CHILD) {
            final OrderChildView orderChildView = holder.orderChildView;
            final OrderProduct orderProduct = (OrderProduct)getItem(position);
            orderChildView.setTv_order_product_name(orderProduct.getProduct().getProductName());
            // Price shown is unit price times discount, to two decimals; for example 12.50 with
            // discount 0.8 shows ￥10.00.
            orderChildView.setTv_order_product_prices("￥"+String.format("%.2f",orderProduct.getProduct().getPrice().doubleValue()*orderProduct.getProduct().getDiscount().doubleValue()));
            orderChildView.setTv_order_product_number("x"+orderProduct.getProductCount());
        } else {
            final OrderTailView orderTailView = holder.orderTailView;
            final OrderTailBean orderTailBean=(OrderTailBean)getItem(position);
            orderTailView.setTv_order_tail_price(orderTailBean.getPrice());
            int orderStatus=orderTailBean.getOrderStatus();
            // Status 0 shows the pay button and sets its colour; 1 to 3 set only the colour; any
            // other value changes neither.
            switch (orderStatus){
                case 0:
                    orderTailView.showGotoPay();
                    orderTailView.setTvOrderColor(orderStatus);
                    break;
                case 1:
                    orderTailView.setTvOrderColor(orderStatus);
                    break;
                case 2:
                    orderTailView.setTvOrderColor(orderStatus);
                    break;
                case 3:
                    orderTailView.setTvOrderColor(orderStatus);
                    break;
            }
            orderTailView.setOnclick(orderTailBean.getOrderVoDetail(),context);
            orderTailView.getTv_goto_pay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each pay click builds a new dialog for this row's order id and order.
                    onCreateDialog(DIALOG,orderTailBean.getId(),orderTailBean.getOrderVoDetail()).show();
                }
            });

        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // 根据position返回相应的Item
        Object obj = getItem(position);
        if (obj instanceof OrderVO) {
            return VIEW_TYPE_GROUP;
        }
        if (obj instanceof OrderProduct) {
            return VIEW_TYPE_CHILD;
        }
        return VIEW_TYPE_TAIL;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three types returned by getItemViewType, or recycled views could be of
        // the wrong class.
        return 3;
    }

    /**
     * After this call getCount returns 0 and getItem returns null; any later callback that uses
     * context will fail.
     */
    public void destroy() {
        context = null;
        order_item_list = null;
    }

    private class ViewHolder {
        OrderGroupView orderGroupView;

        OrderChildView orderChildView;

        OrderTailView orderTailView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the visible range in fields each time the list scrolls.
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
    }

    /**
     * Only DIALOG builds a dialog; any other id returns null, and the caller's show() then throws.
     */
    private Dialog onCreateDialog(int id, final Long orderId, final OrderVO orderVoDetail) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG:
                // Reset so a new dialog starts on the first method, matching the checked index
                // passed to setSingleChoiceItems.
                index = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);

                builder.setTitle("选择付款方式");// 指定标题
                builder.setSingleChoiceItems(R.array.hobby, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                index=which;
                            }
                        });// 1，选择项的数据序列来源；2，默认选择的项的索引；3，选择项发生变化时调用的事件监听器接口
                builder.setPositiveButton(" 确 定 ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming first posts the order id to the check service;
                                // payment starts only if the server reports success.
                                progress.showNow();
                                HttpUtils.postAsync(context,
                                        "https://api.shop.example/sdk/order/check",
                                        new HttpUtils.ResultCallback<ResultData>() {
                                            @Override
                                            public void onError(int statusCode, Throwable throwable) {
                                                progress.hideNow();
                                                com.dorvivia.wmpt.utils.T.showShort(context, "error");
                                            }

                                            @Override
                                            public void onResponse(ResultData response) {
                                                progress.hideNow();
                                                if(response.getSuccess()){
                                                    // The choice is read from the same array resource
                                                    // the dialog listed, at the stored index; only an
                                                    // exact match with the Alipay label opens the Alipay
                                                    // screen, and every other choice goes to WeChat.
                                                    String[] payWays = context.getResources().getStringArray(R.array.hobby);
                                                    String payWay = payWays[index];
                                                    if(payWay.equals("支付宝支付")){
                                                        Intent intent = new Intent(context, AlipayActivity.class);
                                                        // The Alipay screen gets the whole order as JSON in
                                                        // the orderVO extra.
                                                        intent.putExtra("orderVO", JacksonUtils.toJson(orderVoDetail));
                                                        context.startActivity(intent);
                                                    }else{
                                                        getPrepayId(orderId);
                                                    }
                                                }else {
                                                    // A failed check shows the server's message and
                                                    // starts no payment.
                                                    MyToast.makeText(context, response.getMsg()).setImageResource(R.mipmap.guji_cry).show();
                                                }
                                            }
                                        },
                                        new String[][]{{"id", orderVoDetail.getId().toString() }});
                            }
                        });// 需要的按钮数目，和按钮文字、按钮点击事件监听器
                dialog = builder.create();// 建立对话框
                break;
        }
        return dialog;
    }

    //微信付款
    public void getPrepayId(Long id) {
        // Posts the order id to the WeChat pay service, which replies with the fields that fill
        // the payment request.
        progress.showNow();
        HttpUtils.postAsync(context,
                "https://api.shop.example/sdk/weixinpay/pay",
                new HttpUtils.ResultCallback<Map<String, String>>() {
                    @Override
                    public void onError(int statusCode, Throwable throwable) {
                        progress.hideNow();
                        com.dorvivia.wmpt.utils.T.showShort(context, "error");
                    }

                    @Override
                    public void onResponse(Map<String, String> response) {
                        progress.hideNow();
                        // An empty reply only hides the progress bar; nothing is sent to WeChat.
                        if(response.size()>0){
                            resultunifiedorder.put("appId", response.get("appId"));
                            resultunifiedorder.put("nonce_str", response.get("nonce_str"));
                            resultunifiedorder.put("prepay_id", response.get("prepay_id"));
                            resultunifiedorder.put("partner", response.get("partner"));
                            resultunifiedorder.put("timeStamp", response.get("timeStamp"));
                            resultunifiedorder.put("partnerkey", response.get("partnerkey"));
                            req.appId = resultunifiedorder.get("appId");
                            req.partnerId = resultunifiedorder.get("partner");
                            req.prepayId = resultunifiedorder.get("prepay_id");
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = resultunifiedorder.get("nonce_str");
                            req.timeStamp = resultunifiedorder.get("timeStamp");
                            // The key must be stored in AppConst before genAppSign runs, because
                            // the signature reads AppConst.API_KEY instead of taking it as an
                            // argument.
                            AppConst.APP_ID = resultunifiedorder.get("appId");
                            AppConst.API_KEY = resultunifiedorder.get("partnerkey");
                            // Keys are added in ascending order and genAppSign keeps list order,
                            // so this order fixes the signed string that the WeChat Pay sign rule
                            // checks.
                            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                            signParams.add(new BasicNameValuePair("appid", req.appId));
                            signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
                            signParams.add(new BasicNameValuePair("package", req.packageValue));
                            signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
                            signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
                            signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
                            req.sign = genAppSign(signParams);
                            // Hands the signed request to the WeChat app through the shared API
                            // object.
                            AppConst.wxapi.sendReq(req);
                        }
                    }
                },
                new String[][]{{"id", ""+id }
                });
    }

    //微信签名
    private String genAppSign(List<NameValuePair> params) {
        // Joins the pairs as name=value&, then adds key= and AppConst.API_KEY; pairs a=1 and b=2
        // with key K give a=1&b=2&key=K. The MD5 hex digest of that string, upper-cased, is the
        // sign.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(AppConst.API_KEY);
        // Adds the signing string to the sb field; this local builder shadows that field.
        this.sb.append("sign str\n" + sb.toString() + "\n\n");
        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", appSign);
        return appSign;
    }

}
