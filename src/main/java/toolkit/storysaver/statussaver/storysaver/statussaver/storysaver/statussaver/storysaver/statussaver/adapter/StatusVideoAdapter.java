/*
 * Shows video statuses as a two-column grid of square cells, each with a thumbnail, a check box
 * and a play button. Binding loads the thumbnail with Glide at the cell's size, sets the check box
 * from the item's selected flag, and wires three handlers. The thumbnail goes through selectItem,
 * the check box flips the flag, and the play button opens VideoPlayerActivity with the item as an
 * extra. Both selection paths recount allSelected from the flags and set the header icon found
 * through the video fragment's static root view. toggleSelectAll, clearSelection and
 * getSelectedItems act on the whole shared list.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.HomeActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.RecentStatusActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.VideoPlayerActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

/**
 * Two-column grid of video statuses. Selection is kept in each StatusItem's selected flag, shared
 * with the caller's list.
 */
public class StatusVideoAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<StatusItem> items;
    private int selectedCount;
    private boolean allSelected;
    /**
     * Refreshed only inside getItemCount, so it holds the size seen on the last call;
     * toggleSelectAll uses this value.
     */
    private int totalCount;
    private FrameLayout.LayoutParams itemParams;

    public StatusVideoAdapter(Context context, List<StatusItem> items) {
        this.items = items;
        this.context = context;
        int screenWidth = HomeActivity.instance.screenWidth;
        // A width under 1 falls back to 720, and HomeActivity.instance must already be set.
        screenWidth = screenWidth < 1 ? 720 : screenWidth;
        // Two cells per row with 15 trimmed from each side: a width of 1080 gives 525 x 525, and
        // the 720 fallback gives 345 x 345, plus a margin of 2 on every side.
        itemParams = new FrameLayout.LayoutParams(screenWidth / 2 - 15, screenWidth / 2 - 15);
        itemParams.setMargins(2, 2, 2, 2);
        itemParams.gravity = Gravity.CENTER;
    }

    /**
     * Only ever sets the flag to true, so tapping a thumbnail that is already selected leaves it
     * selected.
     */
    private void selectItem(int position) {
        items.get(position).setSelected(true);
        selectedCount++;
        // The header icon reflects whether every item is now selected. StatusVideoFragment.rootView
        // must be set at this point.
        allSelected = getSelectedItems().size() == items.size();
        // Rebinds so the cell's check box shows the new flag before the header icon is set.
        notifyDataSetChanged();

        if(allSelected) ((ImageView)RecentStatusActivity.StatusVideoFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.check_all);
        else((ImageView)RecentStatusActivity.StatusVideoFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.uncheck_all);

    }

    @Override
    public int getItemCount() {
        totalCount = items.size();
        return totalCount;
    }

    public VideoHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_layout_video_item, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoHolder) holder, position);
    }

    public void toggleSelectAll(ImageView ivCheck) {
        // Goes by allSelected rather than the flags: if some items are selected while allSelected
        // is false, one call selects every item.
        allSelected = !allSelected;
        if (allSelected) ivCheck.setImageResource(R.drawable.check_all);
        else ivCheck.setImageResource(R.drawable.uncheck_all);

        for (StatusItem item : items) {
            item.setSelected(allSelected);
        }
        // With 6 items, selecting all sets the count to 6 and clearing sets it to 0.
        selectedCount = allSelected ? totalCount : 0;

        notifyDataSetChanged();
    }



    public void bindHolder(final VideoHolder holder, int position) {
        final StatusItem item = items.get(position);
        // override makes Glide decode at the cell's side length, for example 525 x 525, and
        // centerCrop fills it.
        Glide.with(context)
                .load(item.getPath())
                .centerCrop()
                .override(itemParams.width, itemParams.width)
                .into(holder.thumbnail);

        // The check box handler reads this tag back to find the item.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(item.isSelected());
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(context,R.anim.scale_btn);
                holder.mainLayout.startAnimation(animation);
                // Uses the position captured at this bind.
                selectItem(position);
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                // The item itself is the extra, under the key held in the video_url string
                // resource, so StatusItem must be Serializable or Parcelable for putExtra to
                // accept it.
                intent.putExtra(context.getResources().getString(R.string.video_url), item);
                context.startActivity(intent);
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(context,R.anim.scale_btn);
                holder.mainLayout.startAnimation(animation);
                // Reads the position from the tag set at bind time.
                int position = (int)v.getTag();
                boolean isSelect = !(items.get(position).isSelected());
                items.get(position).setSelected(isSelect);

                ArrayList<StatusItem> selectedVideos = getSelectedItems();
                // Recounted from the flags on each click; an empty list gives 0 == 0, which sets
                // it to true.
                allSelected = selectedVideos.size() == items.size();
                if (allSelected){
                    ((ImageView)RecentStatusActivity.StatusVideoFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.check_all);
                }else {
                    ((ImageView)RecentStatusActivity.StatusVideoFragment.rootView.findViewById(R.id.IVCheck)).setImageResource(R.drawable.uncheck_all);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Finds the cell's views and gives the thumbnail, the check box and the whole cell the one
     * shared itemParams, so all three take the cell's size and margins.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ToggleButton checkBox;
        ImageButton playButton;
        LinearLayout mainLayout;

        VideoHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.ivImage);
            playButton = (ImageButton) view.findViewById(R.id.IBPlay);
            mainLayout = (LinearLayout) view.findViewById(R.id.LLMain);
            thumbnail.setLayoutParams(itemParams);
            checkBox = (ToggleButton) view.findViewById(R.id.checkBox1);
            checkBox.setLayoutParams(itemParams);
            view.setLayoutParams(itemParams);
        }
    }

    /**
     * Returns a new list in item order. It is empty when nothing is selected.
     */
    public ArrayList<StatusItem> getSelectedItems() {
        ArrayList<StatusItem> selectedVideos = new ArrayList<>();
        for (StatusItem videoItem : items) {
            if (videoItem.isSelected()) selectedVideos.add(videoItem);
        }
        return selectedVideos;
    }

    /**
     * Resets flags and counters. This adapter does not call it on construction, so selected flags
     * already on the items are kept until it is called.
     */
    public void clearSelection() {
        for (StatusItem item : items) {
            item.setSelected(false);
        }
        allSelected = false;
        selectedCount = 0;
        notifyDataSetChanged();
    }
}
