/*
 * Builds the header row of a canteen order list: the constructor inflates item_cateen_title, wraps
 * it in this LinearLayout, and caches its child views so the setters can fill them. Callers create
 * one per group row and may then call the setters in any order. setIsGone hides the code section
 * for orders that should not show it.
 */
package com.dorvivia.wmpt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.wmpt.R;

/**
 * 订单列表父类的View
 */
public class CateenGroupView extends LinearLayout {
    private TextView tv_cateen_order_number;
    private TextView tv_cateen_order_status;
    private TextView tv_cateen_order_code;
    private TextView tv_cateen_name;
    private ImageView iv_cateen_order_code_img;
    private View v_code;

    /**
     * The parent is used only for layout params during inflation. The inflated row is attached to
     * this wrapper, not to the parent, so the caller still decides where this view goes.
     */
    public CateenGroupView(Context context, ViewGroup parent) {
        super(context);
        init(parent);
    }

    private void init(ViewGroup parent) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cateen_title, parent, false);
        addView(convertView);
        // These lookups run on the inflated row itself, so every setter below relies on init
        // having run, which the constructor guarantees.
        tv_cateen_order_number = convertView.findViewById(R.id.tv_cateen_order_number);
        tv_cateen_order_status = convertView.findViewById(R.id.tv_cateen_order_status);
        iv_cateen_order_code_img = convertView.findViewById(R.id.iv_cateen_order_code_img);
        tv_cateen_order_code = convertView.findViewById(R.id.tv_cateen_order_code);
        tv_cateen_name = convertView.findViewById(R.id.tv_cateen_name);
        v_code = convertView.findViewById(R.id.v_code);
    }

    public void setTv_cateen_order_number(String cateen_order_number) {
        this.tv_cateen_order_number.setText(cateen_order_number);
    }

    public void setTvOrderStatus(String order_status) {
        this.tv_cateen_order_status.setText(order_status);
    }

    public void setTv_cateen_name(String cateen_name) {
        this.tv_cateen_name.setText(cateen_name);
    }
    public void setTv_cateen_order_code(String cateen_order_code) {
        this.tv_cateen_order_code.setText(cateen_order_code);
    }

    public void setIv_cateen_order_code_img(Bitmap cateen_order_code_img) {
        this.iv_cateen_order_code_img.setImageBitmap(cateen_order_code_img);
    }
    /**
     * GONE removes v_code from layout so it takes no space. No setter here makes it visible again,
     * so a reused instance stays hidden.
     */
    public void setIsGone() {
        this.v_code.setVisibility(GONE);
    }
}
