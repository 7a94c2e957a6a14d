/*
 * One static bitmap slot for the whole process, null until assigned.
 */
package com.briledor.gardenphotoframe.sa1;

import android.graphics.Bitmap;

/**
 * Hands the picked photo from MainActivity to EditActivity, and keeps it there for the effects.
 */
public class SharedBitmapHolder {
    public static Bitmap bitmap;
}
