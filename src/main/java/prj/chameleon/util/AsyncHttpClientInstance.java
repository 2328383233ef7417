/*
 * Lazily builds one AsyncHttpClient and sends every post through it, logging the URL before the
 * request goes out.
 */
package prj.chameleon.util;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.ijunhai.sdk.common.util.Log;
import com.loopj.android.http.AsyncHttpClient;

/** One HTTP client shared by the aggregator's requests; answers arrive on the caller's looper. */
public class AsyncHttpClientInstance {
    private static AsyncHttpClient mClient;

    private static synchronized AsyncHttpClient getClient() {
        if (mClient == null) {
            mClient = new AsyncHttpClient();
            // setTimeout takes milliseconds, so 15 * 1000 is 15 s for every later request.
            mClient.setTimeout(15 * 1000);
        }
        return mClient;
    }

    public static void post(String url, RequestParams params, JsonHttpResponseHandler handler) {
        Log.d("post " + url);
        getClient().post(url, params, handler);
    }
}
