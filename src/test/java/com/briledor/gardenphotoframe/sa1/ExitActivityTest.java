/*
 * Robolectric tests for the exit confirmation screen. Each test starts with a MainActivity already
 * running against a local TestServer, so the effect of the yes button on the main screen can be
 * seen. The tests tap yes, no, the more-apps text and a related-app grid cell, then check which
 * screens are finishing and which URLs the started view intents carry. An offline case checks that
 * the connection texts are shown and the ad spinner is hidden.
 */
package com.briledor.gardenphotoframe.sa1;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import com.briledor.gardenphotoframe.sa1.activities.ExitActivity;
import com.briledor.gardenphotoframe.sa1.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    private TestServer server;
    private MainActivity main;

    @Before
    public void startMainOnline() throws Exception {
        server = new TestServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the main grid's adapter, so the main screen has finished loading before the
        // exit screen is built.
        TestServer.waitFor(() -> ((GridView) main.findViewById(R.id.gridview)).getAdapter() != null);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void yesClosesMainAndExitScreens() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.yesClick).performClick();
        assertTrue(exit.isFinishing());
        // Yes must finish the main screen as well as the exit screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void noClosesOnlyTheExitScreen() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.noClick).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void moreAppsLinkAndRelatedAppsOpenTheirUrls() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.moreAppText).performClick();
        // The expected more-apps URL and the related-app URLs come from the data the TestServer
        // serves.
        assertEquals("https://example.org/more-apps", shadowOf(exit).getNextStartedActivity().getDataString());
        GridView grid = exit.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the first cell must open that app's page with ACTION_VIEW.
        grid.getChildAt(0).performClick();
        Intent app = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("https://example.org/apps/flower", app.getDataString());
    }

    @Test
    public void offlineShowsConnectionTexts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both connection texts must show and the ad progress must be
        // gone.
        shadowOf(cm).setActiveNetworkInfo(null);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.connectionText1).getVisibility());
        assertEquals(View.VISIBLE, exit.findViewById(R.id.connectionText2).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.loadAdProgress).getVisibility());
    }
}
