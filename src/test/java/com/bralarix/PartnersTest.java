/*
 * Drives the partner flow with Robolectric: the list starts PrefetchImagesActivity for a result
 * and opens PartnerActivity only once that result returns, and the prefetch copies bundled assets,
 * fills FWImageLoader's cache and then shows its start layout. The prefetch helper builds the
 * activity with a partner_id extra and awaits that layout. FWHelper.helper() and
 * FWImageLoader.getInstance() are singletons shared between tests, so a change to the loader is
 * undone in a finally block.
 */
package com.bralarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.bralarix.activities.PartnerActivity;
import com.bralarix.activities.PartnersListActivity;
import com.bralarix.activities.PrefetchImagesActivity;
import com.bralarix.activities.WebViewActivity;
import com.bralarix.helpers.FWHelper;
import com.bralarix.utils.FWImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start's partner list and the prefetch of a partner */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest extends Hosted {
    @Test
    public void listOpensPrefetchThenMap() throws Exception {
        PartnersListActivity activity = Robolectric.buildActivity(PartnersListActivity.class).setup().get();
        // Rows arrive asynchronously, so the count is awaited first; with two partners, row 1 is
        // the second one, Sample Park.
        await(() -> activity.getListView().getCount() == 2);
        View row = activity.getListView().getAdapter().getView(1, null, activity.getListView());
        assertEquals("Sample Park", ((TextView) row.findViewById(R.id.partner_title_text_view)).getText().toString());

        // Position and id passed here are both 1, yet the extra checked below is 2, so the partner
        // id does not come from the click's id argument.
        activity.getListView().performItemClick(row, 1, 1);
        ShadowActivity.IntentForResult prefetch = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PrefetchImagesActivity.class.getName(), prefetch.intent.getComponent().getClassName());
        assertEquals(2, prefetch.intent.getIntExtra("partner_id", 0));
        assertEquals(PrefetchImagesActivity.PREFETCH_FINISHED_REQUEST_CODE, prefetch.requestCode);

        // Passing the request intent back lets the shadow find its request code,
        // PREFETCH_FINISHED_REQUEST_CODE, so onActivityResult runs as if the prefetch had finished
        // with RESULT_OK.
        shadowOf(activity).receiveResult(prefetch.intent, Activity.RESULT_OK, null);
        assertEquals(PartnerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void prefetchCopiesBundledAssets() throws Exception {
        PrefetchImagesActivity activity = prefetch(1);
        assertEquals(1, FWHelper.helper().partner.id);
        assertEquals(FWHelper.helper().partner.desc, ((TextView) activity.findViewById(R.id.prefetch_title_text_view)).getText().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BralaRix/assets_cache/1/map_1/map_4_1_1.png").isFile());

        activity.findViewById(R.id.prefetch_terms_and_conditions_text_view).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        // The terms address is the local host on the same port as PartnersHost.PORT, followed by
        // the partner id and terms.html.
        assertEquals("http://127.0.0.1:8765/1/terms.html", terms.getStringExtra("url"));

        activity.findViewById(R.id.prefetch_start_button).performClick();
        // Start ends the prefetch with RESULT_OK, the result that makes the list open
        // PartnerActivity in listOpensPrefetchThenMap.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void prefetchLoadsImagesIntoLoaderCache() throws Exception {
        PrefetchImagesActivity activity = prefetch(2);
        assertEquals("100%", ((TextView) activity.findViewById(R.id.prefetch_progress_bar_text_view)).getText().toString());
        assertNotNull(FWHelper.lookingForBitmapWithUriInImageLoaderCache("map_1/downsample.png"));
        assertNotNull(FWHelper.lookingForBitmapWithUriInImageLoaderCache("frame.png"));
    }

    @Test
    public void prefetchOffersStartOnlyOnceEveryImageIsDone() throws Exception {
        // The last image is at hand at once, and every other one fails
        usePartner(2);
        FWImageLoader loader = FWImageLoader.getInstance();
        // Both caches are emptied first, so win_21.png, loaded next, is the only image already at
        // hand when the prefetch starts.
        loader.clearMemoryCache();
        loader.clearDiscCache();
        final List<Bitmap> last = new ArrayList<Bitmap>();
        loader.loadImage("win_21.png", new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                last.add(loadedImage);
            }
        });
        // The listener adds the bitmap on completion; waiting for it makes sure the image is
        // cached before downloads are denied.
        await(() -> !last.isEmpty());
        loader.denyNetworkDownloads(true);
        try {
            // Every other image now fails, yet the bar reaches 100%: a failed image still counts
            // toward progress, and the start layout still appears.
            PrefetchImagesActivity activity = prefetch(2);
            assertEquals("100%", ((TextView) activity.findViewById(R.id.prefetch_progress_bar_text_view)).getText().toString());
        } finally {
            loader.denyNetworkDownloads(false);
        }
    }

    @Test
    public void prefetchWithoutPartnerStaysAsItStarts() throws Exception {
        PrefetchImagesActivity activity = Robolectric.buildActivity(PrefetchImagesActivity.class).setup().get();
        // Without a partner_id there is no visible change to await, so a fixed pause lets any
        // background work run before the views are checked.
        Thread.sleep(300);
        await(() -> true);
        assertNull(FWHelper.helper().partner);
        assertEquals(View.GONE, activity.findViewById(R.id.prefetch_startPlaying_linearLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.prefetch_progress_bar).getVisibility());
    }

    private static PrefetchImagesActivity prefetch(int partnerId) throws Exception {
        Intent intent = new Intent().putExtra("partner_id", partnerId);
        PrefetchImagesActivity activity = Robolectric.buildActivity(PrefetchImagesActivity.class, intent).setup().get();
        // The start layout becoming visible marks the end of the prefetch; the tests read progress
        // and cache only after it.
        await(() -> activity.findViewById(R.id.prefetch_startPlaying_linearLayout).getVisibility() == View.VISIBLE);
        return activity;
    }
}
