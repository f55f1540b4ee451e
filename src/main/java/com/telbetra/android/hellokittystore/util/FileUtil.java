/*
 * Copies a remote image to external storage in 1 KB chunks, using AsyncImageLoader.openUrl so it
 * gets the same timeouts. Any failure is reported only as false.
 */
package com.telbetra.android.hellokittystore.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Downloads imageUrl into directory + fileName under the external storage root, making the
	 * folders. Returns false on any failure.
	 */
	public boolean writeImageUrl(String imageUrl, String fileName, String directory) {
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), directory);
			// The result is ignored; if the folder cannot be made, opening the output file throws
			// and the method returns false.
			folder.mkdirs();
			InputStream in = AsyncImageLoader.openUrl(imageUrl);
			OutputStream out = new FileOutputStream(new File(folder, fileName));
			byte[] data = new byte[1024];
			int count;
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
