/*
 * Shows status files as small square Glide thumbnails in a RecyclerView and marks videos with a
 * play icon chosen from the file path. Tapping a thumbnail opens StoryViewerActivity with the
 * tapped position as its only extra. Every row uses the same holder, since isVideo always makes
 * the view type 0.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.StoryViewerActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.GallaryView.ThumbnailTransformation;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.MediaUtils;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

public class StatusGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Thumbnail edge in pixels, converted once from 60 dp in the constructor.
     */
    private int thumbSize;

    private ArrayList<StatusItem> statuses;
    private Context context;

    public StatusGridAdapter(Context context, ArrayList<StatusItem> items) {
        this.statuses = items;
        this.context = context;
        thumbSize = (int) dpToPx(60f, this.context);
    }

    private float dpToPx(float dp, Context context) {
        // densityDpi is cast to float before the division, so fractional densities are kept; for
        // example, 480 / 160 = 3.0, and 3.0 times 60 dp gives 180 px.
        return (float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT * dp;
    }

    private boolean isVideo(int i) {
        // Always false, so getItemViewType returns 0 for every position and one layout serves all
        // rows.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return isVideo(position) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StatusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_status, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever creates StatusViewHolder, so this check always passes.
        if (holder instanceof StatusViewHolder) {

            StatusViewHolder viewHolder = (StatusViewHolder) holder;
            String path = statuses.get(position).getPath();

            // Loads from a File, decodes to thumbSize on both sides and then applies
            // ThumbnailTransformation.
            Glide.with(context)
                    .load(new File(path))
                    .override(thumbSize, thumbSize)
                    .transform(new ThumbnailTransformation(context))
                    .into(viewHolder.thumbnail);

            // Visibility is set in both branches because recycled holders keep the icon state of
            // their previous row.
            if (MediaUtils.isVideo(path)) {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playIcon.setVisibility(View.GONE);
            }

            ((StatusViewHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StoryViewerActivity.class);
                    // Sends the position this row was bound with under the key POSITION.
                    intent.putExtra("POSITION", position);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    private class StatusViewHolder extends RecyclerView.ViewHolder {
        private ImageView playIcon;
        private ImageView thumbnail;

        StatusViewHolder(View view) {
            super(view);
            playIcon = (ImageView) view.findViewById(R.id.IVPlay);
            thumbnail = (ImageView) view.findViewById(R.id.ivStoryImage);
        }
    }
}
