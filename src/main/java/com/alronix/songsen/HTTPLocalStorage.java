/*
 * Maps a URL to a local cache path named by the URL's MD5 hex digest plus an extension. The path
 * is on external storage when it is mounted with over 1 MiB free, and in internal storage
 * otherwise. HTTPClient downloads to the temp variant of that path and renames the file to the
 * full one.
 */
package com.alronix.songsen;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HTTPLocalStorage {
	private static final String TAG = "LocalStorage";
	public static String TMP_FILE_PATH = "/com.alronix.songsar/tmp/";
	public static String TMP_INNER_PATH = "/data/data/com.alronix.songsar/tmp/";

	/**
	 * Each byte is formatted as two hex digits padded with a space, then spaces become zeros, so
	 * byte 5 gives " 5" and then "05". Returns null if MD5 is unavailable.
	 */
	private static String getMD5DigestString(String stringToDigest) {
		String md5Digest = null;

		try {
			MessageDigest msgDigest = MessageDigest.getInstance("MD5");
			byte[] digestBytes = msgDigest.digest(stringToDigest.getBytes());
			if (digestBytes.length > 0) {
				md5Digest = new String();
				for (int i = 0; i < digestBytes.length; i++) {
					md5Digest += String.format("%2x", digestBytes[i]);
				}

				md5Digest = md5Digest.replace(' ', '0');
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return md5Digest;
	}

	public static String getLocalPictureFullPathOfTheURLIfExist(String url) {
		String ret = null;

		String fileName = HTTPLocalStorage.getNetFileLocalFullName(url);
		if (fileName == null) {
			return ret;
		}

		File file = new File(fileName);
		if (file.exists()) {
			ret = fileName;
		}

		return ret;
	}

	public static String getNetFileLocalFullName(String url) {
		String fileFullName = null;
		String extension;
		// Null is returned for null URLs, URLs of seven characters or fewer, and URLs with no '.'
		// after the first character.
		if (url != null && url.length() > 7 && url.lastIndexOf('.') > 0) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			if (url.lastIndexOf('/') > url.lastIndexOf('.')
					|| url.length() - url.lastIndexOf('.') > 5) {
				extension = ".unknow";
			} else {
				extension = url.substring(url.lastIndexOf('.'));
			}

			// The choice depends on storage state at call time, so the same URL can map to
			// different paths on different calls.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)
					&& HTTPLocalStorage.getAvailableStore(sdCardDir
							.getAbsolutePath()) > 1024 * 1024) {
				fileFullName = sdCardDir.getAbsolutePath() + TMP_FILE_PATH
						+ getMD5DigestString(url) + extension;
			} else {
				fileFullName = TMP_INNER_PATH + getMD5DigestString(url)
						+ extension;
			}
		}
		return fileFullName;
	}

	public static String getNetFileLocalTempName(String url) {

		String fileFullName = getNetFileLocalFullName(url);
		// "tmp" is appended directly, so "abc.mp3" becomes "abc.mp3tmp". No full name gives null.
		String tmpFileName = fileFullName == null ? null : fileFullName + "tmp";

		return tmpFileName;
	}

	public static String getExternalStoragePath() {
		// 检查内存卡是否存在
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED))
			return null;

		File pathFile = Environment.getExternalStorageDirectory();
		// 检查内存卡是否可写
		boolean flag = pathFile.canWrite();
		if (!flag)
			return null;

		return Environment.getExternalStorageDirectory().getPath();
	}

	public static long getAvailableStore(String filePath) {
		StatFs statFs = new StatFs(filePath);
		// 获取block的SIZE
		long blockSize = statFs.getBlockSize();

		// 可使用的Block的数量
		long availableBlocks = statFs.getAvailableBlocks();

		// Both factors are long, so the product does not overflow int: 1000 blocks of 4096 bytes
		// give 4096000.
		long availableSpare = availableBlocks * blockSize;

		return availableSpare;
	}
}
