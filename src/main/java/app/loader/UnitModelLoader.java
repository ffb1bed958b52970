/*
 * Passes a model through to Glide unchanged as its own data. The loader claims every model and
 * builds a LoadData keyed by the model itself, and its fetcher hands that same object straight to
 * the callback. One shared loader instance and one shared factory instance serve all model types
 * through unchecked casts. The factory's build returns the shared loader rather than creating a
 * new one.
 */
package app.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

public class UnitModelLoader<Model> implements ModelLoader<Model, Model> {
    /**
     * Holds no state, so this single raw instance can be cast to any Model type.
     */
    public static final UnitModelLoader<?> INSTANCE = new UnitModelLoader<>();

    /**
     * 获取实例
     *
     * @param <Model> Model
     * @return UnitModelLoader
     */
    @SuppressWarnings("unchecked")
    public static <Model> UnitModelLoader<Model> getInstance() {
        return (UnitModelLoader<Model>) INSTANCE;
    }

    @Deprecated
    public UnitModelLoader() {
    }

    @Override
    public LoadData<Model> buildLoadData(@NonNull Model model, int width, int height, @NonNull Options options) {
        // The cache key is an ObjectKey of the model, so the model's equals and hashCode decide
        // when two loads share a cached result.
        return new LoadData<>(new ObjectKey(model), new UnitFetcher<>(model));
    }

    @Override
    public boolean handles(@NonNull Model model) {
        return true;
    }

    public static class UnitFetcher<Model> implements DataFetcher<Model> {
        public final Model model;

        public UnitFetcher(Model model) {
            this.model = model;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Class<Model> getDataClass() {
            // Reports the runtime class of the held model, so a subclass instance gives the
            // subclass rather than the declared type.
            return (Class<Model>) model.getClass();
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Model> callback) {
            // Delivers synchronously on the calling thread with nothing opened, which is why
            // cleanup and cancel have nothing to do.
            callback.onDataReady(model);
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        @NonNull
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class UnitModelLoaderFactory<Model> implements ModelLoaderFactory<Model, Model> {
        public static final UnitModelLoaderFactory<?> INSTANCE = new UnitModelLoaderFactory<>();

        @SuppressWarnings({"unchecked", "unused"})
        public static <Model> UnitModelLoaderFactory<Model> getInstance() {
            return (UnitModelLoaderFactory<Model>) INSTANCE;
        }

        @Deprecated
        public UnitModelLoaderFactory() {
        }

        @Override
        @NonNull
        public ModelLoader<Model, Model> build(MultiModelLoaderFactory multiFactory) {
            return UnitModelLoader.getInstance();
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
