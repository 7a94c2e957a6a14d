/*
 * Starts the system camera or the image gallery for a result, through the activity given at
 * construction, and remembers the content URI the camera was told to write to. openPicker shows a
 * two-item dialog that routes to openCamera or openGallery. The activity's result handler tells
 * the two apart by REQUEST_CAMERA or REQUEST_GALLERY, and it reads getCameraImageUri after a
 * camera result.
 */
package com.briledor.gardenphotoframe.sa1;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Starts the camera (request 2) or the gallery (request 1) for the activity; the result comes
 * back to that activity's onActivityResult.
 */
public class ImagePicker {
    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_CAMERA = 2;

    private final Activity activity;
    /**
     * Set only when openCamera gets both its file and its URI. A failed attempt leaves the
     * previous value, and the field is null before the first success.
     */
    private Uri cameraImageUri;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /** Where the camera writes its picture: a new file in the app's pictures folder. */
    public void openCamera() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable. The next line
            // then throws, the catch below handles it, and no camera is started.
            File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            folder.mkdirs();
            File file = File.createTempFile("camera", ".jpg", folder);
            // getUriForFile throws IllegalArgumentException if no FileProvider with this authority
            // covers the folder. The catch turns that into a log line and no camera.
            cameraImageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IOException | RuntimeException e) {
            Log.e("ImagePicker", "no file for the camera", e);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // Lets the camera app write its picture into the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Lets the user choose between the camera and the gallery. */
    public void openPicker() {
        new AlertDialog.Builder(activity)
                .setTitle("Select photo")
                .setItems(new CharSequence[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the item array, so 0 is Camera and any other
                        // value is Gallery.
                        if (which == 0) {
                            openCamera();
                        } else {
                            openGallery();
                        }
                    }
                })
                .show();
    }

    /** The file the last openCamera asked the camera to write. */
    public Uri getCameraImageUri() {
        return cameraImageUri;
    }
}
