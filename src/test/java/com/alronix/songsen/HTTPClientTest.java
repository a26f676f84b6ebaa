/*
 * Checks HTTPClient against the served site. Asynchronous gets report back on the test's own
 * thread, and the blocking get and download fill the cache under HTTPLocalStorage's names. The
 * file helpers replace text rather than append, and failures come back as negative codes. A body
 * shorter than its stated length is rejected and leaves no file, while a body with no length is
 * saved whole.
 */
package com.alronix.songsen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import host.Start;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.entity.BasicHttpEntity;
import org.junit.Test;

public class HTTPClientTest extends AppBase {
	private final List<Object> got = new ArrayList<>();
	/**
	 * Records the thread each callback ran on and the body as text, or only the failure code, so
	 * the order of all results can be compared as one list.
	 */
	private final HTTPClient.GetProtocal getProtocal = new HTTPClient.GetProtocal() {
		public void didFinishGet(String url, byte[] data) {
			got.add(Thread.currentThread());
			got.add(new String(data));
		}

		public void didFailedWithReason(String url, int reason) {
			got.add(reason);
		}
	};

	@Test
	public void getsAndDownloadsReachTheCallersThreadAndTheCache() throws Exception {
		String list = new String(Files.readAllBytes(new File(SITE_DIR, "xml/storyen1.txt").toPath()));
		new HTTPClient().get(SITE + "xml/storyen1.txt", getProtocal);
		Start.settle();
		new HTTPClient().getHttps(SITE + "xml/storyen1.txt", getProtocal);
		Start.settle();
		// Both the plain and the https get delivered the same body, each on the test's thread.
		assertEquals(Arrays.asList(Thread.currentThread(), list, Thread.currentThread(), list), got);
		assertEquals(list, HTTPClient.get(SITE + "xml/storyen1.txt"));

		String icon = SITE + "icons/ch2.png";
		// The blocking download returns 0 on success, and the cached file matches the served bytes
		// byte for byte.
		assertEquals(0, new HTTPClient().download(icon));
		assertArrayEquals(Files.readAllBytes(new File(SITE_DIR, "icons/ch2.png").toPath()),
				Files.readAllBytes(new File(HTTPLocalStorage.getNetFileLocalFullName(icon)).toPath()));
		String url = SITE + "icons/ch3.png";
		long size = new File(SITE_DIR, "icons/ch3.png").length();
		List<String> events = new ArrayList<>();
		new HTTPClient().download(url, new HTTPClient.DownloadProtocal() {
			public void didReceiveData(String url, long totalSize, long totalReceivedSize) {
				events.add(totalReceivedSize + "/" + totalSize);
			}

			public void didFinishDownload(String url, String fileName) {
				events.add(fileName);
			}

			public void didFailedWithReason(String url, int reason) {
				events.add("failed " + reason);
			}
		});
		Start.settle();
		// This small file gives exactly one progress call, with received equal to total, then the
		// finish callback with the cache path.
		assertEquals(Arrays.asList(size + "/" + size, HTTPLocalStorage.getNetFileLocalFullName(url)), events);

		// Saving twice under one name replaces the content instead of appending to it.
		HTTPClient.saveStringToFile("abc", "x.txt");
		HTTPClient.saveStringToFile("de", "x.txt");
		assertEquals("de", HTTPClient.getStringToFile("x.txt"));
		assertEquals('d', HTTPClient.getInputStream("x.txt").read());
	}

	@Test
	public void failuresReachTheCallerAndOnlyAWholeStreamIsSaved() throws Exception {
		assertNull(HTTPClient.get(SITE + "missing.txt"));
		// A host name with a space, an unknown host and a missing page give -1, -3 and -5, in that
		// order.
		for (String url : new String[] { "http://bad host/", "http://unknown.example/", SITE + "missing.txt" }) {
			new HTTPClient().get(url, getProtocal);
			Start.settle();
		}
		assertEquals(Arrays.asList(-1, -3, -5), got);
		// A URL with no scheme is rejected with -1.
		assertEquals(-1, new HTTPClient().download("icons/ch1.png"));

		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(new ByteArrayInputStream(new byte[10]));
		entity.setContentLength(100);
		String url = SITE + "icons/short.png";
		// The entity claims 100 bytes but holds 10, so saving returns -7 and leaves neither the
		// temporary file nor the final file.
		assertEquals(-7, new HTTPClient().saveContentToFile(entity, url));
		assertFalse(new File(HTTPLocalStorage.getNetFileLocalTempName(url)).exists());
		assertFalse(new File(HTTPLocalStorage.getNetFileLocalFullName(url)).exists());
		entity = new BasicHttpEntity();
		entity.setContent(new ByteArrayInputStream("unknown length".getBytes()));
		// With no content length set, whatever the stream holds is saved and 0 is returned.
		assertEquals(0, new HTTPClient().saveContentToFile(entity, url));
		assertEquals("unknown length", new String(Files.readAllBytes(new File(HTTPLocalStorage.getNetFileLocalFullName(url)).toPath())));
		// Both helpers give null for a file that does not exist.
		assertNull(HTTPClient.getStringToFile("none.txt"));
		assertNull(HTTPClient.getInputStream("none.txt"));
	}
}
