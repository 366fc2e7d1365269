/*
 * Stores successful network answers in the disk cache. The normal onSuccess handling runs first,
 * then the text is written to FWDiskCache under the request's url, unless the answer itself came
 * from that cache.
 */
package com.bralarix.handlers;

import com.bralarix.helpers.FWDiskCache;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Response handler handed around by FWClient. Every answer that comes from the network is kept in
 * FWDiskCache under the request's url, so that a later FROM_CACHE_IF_EXISTS request finds it.
 */
public class OFAsyncHttpResponseHandler extends AsyncHttpResponseHandler
{
    /** Set by FWClient: the full url of the request, also the cache key */
    public String url;
    /** True when FWClient answered from the disk cache */
    public boolean fromCache;

    @Override
    public void onSuccess(String content)
    {
        super.onSuccess(content);
        // Skipped for answers read from the cache, which would only rewrite the same file, and
        // when the url or the content is null. cache(null, 1) depends on the instance created in
        // FWApplication.
        if(!fromCache && url != null && content != null)
            FWDiskCache.cache(null, 1).put(url, content);
    }
}
