/*
 * Shows one page of gifts as a four-column grid and tracks which cell is highlighted. A tap is not
 * handled here: onItemClick passes the tapped view to the listener. That listener is expected to
 * call select on this page and on every other page. select then moves this page's highlight and
 * records the view in the adapter, so a later tap can clear it.
 */
package com.renvonor.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.galmeto.priralix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renvonor.adapter.GiftAdapter;
import com.renvonor.model.entity.GiftInfo;
import com.renvonor.util.TagHelper;

import java.util.List;

public class GiftView extends FrameLayout implements AdapterView.OnItemClickListener {

    /**
     * Receives every tap; onItemClick calls it without a null check, so it must be non-null.
     */
    private GiftViewListener mGiftViewListener;

    /**
     * Held as given; the adapter is built over this same list.
     */
    private List<GiftInfo> mGiftInfos;

    private GridView mGridView;

    private GiftAdapter mAdapter;

    public GiftView(Context context, List<GiftInfo> giftInfos, GiftViewListener listener) {
        super(context);
        mGiftViewListener = listener;
        mGiftInfos = giftInfos;
        mGridView = new GridView(context);
        // 设置列数为4
        mGridView.setNumColumns(4);
        // 设置背景选择
        mGridView.setSelector(R.drawable.me_gift_grid_bg_selector);
        // 设置垂直方向间隔
        mGridView.setVerticalSpacing(1);
        // 设置水平方向间隔
        mGridView.setHorizontalSpacing(1);
        // 设置点击监听
        mGridView.setOnItemClickListener(this);
        // 此方式能fill_parent充满父层
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // 滚动时暂停加载图片
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mAdapter = new GiftAdapter(context, mGiftInfos);
        mGridView.setAdapter(mAdapter);

        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public interface GiftViewListener {
        void select(View v);
    }

    /**
     * Hands the tapped cell to the owner instead of highlighting it here, so selection can be
     * coordinated across all pages.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mGiftViewListener.select(view);
    }

    /**
     * Acts only when the GiftInfo tagged on the view under key 22 has an image and the view
     * differs from the adapter's current selection. A tap on the already selected cell, or on a
     * cell whose gift has no image, changes nothing.
     */
    public void select(View select) {
        View selectedView = mAdapter.getSelectedView();
        GiftInfo giftInfo = (GiftInfo) TagHelper.getTag(select, 22);

        if (giftInfo != null && giftInfo.getImg() != null) {
            if (select != selectedView) {
                if (selectedView != null) {
                    // The previous choice on this page, if any, is un-highlighted before the new
                    // one is marked.
                    mAdapter.setBackground(selectedView, false);
                }
                mAdapter.setBackground(select, true);
                mAdapter.setSelectedView(select);
            }
        }
    }
}
