/*
 * Callback that receives a loaded Bitmap together with the URL it came from.
 */
package com.elsarix.driver.epickmeup.interfaces;

import android.graphics.Bitmap;

public interface PicassoOnBitmapReadyListener {

    void onBitmapReady(String url, Bitmap bitmap);
}
