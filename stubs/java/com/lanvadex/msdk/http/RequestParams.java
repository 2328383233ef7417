// Stands in for the vendored copy of android-async-http's RequestParams (package com.lanvadex.msdk.http): the served library's class.
package com.lanvadex.msdk.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
