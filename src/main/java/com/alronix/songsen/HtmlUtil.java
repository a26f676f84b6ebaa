/*
 * Parses HTML page text with jsoup into episode and channel lists, and filters strings down to
 * ASCII letters, digits and spaces. getInstance lazily creates one shared instance under a lock.
 * Episode parsing either follows each tab of a series tab bar, fetching a fragment URL and parsing
 * the response recursively, or reads the first anchor of each list in coll_10 blocks. Channel
 * parsing reads the "v" items of the first collgrid4w block into Channel objects and keeps only
 * usable entries.
 */
package com.alronix.songsen;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlUtil {
	/**
	 * The one shared instance, created on the first getInstance call.
	 */
	private static HtmlUtil mInstance = null;
	public class TVSeries{
	
		public String title;
		public String rating;
		public String link;
		public String icon;
		public String actrs;
		public String status;
		public TVSeries() {
		}
	}
	public class Episode {
		
		public String title;
		public String link;
		public Episode() {
		}
	}
	/**
	 * URLs given to cancelRequest, in call order; duplicates are kept.
	 */
	List<String> mCancelList = new ArrayList<String>();
	
	/**
	 * Synchronized, so two threads making the first call at once still create only one instance.
	 */
	public static synchronized HtmlUtil getInstance() {
		if(mInstance == null) {
			mInstance = new HtmlUtil();
		}
		return mInstance;
	}
	public  void  cancelRequest( String url) {
		mCancelList.add(url);
	}
	/**
	 * Returns an empty list when the page has neither the tab bar nor any coll_10 block. Each
	 * fetched fragment is parsed by this same method, so a fragment that again holds zySeriesTab
	 * is followed one level deeper.
	 */
	public List<Episode> getEpisodeListFromContent(String pageContent) {
		List<Episode> tvList = new ArrayList<Episode>();
		

		
		Document doc = Jsoup.parse(pageContent);
		Element zySeriesTab = doc.getElementById("zySeriesTab");
		if ( zySeriesTab != null) {
			Elements lis = zySeriesTab.getElementsByTag("li");
			for (Element li : lis) {
				String id = li.attr("data");
				// The tab's data attribute picks the fragment, e.g. data "2" gives a URL ending in
				// divid=2; AD.epId must already be set.
				String url = "http://www.youku.com/show_episode/id_"+AD.epId+".html?dt=json&divid="+id;
				List<Episode> list = getEpisodeListFromContent(HTTPClient.get(url));
				for(Episode e: list) {
					tvList.add(e);
				}
			}
		
		} else {
			Elements elements = doc.getElementsByClass("coll_10");
			if ((elements != null) && (elements.size() > 0 )) {
				for (Element element : elements) {
					Elements uls = element.getElementsByTag("ul");
					for (Element ul : uls) {
						Episode tv = new Episode();
						Elements as = ul.getElementsByTag("a");
						// A ul with no anchor adds nothing; otherwise only its first anchor's href
						// and title are used.
						if ( as != null && as.size() > 0 ) {
							tv.link = ul.getElementsByTag("a").get(0).attr("href");		
							tv.title = ul.getElementsByTag("a").get(0).attr("title");
							tvList.add(tv);
						}
					}
				}
			}
		}  

		return tvList;
	}
	/**
	 * Only ASCII letters, digits and the plain space pass; accented letters, tabs and punctuation
	 * fail.
	 */
	public boolean isLegal(char c) {
		if ((c >= 'a' && c <= 'z') || 
		    (c >= 'A' && c <= 'Z') || 
		    (c >= '0' && c <= '9') || 
		     c == ' ') {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Keeps only the characters isLegal accepts, e.g. "Hi, Bob!" gives "Hi Bob"; null or empty
	 * input gives "".
	 */
	public String getEnglishString(String src) {
		String dest = "";
		char c;
		if (src != null && src.length() > 0 ) {
			for(int i =0; i < src.length(); i++) {
				if ( i == 0) {
					c = src.charAt(i);
					if (isLegal(c))
						dest += c;
				} else {
					c = src.charAt(i);
					if (isLegal(c)) {
						dest += c;
					}
					
				}
			}
		} 
		return dest;
	}
	/**
	 * Null input gives an empty list, and only the first collgrid4w element is read.
	 */
	public List<Channel> getTVSeriesListFromContent(String pageContent) {
		List<Channel> tvList = new ArrayList<Channel>();
		
		if ( pageContent == null ) {
			return tvList;
		}
	
		Document doc = Jsoup.parse(pageContent);
		Elements elements = doc.getElementsByClass("collgrid4w");
		
		if ((elements != null) && (elements.size() > 0 )) {
			Elements uls = elements.get(0).getElementsByClass("v"); 
			for (Element ul : uls) {
				Channel tv = new Channel();
		        // Each "v" element must hold a v_thumb img and a v_title and a v_link anchor; one
		        // that lacks any of them is skipped.
		        try {
		        	tv.icon = ul.getElementsByClass("v_thumb").get(0).getElementsByTag("img").get(0).attr("src");
		        	tv.name = ul.getElementsByClass("v_title").get(0).getElementsByTag("a").get(0).attr("title");
		        	tv.link = ul.getElementsByClass("v_link").get(0).getElementsByTag("a").get(0).attr("href");
		        } catch (IndexOutOfBoundsException e) {
		        	continue;
		        }
		        // Names shorter than four characters are dropped, e.g. "Up" is skipped and "Home"
		        // kept; a missing title attribute reads as "" and is dropped too.
		        if (tv.name != null && tv.name.length() >=4 ) {
		        	tvList.add(tv);	
		        }
		        
			}
		} 


		return tvList;
	}
	
	/**
	 * Collects mp3 links and dictation texts in the order they are added.
	 */
	public class PutPage {
		public List<String> mMp3List = new ArrayList<String>();
		public List<String> mDictationsList = new ArrayList<String>();
		public PutPage() {
			
		}
		
		public void addMp3Link( String url) {
			mMp3List.add(url);
		}
		public void addDictationContent( String Content) {
			mDictationsList.add(Content);
		}
	}

	
}
