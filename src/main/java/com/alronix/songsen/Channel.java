/*
 * Plain holder for one entry's name, link and icon URL.
 */
package com.alronix.songsen;

public class Channel {

	public String name;
	public String link;
	public String icon;
}
