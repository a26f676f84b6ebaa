package com.alronix.songsen;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a channel icon: at once from HTTPLocalStorage's cache, or else once a new HTTPClient has
 * downloaded it there. A failed download leaves the view as it was.
 */
public class ImageDownloader {

	public void download(String url, final ImageView imageView) {
		String fileName = HTTPLocalStorage.getLocalPictureFullPathOfTheURLIfExist(url);
		if (fileName != null) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(fileName));
			return;
		}
		new HTTPClient().download(url, new HTTPClient.DownloadProtocal() {
			public void didReceiveData(String url, long totalSize, long totalReceivedSize) {
			}

			public void didFinishDownload(String url, String fileName) {
				imageView.setImageBitmap(BitmapFactory.decodeFile(fileName));
			}

			public void didFailedWithReason(String url, int reason) {
			}
		});
	}
}
