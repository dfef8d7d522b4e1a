/*
 * Shows status images as a grid of square tiles loaded with Glide and tracks a multi-select state
 * over the same list. The items list, selectedCount, totalCount, allSelected and checkVisibility
 * are shared by selectItem, toggleAll, clearSelection and each tile's toggle. Each of these
 * updates the counters, and some also update the header icon and count in
 * SavedStatusActivity.DownloadedImageFragment.rootView. Taps go to the ItemClickListener and long
 * presses to the LongClickListener. setListener must be called before any tile is long-pressed,
 * because the long-click handler calls listener directly.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.HomeActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.SavedStatusActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

public class StatusImageAdapter extends BaseStatusAdapter implements View.OnClickListener {
    /**
     * Visibility given to every tile's toggle when it is bound. It starts as GONE, selectItem sets
     * it and clearSelection resets it.
     */
    private int checkVisibility;
    private final ItemClickListener callback;
    private Context context;
    /**
     * The list passed in by the caller, kept as the same reference. Removals here change the
     * caller's list too.
     */
    private ArrayList<StatusItem> items;
    /**
     * A single instance shared by every tile's root view, so all tiles get the same size.
     */
    private FrameLayout.LayoutParams layoutParams;
    private StatusImageAdapter.LongClickListener listener;
    private boolean allSelected;
    private int totalCount;
    /**
     * Kept up to date one step at a time by each selection change, never recounted from items.
     */
    private int selectedCount;

    public StatusImageAdapter(ItemClickListener callback, Context context, ArrayList<StatusItem> items) {
        this.checkVisibility = View.GONE;
        this.callback = callback;
        this.context = context;
        this.items = items;
        // Falls back to 720 px while the screen width is below 1. Tiles are square at width/3 - 5,
        // three per row; a width of 1080 gives 355 px.
        int width = HomeActivity.instance.screenWidth < 1?720:HomeActivity.instance.screenWidth;
        this.layoutParams = new FrameLayout.LayoutParams(width / 3 - 5, width / 3 - 5);
        this.layoutParams.gravity = Gravity.CENTER;
    }

    /**
     * Returns the image view for this adapter's own holder type, or null for any other holder.
     */
    public static ImageView getImageView(RecyclerView.ViewHolder holder) {
        return holder instanceof StatusImageAdapter.ImageViewHolder?((StatusImageAdapter.ImageViewHolder)holder).imageView:null;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return this.createImageViewHolder(parent, viewType);
    }

    /**
     * Marks pos selected and applies visibility to all toggles at the next bind, for example
     * View.VISIBLE to show them. selectedCount goes up by one on each call, so it matches the
     * selected items only when pos was unselected. With 5 items and 4 selected, selecting the
     * fifth gives 5 == 5, so allSelected is true and the header shows check_all.
     */
    public void selectItem(int pos, int visibility) {
        this.checkVisibility = visibility;
        this.items.get(pos).setSelected(true);
        ++this.selectedCount;
        // totalCount is whatever getDataCount last recorded during getItemCount.
        this.allSelected = this.selectedCount == this.totalCount;
        this.notifyDataSetChanged();
        if(this.allSelected) {
            ((ImageView) SavedStatusActivity.DownloadedImageFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.check_all);
        } else {
            ((ImageView) SavedStatusActivity.DownloadedImageFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.uncheck_all);
        }

        ((TextView) SavedStatusActivity.DownloadedImageFragment.rootView.findViewById(R.id.TVCount)).setText(this.selectedCount + "");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Flips allSelected and sets every item to match. With 10 items, 3 selected and allSelected
     * false, every item becomes selected and the count becomes 10. Called again, every item is
     * cleared and the count drops to 0. checkVisibility is left as it is.
     */
    public void toggleAll(ImageView imageView, TextView textView) {
        this.allSelected = !this.allSelected;
        if(this.allSelected) {
            imageView.setImageResource(R.drawable.check_all);
        } else {
            imageView.setImageResource(R.drawable.uncheck_all);
        }

        for (StatusItem item : this.items) {
            item.setSelected(this.allSelected);
        }

        this.selectedCount = this.allSelected?this.totalCount:0;
        this.notifyDataSetChanged();
        textView.setText(this.selectedCount + "");
    }

    /**
     * removeAll matches entries through StatusItem's equals. totalCount catches up at the next
     * getDataCount call made from getItemCount.
     */
    public void removeItems(ArrayList<StatusItem> data) {
        this.items.removeAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * The position stored in the image's tag is read back in onClick, while the long-click handler
     * captures position when the tile is bound.
     */
    protected void bindImageItem(final StatusImageAdapter.ImageViewHolder holder, final int position) {
        holder.imageView.setTag(R.id.tag_item, position);
        holder.imageView.setOnClickListener(this);
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StatusImageAdapter.this.listener.onItemLongClick(position);
                return true;
            }
        });
        // Either callback hides the placeholder, and a failure also shows the error image.
        // Returning false lets Glide go on with its default handling of the target.
        Glide.with(this.context).load(this.items.get(position).getPath()).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                holder.defaultView.setVisibility(View.GONE);
                holder.errorView.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.defaultView.setVisibility(View.GONE);
                holder.errorView.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.imageView);
        holder.checkBox.setVisibility(this.checkVisibility);
        // The toggle's click handler reads this tag to find which item to flip.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(this.items.get(position).isSelected());
    }

    public void setListener(StatusImageAdapter.LongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Also caches the size in totalCount, which the all-selected checks compare against.
     */
    @Override
    public int getDataCount() {
        this.totalCount = this.items.size();
        return this.totalCount;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Returns a new list of the selected items, in the same order as items.
     */
    public ArrayList<StatusItem> getSelectedItems() {
        ArrayList<StatusItem> selectedItems = new ArrayList<>();
        for (StatusItem item : this.items) {
            if(item.isSelected()) {
                selectedItems.add(item);
            }
        }

        return selectedItems;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        this.bindImageItem((StatusImageAdapter.ImageViewHolder)holder, position);
    }

    protected StatusImageAdapter.ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_layout_status_image_item, parent, false);
        return new StatusImageAdapter.ImageViewHolder(view);
    }

    /**
     * Later items shift down one index. selectedCount is not changed here.
     */
    public void removeItem(int position) {
        this.notifyDataSetChanged();
        this.items.remove(position);
    }

    /**
     * Clears every item, resets the count and allSelected, and hides the toggles at the next bind.
     */
    public void clearSelection() {
        for (StatusItem item : this.items) {
            item.setSelected(false);
        }

        this.allSelected = false;
        this.checkVisibility = View.GONE;
        this.selectedCount = 0;
        this.notifyDataSetChanged();
    }

    /**
     * The tag holds the Integer set in bindImageItem. It goes through String.valueOf and parseInt,
     * so a tag of 7 becomes "7" and then 7.
     */
    @Override
    public void onClick(View v) {
        int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_item)));
        this.callback.onItemClick(position);
    }

    /**
     * Receives the position of a tapped tile.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * An inner class, so each holder's toggle handler can reach the adapter's items, counters,
     * context and shared layout params.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ToggleButton checkBox;
        ImageView defaultView;
        ImageView errorView;
        FrameLayout openView;
        RelativeLayout mainLayout;

        ImageViewHolder(View v) {
            super(v);
            this.imageView = (ImageView)v.findViewById(R.id.IVImageView);
            this.checkBox = (ToggleButton)v.findViewById(R.id.IVCheck);
            this.defaultView = (ImageView)v.findViewById(R.id.IVDefult);
            this.errorView = (ImageView)v.findViewById(R.id.IVError);
            // Each tap flips the item's selection and moves selectedCount by one, then recomputes
            // all-selected and updates the fragment header. The toggle's parent must be a
            // RelativeLayout.
            this.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RelativeLayout)v.getParent()).startAnimation(AnimationUtils.loadAnimation(StatusImageAdapter.this.context, R.anim.scale_btn));
                    // The tag is the Integer position stored when the tile was bound, unboxed
                    // here.
                    int position = (int) v.getTag();
                    boolean selected = !StatusImageAdapter.this.items.get(position).isSelected();
                    StatusImageAdapter.this.items.get(position).setSelected(selected);
                    if(selected) {
                        ++StatusImageAdapter.this.selectedCount;
                    } else {
                        --StatusImageAdapter.this.selectedCount;
                    }

                    StatusImageAdapter.this.allSelected = StatusImageAdapter.this.selectedCount == StatusImageAdapter.this.totalCount;
                    if(StatusImageAdapter.this.allSelected) {
                        ((ImageView) SavedStatusActivity.DownloadedImageFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.check_all);
                    } else {
                        ((ImageView) SavedStatusActivity.DownloadedImageFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.uncheck_all);
                    }

                    ((TextView) SavedStatusActivity.DownloadedImageFragment.rootView.findViewById(R.id.TVCount)).setText(StatusImageAdapter.this.selectedCount + "");
                }
            });
            this.openView = (FrameLayout)v.findViewById(R.id.IVOpen);
            // The open overlay stays hidden on every tile.
            this.openView.setVisibility(View.GONE);
            this.mainLayout = (RelativeLayout)v.findViewById(R.id.RLMain);
            // Applies the shared square layout params, sized in the constructor, to each tile's
            // root view.
            v.setLayoutParams(StatusImageAdapter.this.layoutParams);
        }
    }

    /**
     * Receives the position of a long-pressed tile.
     */
    public interface LongClickListener {
        void onItemLongClick(int position);
    }
}
