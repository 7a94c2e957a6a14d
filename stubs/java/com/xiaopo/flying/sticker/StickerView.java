// Stand-in for the sticker library's StickerView (not served here): a FrameLayout that draws its
// stickers over its children. A sticker is added centred at up to half the view's size; unless
// locked, the top sticker under a finger is dragged, kept inside the view when constrained.
// save(File) writes the composed view (children and stickers) to the file. This stand-in has
// no delete, zoom or flip icons.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<DrawableSticker> stickers = new ArrayList<>();
    private boolean locked;
    private boolean constrained;
    private DrawableSticker dragged;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    /** The real view sets up its corner icons here; this stand-in draws none. */
    public void configDefaultIcons() {
    }

    public StickerView addSticker(DrawableSticker sticker) {
        float scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        // A view with no size yet keeps the sticker at full size and places it off centre; the
        // library's view waits for layout before adding it.
        if (scale <= 0) {
            scale = 1f;
        }
        sticker.matrix.setScale(scale, scale);
        // Scale never exceeds 1 here, so small stickers are not enlarged; the library scales every
        // sticker to half the view's smaller fit, up or down.
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        invalidate();
        return this;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (DrawableSticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = null;
            for (int i = stickers.size() - 1; i >= 0 && !locked; i--) {
                if (stickers.get(i).getMappedBounds().contains(event.getX(), event.getY())) {
                    dragged = stickers.get(i);
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                }
            }
        }
        return dragged != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragged == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - lastX;
            float dy = event.getY() - lastY;
            // The whole sticker is kept inside the view here, while the library only keeps the
            // sticker's centre point inside.
            if (constrained) {
                RectF bounds = dragged.getMappedBounds();
                dx = Math.max(-bounds.left, Math.min(getWidth() - bounds.right, dx));
                dy = Math.max(-bounds.top, Math.min(getHeight() - bounds.bottom, dy));
            }
            dragged.matrix.postTranslate(dx, dy);
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            dragged = null;
        }
        return true;
    }

    /** Writes the view as it is drawn, as PNG when the name ends in .png, else as JPEG. */
    public void save(File file) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        Bitmap.CompressFormat format = file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 95, out);
        } catch (IOException e) {
            throw new IllegalStateException("could not save " + file, e);
        }
    }
}
