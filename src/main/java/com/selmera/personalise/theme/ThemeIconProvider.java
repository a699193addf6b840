package com.selmera.personalise.theme;

import android.content.ComponentName;
import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public abstract class ThemeIconProvider {
    protected String themeName = null;
    protected HashMap<String, String> componentIcons = null;

    protected List<Bitmap> backgroundBitmaps, overlayBitmaps;
    protected List<Bitmap> iconBitmaps, previewBitmaps;

    protected ThemeResourcesExtractor extractor;
    protected float scale, padding;

    protected BaseIconComposer scaler = null;

    protected int lastWidth, lastHeight;

    public float getScale() {
        return this.scale;
    }

    public float getPadding() {
        return this.padding;
    }

    /**
     * Non-positive sizes are ignored. The scaler is updated only when the size differs from the
     * last accepted one.
     */
    public void setSize(int width, int height) {
        if (width <= 0 || height <= 0)
            return;
        if (width == lastWidth && height == lastHeight)
            return;
        lastWidth = width;
        lastHeight = height;
        getScaler().setSize(width, height);
    }

    public abstract Bitmap getComponentIcon(ComponentName cName);

    public abstract Bitmap getIconByName(String iconResName);

    public abstract Bitmap getIconMask();

    public abstract Bitmap getIconBack();

    public abstract Bitmap getIconTop();

    public abstract Bitmap getFolderIcon();

    public abstract Bitmap getPreview();

    public abstract InputStream openWallpaperStream();

    public BaseIconComposer getScaler() {
        if (scaler == null) {
            // Created lazily on first use from the provider's padding and scale then; later size
            // changes reach it through setSize.
            scaler = new IconComposer(this.getPadding(), this.getScale());
        }
        return scaler;
    }

}
