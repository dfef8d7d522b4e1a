/*
 * Base RecyclerView adapter that watches scrolling and, once the last adapter item is laid out,
 * posts a load-more step. That step finds nothing more and marks the list finished. The loading
 * and finished flags gate every check, so after the first run the scroll listener does no further
 * work unless reset changes the flags.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class LoadMoreAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Added in onAttachedToRecyclerView and removed on detach, so it only runs while the adapter
     * is attached.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkEndReached(recyclerView);
        }
    };
    private boolean loading;
    private boolean finished;

    private void loadMore() {
        if (loading || finished)
            return;
        loading = true;
        // Each adapter already holds its whole list, so the load finds nothing more and the list
        // is finished.
        loading = false;
        finished = true;
    }

    private void checkEndReached(RecyclerView recyclerView) {
        if (loading || finished)
            return;

        final int count = recyclerView.getChildCount();
        // Adapter position of the last child that is currently laid out.
        final int last = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(count - 1));

        // With a threshold of zero this fires only when the last item is on screen; for example,
        // with 20 items it fires when the child at position 19 is attached.
        if (last >= getItemCount() - 1 - /*threshold*/0) {
            // Posted rather than called directly, so the load runs after the current scroll or
            // layout pass instead of inside it.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    LoadMoreAdapter.this.loadMore();
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
        // Checks once on attach so that a list short enough to fit on screen is handled without
        // any scrolling.
        checkEndReached(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Resets the loading and finished state if currently loading
     */
    public void reset() {
        if (loading) {
            loading = false;
            finished = false;
        }
    }
}
