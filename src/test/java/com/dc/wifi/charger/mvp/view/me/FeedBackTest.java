/*
 * Drives the feedback screen under Robolectric against a StubServer started before each test, with
 * a user and two chargers already stored. open fills the form, pickAll walks PictureSelector's
 * album to attach every image put in MediaStoreStub.IMAGES, and submit sends the report. Three
 * tests check the toast, whether the activity finishes and the report the server recorded. The
 * fourth calls FeedBackPresenter directly through an OkHttp interceptor that keeps each request,
 * so the multipart part names, order, content types and sizes can be checked.
 */
package com.dc.wifi.charger.mvp.view.me;

import static com.dc.wifi.charger.TestSupport.EMAIL;
import static com.dc.wifi.charger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.TestSupport;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.UserInfo;
import com.dc.wifi.charger.mvp.view.me.activity.FeedBackActivity;
import com.dc.wifi.charger.mvp.view.me.interf.IFeedBack;
import com.dc.wifi.charger.mvp.view.me.presenter.FeedBackPresenter;
import com.dc.wifi.charger.retrofit.RetrofitFactory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.view.ImagePreviewActivity;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Buffer;
import stubs.media.MediaStoreStub;
import stubs.server.StubServer;

/**
 * Feedback, opened as the Me page opens it, for a signed-in user with two chargers: photos are
 * picked in PictureSelector's own album, which lists the files of the media store stand-in. Then
 * the multipart request FeedBackPresenter builds.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    /**
     * Two charger addresses stored for the user; allMac is expected to list them in this order,
     * each followed by a comma.
     */
    private static final String MAC_1 = "84:F7:03:13:A2:F4";
    private static final String MAC_2 = "84:F7:03:0B:5C:19";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Runs after the server is up, so every test starts with the user and both chargers
        // stored.
        storeUserWithChargers();
    }

    @After
    public void tearDown() {
        // IMAGES is static and shared by all tests, so it is emptied here; otherwise photos added
        // in one test would appear in the next test's album.
        MediaStoreStub.IMAGES.clear();
        TestSupport.stop(server);
    }

    /** The state the Me page leaves: a stored user and that user's chargers in the DAO. */
    private static void storeUserWithChargers() {
        Gson gson = new Gson();
        // The user's userId, 1001, is the same userId that both chargers below carry.
        MainModel.getInstance().setUserInfo(gson.fromJson(
                "{\"userId\":\"1001\",\"ssid\":\"s\",\"email\":\"" + EMAIL + "\"}", UserInfo.class));
        // The chargers go in as MAC_1, MAC_2, the order in which the allMac assertions expect them
        // back.
        ChargerInfoDao.getInstance().replaceAll(Arrays.asList(
                gson.fromJson("{\"mac\":\"" + MAC_1 + "\",\"userId\":\"1001\",\"createTime\":\"2024-04-12 18:40:00\"}", ChargerInfo.class),
                gson.fromJson("{\"mac\":\"" + MAC_2 + "\",\"userId\":\"1001\",\"createTime\":\"2024-03-01 09:15:00\"}", ChargerInfo.class)));
    }

    /** A small PNG of random pixels (over PictureSelector's 1 KB floor) in the app's cache dir. */
    private static File photo(String name) throws Exception {
        // Random opaque pixels compress poorly as PNG, so 24 by 24 pixels keep the file over the
        // floor named above: the raw colour data alone is 24 * 24 * 3 = 1728 bytes.
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        // Seeded by the name, so a name gives the same pixels on every run and different names get
        // different seeds.
        Random random = new Random(name.hashCode());
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 24; y++) {
                // 0xff000000 sets full alpha, and nextInt(0xffffff) gives the RGB bits, from 0 to
                // 0xfffffe.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        File file = new File(MyApp.getApp().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Builds the activity from an explicit intent and runs it through setup (create, start,
     * resume), then fills content, email and tel, which the tests read back from the server's
     * report.
     */
    private FeedBackActivity open(String content) {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(MyApp.getApp(), FeedBackActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.content)).setText(content);
        ((EditText) screen.findViewById(R.id.email)).setText("user@example.com");
        ((EditText) screen.findViewById(R.id.tel)).setText("+49 170 1234567");
        return screen;
    }

    /** Taps "+ Photo", ticks every photo of the album and taps PictureSelector's send button. */
    private void pickAll(FeedBackActivity screen) {
        // Both storage permissions are granted on the application before the picker is started
        // from it below.
        shadowOf(MyApp.getApp()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaStoreStub under the media authority, so the album's queries reach it and
        // list the files in IMAGES.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        screen.findViewById(R.id.add_photo).performClick();
        // Robolectric records the started intent without launching it, so the test checks its
        // target and builds the picker from that intent itself.
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(PictureSelectorWeChatStyleActivity.class.getName(), album.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(PictureSelectorWeChatStyleActivity.class, album).setup().get();
        RecyclerView grid = picker.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        int photos = MediaStoreStub.IMAGES.size();
        // The grid holds a camera tile ahead of the photos, so with two photos the test waits for
        // an item count of 3.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == photos + 1); // + camera
        // Measured and laid out by hand so the RecyclerView creates its child views; before a
        // layout pass getChildAt has no children to return.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        // Starts at 1 to skip the camera tile at child 0, so child i holds photo i.
        for (int i = 1; i <= photos; i++) {
            grid.getChildAt(i).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        }
        // Taps the picker's send button and then waits until the feedback screen's photos row
        // holds one thumbnail per picked photo.
        picker.findViewById(com.luck.picture.lib.R.id.picture_right).performClick();
        LinearLayout thumbs = screen.findViewById(R.id.photos);
        waitFor(() -> thumbs.getChildCount() == photos);
    }

    /**
     * Matches the string against the message view of every shown toast that has a view, then falls
     * back to the latest toast's text for toasts shown without one.
     */
    private static boolean toastShown(int text) {
        String wanted = MyApp.getApp().getString(text);
        for (Toast toast : shadowOf(MyApp.getApp()).getShownToasts()) {
            TextView message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            if (message != null && wanted.contentEquals(message.getText())) {
                return true;
            }
        }
        return wanted.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendWithTextAndTwoPhotos() throws Exception {
        File one = photo("one.png");
        File two = photo("two.png");
        MediaStoreStub.IMAGES.addAll(Arrays.asList(one, two));
        FeedBackActivity screen = open("Charger stops at 80%");
        pickAll(screen);

        ((LinearLayout) screen.findViewById(R.id.photos)).getChildAt(1).performClick();
        // Tapping the second thumbnail must open the image preview at index 1, so the preview
        // index follows the thumbnail's position.
        assertEquals(ImagePreviewActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ImagePreview.getInstance().getIndex());

        screen.findViewById(R.id.submit).performClick();
        // The screen finishes only after a successful send, so the report is read only after that.
        waitFor(screen::isFinishing);
        assertTrue(toastShown(R.string.feedback_sent));
        List<JsonObject> reports = server.state().reports();
        assertEquals(1, reports.size());
        JsonObject fields = reports.get(0).getAsJsonObject("fields");
        assertEquals("Charger stops at 80%", fields.get("content").getAsString());
        assertEquals("user@example.com", fields.get("email").getAsString());
        assertEquals("+49 170 1234567", fields.get("tel").getAsString());
        // Every MAC is followed by a comma, the last one included, so the value is MAC_1, a comma,
        // MAC_2 and a trailing comma.
        assertEquals(MAC_1 + "," + MAC_2 + ",", fields.get("allMac").getAsString());
        JsonArray photos = reports.get(0).getAsJsonArray("photos");
        List<Long> sizes = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            sizes.add(photos.get(i).getAsJsonObject().get("size").getAsLong());
        }
        // The server's order of photo parts isn't asserted, so the sorted sizes are compared with
        // the two file lengths, smaller first.
        Collections.sort(sizes);
        List<Long> expected = Arrays.asList(Math.min(one.length(), two.length()), Math.max(one.length(), two.length()));
        assertEquals(expected, sizes);
    }

    @Test
    public void sendWithoutPhotos() {
        FeedBackActivity screen = open("Please add a dark mode");
        screen.findViewById(R.id.submit).performClick();
        waitFor(screen::isFinishing);

        assertTrue(toastShown(R.string.feedback_sent));
        JsonObject report = server.state().reports().get(0);
        assertEquals("Please add a dark mode", report.getAsJsonObject("fields").get("content").getAsString());
        assertEquals(0, report.getAsJsonArray("photos").size());
    }

    @Test
    public void serverErrorKeepsTextForAnotherTry() {
        // Arranges a 500 answer for the next reportInterface request, so this send fails.
        server.failNext("reportInterface", 500);
        FeedBackActivity screen = open("App crashes on start");
        screen.findViewById(R.id.submit).performClick();
        waitFor(() -> toastShown(R.string.feedback_failed));

        // After the failure the screen stays open, the typed text is kept for a retry, and the
        // server stores no report.
        assertFalse(screen.isFinishing());
        assertEquals("App crashes on start", ((EditText) screen.findViewById(R.id.content)).getText().toString());
        assertTrue(server.state().reports().isEmpty());
    }

    @Test
    public void presenterSendsNamedTextPartsTheMacsAndPhotoFiles() throws Exception {
        File one = photo("one.png");
        List<Request> sent = new CopyOnWriteArrayList<>();
        // Swaps in a Retrofit whose OkHttp client records each request before passing it on; the
        // finally block sets mRetrofit1 back to null even if the wait fails.
        RetrofitFactory.mRetrofit1 = RetrofitFactory.retrofit1().newBuilder().client(new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    return chain.proceed(chain.request());
                }).build()).build();
        // A one-slot array because the anonymous view can only write through an effectively final
        // holder; null means no result has arrived yet.
        Boolean[] result = new Boolean[1];
        try {
            // Only result records anything; the loading and state callbacks are left empty.
            new FeedBackPresenter(new IFeedBack() {
                public void result(boolean success) {
                    result[0] = success;
                }
                public void showLoading(String msg) {
                }
                public void showContent() {
                }
                public void showError() {
                }
                public void showEmpty() {
                }
                public void showNoNetwork() {
                }
            }).submit("Text", "a@b.c", "123", Arrays.asList(one.getAbsolutePath()));
            waitFor(() -> result[0] != null);
        } finally {
            RetrofitFactory.mRetrofit1 = null;
        }

        Map<String, String> texts = new LinkedHashMap<>();
        for (MultipartBody.Part part : ((MultipartBody) sent.get(0).body()).parts()) {
            String disposition = part.headers().get("Content-Disposition");
            // Parts with a filename are photos; all other parts are text fields.
            if (disposition.contains("filename=")) {
                assertEquals("form-data; name=\"photos\"; filename=\"one.png\"", disposition);
                assertEquals("multipart/form-data", part.body().contentType().toString());
                // The part's length equals the file's length, so the file is sent whole.
                assertEquals(one.length(), part.body().contentLength());
            } else {
                assertEquals("text/plain; charset=utf-8", part.body().contentType().toString());
                Buffer value = new Buffer();
                part.body().writeTo(value);
                // The greedy regex keeps what lies between the last name=" and the closing quote,
                // so form-data; name="content" gives content; the LinkedHashMap keeps the parts in
                // request order.
                texts.put(disposition.replaceAll(".*name=\"(.*)\"", "$1"), value.readUtf8());
            }
        }
        // Checks the exact order of all ten text parts, not just that they are present.
        assertEquals(Arrays.asList("method", "content", "appVm", "osType", "osVm", "email", "tel", "typeCode", "mac", "allMac"),
                new ArrayList<>(texts.keySet()));
        assertEquals("uploadReport", texts.get("method"));
        assertEquals("Text", texts.get("content"));
        assertEquals("a@b.c", texts.get("email"));
        assertEquals("123", texts.get("tel"));
        assertEquals(MAC_1 + "," + MAC_2 + ",", texts.get("allMac"));
        // The captured request also reached the server, which stored exactly one photo.
        assertEquals(1, server.state().reports().get(0).getAsJsonArray("photos").size());
    }
}
