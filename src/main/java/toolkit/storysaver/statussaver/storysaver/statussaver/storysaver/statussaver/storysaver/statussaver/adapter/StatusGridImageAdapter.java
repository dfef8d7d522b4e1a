/*
 * Shows image statuses as a three-column grid of square cells and tracks which ones the user
 * picks. Each bind loads the thumbnail with Glide, sets the cell's check box from the item's
 * selected flag, and tags the open layer and check box with the position. Tapping the thumbnail or
 * the check box flips that flag, and tapping the open layer hands the position to the
 * OnItemClickListener. toggleSelectAll, clearSelection and getSelectedItems act on the whole
 * shared list, and the check box handler also reaches the image fragment's static root view to
 * update the header's all-selected icon.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.HomeActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.RecentStatusActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

/**
 * Grid adapter for image statuses. Selection lives in each StatusItem's selected flag, so the list
 * passed in is changed in place and the caller sees the result.
 */
public class StatusGridImageAdapter extends BaseStatusAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<StatusItem> items;
    /**
     * One instance shared by every cell, since each ItemHolder applies it to its item view, so all
     * cells get the same size.
     */
    private FrameLayout.LayoutParams itemParams;
    private final OnItemClickListener listener;
    /**
     * Drives the header icon; toggleSelectAll flips it, the check box handler recounts it from the
     * flags, and clearSelection resets it.
     */
    private boolean allSelected;

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in bindHolder, turned to text and parsed back; for
        // example, tag 4 gives "4" and then 4.
        final int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_item)));
        listener.onItemClick(position);
    }

    public interface OnItemClickListener {

        public void onItemClick(int position);

    }

    /**
     * Returns null for any holder that is not an ItemHolder, so callers must check the result
     * before using it.
     */
    public static ImageView getImageView(RecyclerView.ViewHolder holder) {
        return holder instanceof ItemHolder ? ((ItemHolder)holder).thumbnail : null;
    }

    public StatusGridImageAdapter(final OnItemClickListener listener,Context context, ArrayList<StatusItem> items) {
        this.listener = listener;
        this.context = context;
        this.items = items;
        // HomeActivity.instance must be set before this adapter is built; a width under 1 falls
        // back to 720.
        int screenWidth = HomeActivity.instance.screenWidth;
        if(screenWidth < 1) screenWidth = 720;
        // Three cells per row with 5 trimmed from each side: a width of 1080 gives 355 x 355, and
        // the 720 fallback gives 235 x 235.
        itemParams = new FrameLayout.LayoutParams(screenWidth / 3 - 5, screenWidth / 3 - 5);
        itemParams.gravity = Gravity.CENTER;
        // Every item starts unselected, overwriting any selected flags the list already carried.
        clearSelection();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Cancels any pending image load for the holder
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder instanceof ItemHolder) {
            Glide.clear(((ItemHolder) holder).thumbnail);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Goes by allSelected, not by the actual flags: with some items selected and allSelected
     * false, one call selects all of them.
     */
    public void toggleSelectAll(ImageView ivCheck) {
        allSelected = !allSelected;
        if (allSelected) ivCheck.setImageResource(R.drawable.check_all);
        else ivCheck.setImageResource(R.drawable.uncheck_all);

        for (StatusItem item : items) {
            item.setSelected(allSelected);
        }
        // Rebinds every cell so each check box shows its new flag.
        notifyDataSetChanged();
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    protected void bindHolder(final ItemHolder holder, final int position) {

        // Rewritten on every bind because holders are reused, so onClick always reads the latest
        // position.
        holder.openLayer.setTag(R.id.tag_item, position);
        // Flips the selected flag and the check box's checked state in place, without a rebind.
        // allSelected and the header icon are left as they are.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(context,R.anim.scale_btn);
                holder.mainLayout.startAnimation(animation);
                // Uses the position captured at this bind.
                if(items.get(position).isSelected()){
                    items.get(position).setSelected(false);
                    holder.checkBox.setChecked(false);
                }else {
                    items.get(position).setSelected(true);
                    holder.checkBox.setChecked(true);
                }
            }
        });

        holder.openLayer.setOnClickListener(this);
        // Each listener callback returns false, so Glide still puts the result into the thumbnail;
        // the callbacks only switch the overlay icons.
        Glide.with(context)
                .load(items.get(position).getPath())
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.defaultIcon.setVisibility(View.GONE);
                        holder.errorIcon.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure the default icon is swapped for the error icon.
                        holder.defaultIcon.setVisibility(View.GONE);
                        holder.errorIcon.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(holder.thumbnail);
        // Calling setChecked on a ToggleButton does not fire its OnClickListener, so this sync
        // does not change the item's flag.
        holder.checkBox.setChecked(items.get(position).isSelected());
        // The check box handler in ItemHolder reads this tag to find the item.
        holder.checkBox.setTag(position);
    }

    protected ItemHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_layout_status_image_item, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Finds the cell's views once and wires the check box handler once per holder; the handler
     * reads the position from the tag, so it stays correct after rebinding.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView errorIcon, defaultIcon;
        FrameLayout openLayer;
        ToggleButton checkBox;
        RelativeLayout mainLayout;

        ItemHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.IVImageView);
            defaultIcon = (ImageView) itemView.findViewById(R.id.IVDefult);
            errorIcon = (ImageView) itemView.findViewById(R.id.IVError);
            itemView.setLayoutParams(itemParams);
            openLayer = (FrameLayout) itemView.findViewById(R.id.IVOpen);
            checkBox = (ToggleButton) itemView.findViewById(R.id.IVCheck);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check box's parent must be a RelativeLayout, because the animation
                    // target is cast to one.
                    Animation animation = AnimationUtils.loadAnimation(context,R.anim.scale_btn);
                    ((RelativeLayout)v.getParent()).startAnimation(animation);

                    int position = (int)v.getTag();
                    boolean isSelect = !(items.get(position).isSelected());
                    items.get(position).setSelected(isSelect);

                    ArrayList<StatusItem> selectedImageEntities = getSelectedItems();
                    // Recounted from the flags on each click, so 9 of 9 selected sets it true and
                    // unselecting one sets it false; an empty list gives 0 == 0, which is true.
                    allSelected = selectedImageEntities.size() == items.size();
                    // StatusImageFragment.rootView must be non-null here, since the header icon is
                    // found through it.
                    if (allSelected){
                        ((ImageView) RecentStatusActivity.StatusImageFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.check_all);
                    }else {
                        ((ImageView) RecentStatusActivity.StatusImageFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.uncheck_all);
                    }

                }
            });
            mainLayout = (RelativeLayout)itemView.findViewById(R.id.RLMain);
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Returns a new list in item order. It is empty when nothing is selected.
     */
    public ArrayList<StatusItem> getSelectedItems(){
        ArrayList<StatusItem> selectedImages = new ArrayList<StatusItem>();
        for (StatusItem imageItem : items){
            if (imageItem.isSelected()) selectedImages.add(imageItem);
        }
        return selectedImages;
    }

    /**
     * The constructor calls this too, so notifyDataSetChanged then runs before any RecyclerView is
     * attached.
     */
    public void clearSelection() {
        for (StatusItem item : items) {
            item.setSelected(false);
        }
        allSelected = false;
        notifyDataSetChanged();
    }
}
