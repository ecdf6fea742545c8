/*
 * Streams a GlideUrl's bytes to Glide over OkHttp. loadData copies the URL and its headers into a
 * request, keeps the callback and enqueues the call with the fetcher itself as OkHttp's callback,
 * so the result arrives later in onResponse or onFailure on OkHttp's thread. onResponse keeps the
 * body and the stream it hands over so that cleanup can close them afterwards. cancel stops a call
 * that is still in flight.
 */
package app.fetch;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.ContentLengthInputStream;

public class OkHttpFetcher implements DataFetcher, Callback {
    private final Call.Factory client;
    private final GlideUrl glideUrl;

    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * Volatile because cancel can run on a different thread from loadData, which assigns it.
     */
    private volatile Call call;
    private DataFetcher.DataCallback callback;

    public OkHttpFetcher(Call.Factory client, GlideUrl url) {
        this.client = client;
        this.glideUrl = url;
    }

    @Override
    public Class getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        // Closes the wrapped stream before the body, and drops an IOException from the stream so
        // the body is still closed; clearing callback releases Glide's callback.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
        callback = null;
    }

    @Override
    public void cancel() {
        // Reads the field once into a local so the null check and the cancel act on the same call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback callback) {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        this.callback = callback;

        call = client.newCall(request);
        call.enqueue(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
            Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
        }

        callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Kept even on failure so that cleanup can close it.
        responseBody = response.body();
        if (response.isSuccessful()) {
            // checkNotNull throws if a successful response has no body; OkHttp reports -1 as the
            // length when it is unknown.
            long contentLength = Preconditions.checkNotNull(responseBody).contentLength();
            stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            // A non-2xx reply, for example 404, reaches Glide as an HttpException that carries the
            // status message and code.
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }
}
