package com.renvonor.common.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore() whenever a downward scroll shows the last item of the list, so a paged list
 * can ask for its next page. The caller guards against asking twice.
 */
public abstract class OnRecyclerScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        boolean atEnd;
        if (layoutManager instanceof LinearLayoutManager) {
            int itemCount = layoutManager.getItemCount();
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            atEnd = itemCount > 0 && lastVisible >= itemCount - 1;
        } else {
            atEnd = !recyclerView.canScrollVertically(1);
        }
        if (atEnd) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
