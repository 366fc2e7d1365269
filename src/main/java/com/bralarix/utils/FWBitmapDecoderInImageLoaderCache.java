/*
 * Serves as the tile view's bitmap decoder: each requested file name goes to a helper lookup in
 * the image loader cache, and the context is ignored.
 */
package com.bralarix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bralarix.helpers.FWHelper;
import com.qozix.tileview.graphics.BitmapDecoder;

public class FWBitmapDecoderInImageLoaderCache implements BitmapDecoder {
    @Override
    public Bitmap decode(String fileName, Context context) {
        Log.d("DEBUG_DOWNSAMPLE", "DECODE PASSS");
        return FWHelper.lookingForBitmapWithUriInImageLoaderCache(fileName);
    }
}
