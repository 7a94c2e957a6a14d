// Stand-in for the remote-config library and its server (not served here). fetch() reads
// key=value pairs from the file named by the system property "remoteconfig.file" on a background
// thread and completes its Task on the main thread; it fails when the file can't be read.
// activateFetched() makes the fetched values those that getString returns.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    /** The system property that names the file standing in for the config server. */
    public static final String FILE_PROPERTY = "remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private volatile Properties fetched;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.configSettings = settings;
    }

    /**
     * Carries only the settings, while the real info also reports the last fetch time and status.
     */
    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /** Every fetch reads the file again: there is no cache to expire. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final Task<Void> task = new Task<>();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String path = System.getProperty(FILE_PROPERTY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                if (path != null) {
                    Properties values = new Properties();
                    try (InputStream in = new FileInputStream(path)) {
                        values.load(in);
                        fetched = values;
                        ok = true;
                    } catch (IOException e) {
                        ok = false;
                    }
                }
                final boolean successful = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.setComplete(successful);
                    }
                });
            }
        }).start();
        return task;
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
