/*
 * Shows one product in a dialog with its image, name, description, price and cart count, plus plus
 * and minus buttons. The four-argument constructor supplies the product and handler; onCreate then
 * calls init to bind the views and size the window. Each click goes through onClick, which updates
 * the cart through ShopcarDao and copies the returned count into the shared product. It then posts
 * REFRESH_VIEW to the handler. The static ProductActivity.shopcarType is shared with the activity
 * and limits the cart to products from one store type.
 */
package com.dorvivia.wmpt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.activity.ProductActivity;
import com.dorvivia.wmpt.db.dao.ShopcarDao;
import com.dorvivia.wmpt.model.Product;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

public class ProductDetailDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Product mProduct;
    ImageView iv_add, iv_subtract;
    TextView tv_count;
    TextView tv_name, tv_describe, tv_price;
    NetworkImageView iv_img;
    private Handler mHandler;

    public ProductDetailDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public ProductDetailDialog(Context context, int theme, Product product, Handler handler) {
        this(context, theme);
        this.mProduct = product;
        this.mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // With a null parent the root's layout params are dropped, which is why the width is set
        // on the window at the end of init.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_product_detail, null);
        setContentView(view);
        DilatingDotsProgressBar progress = findViewById(R.id.progress_detail);
        progress.showNow();
        iv_img = view.findViewById(R.id.niv_img_detail);
        tv_name = view.findViewById(R.id.tv_name_detail);
        tv_describe = view.findViewById(R.id.tv_describe_detail);
        tv_price = view.findViewById(R.id.tv_price_detail);
        iv_subtract = view.findViewById(R.id.iv_subtract_detail);
        tv_count = view.findViewById(R.id.tv_count_detail);
        iv_add = view.findViewById(R.id.iv_add_detail);
        iv_img.setImageUrl(mProduct.getImgUrlb());
        tv_name.setText(mProduct.getProductName());
        tv_describe.setText(mProduct.getProDescribe());
        // Formats to two decimals; for example, a price of 12.5 shows as "￥12.50".
        tv_price.setText("￥"+String.format("%.2f",mProduct.getPrice()));
        // INVISIBLE rather than GONE keeps the minus button's and count's space, so the plus
        // button does not move when the count reaches or leaves zero.
        iv_subtract.setVisibility(mProduct.getCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        tv_count.setVisibility(mProduct.getCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        tv_count.setText(mProduct.getCount() + "");
        iv_subtract.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        view.findViewById(R.id.iv_close_detail).setOnClickListener(this);
        view.findViewById(R.id.layout_handle_detail).setOnClickListener(this);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Sets the dialog to 80% of the screen width; for example, 1080 px becomes 864 px.
        lp.width = (int)(metrics.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_subtract_detail:
                // The count comes from the product the DAO returns rather than a local decrement,
                // so the dialog shows the DAO's result.
                Product subtracted = ShopcarDao.getInstance(mContext).subtract(mProduct);
                mProduct.setCount(subtracted.getCount());
                tv_count.setText(mProduct.getCount() + "");
                if (mProduct.getCount() == 0) {
                    iv_subtract.setVisibility(View.INVISIBLE);
                    tv_count.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.iv_add_detail:
                // A value of -1 means no store type has been chosen yet. Otherwise, adding a
                // product from a store of another type shows a toast and returns before any cart
                // change or handler message.
                if (ProductActivity.shopcarType != -1) {
                    if (mProduct.getStore().getType() != ProductActivity.shopcarType) {
                        MyToast.makeText(mContext, "普通商品与食堂商品不能同时下单")
                                .setImageResource(R.mipmap.guji_cry).show();
                        return;
                    }
                }
                // The type is recorded before the limit check, so it is set even when the limit
                // check below rejects the add.
                ProductActivity.shopcarType = mProduct.getStore().getType();
                // For example, with count 3 and limit 3 this shows "限购3份" and returns without
                // adding.
                if (mProduct.getCount() >= mProduct.getLimitCount()) {
                    MyToast.makeText(mContext, "限购"+mProduct.getLimitCount()+"份").show();
                    return;
                }

                // The controls are revealed before the DAO call, so the first add from zero makes
                // the minus button and count appear.
                iv_subtract.setVisibility(View.VISIBLE);
                tv_count.setVisibility(View.VISIBLE);
                Product added = ShopcarDao.getInstance(mContext).add(mProduct);
                mProduct.setCount(added.getCount());
                tv_count.setText(mProduct.getCount() + "");
                break;
            case R.id.iv_close_detail:
                this.cancel();
                break;
            // This area has no action of its own; a tap here only reaches the refresh message
            // below.
            case R.id.layout_handle_detail:
        }

        // Every click except a rejected add sends REFRESH_VIEW with the product, including close
        // and content taps, so the caller can refresh its list.
        Message msg = new Message();
        msg.what = ProductActivity.REFRESH_VIEW;
        msg.obj = mProduct;
        mHandler.sendMessage(msg);
    }

}
