/*
 * Shows a splash screen, with a banner ad at the bottom when AD.mIsShowAD is set, and checks
 * connectivity. With a network, GetTask downloads the data file named by AD.fileName in the
 * background, saves it, calls AD.favInit, and then opens Main and closes the splash. Without a
 * network it shows a toast and closes itself after five seconds, never reaching Main.
 */
package com.alronix.songsen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.alronix.storyen.R;

import java.util.List;

/**
 * 程序启动画面，并检测网络状态
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // addContentView lays the banner over the splash layout rather than replacing it, and the
        // gravity keeps it centered along the bottom edge.
        if (AD.mIsShowAD) {
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            // Create the adView
            AdView adView = new AdView(this, AdSize.SMART_BANNER, AD.id);
            AdRequest ar = new AdRequest();
            adView.loadAd(ar);
            addContentView(adView, layoutParams);
        }

        if (isNetworkConnected(this)) {
            GetTask getTask = new GetTask();
            getTask.execute();
        } else {
            Toast.makeText(this, "Mobile network problems, Please check the network settings", Toast.LENGTH_LONG).show();
            // 无网络时延时关闭
            JumpHandler h = new JumpHandler();
            Message message = new Message();
            // The delay is 5 * 1000 = 5000 ms, long enough for the toast to be read before
            // JumpHandler finishes the activity.
            h.sendMessageDelayed(message, 5 * 1000);
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * whatever the active network reports as its availability.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    // 下载数据文件
    private class GetTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // When the body is null nothing is written, so any copy saved earlier stays on disk;
            // AD.favInit and the move to Main still happen either way.
            String body = HTTPClient.get("http://www.channels.example/xml/" + AD.fileName);

            if (body != null) {
                HTTPClient.saveStringToFile(body, AD.fileName);
            }
            AD.favInit();
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... args) {

        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the UI thread after doInBackground, so Main opens whether or
            // not the download succeeded.
            Intent intent = new Intent(SplashActivity.this, Main.class);
            startActivity(intent);
            SplashActivity.this.finish();
        }
    }

    /**
     * Created in onCreate, this handler is tied to the main thread's looper, so finish() runs on
     * the UI thread.
     */
    class JumpHandler extends Handler {
        public JumpHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivity.this.finish();
        }
    }

    // 下载数据文件
    private class DownloadFilesTask extends AsyncTask<String, Integer, List<Channel>> {

        @Override
        protected List<Channel> doInBackground(String... params) {
            AD.favInit();
            // params[0] must hold the URL; the raw response is kept in AD.body before it is parsed
            // into the channel list.
            AD.body = HTTPClient.get(params[0]);
            List<Channel> mainList = HtmlUtil.getInstance().getTVSeriesListFromContent(AD.body);
            return mainList;
        }


        @Override
        protected void onProgressUpdate(Integer... args) {

        }

        @Override
        protected void onPostExecute(List<Channel> result) {
            // An existing AD.mainList is kept, and this result is then discarded.
            if (AD.mainList == null) {
                AD.mainList = result;
            }
            Intent intent = new Intent(SplashActivity.this, Main.class);
            startActivity(intent);
            SplashActivity.this.finish();
        }
    }
}
