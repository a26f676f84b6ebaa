/*
 * Checks HtmlUtil's parsing of list pages and episode pages, and its filter down to plain ASCII
 * text.
 */
package com.alronix.songsen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class HtmlUtilTest extends AppBase {
	private final HtmlUtil util = HtmlUtil.getInstance();

	@Test
	public void aListPageGivesTheFirstGridsChannelsOfFourCharactersOrMore() {
		// Of the three items in the first grid, Abc's name is too short and one item has no title
		// link, so only Tale remains; the second grid is not read.
		List<Channel> list = util.getTVSeriesListFromContent("<div class='collgrid4w'>" + item("Tale") + item("Abc")
				+ item("No Title").replace("<a title='No Title'></a>", "") + "</div><div class='collgrid4w'>" + item("Second Grid") + "</div>");
		assertEquals(1, list.size());
		Channel c = list.get(0);
		assertEquals("Tale " + SITE + "icons/ch1.png " + SITE + "Tale", c.name + " " + c.icon + " " + c.link);
		assertTrue(util.getTVSeriesListFromContent(null).isEmpty());
	}

	@Test
	public void episodesComeFromColl10AndFromEachTabsPage() throws Exception {
		String episodes = "<div class='coll_10'><ul><a href='e1' title='One'></a></ul><ul></ul>"
				+ "<ul><a href='e2' title='Two'></a><a href='e3'></a></ul></div>";
		List<HtmlUtil.Episode> list = util.getEpisodeListFromContent(episodes);
		assertEquals(2, list.size());
		assertEquals("e2 Two", list.get(1).link + " " + list.get(1).title);
		AD.epId = "42";
		serve("show_episode/id_42.html", episodes);
		// With tabs, each tab's page is fetched from the site path built from AD.epId. Both tabs
		// here get the same two-episode page, so the result holds four episodes, and index 2 is e1
		// again.
		list = util.getEpisodeListFromContent("<ul id='zySeriesTab'><li data='1'></li><li data='2'></li></ul>");
		assertEquals(4, list.size());
		assertEquals("e1", list.get(2).link);
	}

	@Test
	public void englishStringKeepsAsciiLettersDigitsAndSpaces() {
		// The dash and é are dropped while letters, digits and spaces stay; null gives an empty
		// string.
		assertEquals("Ab1 ", util.getEnglishString("Ab-1 é"));
		assertEquals("", util.getEnglishString(null));
	}
}
