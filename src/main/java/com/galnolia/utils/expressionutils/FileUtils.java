/*
 * Unpacks a zip stream into a directory, creating folders as needed, and closes the stream
 * afterwards.
 */
package com.galnolia.utils.expressionutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 表情包文件处理
 */
public class FileUtils {

	/**
	 * 把 zip 流解压到 dir 目录
	 */
	public static void unzip(InputStream in, String dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		byte[] buffer = new byte[8192];
		ZipEntry entry;
		// Each file's bytes are read until -1, which marks the end of the current entry rather
		// than the end of the archive.
		while ((entry = zip.getNextEntry()) != null) {
			File file = new File(dir, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Parent folders are created here because a file entry may come before its directory
			// entry, or have none at all.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			int len;
			while ((len = zip.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
		}
		zip.close();
	}
}
