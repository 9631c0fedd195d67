/*
 * Turns the three Uri shapes that a picker or camera returns into a file path: a file Uri
 * directly, a documents-provider Uri through its document id, and any other content Uri through a
 * query of the _data column. The checks run in that order, so a document Uri never reaches the
 * generic content branch.
 */
package com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a picker or camera Uri to a file path.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * file: gives its path, image media and external-storage documents their file, content: the
     * MediaStore _data column. Anything else gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Splits at the first colon only, so a document id such as primary:DCIM/a.jpg gives
            // the volume or type and then the rest. For the primary volume, that rest is the path
            // below external storage.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                    && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null, and getColumnIndexOrThrow throws
            // IllegalArgumentException if the provider has no _data column. The cursor is closed
            // either way.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            cursor.close();
        }
    }
}
