/*
 * Dialog for picking one of three sex options, 0, 1 or 2, starting from the value passed in. Each
 * option tap calls choose, which resets all three to the unselected look, highlights the tapped
 * one and stores its value in sex. Finish hands that value to the OnEditListener and closes;
 * cancel closes without a callback.
 */
package com.dorvivia.wmpt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.wmpt.R;

/**
 * 编辑性别
 */
public class EditSexDialog extends Dialog {

    /**
     * Current selection, changed only by choose and read by finish. A starting value outside 0 to
     * 2 highlights nothing and is reported unchanged if finish is tapped without picking.
     */
    private int sex;
    private Context mContext;

    TextView tv_sex0,tv_sex1,tv_sex2,tv_cancel,tv_finish;

    public EditSexDialog(Context context, int themeResId,int sex) {
        super(context, themeResId);
        this.mContext = context;
        this.sex = sex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_sex, null);
        setContentView(view);
        tv_sex0 = view.findViewById(R.id.tv_sex0);
        tv_sex1 = view.findViewById(R.id.tv_sex1);
        tv_sex2 = view.findViewById(R.id.tv_sex2);
        // choose styles the three option views, so it must run after they are found, before any
        // tap can occur.
        choose(sex);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_finish = view.findViewById(R.id.tv_finish);

        tv_sex0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(0);
            }
        });

        tv_sex1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(1);
            }
        });

        tv_sex2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(2);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without it finish only closes the dialog.
                if(mListener != null) {
                    mListener.onEdit(sex);
                }
                dismiss();
            }
        });

    }

    /**
     * reset runs first so exactly one option looks selected. For example, tapping option 2 after
     * option 0 returns option 0 to main-colored text on sex_style and paints option 2 white on
     * sex_select_style.
     */
    private void choose(int choice) {
        reset();
        switch(choice) {
            case 0:
                sex = 0;
                tv_sex0.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_sex0.setBackgroundResource(R.drawable.sex_select_style);
                break;
            case 1:
                sex = 1;
                tv_sex1.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_sex1.setBackgroundResource(R.drawable.sex_select_style);
                break;
            case 2:
                sex = 2;
                tv_sex2.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_sex2.setBackgroundResource(R.drawable.sex_select_style);
                break;
        }

    }

    /**
     * Applies the unselected look to all three options, which choose then overrides for one.
     */
    private void reset() {
        tv_sex0.setTextColor(mContext.getResources().getColor(R.color.main));
        tv_sex0.setBackgroundResource(R.drawable.sex_style);
        tv_sex1.setTextColor(mContext.getResources().getColor(R.color.main));
        tv_sex1.setBackgroundResource(R.drawable.sex_style);
        tv_sex2.setTextColor(mContext.getResources().getColor(R.color.main));
        tv_sex2.setBackgroundResource(R.drawable.sex_style);
    }


    // ----------------- 回调接口
    public interface OnEditListener {
        void onEdit(int sex);
    }

    private EditSexDialog.OnEditListener mListener;

    public void setOnEditListener(EditSexDialog.OnEditListener mListener) {
        this.mListener = mListener;
    }


}
