/*
 * Full-screen player that plays the URL passed in the "channel" intent extra through Vitamio's
 * VideoView with a MediaController. When AD.mIsShowAD is set, a top banner is added that is shown
 * only while the controller is visible, and an interstitial is shown as soon as it loads. A
 * loading bar is shown at start and hidden whenever the controller appears. mInstance points at
 * the latest created player so the static setLoadingBarVisible can reach its views.
 */
package com.alronix.songsen;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.alronix.storyen.R;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class MoviePlayer  extends Activity{
	 /**
	  * Set in onCreate and cleared in onDestroy only if it still points to the instance being
	  * destroyed, so an older player's destroy does not clear a newer one.
	  */
	 static MoviePlayer mInstance = null;
	 VideoView   mVideoView;
	 /**
	  * Only created when ads are on; every use checks AD.mIsShowAD or null first.
	  */
	 AdView adView;
	 
	 
		
	
	 private InterstitialAd interstitial;
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.movie_view);
        // Assigned before Vitamio.initialize and setLoadingBarVisible, both of which take this
        // instance.
        mInstance = this;
 
        Vitamio.initialize(mInstance);
        
        mVideoView = (VideoView) findViewById( R.id.videoView);
        
        
        String channel = getIntent().getStringExtra("channel");
        Log.i("@dev.player", "channel = "+ channel );
        
        
        mVideoView.setVideoURI(Uri.parse(channel));
        
        MediaController mediaController = new MediaController(mInstance);
        
        if (AD.mIsShowAD) {
        	FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
    				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        	
        	DisplayMetrics outMetrics = new DisplayMetrics();
    		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    		
    		
    		layoutparams.gravity= Gravity.TOP  | Gravity.CENTER_HORIZONTAL;

    		adView = new AdView(this, AdSize.SMART_BANNER, AD.id);
    		adView.loadAd(new AdRequest());
    		MoviePlayer.this.addContentView(adView, layoutparams);
    		
			
        }

        
        
        
        mVideoView.setMediaController(mediaController);
        mVideoView.requestFocus();
        mVideoView.start();
        
        // The layout is already set, so the lookup in setLoadingBarVisible can find the bar.
        setLoadingBarVisible(true);
        
        // Views are not yet measured in onCreate, so these sizes are usually logged as 0.
        Log.i("MoviePlayer", "MovieWith = "+ mVideoView.getWidth() +", MovieHeight = "+mVideoView.getHeight());
        
        mediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
			
			
			public void onHidden() {
				// The banner is hidden along with the controller, so it only appears while the
				// controls are shown.
				if (AD.mIsShowAD)
					adView.setVisibility(View.INVISIBLE);
				
			}
		});
        
        mediaController.setOnShownListener(new MediaController.OnShownListener() {
			
		
			public void onShown() {
				if (AD.mIsShowAD)
					adView.setVisibility(View.VISIBLE);
				
				// Hidden on the controller's first appearance and again on each later one.
				setLoadingBarVisible(false);
			}
		});
        
        if (AD.mIsShowAD) {

        	interstitial = new InterstitialAd(this, AD.id );

			// Create ad request.
			AdRequest adRequest = new AdRequest();

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);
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
	protected void onPause() {
		super.onPause();
		Log.i("MoviePlayer", "onPause");
	
		// The stream is paused while the activity is in the background and resumed in onResume.
		mVideoView.pause();
		
		
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("MoviePlayer", "onResume");
		
		mVideoView.resume();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adView is null when ads were off at creation.
		if (adView != null)
			adView.destroy();
		if (mInstance == this)
			mInstance = null;
	}
	
    @Override
    public void onBackPressed() {
    	
    	// Back finishes the player and returns to the screen that started it.
    	finish();
    }
    
    /**
     * Static and works on mInstance, so it fails before any MoviePlayer has run onCreate, or once
     * the latest one is destroyed. The layout must contain loadingBar.
     */
    public  static void setLoadingBarVisible( boolean visible ) {
    	Log.i("MoviePlayer", "Set Loading Bar visible = "+ visible);
    	ProgressBar   loadingBar = (ProgressBar) mInstance.findViewById(R.id.loadingBar);
    	loadingBar.setVisibility( visible ? View.VISIBLE : View.GONE );
    	
    	
    }

}
