/*
 * Turns local Uris into Glide LoadData by pairing an ObjectKey of the Uri with a fetcher from a
 * pluggable UriFetcherFactory. Each of the three nested factories acts both as the
 * ModelLoaderFactory that Glide calls and as the UriFetcherFactory handed to the loader it builds.
 * The loader therefore calls back into its own factory on every request. Each factory binds one
 * ContentResolver and differs only in the fetcher it creates: InputStream, ParcelFileDescriptor or
 * AssetFileDescriptor.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads data for {@link Uri}s with local schemes (file, android.resource, content) using the
 * fetcher created by a {@link UriFetcherFactory}.
 *
 * @param <Data> The type of data that will be loaded.
 */
public class UriLoader<Data> implements ModelLoader<Uri, Data> {
    /**
     * Only the file, android.resource and content schemes are accepted; handles returns false for
     * any other scheme, such as http or https.
     */
    public static final Set<String> SCHEMES = Collections
            .unmodifiableSet(
                    new HashSet<>(
                            Arrays.asList(
                                    ContentResolver.SCHEME_FILE,
                                    ContentResolver.SCHEME_ANDROID_RESOURCE,
                                    ContentResolver.SCHEME_CONTENT)));
    public final UriFetcherFactory<Data> fetcherFactory;

    public UriLoader(UriFetcherFactory<Data> fetcherFactory) {
        this.fetcherFactory = fetcherFactory;
    }

    @Override
    public LoadData<Data> buildLoadData(@NonNull Uri model, int width, int height,
                                        @NonNull Options options) {
        // A fresh fetcher is made per request, and width, height and options are ignored, so the
        // source key depends only on the Uri.
        return new LoadData<>(new ObjectKey(model), fetcherFactory.createFetcher(model));
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // getScheme returns null for a relative Uri, and contains(null) on this set is false, so
        // such Uris are not handled.
        return SCHEMES.contains(uri.getScheme());
    }

    /**
     * Creates a {@link DataFetcher} for a given {@link Uri}.
     */
    public interface UriFetcherFactory<Data> {
        /**
         * Called once per buildLoadData call with the Uri being loaded; the returned fetcher is
         * what Glide runs to open the data.
         */
        DataFetcher<Data> createFetcher(Uri uri);
    }

    /**
     * Loads {@link InputStream}s from {@link Uri}s.
     */
    public static class StreamUriLoaderFactory implements
            UriLoader.UriFetcherFactory<InputStream>,
            ModelLoaderFactory<Uri, InputStream> {
        public final ContentResolver contentResolver;

        public StreamUriLoaderFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Passes itself as the fetcher factory, so the built loader keeps a reference to this
            // factory and its ContentResolver; multiFactory is not consulted.
            return new UriLoader<>(this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public DataFetcher<InputStream> createFetcher(Uri uri) {
            // Opens the Uri as an InputStream through the ContentResolver stored at construction.
            return new StreamLocalUriFetcher(contentResolver, uri);
        }

    }

    /**
     * Loads {@link ParcelFileDescriptor}s from {@link Uri}s.
     */
    public static class ParcelFileDescriptorUriLoaderFactory implements
            UriLoader.UriFetcherFactory<ParcelFileDescriptor>,
            ModelLoaderFactory<Uri, ParcelFileDescriptor> {
        public final ContentResolver contentResolver;

        public ParcelFileDescriptorUriLoaderFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @NonNull
        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new UriLoader<>(this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> createFetcher(Uri uri) {
            // Yields a ParcelFileDescriptor for the Uri, for decoders that read from a file
            // descriptor instead of a stream.
            return new FileDescriptorLocalUriFetcher(
                    contentResolver, uri);
        }
    }

    /**
     * Loads {@link AssetFileDescriptor}s from {@link Uri}s.
     */
    public static final class AssetFileDescriptorUriLoaderFactory implements
            UriFetcherFactory<AssetFileDescriptor>,
            ModelLoaderFactory<Uri, AssetFileDescriptor> {
        public final ContentResolver contentResolver;

        public AssetFileDescriptorUriLoaderFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher<AssetFileDescriptor> createFetcher(Uri uri) {
            // Yields an AssetFileDescriptor, which can describe an offset and length within a
            // larger file.
            return new AssetFileDescriptorLocalUriFetcher(contentResolver, uri);
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new UriLoader<>(this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

}
