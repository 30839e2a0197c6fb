/*
 * Previews a list of image URIs, taken from the intent, in a swipeable pager under a header bar.
 * The header bar has a back button and a "current/total" counter. The counter is set once after
 * the adapter is attached and again on each page change. A single tap on an image, passed on by
 * the pager, fades the header bar out or in over 300 ms.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.ui.widget.AlbumViewPager;
import com.renvonor.ui.widget.MatrixImageView;

import java.util.ArrayList;

/**
 * 个人相册预览
 */
public class AlbumActivity extends BaseActivity implements MatrixImageView.OnSingleTapListener {

    AlbumViewPager previewPager;
    LinearLayout previewBar;
    ImageView previewBack;
    TextView previewCount;

    private ArrayList<String> imageUris;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_album_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This list feeds both the pager adapter and the initial counter.
        imageUris = getIntent().getStringArrayListExtra("intent_extra_image_uris");
        previewPager = (AlbumViewPager) findViewById(R.id.album_view_pager);
        previewPager.setOnSingleTapListener(this);
        // previewCount is assigned only further down, but onPageSelected fires only on later page
        // changes, and by then the field is set.
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (previewPager.getAdapter() != null) {
                    // Positions are zero-based, so the third of five images shows "3/5".
                    previewCount.setText((position + 1) + "/" + previewPager.getAdapter().getCount());
                } else {
                    // Without an adapter there is nothing to count, so the counter reads "0/0".
                    previewCount.setText("0/0");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        previewBar = (LinearLayout) findViewById(R.id.album_view_header_bar);
        previewBack = (ImageView) findViewById(R.id.album_view_head_back);
        previewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        previewCount = (TextView) findViewById(R.id.album_view_head_count);
        // ViewPagerAdapter is an inner class of AlbumViewPager, so it is created through this
        // pager instance.
        previewPager.setAdapter(previewPager.new ViewPagerAdapter(this,imageUris));
        // onPageSelected does not run for the first page, so the counter starts at "1/total" here.
        previewCount.setText("1/" + imageUris.size());

    }



    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Album");
    }

    @Override
    public void onSingleTap() {
        // When visible, the bar fades from opaque to transparent and is set GONE. When hidden, it
        // is made VISIBLE first so the fade-in has something to draw.
        if (previewBar.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(300);
            previewBar.startAnimation(animation);
            previewBar.setVisibility(View.GONE);
        } else {
            previewBar.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);
            previewBar.startAnimation(animation);
        }
    }
}
