/*
 * Static helpers for saved images. getAlbumFolder resolves the named folder inside the public
 * pictures directory, createOutputFile makes sure that folder exists and reserves a file name
 * nobody else holds, and notifyMediaScanner broadcasts a scan request for a given uri.
 */
package com.briledor.gardenphotoframe.sa1.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Files of the saved images: the folder named after the app in the pictures folder.
 */
public class FileUtils {
    private FileUtils() {
    }

    /** The folder of that name in the pictures folder; it may not exist yet. */
    public static File getAlbumFolder(String folderName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
    }

    /** A new, empty image file in that folder, or null when it can't be made. */
    public static File createOutputFile(Context context, String folderName) {
        File folder = getAlbumFolder(folderName);
        // An existing folder skips mkdirs; if mkdirs fails, the method returns null instead of
        // throwing.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e("FileUtils", "cannot make " + folder);
            return null;
        }
        try {
            File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
            // createNewFile returns false when the name is taken, so a numbered name with a fresh
            // timestamp is tried until one is created, for example IMG_<millis>_1.jpg after
            // IMG_<millis>.jpg.
            for (int i = 1; !file.createNewFile(); i++) {
                file = new File(folder, "IMG_" + System.currentTimeMillis() + "_" + i + ".jpg");
            }
            return file;
        } catch (IOException e) {
            Log.e("FileUtils", "cannot make a file in " + folder, e);
            return null;
        }
    }

    /** Asks the media scanner to index the file, so that gallery apps show it. */
    public static void notifyMediaScanner(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
