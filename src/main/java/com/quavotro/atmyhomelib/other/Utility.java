package com.quavotro.atmyhomelib.other;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**Helpers for the web server's handlers.*/
public class Utility {

	/**
	 * Reads a page from the raw resources as a UTF-8 string. A read error is printed and the text
	 * read until then is returned.
	 *
	 * @param context the context holding the resources
	 * @param rawRes the raw resource id, e.g. R.raw.notfound
	 * @return the page's text
	 */
	public static String openHTMLString(Context context, int rawRes) {
		InputStream is = context.getResources().openRawResource(rawRes);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) > 0) {
				bytes.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		return new String(bytes.toByteArray(), Charset.forName("UTF-8"));
	}
}
