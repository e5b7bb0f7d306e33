package com.quavotro.atmyhomelib.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**File helpers for importing and exporting databases.*/
public class FileUtils {

	/**
	 * Copies the whole of one file into another, then closes both streams.
	 *
	 * @param fromFile the source
	 * @param toFile the target
	 * @throws IOException if reading or writing fails
	 */
	public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
		FileChannel fromChannel = null;
		FileChannel toChannel = null;
		try {
			fromChannel = fromFile.getChannel();
			toChannel = toFile.getChannel();
			long size = fromChannel.size();
			long done = 0;
			// transferTo may copy less than asked, so it is called until all is copied.
			while (done < size) {
				done += fromChannel.transferTo(done, size - done, toChannel);
			}
		} finally {
			try {
				fromFile.close();
			} finally {
				toFile.close();
			}
		}
	}
}
