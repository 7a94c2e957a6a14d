/*
 * Robolectric tests that drive the photo edit screen end to end against a local TestServer. Before
 * each test the shared bitmap and the api_url preference are seeded; then EditActivity is opened,
 * its panel buttons and list thumbnails are tapped, and the photo view, frame view, sticker count,
 * toasts and started activities are checked. Native graphics mode gives real pixels, so the photo
 * is one solid known colour and served frame 11 is expected to decode to FRAME11. Image loads are
 * awaited with TestServer.waitFor, and main-looper work is flushed after every click.
 */
package com.briledor.gardenphotoframe.sa1;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.briledor.gardenphotoframe.sa1.activities.EditActivity;
import com.briledor.gardenphotoframe.sa1.activities.FramesActivity;
import com.briledor.gardenphotoframe.sa1.activities.PreviewActivity;
import com.briledor.gardenphotoframe.sa1.activities.StickersActivity;
import com.briledor.gardenphotoframe.sa1.data.FrameStore;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    /**
     * Solid colour of the seeded photo, so any changed pixel shows that a filter was applied.
     */
    private static final int PHOTO = 0xFF3366CC;
    /**
     * Colour the tests expect at the top-left pixel of the served frame11 image.
     */
    private static final int FRAME11 = Color.rgb(255, 193, 7);
    private TestServer server;
    private FrameStore store;
    private EditActivity edit;

    @Before
    public void start() throws Exception {
        server = new TestServer();
        // Points the app's settings at this server before any screen reads them; apply updates the
        // in-memory preferences at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("QuickFrameShared", 0).edit().putString("api_url", server.base).apply();
        store = new FrameStore(RuntimeEnvironment.getApplication());
        // EditActivity takes its photo from SharedBitmapHolder, so this must be set before open;
        // the 60x40 size is what the effect test measures against.
        SharedBitmapHolder.bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        SharedBitmapHolder.bitmap.eraseColor(PHOTO);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void open() {
        // setup runs create, start and resume, so views and listeners exist when the test reads
        // them.
        edit = Robolectric.buildActivity(EditActivity.class).setup().get();
    }

    private void click(int id) {
        edit.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as panel visibility changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the thumbnail of the item at that position in the panel's list. */
    private void tapItem(int listId, int thumbId, int position) {
        RecyclerView list = edit.findViewById(listId);
        // A RecyclerView binds no rows until it is measured and laid out; the 4000-pixel-wide box
        // makes the tapped positions bound, so findViewHolderForAdapterPosition does not return
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 300);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(thumbId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int pixel(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private int stickers() {
        return ((StickerView) edit.findViewById(R.id.sticker_view)).getStickerCount();
    }

    /** Runs the screen that the edit screen started for a result, taps its first item, hands back its result. */
    private void pickFirstFrom(Class<? extends Activity> screen, int requestCode) {
        // Pops the next start-for-result intent the edit screen made, then checks that its request
        // code and target screen are the expected ones.
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(screen, started.intent).setup().get();
        // The picker fills its grid only after the server answers, so the tap waits for the
        // adapter.
        TestServer.waitFor(() -> ((GridView) picker.findViewById(R.id.gridview)).getAdapter() != null);
        ((GridView) picker.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.framethumbimage).performClick();
        // Hands the picker's result code and intent back to the edit screen, standing in for the
        // system's onActivityResult delivery.
        shadowOf(edit).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void opensWithPhotoAndLastFrameAndDragMovesThePhoto() {
        // Records frame 11 as the most recently used frame, so the screen opens with it.
        store.saveFrame(11, server.base + "images/frame11.png", server.base + "images/frame11t.png");
        open();
        ImageView photo = edit.findViewById(R.id.touch_imageview);
        assertSame(SharedBitmapHolder.bitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        ImageView frame = edit.findViewById(R.id.imageFrame);
        // The frame loads from the server asynchronously, so this waits until its top-left pixel
        // matches.
        TestServer.waitFor(() -> frame.getDrawable() != null && pixel(frame) == FRAME11);
        float[] before = new float[9];
        photo.getImageMatrix().getValues(before);
        // A drag from (50,50) to (70,65) must shift the matrix translations, index 2 (x) by 20 and
        // index 5 (y) by 15.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 70, 65, 0));
        float[] after = new float[9];
        photo.getImageMatrix().getValues(after);
        assertEquals(before[2] + 20, after[2], 0.01);
        assertEquals(before[5] + 15, after[5], 0.01);
    }

    @Test
    public void framePanelListsDownloadedThenBundledFramesAndATapAppliesOne() {
        store.saveFrame(11, server.base + "images/frame11.png", server.base + "images/frame11t.png");
        open();
        click(R.id.frameClick);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.framethumLayout).getVisibility());
        // Eleven items: the one downloaded frame first, then ten bundled ones.
        assertEquals(11, ((RecyclerView) edit.findViewById(R.id.thumb_recycler_view)).getAdapter().getItemCount());
        ImageView frame = edit.findViewById(R.id.imageFrame);
        // Position 1 is the first bundled frame, R.drawable.image1, and applies at once; position
        // 0 is the downloaded frame, so it needs waitFor.
        tapItem(R.id.thumb_recycler_view, R.id.framethumbimage, 1);
        Bitmap image1 = BitmapFactory.decodeResource(edit.getResources(), R.drawable.image1);
        assertEquals(image1.getPixel(0, 0), pixel(frame));
        tapItem(R.id.thumb_recycler_view, R.id.framethumbimage, 0);
        TestServer.waitFor(() -> pixel(frame) == FRAME11);
    }

    @Test
    public void effectsListSixteenAndALibraryFilterAndANamedEffectChangeThePhoto() {
        open();
        click(R.id.effectClick);
        // The effect panel is expected to list sixteen entries.
        assertEquals(16, ((RecyclerView) edit.findViewById(R.id.effect_recycler_view)).getAdapter().getItemCount());
        ImageView photo = edit.findViewById(R.id.touch_imageview);
        tapItem(R.id.effect_recycler_view, R.id.imgEffect, 1);
        // The test expects the filter at position 1 to yield a 58-pixel-wide image from the
        // 60-pixel photo, so a new bitmap replaced the shown one.
        assertEquals(58, photo.getDrawable().getIntrinsicWidth());
        assertNotEquals(PHOTO, pixel(photo));
        // The shared original must stay unchanged, so effects are applied to a separate bitmap.
        assertEquals(PHOTO, SharedBitmapHolder.bitmap.getPixel(0, 0));
        tapItem(R.id.effect_recycler_view, R.id.imgEffect, 6);
        // The effect at position 6 must produce grey, meaning equal red, green and blue channels.
        int grey = pixel(photo);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
    }

    @Test
    public void stickerPanelAddsBundledAndDownloadedStickers() {
        store.saveSticker(1, server.base + "images/sticker1.png");
        open();
        click(R.id.stickerClick);
        // Eleven items: one downloaded sticker plus ten bundled ones.
        assertEquals(11, ((RecyclerView) edit.findViewById(R.id.sticker_recycler_view)).getAdapter().getItemCount());
        tapItem(R.id.sticker_recycler_view, R.id.imgEffect, 1);
        assertEquals(1, stickers());
        tapItem(R.id.sticker_recycler_view, R.id.imgEffect, 0);
        // The downloaded sticker is fetched from the server, so the count only reaches 2 later.
        TestServer.waitFor(() -> stickers() == 2);
    }

    @Test
    public void photoSelectReplacesThePhotoThroughPickerAndCropper() throws Exception {
        open();
        click(R.id.photoSelectClick);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TestServer.pickFromGallery(edit, 0xFF44AA44);
        ImageView photo = edit.findViewById(R.id.touch_imageview);
        TestServer.waitFor(() -> pixel(photo) == 0xFF44AA44);
        // Choosing a new photo also replaces the shared bitmap, not just the view.
        assertEquals(0xFF44AA44, SharedBitmapHolder.bitmap.getPixel(0, 0));
    }

    @Test
    public void moreFramesLoadsThePickedFrameAndPrependsIt() {
        open();
        click(R.id.frameClick);
        click(R.id.more_frames);
        // Request code 5 is the one the edit screen uses for the frames picker.
        pickFirstFrom(FramesActivity.class, 5);
        // Still eleven, because the picked frame is put in front of the ten bundled ones.
        assertEquals(11, ((RecyclerView) edit.findViewById(R.id.thumb_recycler_view)).getAdapter().getItemCount());
        ImageView frame = edit.findViewById(R.id.imageFrame);
        // The first grid item is frame 11 from the server, so the frame view ends up with its
        // colour.
        TestServer.waitFor(() -> frame.getDrawable() != null && pixel(frame) == FRAME11);
    }

    @Test
    public void moreStickersSavesThePickedStickerAddsAndPrependsIt() {
        open();
        click(R.id.stickerClick);
        click(R.id.more_stickers);
        pickFirstFrom(StickersActivity.class, 6);
        // The picked sticker is stored at the head of the recent stickers.
        assertEquals(server.base + "images/sticker1.png", store.getRecentStickers().get(0));
        assertEquals(11, ((RecyclerView) edit.findViewById(R.id.sticker_recycler_view)).getAdapter().getItemCount());
        // The sticker is downloaded before it is placed, so the count is awaited.
        TestServer.waitFor(() -> stickers() == 1);
    }

    @Test
    public void moreFramesOfflineShowsToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        click(R.id.frameClick);
        click(R.id.more_frames);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection."));
    }

    @Test
    public void doneSavesTheComposedImageAndOpensPreview() {
        open();
        click(R.id.doneClick);
        // Saving finishes asynchronously, and the success toast marks its end.
        TestServer.waitFor(() -> "Saved image successfully.".equals(ShadowToast.getTextOfLatestToast()));
        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(preview.getStringExtra("filepath"));
        View stickerView = edit.findViewById(R.id.sticker_view);
        // The saved image has the sticker view's size, so it matches the composed area on screen.
        assertEquals(stickerView.getWidth(), saved.getWidth());
        assertEquals(stickerView.getHeight(), saved.getHeight());
    }

    /**
     * Robolectric 4.18.1's own wallpaper shadow names a class that SDK 35 lacks and can't load;
     * this one takes its place and keeps the bitmap that is set.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * The last bitmap passed to setBitmap, kept static so the test can read it after the call.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = bitmap;
            // A nonzero return stands for success.
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void setWallSavesAFileAsksTheMediaScannerAndSetsTheWallpaper() {
        open();
        click(R.id.setWallClick);
        // The scan broadcast is sent once the file is written, so its arrival marks the end of the
        // save.
        TestServer.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
        // The file on disk and the bitmap given to the wallpaper manager must hold the same
        // pixels.
        assertTrue(BitmapFactory.decodeFile(scan.getData().getPath()).sameAs(WallpaperShadow.wallpaper));
    }

    @Test
    public void panelsCloseEachOtherAndBackClosesThePanelFirst() {
        open();
        click(R.id.frameClick);
        click(R.id.effectClick);
        assertEquals(View.GONE, edit.findViewById(R.id.framethumLayout).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.effectLayout).getVisibility());
        // The first back press only closes the open panel; the second finishes the screen.
        edit.onBackPressed();
        assertEquals(View.GONE, edit.findViewById(R.id.effectLayout).getVisibility());
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }
}
