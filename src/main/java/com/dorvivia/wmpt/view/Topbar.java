package com.dorvivia.wmpt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivia.wmpt.R;

/**
 * 顶部标题栏: back image on the left, title in the middle, image or text on the right.
 * XML attributes: app:titleText, app:rightImg (without it the right image is hidden).
 */
public class Topbar extends RelativeLayout {

    private ImageView iv_left, iv_right;
    private TextView tv_title, tv_right;

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated into this RelativeLayout, so the ids below are found among its children.
        LayoutInflater.from(context).inflate(R.layout.view_topbar, this, true);
        iv_left = findViewById(R.id.topbar_left);
        tv_title = findViewById(R.id.topbar_title);
        iv_right = findViewById(R.id.topbar_right_img);
        tv_right = findViewById(R.id.topbar_right_text);
        setBackgroundResource(R.color.main);

        // Attributes are read only here; recycle returns the TypedArray, so no read may follow it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Topbar);
        // A missing titleText gives null, which leaves the title empty.
        tv_title.setText(ta.getString(R.styleable.Topbar_titleText));
        // 0 means the attribute is absent; the right image then keeps the layout's visibility.
        int rightImg = ta.getResourceId(R.styleable.Topbar_rightImg, 0);
        ta.recycle();
        if (rightImg != 0) {
            iv_right.setImageResource(rightImg);
            iv_right.setVisibility(VISIBLE);
        }
    }

    public void setTitleText(String text) {
        tv_title.setText(text);
    }

    public void showRightImg(boolean show) {
        // GONE, not INVISIBLE, so a hidden image takes no space.
        iv_right.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * An empty text hides the right text, so it takes no taps.
     */
    public void setRightText(String text) {
        tv_right.setText(text);
        tv_right.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * The left image calls leftOnClick; the right image and the right text call rightOnClick.
     */
    public void setTopbarOnClickListener(final TopbarOnClickListener listener) {
        iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.leftOnClick();
            }
        });
        // One listener object serves both right views, so they always act the same.
        OnClickListener right = new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.rightOnClick();
            }
        };
        iv_right.setOnClickListener(right);
        tv_right.setOnClickListener(right);
    }

    public interface TopbarOnClickListener {
        void leftOnClick();

        void rightOnClick();
    }
}
