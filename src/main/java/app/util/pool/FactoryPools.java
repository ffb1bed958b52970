package app.util.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides factory methods for creating commonly used {@link Pool Pools}.
 */
public final class FactoryPools {
    private static final String TAG = "FactoryPools";

    /**
     * Creates a new {@link FactoryPool} backed by a {@link SynchronizedPool} of the given size
     * and the no-op {@link Resetter}.
     *
     * @param size the maximum number of pooled instances.
     * @param factory See {@link FactoryPool}.
     * @param <T> See {@link FactoryPool}.
     */
    @NonNull
    public static <T extends Poolable> Pool<T> createSynchronizedPool(
            int size, @NonNull Factory<T> factory) {
        // SynchronizedPool makes acquire and release thread-safe; size caps how many idle
        // instances are retained.
        return wrapPool(new SynchronizedPool<T>(size), factory);
    }


    /**
     * Wraps the given pool in a {@link FactoryPool} that uses the no-op {@link Resetter}.

     * @param factory See {@link FactoryPool}.
     * @param <T> See {@link FactoryPool}.
     * @param pool {@link FactoryPool}.
     */
    @NonNull
    public static <T extends Poolable> Pool<T> wrapPool(
            @NonNull Pool<T> pool, @NonNull Factory<T> factory) {
        return newPool(pool, factory, FactoryPools.<T>noOpResetter());
    }


    /**
     * Returns a new synchronized {@link Pool} that holds up to 20 {@link List Lists}.
     *
     * <p>Lists are cleared when they are released to the pool.
     *
     * @param <T> The type of data contained in the cached lists.
     */
    @NonNull
    public static <T> Pool<List<T>> createDefaultListPool() {
        // Holds at most 20 idle lists; any beyond that are dropped when released.
        return createListPool(20);
    }

    /**
     * Returns a new synchronized {@link Pool} of {@link List Lists} with the given size.
     * @param <T> see {@link #createDefaultListPool()}
     * @param size pool size
     */
    @NonNull
    public static <T> Pool<List<T>> createListPool(int size) {
        return newPool(
                new SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        // Clearing on release means every acquirer gets an empty list; ArrayList
                        // keeps its grown capacity, which is what makes reuse worthwhile.
                        object.clear();

                    }
                });
    }

    /**
     * Every pool built here goes through FactoryPool, so acquire falls back to the factory and
     * release always runs the resetter.
     */
    @NonNull
    public static <T> Pool<T> newPool(
            @NonNull Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    /** Returns the no-op {@link Resetter}. */
    @NonNull
    public static <T> Resetter<T> noOpResetter() {
        // One shared instance serves every T; the cast cannot fail at use because reset never
        // touches its argument.
        return (Resetter<T>) NOOP_RESETTER;
    }

    public static final Resetter<Object> NOOP_RESETTER =
         new Resetter<Object>() {
            @Override
            public void reset(@NonNull Object object) {
                // Do nothing.
            }
        };




    /**
     * A pool that creates instances with its {@link Factory} when empty and resets them on release.
     * @param <T>
     */
    public static final class FactoryPool<T> implements Pool<T> {
        public final Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public FactoryPool(@NonNull Pool<T> pool, @NonNull  Factory<T> factory,
                @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // The backing pool returns null when empty, so acquire only yields null if the factory
            // itself returns null.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    new StringBuilder().append("Created new ").append(result.getClass());
                }
            }
            // Non-Poolable types, such as the lists above, skip recycled-state tracking.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setRecycled(false /*isRecycled*/);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // The instance is marked recycled and reset even when the backing pool is full.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true /*isRecycled*/);
            }
            resetter.reset(instance);
            // Returns false when the pool is already at capacity; the instance is then simply not
            // retained.
            return pool.release(instance);
        }
    }


    /** An interface that can verify that an object is or is not currently in the pool. */
    public interface Poolable {
        @NonNull
        StateVerifier getStateVerifier();
    }

    /** A cleaner for objects before they enter the pool. */
    public interface Resetter<T> {

        /**
         * Resets data and state before the object is added to the pool.
         * @param object the object to reset before it enters the pool
         */
        void reset(@NonNull T object);
    }

    /** Creates instances to put in the pool. */
    public interface Factory<T> {
        /** Returns an instance of type T. */
        T create();
    }

}
