/*
 * Keeps Glide ResourceDecoder converters grouped under string keys and finds the ones that fit an
 * input and output class. Entries go into per-key lists through getOrCreateEntries. Lookups walk
 * keys in order, then each key's list in order, so key order sets priority across groups and
 * registerFirst sets it inside one group. reorderKeys moves keys but never entries, and all
 * methods lock on the instance.
 */
package app.bus;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.ResourceDecoder;

public class EventBus
{
    public final List<String> keys = new ArrayList<>();
    public final Map<String, List<Entry<?, ?>>> entriesByKey = new HashMap<>();
    public synchronized <T, R> void register(@NonNull String key,
                                             @NonNull ResourceDecoder<T, R> converter,
                                             @NonNull Class<T> inputClass,
                                             @NonNull Class<R> outputClass) {
        List<Entry<?, ?>> entries = getOrCreateEntries(key);
        entries.add(new Entry<>(inputClass, outputClass, converter));
    }

    @NonNull
    public synchronized <T, R> List<ResourceDecoder<T, R>> getConverters(@NonNull Class<T> inputClass,
                                                                   @NonNull Class<R> outputClass) {
        List<ResourceDecoder<T, R>> converters = new ArrayList<>();
        // Keys without an entry list are skipped; reorderKeys can add such keys.
        for (String key : keys) {
            List<Entry<?, ?>> entries = entriesByKey.get(key);
            if (entries == null) {
                continue;
            }
            for (Entry<?, ?> entry : entries) {
                if (entry.matches(inputClass, outputClass)) {
                    // The cast holds because matches requires the entry's input to be a supertype
                    // of inputClass and its output a subtype of outputClass.
                    @SuppressWarnings("unchecked")
                    ResourceDecoder<T, R> converter = (ResourceDecoder<T, R>) entry.converter;
                    converters.add(converter);
                }
            }
        }
        return converters;
    }

    @NonNull
    public final synchronized List<Entry<?, ?>> getOrCreateEntries(@NonNull String key) {
        // keys stays free of repeats, so a key registered many times is visited once per lookup.
        if (!keys.contains(key)) {
            keys.add(key);
        }
        List<Entry<?, ?>> entries = entriesByKey.get(key);
        if (entries == null) {
            entries = new ArrayList<>();
            entriesByKey.put(key, entries);
        }
        return entries;
    }

    @NonNull
    public synchronized <T, R> List<Class<R>> getRegisteredClasses(@NonNull Class<T> inputClass,
                                                                   @NonNull Class<R> outputClass) {
        List<Class<R>> outputClasses = new ArrayList<>();
        for (String key : keys) {
            List<Entry<?, ?>> entries = entriesByKey.get(key);
            if (entries == null) {
                continue;
            }
            for (Entry<?, ?> entry : entries) {
                // This uses the same match rule as getConverters, and the contains check means two
                // converters producing the same class give one item.
                if (entry.matches(inputClass, outputClass) && !outputClasses.contains(entry.outputClass)) {
                    @SuppressWarnings("unchecked")
                    Class<R> outputClassItem = (Class<R>) entry.outputClass;
                    outputClasses.add(outputClassItem);
                }
            }
        }
        return outputClasses;
    }

    public synchronized <T, R> void registerFirst(@NonNull String key,
                                                  @NonNull ResourceDecoder<T, R> converter,
                                                  @NonNull Class<T> inputClass,
                                                  @NonNull Class<R> outputClass) {

        List<Entry<?, ?>> entries = getOrCreateEntries(key);
        // Index 0 only puts this ahead of the key's own entries; entries under keys earlier in
        // keys still come first.
        entries.add(0, new Entry<>(inputClass, outputClass, converter));
    }

    /**
     * Rebuilds keys as priorityKeys in their given order, then the old keys not named there in
     * their old order: [a, b, c] with [c, x] becomes [c, x, a, b]. The copy is needed because keys
     * is cleared before the old order is read again.
     */
    public synchronized void reorderKeys(@NonNull List<String> priorityKeys) {
        List<String> oldKeys = new ArrayList<>(keys);
        keys.clear();
        for (String priorityKey : priorityKeys) {

            keys.add(priorityKey);
        }
        for (String oldKey : oldKeys) {
            if (!priorityKeys.contains(oldKey)) {
                keys.add(oldKey);
            }
        }
    }

    public static class Entry<T, R> {
        public final Class<T> inputClass;
        public final Class<R> outputClass;
        public final ResourceDecoder<T, R> converter;
        public Entry(@NonNull Class<T> inputClass,
              @NonNull Class<R> outputClass,
              ResourceDecoder<T, R> converter) {
            this.inputClass = inputClass;
            this.outputClass = outputClass;
            this.converter = converter;
        }
        /**
         * An entry for Object to String matches a request for Integer to CharSequence, but not one
         * for Object to Integer.
         */
        public boolean matches(@NonNull Class<?> thatInputClass, @NonNull Class<?> thatOutputClass) {
            return inputClass.isAssignableFrom(thatInputClass)
                    && thatOutputClass.isAssignableFrom(outputClass);
        }
    }
}
