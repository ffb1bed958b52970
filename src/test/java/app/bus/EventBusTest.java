/*
 * One test runs a fresh app.bus EventBus, used here as a registry of Glide ResourceDecoders under
 * string keys, through register, registerFirst, getConverters, getRegisteredClasses and
 * reorderKeys, and checks the order of each lookup.
 */
package app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The decoder registry: lookups follow the key order, and registerFirst/reorderKeys change it. */
public class EventBusTest {

    /**
     * The stub accepts every source and decodes to null; the assertions compare the decoders only
     * by identity.
     */
    private static <T, R> ResourceDecoder<T, R> decoder() {
        return new ResourceDecoder<T, R>() {
            @Override
            public boolean handles(T source, Options options) {
                return true;
            }

            @Override
            public Resource<R> decode(T source, int width, int height, Options options) {
                return null;
            }
        };
    }

    @Test
    public void lookupsFollowKeyOrderAndMatchSupertypeInSubtypeOut() {
        EventBus bus = new EventBus();
        ResourceDecoder<Object, String> a = decoder();
        ResourceDecoder<Object, String> first = decoder();
        ResourceDecoder<CharSequence, StringBuilder> b = decoder();
        // k1 is registered before k2, so k1 comes first in the key order.
        bus.register("k1", a, Object.class, String.class);
        bus.register("k2", b, CharSequence.class, StringBuilder.class);
        // registerFirst places first ahead of a within key k1.
        bus.registerFirst("k1", first, Object.class, String.class);
        // An Integer source can never match a String lookup, so this decoder appears in none of
        // the results below.
        bus.register("k1", decoder(), Integer.class, String.class);

        // A String source matches the Object and CharSequence entries, and String and
        // StringBuilder are both CharSequence; the order is k1 (first, then a), then k2 (b).
        assertEquals(Arrays.asList(first, a, b), bus.getConverters(String.class, CharSequence.class));
        // Each result class is listed once, even though two k1 decoders produce String.
        assertEquals(Arrays.asList(String.class, StringBuilder.class),
                bus.getRegisteredClasses(String.class, CharSequence.class));
        // No entry produces a Number, so the lookup is empty.
        assertTrue(bus.getConverters(String.class, Number.class).isEmpty());

        // The listed keys move to the front in the order given, including the unknown "new"; the
        // unlisted k1 follows them.
        bus.reorderKeys(Arrays.asList("k2", "new"));
        assertEquals(Arrays.asList("k2", "new", "k1"), bus.keys);
        List<ResourceDecoder<String, CharSequence>> reordered =
                bus.getConverters(String.class, CharSequence.class);
        // With k2 first, b now comes ahead of the k1 decoders, which keep their own order.
        assertEquals(Arrays.asList(b, first, a), reordered);
    }
}
