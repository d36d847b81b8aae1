/*
 * Footer row of a canteen order list: inflates item_cateen_tail into this LinearLayout and keeps
 * the total-price and date text views for its two setters.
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
 * 订单列表Tail的View
 */
public class CateenTailView extends LinearLayout {

    private TextView tv_order_all_prices;
    private TextView tv_cateen_order_date;


    /**
     * As with the header view, inflation uses the parent only for layout params, and the row is
     * added to this wrapper instead.
     */
    public CateenTailView(Context context, ViewGroup parent) {
        super(context);
        init(parent);
    }

    private void init(ViewGroup parent) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cateen_tail, parent, false);
        addView(convertView);
        tv_order_all_prices = convertView.findViewById(R.id.tv_order_all_prices);
        tv_cateen_order_date = convertView.findViewById(R.id.tv_cateen_order_date);
    }

    /**
     * Writes into tv_order_all_prices, whose name differs from this setter's name.
     */
    public void setTv_order_tail_price(String order_tail_price) {
        this.tv_order_all_prices.setText(order_tail_price);
    }
    public void setTv_cateen_order_date(String cateen_order_date) {
        this.tv_cateen_order_date.setText(cateen_order_date);
    }
}
