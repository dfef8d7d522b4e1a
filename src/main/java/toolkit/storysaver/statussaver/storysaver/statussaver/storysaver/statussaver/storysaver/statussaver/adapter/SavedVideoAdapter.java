/*
 * Shows saved videos in a two-column grid of square thumbnails, with a selection mode driven by
 * check boxes. selectVideo enters the mode and marks one item, check box clicks flip single items,
 * toggleAll flips every item, and clearSelection leaves the mode. Each of these keeps
 * selectedCount and allSelected in step. The header's select-all icon and count text are refreshed
 * through the fragment's static root view by selectVideo and box clicks, and through the passed
 * views by toggleAll. totalCount changes only in getItemCount, so the all-selected test uses the
 * size from the last count query.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.HomeActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.SavedStatusActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.VideoPlayerActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

/**
 * Grid of saved videos with a selection mode. Each item's selection is kept in its StatusItem
 * selected flag.
 */
public class SavedVideoAdapter extends RecyclerView.Adapter {

    /**
     * One LayoutParams object is shared by every holder's item view, thumbnail and check box; its
     * width also sets the size Glide decodes thumbnails to.
     */
    private FrameLayout.LayoutParams itemLayoutParams;
    private List<StatusItem> videos;
    private boolean allSelected;
    private Context context;
    /**
     * Running count of selected items, changed by selectVideo, check box clicks, toggleAll and
     * clearSelection.
     */
    private int selectedCount;
    /**
     * Cached list size, written only by getItemCount.
     */
    private int totalCount;
    /**
     * Applied to every check box on bind; it is View.GONE outside selection mode.
     */
    private int checkboxVisibility = View.GONE;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public SavedVideoAdapter(Context context, List<StatusItem> videoList) {
        this.videos = videoList;
        this.context = context;
        // Reads the width from the static HomeActivity instance, which must already exist; a value
        // below 1 falls back to 720.
        int screenWidth = HomeActivity.instance.screenWidth;
        if (screenWidth < 1) {
            screenWidth = 720;
        }
        // Fits two squares per row with a gap: with the 720 fallback each cell is 720 / 2 - 15 =
        // 345 px on each side, plus 2 px margins.
        itemLayoutParams = new FrameLayout.LayoutParams((screenWidth / 2) - 15, (screenWidth / 2) - 15);
        itemLayoutParams.setMargins(2, 2, 2, 2);
        itemLayoutParams.gravity = Gravity.CENTER;
    }

    @Override
    public int getItemCount() {
        totalCount = videos.size();
        return totalCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public VideoViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_layout_video_item, parent, false);
        VideoViewHolder holder = new VideoViewHolder(view);
        return holder;
    }

    /**
     * Enters selection mode with the given item selected
     * and updates the selected count.
     *
     * @param position position of item in grid
     */
    public void selectVideo(int position, int visibility) {
        // The given visibility applies to the check boxes of all rows after the full refresh
        // below.
        checkboxVisibility = visibility;
        videos.get(position).setSelected(true);
        selectedCount++;
        // For example, with 4 items of which 3 are already selected, this call makes the count 4,
        // which equals totalCount, so the check-all icon is shown.
        allSelected = selectedCount == totalCount;
        notifyDataSetChanged();
        if (allSelected) {
            ((ImageView) SavedStatusActivity.DownloadedVideoFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.check_all);
        } else {
            ((ImageView) SavedStatusActivity.DownloadedVideoFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.uncheck_all);
        }
        ((TextView) SavedStatusActivity.DownloadedVideoFragment.rootView.findViewById(R.id.TVCount)).setText(selectedCount + "");
    }

    /**
     * Toggles the selection of all items.
     *
     * @param selectAllIV check all image
     * @param countTV     total selected count
     */
    public void toggleAll(ImageView selectAllIV, TextView countTV) {
        // For example, with 5 items and 2 selected, allSelected is false, so this call selects all
        // 5 and sets the count to 5; a second call clears every item and sets the count to 0.
        allSelected = !allSelected;
        if (allSelected) {
            selectAllIV.setImageResource(R.drawable.check_all);
        } else {
            selectAllIV.setImageResource(R.drawable.uncheck_all);
        }

        for (StatusItem gridItem : videos) {
            gridItem.setSelected(allSelected);
        }
        selectedCount = allSelected ? totalCount : 0;
        notifyDataSetChanged();
        countTV.setText(selectedCount + "");
    }

    public void removeVideos(ArrayList<StatusItem> list) {
        // Removes entries using StatusItem equality and then redraws every row.
        videos.removeAll(list);
        notifyDataSetChanged();
    }

    public void bindHolder(final VideoViewHolder holder, final int position) {

        StatusItem item = videos.get(position);
        // Center-cropped and decoded at the cell width on both sides so the thumbnail fills its
        // square.
        Glide.with(context)
                .load(item.getPath())
                .centerCrop()
                .override(itemLayoutParams.width, itemLayoutParams.width)
                .into(holder.thumbnail);

        // The tag carries this bind's position for the check box handler, which has no reference
        // to the holder.
        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(checkboxVisibility);
        holder.checkBox.setChecked(item.isSelected());

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners must be set before a click, or this throws NullPointerException.
                // The position is the holder's current one, as removeVideo does not rebind the
                // rows after the removed one.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onItemLongClick(holder.getAdapterPosition());
                return true;
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                // Sends the StatusItem itself under the key Video_Url, together with From_Download
                // set to true.
                intent.putExtra("Video_Url", videos.get(holder.getAdapterPosition()));
                intent.putExtra("From_Download", true);
                context.startActivity(intent);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Builds a new list of the selected items in grid order; the list is empty when nothing is
     * selected.
     */
    public ArrayList<StatusItem> getSelectedVideos() {
        ArrayList<StatusItem> selectedVideos = new ArrayList<>();
        for (StatusItem item : videos) {
            if (item.isSelected())
                selectedVideos.add(item);
        }
        return selectedVideos;
    }

    /**
     * Clears the selection and hides the check boxes.
     */
    public void clearSelection() {
        for (StatusItem item : videos) {
            item.setSelected(false);
        }
        allSelected = false;
        checkboxVisibility = View.GONE;
        selectedCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Removes the item at the given position.
     *
     * @param position index of item to be removed
     */
    public void removeVideo(int position) {
        // selectedCount is not changed here, and totalCount catches up on the next getItemCount
        // call.
        notifyItemRemoved(position);
        videos.remove(position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * An inner class, so its handlers can read the adapter's list, counters, context and shared
     * LayoutParams.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ToggleButton checkBox;
        ImageView playButton;

        VideoViewHolder(View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.IBPlay);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivImage);
            thumbnail.setLayoutParams(itemLayoutParams);

            checkBox = (ToggleButton) itemView.findViewById(R.id.checkBox1);
            checkBox.setLayoutParams(itemLayoutParams);
            // Toggles the item at the tagged position and animates the parent, which must be a
            // FrameLayout, then updates the header views in the fragment's static root view, which
            // must exist.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FrameLayout) v.getParent()).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_btn));
                    final int pos = (int) v.getTag();
                    boolean selection = !videos.get(pos).isSelected();
                    videos.get(pos).setSelected(selection);

                    if (selection) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    // For example, with 4 items and 3 selected, ticking the last one makes the
                    // count 4, equal to totalCount, so the check-all icon appears; unticking one
                    // drops it back to 3 and the unchecked icon returns.
                    allSelected = selectedCount == totalCount;
                    if (allSelected) {
                        ((ImageView) SavedStatusActivity.DownloadedVideoFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.check_all);
                    } else {
                        ((ImageView) SavedStatusActivity.DownloadedVideoFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.uncheck_all);
                    }
                    ((TextView) SavedStatusActivity.DownloadedVideoFragment.rootView.findViewById(R.id.TVCount)).setText(selectedCount + "");
                }
            });
            // The item view itself also takes the shared square size.
            itemView.setLayoutParams(itemLayoutParams);
        }


    }
}
