/*
 * Drives Main through the device helper to check how it reads the storyen1.txt channel file, saved
 * or bundled. It also checks how many ViewPager pages Main makes, when its arrows hide, and that
 * an UpdateTask adds the channels of a fetched list page.
 */
package com.alronix.songsen;

import static android.view.View.INVISIBLE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.alronix.storyen.R;

import host.Start;

import org.junit.Test;

/** Main's channel file, its link rule, its pages and its UpdateTask. */
public class ChannelFileTest extends AppBase {

	@Test
	public void theSavedFileIsReadByCrlfLinesAndABareLinkBecomesAnM3u8Url() throws Exception {
		// The middle line has three fields instead of four and is dropped, so two channels remain;
		// the second one's link, XTWO, is not a URL and is put into a fixed m3u8 URL.
		HTTPClient.saveStringToFile("One*x*" + SITE + "icons/ch1.png*" + SITE + "one.m3u8\r\nshort*line*only\r\nTwo*y*"
				+ SITE + "icons/ch2.png*XTWO\r\n", "storyen1.txt");
		device.launch(Main.class);
		assertEquals(2, AD.mainList.size());
		Channel one = AD.mainList.get(0);
		assertEquals("One " + SITE + "icons/ch1.png " + SITE + "one.m3u8", one.name + " " + one.icon + " " + one.link);
		// icon1 is the second channel on the page; tapping it opens MoviePlayer, which plays the
		// URL built from XTWO.
		device.tap("icon1", 1);
		assertEquals("http://v.youku.com/player/getRealM3U8/vid/XTWO/type/video.m3u8",
				shadowOf(((MoviePlayer) device.top()).mVideoView).getVideoURIString());
	}

	@Test
	public void theBundledAssetServesWhenNoCopyIsSaved() throws Exception {
		device.launch(Main.class);
		assertEquals(4, AD.mainList.size());
		assertEquals("Story Corner", AD.mainList.get(0).name);
		Main main = (Main) device.top();
		// With no saved copy Main reads the asset instead; a missing asset and raw resource 0 both
		// give an empty string rather than an error.
		assertEquals(main.getFromAssets("storyen1.txt").split("\r\n")[3], "Reading Room*4*" + SITE + "icons/ch4.png*XMjAwMDAwMD04");
		assertEquals("", main.getFromAssets("none.txt"));
		assertEquals("", main.getFromRaw(0));
	}

	@Test
	public void pagesAreJustEnoughAndASinglePageShowsNoArrow() throws Exception {
		// Twelve channels at six a page make exactly two pages, and on the last page the next
		// arrow is hidden; six channels make one page, so both arrows stay hidden.
		HTTPClient.saveStringToFile(lines(12), "storyen1.txt");
		device.launch(Main.class);
		Main main = (Main) device.top();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.ViewPager)).getAdapter().getCount());
		device.swipe(1);
		assertEquals(INVISIBLE, main.next.getVisibility());
		device.back();
		HTTPClient.saveStringToFile(lines(6), "storyen1.txt");
		device.launch(Main.class);
		main = (Main) device.top();
		assertEquals(INVISIBLE, main.prev.getVisibility());
		assertEquals(INVISIBLE, main.next.getVisibility());
	}

	@Test
	public void updateTaskAppendsAListPageAndRefillsThePages() throws Exception {
		HTTPClient.saveStringToFile(lines(1), "storyen1.txt");
		serve("list.html", "<div class='collgrid4w'>" + item("Listed Story") + "</div>");
		device.launch(Main.class);
		((Main) device.top()).new UpdateTask().execute(SITE + "list.html");
		Start.settle();
		assertEquals(2, AD.mainList.size());
		assertEquals("Listed Story", text(R.id.text1));
	}
}
