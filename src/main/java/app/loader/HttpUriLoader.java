package app.loader;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * A wrapper for handling uris with different http schemes before using a {@link ModelLoader}
 * that handles {@link GlideUrl}s to actually load the data.
 *
 * @param <Data> The type of data that will actually be loaded once an http or https
 *               {@link Uri} has been transformed
 */
public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {
    public static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
    public final ModelLoader<GlideUrl, Data> urlLoader;

    public HttpUriLoader(ModelLoader<GlideUrl, Data> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public LoadData<Data> buildLoadData(@NonNull Uri model, int width, int height,
                                        @NonNull Options options) {
        // Only the string form of the Uri is carried over. Width, height and options pass through
        // unchanged, and the GlideUrl loader's LoadData is returned as is.
        GlideUrl url = new GlideUrl(model.toString());
        return urlLoader.buildLoadData(url, width, height, options);
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // Only lowercase "http" and "https" match; any other scheme, or a null one, is rejected.
        return SCHEMES.contains(uri.getScheme());
    }

    /**
     * A factory for loading {@link InputStream}s from http(s)
     * {@link Uri}s.
     */
    public static class HttpUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The GlideUrl-to-InputStream loader is looked up when this factory builds, so it must
            // already be registered.
            return new HttpUriLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {

        }
    }
}
