package com.sz.magazine.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the saved server responses and pictures; text is stored as UTF-8.
 */
public class FileDirUtil {

	/**
	 * Size in bytes of a file, or of everything under a directory.
	 */
	public static long getFileSize(File file) {
		// Anything that is not a directory is counted by length(), which gives 0 for a missing
		// file.
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		for (File child : file.listFiles())
			size += getFileSize(child);
		return size;
	}

	/**
	 * Deletes the files under dir last modified at least ms milliseconds ago; 0 deletes them all.
	 * Directories themselves are kept.
	 */
	public static void delFileByTime(File dir, long ms) {
		// Taken once, so every file is measured against the same moment.
		long now = System.currentTimeMillis();
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				delFileByTime(file, ms);
			else if (now - file.lastModified() >= ms)
				file.delete();
		}
	}

	/**
	 * Whole file as text, or null when it cannot be read.
	 */
	public static String readFromFile(String fileName) {
		try {
			File file = new File(fileName);
			// The buffer is sized from length() before opening, so the whole file is read in one
			// readFully call.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces the file's content with content.
	 */
	public static void saveToFile(String fileName, String content) throws IOException {
		// FileOutputStream empties an existing file first, so nothing of a longer old content
		// remains.
		FileOutputStream out = new FileOutputStream(fileName);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	public static boolean fileExist(String fileName) {
		return new File(fileName).exists();
	}
}
