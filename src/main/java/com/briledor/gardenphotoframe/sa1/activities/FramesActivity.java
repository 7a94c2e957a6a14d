/*
 * Fetches a list of frames from a remote API and lets the user pick one, returning its image URLs
 * to the calling activity. onCreate builds the request URL from the "api_url" preference plus the
 * package name and starts a FramesFetcher; FramesLoadedCallback parses the reply, keeps only
 * frames that FrameStore has not saved, and fills three index-aligned lists that back the grid.
 * When no new frame remains, a horizontal more-apps list and a native ad appear instead.
 * onItemClick serves both the grid and that list, telling them apart by whether the view is null.
 */
package com.briledor.gardenphotoframe.sa1.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.briledor.gardenphotoframe.sa1.R;
import com.briledor.gardenphotoframe.sa1.adapters.FrameAdapter;
import com.briledor.gardenphotoframe.sa1.adapters.MoreAppsAdapter;
import com.briledor.gardenphotoframe.sa1.utils.AdManager;
import com.briledor.gardenphotoframe.sa1.utils.Analytics;
import com.briledor.gardenphotoframe.sa1.listeners.ItemClickListener;
import com.briledor.gardenphotoframe.sa1.data.FrameItem;
import com.briledor.gardenphotoframe.sa1.data.FrameStore;
import com.briledor.gardenphotoframe.sa1.data.FramesFetcher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FramesActivity extends AppCompatActivity implements ItemClickListener {
    private FrameAdapter adapter;
    private FrameStore frameStore;
    /**
     * frames, framesUrl and framesUrlThumb grow together in onResponse, so one index names the
     * same frame in all three; onItemClick relies on that.
     */
    private ArrayList<Integer> frames;
    private ArrayList<String> framesUrl;
    private ArrayList<String> framesUrlThumb;
    private GridView gridview;
    private MoreAppsAdapter moreAppsAdapter;
    private SharedPreferences prefs;

    class MoreAppsClickListener implements OnClickListener {
        MoreAppsClickListener() {
        }

        public void onClick(View v) {
            FramesActivity.this.openUrl(FramesActivity.this.prefs.getString("app_more_url", ""));
        }
    }

    /**
     * Runs when the fetch returns; it also hides the progress bar shown in onCreate, whether
     * parsing succeeded or threw.
     */
    class FramesLoadedCallback implements FramesFetcher.FramesCallback {
        final Context context;

        FramesLoadedCallback(Context context) {
            this.context = context;
        }

        public void onResponse(String data) {
            try {
                // The reply's "data" field is itself a JSON string, and it is parsed again for
                // each of the lookups below.
                data = new JSONObject(data).getString("data");
                // Each frame's frame_name and frame_thumb are appended to these bases by plain
                // concatenation, with no separator added.
                String urlBase = new JSONObject(data).getJSONObject("url").getString("frames");
                String urlBaseThumb = new JSONObject(data).getJSONObject("url").getString("frame_thumb");
                JSONArray jsonArray = new JSONObject(data).getJSONArray("Frames");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A frame id with a nonzero saved count is skipped. For example, with ids 4, 7
                    // and 9 where 7 is already stored, the lists hold 4 and 9 at positions 0 and
                    // 1.
                    if (FramesActivity.this.frameStore.getFrameCount(jsonObject.getInt("id")) == 0) {
                        FramesActivity.this.frames.add(Integer.valueOf(jsonObject.getInt("id")));
                        FramesActivity.this.framesUrl.add(urlBase + jsonObject.getString("frame_name"));
                        FramesActivity.this.framesUrlThumb.add(urlBaseThumb + jsonObject.getString("frame_thumb"));
                    }
                }
                // Testing framesUrl alone is enough, since all three lists have the same length
                // here.
                if (FramesActivity.this.framesUrl.size() > 0) {
                    FramesActivity.this.findViewById(R.id.moreLayout).setVisibility(View.GONE);
                    FramesActivity.this.adapter = new FrameAdapter(this.context, FramesActivity.this.framesUrl, FramesActivity.this.framesUrlThumb);
                    FramesActivity.this.adapter.setItemClickListener(FramesActivity.this);
                    FramesActivity.this.gridview.setAdapter(FramesActivity.this.adapter);
                    // The banner and the analytics event happen only when at least one new frame
                    // was found.
                    AdManager.getInstance(this.context).loadBanner(AdSize.SMART_BANNER, (RelativeLayout) FramesActivity.this.findViewById(R.id.relads));
                    Analytics.getInstance(FramesActivity.this.getApplicationContext()).logEvent("Frames Activity onCreate");
                } else {
                    FramesActivity.this.loadMoreApps();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FramesActivity.this.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_frames);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }
        // Same preferences file as ExitActivity, read here for "api_url" and "app_more_url".
        this.prefs = getSharedPreferences("QuickFrameShared", MODE_PRIVATE);
        this.frameStore = new FrameStore(this);
        this.frames = new ArrayList<>();
        this.framesUrl = new ArrayList<>();
        this.framesUrlThumb = new ArrayList<>();
        findViewById(R.id.moreAppText).setOnClickListener(new MoreAppsClickListener());
        this.gridview = (GridView) findViewById(R.id.gridview);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // The request URL is the "api_url" preference with the package name appended directly
        // after it.
        fetchFrames(this, this.prefs.getString("api_url", "") + getPackageName());
    }

    private void fetchFrames(Context context, String url) {
        // The URL is wrapped in a one-element array for execute; the reply comes back through
        // FramesLoadedCallback.onResponse.
        new FramesFetcher(new FramesLoadedCallback(context)).execute(new String[]{url});
    }

    /**
     * Differs from ExitActivity.openUrl in adding FLAG_ACTIVITY_NEW_TASK to the view intent.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // As in ExitActivity.openUrl, a URL no app can open leaves the user on this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Keeps the screen in portrait orientation
    public void onConfigurationChanged(Configuration newConfig) {
        newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called only when onResponse found no unsaved frame; it reveals moreLayout, which onResponse
     * hides in the other case, and fills it from MainActivity.relatedApps.
     */
    private void loadMoreApps() {
        findViewById(R.id.moreLayout).setVisibility(View.VISIBLE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.moreAppsAdapter = new MoreAppsAdapter(this, MainActivity.relatedApps);
        // HORIZONTAL lays the apps out in one scrolling row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this.moreAppsAdapter);
        // Taps on this list are routed to onItemClick, whose null-view test separates them from
        // grid taps.
        this.moreAppsAdapter.setItemClickListener(this);
        // Unlike ExitActivity, no ad listener is attached here, so nothing reacts when this ad
        // loads.
        AdManager.getInstance(this).loadNative((RelativeLayout) findViewById(R.id.adnative));
    }

    // A null view comes from the frame grid; otherwise an item of the more-apps list was clicked
    public void onItemClick(View view, int position) {
        if (view == null) {
            // The frame is saved first so the next fetch leaves it out. Then its URLs are returned
            // under "thumb" and "frame" with RESULT_OK.
            this.frameStore.saveFrame(this.frames.get(position).intValue(), this.framesUrl.get(position), this.framesUrlThumb.get(position));
            Intent intent = new Intent();
            intent.putExtra("thumb", this.framesUrlThumb.get(position));
            intent.putExtra("frame", this.framesUrl.get(position));
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // The position indexes the list the adapter returns from getItems, which was built from
        // MainActivity.relatedApps in loadMoreApps.
        FrameItem f = this.moreAppsAdapter.getItems().get(position);
        openUrl(f.getUrl());
    }
}
