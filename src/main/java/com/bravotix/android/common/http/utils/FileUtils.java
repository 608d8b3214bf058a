package com.bravotix.android.common.http.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与SD卡工具类. A folder name that does not start with "/" is relative to the external
 * storage root.
 */
public class FileUtils {

    /**
     * 检测SD卡是否可用
     */
    public static boolean checkSDcard() {
        // Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder &lt;external root&gt;/folderName, created if missing.
     */
    public static File getSaveFolder(String folderName) {
        File file = new File(Environment.getExternalStorageDirectory(), folderName);
        // The mkdirs result is not checked, so the File is returned even when the folder could not
        // be created.
        file.mkdirs();
        return file;
    }

    /**
     * Absolute path of getSaveFolder(folderName).
     */
    public static String getSavePath(String folderName) {
        return getSaveFolder(folderName).getAbsolutePath();
    }

    /**
     * The file fileName in folderPath (absolute, or relative to the external root). The folder is
     * created; the file itself is not.
     */
    public static File getSaveFile(String folderPath, String fileName) {
        File folder;
        // A leading separator marks an absolute path; anything else goes under the external
        // storage root.
        if (folderPath.startsWith(File.separator)) {
            folder = new File(folderPath);
            folder.mkdirs();
        } else {
            folder = getSaveFolder(folderPath);
        }
        return new File(folder, fileName);
    }

    /**
     * Writes data to the file fileName in folderPath, replacing it.
     */
    public static void saveFileCache(byte[] data, String folderPath, String fileName) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file. Errors are only printed, so the caller
            // cannot tell whether the write succeeded.
            out = new FileOutputStream(getSaveFile(folderPath, fileName));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Writes the bitmap to filePath as a JPEG; true when it was written.
     */
    public static boolean bitmapToFile(Bitmap bitmap, String filePath) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            // Quality 100 is the highest JPEG quality. JPEG keeps no alpha, so transparent pixels
            // do not survive. close in finally runs after compress has produced the return value.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * The file behind a gallery content:// Uri (MediaStore data column) or a file:// Uri.
     * A content Uri without a data column falls back to the Uri's path.
     */
    public static File uri2File(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the column is absent, and moveToFirst is false on
                // an empty cursor; either case falls through to the Uri path.
                if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
                    return new File(cursor.getString(index));
                }
            } finally {
                cursor.close();
            }
        }
        // For a content Uri this path is the Uri's own path, which need not name a real file.
        return new File(uri.getPath());
    }

    /** The stream's whole text (UTF-8); the stream is closed. */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is buffered in memory, read 4096 bytes at a time.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }

    /**
     * Accepts null so callers can use it in finally when the stream was never opened.
     */
    private static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
