package com.tonicartos.widget.stickygridheaders;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes the image at the URL given to execute(), unless the cache already holds
 * Key, then hands it (null on failure) with the cache to the listener. When an ImageView is given,
 * the image is also shown in it while the view's tag still equals Key.
 */
public class downloadImage extends AsyncTask<String, Void, Bitmap> {
    private ImageView imvImage;
    private String sKey;
    private Activity oActivity;
    private BitmapMemoryCache oBMC;
    private AsyncDownloadImageListener callback;

    public downloadImage(ImageView imageView, String Key, Activity activity, BitmapMemoryCache bmc, AsyncDownloadImageListener cb) {
        imvImage = imageView;
        sKey = Key;
        oActivity = activity;
        oBMC = bmc;
        callback = cb;
    }

    @Override
    protected Bitmap doInBackground(String... aURL) {
        Bitmap bMap = oBMC.getBitmapFromMemCache(sKey);
        if (bMap != null) {
            return bMap;
        }
        try (InputStream in = new URL(aURL[0]).openStream()) {
            bMap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // no image: the listener gets null
        }
        return bMap;
    }

    @Override
    protected void onPostExecute(Bitmap bMap) {
        if (oActivity.isFinishing()) {
            return;
        }
        if (imvImage != null && bMap != null && sKey.equals(imvImage.getTag())) {
            imvImage.setImageBitmap(bMap);
        }
        callback.onTaskComplete(bMap, oBMC);
    }
}
