package com.briledor.gardenphotoframe.sa1;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.briledor.gardenphotoframe.sa1.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("QuickFrameShared", 0);
    }

    @Test
    public void startShowsToolbarButtonsAndGridAndAsksPermissions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        for (int id : new int[]{R.id.img_camera, R.id.img_gallery, R.id.img_album, R.id.moreApp}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertTrue(activity.findViewById(R.id.gridview).isShown());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void onlineStartStoresSettingsAndFillsRelatedApps() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        TestServer.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loadrelAppProgress).getVisibility());
        assertEquals(server.base + "images/head.png", prefs().getString("header_update", ""));
        assertEquals(3, prefs().getInt("ad_count", 0));
        assertEquals("https://example.org/more-apps", prefs().getString("app_more_url", ""));
        assertEquals(server.base, prefs().getString("api_url", ""));
    }
}
