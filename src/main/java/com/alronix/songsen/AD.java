/*
 * Keeps app-wide static settings and the favourites list, which is loaded from and saved to
 * fav.txt through HTTPClient as name*link*icon* triples. Callers change favList through addFav and
 * removeFav, and each of them rewrites the whole file afterwards.
 */
package com.alronix.songsen;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class AD {
	public static String body;
	public static Document mDoc;
	
	
	public static String mNetString;
	public static boolean mIsShowAD = true;
	public static int selectedEpisode;
	public static String id = "YOUR_AD_APP_ID";
	public static String userId = "YOUR_USER_ID";
	public static String epId;
	public static String pakage = "com.alronix.storyen";
	public static String fileName = "storyen1.txt";	
	public static List<Channel> favList = new ArrayList<Channel>();
	public static List<Channel> mainList = new ArrayList<Channel>();

	
	/**
	 * Rebuilds favList from the file; a missing or empty file leaves the list as it was. Fields
	 * are read in groups of three, so "a*b*c*d*e*f*" yields two channels and a leftover one or two
	 * fields are dropped.
	 */
	public static void favInit(){
		String favContent = HTTPClient.getStringToFile("fav.txt");
		if(favContent != null){
			String[] contentArray = favContent.split("\\*");
			if(favList == null) favList = new ArrayList<Channel>();
			favList.clear();
			if(contentArray != null){
				for(int i = 0; i < contentArray.length / 3; i ++){
					Channel c = new Channel();
					c.name = contentArray[i*3];
					c.link = contentArray[i*3 + 1];
					c.icon = contentArray[i*3 + 2];
					favList.add(c);
				}
			}
		}
	}
	
	public static void saveFav(){
		String content = "";
		if(favList != null){
			for(int i = 0; i < favList.size(); i ++){
				Channel c = favList.get(i);
				content += (c.name + "*" + c.link + "*" + c.icon + "*");
			}
		}
		HTTPClient.saveStringToFile(content, "fav.txt");
	}
	
	public static boolean isFav(String link){
		boolean ret = false;
		
		if(favList != null){
			for(int i = 0; i < favList.size(); i ++){
				Channel c = favList.get(i);
				if(c.link.equalsIgnoreCase(link)) return true;
			}
		}
		
		return ret;
	}
	
	
	public static void addFav(String name, String link, String icon){
		if(favList != null){
			Channel c = new Channel();
			c.name = name;
			c.link = link;
			c.icon = icon;
			favList.add(c);
		}
		saveFav();
	}
	
	public static void removeFav(String link){
		if(favList != null){
			 for(int i = 0; i < favList.size(); i++){
				Channel c = favList.get(i);
				// Stepping i back after a removal rechecks the element that shifted into slot i,
				// so every case-insensitive match is removed, not just the first.
				if(c.link.equalsIgnoreCase(link)) favList.remove(i--);
			}
		}
		saveFav();
	}

}
