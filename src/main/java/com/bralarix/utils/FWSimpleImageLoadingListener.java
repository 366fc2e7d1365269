/*
 * Keeps the view passed to the most recent onLoadingStarted in a field; the other callbacks keep
 * the library's empty defaults.
 */
package com.bralarix.utils;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class FWSimpleImageLoadingListener extends SimpleImageLoadingListener {
    private View mView;

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        mView = view;
    }
}
