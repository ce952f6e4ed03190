/*
 * Stand-in for the uni-app SDK's repackaged OkHttp (dc.squareup.okhttp3), which no registry serves:
 * a request, built by okhttp3.Request.Builder.
 */
package dc.squareup.okhttp3;

public class Request {
    final okhttp3.Request delegate;

    private Request(okhttp3.Request delegate) {
        this.delegate = delegate;
    }

    public static class Builder {
        private final okhttp3.Request.Builder delegate = new okhttp3.Request.Builder();

        public Builder url(String url) {
            delegate.url(url);
            return this;
        }

        public Builder post(FormBody body) {
            delegate.post(body.delegate);
            return this;
        }

        public Request build() {
            return new Request(delegate.build());
        }
    }
}
