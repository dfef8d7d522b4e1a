package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.GallaryView.gesture;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.GallaryView.listener.ImageSetupListener;

/**
 * Lets a full-screen image be scrolled away to close it. The drag moves the view's position
 * animator, which the activities' position listeners follow.
 */
public class GalleryScrollHelper implements ImageSetupListener {

    @Override
    public void onSetupImage(GestureImageView image) {
        image.getController().getSettings().setExitType(Settings.ExitType.SCROLL);
    }
}
