package com.sz.magazine.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.sz.magazine.model.daos.DataServiceConfigs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads pictures off the main thread and keeps them in memory; also saves pictures for the
 * splash screen, the pop message and offline reading.
 */
public class ImageAsyncLoader {
	/**
	 * Keyed by URL; soft references let the system reclaim pictures under memory pressure, after
	 * which loadDrawable loads them again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	// Decoding sample size (BitmapFactory inSampleSize): 0 or 1 keeps full size, 2 halves each side.
	private int sampleSize;

	public ImageAsyncLoader(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public interface ImageLoadCallback {
		public void imageLoaded(Drawable drawable);
	}

	/**
	 * Returns the drawable already held for imageUrl. Otherwise returns null, loads it in the
	 * background and calls imageLoaded on the main thread (with null if it could not be loaded).
	 * A copy saved by an issue download is read instead of the network.
	 */
	public Drawable loadDrawable(final Activity activity, final String imageUrl,
			final ImageLoadCallback callback) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		if (ref != null && ref.get() != null)
			return ref.get();
		// A new thread starts for every miss; two requests for the same URL before the first
		// finishes each load it.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImage(activity, imageUrl);
				// The cache is written only here, on the main thread; calling loadDrawable from
				// the main thread keeps every access to the HashMap on one thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (drawable != null)
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						callback.imageLoaded(drawable);
					}
				});
			}
		}.start();
		return null;
	}

	private Drawable loadImage(Activity activity, String imageUrl) {
		File file = new File(getFileNameFromUrl(activity, imageUrl));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		// A saved offline copy wins over the network; decodeStream gives null for data it cannot
		// decode, which reaches the callback as null.
		try (InputStream in = file.exists() ? new FileInputStream(file) : new URL(imageUrl).openStream()) {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			return bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 下载启动页图片 */
	public void downloadImageFromUrl(Context context, String imageUrl) {
		save(imageUrl, new File(context.getCacheDir(), DataServiceConfigs.LOADINGIMAGE));
	}

	/** 下载推送消息图片 */
	public void downloadImageFromUrl2(Context context, String imageUrl) {
		save(imageUrl, new File(context.getCacheDir(), DataServiceConfigs.MESSAGEIMAGE));
	}

	/** 下载离线阅读的图片，存到 getFileNameFromUrl 给出的路径 */
	public void downloadFileFromUrl(Context context, String fileUrl) {
		save(fileUrl, new File(getFileNameFromUrl(context, fileUrl)));
	}

	/**
	 * Offline copy of a picture in the files dir, named by its path on the server whatever the
	 * host, e.g. ".../a/b.jpg" gives "<filesDir>/a_b.jpg".
	 */
	public static String getFileNameFromUrl(Context context, String url) {
		return context.getFilesDir() + "/" + Uri.parse(url).getPath().substring(1).replace('/', '_');
	}

	/**
	 * Failures are only printed; one that happens before any data arrives (no connection, not
	 * found) leaves an existing file as it was.
	 */
	private static void save(String url, File file) {
		// The URL stream opens before FileOutputStream empties the file, so a connection failure
		// leaves the old file; a failure mid-download leaves it partly written.
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
