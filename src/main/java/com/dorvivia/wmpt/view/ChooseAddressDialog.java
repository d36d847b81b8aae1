/*
 * Dialog that lists address entries of one level, schools or buildings, fetched from the server,
 * and reports the tapped entry. onCreate builds the title, progress dots and list. Each show()
 * either reuses the cached entries or clears them and calls loadDatas, whose response refills
 * mDatas and binds or refreshes the adapter. onItemClick hands the chosen entry to the
 * OnChooseListener and closes. An instance can be kept and shown repeatedly, with setParentId
 * changing the building parent between shows.
 */
package com.dorvivia.wmpt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.adapter.CommonAdapter;
import com.dorvivia.wmpt.model.AddressLevel;
import com.dorvivia.wmpt.model.Page;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.ViewHolder;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址DIALOG
 */
public class ChooseAddressDialog extends Dialog implements AdapterView.OnItemClickListener {
    private TextView tv_title;
    private ListView lv_address_level_list;
    private CommonAdapter<AddressLevel> mAdapter;
    private List<AddressLevel> mDatas = new ArrayList<>();

    public static final int CHOOSE_SCHOOL = 1; // 选择学校
    public static final int CHOOSE_DONG = 2; // 选择楼栋

    private int mType = CHOOSE_SCHOOL;

    /**
     * Holds the parent id that was current before the last setParentId call; show compares it with
     * mParentId to tell whether a cached building list is stale.
     */
    private Long beforeParentId = 0L;

    private Long mParentId;
    private Integer mLevel;
    private Context mContext;

    private DilatingDotsProgressBar progress;

    public ChooseAddressDialog(Context context, int themeResId, int type, Integer level, Long parentId) {
        super(context, themeResId);
        this.mContext = context;
        this.mType = type;
        this.mLevel = level;
        this.mParentId = parentId;
    }

    /**
     * Example: with parent 5 loaded, calling setParentId(5) leaves before and current both 5, so
     * show reuses the list, while setParentId(7) forces a reload.
     */
    public void setParentId(Long parentId) {
        beforeParentId = mParentId;
        mParentId = parentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * super.show() runs first because the first show triggers onCreate, which creates progress.
     * With entries loaded, a school list is always reused and a building list only when its parent
     * is unchanged.
     */
    @Override
    public void show() {
        super.show();
        if (mDatas.size() != 0) {
            if (mType == CHOOSE_DONG) {
                if(this.beforeParentId.longValue() == this.mParentId.longValue()){
                    progress.hideNow();
                    return;
                }
            } else {
                progress.hideNow();
                return;
            }
        }
        progress.showNow();
        // 重新请求并清空数据
        if(mAdapter != null) {
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        }
        // 开始请求服务器
        loadDatas();
    }

    /**
     * level and parentId are sent as name/value pairs, a null field as a null value. An error
     * closes the dialog; an unsuccessful response just hides the progress and leaves the list
     * empty.
     */
    private void loadDatas() {
        HttpUtils.postAsync(mContext, "https://www.shop.example/api/addressLevel/selectByExample",
                new HttpUtils.ResultCallback<ResultData<Page<AddressLevel>>>() {
                    @Override
                    public void onError(int httpCode, Throwable e) {
                        progress.hideNow();
                        dismiss();
                    }

                    @Override
                    public void onResponse(ResultData<Page<AddressLevel>> response) {
                        progress.hideNow();
                        if (response.getSuccess()) {
                            mDatas.clear();
                            mDatas.addAll(response.getData().getList());
                            setAdapter();
                        }
                    }
                },
                new String[]{"level", mLevel == null ? null : mLevel.toString()},
                new String[]{"parentId", mParentId == null ? null : mParentId.toString()});
    }


    /**
     * Creates the adapter once over mDatas. Later loads refill that same list, so only
     * notifyDataSetChanged is needed.
     */
    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<AddressLevel>(mContext, mDatas, R.layout.item_address_level) {
                @Override
                public void convert(ViewHolder helper, AddressLevel item) {
                    helper.setText(R.id.tv_text, item.getName());
                }
            };
            lv_address_level_list.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化
     */
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_address, null);
        setContentView(view);

        tv_title = view.findViewById(R.id.tv_title);
        if (mType == CHOOSE_SCHOOL) {
            tv_title.setText("选择学校");
        } else {
            tv_title.setText("选择楼栋");
        }

        progress = view.findViewById(R.id.dialog_progress);
        progress.showNow();

        lv_address_level_list = view.findViewById(R.id.lv_address_level_list);
        lv_address_level_list.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDatas directly, which matches the rows because the adapter is backed
        // by this list.
        if (mListener != null) {
            mListener.onChoose(mDatas.get(position));
        }
        dismiss();
    }

    // ----------------- 回调接口
    public interface OnChooseListener {
        void onChoose(AddressLevel addressLevel);
    }

    private OnChooseListener mListener;

    public void setOnChooseListener(OnChooseListener listener) {
        this.mListener = listener;
    }


}
