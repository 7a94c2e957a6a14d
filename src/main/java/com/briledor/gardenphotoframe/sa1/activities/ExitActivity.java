/*
 * Shows a full-screen exit confirmation that also advertises related apps. Yes closes
 * MainActivity's current instance together with this screen, No closes only this screen, and the
 * more-apps text opens a URL kept in shared preferences. When a network is available, onCreate
 * shows a spinner and loadAds fills a grid from MainActivity.relatedApps and requests a native ad,
 * whose listener hides the spinner; offline, two connection notices are shown instead. Taps on
 * grid items and on the more-apps link all go through openUrl.
 */
package com.briledor.gardenphotoframe.sa1.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.briledor.gardenphotoframe.sa1.R;
import com.briledor.gardenphotoframe.sa1.adapters.ExitAdapter;
import com.briledor.gardenphotoframe.sa1.utils.AdManager;
import com.briledor.gardenphotoframe.sa1.utils.Analytics;
import com.briledor.gardenphotoframe.sa1.listeners.ItemClickListener;
import com.briledor.gardenphotoframe.sa1.data.FrameItem;

import java.util.ArrayList;

public class ExitActivity extends AppCompatActivity {
    private ArrayList<FrameItem> frames = new ArrayList();
    private SharedPreferences prefs;

    /**
     * Ends the app only when MainActivity.currentActivity is set; when it is null, the tap leaves
     * both screens open.
     */
    class YesClickListener implements OnClickListener {
        YesClickListener() {
        }

        public void onClick(View v) {
            if (MainActivity.currentActivity != null) {
                MainActivity.currentActivity.finish();
                ExitActivity.this.finish();
            }
        }
    }

    class NoClickListener implements OnClickListener {
        NoClickListener() {
        }

        public void onClick(View v) {
            ExitActivity.this.finish();
        }
    }

    /**
     * The link target is read from the "app_more_url" preference at tap time, so a value stored
     * after onCreate is still picked up.
     */
    class MoreAppsClickListener implements OnClickListener {
        MoreAppsClickListener() {
        }

        public void onClick(View v) {
            ExitActivity.this.openUrl(ExitActivity.this.prefs.getString("app_more_url", ""));
        }
    }

    /**
     * Maps a tapped grid position back into the adapter's own item list, so the position must
     * index that list; a null list makes the tap do nothing.
     */
    class RelatedAppClickListener implements ItemClickListener {
        private final ExitAdapter adapter;

        RelatedAppClickListener(ExitAdapter adapter) {
            this.adapter = adapter;
        }

        public void onItemClick(View view, int position) {
            FrameItem f;
            if (this.adapter.getItems() != null) {
                f = this.adapter.getItems().get(position);
                ExitActivity.this.openUrl(f.getUrl());
            }
        }
    }

    class NativeAdListener extends AdListener {
        NativeAdListener() {
        }

        public void onAdLoaded() {
            super.onAdLoaded();
            // The spinner is hidden only once a native ad has loaded.
            ExitActivity.this.findViewById(R.id.loadAdProgress).setVisibility(View.GONE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            // An empty title leaves only the Up arrow in the toolbar.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // FramesActivity reads the same preferences file.
        this.prefs = getSharedPreferences("QuickFrameShared", MODE_PRIVATE);
        findViewById(R.id.yesClick).setOnClickListener(new YesClickListener());
        findViewById(R.id.noClick).setOnClickListener(new NoClickListener());
        findViewById(R.id.moreAppText).setOnClickListener(new MoreAppsClickListener());
        // Offline, neither the related-apps grid nor the native ad is loaded, so the spinner stays
        // hidden and the two notices are shown in its place.
        if (isNetworkAvailable()) {
            findViewById(R.id.loadAdProgress).setVisibility(View.VISIBLE);
            loadAds();
        } else {
            findViewById(R.id.connectionText1).setVisibility(View.VISIBLE);
            findViewById(R.id.connectionText2).setVisibility(View.VISIBLE);
        }
        Analytics.getInstance(getApplicationContext()).logEvent("Exit Activity onCreate");
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW; if none does, the error is logged and
     * this screen stays open.
     */
    private void openUrl(String appUrl) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        } catch (ActivityNotFoundException ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    /**
     * A network that is still connecting counts as available, so loadAds may start before a
     * connection is fully up.
     */
    private boolean isNetworkAvailable() {
        assert getSystemService(CONNECTIVITY_SERVICE) != null;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void loadAds() {
        GridView gridView = (GridView) findViewById(R.id.gridview);
        // The grid uses MainActivity.relatedApps, the same list FramesActivity shows when it has
        // no new frames.
        final ExitAdapter adapter = new ExitAdapter(this, MainActivity.relatedApps);
        gridView.setAdapter(adapter);
        adapter.setItemClickListener(new RelatedAppClickListener(adapter));
        // loadNative returns an object whose ad listener is set here, so the spinner shown in
        // onCreate stays visible until an ad loads; if none loads, nothing here hides it.
        AdManager.getInstance(this).loadNative((RelativeLayout) findViewById(R.id.adnative)).setAdListener(new NativeAdListener());
    }

    // Keeps the screen in portrait orientation
    public void onConfigurationChanged(Configuration newConfig) {
        newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        super.onConfigurationChanged(newConfig);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up button.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
