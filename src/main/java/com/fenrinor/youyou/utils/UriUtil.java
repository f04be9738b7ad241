/*
 * Turns a picked file's Uri into a filesystem path according to its kind. Document Uris are split
 * on their id's type prefix and routed by provider authority. Content Uris are looked up in the
 * media DATA column, and file Uris give their own path. Any Uri it cannot map gives null.
 */
package com.fenrinor.youyou.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a picked file's Uri (file, media, or a KitKat documents Uri).
 */
public class UriUtil {
	public static String getImageAbsolutePath(Context ctx, Uri uri) {
		if (ctx == null || uri == null) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(ctx, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// A document id has the form "type:rest"; for example, "image:42" splits into "image"
			// and "42".
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is mapped; ids on any other volume fall through to null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// Downloads ids prefixed with "raw:" already hold the path after those four
				// characters.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.valueOf(docId));
					return getDataColumn(ctx, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				// The type prefix picks the media table; any prefix other than video or audio is
				// looked up among images.
				Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// Selects the row whose _ID is the number after the colon.
				return getDataColumn(ctx, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(ctx, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Reads the DATA column of the first matching row. A failed query or an empty result gives
	 * null, and the cursor is closed in every case.
	 */
	private static String getDataColumn(Context ctx, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
