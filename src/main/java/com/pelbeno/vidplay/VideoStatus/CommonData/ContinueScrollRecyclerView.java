/*
 * Drives endless scrolling for a RecyclerView laid out by a LinearLayoutManager. On each scroll it
 * compares the item count with the visible window and calls the subclass's onLoadMore once the end
 * is near. A loading flag blocks further calls until the item count has grown by more than one
 * past the count seen last.
 */
package com.pelbeno.vidplay.VideoStatus.CommonData;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ContinueScrollRecyclerView extends RecyclerView.OnScrollListener {
    public static String TAG = ContinueScrollRecyclerView.class.getSimpleName();
    /**
     * Starts at 1, so the first onLoadMore call receives 2.
     */
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Starts true, so nothing is asked for until the first items have arrived.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    private int visibleThreshold = 1;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    public ContinueScrollRecyclerView(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // No attached children means the list was emptied, so the count and the flag start over.
        if (visibleItemCount == 0) {
            previousTotal = 0;
            loading = true;
        }
        if (loading) {
            if (totalItemCount > previousTotal + 1) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // For example, with 20 items, 6 visible and the first at 13, the check is 14 <= 14, so the
        // next page is asked for.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            current_page++;
            onLoadMore(current_page);
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}
