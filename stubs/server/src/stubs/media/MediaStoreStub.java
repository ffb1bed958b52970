/*
 * Stand-in for the phone's media store (the "media" content provider behind MediaStore), used by
 * runs and tests under Robolectric, which has none: it lists the image files it is given as the
 * gallery, so PictureSelector's album shows them and can be picked from. Register it with
 * Robolectric.setupContentProvider(MediaStoreStub.class, "media"). Not a real media store: the
 * query's selection is not applied (every listed image is returned), and there are no thumbnails.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreStub extends ContentProvider {

    /** The gallery: content://media/external/images/media/{index + 1} is IMAGES.get(index). */
    public static final List<File> IMAGES = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** external/file and external/images/media list the images; anything else is empty. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        boolean listing = "/external/file".equals(path) || "/external/images/media".equals(path);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; listing && i < IMAGES.size(); i++) {
            File file = IMAGES.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = column(projection[c], i + 1, file);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object column(String name, long id, File file) {
        switch (name) {
            case "_id":
                return id;
            case "_data":
                return file.getAbsolutePath();
            case "mime_type":
                // Every file passes as image/png, whatever its format; the real store gives each
                // file's own type.
                return "image/png";
            case "_size":
                return file.length();
            case "_display_name":
                return file.getName();
            case "bucket_display_name":
                return "Pictures";
            case "bucket_id":
                return 1L;
            case "date_added":
                return file.lastModified() / 1000 + id;
            case "media_type":
                return 1; // MEDIA_TYPE_IMAGE
            default:
                return 0; // width, height, duration, ...
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int index;
        try {
            index = Integer.parseInt(uri.getLastPathSegment()) - 1;
        } catch (NumberFormatException e) {
            throw new FileNotFoundException(uri.toString());
        }
        if (index < 0 || index >= IMAGES.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(IMAGES.get(index), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null is returned; the real store adds the row and returns its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
