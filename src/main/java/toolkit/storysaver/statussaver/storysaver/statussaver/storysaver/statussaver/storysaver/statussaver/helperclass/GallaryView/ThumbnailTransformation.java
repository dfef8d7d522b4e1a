/*
 * Glide bitmap transformation that centre-crops each decoded image to the target size.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.GallaryView;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Centre-crops a thumbnail to the requested size, reusing a pooled bitmap where one fits.
 */
public class ThumbnailTransformation extends BitmapTransformation {

    public ThumbnailTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // getConfig can return null, and the pool lookup needs a config, so ARGB_8888 is used in
        // that case.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        return TransformationUtils.centerCrop(pool.get(outWidth, outHeight, config), toTransform, outWidth, outHeight);
    }

    @Override
    public String getId() {
        // Glide folds this id into its cache key; because it is constant, every instance shares
        // cached results.
        return "ThumbnailTransformation";
    }
}
