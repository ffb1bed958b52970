/*
 * Runs the image-loading parts the way Glide's registry and engine drive them. setUp encodes a 2x2
 * red PNG and serves it from a local HTTP server at /files/red.png; any other path under /files/
 * gets a 404. It also builds a Registry that maps GlideUrl, Uri and String models to data. The
 * load helper asks the registry for the single loader that handles a model, builds its LoadData,
 * runs the fetcher and waits for the callback, so every loader test takes that same path. The
 * remaining tests call the circle transformation, its equality and disk-cache key, and the
 * byte-array resource inside an LruResourceCache directly.
 */
package app.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.signature.ObjectKey;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.net.okhttp.OkHttpStreamFetcher;
import app.resource.ByteArrayResource;
import app.transform.CircleCrop;
import okhttp3.OkHttpClient;

/**
 * The Glide parts from other versions, called as Glide's registry and engine call them: loaders
 * picked by handles() and asked for LoadData, the OkHttp fetcher loading a PNG over HTTP, the
 * circle transformation, and the byte-array resource in Glide's memory cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlidePartsTest {

    /**
     * The application Robolectric provides; it supplies the content resolver for the Uri loader
     * and the bitmap pool for the circle crop.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created fresh in setUp and stopped in tearDown, so each test gets its own server and port.
     */
    private HttpServer server;
    /**
     * The encoded bytes the server sends; every successful load must return exactly these bytes.
     */
    private byte[] png;
    /**
     * Rebuilt for each test, so loaders registered here never leak into another test.
     */
    private Registry registry;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(new int[]{Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2,
                Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, and url() reads it back from getAddress(), so
        // no fixed port can clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            // Only the exact path matches, so a request for none.png falls through to the 404
            // branch.
            boolean found = exchange.getRequestURI().getPath().equals("/files/red.png");
            // A length of -1 tells HttpServer that no body follows, which is why the 404 reply
            // writes nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                exchange.getResponseBody().write(png);
            }
            // Closing the exchange ends the response; the fetcher would otherwise keep waiting for
            // the body to finish.
            exchange.close();
        });
        server.start();
        // GlideUrl -> InputStream through OkHttpStreamFetcher, as Glide's OkHttp integration does.
        ModelLoader<GlideUrl, InputStream> okHttpLoader = new ModelLoader<GlideUrl, InputStream>() {
            // One client is shared by every LoadData this loader builds.
            final OkHttpClient client = new OkHttpClient();

            @Override
            public LoadData<InputStream> buildLoadData(GlideUrl url, int w, int h, Options options) {
                // The GlideUrl itself becomes the source key, which is what the http Uri test
                // compares sourceKey against.
                return new LoadData<>(url, new OkHttpStreamFetcher(client, url));
            }

            @Override
            public boolean handles(GlideUrl url) {
                // Accepting every GlideUrl means a GlideUrl model always resolves to this loader.
                return true;
            }
        };
        // Two Uri loaders are registered. load() asserts that exactly one loader handles a model,
        // so an http Uri and a file Uri must each be claimed by only one of them. The http one
        // yields a GlideUrl key and the file one an ObjectKey.
        registry = new Registry()
                .append(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
                    @Override
                    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                        // The same instance is returned on every build, so the client inside it is
                        // built once per registry.
                        return okHttpLoader;
                    }

                    @Override
                    public void teardown() {
                    }
                })
                .append(Uri.class, InputStream.class, new HttpUriLoader.HttpUriLoaderFactory())
                .append(Uri.class, InputStream.class,
                        new UriLoader.StreamUriLoaderFactory(context.getContentResolver()))
                .append(String.class, String.class, UnitModelLoader.UnitModelLoaderFactory.<String>getInstance());
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    /** Builds the LoadData of the one loader that handles the model, and loads its data. */
    private <M> Object load(M model) throws Exception {
        // The registry returns only the loaders whose handles() accepts the model; asserting one
        // catches two loaders that overlap.
        List<ModelLoader<M, ?>> loaders = registry.getModelLoaders(model);
        assertEquals(1, loaders.size());
        DataFetcher<?> fetcher = loaders.get(0).buildLoadData(model, 2, 2, new Options()).fetcher;
        // The future carries the callback's outcome to the test thread, whichever thread the
        // fetcher calls back on.
        CompletableFuture<Object> result = new CompletableFuture<>();
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<Object>() {
            @Override
            public void onDataReady(Object data) {
                try {
                    // A stream is read fully inside the callback, before cleanup() can close it.
                    // Any other data passes through untouched, which is how the String model comes
                    // back as the very same object.
                    result.complete(data instanceof InputStream ? ((InputStream) data).readAllBytes() : data);
                } catch (Exception e) {
                    result.completeExceptionally(e);
                }
            }

            @Override
            public void onLoadFailed(Exception e) {
                // A failure completes the future normally with the exception as its value, so a
                // caller can cast it and read, for example, the 404 status.
                result.complete(e);
            }
        });
        // The 10-second bound makes a fetcher that never calls back fail with a TimeoutException
        // instead of hanging the run.
        Object data = result.get(10, TimeUnit.SECONDS);
        // Cleanup runs only after the bytes have been copied out of the stream.
        fetcher.cleanup();
        return data;
    }

    @Test
    public void httpUriLoadsThePngThroughTheOkHttpFetcher() throws Exception {
        Uri uri = Uri.parse(url("red.png"));
        assertEquals(new GlideUrl(uri.toString()),
                registry.getModelLoaders(uri).get(0).buildLoadData(uri, 2, 2, new Options()).sourceKey);
        assertArrayEquals(png, (byte[]) load(uri));

        // The server answers 404, the fetcher reports onLoadFailed, and load() returns the
        // HttpException itself.
        HttpException missing = (HttpException) load(Uri.parse(url("none.png")));
        assertEquals(404, missing.getStatusCode());
    }

    @Test
    public void fileUriAndUnitModelsLoadLocally() throws Exception {
        File file = File.createTempFile("red", ".png");
        Files.write(file.toPath(), png);
        Uri uri = Uri.fromFile(file);
        // A file Uri is keyed by an ObjectKey that wraps the Uri, not by a GlideUrl.
        assertEquals(new ObjectKey(uri),
                registry.getModelLoaders(uri).get(0).buildLoadData(uri, 2, 2, new Options()).sourceKey);
        assertArrayEquals(png, (byte[]) load(uri));

        String model = "model";
        // UnitModelLoader hands back the model object itself, so identity and not just equality
        // holds.
        assertSame(model, load(model));
    }

    @Test
    public void circleCropGivesABorderedCircleOnTheShorterSide() {
        // With a 200x100 source the shorter side is 100, and the checks expect a 100x100 circle
        // even though 50x50 was requested.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Resource<Bitmap> out = new CircleCrop(4f, Color.BLUE).transform(context,
                BitmapResource.obtain(source, Glide.get(context).getBitmapPool()), 50, 50);

        Bitmap circle = out.get();
        assertEquals(100, circle.getWidth());
        assertEquals(100, circle.getHeight());
        // The point (2,2) lies in the corner outside the circle, so it stays transparent.
        assertEquals(Color.TRANSPARENT, circle.getPixel(2, 2));
        assertEquals(Color.RED, circle.getPixel(50, 50));
        // The point (50,1) sits within the 4-pixel border at the top edge, so it takes the border
        // colour rather than the source red.
        assertEquals(Color.BLUE, circle.getPixel(50, 1));
    }

    /** The digest Glide files a transformation's output under on disk. */
    private static byte[] diskKey(CircleCrop crop) throws Exception {
        // A fresh digest on each call keeps the two keys being compared independent of each other.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        crop.updateDiskCacheKey(digest);
        return digest.digest();
    }

    @Test
    public void circleCropsWithOtherBordersAreCachedApart() throws Exception {
        CircleCrop blue = new CircleCrop(4f, Color.BLUE);
        // The same width and colour must give equal objects, equal hashes and equal disk keys, or
        // Glide would cache identical crops apart.
        assertEquals(blue, new CircleCrop(4f, Color.BLUE));
        assertEquals(blue.hashCode(), new CircleCrop(4f, Color.BLUE).hashCode());
        assertArrayEquals(diskKey(blue), diskKey(new CircleCrop(4f, Color.BLUE)));
        // A different width or a different colour must make the crops unequal; for colour the disk
        // key is checked to differ as well.
        assertNotEquals(blue, new CircleCrop(2f, Color.BLUE));
        assertNotEquals(blue, new CircleCrop(4f, Color.RED));
        assertFalse(Arrays.equals(diskKey(blue), diskKey(new CircleCrop(4f, Color.RED))));
    }

    @Test
    public void byteArrayResourceIsSizedByItsBytesInGlidesMemoryCache() {
        // The maximum size is 10, and each entry counts its byte length. Two 6-byte entries make
        // 12, so putting the second evicts the first and leaves 6.
        LruResourceCache cache = new LruResourceCache(10);
        ByteArrayResource first = new ByteArrayResource(new byte[6]);
        Resource<?>[] evicted = new Resource<?>[1];
        // The listener records whichever resource the cache removes, so the test can check which
        // entry was evicted.
        cache.setResourceRemovedListener(resource -> evicted[0] = resource);
        cache.put(new ObjectKey("first"), first);
        cache.put(new ObjectKey("second"), new ByteArrayResource(new byte[6]));

        assertSame(first, evicted[0]);
        assertEquals(6, cache.getCurrentSize());
        assertTrue(cache.contains(new ObjectKey("second")));
    }
}
