/*
 * Lists the files in the app's album folder, skips empty ones, and gives each remaining file's URI
 * to a thumbnail grid. paths keeps the matching absolute paths, so a tap can open that file in
 * PreviewActivity.
 */
package com.briledor.gardenphotoframe.sa1.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.briledor.gardenphotoframe.sa1.R;
import com.briledor.gardenphotoframe.sa1.adapters.FrameAdapter;
import com.briledor.gardenphotoframe.sa1.listeners.ItemClickListener;
import com.briledor.gardenphotoframe.sa1.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Lists the images saved by the edit screen, newest first; tapping one previews it.
 */
public class ViewAlbumActivity extends AppCompatActivity implements ItemClickListener {
    /**
     * Same order and length as the uris list built in onCreate, so one grid position indexes both.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // listFiles returns null when the folder is missing or is not a directory. The grid is
        // then empty.
        File[] files = FileUtils.getAlbumFolder(getString(R.string.app_name)).listFiles();
        ArrayList<String> uris = new ArrayList<>();
        if (files != null) {
            // File's natural order compares paths, so this sorts by name descending, for example
            // img_2 before img_1.
            Arrays.sort(files, Collections.reverseOrder());
            for (File file : files) {
                // Zero-length files are skipped in both lists together, which keeps their indexes
                // aligned.
                if (file.length() > 0) {
                    paths.add(file.getAbsolutePath());
                    uris.add(Uri.fromFile(file).toString());
                }
            }
        }
        // The same URI list serves as both the full address and the thumbnail address.
        FrameAdapter adapter = new FrameAdapter(this, uris, uris);
        adapter.setItemClickListener(this);
        ((GridView) findViewById(R.id.gridview)).setAdapter(adapter);
    }

    public void onItemClick(View view, int position) {
        startActivity(new Intent(this, PreviewActivity.class).putExtra("filepath", paths.get(position)));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
