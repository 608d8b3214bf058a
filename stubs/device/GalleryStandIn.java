/*
 * Stand-in for the phone's gallery (the media store, which can't be had here): a content provider
 * under the "media" authority that knows the image files added to it. A query of the images
 * (MediaStore.Images.Media.EXTERNAL_CONTENT_URI) lists them oldest first with their data column
 * (the file's path) and MIME type; a query of one image's Uri (what a gallery pick returns) gives
 * that image. Tests and the start command register it with Robolectric.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryStandIn extends ContentProvider {

    private static final List<File> IMAGES = new ArrayList<File>();

    /** Adds an image file; the Uri returned is the one a gallery pick of it gives. */
    public static synchronized Uri add(File image) {
        IMAGES.add(image);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGES.size());
    }

    public static synchronized void clear() {
        IMAGES.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // sortOrder is ignored, so rows always come oldest first.
        String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media.DATA };
        MatrixCursor cursor = new MatrixCursor(columns);
        synchronized (GalleryStandIn.class) {
            long id = -1;
            try {
                id = ContentUris.parseId(uri);
            } catch (RuntimeException notOne) {
                // the whole collection
            }
            for (int i = 0; i < IMAGES.size(); i++) {
                File image = IMAGES.get(i);
                String type = image.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
                // The selection text is ignored, and an image is kept when any selectionArgs entry
                // equals its MIME type. The media store evaluates the selection itself.
                boolean wanted = id > 0 ? id == i + 1 : selectionArgs == null || java.util.Arrays.asList(selectionArgs).contains(type);
                if (!wanted) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    if (MediaStore.Images.Media.DATA.equals(columns[c])) {
                        row[c] = image.getAbsolutePath();
                    } else if (MediaStore.Images.Media.MIME_TYPE.equals(columns[c])) {
                        row[c] = type;
                    } else if (MediaStore.Images.Media._ID.equals(columns[c])) {
                        row[c] = i + 1;
                    }
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
