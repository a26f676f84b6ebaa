/*
 * Shared setup for the app's Robolectric tests. Before each test the site folder is refreshed and
 * served, the app gets an empty temporary folder, and AD's static lists are cleared so no test
 * sees another's channels. Helpers add site pages, build list-page HTML and channel-file lines,
 * and find visible views of the current screen by id.
 */
package com.alronix.songsen;

import android.view.View;
import android.widget.TextView;

import host.Start;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test: the channel site's stand-in serving a copy of stubs/site, a fresh app folder, no channels. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {
	static final String SITE = "http://www.channels.example/";
	static final File SITE_DIR = new File("target/test-site");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final Start device = new Start();

	@Before
	public void freshApp() throws Exception {
		// startSite starts the server only once per run, so each test copies stubs/site over
		// SITE_DIR in place, bringing back files an earlier test changed or deleted.
		new ProcessBuilder("cp", "-rT", "stubs/site", SITE_DIR.getPath()).start().waitFor();
		Start.startSite(SITE_DIR);
		Start.useAppFolder(tmp.getRoot());
		AD.mainList.clear();
		AD.favList.clear();
	}

	static void serve(String path, String content) throws IOException {
		File file = new File(SITE_DIR, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
	}

	/** One entry of a list page, as HtmlUtil reads it. */
	static String item(String name) {
		return "<div class='v'><div class='v_thumb'><img src='" + SITE + "icons/ch1.png'></div><div class='v_title'><a title='"
				+ name + "'></a></div><div class='v_link'><a href='" + SITE + name + "'></a></div></div>";
	}

	/** Channel lines in the format of storyen1.txt. */
	static String lines(int count) {
		String lines = "";
		// Each line is name*number*icon*link followed by CRLF; count 2 gives Channel 1 and Channel
		// 2, with links SITE + 1.m3u8 and SITE + 2.m3u8.
		for (int i = 1; i <= count; i++) lines += "Channel " + i + "*" + i + "*" + SITE + "icons/ch1.png*" + SITE + i + ".m3u8\r\n";
		return lines;
	}

	View shown(int id) {
		List<View> views = device.find(v -> v.getId() == id);
		// Start.find returns only visible views, so a hidden or absent id gives null here, and
		// text(id) then throws.
		return views.isEmpty() ? null : views.get(0);
	}

	String text(int id) {
		return ((TextView) shown(id)).getText().toString();
	}
}
