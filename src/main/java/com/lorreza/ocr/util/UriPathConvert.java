/*
 * Turns a picked picture's Uri into a file path. File Uris return their own path and schemes other
 * than content return null. A content Uri is resolved through its document id when it is a
 * document Uri, or through its own DATA column otherwise. When that yields nothing,
 * FileProvider7.uriToFileApiQ supplies a file instead. getDataColumn holds the single query, and
 * it returns null rather than throwing so that the fallback can still run.
 */
package com.lorreza.ocr.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path of a picked picture's Uri.
 */
public class UriPathConvert {

    /**
     * The path of a file Uri, a storage or image document Uri or a media Uri; other content is copied into a file
     * (see FileProvider7.uriToFileApiQ). Null when nothing can be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The path is returned as given, without checking that the file exists.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // A scheme such as http returns null with no copy attempt.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else {
            path = getDataColumn(context, uri, null, null);
        }
        // Any exception from the copy, including a null File, is logged and leaves the result
        // null.
        if (path == null) {
            try {
                path = FileProvider7.uriToFileApiQ(context, uri).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        // A storage id such as "primary:DCIM/a.jpg" splits into the volume "primary" and the
        // relative path "DCIM/a.jpg", giving the external storage root plus "/DCIM/a.jpg".
        String[] split = docId.split(":");
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // Only the primary volume is mapped; other volumes return null and so go to the copy.
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1
                && "image".equals(split[0])) {
            // An id such as "image:42" is looked up as the row with _ID 42 in the external images
            // table; other media types return null.
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider has no DATA column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // a provider without that column or that refuses the query: the caller copies instead
        } finally {
            // The finally block closes the cursor on every path, including the early return inside
            // the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
