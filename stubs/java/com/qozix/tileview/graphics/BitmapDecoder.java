/*
 * Stand-in for the map view library's tile decoder type (not served by any registry): turns a
 * file name into a bitmap for TileView.
 */
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapDecoder {
    Bitmap decode(String fileName, Context context);
}
