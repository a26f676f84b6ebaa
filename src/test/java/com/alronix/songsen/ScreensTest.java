/*
 * Runs the whole app from SplashActivity on Robolectric through Start, which follows each activity
 * started or finished and drives taps, swipes, waits and Back. The tests cover startup online and
 * offline, Main's paging of channels, icon loading through ImageDownloader, and playback in
 * MoviePlayer. They also cover favourites kept across starts, leaving from Main, and when the ad
 * stubs are asked to show.
 */
package com.alronix.songsen;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.alronix.storyen.R;
import com.google.ads.AdView;

import host.Start;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The screens' jobs, started as the app: from SplashActivity, through the device stand-in. */
public class ScreensTest extends AppBase {

	@Test
	public void startOnlineSavesTheListLoadsFavouritesAndOpensMain() throws Exception {
		// A favourites file saved before the start must be loaded into AD.favList during startup.
		HTTPClient.saveStringToFile("Kept*" + SITE + "kept*" + SITE + "icons/ch1.png*", "fav.txt");
		device.launch(SplashActivity.class);
		assertTrue(device.top() instanceof Main);
		// The splash has finished by now, so Main is the only activity left.
		assertEquals(1, device.stack.size());
		assertEquals(new String(Files.readAllBytes(new File(SITE_DIR, "xml/storyen1.txt").toPath())),
				HTTPClient.getStringToFile("storyen1.txt"));
		assertEquals("Kept", AD.favList.get(0).name);
		assertEquals("Bedtime Stories", text(R.id.text0));
	}

	@Test
	public void startOfflineToastsAndClosesAfterFiveSeconds() throws Exception {
		// With no active network, startup shows the toast, keeps its banner and closes the app
		// after five seconds of the app's clock.
		shadowOf((ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		device.launch(SplashActivity.class);
		assertEquals("Mobile network problems, Please check the network settings", ShadowToast.getTextOfLatestToast());
		assertEquals(1, device.find(v -> v instanceof AdView).size());
		// After four seconds the splash is still up; the fifth second closes it and empties
		// Start's stack.
		device.waitFor(4);
		assertTrue(device.top() instanceof SplashActivity);
		device.waitFor(1);
		assertNull(device.top());
	}

	@Test
	public void mainShowsSixChannelsAPageWithTheirIconsAndArrowsThatFollowThePage() throws Exception {
		device.launch(SplashActivity.class);
		Main main = (Main) device.top();
		assertEquals("Animal Tales", text(R.id.text5));
		assertNotNull(((ImageView) shown(R.id.icon0)).getDrawable());
		assertEquals(INVISIBLE, main.prev.getVisibility());
		// The served list has ten channels, so at six a page the second page shows four; slot
		// text4 is absent and the next arrow hides.
		device.tap("next", 1);
		assertEquals("Stories from History", text(R.id.text0));
		assertNull(shown(R.id.text4));
		assertEquals(VISIBLE, main.prev.getVisibility());
		assertEquals(INVISIBLE, main.next.getVisibility());
		// Swiping back to page 0 swaps the arrows again, so their visibility follows the pager's
		// page whether it was changed by an arrow or by a swipe.
		device.swipe(0);
		assertEquals(INVISIBLE, main.prev.getVisibility());
		assertEquals(VISIBLE, main.next.getVisibility());
	}

	@Test
	public void iconsShowFromTheCacheOnceFetchedAndAFailedOneLeavesTheView() throws Exception {
		String url = SITE + "icons/ch1.png";
		ImageView first = new ImageView(getApplication());
		// The first call downloads in the background, and settle lets the finish callback set the
		// bitmap.
		new ImageDownloader().download(url, first);
		Start.settle();
		assertNotNull(first.getDrawable());
		// With the served file gone only the cache can supply the icon, and it does so at once,
		// with no settle.
		new File(SITE_DIR, "icons/ch1.png").delete();
		ImageView again = new ImageView(getApplication());
		new ImageDownloader().download(url, again);
		assertNotNull(again.getDrawable());
		ImageView missing = new ImageView(getApplication());
		missing.setImageResource(R.drawable.qa_ic_star_empty);
		Drawable before = missing.getDrawable();
		// A missing file and an empty URL both fail, and the star drawable set before stays in
		// place.
		new ImageDownloader().download(SITE + "icons/none.png", missing);
		new ImageDownloader().download("", missing);
		Start.settle();
		assertSame(before, missing.getDrawable());
	}

	@Test
	public void aTappedChannelPlaysWithLoadingBarAndBannerFollowingTheController() throws Exception {
		device.launch(SplashActivity.class);
		device.tap("icon0", 1);
		MoviePlayer player = (MoviePlayer) device.top();
		ShadowVideoView video = shadowOf(player.mVideoView);
		// The first channel's link is played as given, and playback has been started.
		assertEquals(SITE + "video/ch1.m3u8", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getPrevVideoState());
		assertEquals(VISIBLE, player.findViewById(R.id.loadingBar).getVisibility());
		// Touching the video shows the controller: the loading bar goes and the banner appears,
		// and the banner hides once the controller hides after three seconds.
		device.tap("videoView", 1);
		assertEquals(GONE, player.findViewById(R.id.loadingBar).getVisibility());
		assertEquals(VISIBLE, player.adView.getVisibility());
		device.waitFor(3);
		assertEquals(INVISIBLE, player.adView.getVisibility());
		// stack.get(1) is MoviePlayer, since the splash has gone; pausing and resuming the
		// activity pauses and resumes the video.
		device.stack.get(1).pause();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		device.stack.get(1).resume();
		assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
		device.back();
		assertTrue(device.top() instanceof Main);
	}

	@Test
	public void starsAddAndRemoveFavouritesThatTheNextStartShowsAgain() throws Exception {
		device.launch(SplashActivity.class);
		// Tapping the second star adds Fairy Tales, and fav.txt holds its name, its link as stored
		// in the list, and its icon.
		device.tap("fav", 2);
		assertEquals("qa_ic_star_full", Start.picture(stars().get(1)));
		assertEquals("Fairy Tales*XMTAwMDAwMD02*" + SITE + "icons/ch2.png*", HTTPClient.getStringToFile("fav.txt"));
		device.back();
		// A new start reads fav.txt again, so the second star is full with no tap.
		device.launch(SplashActivity.class);
		assertEquals(10, AD.mainList.size());
		assertEquals("qa_ic_star_full", Start.picture(stars().get(1)));
		// radio1 shows a list with just the one favourite and so one star; tapping that star
		// removes the favourite and leaves fav.txt empty.
		device.tap("radio1", 1);
		assertEquals(1, stars().size());
		device.tap("fav", 1);
		assertEquals(0, stars().size());
		assertEquals(0, new File(tmp.getRoot(), "fav.txt").length());
	}

	private List<ImageView> stars() {
		return (List) device.find(v -> v.getId() == R.id.fav);
	}

	@Test
	public void backOnMainLeavesTheApp() throws Exception {
		device.launch(Main.class);
		device.back();
		assertNull(device.top());
	}

	@Test
	public void aBannerOnEachScreenAndTheInterstitialShownOnceLoaded() throws Exception {
		device.launch(Main.class);
		assertEquals(1, device.find(v -> v instanceof AdView).size());
		// The InterstitialAd stub logs one line per show(), so the counts tell how often the
		// interstitial was shown: once on Main and once more on MoviePlayer.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		device.tap("icon0", 1);
		assertTrue(device.top() instanceof MoviePlayer);
		assertEquals(1, device.find(v -> v instanceof AdView).size());
		assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
	}
}
