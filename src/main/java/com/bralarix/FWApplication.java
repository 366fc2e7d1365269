/*
 * Runs once when the process starts, before any screen opens. It makes the BralaRix folder on
 * external storage, loads FWHelper's settings and fonts, creates the disk cache, picks the host,
 * and then sets up the shared image loader. The disk cache is created here with a context so that
 * later callers may pass null.
 */
package com.bralarix;

import android.app.Application;
import android.os.Environment;

import com.bralarix.helpers.FWDiskCache;
import com.bralarix.helpers.FWHelper;
import com.bralarix.rest.FWClient;
import com.bralarix.utils.FWImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Sets up what every screen reads: FWHelper's state, the host, the disk cache and the image
 * loader, and the BralaRix folder that the pictures and the partners' files go in.
 */
public class FWApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // mkdirs returns false when the folder already exists or cannot be made, and that result
        // is ignored.
        new File(Environment.getExternalStorageDirectory(), "BralaRix").mkdirs();
        FWHelper.init(this);
        // This first call, with a context, creates the single FWDiskCache.
        // OFAsyncHttpResponseHandler later calls cache(null, 1) and depends on the instance
        // already existing.
        FWDiskCache.cache(this, 1);
        FWClient.configureHost(this);

        // These are the defaults for every displayImage call that passes no options, such as
        // LevelUpActivity's badge. Images are kept in memory and on disc, where
        // FWHelper.lookingForBitmapWithUriInImageLoaderCache can find them later.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        FWImageLoader.getInstance().initConfiguration(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
    }
}
