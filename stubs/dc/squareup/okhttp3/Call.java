/*
 * Stand-in for the uni-app SDK's repackaged OkHttp (dc.squareup.okhttp3), which no registry serves:
 * one request on its way, handed on to okhttp3.Call.
 */
package dc.squareup.okhttp3;

import java.io.IOException;

public class Call {
    private final okhttp3.Call delegate;

    Call(okhttp3.Call delegate) {
        this.delegate = delegate;
    }

    public void enqueue(Callback callback) {
        delegate.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                try {
                    callback.onResponse(Call.this, new Response(response));
                } finally {
                    response.close();
                }
            }
        });
    }
}
