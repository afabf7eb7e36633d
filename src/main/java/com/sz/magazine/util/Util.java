package com.sz.magazine.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * PNG bytes of bmp, for example a share thumbnail; needRecycle frees bmp afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the bytes.
		bmp.compress(CompressFormat.PNG, 100, out);
		if (needRecycle)
			bmp.recycle();
		return out.toByteArray();
	}
}
