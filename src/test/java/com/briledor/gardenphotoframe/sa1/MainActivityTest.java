/*
 * Drives MainActivity under Robolectric and checks what it shows at start, which settings it
 * fetches and stores, and where each button, drawer item and menu item leads. startServer opens a
 * fresh TestServer, which points remote config at itself, and grants the three permissions;
 * stopServer closes it. Online tests build the activity through startOnline, which waits for the
 * related-apps grid to get its adapter; offline tests call goOffline before building it. Results
 * are read from Robolectric shadows: the started intents, the latest dialog and toast, and the
 * app's preferences.
 */
package com.briledor.gardenphotoframe.sa1;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;

import com.briledor.gardenphotoframe.sa1.activities.EditActivity;
import com.briledor.gardenphotoframe.sa1.activities.ExitActivity;
import com.briledor.gardenphotoframe.sa1.activities.MainActivity;
import com.briledor.gardenphotoframe.sa1.activities.PreviewActivity;
import com.briledor.gardenphotoframe.sa1.activities.ViewAlbumActivity;
import com.briledor.gardenphotoframe.sa1.utils.FileUtils;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class MainActivityTest {
    /**
     * The three permissions the activity asks for;
     * startShowsToolbarButtonsAndGridAndAsksPermissions expects a request for exactly this many.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
        // Granted before every test so the activity starts with them; the permission test denies
        // them again to make it ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static SharedPreferences prefs() {
        // The preferences file the app keeps its fetched settings in, opened by the same name so
        // tests can read them and seed app_more_url.
        return RuntimeEnvironment.getApplication().getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE);
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline; offline tests call this
        // before building the activity so its start already sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }


    /** Starts the main screen online and waits for the related apps from the server. */
    private MainActivity startOnline() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        // The settings arrive from other threads through the main looper, and waiting for the
        // grid's adapter lets that work finish; the adapter may hold no apps, as in
        // missingSettingsKeyKeepsEarlierKeysAndSkipsUpdateCheckAndApps.
        TestServer.waitFor(() -> grid.getAdapter() != null);
        return activity;
    }

    private static Intent nextViewIntent(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // and a later assertNull only sees starts made after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    private static void clickDrawerItem(MainActivity activity, int id) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        NavigationMenuView menu = (NavigationMenuView) ((NavigationView) activity.findViewById(R.id.nav_view)).getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // Headers and separators are not ItemViews, so only rows backed by a menu item are
            // matched by id.
            if (child instanceof MenuView.ItemView && ((MenuView.ItemView) child).getItemData().getItemId() == id) {
                child.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + id);
    }

    @Test
    public void startShowsToolbarButtonsAndGridAndAsksPermissions() {
        // Revokes the grants from startServer so the activity has to request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        for (int id : new int[]{R.id.img_camera, R.id.img_gallery, R.id.img_album, R.id.moreApp, R.id.gridview}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // All three denied permissions go into the activity's last requestPermissions call.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void onlineStartStoresSettingsFillsRelatedAppsAndATapOpensTheApp() {
        MainActivity activity = startOnline();
        GridView grid = activity.findViewById(R.id.gridview);
        // The served document lists two related apps.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loadrelAppProgress).getVisibility());
        // The stored header address starts with the server's own base because TestServer rewrote
        // the document's base to it.
        assertEquals(server.base + "images/head.png", prefs().getString("header_update", ""));
        assertEquals("native-id", prefs().getString("admob_native_id", ""));
        assertEquals(3, prefs().getInt("ad_count", 0));
        // api_url matches the app_url that TestServer wrote into the remote-config file, showing
        // the fetched config value was stored.
        assertEquals(server.base, prefs().getString("api_url", ""));
        // the server's version equals the manifest's versionName: no update dialog
        assertNull(ShadowDialog.getLatestDialog());
        grid.getChildAt(1).performClick();
        assertEquals("https://example.org/apps/leaf", nextViewIntent(activity).getDataString());
    }

    @Test
    public void offlineStartShowsConnectionTextsAndFetchesNothing() {
        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connectionText1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connectionText2).getVisibility());
        assertEquals("", prefs().getString("api_url", ""));
    }

    @Test
    public void failedConfigFetchShowsConnectionFailed() {
        // Pointing the property at a file that does not exist makes the config fetch fail;
        // stopServer clears the property afterwards.
        System.setProperty("remoteconfig.file", "/nonexistent/remote-config.properties");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The fetch reads on a background thread, so the toast appears only after the looper and
        // clock have run.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Connection Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingSettingsKeyKeepsEarlierKeysAndSkipsUpdateCheckAndApps() {
        // The settings JSON sits in the document as a quoted string, so its quotes are
        // backslash-escaped and the pattern matches them literally. Renaming ad_count removes that
        // key, and the version becomes 9.9, so the missing dialog below cannot come from an
        // unchanged version.
        server.document = server.document.replace("ad_count", "no_ad_count").replace("\\\"version\\\": \\\"1.0\\\"", "\\\"version\\\": \\\"9.9\\\"");
        MainActivity activity = startOnline();
        // Keys before ad_count are stored while app_more_url, read after it, stays empty; the grid
        // gets no apps and no dialog shows.
        assertEquals("interstitial-id", prefs().getString("admob_interstitial_id", ""));
        assertEquals("", prefs().getString("app_more_url", ""));
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newServerVersionShowsUpdateDialog() {
        // 1.1 differs from the manifest's versionName, so the update dialog shows.
        server.document = server.document.replace("\\\"version\\\": \\\"1.0\\\"", "\\\"version\\\": \\\"1.1\\\"");
        MainActivity activity = startOnline();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button only dismisses: no activity is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + TestServer.PACKAGE, nextViewIntent(activity).getDataString());
    }

    @Test
    public void cameraPhotoGoesThroughCropperToEditScreen() throws Exception {
        goOffline();
        // The holder is static and keeps its value between tests, so it is cleared for the wait
        // below to see only this test's bitmap.
        SharedBitmapHolder.bitmap = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.img_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The activity names where the camera should write, and the test writes a PNG there in the
        // camera app's place.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(TestServer.png(60, 40, 0xFF336699));
        }
        // No data intent is returned: the activity reads the photo from the output uri it chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestServer.runCropper(activity);
        // The bitmap may be set only after further looper work, so the test waits for it.
        TestServer.waitFor(() -> SharedBitmapHolder.bitmap != null);
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The corner pixel still has the written colour, so the photo reached the editor with its
        // colour unchanged.
        assertEquals(0xFF336699, SharedBitmapHolder.bitmap.getPixel(0, 0));
    }

    @Test
    public void galleryPickGoesThroughCropperToEditScreen() throws Exception {
        goOffline();
        SharedBitmapHolder.bitmap = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDrawerItem(activity, R.id.nav_gallery);
        TestServer.pickFromGallery(activity, 0xFF993333);
        TestServer.waitFor(() -> SharedBitmapHolder.bitmap != null);
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0xFF993333, SharedBitmapHolder.bitmap.getPixel(0, 0));
    }

    @Test
    public void albumListsSavedImagesAndATapPreviewsOne() throws Exception {
        goOffline();
        // A saved image placed where the app's output files go, under its folder name, so the
        // album finds it.
        File saved = FileUtils.createOutputFile(RuntimeEnvironment.getApplication(), "Garden Photo Frame");
        Files.write(saved.toPath(), TestServer.png(40, 30, 0xFF228822));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.img_album).performClick();
        // Robolectric does not launch started activities, so each next screen is built by hand
        // from the intent the previous one started.
        Intent album = shadowOf(activity).getNextStartedActivity();
        ViewAlbumActivity albumActivity = Robolectric.buildActivity(ViewAlbumActivity.class, album).setup().get();
        GridView grid = albumActivity.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getChildAt(0).findViewById(R.id.framethumbimage).performClick();
        Intent preview = shadowOf(albumActivity).getNextStartedActivity();
        assertEquals(saved.getAbsolutePath(), preview.getStringExtra("filepath"));
        PreviewActivity previewActivity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // A width of 40 matches the saved 40 by 30 PNG, so the preview decoded that file.
        assertEquals(40, ((android.widget.ImageView) previewActivity.findViewById(R.id.preview_image)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void moreAppsOpensStoredLinkAndDoesNothingWithoutOne() {
        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.moreApp).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        prefs().edit().putString("app_more_url", "https://example.org/more").apply();
        shadowOf(activity).clickMenuItem(R.id.nav_more);
        assertEquals("https://example.org/more", nextViewIntent(activity).getDataString());
    }

    @Test
    public void drawerAndMenuRateShareAndExit() {
        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDrawerItem(activity, R.id.nav_rate);
        assertEquals("https://play.google.com/store/apps/details?id=" + TestServer.PACKAGE, nextViewIntent(activity).getDataString());
        clickDrawerItem(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Garden Photo Frame"));
        shadowOf(activity).clickMenuItem(R.id.nav_exit);
        assertEquals(ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesOpenDrawerElseOpensExitScreen() {
        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        Canvas canvas = new Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // Closing is animated: each pass moves the clock one 16 ms frame and draws the window,
        // which lets DrawerLayout advance its settle, for up to 200 frames or about 3.2 seconds.
        for (int i = 0; i < 200 && drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interstitialRunsTheActionAfterTheAdFailsToLoad() {
        // An ad_count of 1 makes every counted action go through an interstitial.
        server.document = server.document.replace("\\\"ad_count\\\": 3", "\\\"ad_count\\\": 1");
        MainActivity activity = startOnline();
        // The more-apps action waits behind a progress dialog while an interstitial loads.
        activity.findViewById(R.id.moreApp).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Idling delivers the failed ad load posted to the main looper; the dialog closes and the
        // deferred action opens the stored more-apps link.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals("https://example.org/more-apps", nextViewIntent(activity).getDataString());
    }
}
