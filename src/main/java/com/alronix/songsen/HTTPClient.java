/*
 * Performs HTTP GETs and file downloads, either blocking or on a new thread whose outcome is
 * posted as a Message to a Handler and passed on to a GetProtocal or DownloadProtocal callback.
 * The async calls store the URL, handler and callback in instance fields before starting the
 * thread, so each call replaces the targets that the previous request's thread reports to.
 * Failures are reported as small negative reason codes. Static helpers read and write small text
 * files under APP_PATH and drain streams into bytes or strings.
 */
package com.alronix.songsen;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HTTPClient {
	private static final String TAG = "HTTPClient";
	private static final int MAX_SAV_BUF = 4096;

	public static final int MSG_REQUEST_RECEIVE_DATA = 1;
	public static final int MSG_REQUEST_DID_FINISH = 2;
	public static final int MSG_REQUEST_FAILED = 3;
	/**
	 * Files named to getInputStream, saveStringToFile and getStringToFile are resolved relative to
	 * this directory.
	 */
	public static String APP_PATH = "/data/data/" + AD.pakage + "/";

	public interface DownloadProtocal {
		public void didReceiveData(String url, long totalSize,
				long totalReceivedSize);

		public void didFinishDownload(String url, String fileName);

		public void didFailedWithReason(String url,  int reason);
	}

	public interface GetProtocal {
		public void didFinishGet(String url, byte[] data);

		public void didFailedWithReason(String url, int reason);
	}

	DownloadHandler mDownloadHandler;
	DownloadProtocal mDownloadProtocal;

	GetHandler mGetHandler;
	GetProtocal mGetProtocal;

	String mURL;

	/**
	 * Runs on the Looper of the thread that created it, which is the thread that called get or
	 * getHttps; that thread must have a Looper for the no-argument Handler constructor to succeed.
	 */
	public class GetHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_FAILED:
				int reason = msg.arg1;
				mGetProtocal.didFailedWithReason(mURL, reason);
				break;
			case MSG_REQUEST_DID_FINISH:
				byte[] body = (byte[])msg.obj;
				mGetProtocal.didFinishGet(mURL, body);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Fetches the whole body with URLConnection on a background thread and posts it to the
	 * handler; reason -1 means a malformed URL and -2 any I/O failure while connecting or reading.
	 */
	public void getHttps(String path,
			final GetProtocal getProtocal) {
		mURL = path;
		mGetHandler = new GetHandler();
		mGetProtocal = getProtocal;

		Thread thread = new Thread() {
			public void run() {
				int reason = 0;
				byte[] body = null;
				try {
					URL url = new URL(mURL);
					URLConnection urlc = url.openConnection();
					// try-with-resources closes the stream even when reading fails partway.
					try (InputStream is = urlc.getInputStream()) {
						body = getHttpBody(is);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					reason = -1;
				} catch (IOException e) {
					e.printStackTrace();
					reason = -2;
				}
				
				if (reason != 0) {
					Message msg = new Message();
					msg.what = MSG_REQUEST_FAILED;
					msg.arg1 = reason;
					mGetHandler.sendMessage(msg);
					return;
				}
				
				Message msg = new Message();
				msg.what = MSG_REQUEST_DID_FINISH;
				msg.obj = body;
				mGetHandler.sendMessage(msg);
			}
		};

		thread.start();

	}

	/**
	 * Asynchronous GET with 30-second connect and read timeouts and redirects followed. Reason
	 * codes: -1 bad URI syntax, -2 protocol error, -3 I/O error while executing, -4 error reading
	 * the body, -5 any status other than 200.
	 */
	public void get(String url, final GetProtocal getProtocal) {
		mURL = url;
		mGetHandler = new GetHandler();
		mGetProtocal = getProtocal;

		Thread thread = new Thread() {
			public void run() {
				int reason = 0;
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				HttpConnectionParams.setSocketBufferSize(httpParams, 64 * 1024);
				HttpClientParams.setRedirecting(httpParams, true);
				HttpClient client = new DefaultHttpClient(httpParams);
				URI uri = null;
				byte[] body = null;

				HttpGet getRequest = new HttpGet();
				try {
					uri = new URI(mURL);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					reason = -1;
				}

				// Each failing stage posts its own failure message and returns, so a failed call
				// never also posts the success message.
				if (reason != 0) {
					Message msg = new Message();
					msg.what = MSG_REQUEST_FAILED;
					msg.arg1 = reason;
					mGetHandler.sendMessage(msg);
					return;
				}
				getRequest.setURI(uri);

				HttpResponse response = null;
				try {
					response = client.execute(getRequest);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					reason = -2;
				} catch (IOException e) {
					e.printStackTrace();
					reason = -3;
				}

				if (reason != 0) {
					Message msg = new Message();
					msg.what = MSG_REQUEST_FAILED;
					msg.arg1 = reason;
					mGetHandler.sendMessage(msg);
					return;
				}

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					try {
						body = getHttpBody(entity.getContent());
					} catch (IOException e) {
						e.printStackTrace();
						reason = -4;
					}
				} else {
					reason = -5;
					// Abort ends the request instead of consuming the non-200 body.
					getRequest.abort();
				}

				if (reason != 0) {
					Message msg = new Message();
					msg.what = MSG_REQUEST_FAILED;
					msg.arg1 = reason;
					mGetHandler.sendMessage(msg);
					return;
				}

				Message msg = new Message();
				msg.what = MSG_REQUEST_DID_FINISH;
				msg.obj = body;
				mGetHandler.sendMessage(msg);
			}
		};

		thread.start();

	}

	/**
	 * Blocking GET that returns the body decoded as a string, or null on a bad URI, a transport
	 * error, a read error or a non-200 status; the client is closed on every return path.
	 */
	@SuppressLint("NewApi")
	public static String get(String url) {
		String body = null;
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 64 * 1024);
		HttpClientParams.setRedirecting(httpParams, true);
		AndroidHttpClient client = AndroidHttpClient.newInstance("");
		
		URI uri = null;
		HttpGet getRequest = new HttpGet();
		try {
			uri = new URI(url);
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
			client.close();
			return body;
		}
		
		getRequest.setURI(uri);

		HttpResponse response = null;
		try {
			response = client.execute(getRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				client.close();
				return body;
			} catch (IOException e) {
				e.printStackTrace();
				client.close();
				return body;
			}
		

		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			try {
				body = getHttpString(entity.getContent());
			} catch (IOException e) {
				e.printStackTrace();
				client.close();
				return body;
			}
		} else {
			getRequest.abort();
		}
		
		
		client.close();
		return body;
	}

	/**
	 * Blocking download that saves a 200 response through saveContentToFile and returns its
	 * result, 0 on success; -1 bad URL, -2 protocol error, -3 I/O error, -4 an IOException while
	 * saving, -5 any other status.
	 */
	public int download(String urlString) {
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 128 * 1024);
		HttpClientParams.setRedirecting(httpParams, true);
		HttpClient client = new DefaultHttpClient(httpParams);
		URI uri = null;

		HttpGet getRequest = new HttpGet();
		getRequest.setHeader("Referer", urlString);
		try {
			// Rebuilding the URI from the URL's parts lets the multi-argument URI constructor
			// percent-encode illegal characters, so a path "/a b.mp3" becomes "/a%20b.mp3"; user
			// info and fragment are dropped because null is passed for them.
			URL url = new URL(urlString);
			uri = new URI(url.getProtocol(), null, url.getHost(), url.getPort(),
					url.getPath(), url.getQuery(), null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return -1;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return -1;
		}
		getRequest.setURI(uri);

		HttpResponse response = null;
		try {
			response = client.execute(getRequest);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return -2;
		} catch (IOException e) {
			e.printStackTrace();

			return -3;
		}

		int result = 0;
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();

			try {
				result = saveContentToFile(entity, urlString);
			} catch (IOException e) {
				e.printStackTrace();
				result = -4;
			}
		} else {
			result = -5;
			getRequest.abort();
		}
		return result;
	}

	/**
	 * Passes on progress, completion and failure for download. Progress sizes arrive as int
	 * message arguments widened to long, so an unknown length shows as -1; completion reports the
	 * cache path that HTTPLocalStorage computes for mURL.
	 */
	public class DownloadHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_RECEIVE_DATA:
				long totalSize = msg.arg1;
				long totalReceivedSize = msg.arg2;
				mDownloadProtocal.didReceiveData(mURL, totalSize,
						totalReceivedSize);
				break;
			case MSG_REQUEST_DID_FINISH:
				mDownloadProtocal.didFinishDownload(mURL,
						HTTPLocalStorage.getNetFileLocalFullName(mURL));
				break;
			case MSG_REQUEST_FAILED:
				int reason = msg.arg1;
				mDownloadProtocal.didFailedWithReason(mURL, reason);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Runs the blocking download on a new thread, which itself posts only failures. Progress and
	 * the finish message come from saveContentToFile through mDownloadHandler, which is why the
	 * handler is assigned before the thread starts.
	 */
	public void download(String url, DownloadProtocal downloadProtocal) {
		mURL = url;
		mDownloadHandler = new DownloadHandler();
		mDownloadProtocal = downloadProtocal;

		Thread thread = new Thread() {
			public void run() {
				int reason = download(mURL);

				if (reason != 0) {
					Message msg = new Message();
					msg.what = MSG_REQUEST_FAILED;
					msg.arg1 = reason;
					mDownloadHandler.sendMessage(msg);
					return;
				}
			}
		};

		thread.start();

	}
	
	/*--------------------getInputStream-----------------------------------------*/
	public static InputStream getInputStream(String filename) {

		// Returns an open stream the caller must close, or null when the file is missing or cannot
		// be opened.
		File file = new File(APP_PATH + filename);

		try {

			if (file.exists()) return new FileInputStream(file);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Replaces the file's contents: an existing file is deleted first, so opening in append mode
	 * writes only the new content, and missing parent directories are created. Text is encoded
	 * with the platform default charset, and errors are only printed.
	 */
	public static void saveStringToFile(String content, String filename) {
		
		try {
	
			File file = new File(APP_PATH + filename);
			if (!file.exists()) {
				File parentfile = file.getParentFile();
				parentfile.mkdirs();
				file.createNewFile();
			} else {
				file.delete();
			}
			try (FileOutputStream fos = new FileOutputStream(file, true)) {
				fos.write(content.getBytes());
				fos.flush();
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*--------------------getStringToFile-----------------------------------------*/
	public static String getStringToFile( String filename ){
		// Returns the bytes of a single read, at most 100 KiB, decoded with the default charset; a
		// missing or empty file, or any error, gives null.
		String ret = null;
		
		try{
			File file = new File(APP_PATH + filename);
			if(file.exists()){
				
				try (FileInputStream fis = new FileInputStream(file)) {
					byte[] buffer = new byte[100*1024];

					int len = fis.read(buffer);
					if (len > 0){
						ret = new String(buffer, 0, len);
					}
				}
			}			
			 
		} catch(Exception e){
			e.printStackTrace();
		}

		return ret;
	}	
	
	/**
	 * Streams into the temp name and renames it to the final name only once contentLength bytes
	 * are saved (or, when the length is unknown, -1, the stream has ended), so a partial file is
	 * never left at the final path.
	 */
	protected int saveContentToFile(HttpEntity entity, String url)
			throws IOException {
		int reason = 0;

		File file = new File(
				HTTPLocalStorage.getNetFileLocalTempName(url));

		if (file.exists() == false) {
			File parentfile = file.getParentFile();
			parentfile.mkdirs();
			file.createNewFile();
		} else {
			file.delete();
		}

		byte[] byteBuf = new byte[MAX_SAV_BUF];
		InputStream is = entity.getContent();
		FileOutputStream fos = new FileOutputStream(file, true);
		int savedLength = 0;
		long contentLength = entity.getContentLength();
		while (contentLength < 0 || savedLength < contentLength) {
			int readLength;
			// Caps each read at the bytes still due: with contentLength 10000 and 8192 saved, the
			// remaining 1808 is below 4096, so only 1808 are requested.
			if (contentLength < 0 || contentLength - savedLength > MAX_SAV_BUF)
				readLength = is.read(byteBuf, 0, MAX_SAV_BUF);
			else {
				readLength = is
						.read(byteBuf, 0, (int) (contentLength - savedLength));
			}
			// An early end with a known length leaves savedLength below contentLength, so the
			// check after the loop deletes the temp file and sets -7.
			if (readLength == -1) {
				if (contentLength >= 0)
					reason = -6;
				break;
			}
			fos.write(byteBuf, 0, readLength);
			savedLength += readLength;

			fos.flush();

			Message msg = new Message();
			msg.what = MSG_REQUEST_RECEIVE_DATA;
			// Sizes travel as int message arguments, and the unknown length -1 stays -1.
			msg.arg1 = (int) contentLength;
			msg.arg2 = savedLength;
			if (mDownloadHandler != null) {
				mDownloadHandler.sendMessage(msg);
			}
		}
		if (is != null)
			is.close();
		// With an unknown length contentLength is negative, so this branch is never taken and
		// whatever arrived is kept.
		if (savedLength < contentLength) {
			if (fos != null)
				fos.close();

			if (file != null)
				file.delete();
			reason = -7;
		} else {
			fos.close();
			String realName = HTTPLocalStorage
					.getNetFileLocalFullName(url);
			File realFile = new File(realName);
			file.renameTo(realFile);

			if (mDownloadHandler != null) {
				// Completion is signalled only here, so the async download caller learns of
				// success solely through this message.
				mDownloadHandler.sendEmptyMessage(MSG_REQUEST_DID_FINISH);
			}
		}

		return reason;
	}
	
	
	/**
	 * Drains the stream into a byte array until read returns 0 or -1; an empty stream gives an
	 * empty array, and a null stream gives null.
	 */
	protected static byte[] getHttpBody(InputStream is)
			throws IllegalStateException, IOException {
		byte[] body = null;
		if(is != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[10*1024];
			int len;
			while((len = is.read(buffer)) > 0)
			{
				baos.write(buffer, 0, len);
			}
			body = baos.toByteArray();
			baos.close();
		}
		return body;
	}

	/**
	 * Works like getHttpBody but loops until read returns -1, then decodes all bytes at once with
	 * the platform default charset, so multi-byte characters split across buffers stay intact.
	 */
	protected static String getHttpString(InputStream is)
			throws IllegalStateException, IOException {
		String body = null;
		if(is != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[MAX_SAV_BUF];
			baos.reset();

			int len = 0;
	        do{
	        	len = is.read(buffer);
	        	if (len > 0)
	        	{
	        		baos.write(buffer, 0, len);
	        	}
	        } while (len >= 0);
			baos.flush();
			body = new String(baos.toByteArray());
			baos.close();
		}
		return body;
	}
}
