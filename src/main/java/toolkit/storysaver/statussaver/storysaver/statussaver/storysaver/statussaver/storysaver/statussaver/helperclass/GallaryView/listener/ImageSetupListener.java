package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.GallaryView.listener;

import com.alexvasilkov.gestures.views.GestureImageView;

/**
 * Called for each full-screen image view when a pager creates or binds it.
 */
public interface ImageSetupListener {
    void onSetupImage(GestureImageView image);
}
