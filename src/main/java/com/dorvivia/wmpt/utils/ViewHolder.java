/*
 * Wraps one inflated row layout and remembers the views found in it by id. get makes a new holder
 * when the adapter has no view to reuse, and otherwise returns the holder stored in the reused
 * view's tag. The setters find their view through getView and return the holder, so calls can be
 * chained.
 */
package com.dorvivia.wmpt.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivia.wmpt.view.NetworkImageView;

/**
 * Holds one row view of a CommonAdapter and caches the views found in it. The holder is the
 * row's tag, so a recycled row brings its holder back.
 */
public class ViewHolder {

    /**
     * Keyed by view id. An id missing from the row is stored as null, so findViewById runs again
     * on each later call for it.
     */
    private SparseArray<View> mViews = new SparseArray<>();
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because the adapter adds the row itself; parent still supplies the
        // layout params.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // The reused view must have been built by this class, so that its tag is a ViewHolder.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * The cast trusts the caller. Asking for the wrong view type fails with a ClassCastException
     * where the result is assigned, as in setText or setImageUrl.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String url) {
        NetworkImageView niv = getView(viewId);
        niv.setImageUrl(url);
        return this;
    }

    public ViewHolder setViewVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
