/*
 * Product line of an order list: inflates item_order_child into this LinearLayout and exposes
 * setters for the product's name, quantity and price text, each shown exactly as passed.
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
 * 订单列表child的View
 */
public class OrderChildView extends LinearLayout {
    private TextView tv_order_product_name;
    private TextView tv_order_product_number;
    private TextView tv_order_product_prices;


    /**
     * Inflation uses the parent only for layout params; the row is added to this wrapper, so
     * callers place it themselves.
     */
    public OrderChildView(Context context, ViewGroup parent) {
        super(context);
        init(parent);
    }

    private void init(ViewGroup parent) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order_child, parent, false);
        addView(convertView);
        tv_order_product_name = convertView.findViewById(R.id.tv_order_product_name);
        tv_order_product_number = convertView.findViewById(R.id.tv_order_product_number);
        tv_order_product_prices = convertView.findViewById(R.id.tv_order_product_prices);
    }

    public void setTv_order_product_name(String order_product_name) {
        this.tv_order_product_name.setText(order_product_name);
    }

    /**
     * The text is set as given, so any currency formatting is up to the caller.
     */
    public void setTv_order_product_prices(String order_product_prices) {
        this.tv_order_product_prices.setText(order_product_prices);
    }
    public void setTv_order_product_number(String order_product_number) {
        this.tv_order_product_number.setText(order_product_number);
    }
}
