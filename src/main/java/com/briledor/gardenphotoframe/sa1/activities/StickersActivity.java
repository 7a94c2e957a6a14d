/*
 * Fetches a settings document in the background, pulls the sticker ids and their full and
 * thumbnail URLs out of it into three lists, and shows the thumbnails in a grid. A progress bar is
 * visible from the request until the callback runs, whether or not parsing succeeds. A tapped
 * cell's position indexes the same lists. The sticker's id and full URL go back to the caller as
 * the activity result.
 */
package com.briledor.gardenphotoframe.sa1.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.briledor.gardenphotoframe.sa1.R;
import com.briledor.gardenphotoframe.sa1.adapters.FrameAdapter;
import com.briledor.gardenphotoframe.sa1.data.FramesFetcher;
import com.briledor.gardenphotoframe.sa1.listeners.ItemClickListener;
import com.briledor.gardenphotoframe.sa1.utils.Analytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the server's stickers. Picking one returns its id under "id" and its URL under "sticker".
 */
public class StickersActivity extends AppCompatActivity implements ItemClickListener {
    /** stickers, stickersUrl and stickersUrlThumb are parallel lists, as in FramesActivity. */
    private ArrayList<Integer> stickers;
    private ArrayList<String> stickersUrl;
    private ArrayList<String> stickersUrlThumb;
    /**
     * Gets its adapter only after a successful parse. Until then the grid is empty.
     */
    private GridView gridview;

    /**
     * Runs on the main thread after the fetch. It appends to the activity's lists and then builds
     * the adapter over them.
     */
    class StickersLoadedCallback implements FramesFetcher.FramesCallback {
        final Context context;

        StickersLoadedCallback(Context context) {
            this.context = context;
        }

        /** As for frames: "data" holds JSON text, and a full URL is its base plus a file name. */
        public void onResponse(String data) {
            try {
                // The outer object is parsed once, and its "data" string replaces the response.
                // Each field below parses that string again.
                data = new JSONObject(data).getString("data");
                String urlBase = new JSONObject(data).getJSONObject("url").getString("stickers");
                String urlBaseThumb = new JSONObject(data).getJSONObject("url").getString("sticker_thumb");
                JSONArray jsonArray = new JSONObject(data).getJSONArray("Stickers");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    StickersActivity.this.stickers.add(jsonObject.getInt("id"));
                    // Plain concatenation, so any separator between the base and the file name
                    // must already be part of the base.
                    StickersActivity.this.stickersUrl.add(urlBase + jsonObject.getString("sticker_name"));
                    StickersActivity.this.stickersUrlThumb.add(urlBaseThumb + jsonObject.getString("sticker_thumb"));
                }
                // stickersUrl supplies each cell's item, and stickersUrlThumb supplies the count
                // and the picture.
                FrameAdapter adapter = new FrameAdapter(this.context, StickersActivity.this.stickersUrl, StickersActivity.this.stickersUrlThumb);
                adapter.setItemClickListener(StickersActivity.this);
                StickersActivity.this.gridview.setAdapter(adapter);
            } catch (JSONException e) {
                // An empty or malformed response ends up here, which leaves the grid without an
                // adapter.
                e.printStackTrace();
            }
            // Hidden after either outcome, so the spinner never stays up once the callback has
            // run.
            StickersActivity.this.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which is why these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_stickers);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }
        SharedPreferences prefs = getSharedPreferences("QuickFrameShared", MODE_PRIVATE);
        // Created before the fetch starts, since the callback appends to them.
        this.stickers = new ArrayList<>();
        this.stickersUrl = new ArrayList<>();
        this.stickersUrlThumb = new ArrayList<>();
        this.gridview = (GridView) findViewById(R.id.gridview);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // The same settings document as FramesActivity: the stored api_url plus the package name.
        new FramesFetcher(new StickersLoadedCallback(this)).execute(prefs.getString("api_url", "") + getPackageName());
        Analytics.getInstance(getApplicationContext()).logEvent("Stickers Activity onCreate");
    }

    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        // position indexes all three lists at once. This holds because the adapter was built from
        // them in the same order.
        intent.putExtra("id", this.stickers.get(position).intValue());
        intent.putExtra("sticker", this.stickersUrl.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
