/*
 * Static helpers the screens call for media work. share and repost both build one ACTION_SEND
 * intent through sendIntent, which takes its stream Uri from uri(item). share wraps that intent in
 * a chooser, while repost pins it to one package. The scan helpers ask the media scanner to index
 * a file without waiting for the result. shareApp sends plain text ending in a store link made
 * from the package name.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.io.File;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

/**
 * Media helpers shared by the screens: type checks, media scans, sharing and reposting.
 */
public class MediaUtils {

    public static boolean isVideo(String path) {
        // Only the case-sensitive .mp4 suffix counts, so a.MP4 or a.3gp returns false.
        return path.endsWith(".mp4");
    }

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void scanFileWithMimeType(Context context, File file, String mimeType) {
        // Passes the MIME type explicitly instead of letting the scanner infer it from the name;
        // the null callback means no completion is reported.
        MediaScannerConnection.scanFile(context, new String[]{String.valueOf(file)}, new String[]{mimeType}, null);
    }

    /**
     * An item saved in a document folder holds a content Uri; any other item holds a file path.
     */
    public static Uri uri(StatusItem item) {
        return item.getPermission() ? Uri.parse(item.getPath()) : Uri.fromFile(new File(item.getPath()));
    }

    private static Intent sendIntent(Context context, StatusItem item, boolean isVideo) {
        Uri uri = uri(item);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(context.getResources().getString(isVideo ? R.string.type_video : R.string.type_image));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the stream Uri, which a content Uri from a document folder
        // needs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void share(Context context, StatusItem item, boolean isVideo) {
        context.startActivity(Intent.createChooser(sendIntent(context, item, isVideo), context.getResources().getString(R.string.share)));
    }

    /**
     * Sends the item straight to WhatsApp. Throws ActivityNotFoundException where it is missing.
     */
    public static void repost(Context context, StatusItem item, boolean isVideo) {
        Intent intent = sendIntent(context, item, isVideo);
        // Restricted to that package, so no chooser appears and the intent is started directly.
        intent.setPackage("com.whatsapp");
        context.startActivity(intent);
    }

    public static void animateClick(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_btn));
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_app_text)
                + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share)));
    }
}
