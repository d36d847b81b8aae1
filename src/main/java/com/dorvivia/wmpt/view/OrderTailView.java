/*
 * Draws the footer of one order entry by inflating the item_order_tail layout into this
 * LinearLayout and keeping its three text views: the order total, a "check more" link and a pay
 * button. Callers set the total text, may reveal the pay button, choose the link's color from the
 * order status and bind the link to a specific order. Tapping the link starts OrderDetailActivity
 * with that order attached.
 */
package com.dorvivia.wmpt.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.activity.OrderDetailActivity;
import com.dorvivia.wmpt.model.vo.OrderVO;

public class OrderTailView extends LinearLayout{

    private TextView tv_order_all_prices;
    private TextView tv_check_more;
    private TextView tv_goto_pay;
    public OrderTailView(Context context,ViewGroup parent) {
        super(context);
        init(parent);
    }
    /*初始化控件并添加布局*/
    private void init(ViewGroup parent){
        // Passing the parent with false lets the parent supply layout params for the inflated root
        // without attaching it there; addView then attaches it to this view instead.
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order_tail, parent,false);
        addView(convertView);
        tv_order_all_prices = convertView.findViewById(R.id.tv_order_all_prices);
        tv_check_more= convertView.findViewById(R.id.tv_check_more);
        tv_goto_pay= convertView.findViewById(R.id.tv_goto_pay);
    }
    //设置总价格
    public void setTv_order_tail_price(String orderTailPrivce){
        tv_order_all_prices.setText(orderTailPrivce);
    }
    //显示付款按钮
    public void showGotoPay(){
        // No method here hides the button again, so once shown it stays visible for this view's
        // lifetime.
        tv_goto_pay.setVisibility(View.VISIBLE);
    }
    /*查看订单详情*/
    public void setOnclick(final OrderVO orderDetail, final Context context){
        tv_check_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                Bundle bundle = new Bundle();
                // The "orderDetail" key is what links this extra to OrderDetailActivity;
                // putSerializable needs OrderVO to be Serializable.
                bundle.putSerializable("orderDetail", orderDetail);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }
    /*设置订单底部颜色*/
    public void setTvOrderColor(int orderStatus) {
        // Statuses 0 to 3 map to red, blue, green and yellow. Any other value, for example 5,
        // changes nothing, so the link keeps whatever color and background it already had.
        switch (orderStatus) {
            case 0:
                tv_check_more.setTextColor(getResources().getColor(R.color.assist_red));
                tv_check_more.setBackground(getResources().getDrawable(R.drawable.shape_top_corner_no_bottom_red));
                break;
            case 1:
                tv_check_more.setTextColor(getResources().getColor(R.color.assist_blue));
                tv_check_more.setBackground(getResources().getDrawable(R.drawable.shape_top_corner_no_bottom_line));
                break;
            case 2:
                tv_check_more.setTextColor(getResources().getColor(R.color.assist_green));
                tv_check_more.setBackground(getResources().getDrawable(R.drawable.shape_top_corner_no_bottom_green));
                break;
            case 3:
                tv_check_more.setTextColor(getResources().getColor(R.color.assist_yellow));
                tv_check_more.setBackground(getResources().getDrawable(R.drawable.shape_top_corner_no_bottom_yellow));
                break;
            default:
                break;
        }
    }
    public TextView getTv_goto_pay() {
        return tv_goto_pay;
    }
    /**
     * This only swaps the field, not the view in the layout, so later showGotoPay calls affect the
     * new view.
     */
    public void setTv_goto_pay(TextView tv_goto_pay) {
        this.tv_goto_pay = tv_goto_pay;
    }
}
