/*
 * Callback contract that receives a finished Bitmap together with its BitmapMemoryCache.
 */
package com.tonicartos.widget.stickygridheaders;

import android.graphics.Bitmap;

public interface AsyncDownloadImageListener {
    void onTaskComplete(Bitmap bitmap, BitmapMemoryCache memoryCache);
}
