/*
 * Stand-in for the uni-app SDK's repackaged OkHttp (dc.squareup.okhttp3), which no registry serves:
 * a form-encoded body, built by okhttp3.FormBody.Builder.
 */
package dc.squareup.okhttp3;

public class FormBody {
    final okhttp3.FormBody delegate;

    private FormBody(okhttp3.FormBody delegate) {
        this.delegate = delegate;
    }

    public static class Builder {
        private final okhttp3.FormBody.Builder delegate = new okhttp3.FormBody.Builder();

        public Builder add(String name, String value) {
            delegate.add(name, value);
            return this;
        }

        public FormBody build() {
            return new FormBody(delegate.build());
        }
    }
}
