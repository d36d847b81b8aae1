/*
 * Carousel of news images. On construction it inflates a ViewPager, requests news for the checked
 * school and starts a background timer that advances the page. The response builds one
 * NetworkImageView per news item, each tagged with its News, and sets a NewsViewPagerAdapter over
 * them. The timer thread only updates currentItem and posts a message, and the handler applies it
 * on the main thread. A page change listener keeps currentItem in step after swipes and wraps at
 * the ends; detaching from the window shuts the timer down.
 */
package com.dorvivia.wmpt.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.db.dao.SchoolDao;
import com.dorvivia.wmpt.model.News;
import com.dorvivia.wmpt.model.Page;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.model.vo.SchoolAddress;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 轮播新闻的view
 */

public class NewsShowView extends FrameLayout {

    private static final int IMAGE_COUNT = 3;

    private static final boolean isAutoPlay = true;

    private View view;

    private List<NetworkImageView> imageViewsList;

    private List<View> dotViewsList;

    private ViewPager viewPager;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Written by the timer thread in SlideShowTask and by onPageSelected on the main thread.
     */
    private int currentItem = 0;

    private ScheduledExecutorService scheduledExecutorService;

    private static final int TIME_INTERVAL = 5;

    private String mUrl = "https://www.shop.example/api/news/selectByExample";

    private List<News> news = new ArrayList<>();

    private Context mContext;

    /**
     * A Handler made with no Looper binds to the thread that creates it, normally the main thread.
     * ViewPager must be changed there, which is why the timer posts a message instead of calling
     * setCurrentItem itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentItem);
        }
    };

    public NewsShowView(Context context) {
        this(context, null);
    }

    public NewsShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: initUI creates viewPager before initData's callback can set its adapter, and
     * initData creates the lists the timer reads before startPlay schedules it.
     */
    public NewsShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initUI(context);
        initData();
        if (isAutoPlay) {
            startPlay();
        }


    }

    /**
     * The first tick comes after one second, then one every three seconds.
     */
    private void startPlay() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 3, TimeUnit.SECONDS);
    }

    private void stopPlay() {
        scheduledExecutorService.shutdown();
    }

    // The view leaves the window when its screen goes away, so the timer thread ends with it.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlay();
    }

    /**
     * Reads the school the user checked from SchoolDao; when none is checked, addressLevelId is
     * sent as null, and display=1 is always sent. The lists exist before the request, so
     * SlideShowTask sees an empty list rather than null until the response arrives. An error shows
     * only a short toast.
     */
    private void initData() {
        imageViewsList = new ArrayList<>();
        dotViewsList = new ArrayList<>();
        SchoolDao mSchoolDao = SchoolDao.getInstance(mContext);
        SchoolAddress mSchoolAddress = mSchoolDao.queryChecked();
        HttpUtils.postAsync(mContext, mUrl,
                new HttpUtils.ResultCallback<ResultData<Page<News>>>() {
                    @Override
                    public void onError(int httpCode, Throwable e) {
                        T.showShort(mContext,"error");
                    }

                    @Override
                    public void onResponse(ResultData<Page<News>> response) {
                        if (response.getSuccess()) {
                            news = response.getData().getList();

                            // Each news item yields an image view and a dot view at the same
                            // index, so dot positions line up with pages in onPageSelected.
                            for (int i = 0; i < news.size(); i++) {
                                final NetworkImageView imageView = new NetworkImageView(mContext);
                                imageView.setTag(news.get(i));
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageViewsList.add(imageView);

                                ImageView dotview = new ImageView(mContext);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.leftMargin = 4;
                                params.rightMargin = 4;
                                dotViewsList.add(dotview);

                            }
                            // The adapter shares imageViewsList, so getCount equals the number of
                            // news items received.
                            viewPager.setAdapter(new NewsViewPagerAdapter(imageViewsList, news));
                            viewPager.setFocusable(true);
                        }
                    }
                },
                new String[]{"addressLevelId", mSchoolAddress == null ? null : mSchoolAddress.getAddressLevelId().toString()},
                new String[]{"display", "1"});
    }

    /**
     * Reuses one pre-built image view per position instead of creating views. Each time a page is
     * instantiated it sets the image URL from the News at the same index.
     */
    class NewsViewPagerAdapter extends PagerAdapter {

        private List<NetworkImageView> imageViewsList;

        private ImageLoader imageLoader = ImageLoader.getInstance();

        private List<News> mDatas;

        public NewsViewPagerAdapter(List<NetworkImageView> imageViewsList, List<News> mDatas) {
            this.imageViewsList = imageViewsList;
            this.mDatas = mDatas;
        }

        @Override
        public int getCount() {
            return imageViewsList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Removing the cached view lets it be added again later, since a view can have only one
         * parent.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(imageViewsList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            NetworkImageView imageView = imageViewsList.get(position);
            imageView.setImageUrl(mDatas.get(position).getImgUrl());
            ((ViewPager) container).addView(imageViewsList.get(position));
            return imageViewsList.get(position);
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    private void initUI(Context context) {

        view = LayoutInflater.from(context)
                .inflate(R.layout.news_view, this, true);

        viewPager = view.findViewById(R.id.news_viewPager);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // 数据尚未加载时跳过本次切换
                if (imageViewsList.isEmpty()) {
                    return;
                }
                // Wraps to the start: with 3 images, index 2 becomes (2+1)%3 = 0. The empty check
                // above keeps the modulo from dividing by zero.
                currentItem = (currentItem + 1) % imageViewsList.size();
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Wraps manual swipes past either end: a drag that goes idle without settling means the pager
     * could not move further.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        // 拖动时为false, 进入切换动画后为true;
        boolean settling = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {

                case ViewPager.SCROLL_STATE_DRAGGING:// 手势拖动中
                    settling = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                    settling = true;
                    break;
                // Example with 3 pages: dragging left on page 2 ends idle without settling, so it
                // jumps to page 0; dragging right on page 0 jumps to page 2. A drag that does
                // change page passes through SETTLING, so no wrap happens.
                case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if(viewPager.getCurrentItem() == viewPager.getAdapter().getCount() -1
                            && !settling) {
                        viewPager.setCurrentItem(0);
                    } else if(viewPager.getCurrentItem() == 0
                            && !settling) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Syncing currentItem lets the next timer tick continue from the swiped page. Only the
            // selected index gets dot_focus; all others get dot_blur.
            currentItem = pos;
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos) {
                    dotViewsList.get(pos).setBackgroundResource(R.mipmap.dot_focus);
                } else {
                    dotViewsList.get(i).setBackgroundResource(R.mipmap.dot_blur);
                }
            }
        }
    }

    /**
     * Detaches drawable callbacks from the first IMAGE_COUNT images. It needs at least that many
     * views in imageViewsList, or get throws.
     */
    private void destoryBitmaps() {
        for (int i = 0; i < IMAGE_COUNT; i++) {
            NetworkImageView imageView = imageViewsList.get(i);
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
    }
}
