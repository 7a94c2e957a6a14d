/*
 * Runs a local HTTP server for one test and gives the tests helpers that step the main looper and
 * answer the camera, gallery and crop requests an activity starts. The constructor loads the
 * settings document, swaps its base address for the server's own, and keeps it in document so a
 * test may edit it. It also writes a properties file naming that base as app_url, published
 * through the system property the remote config reads. Each request reads document afresh, so an
 * edit counts only if made before the activity fetches; close clears the property and stops the
 * server.
 */
package com.briledor.gardenphotoframe.sa1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Serves stubs/server on 127.0.0.1 (its localhost:8000 base rewritten to this server), and points
 * the remote-config stand-in at it. The settings document can be replaced for one test.
 */
public class TestServer implements AutoCloseable {
    public static final String PACKAGE = "com.briledor.gardenphotoframe.sa1";
    private static final File ROOT = new File("stubs/server");

    private final HttpServer server;
    public final String base;
    /**
     * volatile because the server's handler thread reads what the test thread writes.
     */
    public volatile String document;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the one it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        document = new String(Files.readAllBytes(new File(ROOT, PACKAGE).toPath()), StandardCharsets.UTF_8)
                .replace("http://localhost:8000/", base);
        server.createContext("/", exchange -> {
            // Dropping the leading slash makes the path relative to ROOT.
            String path = exchange.getRequestURI().getPath().substring(1);
            File file = new File(ROOT, path);
            // The package name is served from document, so test edits show; any other path is a
            // file under ROOT, and a missing one gets 404.
            byte[] body = path.equals(PACKAGE) ? document.getBytes(StandardCharsets.UTF_8)
                    : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        File config = File.createTempFile("remote-config", ".properties");
        config.deleteOnExit();
        Files.write(config.toPath(), ("app_url=" + base + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, config.getPath());
    }

    /**
     * Lets the main looper run, and the clock move on (Picasso delivers its batches after a delay),
     * until the condition holds, for up to ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // A real-time limit, since the fetch runs on real threads that the fake clock does not
        // drive; each round moves that clock 20 ms and sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs anything the final round posted before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** A PNG of one colour, as a camera or gallery app would hand over. */
    public static byte[] png(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Answers the activity's gallery request (1) with a PNG of that colour, then runs the cropper. */
    public static void pickFromGallery(Activity activity, int colour) throws IOException {
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, gallery.requestCode);
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), png(50, 50, colour));
        // The result carries the picked file as a file uri, as a gallery app would.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        runCropper(activity);
    }

    /**
     * Runs the cropper stand-in that the activity started (request 203) and hands its result back.
     */
    public static void runCropper(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // Robolectric does not start activities itself, so the cropper is built from the captured
        // intent; setup runs it far enough to set its result.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get());
        assertEquals(Activity.RESULT_OK, cropper.getResultCode());
        // Hands the cropper's result back to the requesting activity under request 203.
        shadow.receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
    }

    @Override
    public void close() {
        // Cleared so a later test cannot read this server's config.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        server.stop(0);
    }
}
