/*
 * Header row of an order list: inflates item_order_title and sets the order number, the status
 * text and the status color.
 */
package com.dorvivia.wmpt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.wmpt.R;

/**
 * 订单列表父类的View
 */
public class OrderGroupView extends LinearLayout {
    private TextView tv_order_number;
    private TextView tv_order_status;

    public OrderGroupView(Context context, ViewGroup parent) {
        super(context);
        init(parent);
    }

    private void init(ViewGroup parent) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order_title, parent, false);
        addView(convertView);
        tv_order_number = convertView.findViewById(R.id.tv_order_number);
        tv_order_status = convertView.findViewById(R.id.tv_order_status);
    }

    public void setTv_order_number(String order_number) {
        this.tv_order_number.setText(order_number);
    }

    public void setTvOrderStatus(String order_status) {
        this.tv_order_status.setText(order_status);
    }
    /**
     * Takes a color resource id such as R.color.main and resolves it through getResources; a raw
     * ARGB value would not be found as a resource.
     */
    public void setTvOrderColor(int color) {
        this.tv_order_status.setTextColor(getResources().getColor(color));
    }
}
