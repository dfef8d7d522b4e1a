/*
 * Feeds a ViewPager with full-screen zoomable images of StatusItem paths and reuses page holders
 * through RecyclePagerAdapter. createHolder builds each holder once, setting zoom limits, the page
 * listener, pager scrolling and a progress hook. bindHolder then loads the item's path with Glide.
 * It keeps gestures off and fades in a delayed progress view until the image is ready.
 * unbindHolder undoes that per-page state before a holder is reused. The pager shows no pages
 * until setEnabled(true) is called, and setPageListener must be called before holders are created
 * if it is to reach every image.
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
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.GallaryView.listener.ImageSetupListener;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;
import com.alexvasilkov.gestures.views.GestureImageView;

public class FullImagePagerAdapter extends RecyclePagerAdapter<RecyclePagerAdapter.ViewHolder> {

    private final ViewPager viewPager;
    private Context context;
    private ArrayList<StatusItem> items;
    private ImageSetupListener pageListener;
    /**
     * False at construction, so getCount reports zero pages until setEnabled(true) is called.
     */
    private boolean enabled;

    public FullImagePagerAdapter(final ViewPager viewPager, Context context, ArrayList<StatusItem> items) {
        this.context = context;
        this.viewPager = viewPager;
        this.items = items;
    }

    /**
     * Works only on holders created by this adapter; any other ViewHolder throws
     * ClassCastException.
     */
    public static GestureImageView getImageView(RecyclePagerAdapter.ViewHolder item) {
        return ((FullImageHolder) item).image;
    }

    @Override
    public int getCount() {
        // A null list also gives zero pages; for example, enabled with 12 items gives 12, while
        // disabled gives 0 whatever the list holds.
        return enabled && items != null ? items.size() : 0;
    }

    public FullImageHolder createHolder(ViewGroup parent) {
        final FullImageHolder holder = new FullImageHolder(parent);
        // Set once per holder because the settings stay on the recycled view: pinch zoom goes up
        // to 10x and a double tap zooms to 3x.
        holder.image.getController().getSettings().setMaxZoom(10.0f).setDoubleTapZoom(3.0f);
        // The listener runs here and again in bindHolder, so it must cope with being called
        // several times for the same image.
        if (pageListener != null)
            pageListener.onSetupImage(holder.image);

        // Lets the pager take horizontal swipes when the image cannot pan any further, so the
        // image does not consume them.
        holder.image.getController().enableScrollInViewPager(viewPager);
        holder.image.getPositionAnimator().addPositionUpdateListener(new ViewPositionAnimator.PositionUpdateListener() {

            @Override
            public void onPositionUpdate(float position, boolean isLeaving) {
                // Progress bar is only visible at position 1
                holder.progress.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
            }

        });

        return holder;
    }

    public void unbindHolder(FullImageHolder holder) {
        super.onRecycleViewHolder(holder);

        // The flag marks that bindHolder turned gestures off. They are turned back on
        // before reuse so a recycled view does not stay frozen.
        if (holder.gesturesDisabled) {
            holder.image.getController().getSettings().enableGestures();
            holder.gesturesDisabled = false;
        }

        // Cancels any pending load so that a late result does not land in this holder after it is
        // reused for another page.
        Glide.clear(holder.image);

        holder.progress.animate().cancel();
        // Resets alpha to 0 so the next bind starts the progress fade-in from hidden.
        holder.progress.setAlpha(0);

        holder.image.setImageDrawable(null);

    }

    public void bindHolder(final FullImageHolder holder, int position) {
        if (pageListener != null)
            pageListener.onSetupImage(holder.image);

        // Gestures stay off until the image is ready, so the user cannot zoom an empty view; the
        // load callback or unbindHolder turns them back on.
        if (!holder.gesturesDisabled) {
            holder.image.getController().getSettings().disableGestures();
            holder.gesturesDisabled = true;
        }

        // Progress bar
        holder.progress.animate().setStartDelay(300).alpha(1);

        // Throws IndexOutOfBoundsException if the list shrank without notifyDataSetChanged,
        // because the position comes from the pager's count.
        StatusItem item = items.get(position);
        // Image
        Glide.with(context).load(item.getPath())
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Stops the fade-in started in bindHolder before fading the progress out.
                        holder.progress.animate().cancel();
                        holder.progress.animate().alpha(0);

                        if (holder.gesturesDisabled) {
                            holder.image.getController().getSettings().enableGestures();
                            holder.gesturesDisabled = false;
                        }

                        // Returning false lets Glide go on and set the drawable into the image
                        // view itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure only the progress view is hidden; gestures stay disabled
                        // until unbindHolder turns them back on.
                        holder.progress.animate().alpha(0);
                        return false;
                    }
                }).into(holder.image);
    }

    @Override
    public void onBindViewHolder(RecyclePagerAdapter.ViewHolder item, int position) {
        bindHolder((FullImageHolder) item, position);
    }

    public void setPageListener(ImageSetupListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            // Refreshes only on a real change, because getCount depends on this flag.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclePagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onRecycleViewHolder(RecyclePagerAdapter.ViewHolder item) {
        unbindHolder((FullImageHolder) item);
    }

    static class FullImageHolder extends RecyclePagerAdapter.ViewHolder {

        final GestureImageView image;
        final View progress;
        /**
         * True while bindHolder has switched gestures off for this holder; the load callback and
         * unbindHolder read it so they turn gestures back on only once.
         */
        boolean gesturesDisabled;

        FullImageHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_layout_status_pager_item, parent, false));
            image = (GestureImageView) itemView.findViewById(R.id.photo_full_image);
            progress = itemView.findViewById(R.id.photo_full_progress);
        }
    }

}
