/*
 * Theme entry for filter-type themes: it keeps the base class's extractor lookups but returns
 * fixed author and description text, takes its title from the package name and its list thumbnail
 * from the "thumb" drawable.
 */
package com.selmera.personalise.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.selmera.personalise.theme.ThemeResourcesExtractor;

public class FilterThemeBean extends ThemeBean {

    public FilterThemeBean(Context context, ThemeResourcesExtractor extractor) {
        super(context, extractor);
    }

    @Override
    public String getAuthor() {
        return "launcher team";
    }

    @Override
    public String getDescription() {
        return "Filter theme";
    }

    /**
     * Uses the text after the last dot, so "a.b.blue" gives "blue" and a name with no dot is
     * returned whole; a null, empty or dot-ending name falls back to "Filter theme".
     */
    @Override
    public String getTitle() {
        String packageName = getPackageName();
        if (packageName == null || packageName.isEmpty())
            return "Filter theme";
        int startIndex = packageName.lastIndexOf('.') + 1;
        if (startIndex >= packageName.length())
            return "Filter theme";
        return packageName.substring(startIndex);
    }

    @Override
    public Bitmap getItemPreview() {
        return extractor.getBitmapResource("thumb");
    }

    /**
     * Returns null for every index instead of the base class's previewN lookup.
     */
    @Override
    public Drawable getPreviewDrawable(int index) {
        return null;
    }


}
