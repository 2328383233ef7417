// Stands in for the vendored copy of android-async-http's JsonHttpResponseHandler (package asynchttp): the served library's class.
package asynchttp;

public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
