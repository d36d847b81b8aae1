/*
 * Builds a short custom toast centred on the screen from the view_toast layout. The constructor
 * inflates the layout, sets the text and wraps the view in a Toast. setImageResource fills the
 * image and makes it visible, and it returns the same instance, so it can be chained before show.
 */
package com.dorvivia.wmpt.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.wmpt.R;

/**
 * 带图片的Toast: an optional image above the text, shown in the middle of the screen.
 */
public class MyToast {

    private Toast mToast;
    private ImageView iv_img;

    private MyToast(Context context, String text) {
        // Inflated with no parent because the Toast owns the view and no parent is there to supply
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
        iv_img = view.findViewById(R.id.toast_img);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);
        mToast = new Toast(context);
        mToast.setView(view);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static MyToast makeText(Context context, String text) {
        return new MyToast(context, text);
    }

    public MyToast setImageResource(int resId) {
        iv_img.setImageResource(resId);
        iv_img.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        mToast.show();
    }
}
