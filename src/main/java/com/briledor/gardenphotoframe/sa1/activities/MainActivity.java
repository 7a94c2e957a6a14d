/*
 * Runs the home screen of a photo-frame app. It sets up the toolbar, the navigation drawer and
 * four tap targets, and when a network is available it fetches Firebase Remote Config to build a
 * settings URL. The JSON downloaded from that URL fills SharedPreferences with ad ids, an ad count
 * and a "more apps" link, sets the drawer header image, checks the published version against the
 * installed one and fills the related-apps grid. Button and drawer taps may first show an
 * interstitial ad, and the action runs once the ad closes or fails to load. A picked or captured
 * image goes through the cropper, is decoded by Glide into SharedBitmapHolder.bitmap, and then
 * EditActivity is started.
 */
package com.briledor.gardenphotoframe.sa1.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.briledor.gardenphotoframe.sa1.ExpandableHeightGridView;
import com.briledor.gardenphotoframe.sa1.ImagePicker;
import com.briledor.gardenphotoframe.sa1.R;
import com.briledor.gardenphotoframe.sa1.SharedBitmapHolder;
import com.briledor.gardenphotoframe.sa1.adapters.ExitAdapter;
import com.briledor.gardenphotoframe.sa1.utils.AdManager;
import com.briledor.gardenphotoframe.sa1.utils.Analytics;
import com.briledor.gardenphotoframe.sa1.listeners.ItemClickListener;
import com.briledor.gardenphotoframe.sa1.data.FrameItem;
import com.briledor.gardenphotoframe.sa1.data.FramesFetcher;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainActivity main holder of Buttons and list items
 */
public class MainActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        ItemClickListener
{
    /**
     * Static, so it keeps the instance assigned in onCreate until a later onCreate replaces it.
     */
    public static Activity currentActivity;
    /**
     * Screen size in pixels from the default display, filled in onCreate; both stay 0 until then.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    /**
     * Made empty again in each onCreate and appended to by the settings callback. The same list
     * backs ExitAdapter and the position lookup in the grid's item click listener.
     */
    public static ArrayList<FrameItem> relatedApps;


    /**
     * Assigned and configured in onCreate before fetchRemoteConfig reads it.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Created in onCreate. It opens the camera or gallery, and keeps the camera Uri that is read
     * back for request code 2.
     */
    private ImagePicker imagePicker;
    /**
     * Null until the settings response arrives, so onItemClick relies on the grid being filled
     * first.
     */
    private ExitAdapter relatedAppAdapter;
    private ExpandableHeightGridView gridView;
    /**
     * Private preference file opened in onCreate. loadRemoteSettings and applyRemoteConfig write
     * to it, and the "more apps" actions read app_more_url from it with "" as the default.
     */
    private SharedPreferences preferences;
    /**
     * Lives in the drawer header inflated in onCreate, and is filled by Glide once the settings
     * arrive.
     */
    private ImageView headerImage;

    /**
     * Module for getting App version
     *
     * @param _context context used to look up the installed package
     * @return version string of app
     */
    private String getAppVersion(Context _context) {
        // Stays empty if the package lookup fails, and checkForUpdate then sees it as a different
        // version.
        String _version = "";
        try {
            PackageInfo _pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            _version = _pInfo.versionName;
            // Removes every letter and hyphen so the value can be compared with the plain remote
            // version, e.g. "1.2-beta" becomes "1.2".
            _version = _version.replaceAll("[a-zA-Z]|-", "");

        } catch (PackageManager.NameNotFoundException _e) {
            Log.e("Version Error ", _e.getMessage());
        }
        return _version;
    }
    /**
     * FramesFetcher downloads _url, and the callback handles the text. Keys are read in a fixed
     * order: preferences, then the version check, then related apps, then the header image. A
     * missing key throws JSONException and skips the rest of the try block, but the grid and the
     * native ad after the catch are still set up.
     */
    private void loadRemoteSettings(final Context _context, final String _url) {
        (new FramesFetcher(new FramesFetcher.FramesCallback() {
            @Override
            public void onResponse(final String _response) {
                try {
                    // The "data" value is read as text and parsed again as an object each time it
                    // is used below.
                    String _data = new JSONObject(_response).getString("data");
                    final String _headImage = new JSONObject(_data).getJSONObject("url").getString("head_img");
                    String _relAppImage = new JSONObject(_data).getJSONObject("url").getString("related_app_logo");
                    JSONObject _appSettings = new JSONObject(_data).getJSONObject("AppSettings");

                    // The header URL is a base path plus a file name, e.g. base "img/" with file
                    // "h.png" gives "img/h.png". Glide reads it back from preferences further
                    // down.
                    preferences.edit().putString("header_update", _headImage + _appSettings.getString("head_img")).apply();
                    preferences.edit().putString("admob_app_id", _appSettings.getString("admob_app_id")).apply();
                    preferences.edit().putString("admob_banner_id", _appSettings.getString("admob_banner_id")).apply();
                    preferences.edit().putString("admob_native_id", _appSettings.getString("admob_native_id")).apply();
                    preferences.edit().putString("admob_interstitial_id", _appSettings.getString("admob_interstitial_id")).apply();
                    // Stored as an int, unlike the other settings, which are strings.
                    preferences.edit().putInt("ad_count", _appSettings.getInt("ad_count")).apply();
                    preferences.edit().putString("app_more_url", _appSettings.getString("app_more_link")).apply();


                    String _version = new JSONObject(_data).getJSONObject("Applications").getString("version");
                    // Any difference shows the update dialog, not only a newer remote version.
                    checkForUpdate(_context, _version);

                    JSONArray _relApps = new JSONObject(_data).getJSONArray("RelatedApp");
                    for (int _i = 0; _i < _relApps.length(); _i++) {
                        JSONObject _object = _relApps.getJSONObject(_i);
                        // Each logo URL gets the related_app_logo base as a prefix, the same way
                        // the header image does.
                        relatedApps.add(new FrameItem(_object.getInt("id"), _object.getString("name"), _relAppImage + _object.getString("logo"), _object.getString("url")));
                    }
                    // The response can arrive after the activity starts finishing, so the Glide
                    // load into the header view is skipped then.
                    if (!isFinishing()) {
                        Glide.with(getApplicationContext())
                                .load(preferences.getString("header_update", ""))
                                .placeholder(R.drawable.noimg_frame)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(headerImage);
                    }
                } catch (JSONException _e) {
                    _e.printStackTrace();
                }
                // Runs even after a parse failure. In that case the grid shows whatever entries
                // were added before the exception, possibly none.
                relatedAppAdapter = new ExitAdapter(_context, relatedApps);
                relatedAppAdapter.setItemClickListener(MainActivity.this);
                gridView.setAdapter(relatedAppAdapter);
                // Hides the spinner that onCreate showed before starting the fetch.
                findViewById(R.id.loadrelAppProgress).setVisibility(View.GONE);
                RelativeLayout _adLayout = (RelativeLayout) findViewById(R.id.adnative);
                // The native ad spinner is hidden only in onAdLoaded, so it stays visible if the
                // ad never loads.
                AdManager.getInstance(_context).loadNative(_adLayout).setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        findViewById(R.id.loadAdProgress).setVisibility(View.GONE);
                    }
                });
            }
        })).execute(new String[]{_url});
    }
    /**
     * Runs after any interstitial has finished. Camera, gallery and album need checkPermissions.
     * If a permission is missing, the request dialog appears and the tap does nothing, so the user
     * has to tap again after granting.
     */
    private void handleViewClick(final View _v) {
        switch (_v.getId()) {
            case R.id.img_camera:
                if (checkPermissions()) {
                    Analytics.getInstance(getApplicationContext()).logEvent("FirstActivity Onclick Camera");
                    imagePicker.openCamera();
                }
                break;
            case R.id.img_gallery:
                if (checkPermissions()) {
                    imagePicker.openGallery();
                    Analytics.getInstance(this).logEvent("FirstActivity Onclick Gallery");
                }
                break;
            case R.id.img_album:
                if (checkPermissions()) {
                    startActivity(new Intent(this, ViewAlbumActivity.class));
                    Analytics.getInstance(this).logEvent("FirstActivity Onclick Album");
                }
                break;
            case R.id.moreApp:
                // Before settings have ever been saved this reads "", which openUrl ignores.
                openUrl(preferences.getString("app_more_url", ""));
                break;
        }
    }
    /**
     * An empty URL does nothing. If no installed app can view the URL, ActivityNotFoundException
     * is caught and dropped.
     */
    private void openUrl(String _url) {
        try {
            if (!_url.equals("")) {
                Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                startActivity(_intent);
            }
        } catch (ActivityNotFoundException _e) {
        }
    }
    private void checkForUpdate(final Context _context, final String _playVersion) {
        // For example, remote "1.3" against installed "1.2" shows the dialog, while equal strings
        // skip it.
        if (!TextUtils.equals(_playVersion, getAppVersion(_context))) {
            final String _url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            showUpdateDialog(_context, _url);
        }
    }
    /**
     * Only camera and gallery are gated by checkPermissions here. Rate and more-apps open URLs
     * through openUrl, so an empty link is ignored.
     */
    private void handleNavigationItem(int _id) {
        switch (_id) {
            case R.id.nav_camera:
                if (checkPermissions()) {
                    imagePicker.openCamera();
                    Analytics.getInstance(getApplicationContext()).logEvent("FirstActivity Navigation Camera");
                }
                break;
            case R.id.nav_gallery:
                if (checkPermissions()) {
                    imagePicker.openGallery();
                    Analytics.getInstance(getApplicationContext()).logEvent("FirstActivity Navigation Gallery");
                }
                break;

            case R.id.nav_album:
                startActivity(new Intent(this, ViewAlbumActivity.class));
                Analytics.getInstance(getApplicationContext()).logEvent("FirstActivity Navigation Album");
                break;

            case R.id.nav_more:
                openUrl(preferences.getString("app_more_url", ""));
                Analytics.getInstance(getApplicationContext()).logEvent("FirstActivity Navigation Moreapp");
                break;

            case R.id.nav_rate:
                final String _url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                openUrl(_url);
                Analytics.getInstance(getApplicationContext()).logEvent("FirstActivity Navigation RateUs");
                break;
        }
    }
    /**
     * Back and outside touches cannot cancel the dialog, so the user has to pick a button.
     * "Update" opens the store page for this package.
     */
    private void showUpdateDialog(final Context _context, final String _url) {
        AlertDialog _updateDialog = new AlertDialog.Builder(_context)
                .setTitle("New version available")
                .setMessage("Please, update app to new version to continue reposting.")
                .setPositiveButton(
                        "Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openUrl(_url);
                            }
                        }
                )
                .setNegativeButton(
                        "No, thanks", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();
        _updateDialog.setCancelable(false);

        // Guards against showing the dialog from a callback that arrives while the activity is
        // finishing.
        if (!isFinishing()) {
            _updateDialog.show();
        }
    }
    /**
     * Fetched values are cached for an hour. onCreate turns developer mode off, so the zero-expiry
     * branch is not taken with the current settings.
     */
    private void fetchRemoteConfig() {

        long _cacheExpiration = 3600; // 1 hour in seconds.

        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            _cacheExpiration = 0;
        }
        final Activity _activity = this;
        // The listener is tied to this activity, so Task drops it when the activity stops. On
        // success the values are activated before applyRemoteConfig reads them. On failure only a
        // toast is shown, and the spinners from onCreate stay visible.
        remoteConfig.fetch(_cacheExpiration).addOnCompleteListener(
                this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> _task) {
                        if (_task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            applyRemoteConfig();
                        } else {
                            Toast.makeText(_activity, "Connection Failed", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        );
    }
    /**
     * The settings URL is app_url with the package name appended. The bare app_url is also kept in
     * preferences under api_url.
     */
    private void applyRemoteConfig() {
        preferences.edit().putString("api_url", remoteConfig.getString("app_url")).apply();
        loadRemoteSettings(this, remoteConfig.getString("app_url") + getPackageName());
    }
    /**
     * Sends plain text with the app name and store link through a system chooser titled "Share App
     * To".
     */
    private void shareApp() {
        //Share Application
        final String _link = "https://play.google.com/store/apps/details?id=" + getPackageName();

        final String _text = "Hey! Download - " + getString(R.string.app_name) + " - app at \n" + _link;

        Intent _shareIntent = new Intent();
        _shareIntent.setType("text/plain");
        _shareIntent.setAction(Intent.ACTION_SEND);
        _shareIntent.putExtra(Intent.EXTRA_TEXT, _text);
        final String _title = "Share App To";
        startActivity(Intent.createChooser(_shareIntent, _title));
    }
    /**
     * On API 23 and later, if any of camera, read storage or write storage is missing, all three
     * are requested with request code 1 and the method returns false. The grant arrives later, so
     * callers must not act on that tap. Below API 23 it always returns true.
     */
    private boolean checkPermissions() {
        boolean _permissionGranted = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    android.support.v4.app.ActivityCompat.requestPermissions(
                            this,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1
                    );
                _permissionGranted = false;
            }
        }
        return _permissionGranted;
    }
    private boolean isOnline() {
        NetworkInfo _netInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when an active network exists and is connected or connecting. No active
        // network counts as offline.
        return (!(_netInfo == null || !_netInfo.isConnectedOrConnecting()));
    }

    @Override
    public void onItemClick(View view, int position) {
        // Called through ItemClickListener from ExitAdapter. The position indexes the adapter's
        // own item list.
        String _url = relatedAppAdapter.getItems().get(position).getUrl();
        openUrl(_url);
    }
    /**
     * Share and exit run straight away. Every other item may first show an interstitial. The
     * method always returns true, which marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem _item) {
        switch (_item.getItemId()) {

            case R.id.nav_share:
                shareApp();
                Analytics.getInstance(getApplicationContext()).logEvent("FirstActivity Navigation Shareapp");

                break;
            case R.id.nav_exit:
                startActivity(new Intent(this, ExitActivity.class));
                break;
            default:
                // Show an interstitial first when possible, then run the navigation action
                if (isOnline() && AdManager.shouldShowAd()) {
                    // The dialog cannot be cancelled, so it blocks further taps until the ad loads
                    // or fails.
                    final ProgressDialog _progress = new ProgressDialog(this);
                    _progress.setMessage("Loading...");
                    _progress.setCancelable(false);
                    _progress.setCanceledOnTouchOutside(false);
                    _progress.show();
                    final InterstitialAd _interstitialAd = AdManager.getInstance(this).loadInterstitial();
                    _interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The dialog is dismissed before the ad is shown, so the two never
                            // overlap.
                            if (_interstitialAd.isLoaded()) {
                                _progress.dismiss();
                                _interstitialAd.show();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // The chosen action runs only after the user closes the ad.
                            handleNavigationItem(_item.getItemId());

                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            // On a load failure the action still runs, so the tap is not lost.
                            _progress.dismiss();
                            handleNavigationItem(_item.getItemId());
                        }
                    });
                } else handleNavigationItem(_item.getItemId());

                // The drawer closes right after the ad request or action starts, without waiting
                // for the ad result.
                DrawerLayout _drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                assert _drawer != null;
                _drawer.closeDrawer(Gravity.START);
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(final int _requestCode, final int _resultCode, final Intent _data) {

        // Code 1 takes the picked image from the result Intent, while code 2 reads the Uri the
        // ImagePicker kept. Both send the image to the cropper, whose result comes back here.
        if (_requestCode == 1) {
            if (_resultCode == RESULT_OK) {
                // For the gallery result, the Intent carries the chosen content Uri.
                final Uri _uri = _data.getData();
                CropImage.activity(_uri).start(this);
            }
        } else if (_requestCode == 2) {
            if (_resultCode == RESULT_OK) {
                // The camera result has no data Uri, so the one imagePicker kept when it opened
                // the camera is used.
                Uri _uri = imagePicker.getCameraImageUri();
                CropImage.activity(_uri).start(this);
            }
        } else if (_requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read before the result code is checked, and used only when the crop succeeded.
            final CropImage.ActivityResult _result = CropImage.getActivityResult(_data);
            if (_resultCode == RESULT_OK) {
                final Uri _resultUri = _result.getUri();
                final Activity _activity = this;
                Glide.with(getApplicationContext())
                        .load(_resultUri).asBitmap()
                        .into(
                                new SimpleTarget<Bitmap>(300, 200) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        // EditActivity starts only when a bitmap was produced.
                                        if (bitmap != null) {
                                            SharedBitmapHolder.bitmap = bitmap;
                                            startActivity(new Intent(_activity, EditActivity.class));
                                        }
                                    }
                                }
                        );
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it opens ExitActivity instead of finishing
        // this activity.
        DrawerLayout _drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert _drawer != null;
        if (_drawer.isDrawerOpen(Gravity.START)) {
            _drawer.closeDrawer(Gravity.START);
        } else {
            startActivity(new Intent(this, ExitActivity.class));
        }
    }
    @Override
    public void onClick(final View _view) {

        // Uses the same interstitial gating as drawer items, and the tapped view is handed to
        // handleViewClick once the ad finishes or fails.
        if (isOnline() && AdManager.shouldShowAd()) {
            final ProgressDialog _progress = new ProgressDialog(this);
            _progress.setMessage("Loading...");
            _progress.setCancelable(false);
            _progress.setCanceledOnTouchOutside(false);
            _progress.show();
            final InterstitialAd _interstitialAd = AdManager.getInstance(this).loadInterstitial();
            _interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (_interstitialAd.isLoaded()) {
                        _progress.dismiss();
                        _interstitialAd.show();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    handleViewClick(_view);

                }


                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    _progress.dismiss();
                    handleViewClick(_view);
                }
            });
        } else {
            handleViewClick(_view);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration _newConfig) {
        // Forces the orientation field to portrait before the framework handles the change. This
        // method is only called for configuration changes the manifest declares as handled.
        _newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        super.onConfigurationChanged(_newConfig);
    }

    @Override
    protected void onCreate(final Bundle _savedInstanceState) {
        // The order matters here: headerImage, preferences, relatedApps and gridView must all
        // exist before fetchRemoteConfig, whose callbacks use them.
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar _toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setTitle("");

        DrawerLayout _drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle
                _toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, _drawer, _toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );

        assert _drawer != null;
        _drawer.addDrawerListener(_toggle);
        _toggle.syncState();

        NavigationView _navView = (NavigationView) findViewById(R.id.nav_view);
        assert _navView != null;
        _navView.setNavigationItemSelectedListener(this);
        // Inflated with no parent, then attached with addHeaderView so headerImage can be kept as
        // a field.
        View _headerView = LayoutInflater.from(this).inflate(R.layout.nav_header_main, null);

        headerImage = (ImageView) _headerView.findViewById(R.id.header_image);
        _navView.addHeaderView(_headerView);

        DisplayMetrics _displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(_displaymetrics);
        MainActivity.screenHeight = _displaymetrics.heightPixels;
        MainActivity.screenWidth = _displaymetrics.widthPixels;
        currentActivity = this;
        preferences = getSharedPreferences("QuickFrameShared", MODE_PRIVATE);
        relatedApps = new ArrayList<>();

        gridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
        gridView.setExpanded(true);

        // Asks for permissions up front. The result is ignored here and checked again on each tap.
        checkPermissions();
        imagePicker = new ImagePicker(this);
        findViewById(R.id.img_camera).setOnClickListener(this);
        findViewById(R.id.img_gallery).setOnClickListener(this);
        findViewById(R.id.img_album).setOnClickListener(this);
        findViewById(R.id.moreApp).setOnClickListener(this);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings _configSettings =
                new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(_configSettings);
        // Offline, the spinners stay hidden, nothing is fetched and the grid stays empty. Only the
        // two connection messages are shown.
        if (isOnline()) {
            findViewById(R.id.loadAdProgress).setVisibility(View.VISIBLE);
            findViewById(R.id.loadrelAppProgress).setVisibility(View.VISIBLE);
            fetchRemoteConfig();
            Analytics.getInstance(getApplicationContext()).logEvent("Main Activity onCreate");
        } else {
            findViewById(R.id.connectionText1).setVisibility(View.VISIBLE);
            findViewById(R.id.connectionText2).setVisibility(View.VISIBLE);
        }

        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Looks the entry up in relatedApps by position, the same list the adapter
                        // was built from.
                        String _url = relatedApps.get(position).getUrl();
                        openUrl(_url);
                    }
                }
        );
    }
    @Override
    public boolean onCreateOptionsMenu(final Menu _menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, _menu);
        return true;
    }
    /**
     * The menu reuses the drawer's item ids but runs each action directly, without the
     * interstitial step, and always reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem _item) {
        int _id = _item.getItemId();
        if (_id == R.id.nav_rate) {
            final String _url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            openUrl(_url);
            Analytics.getInstance(getApplicationContext()).logEvent("FirstActivity Menu RateUs");

        } else if (_id == R.id.nav_share) {
            shareApp();
            Analytics.getInstance(getApplicationContext()).logEvent("FirstActivity Menu ShareApp");

        } else if (_id == R.id.nav_more) {
            openUrl(preferences.getString("app_more_url", ""));
            Analytics.getInstance(getApplicationContext()).logEvent("FirstActivity Menu More App");

        } else if (_id == R.id.nav_exit) {
            startActivity(new Intent(this, ExitActivity.class));
            Analytics.getInstance(getApplicationContext()).logEvent("FirstActivity Menu Exit App");
        }
        return true;
    }
}
