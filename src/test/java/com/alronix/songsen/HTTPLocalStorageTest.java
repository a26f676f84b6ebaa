/*
 * Checks how HTTPLocalStorage names cache files and how it asks the system about storage. A cache
 * name is the URL's MD5 as 32 hex digits under TMP_INNER_PATH, plus the URL's extension, and the
 * temporary name adds tmp to that.
 */
package com.alronix.songsen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class HTTPLocalStorageTest extends AppBase {

	@Test
	public void cacheNamesAreTheUrlsMd5AndItsExtension() throws Exception {
		String url = SITE + "icons/ch1.png";
		// BigInteger with signum 1 reads the digest as positive, and %032x keeps leading zeros, so
		// the name always has 32 characters.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())));
		String name = HTTPLocalStorage.TMP_INNER_PATH + md5;
		assertEquals(name + ".png", HTTPLocalStorage.getNetFileLocalFullName(url));
		assertEquals(name + ".pngtmp", HTTPLocalStorage.getNetFileLocalTempName(url));
		assertEquals(".jpeg", extension(SITE + "a.jpeg"));
		// An extension that is not accepted, or a last dot inside a path segment rather than the
		// file name, gives .unknow.
		assertEquals(".unknow", extension(SITE + "a.mpeg4"));
		assertEquals(".unknow", extension(SITE + "v.1/page"));
		// A URL without a scheme, or one with no dot at all, gets no cache name.
		assertNull(HTTPLocalStorage.getNetFileLocalFullName("a.b.png"));
		assertNull(HTTPLocalStorage.getNetFileLocalFullName("http://nodot"));
	}

	private static String extension(String url) {
		String name = HTTPLocalStorage.getNetFileLocalFullName(url);
		return name.substring(name.lastIndexOf('.'));
	}

	@Test
	public void storageIsAskedOfTheFileSystem() {
		ShadowStatFs.registerStats(tmp.getRoot(), 2000000, 1500000, 1000000);
		// The available space is the available-block count, the last number registered, times the
		// block size: 1000000 × BLOCK_SIZE.
		assertEquals(1000000L * ShadowStatFs.BLOCK_SIZE, HTTPLocalStorage.getAvailableStore(tmp.getRoot().getPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(HTTPLocalStorage.getExternalStoragePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), HTTPLocalStorage.getExternalStoragePath());
	}
}
