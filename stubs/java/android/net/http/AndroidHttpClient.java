package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Stand-in for the platform's AndroidHttpClient, which android-all 15 no longer ships: only the
 * members HTTPClient calls, handing each request on to httpclient's DefaultHttpClient.
 */
public final class AndroidHttpClient {
	private final DefaultHttpClient delegate = new DefaultHttpClient();

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
