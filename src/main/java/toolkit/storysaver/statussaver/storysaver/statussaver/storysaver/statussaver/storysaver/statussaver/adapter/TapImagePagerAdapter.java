/*
 * Feeds a ViewPager of full-screen, zoomable status images, reusing page holders through
 * RecyclePagerAdapter. createHolder sets zoom limits, links the image view to the pager and ties
 * the progress view to the open animation. bindHolder disables gestures, fades in the progress
 * view and starts a Glide load; when the load succeeds it hides progress and turns gestures back
 * on. releaseHolder undoes this for reuse. The pager shows no pages until setReady(true), and an
 * optional ImageSetupListener receives each image view on create and on bind.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator.PositionUpdateListener;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.GallaryView.listener.ImageSetupListener;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter.ViewHolder;
import com.alexvasilkov.gestures.views.GestureImageView;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

public class TapImagePagerAdapter extends RecyclePagerAdapter<ViewHolder> {
    private final ViewPager viewPager;
    /**
     * Gates getCount; until it is true, the pager sees zero pages.
     */
    private boolean ready;
    private ImageSetupListener pageListener;
    private Context context;
    private ArrayList<StatusItem> items;

    static class PageHolder extends ViewHolder {
        /**
         * Records whether this holder turned gestures off, so each disable is paired with exactly
         * one enable.
         */
        boolean gesturesDisabled;
        /**
         * Field initializers run after the super constructor has inflated the layout, so itemView
         * is already set for these lookups.
         */
        final GestureImageView photoView = (GestureImageView) itemView.findViewById(R.id.photo_full_image);
        final View progressView = itemView.findViewById(R.id.photo_full_progress);
        PageHolder(ViewGroup parent){
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_layout_status_pager_item, parent,false));
        }

    }

    /**
     * The cast holds for holders made by this adapter, because createHolder always returns a
     * PageHolder.
     */
    public static GestureImageView getImage(ViewHolder holder){
        return ((PageHolder) holder).photoView;
    }

    public TapImagePagerAdapter(ViewPager viewPager, Context context, ArrayList<StatusItem> items) {
        this.context = context;
        this.viewPager = viewPager;
        this.items = items;
    }

    public PageHolder createHolder(ViewGroup parent) {
        final PageHolder holder = new PageHolder(parent);
        // Allows zooming up to 10x, and a double tap zooms to 3x.
        holder.photoView.getController().getSettings().setMaxZoom(10.0f).setDoubleTapZoom(3.0f);
        // The page listener is applied here and again on every bind. A listener set after holders
        // exist still reaches them on their next bind.
        if (pageListener != null){
            pageListener.onSetupImage(holder.photoView);
        }
        holder.photoView.getController().enableScrollInViewPager(viewPager);
        holder.photoView.getPositionAnimator().addPositionUpdateListener(new PositionUpdateListener() {
            @Override
            public void onPositionUpdate(float position, boolean isLeaving) {
                // The progress view is visible only at position exactly 1f; during any open or
                // close animation it is hidden.
                holder.progressView.setVisibility(position == 1f ? View.VISIBLE : View.INVISIBLE);
            }
        });
        return holder;
    }

    public void releaseHolder(PageHolder holder) {
        super.onRecycleViewHolder(holder);
        // Gestures are re-enabled so a recycled holder starts usable.
        if (holder.gesturesDisabled) {
            holder.photoView.getController().getSettings().enableGestures();
            holder.gesturesDisabled = false;
        }
        // Clears the pending load so a late result cannot land on the reused view.
        Glide.clear(holder.photoView);
        holder.progressView.animate().cancel();
        // Alpha is reset to 0 so the next bind's fade-in starts from invisible.
        holder.progressView.setAlpha(0f);
        holder.photoView.setImageDrawable(null);
    }

    public void bindHolder(final PageHolder holder, int position) {
        if (pageListener != null){
            pageListener.onSetupImage(holder.photoView);
        }
        // Gestures stay disabled until the image has loaded
        if (!holder.gesturesDisabled) {
            holder.photoView.getController().getSettings().disableGestures();
            holder.gesturesDisabled = true;
        }
        // The fade-in starts after 300 ms; a load that finishes sooner cancels it in
        // onResourceReady, so the progress view never appears.
        holder.progressView.animate().setStartDelay(300).alpha(1f);

        final StatusItem item = items.get(position);
        Glide.with(context)
                .load(item.getPath())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.progressView.animate().cancel();
                        // Both callbacks return false, so Glide still sets the image or its error
                        // result into photoView.
                        holder.progressView.animate().alpha(0f);
                        if (holder.gesturesDisabled) {
                            holder.photoView.getController().getSettings().enableGestures();
                            holder.gesturesDisabled = false;
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure the progress view fades out, but gestures stay disabled until
                        // releaseHolder turns them back on.
                        holder.progressView.animate().alpha(0f);
                        return false;
                    }
                })
                .into(holder.photoView);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder((PageHolder) holder, position);
    }

    @Override
    public void onRecycleViewHolder(ViewHolder holder) {
        releaseHolder((PageHolder) holder);
    }

    @Override
    public int getCount() {
        // Zero until setReady(true) and whenever items is null.
        return ready && items != null ? items.size() : 0;
    }

    public void setPageListener(ImageSetupListener listener) {
        pageListener = listener;
    }

    public void setReady(boolean ready) {
        // Notifies only when the value really changes, so repeated setReady(true) calls do not
        // rebuild the pages.
        if (this.ready != ready) {
            this.ready = ready;
            notifyDataSetChanged();
        }
    }
}
