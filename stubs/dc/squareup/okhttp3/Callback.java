/*
 * Stand-in for the uni-app SDK's repackaged OkHttp (dc.squareup.okhttp3), which no registry serves:
 * the answer to an asynchronous call.
 */
package dc.squareup.okhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
