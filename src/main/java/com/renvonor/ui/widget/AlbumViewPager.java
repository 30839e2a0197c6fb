package com.renvonor.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvonor.util.ImageUtil;

import java.util.List;

/**
 * Full-screen album pager: one zoomable MatrixImageView per image URL. Single taps on any page go
 * to the listener set with setOnSingleTapListener.
 */
public class AlbumViewPager extends ViewPager {
    private MatrixImageView.OnSingleTapListener onSingleTapListener;

    public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTapListener(MatrixImageView.OnSingleTapListener listener) {
        onSingleTapListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // ViewPager can lose track of the pointer when a second finger lifts during a pinch
            // on a page; the pinch goes on in the page.
            return false;
        }
    }

    /**
     * Pages of image URLs. Created through a pager (pager.new ViewPagerAdapter(..)) so its pages
     * report taps to that pager's listener.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private Context context;
        private List<String> imageUris;

        public ViewPagerAdapter(Context context, List<String> imageUris) {
            this.context = context;
            this.imageUris = imageUris;
        }

        @Override
        public int getCount() {
            return imageUris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MatrixImageView imageView = new MatrixImageView(context);
            // Forwards to the pager's listener as it is at tap time.
            imageView.setOnSingleTapListener(new MatrixImageView.OnSingleTapListener() {
                @Override
                public void onSingleTap() {
                    if (onSingleTapListener != null) {
                        onSingleTapListener.onSingleTap();
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageUtil.loadImageByUrl(imageView, imageUris.get(position));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
