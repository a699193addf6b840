/*
 * Base view of an installed or zipped theme: each getter asks the shared ThemeResourcesExtractor
 * for a named string or image resource, so a missing resource comes back as null, and getFileSize
 * reports the size of the theme's zip file.
 */
package com.selmera.personalise.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.selmera.personalise.theme.ThemeResourcesExtractor;

import java.io.File;

public class ThemeBean {
    protected Context context = null;
    protected ThemeResourcesExtractor extractor = null;

    public ThemeBean(Context context, ThemeResourcesExtractor extractor) {
        this.context = context;
        this.extractor = extractor;
    }

    public String getPackageName() {
        return extractor.getPackageName();
    }

    public String getTitle() {
        return extractor.getStringResource("theme_title");

    }

    public String getDescription() {
        return extractor.getStringResource("theme_description");
    }

    public String getAuthor() {
        return extractor.getStringResource("author");
    }

    public Bitmap getItemPreview() {
        return extractor.getBitmapResource("item_preview");
    }

    public Drawable getPreviewDrawable(int index) {
        // Preview images are named by index, so index 2 looks up drawable "preview2".
        return extractor.getDrawableResource("preview" + index);
    }

    public String getFileSize() {
        String sizeStr = null;
        String zipPath = extractor.getZipPath();
        File zipApk = new File(zipPath);
        if (zipApk.exists()) {
            // 2 << 19 is 1048576, so the size is in megabytes; digits past the second decimal are
            // cut, not rounded: 3276800 bytes gives 3.125, returned as "3.12".
            double size = ((double) zipApk.length()) / (2 << 19);
            sizeStr = String.valueOf(size);

            int clipEnd = sizeStr.indexOf(".") + 3;
            if (clipEnd < sizeStr.length())
                sizeStr = sizeStr.substring(0, clipEnd);
        } else {
            sizeStr = "0";
        }
        return sizeStr;
    }

}
