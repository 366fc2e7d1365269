package com.bralarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.bralarix.handlers.OFAsyncHttpResponseHandler;
import com.bralarix.helpers.FWHelper;
import com.bralarix.rest.FWClient;
import com.bralarix.utils.FWImageLoader;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** FWClient against the host stand-in, its disk cache, and FWImageLoader's sources */
@RunWith(RobolectricTestRunner.class)
public class ClientTest extends Hosted {
    /** Keeps what a request answered */
    static class Answer extends OFAsyncHttpResponseHandler {
        /**
         * Stays null until onSuccess runs, which is what request() waits on; a request that never
         * succeeds leaves it null and ends in await's one-minute failure.
         */
        String content;

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            this.content = content;
        }
    }

    private static Answer request(FWClient.OFRequestType type, FWClient.OFCachePolicy policy, String url, RequestParams params) throws Exception {
        // Blocks the test until the answer's content is set, with a fresh handler per call so
        // answers never mix.
        Answer answer = new Answer();
        FWClient.global(url, params, type, policy, answer);
        await(() -> answer.content != null);
        return answer;
    }

    @Test
    public void getAnswersFromCacheOnceFetched() throws Exception {
        // The nanoTime nonce varies the request from run to run, so the first FROM_CACHE_IF_EXISTS
        // call is expected to reach the host.
        RequestParams params = new RequestParams("nonce", String.valueOf(System.nanoTime()));
        Answer first = request(FWClient.OFRequestType.REQUEST_GET, FWClient.OFCachePolicy.FROM_CACHE_IF_EXISTS, "partners.json", params);
        assertFalse(first.fromCache);
        assertTrue(first.url.startsWith("http://127.0.0.1:8765/partners.json"));

        // The same URL and params again, so this time the stored answer is returned with identical
        // content.
        Answer cached = request(FWClient.OFRequestType.REQUEST_GET, FWClient.OFCachePolicy.FROM_CACHE_IF_EXISTS, "partners.json", params);
        assertTrue(cached.fromCache);
        assertEquals(first.content, cached.content);

        // DO_NOT_LOAD_FROM_CACHE skips the entry the first call left, so the answer comes from the
        // host again.
        Answer fresh = request(FWClient.OFRequestType.REQUEST_GET, FWClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, "partners.json", params);
        assertFalse(fresh.fromCache);
    }

    @Test
    public void writesReachTheHostWithTheirParams() throws Exception {
        // Partner 1 becomes current, which the host sees as the /1/ prefix on the path below.
        usePartner(1);
        RequestParams params = new RequestParams("name", "lion");
        Answer put = request(FWClient.OFRequestType.REQUEST_PUT, FWClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, "profile.json", params);
        // The host echoes method, path and params as JSON, so this exact string proves that all
        // three arrived.
        assertEquals("{\"method\":\"PUT\",\"path\":\"/1/profile.json\",\"params\":{\"name\":\"lion\"}}", put.content);
        Answer post = request(FWClient.OFRequestType.REQUEST_POST, FWClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, "profile.json", params);
        assertTrue(post.content.contains("\"method\":\"POST\"") && post.content.contains("\"name\":\"lion\""));
        // A DELETE with null params still reaches the host.
        Answer delete = request(FWClient.OFRequestType.REQUEST_DELETE, FWClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, "profile.json", null);
        assertTrue(delete.content.contains("\"method\":\"DELETE\""));

        Answer feat = new Answer();
        // postFeat takes the mission id and the picture's URI; the host keeps the posted form
        // fields under partner 1 and mission 11.
        FWClient.postFeat(11, Uri.parse("file:///sdcard/lion.jpg"), feat);
        await(() -> feat.content != null);
        List<java.util.Map<String, String>> kept = host.feats(1, 11);
        // The latest entry is read, because the list grows with every post that the shared host
        // receives during the run.
        assertEquals("11", kept.get(kept.size() - 1).get("feat[mission_id]"));
        assertEquals("file:///sdcard/lion.jpg", kept.get(kept.size() - 1).get("feat[remote_photo_url]"));
    }

    @Test
    public void imageLoaderPrefersThePartnersLocalCopy() throws Exception {
        usePartner(1);
        final List<String> loaded = new ArrayList<String>();
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loaded.add(imageUri);
            }
        };
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // A bare name is resolved against the current partner's folder on the host, as the first
        // assertion below shows.
        FWImageLoader.getInstance().displayImage("header.png", view, listener);
        // A full URL is loaded as given, even when it points at another partner's folder.
        FWImageLoader.getInstance().displayImage("http://127.0.0.1:8765/2/header.png", new ImageView(view.getContext()), listener);
        // Both loads finish asynchronously and in no fixed order, hence contains rather than index
        // checks.
        await(() -> loaded.size() == 2);
        assertTrue(loaded.contains("http://127.0.0.1:8765/1/header.png"));
        assertTrue(loaded.contains("http://127.0.0.1:8765/2/header.png"));

        // Not on the host: only the copy under assets_cache can answer
        File local = new File(Environment.getExternalStorageDirectory(), "BralaRix/assets_cache/1/local_only.png");
        // mkdirs creates the partner folder the prefetch would create; without it the stream can't
        // open.
        local.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local)) {
            // A 3 x 5 picture: a height of 5 can only have come from this file.
            Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // There is no await here: the drawable is read straight after, so the local copy must be
        // shown synchronously.
        FWImageLoader.getInstance().displayImage("local_only.png", view);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertNotNull(shown);
        assertEquals(5, shown.getHeight());
        // The lookup behind the map's downsample and the pictures' frame finds it too
        assertEquals(5, FWHelper.lookingForBitmapWithUriInImageLoaderCache("local_only.png").getHeight());

        // Another partner gets only its own copies
        usePartner(2);
        // Partner 2's folder holds no local_only.png, so the lookup returns null even though
        // partner 1's copy still exists.
        assertNull(FWHelper.lookingForBitmapWithUriInImageLoaderCache("local_only.png"));
    }
}
