/*
 * Sends the app's HTTP requests through one shared AsyncHttpClient, with an optional disk cache
 * for reads. configureHost must run first: it sets the root URL from the first line of the
 * debug_api.txt asset, or from a production host chosen by FWConfig when that fails. global builds
 * the full URL, with the params text appended, and uses it as the cache key. A background task
 * then looks it up in FWDiskCache. Back on the main thread it either passes the cached text to the
 * handler's onSuccess or sends the live request. The get, post, put and delete wrappers fix the
 * method and cache policy, and postFeat builds the params for a feat upload.
 */
package com.bralarix.rest;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.bralarix.handlers.OFAsyncHttpResponseHandler;
import com.bralarix.helpers.FWConfig;
import com.bralarix.helpers.FWDiskCache;
import com.bralarix.helpers.FWHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FWClient
{
    /**
     * Chooses which client method onPostExecute calls; a type not matched there sends nothing.
     */
    public static enum OFRequestType
    {
        REQUEST_GET, REQUEST_POST, REQUEST_PUT, REQUEST_DELETE
    };

    /**
     * Only FROM_CACHE_IF_EXISTS lets doInBackground read the disk cache; the other value always
     * goes to the network.
     */
    public static enum OFCachePolicy
    {
        DO_NOT_LOAD_FROM_CACHE, FROM_CACHE_IF_EXISTS
    };

    /**
     *          Fields
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Null until configureHost runs, and string concatenation turns null into the text "null", so
     * call configureHost before any request.
     */
    private static String ROOT_URL;

    /**
     *          Public methods
     */
    public static String getAbsoluteUrl(String relativeUrl)
    {
        //prefix with the partner id when a partner is set
        return ((FWHelper.helper().partner != null) ?
                (ROOT_URL + FWHelper.helper().partner.id + "/" + relativeUrl)
                : ROOT_URL + relativeUrl);
    }

    /**
     * Returns the bare root, without the partner id that getAbsoluteUrl adds.
     */
    public static String getRootUrl()
    {
        return ROOT_URL;
    }

    /**
     * Both catch blocks pick the same host from FWConfig.CLOUDFRONT_ROOT_URL, so the result does
     * not depend on which step failed.
     */
    public static void configureHost(Context context)
    {
        AssetManager assetManager = context.getAssets();

        try
        {
            // AssetManager.open throws IOException when the asset is absent, and the outer catch
            // then sets the fallback.
            InputStream inputStream = assetManager.open("debug_api.txt");

            try
            {
                // An empty file makes readLine return null, so the call throws and the inner
                // fallback applies.
                ROOT_URL = convertStreamToString(inputStream);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                //no readable debug file, use the production host
                ROOT_URL = FWConfig.CLOUDFRONT_ROOT_URL ? "https://cdn.app.example/partners/"
                        : "https://storage.app.example/partners/";
            }
            // The stream is closed after either branch; if close throws, the outer catch
            // overwrites ROOT_URL with the fallback.
            inputStream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            //no debug file, use the production host
            ROOT_URL = FWConfig.CLOUDFRONT_ROOT_URL ? "https://cdn.app.example/partners/"
                    : "https://storage.app.example/partners/";
        }
    }

    /**
     * Reads only the first line, without its line terminator. The rest of the stream is ignored
     * and the stream is not closed here: configureHost closes it.
     */
    public static String convertStreamToString(InputStream is) throws Exception
    {
        // Without a charset argument, InputStreamReader decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        return reader.readLine().toString();
    }

    /**
     *          Global request
     */
    public static void global(final String url, RequestParams params, final OFRequestType requestType, final OFCachePolicy cachePolicy, final OFAsyncHttpResponseHandler responseHandler)
    {
        //if params is null
        if(params == null)
            params = new RequestParams();

        //full url, also used as the cache key
        final String full_url = getAbsoluteUrl(url) + params.toString();

        // The handler gets the same full URL that serves as the cache key.
        if(responseHandler != null)
            responseHandler.url = full_url;

        // A final copy is needed because params is reassigned above, so the anonymous task cannot
        // capture it directly.
        final RequestParams requestParams = params;

        //async doInBackground
        new AsyncTask<Void,Void,String>()
        {
            // Runs off the main thread, so the disk lookup does not block the UI; a null return
            // means nothing came from the cache.
            @Override
            protected String doInBackground(Void... voids)
            {
                String data = null;
                FWDiskCache diskCache = FWDiskCache.cache(null, 1);

                //we could get it from the disk if available
                if(diskCache.contains(full_url) && cachePolicy == OFCachePolicy.FROM_CACHE_IF_EXISTS)
                {
                    //we have data, we must get it based on the request url
                    data = diskCache.getString(full_url).getString();
                    // Marks the result as cached before onPostExecute delivers it.
                    responseHandler.fromCache = true;
                }

                //we return data or maybe not
                return data;
            }

            // Runs on the main thread, so the handler's callbacks and the client calls start from
            // there.
            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);

                //if cache has no data
                if(result == null)
                {
                    if(requestType == OFRequestType.REQUEST_GET)
                    {
                        // The request uses the URL without the params text, and the client sends
                        // requestParams separately; the params text is appended only to the cache
                        // key, so one path with different params gets different keys.
                        client.get(getAbsoluteUrl(url), requestParams, responseHandler);
                        Log.d("GET REQUEST", String.format("url request :%s and params: %s", getAbsoluteUrl(url), requestParams));
                    } else if(requestType == OFRequestType.REQUEST_POST) {
                        client.post(getAbsoluteUrl(url), requestParams, responseHandler);
                        Log.d("POST REQUEST", String.format("url request :%s and params: %s", getAbsoluteUrl(url), requestParams));
                    } else if(requestType == OFRequestType.REQUEST_PUT) {
                        client.put(getAbsoluteUrl(url), requestParams, responseHandler);
                        Log.d("PUT REQUEST", String.format("url request :%s and params: %s", getAbsoluteUrl(url), requestParams));
                    } else if(requestType == OFRequestType.REQUEST_DELETE) {
                        // DELETE sends no params, which matches the delete wrapper always passing
                        // null.
                        client.delete(getAbsoluteUrl(url), responseHandler);
                        Log.d("DELETE REQUEST", String.format("url request :%s", getAbsoluteUrl(url)));
                    }
                } else {
                    //serve the cached response
                    responseHandler.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     *              User methods
     */
    public static void get(String url, RequestParams params, OFAsyncHttpResponseHandler responseHandler)
    {
        // Plain GETs read from the cache when an entry exists; use the overload below to force the
        // network.
        global(url, params, OFRequestType.REQUEST_GET, OFCachePolicy.FROM_CACHE_IF_EXISTS, responseHandler);
    }

    /**
     * Passing DO_NOT_LOAD_FROM_CACHE skips the disk lookup.
     */
    public static void get(String url, RequestParams params, OFCachePolicy cachePolicy, OFAsyncHttpResponseHandler responseHandler)
    {
        global(url, params, OFRequestType.REQUEST_GET, cachePolicy, responseHandler);
    }

    /**
     * POST, PUT and DELETE never read from the cache.
     */
    public static void post(String url, RequestParams params, OFAsyncHttpResponseHandler responseHandler)
    {
        global(url, params, OFRequestType.REQUEST_POST, OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, responseHandler);
    }

    public static void put(String url, RequestParams params, OFAsyncHttpResponseHandler responseHandler)
    {
        global(url, params, OFRequestType.REQUEST_PUT, OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, responseHandler);
    }

    public static void delete(String url, OFAsyncHttpResponseHandler responseHandler)
    {
        global(url, null, OFRequestType.REQUEST_DELETE, OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, responseHandler);
    }

    /**
     * A mission id of 0 leaves the feat[mission_id] field out but still appears in the path, as
     * "/missions/0/feats.json".
     */
    public static void postFeat(int mission_id, Uri photo_uri, OFAsyncHttpResponseHandler responseHandler)
    {
        // Only the non-empty inputs are added, so with id 0 and a null photo the POST goes out
        // with empty params.
        RequestParams params = new RequestParams();

        //mission id may be unset
        if(mission_id != 0)
            params.put("feat[mission_id]", String.valueOf(mission_id));

        //set photo
        if(photo_uri != null)
            params.put("feat[remote_photo_url]", photo_uri.toString());

        //send post request
        post(String.format("/missions/%s/feats.json", mission_id), params, responseHandler);
    }
}
