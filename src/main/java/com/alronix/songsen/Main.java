/*
 * Launcher screen that loads the channel list, shows it as a pager of six-icon pages and as a
 * list, and plays a tapped channel in MoviePlayer. onCreate reads a '*'-separated file fetched
 * through HTTPClient, or the bundled asset of the same name when that gives null, into the shared
 * AD.mainList. PAGE_COUNT, mListViews and AD.mainList must agree: the pager adapter builds
 * PAGE_COUNT pages once the list is read, and updatePageContent redraws those same pages. When
 * AD.mIsShowAD is set, a bottom banner is added and an interstitial is shown as soon as it loads.
 * UpdateTask fetches and parses a page off the UI thread, then appends the channels and redraws
 * the pages.
 */
package com.alronix.songsen;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.nvnewvinny.adstatistics.ADCtrl;
import com.alronix.storyen.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class Main  extends Activity{
	MainAdapter mAdapter = null;
	RadioGroup mGroup;
	ListView mList;
	FavAdapter mFavAdp;
	String mChannel;
	int mPageIndex = 1;
    
	
	private InterstitialAd interstitial;
	
	
	/**
	 * Recomputed in onCreate as just enough pages of six, e.g. 12 channels give 2 pages; 13 give 3.
	 */
	static int PAGE_COUNT = 15;
    private ImageDownloader imageDownloader = null;
    private ViewPager mPager;
    ImageView next;
    ImageView prev;
	/**
	 * One inflated page per pager position, built once in the CirclePagerAdapter constructor and
	 * reused for the activity's lifetime.
	 */
	public List<View> mListViews;
	/**
	 * Slot j of every page uses textIdArr[j] for its caption and iconIdArr[j] for its icon.
	 */
	int[] textIdArr = { R.id.text0, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 };
	int[] iconIdArr = { R.id.icon0, R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.prev };
	/**
	 * Refreshes the arrow visibility after every page change, whether it came from a swipe or from
	 * the arrow buttons.
	 */
	public class CircleOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int position) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int pos) {
			updateControls();
		}
	}
	public class CirclePagerAdapter extends PagerAdapter {

        /**
         * Builds every page up front, so it must run after AD.mainList and PAGE_COUNT are filled
         * and after imageDownloader exists, because it starts icon downloads.
         */
        public CirclePagerAdapter() {
            
        	//实例化图片资源
        	mListViews = new ArrayList<View>();
        	for ( int i = 0; i < PAGE_COUNT; i++ ) {
        		View   view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.page, null);
				mListViews.add(view);
                for (int j = 0; j < 6; j++) {
    				TextView textViewName = (TextView) view.findViewById(textIdArr[j]);
    		        ImageView imageViewicon = (ImageView) view.findViewById(iconIdArr[j]);
    		
    		        // Page i slot j maps to list index i*6+j, e.g. page 1 slot 2 is index 8; with
    		        // 13 channels the last page shows only slot 0 (index 12) and hides the other
    		        // five.
    		        int idx = i*6 + j ;
    		          
    		        if (idx < AD.mainList.size()) {
    		       	 textViewName.setVisibility(View.VISIBLE);
    		       	 imageViewicon.setVisibility(View.VISIBLE);
    		       	 Channel c = AD.mainList.get(idx);
    		       	 imageDownloader.download(c.icon,  imageViewicon);
    		       	 textViewName.setText(c.name);
    		       	 imageViewicon.setOnClickListener(mClickListener);
    		       	 // The tag carries the list index that mClickListener reads back on a tap.
    		       	 imageViewicon.setTag(idx);
    		        }else {
    		       	 textViewName.setVisibility(View.INVISIBLE);
    		       	 imageViewicon.setVisibility(View.INVISIBLE);
    		        }
        		
			 }
        	}
			
        }
        
        /**
         * Pages stay in mListViews, so destroying one only detaches it from the pager, and
         * instantiateItem can attach the same view again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Returns the page view itself as the key, which isViewFromObject then matches by
         * identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
	
	 
	
	/**
	 * Looks up the tapped channel by the index stored in the icon's tag and starts playback of its
	 * link.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Integer pos = (Integer) v.getTag();
        	
        	Channel c = AD.mainList.get(pos);
			String link = c.link;
			// a bare video id is turned into a youku m3u8 stream URL
			if ( !link.startsWith("http://") && !link.startsWith("https://") ) {
				link = "http://v.youku.com/player/getRealM3U8/vid/"+link+"/type/video.m3u8";
			}
			
			if ( AD.mIsShowAD ) {
	        	 PlayChannel(link);
			} else {
				PlayChannel(link);
			}

	        
	     
        }
	};
    
	
	
	static Main mInstance = null ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The window flags and the no-title request are set before setContentView, since window
        // features must be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu);
        
        // A null result falls back to the asset; a failed asset read gives "", which parses to no
        // channels.
        String fileContent = HTTPClient.getStringToFile( AD.fileName);
        
        if ( fileContent == null ) {
			 fileContent = getFromAssets(AD.fileName);
		}
	
		// One channel per CRLF-terminated line, fields split on '*': 0 name, 2 icon, 3 link; field
		// 1 is ignored. Lines with fewer than four fields are skipped. A file using bare LF reads
		// as one line. The list is read anew each time Main is created.
		AD.mainList.clear();
		String[] channels = fileContent.split("\r\n");
		for(int i =0; i< channels.length; i++) {
			String[] contents = channels[i].split("\\*");
			Channel c = new Channel();
			if ( contents.length >= 4 ) {
				c.name = contents[0];
				c.icon = contents[2];
				c.link = contents[3];	
				AD.mainList.add(c);
				// Recomputed only when a line is accepted, so a file with no valid line leaves
				// PAGE_COUNT at its earlier value and the pager shows that many empty pages.
				PAGE_COUNT = (AD.mainList.size() + 5)/6;
			}
		}
        

        // Created before the pager adapter, whose constructor downloads icons through it.
        imageDownloader= new ImageDownloader();
        mPager = (ViewPager) findViewById(R.id.ViewPager);
        mPager.setAdapter(new CirclePagerAdapter());
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new CircleOnPageChangeListener());
        mPager.setPageMargin(80);
        
        checkNewData();
        
        mList = (ListView) findViewById(R.id.listChannel);
        mAdapter = new MainAdapter(this);
        mList.setAdapter(mAdapter);
        mFavAdp = new FavAdapter(this, AD.favList);
        mGroup = (RadioGroup) findViewById(R.id.group);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio1 shows the favourites adapter over AD.favList; any other checked button
				// shows the full channel list.
				mList.setAdapter(checkedId == R.id.radio1 ? mFavAdp : mAdapter);
			}
		});
        
        //左
        prev = (ImageView)findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int cur = mPager.getCurrentItem();
				// Does nothing on the first page; updateControls then keeps prev hidden.
				if (cur > 0)
					mPager.setCurrentItem(cur - 1, true);
				updateControls();
			}
		});
        //右
        next = (ImageView)findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int cur = mPager.getCurrentItem();
				// updateControls hides next on the last page, so this button is normally
				// unreachable there.
				if (cur < PAGE_COUNT )
					mPager.setCurrentItem(cur + 1, true);
				updateControls();
			}
		});
        
        
        
        updateControls();
        
        if (AD.mIsShowAD) {
			FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			
			DisplayMetrics outMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			
			
			layoutparams.gravity= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			
			AdView adView = new AdView(this, AdSize.SMART_BANNER, AD.id);
			adView.loadAd(new AdRequest());
			Main.this.addContentView(adView, layoutparams);
			
			interstitial = new InterstitialAd(this, AD.id );

			// Create ad request.
			AdRequest adRequest = new AdRequest();

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);
			// The interstitial is shown the moment it finishes loading; the other callbacks do
			// nothing.
			interstitial.setAdListener(new AdListener() {

				
				public void onPresentScreen(Ad arg0) {
					
				}
				
				public void onLeaveApplication(Ad arg0) {
					
				}
				
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
					
				}
				
				public void onDismissScreen(Ad arg0) {
					
				}
				
				public void onReceiveAd(Ad arg0) {
					interstitial.show();
				}
			});

        }
    }
    
	
    @Override
	protected void onResume() {
		super.onResume();
		ADCtrl.check(this);
	}


    /**
     * Hides prev on the first page and next on the last, so a single page shows neither.
     */
    public void updateControls() {
		int cur = mPager.getCurrentItem();

		if (cur == 0) {
			prev.setVisibility(View.INVISIBLE);
			next.setVisibility(PAGE_COUNT > 1 ? View.VISIBLE : View.INVISIBLE);
		} else if (cur >= (PAGE_COUNT  - 1)) {
			next.setVisibility(View.INVISIBLE);
			prev.setVisibility(View.VISIBLE);
		} else {
			next.setVisibility(View.VISIBLE);
			prev.setVisibility(View.VISIBLE);
		}      		
    }

	
	
	
	
    /**
     * Passes the stream URL as the "channel" extra, which MoviePlayer reads in its onCreate.
     */
    private void PlayChannel( String channel) {
    	Intent intent = new Intent(Main.this, MoviePlayer.class);
		intent.putExtra("channel", channel);
		startActivity(intent);	
		
    }
  
	public void checkNewData() {
	}
	
    

    
    
 
  
    @Override
    public void onBackPressed() {
    	// super is not called, so Back does not finish this activity here; ADCtrl.dialog handles
    	// it.
    	ADCtrl.dialog();
    }
    
    
    
    /**
     * Rebinds the slots of the existing pages from AD.mainList; it adds no pages and does not
     * recompute PAGE_COUNT, so mListViews must already hold PAGE_COUNT views.
     */
    public void updatePageContent() {
    	//实例化图片资源
    	for ( int i = 0; i < PAGE_COUNT; i++ ) {
    		View   view = mListViews.get(i);
    		
    		
    		
            for (int j = 0; j < 6; j++) {
				TextView textViewName = (TextView) view.findViewById(textIdArr[j]);
		        ImageView imageViewicon = (ImageView) view.findViewById(iconIdArr[j]);
		
		        int idx = i*6 + j ;
		          
		        if (idx < AD.mainList.size()) {
		       	 textViewName.setVisibility(View.VISIBLE);
		       	 imageViewicon.setVisibility(View.VISIBLE);
		       	 Channel c = AD.mainList.get(idx);
		       	 imageDownloader.download(c.icon,  imageViewicon);
		       	 textViewName.setText(c.name);
		       	 imageViewicon.setOnClickListener(mClickListener);
		       	 imageViewicon.setTag(idx);
		        }else {
		       	 textViewName.setVisibility(View.INVISIBLE);
		       	 imageViewicon.setVisibility(View.INVISIBLE);
		        }
			
		}
    	
    	
    	
			
    	}
    	
    
    }
    /**
     * Reads available() bytes in a single read and decodes them as UTF-8; any exception is printed
     * and "" is returned.
     */
    public String getFromRaw( int resId ) {
		String result = "";
		try (InputStream in = getResources().openRawResource( resId )) {
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    /**
     * Same single-read UTF-8 decoding as getFromRaw, but from the assets folder; this is
     * onCreate's fallback source, and a failure returns "".
     */
    public String getFromAssets( String fileName){
		String result = "";
		try (InputStream in = getResources().getAssets().open( fileName )) {
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    
	

    /**
     * doInBackground does the network fetch and HTML parse off the UI thread and keeps the raw
     * page in AD.body; onPostExecute runs on the UI thread, so it can touch the list and the
     * views.
     */
    public class UpdateTask extends  AsyncTask<String, Integer, List<Channel>> {
    	
    	@Override
    	protected List<Channel> doInBackground(String... urls) {
    		AD.body = HTTPClient.get(urls[0]);
    		List<Channel> list = HtmlUtil.getInstance().getTVSeriesListFromContent(AD.body);
    		return list;
    	}

    	@Override
    	protected void onProgressUpdate(Integer... progress) {
    		
    	}

    	@Override
    	protected void onPostExecute(List<Channel> result) {
    		
    		// A null list is replaced by the result; otherwise each channel is appended at the end
    		// in page order.
    		if ( AD.mainList == null ) {
    			AD.mainList = result;
    		} else {
    			for(Channel tv : result) {
        			AD.mainList.add(AD.mainList.size(), tv);
        		}	
    		}
    		
    		if ( mPageIndex < PAGE_COUNT ) {
    			checkNewData();
    		} 
    		
    		updatePageContent();
    	}
 }
    
 
    
	
	


}
