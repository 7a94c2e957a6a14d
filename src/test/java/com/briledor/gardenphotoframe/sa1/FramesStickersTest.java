/*
 * Robolectric tests for the frame and sticker pickers, run against a local TestServer whose URL is
 * stored as api_url before each test. Each screen is opened through open, which waits for the
 * spinner to hide as the sign that the settings document has been handled. The tests check the
 * grid size, the result intent returned for a tapped item, the FrameStore record kept for a picked
 * frame, the fallback list of other apps when no new frames remain, and that a malformed document
 * leaves the grid without an adapter.
 */
package com.briledor.gardenphotoframe.sa1;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.briledor.gardenphotoframe.sa1.activities.FramesActivity;
import com.briledor.gardenphotoframe.sa1.activities.MainActivity;
import com.briledor.gardenphotoframe.sa1.activities.StickersActivity;
import com.briledor.gardenphotoframe.sa1.data.FrameStore;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FramesStickersTest {
    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
        RuntimeEnvironment.getApplication().getSharedPreferences("QuickFrameShared", 0).edit().putString("api_url", server.base).apply();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Starts the screen and waits until it has read the settings document. */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The spinner hides on failure as well as on success, so this wait also serves the
        // malformed-document test.
        TestServer.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void pickingAFrameSavesItReturnsItsUrlsAndLeavesItOutNextTime() {
        FramesActivity frames = open(FramesActivity.class);
        GridView grid = frames.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // A banner AdView must be the first child of the relads layout.
        assertTrue(((RelativeLayout) frames.findViewById(R.id.relads)).getChildAt(0) instanceof AdView);
        // Child 1 is frame 12, the second frame served.
        grid.getChildAt(1).findViewById(R.id.framethumbimage).performClick();
        ShadowActivity shadow = shadowOf(frames);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(server.base + "images/frame12.png", shadow.getResultIntent().getStringExtra("frame"));
        assertEquals(server.base + "images/frame12t.png", shadow.getResultIntent().getStringExtra("thumb"));
        assertTrue(frames.isFinishing());
        // Picking a frame records frame 12 once in the store.
        assertEquals(1, new FrameStore(frames).getFrameCount(12));
        GridView again = open(FramesActivity.class).findViewById(R.id.gridview);
        // Reopening lists only frame 11, because frames already saved are left out.
        assertEquals(1, again.getAdapter().getCount());
    }

    @Test
    public void withNoNewFramesTheMoreAppsListShowsAndATapOpensTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> ((GridView) main.findViewById(R.id.gridview)).getAdapter() != null);
        FrameStore store = new FrameStore(main);
        // With both served frames stored, the picker has nothing new to offer.
        store.saveFrame(11, "f11", "t11");
        store.saveFrame(12, "f12", "t12");
        FramesActivity frames = open(FramesActivity.class);
        assertEquals(View.VISIBLE, frames.findViewById(R.id.moreLayout).getVisibility());
        // When nothing new is left, the grid gets no adapter and the more-apps layout shows
        // instead.
        assertNull(((GridView) frames.findViewById(R.id.gridview)).getAdapter());
        RecyclerView list = frames.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        // Child 1 of the other-apps list must open its app page.
        list.getChildAt(1).performClick();
        Intent app = shadowOf(frames).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("https://example.org/apps/leaf", app.getDataString());
        // With started intents checked against registered activities, a link nobody handles would
        // throw from startActivity; the more-apps tap must neither crash nor finish the screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        frames.findViewById(R.id.moreAppText).performClick();
        assertFalse(frames.isFinishing());
    }

    @Test
    public void malformedDocumentHidesSpinnerAndListsNothing() {
        // Here data holds a plain string instead of the expected structure, so reading the list
        // fails.
        server.document = "{\"data\": \"not json\"}";
        assertNull(((GridView) open(FramesActivity.class).findViewById(R.id.gridview)).getAdapter());
        assertNull(((GridView) open(StickersActivity.class).findViewById(R.id.gridview)).getAdapter());
    }

    @Test
    public void pickingAStickerReturnsItsIdAndUrl() {
        StickersActivity stickers = open(StickersActivity.class);
        GridView grid = stickers.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(1).findViewById(R.id.framethumbimage).performClick();
        ShadowActivity shadow = shadowOf(stickers);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The second served sticker must come back with id 2.
        assertEquals(2, shadow.getResultIntent().getIntExtra("id", 0));
        assertEquals(server.base + "images/sticker2.png", shadow.getResultIntent().getStringExtra("sticker"));
    }
}
