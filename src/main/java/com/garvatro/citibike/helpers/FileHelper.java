/*
 * Static helpers for reading and writing text. loadTextFile drains any stream into a UTF-8 string.
 * The internal-storage pair opens app-private files through the Context. They report failure by
 * returning null or false instead of throwing, and they close their own streams through close().
 */
package com.garvatro.citibike.helpers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {

	/**
	 * Closes the stream if there is one; a failure to close is only printed.
	 */
	public static void close(Closeable stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller's stream is not closed here; the caller keeps ownership of it.
	 */
	public static String loadTextFile(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (;;) {
			// The loop reads in 4 KB chunks until read reports end of stream (−1). A zero-length
			// read also stops it.
			int rsz = inputStream.read(buffer);
			if (rsz <= 0)
				break;
			byteOutputStream.write(buffer, 0, rsz);
		}
		return new String(byteOutputStream.toByteArray(), "UTF8");
	}

    /**
     * Returns null on any failure, including a missing file.
     */
    public static String readTextFromInternalStorage(String filename, Context mContext){
        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(filename);
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (;;) {
                int rsz = fis.read(buffer);
                if (rsz <= 0)
                    break;
                byteOutputStream.write(buffer, 0, rsz);
            }
            return new String(byteOutputStream.toByteArray(), "UTF8");
        } catch(Exception ex){
            ex.printStackTrace();
        } finally {
            // This runs on success and on failure, so the file handle is released either way. A
            // null fis from a failed open is ignored by close().
            close(fis);
        }
        return null;
    }

    public static boolean writeTextToInternalStorage(String filename, String content, Context mContext){
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file of this name instead of appending to it.
            fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            // getBytes() encodes using the platform default charset. loadTextFile and
            // readTextFromInternalStorage decode as UTF-8.
            fos.write(content.getBytes());
            fos.close();
            return true;
        } catch(Exception ex){
            ex.printStackTrace();
        } finally {
            // On success the stream is already closed, and closing it again here has no effect. On
            // failure this is the close that releases the file.
            close(fos);
        }
        return false;
    }
}
