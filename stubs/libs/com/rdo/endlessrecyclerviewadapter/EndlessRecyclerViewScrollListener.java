// Stand-in for com.rdo.endlessrecyclerviewadapter.EndlessRecyclerViewScrollListener (not
// served): when the last row of a RecyclerView with a LinearLayoutManager (either orientation)
// comes into view and endlessScrollEnabled() allows it, onScrolledToBottom() is called.
package com.rdo.endlessrecyclerviewadapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public abstract void onScrolledToBottom();

    public abstract boolean endlessScrollEnabled();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager) || !endlessScrollEnabled()) {
            return;
        }
        int count = layoutManager.getItemCount();
        if (count > 0 && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= count - 1) {
            // The adapter may not change inside a scroll callback, so the load starts on the
            // next turn of the main loop, asked again in case an earlier post already started it.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (endlessScrollEnabled()) {
                        onScrolledToBottom();
                    }
                }
            });
        }
    }
}
