/*
 * Checks that AD rewrites fav.txt after each add and remove, storing each favourite as
 * name*link*icon*, and that favInit rebuilds favList from that file.
 */
package com.alronix.songsen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ADTest extends AppBase {

	@Test
	public void favouritesAreSavedAtEachChangeAndReadBack() {
		AD.addFav("One", "http://a/1", "http://a/1.png");
		AD.addFav("Two", "http://a/2", "http://a/2.png");
		assertEquals("One*http://a/1*http://a/1.png*Two*http://a/2*http://a/2.png*", HTTPClient.getStringToFile("fav.txt"));
		// isFav finds the link even though its case differs from the stored one.
		assertTrue(AD.isFav("HTTP://A/2"));
		AD.removeFav("http://a/1");
		assertEquals("Two*http://a/2*http://a/2.png*", HTTPClient.getStringToFile("fav.txt"));
		AD.favInit();
		assertEquals(1, AD.favList.size());
		Channel c = AD.favList.get(0);
		assertEquals("Two http://a/2 http://a/2.png", c.name + " " + c.link + " " + c.icon);
		assertFalse(AD.isFav("http://a/1"));
	}
}
