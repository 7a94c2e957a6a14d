/*
 * Runs the photo editing screen: the user's photo in touchImageView, a frame in frameImageView, a
 * StickerView canvas, and three bottom panels (frames, effects, stickers), each of which closes
 * the others when opened. Taps reach onClick; save, wallpaper and the two browse buttons pass
 * through handleClick, sometimes after an interstitial ad. Picked photos come back through
 * onActivityResult, are cropped, decoded into SharedBitmapHolder.bitmap and shown, and the effect
 * filters read that shared bitmap. Frames and stickers combine bundled drawables with downloaded
 * entries from historyStore, listed newest first by the two inner adapters, and inner AsyncTasks
 * write the sticker canvas to a file.
 */
package com.briledor.gardenphotoframe.sa1.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.briledor.gardenphotoframe.sa1.ImagePicker;
import com.briledor.gardenphotoframe.sa1.ImageTouchListener;
import com.briledor.gardenphotoframe.sa1.R;
import com.briledor.gardenphotoframe.sa1.SharedBitmapHolder;
import com.briledor.gardenphotoframe.sa1.filters.FilterAdapter;
import com.briledor.gardenphotoframe.sa1.filters.FilterItem;
import com.briledor.gardenphotoframe.sa1.filters.FilterListener;
import com.briledor.gardenphotoframe.sa1.filters.FilterManager;
import com.briledor.gardenphotoframe.sa1.utils.AdManager;
import com.briledor.gardenphotoframe.sa1.utils.Analytics;
import com.briledor.gardenphotoframe.sa1.data.FrameStore;
import com.briledor.gardenphotoframe.sa1.utils.FileUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Display size in pixels, read in onCreate; being static, it holds the values written by the
     * most recently created instance.
     */
    public static int width;
    public static int height;
    /**
     * Full-size paths of downloaded frames from historyStore, reversed; index i must match index i
     * of FrameAdapter's thumbnail list, because a tap on downloaded thumbnail i loads
     * recentPaths.get(i).
     */
    private ArrayList<String> recentPaths;
    private ArrayList<Integer> frameIds;
    private ArrayList<Integer> frameThumbIdsSmall;
    /**
     * Bundled sticker drawables, listed in StickerAdapter after any downloaded stickers.
     */
    private ArrayList<Integer> stickerIds;
    private LinearLayout frameThumbLayout;
    private LinearLayout effectLayout;
    private LinearLayout stickerLayout;
    private StickerView stickerView;
    private final ArrayList<Target> stickerTargets = new ArrayList<>();
    private RecyclerView frameRecycler;
    private RecyclerView effectRecycler;
    private ImageView touchImageView;
    private RecyclerView stickerRecycler;
    /**
     * Rebuilt each time the sticker panel opens; a sticker returned on request code 6 is prepended
     * to the current instance.
     */
    private StickerAdapter stickerAdapter;
    private ImageView frameImageView;
    private ImagePicker imagePicker;
    /**
     * Latest output file, replaced on every save or wallpaper request and handed straight to the
     * task that writes it.
     */
    private File savedFile;
    /**
     * Built by showFrameList each time the frame panel opens; loadFrame calls addFrame on it when
     * a newly downloaded frame returns.
     */
    private FrameAdapter frameAdapter;
    /**
     * Persistent source of recent frame thumbnails, full frame paths and stickers; stickers from
     * request code 6 are recorded through it.
     */
    private FrameStore historyStore;

    // Native code used by the photo filters
    static {
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Performs the four actions that onClick may delay behind an interstitial. Request codes 5 and
     * 6 here must match the branches in onActivityResult that apply the chosen frame or sticker.
     * Without a connection the browse screen is not opened and a toast is shown, but the analytics
     * event is still logged.
     */
    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.doneClick:
                hideMenus();
                saveImage();
                Analytics.getInstance(getApplicationContext()).logEvent("Edit Activity Done");
                break;
            case R.id.setWallClick:
                hideMenus();
                setWallpaper();
                Analytics.getInstance(getApplicationContext()).logEvent("Edit Activity SetWall");
                break;
            case R.id.more_frames:
                if (isNetworkAvailable()) {
                    startActivityForResult(new Intent(this, FramesActivity.class), 5);
                } else {
                    Toast.makeText(this, "No internet connection. Turn on your internet, then try again.", Toast.LENGTH_SHORT).show();
                }
                Analytics.getInstance(getApplicationContext()).logEvent("Edit Activity More Frame");
                break;
            case R.id.more_stickers:
                if (isNetworkAvailable()) {
                    startActivityForResult(new Intent(this, StickersActivity.class), 6);
                } else {
                    Toast.makeText(this, "No internet connection. Turn on your internet, then try again.", Toast.LENGTH_SHORT).show();
                }
                Analytics.getInstance(getApplicationContext()).logEvent("Edit Activity More Sticker");
                break;
        }
    }

    /**
     * Picasso delivers target callbacks on the main thread, so the sticker can be added to
     * stickerView directly; the sticker appears only when the download finishes, not at the tap.
     */
    private void loadSticker(String url) {
        // Only the bitmap callback adds a sticker. The placeholder and error callbacks do nothing,
        // so a failed load adds no sticker. Picasso keeps the target only weakly, so stickerTargets
        // holds it until the load ends.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
                // Removing itself first lets the target be released once handled; remove matches
                // by equals, which for this anonymous class is identity.
                stickerTargets.remove(this);
                Drawable drawable = new BitmapDrawable(getResources(), loadedBitmap);
                stickerView.addSticker(new DrawableSticker(drawable));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                stickerTargets.remove(this);
            }
        };
        stickerTargets.add(target);
        Picasso.with(this).load(url).into(target);
    }

    /**
     * Shows a frame from a URL or path, dimming the frame view to 70% opacity for 1.5 seconds as
     * feedback. A null thumb means the frame was tapped in the existing list; a non-null thumb
     * comes back from FramesActivity and is added to the list first, so frameAdapter must already
     * have been built by showFrameList.
     */
    private void loadFrame(String path, String thumb) {
        frameImageView.setAlpha(0.7f);
        // The handler binds to the calling UI thread's looper, so the alpha reset runs on the UI
        // thread; tapping another frame within 1.5 seconds schedules a second reset while the
        // first one still fires.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameImageView.setAlpha(1.0f);
            }
        }, 1500);

        if (thumb == null) {
            Picasso.with(this).load(path).into(frameImageView);
        } else {
            frameAdapter.addFrame(thumb);
            Picasso.with(this).load(path).into(frameImageView);
        }
    }

    /**
     * Bundled-frame counterpart of loadFrame: the same 1.5 second dimming, but the drawable is set
     * at once and no list entry is added.
     */
    private void showFrameResource(int resId) {
        frameImageView.setAlpha(0.7f);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameImageView.setAlpha(1.0f);
            }
        }, 1500);
        frameImageView.setImageResource(resId);
    }

    /**
     * Adds a bundled drawable as a sticker immediately, with no network load or target
     * bookkeeping.
     */
    private void addStickerResource(int resId) {
        Drawable drawable = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(new DrawableSticker(drawable));
    }

    /**
     * A link that is still connecting counts as available; no active network yields false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * If another panel is open, hideMenus closes all of them, so the frame panel is then found
     * GONE and opened: with effects open, one tap on Frames switches straight to frames. A tap
     * while only frames is open closes it. Each opening rebuilds the list from historyStore.
     */
    private void toggleFrameMenu() {
        if (effectLayout.getVisibility() == View.VISIBLE || stickerLayout.getVisibility() == View.VISIBLE) {
            hideMenus();
        }
        if (frameThumbLayout.getVisibility() == View.VISIBLE) {
            frameThumbLayout.setVisibility(View.GONE);
        } else {
            frameThumbLayout.setVisibility(View.VISIBLE);
            showFrameList();
        }
    }

    /**
     * Reverses the recent thumbnails in place to the same order as recentPaths, which onCreate and
     * addFrame also reverse, since the new adapter pairs index i of both lists.
     */
    private void showFrameList() {
        ArrayList<String> recentFrames = historyStore.getRecentFrames();
        Collections.reverse(recentFrames);

        frameAdapter = new FrameAdapter(recentFrames, EditActivity.this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(layoutManager);
        frameRecycler.setAdapter(frameAdapter);
    }

    /**
     * Follows the same switching rule as toggleFrameMenu. The layout manager is set before
     * loadEffectFilters posts its work, so the recycler already has one when the adapter is
     * attached.
     */
    private void toggleEffectMenu() {
        if (frameThumbLayout.getVisibility() == View.VISIBLE || stickerLayout.getVisibility() == View.VISIBLE) {
            hideMenus();
        }
        if (effectLayout.getVisibility() == View.VISIBLE) {
            effectLayout.setVisibility(View.GONE);
        } else {
            effectLayout.setVisibility(View.VISIBLE);

            RecyclerView.LayoutManager manager = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
            effectRecycler.setLayoutManager(manager);

            loadEffectFilters();
        }
    }

    /**
     * Refills the shared FilterManager list from SharedBitmapHolder.bitmap and binds it to
     * effectRecycler. Posting to a handler on the current looper delays the work until the click
     * that opened the panel has returned, but it still runs on the UI thread. FilterManager.clear
     * runs first, so entries do not pile up over repeated openings.
     */
    private void loadEffectFilters() {
        Handler handler = new Handler();
        final Context context = getApplication();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the runnable runs, so a photo cropped earlier in this screen is the
                // one filtered.
                final Bitmap resizedBitmap = SharedBitmapHolder.bitmap;
                FilterManager.clear();
                // Sixteen entries: the first six carry Filter objects, starting with an empty
                // Filter for Original, and the last ten pass a null Filter.
                FilterManager.addFilter(new FilterItem(resizedBitmap, "Original", new Filter()));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "StarLit", SampleFilters.getStarLitFilter()));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "BlueMess", SampleFilters.getBlueMessFilter()));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "AweStruckVibe", SampleFilters.getAweStruckVibeFilter()));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "LimeStutter", SampleFilters.getLimeStutterFilter()));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "NightWhisper", SampleFilters.getNightWhisperFilter()));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "Gray", null));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "Neon", null));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "Tv", null));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "Block", null));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "Sharpen", null));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "Light", null));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "Lomo", null));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "Soft Glow", null));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "Sketch", null));
                FilterManager.addFilter(new FilterItem(resizedBitmap, "Gotham", null));
                // getFilters receives the application context captured outside the runnable, not
                // the activity.
                List<FilterItem> filters = FilterManager.getFilters(context);

                FilterAdapter adapter = new FilterAdapter(filters, new FilterListener() {
                    @Override
                    public void onPreviewRequested(int position) {
                        // Previews always start from the shared unfiltered bitmap, so they never
                        // stack on an effect applied earlier.
                        touchImageView.setImageBitmap(FilterManager.getPreview(position + 1, SharedBitmapHolder.bitmap));
                    }

                    @Override
                    public void onFilterSelected(Filter filter) {
                        // A different target size makes createScaledBitmap return a new bitmap, so
                        // the filter works on a copy and SharedBitmapHolder.bitmap stays
                        // unfiltered; each selection starts again from the original. For a 300x200
                        // bitmap the copy is 298x198, and a bitmap of 2 pixels or less in either
                        // dimension gives a zero size, which createScaledBitmap rejects.
                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(SharedBitmapHolder.bitmap, SharedBitmapHolder.bitmap.getWidth() - 2, SharedBitmapHolder.bitmap.getHeight() - 2, true);

                        touchImageView.setImageBitmap(filter.processFilter(resizedBitmap));
                    }
                });

                effectRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Follows the same switching rule as the other panels. Each opening replaces stickerAdapter
     * with a new one built from historyStore, so onActivityResult prepends new stickers to the
     * list currently shown.
     */
    private void toggleStickerMenu() {
        if (frameThumbLayout.getVisibility() == View.VISIBLE || effectLayout.getVisibility() == View.VISIBLE) {
            hideMenus();
        }
        if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.setVisibility(View.GONE);
        } else {
            stickerLayout.setVisibility(View.VISIBLE);

            ArrayList<String> recentStickers = historyStore.getRecentStickers();
            Collections.reverse(recentStickers);

            stickerAdapter = new StickerAdapter(recentStickers, EditActivity.this);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
            stickerRecycler.setLayoutManager(layoutManager);
            stickerRecycler.setAdapter(stickerAdapter);
        }
    }

    /**
     * The output file is created on the UI thread; if FileUtils returns null, nothing happens and
     * no message is shown.
     */
    private void setWallpaper() {
        savedFile = FileUtils.createOutputFile(this, getString(R.string.app_name));
        if (savedFile != null) {
            // This task sets the saved file as the wallpaper, then asks the media scanner to index
            // it. It opens no preview.
            new SetWallpaperTask().execute(savedFile);
        }
    }

    /**
     * A null output file ends the save without any message.
     */
    private void saveImage() {
        hideMenus();
        savedFile = FileUtils.createOutputFile(this, getString(R.string.app_name));
        if (savedFile != null) {
            new SaveStickerTask().execute(savedFile);
        }
    }

    /**
     * Panels that are already GONE are left unchanged, so calling this with nothing open has no
     * effect.
     */
    private void hideMenus() {
        if (frameThumbLayout.getVisibility() == View.VISIBLE) {
            frameThumbLayout.setVisibility(View.GONE);
        }
        if (effectLayout.getVisibility() == View.VISIBLE) {
            effectLayout.setVisibility(View.GONE);
        }
        if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Code 1 takes the image URI from the result intent's data; code 2 ignores the
                // intent and uses the camera URI held by imagePicker.
                CropImage.activity(intent.getData()).start(EditActivity.this);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                CropImage.activity(imagePicker.getCameraImageUri()).start(this);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Result of the crop screen
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The 300x200 target size makes Glide decode a downsampled bitmap. That small
                // bitmap is both displayed and stored as the shared bitmap, so filters and
                // previews work at that size. The callback fires later, and the old photo stays on
                // screen until then.
                Glide.with(getApplicationContext()).load(resultUri).asBitmap().into(new SimpleTarget<Bitmap>(300, 200) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation glideAnimation) {
                        if (bitmap != null) {
                            touchImageView.setImageBitmap(bitmap);
                            SharedBitmapHolder.bitmap = bitmap;
                        }
                    }
                });
            }
        } else if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing thumb extra makes loadFrame treat the frame as already listed, so
                // nothing is added to the frame list.
                String thumbnail = intent.getStringExtra("thumb");
                String path = intent.getStringExtra("frame");
                loadFrame(path, thumbnail);
            }
        } else if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing id extra defaults to 0 before being saved with the sticker. The URL is
                // recorded in historyStore, placed on the canvas and prepended to the sticker
                // list.
                int id = intent.getIntExtra("id", 0);
                String sticker = intent.getStringExtra("sticker");
                historyStore.saveSticker(id, sticker);
                loadSticker(sticker);
                stickerAdapter.addSticker(sticker);
            }
        }
    }

    /**
     * Closes one panel per press, checked in the order frames, effects, stickers; the activity
     * finishes only when no panel is open.
     */
    @Override
    public void onBackPressed() {
        if (frameThumbLayout.getVisibility() == View.VISIBLE) {
            frameThumbLayout.setVisibility(View.GONE);
        } else if (effectLayout.getVisibility() == View.VISIBLE) {
            effectLayout.setVisibility(View.GONE);
        } else if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.photoSelectClick:
                hideMenus();
                imagePicker.openPicker();
                Analytics.getInstance(getApplicationContext()).logEvent("Edit Activity Show Dialog");
                break;
            case R.id.frameClick:
                toggleFrameMenu();
                Analytics.getInstance(getApplicationContext()).logEvent("Edit Activity Frame");
                break;
            case R.id.effectClick:
                toggleEffectMenu();
                Analytics.getInstance(getApplicationContext()).logEvent("Edit Activity Effects");
                break;
            case R.id.stickerClick:
                toggleStickerMenu();
                Analytics.getInstance(getApplicationContext()).logEvent("Edit Activity Sticker");
                break;
            default:
                // The remaining buttons may first show an interstitial ad
                if (isNetworkAvailable() && AdManager.shouldShowAd()) {
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    final InterstitialAd interstitialAd = AdManager.getInstance(this).loadInterstitial();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The dialog is dismissed just before the ad is shown, so it does not
                            // stay above the ad.
                            if (interstitialAd.isLoaded()) {
                                progressDialog.dismiss();
                                interstitialAd.show();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            handleClick(v);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            progressDialog.dismiss();
                            // A failed ad still performs the tapped action, so ad errors do not
                            // block saving or browsing.
                            handleClick(v);
                        }
                    });
                } else {
                    handleClick(v);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // The Display width and height getters are deprecated; their pixel values are captured
        // once here into the static fields.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        frameImageView = (ImageView) findViewById(R.id.imageFrame);
        // Returning false leaves the touch unconsumed, so the view's own handling still runs; a
        // press on the frame just closes any open panel.
        frameImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideMenus();
                        break;
                }
                return false;
            }
        });

        // Panels are shown and hidden by visibility alone; their recyclers get adapters only when
        // a panel opens.
        frameThumbLayout = (LinearLayout) findViewById(R.id.framethumLayout);
        effectLayout = (LinearLayout) findViewById(R.id.effectLayout);
        stickerLayout = (LinearLayout) findViewById(R.id.stickerLayout);

        recentPaths = new ArrayList<>();
        // historyStore must exist before any recent frames, paths or stickers are read; the empty
        // recentPaths created above is replaced from the store further down.
        historyStore = new FrameStore(this);

        frameRecycler = (RecyclerView) findViewById(R.id.thumb_recycler_view);
        effectRecycler = (RecyclerView) findViewById(R.id.effect_recycler_view);
        stickerRecycler = (RecyclerView) findViewById(R.id.sticker_recycler_view);


        // frameIds and frameThumbIdsSmall are parallel lists. Index i holds the full frame
        // and its thumbnail, so both must keep the same length and order.
        frameIds = new ArrayList<>();
        frameIds.add(R.drawable.image1);
        frameIds.add(R.drawable.image2);
        frameIds.add(R.drawable.image3);
        frameIds.add(R.drawable.image4);
        frameIds.add(R.drawable.image5);
        frameIds.add(R.drawable.image6);
        frameIds.add(R.drawable.image7);
        frameIds.add(R.drawable.image8);
        frameIds.add(R.drawable.image9);
        frameIds.add(R.drawable.image10);

        frameThumbIdsSmall = new ArrayList<>();
        frameThumbIdsSmall.add(R.drawable.image1t);
        frameThumbIdsSmall.add(R.drawable.image2t);
        frameThumbIdsSmall.add(R.drawable.image3t);
        frameThumbIdsSmall.add(R.drawable.image4t);
        frameThumbIdsSmall.add(R.drawable.image5t);
        frameThumbIdsSmall.add(R.drawable.image6t);
        frameThumbIdsSmall.add(R.drawable.image7t);
        frameThumbIdsSmall.add(R.drawable.image8t);
        frameThumbIdsSmall.add(R.drawable.image9t);
        frameThumbIdsSmall.add(R.drawable.image10t);


        // Stickers have no separate thumbnail list; each drawable serves both as the list image
        // and as the sticker itself.
        stickerIds = new ArrayList<>();
        stickerIds.add(R.drawable.s1);
        stickerIds.add(R.drawable.s2);
        stickerIds.add(R.drawable.s3);
        stickerIds.add(R.drawable.s4);
        stickerIds.add(R.drawable.s5);
        stickerIds.add(R.drawable.s6);
        stickerIds.add(R.drawable.s7);
        stickerIds.add(R.drawable.s8);
        stickerIds.add(R.drawable.s9);
        stickerIds.add(R.drawable.s10);

        touchImageView = (ImageView) findViewById(R.id.touch_imageview);
        // Shows whatever SharedBitmapHolder.bitmap holds when the activity is created, before any
        // crop done in this screen.
        touchImageView.setImageBitmap(SharedBitmapHolder.bitmap);
        touchImageView.setOnTouchListener(new ImageTouchListener(this, touchImageView, frameImageView));


        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.configDefaultIcons();
        // The same ACTION_DOWN rule as the frame view: panels close, and returning false lets
        // StickerView still handle the gesture.
        stickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideMenus();
                        break;
                }
                return false;
            }

        });

        imagePicker = new ImagePicker(EditActivity.this);

        // Reversed so its order matches the reversed thumbnails in FrameAdapter; when it is not
        // empty, entry 0 becomes the starting frame, otherwise the frame view keeps whatever the
        // layout sets.
        recentPaths = historyStore.getRecentPaths();
        Collections.reverse(recentPaths);
        if (recentPaths.size() > 0) {
            Picasso.with(this).load(recentPaths.get(0)).into(frameImageView);
        }

        // All eight buttons share this activity as their listener, and onClick tells them apart by
        // id.
        findViewById(R.id.photoSelectClick).setOnClickListener(this);
        findViewById(R.id.frameClick).setOnClickListener(this);
        findViewById(R.id.effectClick).setOnClickListener(this);
        findViewById(R.id.stickerClick).setOnClickListener(this);
        findViewById(R.id.setWallClick).setOnClickListener(this);
        findViewById(R.id.doneClick).setOnClickListener(this);
        findViewById(R.id.more_frames).setOnClickListener(this);
        findViewById(R.id.more_stickers).setOnClickListener(this);

        Analytics.getInstance(getApplicationContext()).logEvent("Edit Activity onCreate");
    }

    /**
     * An inner, non-static task so it can reach stickerView and the activity; the lint warning
     * about that implied activity reference is suppressed. The canvas is written in
     * doInBackground, and the toast and preview launch run back on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    class SaveStickerTask extends AsyncTask<File, Void, File> {
        @Override
        protected File doInBackground(File... file) {
            // saveImage only executes this task with a non-null file, and that same file is
            // returned, so onPostExecute receives it whenever stickerView.save returns normally.
            return saveStickerView(file);
        }

        @Override
        protected void onPostExecute(File file) {
            onStickerSaved(file);
        }

        protected File saveStickerView(File[] outputPath) {
            stickerView.save(outputPath[0]);
            return outputPath[0];
        }

        /**
         * A null file skips both the toast and the preview screen.
         */
        protected void onStickerSaved(File outputFile) {
            if (outputFile != null) {
                Toast.makeText(EditActivity.this, "Saved image successfully.", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(EditActivity.this, PreviewActivity.class).putExtra("filepath", outputFile.getAbsolutePath()));
            }
        }
    }

    /**
     * Inner for the same reason as SaveStickerTask; writing the canvas, decoding it and setting
     * the wallpaper all happen in doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    class SetWallpaperTask extends AsyncTask<File, Void, File> {
        @Override
        protected File doInBackground(File... outputFile) {
            return exportStickerView(outputFile);
        }

        @Override
        protected void onPostExecute(File exportedImagePath) {
            onWallpaperSet(exportedImagePath);
        }

        protected File exportStickerView(File[] outputFile) {
            // The file returned is always the one passed in, so onWallpaperSet sees null only if
            // execute was given null.
            stickerView.save(outputFile[0]);
            try {
                // The saved file is decoded at full size into one bitmap for the wallpaper. An
                // IOException is only logged and the file is still returned, so the media scan in
                // onWallpaperSet runs even when setting the wallpaper failed.
                WallpaperManager.getInstance(EditActivity.this).setBitmap(BitmapFactory.decodeFile(outputFile[0].getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return outputFile[0];
        }

        protected void onWallpaperSet(File exportedImagePath) {
            if (exportedImagePath != null) {
                FileUtils.notifyMediaScanner(EditActivity.this, Uri.parse(exportedImagePath.toString()));
            }
        }

    }


    /**
     * Lists downloaded sticker URLs first, then bundled drawables, in one index space: with 3
     * downloaded stickers, position 5 shows and adds stickerIds.get(2). selectedView keeps one
     * tapped item highlighted at a time.
     */
    class StickerAdapter extends RecyclerView.Adapter {
        /**
         * The constructor replaces this default with the list passed in, which is used directly,
         * and addSticker changes that list in place.
         */
        private ArrayList<String> stickerPaths = new ArrayList<>();
        private View selectedView;


        final Context context;

        StickerAdapter(ArrayList<String> recentStickers, Context context) {
            stickerPaths = recentStickers;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return stickerPaths.size() + stickerIds.size();
        }

        /**
         * Uses the filters_thum item layout, whose label is hidden while binding.
         */
        public EditActivity.StickerAdapter.StickerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filters_thum, parent, false);
            return new EditActivity.StickerAdapter.StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((EditActivity.StickerAdapter.StickerViewHolder) holder, position);
        }



        public void bindViewHolder(final EditActivity.StickerAdapter.StickerViewHolder holder, final int position) {
            // INVISIBLE, unlike GONE, keeps the label's space in the item layout.
            holder.labelView.setVisibility(View.INVISIBLE);
            // Downloaded stickers come first, then the bundled ones
            if (position < stickerPaths.size()) {
                Picasso.with(context).load(stickerPaths.get(position)).placeholder(R.drawable.noimg_frame).into(holder.imageView);
            } else {
                holder.imageView.setImageResource(stickerIds.get(position - this.stickerPaths.size()));
            }

            // The listener captures position at bind time; addSticker calls notifyDataSetChanged,
            // so every item rebinds and the captured positions follow the shifted list.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears the previous highlight before marking the tapped image; selectedView
                    // holds a view, not a position.
                    if(selectedView!=null) {
                        selectedView.setBackgroundResource(R.color.transparent);
                    }
                    selectedView = holder.imageView;

                    selectedView.setBackgroundResource(R.color.select_color);

                    if (position < stickerPaths.size()) {
                        loadSticker(stickerPaths.get(position));
                    } else {
                        addStickerResource(stickerIds.get(position - stickerPaths.size()));
                    }
                }
            });
        }

        /**
         * Prepends so the newest sticker comes first, matching the reversed history order, and
         * rebinds all items because every later position shifts by one.
         */
        void addSticker(String sticker) {
            stickerPaths.add(0, sticker);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return inflateViewHolder(parent, viewType);
        }


        class StickerViewHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;
            final TextView labelView;

            StickerViewHolder(final View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imgEffect);
                labelView = (TextView) itemView.findViewById(R.id.imgDesc);
            }
        }

    }


    /**
     * Same layout as StickerAdapter. With 2 downloaded thumbnails and 10 bundled ones there are 12
     * items, and position 4 shows frameThumbIdsSmall.get(2) and applies frameIds.get(2).
     */
    class FrameAdapter extends RecyclerView.Adapter {
        /**
         * The constructor replaces this default with the list passed in, which addFrame then
         * changes in place.
         */
        private ArrayList<String> framePaths = new ArrayList<>();
        final Context context;
        private View selectedView;

        FrameAdapter(ArrayList<String> recentFrames, Context context) {
            framePaths = recentFrames;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Counts thumbnails only; recentPaths must hold at least framePaths.size() entries in
            // matching order for taps on downloaded frames to resolve.
            return framePaths.size() + frameThumbIdsSmall.size();
        }

        public EditActivity.FrameAdapter.FrameViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_thum, parent, false);
            return new EditActivity.FrameAdapter.FrameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((EditActivity.FrameAdapter.FrameViewHolder) holder, position);
        }

        public void bindViewHolder(final EditActivity.FrameAdapter.FrameViewHolder holder, final int position) {
            // Downloaded frame thumbnails come first, then the bundled ones
            if (position < framePaths.size()) {
                Picasso.with(context).load(framePaths.get(position)).placeholder(R.drawable.noimg_frame).into(holder.imageView);
            } else {
                holder.imageView.setImageResource(frameThumbIdsSmall.get(position - this.framePaths.size()));
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedView!=null) {
                        selectedView.setBackgroundResource(R.color.transparent);
                    }
                    selectedView = holder.imageView;

                    selectedView.setBackgroundResource(R.color.select_color);

                    if (position < framePaths.size()) {
                        // The full frame shares its position with the thumbnail
                        String frameName = recentPaths.get(position);
                        // A null thumb stops loadFrame from adding this already-listed frame a
                        // second time.
                        loadFrame(frameName, null);
                    } else {
                        // Bundled frames map by offset: position minus the downloaded count
                        // indexes frameThumbIdsSmall for display and frameIds for the full frame.
                        showFrameResource(frameIds.get(position - framePaths.size()));
                    }
                }
            });
        }

        /**
         * Called from loadFrame with a new download's thumbnail. Besides prepending it,
         * recentPaths is re-read from historyStore and reversed, so the full-path list is
         * refreshed together with the thumbnails and index 0 of each is expected to be the newest
         * frame.
         */
        void addFrame(String frame) {
            framePaths.add(0, frame);
            recentPaths = null;
            recentPaths = historyStore.getRecentPaths();
            Collections.reverse(recentPaths);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        /**
         * Item holder for frame_thum, which unlike the sticker item has no label view.
         */
        class FrameViewHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;

            FrameViewHolder(final View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.framethumbimage);
            }
        }

    }


}
