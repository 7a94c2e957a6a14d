/*
 * Turns touch events into an image matrix for the photo. One finger translates it, and two fingers
 * scale it about their midpoint. Each move rebuilds the matrix from the state saved when the
 * gesture, or its current phase, began. After every move the photo's centre is pulled back inside
 * the frame's width and height before the matrix is applied.
 */
package com.briledor.gardenphotoframe.sa1;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drags the photo with one finger and zooms it with two, under the frame. The photo's centre is
 * kept inside the frame, so that it can't be dragged out of sight.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 8f;

    private final ImageView photo;
    private final ImageView frame;
    private final Matrix matrix = new Matrix();
    /**
     * Matrix at the start of the current drag or pinch. Each move starts again from it.
     */
    private final Matrix startMatrix = new Matrix();
    private float startX;
    private float startY;
    private float startDistance;
    private boolean zooming;

    public ImageTouchListener(Context context, ImageView photo, ImageView frame) {
        this.photo = photo;
        this.frame = frame;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first touch copies the layout's matrix. After that the photo stays in
                // MATRIX mode, and this listener's matrix is the source.
                if (photo.getScaleType() != ImageView.ScaleType.MATRIX) {
                    // Start from where the layout drew the photo.
                    matrix.set(photo.getImageMatrix());
                    photo.setScaleType(ImageView.ScaleType.MATRIX);
                }
                startMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // Fingers closer than 10 px don't start a zoom, which keeps the factor from
                // dividing by a near-zero distance. Moves then keep dragging with the first
                // finger.
                if (startDistance > 10f) {
                    startMatrix.set(matrix);
                    zooming = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Rebuilding from startMatrix, rather than adding deltas, keeps rounding errors
                // from piling up over many moves.
                matrix.set(startMatrix);
                if (zooming && event.getPointerCount() > 1) {
                    // Example: fingers 100 px apart at the start and 200 px now give a factor of
                    // 2. With a start scale of 5, the total of 10 is capped at 8, so 8 / 5 = 1.6
                    // is applied.
                    float scale = clampScale(distance(event) / startDistance);
                    matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                } else if (!zooming) {
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                keepCentreInFrame();
                photo.setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays drags on from where the zoom left the photo.
                int staying = event.getActionIndex() == 0 ? 1 : 0;
                startMatrix.set(matrix);
                // staying is the other one of the first two pointers: if pointer 0 lifts, pointer
                // 1 goes on dragging.
                startX = event.getX(staying);
                startY = event.getY(staying);
                zooming = false;
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** The factor that keeps the photo's total scale within MIN_SCALE..MAX_SCALE. */
    private float clampScale(float factor) {
        float[] values = new float[9];
        startMatrix.getValues(values);
        float current = values[Matrix.MSCALE_X];
        // Reads only MSCALE_X of the saved matrix, so the cap applies to the horizontal scale.
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, current * factor)) / current;
    }

    private void keepCentreInFrame() {
        if (photo.getDrawable() == null) {
            return;
        }
        RectF bounds = new RectF(photo.getDrawable().getBounds());
        matrix.mapRect(bounds);
        // Example: a frame 500 px wide and a centre at x 620 give min(500, 620) = 500, so dx =
        // -120. A centre already between 0 and the width gives 0.
        float dx = Math.max(0, Math.min(frame.getWidth(), bounds.centerX())) - bounds.centerX();
        float dy = Math.max(0, Math.min(frame.getHeight(), bounds.centerY())) - bounds.centerY();
        matrix.postTranslate(dx, dy);
    }
}
