/*
 * Flattens a list of orders into one ListView sequence of three row kinds: an order header, one
 * line per product when the order is expanded, and a tail row with price and date. getCount and
 * getItem walk the orders in the same order to map a flat position to an order, a product or a
 * newly built OrderTailBean; getItemViewType picks the kind from the class of that item, and
 * getView builds or reuses the matching custom view and fills it. An order with a null product
 * list gets only a header, and an order with a product list always gets a tail, even when
 * collapsed. The adapter also registers itself as the scroll listener of the list it finds in the
 * given root view.
 */
package com.dorvivia.wmpt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.model.OrderProduct;
import com.dorvivia.wmpt.model.OrderTailBean;
import com.dorvivia.wmpt.model.vo.OrderVO;
import com.dorvivia.wmpt.utils.QRUtil;
import com.dorvivia.wmpt.utils.StringUtils;
import com.dorvivia.wmpt.view.CateenGroupView;
import com.dorvivia.wmpt.view.CateenTailView;
import com.dorvivia.wmpt.view.OrderChildView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 创建了一个ListView适配器
 */
@SuppressWarnings("unused")
public class CateenAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private Context context;

    private int orderStatus = 0;

    private List<OrderVO> order_item_list;

    /**
     * Overwritten by getItem with the product list of each expanded order it walks past.
     */
    private List<OrderProduct> childList;

    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_CHILD = 1;
    private static final int VIEW_TYPE_TAIL = 2;

    /**
     * Updated by onScroll together with mVisibleItemCount on every scroll callback.
     */
    private int mFirstVisibleItem;

    private int mVisibleItemCount;

    private ListView mListView;

    public CateenAdapter(Context context, List<OrderVO> order_item_list, View rootView) {

        this.context = context;
        this.order_item_list = order_item_list;

        // The root view must contain order_list_base_list, since the adapter immediately registers
        // itself on it as scroll listener.
        this.mListView = rootView.findViewById(R.id.order_list_base_list);
        mListView.setOnScrollListener(this);
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public int getCount() {
        // Example: order A expanded with 2 products and order B collapsed with 1 give 1+2+1 for A
        // and 1+1 for B, so 6 rows.
        int count = 0;

        if (order_item_list != null && order_item_list.size() > 0) {

            for (OrderVO group : order_item_list) {
                count++;
                List<OrderProduct> childList = group.getOrderProduct();
                if (childList != null) {

                    if (group.isExpand()) {
                        count += childList.size();
                    }

                    count++;
                }

            }

        }

        return count;
    }

    @Override
    public Object getItem(int position) {

        // Mirrors getCount step by step; with the example there, positions 0 to 5 map to A, A's
        // two products, A's tail, B, B's tail, and any position past the end returns null.
        int count = 0;
        if (order_item_list != null && order_item_list.size() > 0) {

            for (int i = 0; i < order_item_list.size(); i++) {
                OrderVO group = order_item_list.get(i);
                if (position == count) {
                    return group;
                }
                count++;
                if (group.isExpand()) {
                    childList = group.getOrderProduct();
                    // 展开但没有商品的订单不带尾部
                    if (childList == null) {
                        // Skipping here also skips the tail, matching getCount, which adds no tail
                        // for a null product list.
                        continue;
                    }
                    for (int n = 0; n < childList.size(); n++) {
                        OrderProduct bean = childList.get(n);
                        if (position == count) {
                            return bean;
                        }
                        count++;
                    }


                    if (position == count) {
                        // A fresh tail bean is built on each call, holding the order itself so
                        // getView can read its creation time.
                        return new OrderTailBean("￥" + group.getPrice(),
                                group.getId(), group.getOrderStatus(), group);
                    }
                    count++;
                } else if (group.getOrderProduct() != null) {
                    if (position == count) {
                        return new OrderTailBean("￥" + group.getPrice(),
                                group.getId(), group.getOrderStatus(), group);
                    }
                    count++;
                }

            }

        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Reusing a convertView is only correct because getViewTypeCount reports 3 kinds, so
            // the list hands back a view of the same kind; each call to getItemViewType walks the
            // orders from the start.
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_GROUP) {
                convertView = new CateenGroupView(context, parent);
                holder.cateenGroupView = (CateenGroupView) convertView;
            } else if (viewType == VIEW_TYPE_CHILD) {
                convertView = new OrderChildView(context, parent);
                holder.orderChildView = (OrderChildView) convertView;
            } else {
                convertView = new CateenTailView(context, parent);
                holder.cateenTailView = (CateenTailView) convertView;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int viewType = getItemViewType(position);
        LinearLayout layout;
        if (viewType == VIEW_TYPE_GROUP) {
            CateenGroupView groupView = holder.cateenGroupView;
            layout = groupView;
            OrderVO orderGroupBean = (OrderVO) getItem(position);

            groupView.setTv_cateen_order_number(orderGroupBean.getOrderNumber());
            // Only statuses 1 and 2 change the header; status 1 reveals v_code and status 2 calls
            // setIsGone.
            switch (orderGroupBean.getOrderStatus()) {
                case 1:
                    groupView.setTvOrderStatus("待取餐");
                    groupView.findViewById(R.id.v_code).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    groupView.setTvOrderStatus("已完成");
                    groupView.setIsGone();
                    break;
            }

            List<OrderProduct> products = orderGroupBean.getOrderProduct();
            // The canteen name is taken from the first product's store, or left empty when the
            // order has no products.
            groupView.setTv_cateen_name(StringUtils.isEmpty(products) ? "" : products.get(0).getProduct().getStoreName());

            /**
             * 生成订单条形码
             */
            String orderCode = orderGroupBean.getOrderCode();
            groupView.setTv_cateen_order_code(orderCode);
            // The order code is drawn as a 500 by 240 barcode bitmap each time the header is
            // bound.
            Bitmap bitmap = QRUtil.getBarcode(orderCode, 500, 240);
            groupView.setIv_cateen_order_code_img(bitmap);


        } else if (viewType == VIEW_TYPE_CHILD) {

            OrderChildView orderChildView = holder.orderChildView;
            OrderProduct orderProduct = (OrderProduct) getItem(position);
            orderChildView.setTv_order_product_name(orderProduct.getProduct().getProductName());
            // The shown price is the unit price times the discount, e.g. 10.0 x 0.8 gives "￥8.00";
            // the quantity is shown separately as "x" plus the count.
            orderChildView.setTv_order_product_prices("￥" + String.format("%.2f", orderProduct.getProduct().getPrice() * orderProduct.getProduct().getDiscount()));

            orderChildView.setTv_order_product_number("x" + orderProduct.getProductCount());
            layout = orderChildView;

        } else {
            CateenTailView tailView = holder.cateenTailView;

            OrderTailBean bean = (OrderTailBean) getItem(position);

            tailView.setTv_order_tail_price(bean.getPrice());

            // The creation time of the owning order is shown as year-month-day and 24-hour time to
            // the second.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(bean.getOrderVoDetail().getCreateDtm());
            tailView.setTv_cateen_order_date(dateString);
            layout = tailView;

        }
        return layout;
    }

    /**
     * 获取当前正在显示的视图类型 采用多布局显示
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {

        // Anything that is neither an order nor a product, including null for an out-of-range
        // position, is treated as a tail row.
        Object object = getItem(position);
        if (object instanceof OrderVO) {
            return VIEW_TYPE_GROUP;
        } else if (object instanceof OrderProduct) {
            return VIEW_TYPE_CHILD;
        } else {
            return VIEW_TYPE_TAIL;
        }

    }


    @Override
    public int getViewTypeCount() {
        // 有三种布局
        return 3;
    }

    /**
     * 用于清除context和data。
     */
    public void destroy() {
        // With the list nulled, getCount returns 0 and getItem returns null from then on.
        if (context != null) {
            context = null;
        }
        if (order_item_list != null) {
            order_item_list = null;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Records the first visible row and how many rows are visible, as reported by the list on
        // each scroll.
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;

    }

    /**
     * 内部类标签，缓存多布局里面3个子view
     */
    private class ViewHolder {
        /**
         * Only the field matching the row kind created for this view is set; the other two stay
         * null.
         */
        public CateenGroupView cateenGroupView;
        public OrderChildView orderChildView;
        public CateenTailView cateenTailView;
    }
}
