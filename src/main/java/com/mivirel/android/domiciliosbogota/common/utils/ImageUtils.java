package com.mivirel.android.domiciliosbogota.common.utils;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.IOException;

/**
 * Helpers to load images from an image path string with Picasso.
 */
public final class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Load image into imageView, or into target if one is given, using the
     * default placeholder.
     *
     * @param imageView ImageView where image is set
     * @param imagePath Image path string
     * @param target    Optional target that receives the image instead of imageView
     */
    public static void loadImage(ImageView imageView, final String imagePath,
                                 final Target target) {
        // Passing -1 makes loadImageWithPlaceholder use the restaurant placeholder.
        loadImageWithPlaceholder(imageView, imagePath, -1, target);
    }

    /**
     * Load image into imageView, or into target if one is given, using the
     * passed placeholder (-1 for the default one).
     *
     * @param imageView          ImageView where image is set
     * @param imagePath          Image path string
     * @param placeholderResource Resource file for default placeholder
     * @param target             Optional target that receives the image instead of imageView
     */
    public static void loadImageWithPlaceholder(ImageView imageView,
                                                final String imagePath,
                                                @DrawableRes int placeholderResource,
                                                final Target target) {

        // imageView must not be null even when a target is given, because its Context builds the
        // Picasso instance.
        Picasso picasso = Picasso.with(imageView.getContext());
        RequestCreator requestCreator;

        // A null or empty path loads the placeholder resource itself instead of a remote image.
        if (imagePath != null && !imagePath.isEmpty()) {
            requestCreator = picasso.load(imagePath);
        } else {
            requestCreator = picasso.load(placeholderResource);
        }

        // With -1 the restaurant drawable is shown both while loading and on failure.
        if (placeholderResource == -1) {
            requestCreator
                    .placeholder(R.drawable.restaurant_placeholder)
                    .error(R.drawable.restaurant_placeholder);
        } else {
            requestCreator
                    .placeholder(placeholderResource).error(placeholderResource);
        }

        // When a target is given, it receives the image and imageView only supplies the Context.
        if (target == null) {
            requestCreator.into(imageView);
        } else {
            requestCreator.into(target);
        }
    }

    /**
     * Download and fetch bitmap from url and wait for response
     *
     * @param imagePath String for path
     * @return Bitmap
     */
    public static Bitmap fetchBitmap(final String imagePath) {

        // Stays null when the path is empty or the download fails with an IOException.
        Bitmap bitmap = null;

        // imagePath must not be null, because isEmpty is called on it directly.
        if (!imagePath.isEmpty()) {
            try {
                // Picasso's get blocks until the bitmap arrives and is not allowed on the main
                // thread. Both caches are skipped, so every call downloads the image again.
                bitmap =
                        Picasso.with(ClickDeliveryAplication.getInstance())
                                .load(imagePath).priority(Picasso.Priority.HIGH)
                                .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                                .get();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Error getting image: " + imagePath, e);
            }
        } else {
            Log.d(TAG, "Trying to load an image with an empty path");
        }

        return bitmap;
    }
}
