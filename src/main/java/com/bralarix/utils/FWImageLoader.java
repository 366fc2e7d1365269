/*
 * Extends the Universal Image Loader singleton with a partner asset step. Before the library loads
 * anything, displayImage looks for the image under the current partner's folder in external
 * storage. If the image is found, it is set directly and completion is reported to the listener.
 * Otherwise the URI can be rewritten for the current partner and handed to the library's normal
 * display. Decoded bitmaps stay in an in-memory map keyed by partner id and path.
 * initConfiguration passes the configuration to the library's init, which must be done before
 * loading.
 */
package com.bralarix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.bralarix.helpers.FWHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

public class FWImageLoader extends ImageLoader {
    public ImageLoaderConfiguration configuration;

    /**
     * Gains an entry for every distinct partner/path that decodes; nothing here removes entries.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Volatile so the double-checked locking in getInstance does not hand out a partly built
     * object.
     */
    private volatile static FWImageLoader instance = null;

    public static FWImageLoader getInstance() {
        if(instance == null) {
            synchronized(FWImageLoader.class) {
                if(instance == null) {
                    instance = new FWImageLoader();
                }
            }
        }
        return instance;
    }

    public synchronized void initConfiguration(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
        this.init(configuration);
    }

    /**
     * Every shorter overload fills in null options or a null listener and ends in the
     * five-argument version with the partner URL override on.
     */
    public void displayImage(String uri, ImageView imageView) {
        this.displayImage(uri, imageView, null, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        this.displayImage(uri, imageView, options, null);
    }

    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        this.displayImage(uri, imageView, null, listener);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        this.displayImage(uri, imageView, options, listener, true);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener, boolean overrideUrlWithPartner) {
        // The local asset is checked with the URI as given, before any partner rewrite.
        Bitmap b = bitmapAssetExists(uri);
        if (b == null) {

            if (overrideUrlWithPartner) {
                uri = FWHelper.imageUrlForCurrentPartner(uri);
            }

            super.displayImage(uri, imageView, options, listener);
        } else {
            imageView.setImageBitmap(b);
            if (listener != null) {
                // The library is bypassed here, so the listener gets a null view and the
                // unrewritten uri, and onLoadingStarted is not called.
                listener.onLoadingComplete(uri, null, b);
            }
        }
    }

    /**
     * Returns null when there is no partner. Files are read from <external
     * storage>/BralaRix/assets_cache/<partner id>/<path>.
     */
    public Bitmap bitmapAssetExists(String path) {
        Bitmap b = null;
        if (FWHelper.helper().partner != null) {
            // Kept per partner: partners share file names such as pin.png
            String key = FWHelper.helper().partner.id + "/" + path;
            // Only successful decodes are stored, so a missing file is looked for on disk again on
            // each call.
            if (bitmapCache.containsKey(key)) {
                b = bitmapCache.get(key);
            } else {
                String filename = Environment.getExternalStorageDirectory() + "/BralaRix/assets_cache/"
                        + FWHelper.helper().partner.id + "/" + path;

                // decodeFile returns null when the file is missing or cannot be decoded.
                b = BitmapFactory.decodeFile(filename);

                if (b != null) {
                    if (!bitmapCache.containsKey(key)){
                        bitmapCache.put(key, b);
                    }
                }
            }
        }
        return b;
    }
}
