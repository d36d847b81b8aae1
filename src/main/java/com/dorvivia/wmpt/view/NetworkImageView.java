package com.dorvivia.wmpt.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvivia.wmpt.App;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that loads its picture from a URL through ImageLoader.
 */
public class NetworkImageView extends ImageView {

    /** The image given in the layout (android:src), kept for a null URL. */
    private Drawable mPlaceholder;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read right after super, which applies android:src, so this holds the layout's image or
        // null.
        mPlaceholder = getDrawable();
    }

    /**
     * A null url shows the placeholder again and cancels a load still running for this view,
     * so a recycled row does not keep the previous item's picture.
     */
    public void setImageUrl(String url) {
        if (url == null) {
            // Cancelling first stops an earlier load from replacing the placeholder when it
            // completes.
            ImageLoader.getInstance().cancelDisplayTask(this);
            setImageDrawable(mPlaceholder);
        } else {
            // App.options supplies the display settings shared by every NetworkImageView.
            ImageLoader.getInstance().displayImage(url, this, App.options);
        }
    }
}
