// Stands in for the vendored copy of android-async-http's RequestParams (package asynchttp): the served library's class.
package asynchttp;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
