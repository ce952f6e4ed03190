/*
 * Stand-in for the uni-app SDK's repackaged OkHttp (dc.squareup.okhttp3), which no registry serves:
 * hands each call on to OkHttp 3.12 (okhttp3.OkHttpClient).
 */
package dc.squareup.okhttp3;

public class OkHttpClient {
    private final okhttp3.OkHttpClient delegate = new okhttp3.OkHttpClient();

    public Call newCall(Request request) {
        return new Call(delegate.newCall(request.delegate));
    }
}
