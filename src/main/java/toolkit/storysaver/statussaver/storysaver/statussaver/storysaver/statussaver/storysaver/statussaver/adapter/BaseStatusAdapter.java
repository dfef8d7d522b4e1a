package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

abstract class BaseStatusAdapter<VH extends RecyclerView.ViewHolder> extends LoadMoreAdapter<RecyclerView.ViewHolder> {
    protected abstract void bindItem(VH holder, int position);

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public final int getItemCount() {
        // getDataCount supplies the data size. There is no loading row: every row is an item that
        // bindItem reads from the list, so 12 items give 12 while loading too.
        return this.getDataCount();
    }

    public abstract int getDataCount();

    // All rows share a single view type
    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unchecked cast, so createItemViewHolder must return the VH type that bindItem expects.
        this.bindItem((VH) holder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads are ignored, so a partial update rebinds the whole row.
        this.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
