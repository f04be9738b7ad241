package com.fenrinor.youyou.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the picture pick and crop flow.
 */
public class FileUtils {
	/**
	 * Copies the bytes behind a content Uri of another app into a file served by our own
	 * FileProvider, so the crop screen can be granted access to it.
	 */
	public static void copyFileFromProviderToSelfProvider(Context ctx, Uri source, Uri target) throws IOException {
		ContentResolver resolver = ctx.getContentResolver();
		InputStream in = resolver.openInputStream(source);
		OutputStream out = resolver.openOutputStream(target);
		if (in == null || out == null) {
			throw new IOException("cannot open " + source + " or " + target);
		}
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
