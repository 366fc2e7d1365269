/*
 * Decodes map tiles from the copies on external storage, in a folder keyed by whichever partner is
 * current when each tile is asked for.
 */
package com.bralarix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.bralarix.helpers.FWHelper;
import com.qozix.tileview.graphics.BitmapDecoder;

/**
 * Serves each tile from the current partner's files that the prefetch copied under
 * BralaRix/assets_cache/<partner id>/. Null when the tile is not there.
 */
public class FWBitmapDecoderInAssetsSDCache implements BitmapDecoder {
    @Override
    public Bitmap decode(String fileName, Context context) {
        // The partner id is read on every call, so a partner switch redirects the very next tile
        // lookup.
        return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/BralaRix/assets_cache/"
                + FWHelper.helper().partner.id + "/" + fileName);
    }
}
