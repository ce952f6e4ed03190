/*
 * Stand-in for the uni-app SDK's repackaged OkHttp (dc.squareup.okhttp3), which no registry serves:
 * a server's answer, read through okhttp3.Response.
 */
package dc.squareup.okhttp3;

public class Response {
    private final okhttp3.Response delegate;

    Response(okhttp3.Response delegate) {
        this.delegate = delegate;
    }

    public okhttp3.ResponseBody body() {
        return delegate.body();
    }
}
