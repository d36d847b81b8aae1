package com.dorvivia.wmpt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.wmpt.R;

/**
 * Header of a dropdown list: its text and an arrow that points up while the list is open
 * (checked) and down otherwise.
 */
public class DropdownButton extends LinearLayout {

    private TextView tv_text;
    private ImageView iv_arrow;

    public DropdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.view_dropdown_button, this, true);
        tv_text = findViewById(R.id.dropdown_text);
        iv_arrow = findViewById(R.id.dropdown_arrow);
    }

    public void setText(String text) {
        tv_text.setText(text);
    }

    public void setChecked(boolean checked) {
        // Uses the same colours that DropdownListView gives its checked item, so button and list
        // match.
        tv_text.setTextColor(getResources().getColor(checked ? R.color.main : R.color.text0));
        iv_arrow.setImageResource(checked ? R.drawable.view_arrow_up : R.drawable.view_arrow_down);
    }
}
