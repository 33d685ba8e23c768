// Stand-in for com.rdo.endlessrecyclerviewadapter.EndlessRecyclerViewAdapter (not served): a
// RecyclerView adapter over a list of data rows plus one loading footer row after them while a
// page is loading. Subclasses create and bind the data rows and the footer.
package com.rdo.endlessrecyclerviewadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class EndlessRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder, FVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_DATA = 0;
    private static final int TYPE_FOOTER = 1;

    protected List<T> data;
    protected LayoutInflater inflater;

    private boolean loading;
    private FVH footerViewHolder;

    public EndlessRecyclerViewAdapter(List<T> data, Context context) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract VH onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDataViewHolder(VH holder, int position);

    /**
     * currentFooterViewHolder is the footer made before when it can be shown again, else null.
     */
    public abstract FVH onCreateFooterViewHolder(ViewGroup parent, FVH currentFooterViewHolder);

    public abstract void onBindFooterViewHolder(FVH holder, int position);

    /** Shows the loading footer after the last row. */
    public void showLoadingIndicator() {
        if (!loading) {
            loading = true;
            notifyItemInserted(data.size());
        }
    }

    /** True from showLoadingIndicator until the next addNewPage. */
    public boolean isRefreshing() {
        return loading;
    }

    /** Hides the loading footer and appends the rows of a new page. */
    public void addNewPage(List<T> page) {
        if (loading) {
            loading = false;
            notifyItemRemoved(data.size());
        }
        int start = data.size();
        data.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    @Override
    public int getItemCount() {
        return data.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return loading && position == data.size() ? TYPE_FOOTER : TYPE_DATA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // A footer whose view still sits in a parent (e.g. while its removal animates) can't
            // be handed out again.
            FVH current = footerViewHolder != null && footerViewHolder.itemView.getParent() == null
                    ? footerViewHolder : null;
            footerViewHolder = onCreateFooterViewHolder(parent, current);
            return footerViewHolder;
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            onBindFooterViewHolder((FVH) holder, position);
        } else {
            onBindDataViewHolder((VH) holder, position);
        }
    }
}
