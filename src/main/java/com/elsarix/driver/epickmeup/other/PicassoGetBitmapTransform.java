/*
 * Picasso Transformation that does not change the image and only hands the decoded bitmap and its
 * URL to a listener as it passes through. The listener can be null, in which case the bitmap is
 * just passed on.
 */
package com.elsarix.driver.epickmeup.other;

import android.graphics.Bitmap;

import com.elsarix.driver.epickmeup.interfaces.PicassoOnBitmapReadyListener;
import com.squareup.picasso.Transformation;

public class PicassoGetBitmapTransform implements Transformation {

    public PicassoOnBitmapReadyListener picassoOnBitmapReadyListener;
    public String url = "";

    public PicassoGetBitmapTransform(String url, PicassoOnBitmapReadyListener picassoOnBitmapReadyListener) {

        this.url = url;
        this.picassoOnBitmapReadyListener = picassoOnBitmapReadyListener;
    }

    /**
     * Returns source itself, so Picasso's rule of recycling the input when a new bitmap is
     * returned does not apply here.
     */
    @Override
    public Bitmap transform(Bitmap source) {

        if (picassoOnBitmapReadyListener != null) {

            picassoOnBitmapReadyListener.onBitmapReady(url, source);
        }

        // No need to change bitmap, return the same bitmap
        return source;
    }

    /**
     * Picasso uses this string as part of its cache key; here it is a fixed value that does not
     * depend on url.
     */
    @Override
    public String key() {
        return "circle1";
    }
}
