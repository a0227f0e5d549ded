package com.lorreza.ocr.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * File Uris that other apps may open (the app's FileProvider from Android 10 on, where the crop
 * callers take the output back through uriToFileApiQ; a plain file Uri before, whose path they
 * read), and the way back from a content Uri to a file.
 */
public class FileProvider7 {

    private static final String AUTHORITY = "com.lorreza.ocr.fileprovider";

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The file behind the Uri: a file Uri or one of this app's FileProvider Uris gives its own
     * file; any other content is copied into a new file under ocr/camera.
     */
    public static File uriToFileApiQ(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("no uri");
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File own = getOwnFile(context, uri);
        if (own != null) {
            return own;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment() + ".jpg";
        }
        String folder = UiUtil.getSdPath(context) + "/ocr/camera/";
        FileUtil.mkDirs(folder);
        File file = new File(folder, System.currentTimeMillis() + "_" + name);
        InputStream is = resolver.openInputStream(uri);
        if (is == null) {
            throw new FileNotFoundException(uri.toString());
        }
        FileUtil.copy(is, file);
        return file;
    }

    /**
     * Finds the file of one of this app's FileProvider Uris again among the roots that
     * res/xml/file_paths.xml shares; null for any other Uri.
     */
    private static File getOwnFile(Context context, Uri uri) {
        if (!AUTHORITY.equals(uri.getAuthority()) || uri.getPathSegments().size() < 2) {
            return null;
        }
        String path = uri.getPath();
        String relative = path.substring(path.indexOf('/', 1) + 1);
        File[] roots = {Environment.getExternalStorageDirectory(), context.getExternalFilesDir(null),
                context.getFilesDir(), context.getCacheDir()};
        for (File root : roots) {
            if (root == null) {
                continue;
            }
            File file = new File(root, relative);
            try {
                if (uri.equals(FileProvider.getUriForFile(context, AUTHORITY, file))) {
                    return file;
                }
            } catch (IllegalArgumentException e) {
                // not under a shared root
            }
        }
        return null;
    }
}
