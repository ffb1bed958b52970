/*
 * Glide DataFetcher that loads an image stream over OkHttp. loadData builds a request from the
 * GlideUrl and its headers, stores Glide's callback and enqueues the call with this object as the
 * OkHttp Callback. onResponse keeps the body, wraps its stream with the content length and passes
 * it to Glide. Non-2xx replies become an HttpException. cleanup closes the stream and the body and
 * drops the callback. cancel stops the call in flight.
 */
package app.net.okhttp;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches an {@link InputStream} using the okhttp library.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream>, Callback {
    private static final String TAG = "OkHttpFetcher";

    public final Call.Factory callFactory;
    public final GlideUrl glideUrl;

    public InputStream stream;
    public ResponseBody responseBody;
    /**
     * Set in loadData and cleared in cleanup. The OkHttp callbacks use it to report back to Glide.
     */
    public DataCallback<? super InputStream> callback;
    /**
     * cancel may run on another thread while loadData assigns this. It is read once into a local
     * there.
     */
    public volatile Call call;

    public OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
        this.callFactory = client;
        this.glideUrl = url;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        // The callback is stored before enqueue, so a fast reply never finds it unset.
        this.callback = callback;

        call = callFactory.newCall(request);
        call.enqueue(this);
    }

    @Override
    public void cleanup() {
        // IOException from the stream is swallowed so the body below is still closed.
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
        // The local copy makes the null check and cancel act on the same call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // Tells Glide the data came from the network rather than a cache.
        return DataSource.REMOTE;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException ex) {
        Log.isLoggable(TAG, Log.DEBUG);

        callback.onLoadFailed(ex);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // The body is kept even on failure so cleanup can close it.
        responseBody = response.body();
        if (response.isSuccessful()) {
            // The length is passed so the wrapping stream can check the bytes read against the
            // expected size.
            long contentLength = Preconditions.checkNotNull(responseBody).contentLength();
            stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            // The HTTP status is kept, so a 404 reply reaches Glide as an HttpException with code
            // 404.
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }
}
